/*
 * Holds the app's custom push-message permission name as a constant, so code references it without
 * repeating the string.
 */
package com.valtabex.android.qiqishengxian;

public final class Manifest {

    /**
     * Defines the permissions
     */
    public static final class permission {
        /**
         * JPUSH_MESSAGE
         */
        public static final String JPUSH_MESSAGE = "com.valtabex.android.qiqishengxian.permission.JPUSH_MESSAGE";
    }
}
