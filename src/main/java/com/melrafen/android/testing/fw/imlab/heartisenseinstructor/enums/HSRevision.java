/*
 * Maps the single revision A to the code "A0" and back; any other code returns null.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

public enum HSRevision {
    A;

    public static HSRevision getEnumFromString(String type) {
        if (type.equals("A0")) {
            return A;
        }
        return null;
    }


    /**
     * Package-private, so only code in this package can call it.
     */
    String getStringValue() {
        if (this == A) {
            return "A0";
        }
        return null;
    }
}
