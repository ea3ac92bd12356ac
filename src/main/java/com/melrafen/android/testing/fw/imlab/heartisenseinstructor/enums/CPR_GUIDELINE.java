/*
 * Enumerates CPR guidelines with stable integer codes 0 to 12 that match declaration order, plus
 * display text and depth limits. getGuidelineFromRawInt and getRawValue are inverses over that
 * range. The bystander test feeds getDepth, and toString(Context) adds localized performer labels
 * to the eight performer-specific constants.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

import android.content.Context;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;

import java.util.HashMap;

public enum CPR_GUIDELINE {
    AHA_BYSTANDER,
    AHA_HEALTHCARE_PROVIDER,
    KACPR_BYSTANDER,
    KACPR_HEALTHCARE_PROVIDER,
    ERC_BYSTANDER,
    ERC_HEALTHCARE_PROVIDER,
    ANZCOR_BYSTANDER,
    ANZCOR_HEALTHCARE_PROVIDER,
    AHA_2019,
    KACPR_2015,
    ERC_2015,
    ARC_2016,
    SRFAAC_2018;

    /**
     * True only for the four *_BYSTANDER constants; the year-named guidelines count as
     * non-bystander.
     */
    public boolean iSPerformerBystander() {
        if (this == AHA_BYSTANDER ||
            this == KACPR_BYSTANDER ||
            this == ERC_BYSTANDER ||
            this == ANZCOR_BYSTANDER ||
            this == AHA_BYSTANDER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Codes outside 0 to 12 fall back to AHA_2019, so 20 maps to AHA_2019, whose raw value is then
     * 8. A stored code can therefore change on a round trip.
     */
    public static CPR_GUIDELINE getGuidelineFromRawInt(int source) {
        if (source == 0) {
            return AHA_BYSTANDER;
        } else if (source == 1) {
            return AHA_HEALTHCARE_PROVIDER;
        } else if (source == 2) {
            return KACPR_BYSTANDER;
        } else if (source == 3) {
            return KACPR_HEALTHCARE_PROVIDER;
        } else if (source == 4) {
            return ERC_BYSTANDER;
        } else if (source == 5) {
            return ERC_HEALTHCARE_PROVIDER;
        } else if (source == 6) {
            return ANZCOR_BYSTANDER;
        } else if (source == 7) {
            return ANZCOR_HEALTHCARE_PROVIDER;
        } else if (source == 8) {
            return AHA_2019;
        } else if (source == 9) {
            return KACPR_2015;
        } else if (source == 10) {
            return ERC_2015;
        } else if (source == 11) {
            return ARC_2016;
        } else if (source == 12) {
            return SRFAAC_2018;
        } else {
            return AHA_2019;
        }
    }

    /**
     * The final else cannot be reached, since every constant has a branch.
     */
    public int getRawValue() {
        if (this.equals(AHA_BYSTANDER)) {
            return 0;
        } else if (this.equals(AHA_HEALTHCARE_PROVIDER)) {
            return 1;
        } else if (this.equals(KACPR_BYSTANDER)) {
            return 2;
        } else if (this.equals(KACPR_HEALTHCARE_PROVIDER)) {
            return 3;
        } else if (this.equals(ERC_BYSTANDER)) {
            return 4;
        } else if (this.equals(ERC_HEALTHCARE_PROVIDER)) {
            return 5;
        } else if (this.equals(ANZCOR_BYSTANDER)) {
            return 6;
        } else if (this.equals(ANZCOR_HEALTHCARE_PROVIDER)) {
            return 7;
        } else if (this.equals(AHA_2019)) {
            return 8;
        } else if (this.equals(KACPR_2015)) {
            return 9;
        } else if (this.equals(ERC_2015)) {
            return 10;
        } else if (this.equals(ARC_2016)) {
            return 11;
        } else if (this.equals(SRFAAC_2018)) {
            return 12;
        } else {
            return 8;
        }
    }

    /**
     * The first eight constants combine a "2015 <body>" prefix with a localized bystander or
     * provider string. The year-named ones return fixed, unlocalized text, and the closing empty
     * string is never reached.
     */
    public  String toString(Context context) {
        if(this == AHA_BYSTANDER)
            return "2015 AHA " + context.getResources().getString(R.string.guideline_Bystander);
        if(this == AHA_HEALTHCARE_PROVIDER)
            return "2015 AHA " + context.getResources().getString(R.string.guideline_Provider);
        if(this == KACPR_BYSTANDER)
            return "2015 KACPR " + context.getResources().getString(R.string.guideline_Bystander);
        if(this == KACPR_HEALTHCARE_PROVIDER)
            return "2015 KACPR " + context.getResources().getString(R.string.guideline_Provider);
        if(this == ERC_BYSTANDER)
            return "2015 ERC " + context.getResources().getString(R.string.guideline_Bystander);
        if(this == ERC_HEALTHCARE_PROVIDER)
            return "2015 ERC " + context.getResources().getString(R.string.guideline_Provider);
        if(this == ANZCOR_BYSTANDER)
            return "2015 ANZCOR " + context.getResources().getString(R.string.guideline_Bystander);
        if(this == ANZCOR_HEALTHCARE_PROVIDER)
            return "2015 ANZCOR " + context.getResources().getString(R.string.guideline_Provider);
        if(this == AHA_2019)
            return "AHA 2019";
        if(this == KACPR_2015)
            return "KACPR 2015";
        if(this == ERC_2015)
            return "ERC 2015";
        if(this == ARC_2016)
            return "ARC 2016";
        if(this == SRFAAC_2018)
            return "SRFAC 2018";
        return "";
    }

    /**
     * Package-private. Both branches set "min" to 50. Bystander guidelines store null under "max",
     * so a caller that unboxes it to int gets a NullPointerException; other guidelines use 60.
     */
    HashMap<String, Integer> getDepth() {

        HashMap<String, Integer> depth = new HashMap<String, Integer>();
        if (iSPerformerBystander()) {
            depth.put("min", 50);
            depth.put("max", null);
        } else {
            depth.put("min", 50);
            depth.put("max", 60);
        }
        return depth;
    }
}
