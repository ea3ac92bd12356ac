/*
 * Parses a device model-number string into manikin manufacturer, manikin and compatibility enums
 * plus a pro flag, all inside the constructor. The first character selects the manufacturer. When
 * that character maps to IMLAB, the whole string is compared against a fixed list of codes that
 * set the manufacturer and manikin. Otherwise characters 1–2 and 3–4 are mapped directly. Any
 * field the chosen path does not set keeps its null or false default.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import android.util.Log;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCompatibility;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinManufacturer;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManufacturer;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSRevision;

public class HSModelIdentifier {
    /**
     * The constructor assigns at most manufacturer, manikin, compatibility and proModelState, so
     * hsManikinAge, hsRevision and hsManufacturer are still null after construction.
     */
    public HSManikinManufacturer hsManikinManufacturer = null;
    public HSManikin hsManikin = null;
    public HSManikinAge hsManikinAge = null;
    public HSCompatibility hsCompatibility = null;
    public HSRevision hsRevision = null;
    public HSManufacturer hsManufacturer = null;
    public boolean proModelState = false;


    /**
     * modelNumber must not be null, because length() is called on it directly.
     */
    public HSModelIdentifier(String modelNumber) {
        // Only strings of six or more characters are parsed, so the substring calls below stay in
        // range; shorter strings leave every field at its default.
        if (modelNumber.length() > 5) {
            // Only the first character is used here; the IMLAB branch below may replace this
            // value.
            hsManikinManufacturer = HSManikinManufacturer.getEnumFromString(modelNumber.substring(0, 1));
            // In this branch the whole string decides the result, so a code must match exactly,
            // including case.
            if (hsManikinManufacturer.equals(HSManikinManufacturer.IMLAB)) {
                // UU02UU keeps the manufacturer parsed from the first character and sets only the
                // manikin.
                if (modelNumber.equals("UU02UU")) {
                    hsManikin = HSManikin.getIEnumFromString("UN");
                } else if (modelNumber.equals("UU02AS")) {
                    // Each listed code sets fixed lookups for both fields. For example, UU02AS
                    // gives manufacturer A and manikin AS, while OCP1PS gives O and CB rather than
                    // letters taken from the code.
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                    hsManikin = HSManikin.getIEnumFromString("AS");
                } else if (modelNumber.equals("UU02AN")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                    hsManikin = HSManikin.getIEnumFromString("AN");
                } else if (modelNumber.equals("UU02LJ")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                    hsManikin = HSManikin.getIEnumFromString("LJ");
                } else if (modelNumber.equals("UU02BD")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("I");
                    hsManikin = HSManikin.getIEnumFromString("BD");
                } else if (modelNumber.equals("UU02JQ")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                    hsManikin = HSManikin.getIEnumFromString("JQ");
                } else if (modelNumber.equals("UU02AI")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                    hsManikin = HSManikin.getIEnumFromString("AI");
                } else if (modelNumber.equals("OCP1PS")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("O");
                    hsManikin = HSManikin.getIEnumFromString("CB");
                }
                else if (modelNumber.equals("UUP2UU")) {
                    hsManikin = HSManikin.getIEnumFromString("UN");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : UUP2UU, proModelState = true");
                } else if (modelNumber.equals("UUP2AS")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                    hsManikin = HSManikin.getIEnumFromString("AS");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : UUP2AS, proModelState = true");
                } else if (modelNumber.equals("UUP2AN")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                    hsManikin = HSManikin.getIEnumFromString("AN");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : UUP2AN, proModelState = true");
                } else if (modelNumber.equals("UUP2LJ")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                    hsManikin = HSManikin.getIEnumFromString("LJ");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : UUP2LJ, proModelState = true");
                } else if (modelNumber.equals("UUP2BD")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("I");
                    hsManikin = HSManikin.getIEnumFromString("BD");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : UUP2BD, proModelState = true");
                } else if (modelNumber.equals("UUP2JQ")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("L");
                    hsManikin = HSManikin.getIEnumFromString("JQ");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : UUP2JQ, proModelState = true");
                } else if (modelNumber.equals("UUP2AI")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("A");
                    hsManikin = HSManikin.getIEnumFromString("AI");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : UUP2AI, proModelState = true");
                } else if (modelNumber.equals("OCP100")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("O");
                    hsManikin = HSManikin.getIEnumFromString("CP");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : OCP100, proModelState = true");
                } else if (modelNumber.equals("UU02CT")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("T");
                    hsManikin = HSManikin.getIEnumFromString("CT");
                } else if (modelNumber.equals("UUP2CT")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("T");
                    hsManikin = HSManikin.getIEnumFromString("CT");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : UUP2CT, proModelState = true");
                }
                else if (modelNumber.equals("UU02AD")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("V");
                    hsManikin = HSManikin.getIEnumFromString("AD");
                }
                else if (modelNumber.equals("UUP2AD")) {
                    hsManikinManufacturer = HSManikinManufacturer.getEnumFromString("V");
                    hsManikin = HSManikin.getIEnumFromString("AD");
                    proModelState = true;
                    Log.d("HSModelIdentifier", "Model : UUP2AD, proModelState = true");
                }
                else {
                    hsManikin = HSManikin.getIEnumFromString("UN");
                }
            } else {
                hsManikin = HSManikin.getIEnumFromString(modelNumber.substring(1, 3));
                // This is the only path that sets hsCompatibility; the IMLAB path leaves it null.
                hsCompatibility = HSCompatibility.getEnumFromString(modelNumber.substring(3, 5));
            }
        }
    }


}
