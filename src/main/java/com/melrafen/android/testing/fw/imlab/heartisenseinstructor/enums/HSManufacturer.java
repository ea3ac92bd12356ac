/*
 * Maps the two device manufacturers to and from the codes "IM" and "SW"; unknown codes give null,
 * and a null code throws NullPointerException.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

public enum HSManufacturer {
    IMLAB,
    SAMWOO;

    public String getStringValue() {
        if (this == IMLAB) {
            return "IM";
        } else if (this == SAMWOO) {
            return "SW";
        }
        return null;
    }

    public static HSManufacturer getEnumFromString(String type) {
        if (type.equals("IM")) {
            return IMLAB;
        } else if (type.equals("SW")) {
            return SAMWOO;
        }
        return null;
    }
}
