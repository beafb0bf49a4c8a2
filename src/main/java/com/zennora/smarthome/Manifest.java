/*
 * Holds the JPush message permission name as a compile-time string constant.
 */
package com.zennora.smarthome;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zennora.smarthome.permission.JPUSH_MESSAGE";
    }
}
