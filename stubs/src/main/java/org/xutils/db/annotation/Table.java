/*
 * Small replacement for xUtils 3 (org.xutils.db.annotation.Table), written here for LoveLearn:
 * names the SQLite table of a bean class.
 */
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class annotation kept at runtime for reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name();
}
