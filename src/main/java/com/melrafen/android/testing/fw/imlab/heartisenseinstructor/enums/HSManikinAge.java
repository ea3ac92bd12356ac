/*
 * Converts the five manikin age categories to and from one-letter codes, and to display names.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

import android.content.Context;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;

public enum HSManikinAge {

    Newborn,
    Infant,
    Baby,
    Child,
    Adult;

    /**
     * Matches "N", "I", "B", "C" or "A" exactly and case-sensitively; any other code returns null,
     * and a null argument throws NullPointerException.
     */
    public static HSManikinAge getEnumFromString(String type) {
        if (type.equals("N")) {
            return Newborn;
        } else if (type.equals("I")) {
            return Infant;
        } else if(type.equals("B")) {
            return Baby;
        } else if (type.equals("C")) {
            return Child;
        } else if (type.equals("A")) {
            return Adult;
        }

        return null;
    }

    /**
     * Static inverse of getEnumFromString that takes the age as an argument; a null age returns
     * null.
     */
    public static String getStringValue(HSManikinAge age) {
        if (age == Newborn) {
            return "N";
        } else if (age == Infant) {
            return  "I";
        } else if (age == Baby) {
            return "B";
        } else if (age == Child) {
            return "C";
        } else if (age == Adult) {
            return "A";
        }

        return null;
    }

    /**
     * Infant, Child and Adult are read from the app's string resources for the context's current
     * configuration, while Newborn and Baby return fixed English text. The context is used only
     * for those three, and a null age returns null.
     */
    public static String getNameStringValue(Context context, HSManikinAge age) {
        if (age == Newborn) {
            return "Newborn";
        } else if (age == Infant) {
            return
                    context.getResources().getString(R.string.Set_typeI);
        } else if(age == Baby) {
            return "Baby";
        } else if (age == Child) {
            return
                    context.getResources().getString(R.string.Set_typeC);
        } else if (age == Adult) {
            return
                    context.getResources().getString(R.string.Set_typeA);
        }

        return null;
    }
}
