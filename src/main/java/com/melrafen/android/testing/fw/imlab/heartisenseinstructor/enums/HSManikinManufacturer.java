/*
 * Converts manikin manufacturers to display names and one-letter codes, and parses those codes
 * back. The mapping is not one-to-one in either direction: CUBE and IMLAB both display as "IMLAB",
 * and both "U" and "O" parse to IMLAB.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

public enum HSManikinManufacturer {

    Nasco,
    Prestan,
    IMLAB,
    BestCPR,
    Ambu,
    Laerdal,
    Innosonian,
    ThreeBScientific,
    CUBE,
    BT,
    VitalSigns;

    /**
     * Overrides Enum.toString with display text that differs from name() for ThreeBScientific ("3B
     * Scientific"), VitalSigns ("Vital Signs") and CUBE ("IMLAB").
     */
    public String toString() {
        if (this == HSManikinManufacturer.Nasco) {
            return "Nasco";
        } else if (this == Prestan) {
            return "Prestan";
        } else if (this == IMLAB) {
            return "IMLAB";
        } else if (this == HSManikinManufacturer.BestCPR) {
            return "BestCPR";
        } else if (this == HSManikinManufacturer.Ambu) {
            return "Ambu";
        } else if (this == HSManikinManufacturer.Laerdal) {
            return "Laerdal";
        } else if (this == ThreeBScientific) {
            return "3B Scientific";
        } else if (this == HSManikinManufacturer.Innosonian) {
            return "Innosonian";
        } else if (this == CUBE) {
            return "IMLAB";
        } else if (this == HSManikinManufacturer.BT) {
            return "BT";
        } else if (this == VitalSigns) {
            return "Vital Signs";
        }

        return null;
    }

    /**
     * CUBE uses the code "O".
     */
    public String getStringValue() {
        // The eleven constants get eleven different letters, so none of them reaches the final
        // null.
        if (this == HSManikinManufacturer.Nasco) {
            return "N";
        } else if (this == HSManikinManufacturer.Prestan) {
            return "P";
        } else if (this == HSManikinManufacturer.IMLAB) {
            return "U";
        } else if (this == HSManikinManufacturer.BestCPR) {
            return "B";
        } else if (this == HSManikinManufacturer.Ambu) {
            return "A";
        } else if (this == HSManikinManufacturer.Laerdal) {
            return "L";
        } else if (this == HSManikinManufacturer.ThreeBScientific) {
            return "S";
        } else if (this == HSManikinManufacturer.Innosonian) {
            return "I";
        } else if (this == HSManikinManufacturer.CUBE) {
            return "O";
        } else if (this == HSManikinManufacturer.BT) {
            return "T";
        } else if (this == HSManikinManufacturer.VitalSigns) {
            return "V";
        }
        return null;
    }

    /**
     * Matches exactly and case-sensitively; a null argument throws NullPointerException and an
     * unknown code returns null. No code yields CUBE, so the "O" from CUBE.getStringValue() parses
     * back to IMLAB.
     */
    public static HSManikinManufacturer getEnumFromString(String type) {
        if (type.equals("N")) {
            return Nasco;
        } else if (type.equals("P")) {
            return Prestan;
        } else if(type.equals("I")) {
            return Innosonian;
        } else if (type.equals("B")) {
            return BestCPR;
        } else if (type.equals("A")) {
            return HSManikinManufacturer.Ambu;
        } else if (type.equals("L")) {
            return Laerdal;
        } else if (type.equals("S")) {
            return ThreeBScientific;
        } else if (type.equals("U")) {
            return HSManikinManufacturer.IMLAB;
        }  else if (type.equals("O")) {
            return HSManikinManufacturer.IMLAB;
        } else if (type.equals("T")) {
            return BT;
        } else if (type.equals("V")) {
            return VitalSigns;
        }

        return null;
    }
}
