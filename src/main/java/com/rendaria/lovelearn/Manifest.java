/*
 * Holds the app's custom permission name as a string constant.
 */
package com.rendaria.lovelearn;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.rendaria.lovelearn.permission.JPUSH_MESSAGE";
    }
}
