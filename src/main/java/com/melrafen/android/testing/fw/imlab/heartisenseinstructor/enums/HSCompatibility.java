/*
 * Encodes which measurements a device supports, from compression alone up to compression with
 * position and ventilation, as string codes "1" to "4" with capability queries.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

public enum HSCompatibility {
    Comp,
    CompVent,
    CompPos,
    CompPosVent;

    /**
     * Unknown codes return null, and a null source throws NullPointerException.
     */
    public static HSCompatibility getEnumFromString(String source) {
        if (source.equals("1")) {
            return Comp;
        }
        else if (source.equals("2")) {
            return CompVent;
        } else if (source.equals("3")) {
            return CompPos;
        } else if (source.equals("4")) {
            return CompPosVent;
        } else {
            return null;
        }
    }

    public String getStringValue() {
        if (this == Comp ) {
            return "1";
        }
        else if (this == CompVent ) {
            return "2";
        } else if (this == CompPos) {
            return "3";
        } else if (this == CompPosVent) {
            return "4";
        } else {
            return null;
        }
    }

    /**
     * For example, CompPos returns false here but true from supportPos.
     */
    public boolean supportVent() {
        if (this == CompVent || this == CompPosVent) {
            return true;
        } else {
            return false;
        }
    }

    public boolean supportPos() {
        if (this == CompPosVent || this == CompPos) {
            return true;
        } else {
            return false;
        }
    }
}
