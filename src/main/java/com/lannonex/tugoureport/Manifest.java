/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.lannonex.tugoureport;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.lannonex.tugoureport.permission.JPUSH_MESSAGE";
    }
}
