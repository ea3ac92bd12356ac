/*
 * Maps three compression-guide tempos to beats-per-minute integers and to display labels such as
 * "100 BPM", and parses both forms back.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

public enum COMPRESSION_GUIDE_SOUND_SPEED {
    BPM100,
    BPM110,
    BPM120;

    public int getIntValue() {
        if (this == BPM100 ) {
            return 100;
        }
        else if (this == BPM110 ) {
            return 110;
        } else if (this == BPM120) {
            return 120;
        }
        else {
            return 0;
        }
    }

    /**
     * Only exact tempos match; 105 returns null.
     */
    public static COMPRESSION_GUIDE_SOUND_SPEED getEnumFromIntValue(int source) {
        if (source == 100) {
            return BPM100;
        }
        if (source == 110) {
            return BPM110;
        } else if (source == 120) {
            return BPM120;
        } else {
            return null;
        }
    }

    /**
     * Reverses toString. Any unmatched label falls back to 110, and a null argument throws
     * NullPointerException.
     */
    public static int getStringToIntValue(String strings){
        if (strings.equals("100 BPM")) return 100;
        if (strings.equals("110 BPM")) return 110;
        if (strings.equals("120 BPM")) return 120;
        return 110;
    }

    public String toString(){
        if(this == BPM100) return "100 BPM";
        if(this == BPM110) return "110 BPM";
        if(this == BPM120) return "120 BPM";
        return null;
    }
}
