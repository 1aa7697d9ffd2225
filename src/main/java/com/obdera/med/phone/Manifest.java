/*
 * Holds the app's custom permission name as a string constant.
 */
package com.obdera.med.phone;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.obdera.med.phone.permission.JPUSH_MESSAGE";
    }
}
