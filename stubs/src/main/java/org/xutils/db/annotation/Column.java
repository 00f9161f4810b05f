/*
 * Small replacement for xUtils 3 (org.xutils.db.annotation.Column), written here for LoveLearn:
 * maps a bean field to a column; isId marks the primary key, autoGen lets SQLite number an
 * int/long key.
 */
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field annotation kept at runtime so reflection can read it.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String name();

	boolean isId() default false;

	boolean autoGen() default true;
}
