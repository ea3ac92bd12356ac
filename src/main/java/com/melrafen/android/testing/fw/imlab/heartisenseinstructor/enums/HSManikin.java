/*
 * Maps each manikin model to a two-letter code, a display label, a depth range, the enabled age
 * groups, a manufacturer and a numeric raw value. Every mapping is a chain of identity comparisons
 * on the constant, so none depends on declaration order or ordinal(). Codes come in through
 * getIEnumFromString and go out through getStringValue. The other methods are independent lookups
 * that build a fresh result on each call and share no state. Constants a lookup does not list
 * reach its fallback: Unknown, "UN", the generic depth range, adult only, false, null or 0.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

import java.util.HashMap;

public enum HSManikin {

    Anne,
    LittleJunior,
    LittleJuniorQCPR,
    AmbuInstrument,
    AmbuBasic,
    AmbuSam,
    AmbuJunior,
    AmbuBaby,
    BasicBuddy,
    BabyBuddy,
    ManCompression,
    Prompt,
    PromptBaby,
    Prestan,
    PrestanUltralite,
    Brad,
    Cube,
    Cube_pro,
    ThreeBBasicBilly,
    BestCPR_Nurugo,
    Brayden,
    Geri,

    BT_CPTA,

    Actar_D_fib,


    Unknown;

    /**
     * Parses a two-letter code by exact, case-sensitive comparison, and a null argument throws
     * NullPointerException at the first equals call. "UN" and any unlisted code, such as "an" or
     * "XX", both give Unknown, so the result is never null. Some codes do not follow the
     * constant's name: "IB" gives BabyBuddy, "TE" gives Geri, "BY" gives AmbuBaby, "NU" gives
     * BestCPR_Nurugo, and "BD" gives Brayden while "BR" gives Brad.
     */
    public static HSManikin getIEnumFromString(String type) {
        if (type.equals("AN")) {
            return HSManikin.Anne;
        } else if (type.equals("LJ")) {
            return HSManikin.LittleJunior;
        } else if (type.equals("AB")) {
            return HSManikin.AmbuBasic;
        }  else if (type.equals("AS")) {
            return HSManikin.AmbuSam;
        } else if (type.equals("AJ")) {
            return HSManikin.AmbuJunior;
        } else if (type.equals("BY")) {
            return HSManikin.AmbuBaby;
        } else if (type.equals("BB")) {
            return HSManikin.BasicBuddy;
        } else if (type.equals("IB")) {
            return HSManikin.BabyBuddy;
        } else if (type.equals("AC")) {
            return HSManikin.ManCompression;
        } else if (type.equals("PT")) {
            return HSManikin.Prompt;
        } else if (type.equals("IP")) {
            return HSManikin.PromptBaby;
        } else if (type.equals("PA")) {
            return HSManikin.Prestan;
        } else if (type.equals("UL")) {
            return HSManikin.PrestanUltralite;
        } else if (type.equals("BD")) {
            return HSManikin.Brayden;
        } else if (type.equals("BR")) {
            return HSManikin.Brad;
        } else if (type.equals("CB")) {
            return HSManikin.Cube;
        } else if (type.equals("CP")) {
            return HSManikin.Cube_pro;
        } else if (type.equals("BI")) {
            return HSManikin.ThreeBBasicBilly;
        } else if (type.equals("NU")) {
            return HSManikin.BestCPR_Nurugo;
        } else if (type.equals("TE")) {
            return HSManikin.Geri;
        } else if (type.equals("JQ")) {
            return HSManikin.LittleJuniorQCPR;
        } else if (type.equals("AI")) {
            return HSManikin.AmbuInstrument;
        } else if (type.equals("CT")) {
            return HSManikin.BT_CPTA;
        }else if (type.equals("AD")) {
            return HSManikin.Actar_D_fib;
        } else if (type.equals("UN")) {
            return HSManikin.Unknown;
        }

        return HSManikin.Unknown;
    }

    /**
     * Overrides Enum.toString with the shown label, which often differs from name(): PromptBaby
     * gives "InfantPrompt", Geri gives "TERi" and ThreeBBasicBilly gives "BASICBilly+". Labels are
     * not unique, since Cube_pro shares "Cube" and LittleJuniorQCPR shares "LittleJunior". As a
     * result, valueOf(toString()) either throws IllegalArgumentException ("InfantPrompt") or
     * returns another constant (Cube for Cube_pro), so code that needs the identity should use
     * name().
     */
    public String toString() {
        if (this == Anne) {
            return "Anne";
        } else if (this == LittleJunior) {
            return "LittleJunior";
        } else if (this == AmbuBasic) {
            return "AmbuBasic";
        } else if (this == AmbuSam) {
            return "AmbuSam";
        } else if (this == AmbuJunior) {
            return "AmbuJunior";
        } else if (this == AmbuBaby) {
            return "AmbuBaby";
        } else if (this == BasicBuddy) {
            return "BasicBuddy";
        } else if (this == BabyBuddy) {
            return "BabyBuddy";
        } else if (this == ManCompression) {
            return "ManCompression";
        } else if (this == Prompt) {
            return "Prompt";
        } else if (this == PromptBaby) {
            return "InfantPrompt";
        } else if (this == Prestan) {
            return "Prestan";
        } else if (this == PrestanUltralite) {
            return "PrestanUltralite";
        } else if (this == Brad) {
            return "Brad";
        } else if (this == Cube) {
            return "Cube";
        } else if (this == Cube_pro) {
            return "Cube";
        } else if (this == ThreeBBasicBilly) {
            return "BASICBilly+";
        } else if (this == Brayden) {
            return "Brayden";
        } else if (this == BestCPR_Nurugo) {
            return  "BestCPR Nurugo";
        } else if (this == Geri) {
            return "TERi";
        } else if (this == LittleJuniorQCPR) {
            return "LittleJunior";
        } else if (this == AmbuInstrument) {
            return "Ambu Instrument";
        } else if (this == BT_CPTA) {
            return "BT-CPTA";
        } else if (this == Actar_D_fib) {
            return "Actar D-fib";
        } else if (this == Unknown) {
            return "Unknown";
        } else {
            return "Unknown";
        }
    }

    /**
     * Returns the code that getIEnumFromString reads, so each listed constant comes back as itself
     * (Anne gives "AN", which parses to Anne). Constants without a branch here, such as BabyBuddy
     * or Cube_pro, reach the final return and give "UN".
     */
    public String getStringValue() {
        if (this == Anne) {
            return "AN";
        } else if (this == LittleJunior) {
            return "LJ";
        } else if (this == AmbuBasic) {
            return "AB";
        } else if (this == AmbuSam) {
            return "AS";
        } else if (this == AmbuJunior) {
            return "AJ";
        } else if (this == AmbuBaby) {
            return "BY";
        } else if (this == BasicBuddy) {
            return "BB";
        } else if (this == ManCompression) {
            return "AC";
        } else if (this == Prompt) {
            return "PT";
        } else if (this == Prestan) {
            return "PA";
        } else if (this == PrestanUltralite) {
            return "UL";
        } else if (this == Brad) {
            return "BR";
        } else if (this == Cube) {
            return "CB";
        } else if (this == Brayden) {
            return "BD";
        } else if (this == Geri) {
            return "TE";
        } else if (this == LittleJuniorQCPR) {
            return "JQ";
        } else if (this == AmbuInstrument) {
            return "AI";
        } else if (this == BT_CPTA) {
            return "CT";
        } else if (this == Actar_D_fib) {
            return "AD";
        } else if (this == Unknown) {
            return "UN";
        }

        return "UN";
    }

    /**
     * Builds a new map with the keys "min", "max" and "mechanicalLimit" for this model's depth
     * range. singleMode matters only in branches that test it, and there it always raises max; for
     * example, AmbuBasic gets 64 otherwise and 75 in single mode. The map is created on every
     * call, so a caller can change the returned map without affecting later calls.
     */
    public HashMap<String, Integer> getDepth(boolean singleMode) {
        HashMap<String, Integer> depthRangeMap = new HashMap<String, Integer>();
        // Defaults kept by branches that do not set every value
        int max = 82;
        int min = 39;
        int mechanicalLimit = 42;

        if (this == HSManikin.Anne || this == HSManikin.LittleJunior) {
            max = 60;
            min = 50;
            mechanicalLimit = 70;
        } else if (this == HSManikin.AmbuBasic) {
            if (!singleMode) {
                max = 64;
            } else {
                max = 75;
            }

            min = 53;
            mechanicalLimit = 75;
        } else if (this == HSManikin.AmbuSam || this == HSManikin.AmbuJunior) {
            max = 58;
            min = 47;
            mechanicalLimit = 67;
        } else if (this == AmbuBaby) {
            if (!singleMode) {
                max = 58;
            } else {
                max = 67;
            }

            min = 47;
            mechanicalLimit = 67;
        } else if (this == ManCompression) {
            max = 58;
            min = 47;
            mechanicalLimit = 67;
        } else if (this == ThreeBBasicBilly) {
            max = 66;
            min = 55;
            mechanicalLimit = 77;
        } else if (this == Brayden || this == BestCPR_Nurugo) {
            max = 43;
            min = 35;
            mechanicalLimit = 50;
        } else if (this == HSManikin.Prompt) {
            if (!singleMode) {
                max = 37;

            } else {
                max = 43;

            }

            min = 30;
            mechanicalLimit = 43;
        } else if (this == HSManikin.PromptBaby) {
            max = 60;
            min = 50;
            mechanicalLimit = 70;
        } else if (this == HSManikin.BasicBuddy) {
            // BasicBuddy never assigns mechanicalLimit, so in single mode it returns min 29, max
            // 42 and mechanicalLimit 42, the last taken from the default.
            if (!singleMode) {
                max = 38;
            } else {
                max = 42;
            }
            min = 29;
        } else if (this == HSManikin.Brad) {
            if (!singleMode) {
                max = 56;
            } else {
                max = 65;
            }

            min = 46;
            mechanicalLimit = 65;
        } else if (this == HSManikin.Prestan) {
            // Prestan never assigns min, so it spans 39 to 47 otherwise or 39 to 55 in single
            // mode, with mechanicalLimit 55.
            if (!singleMode) {
                max = 47;
            } else {
                max = 55;
            }

            mechanicalLimit = 55;
        } else if (this == HSManikin.PrestanUltralite) {
            if (!singleMode) {
                max = 56;
            } else {
                max = 65;
            }

            min = 46;
            mechanicalLimit = 65;
        } else if (this == HSManikin.Cube) {

            // Cube never assigns max, so for either mode it returns min 68, max 82 from the
            // default and mechanicalLimit 96.
            min = 68;
            mechanicalLimit = 96;
        } else if (this == HSManikin.Cube_pro) {
            min = 85;
            max = 94;
            mechanicalLimit = 101;
        } else if (this == HSManikin.Geri) {
            min = 52;
            max = 63;
            mechanicalLimit = 73;
        } else if (this == HSManikin.AmbuInstrument) {
            min = 68;
            max = 77;
            mechanicalLimit = 84;
        } else if (this == HSManikin.BT_CPTA) {
            min = 47;
            max = 56;
            mechanicalLimit = 66;
        } else if (this == HSManikin.Actar_D_fib) {
            min = 69;
            max = 77;
            mechanicalLimit = 84;
        } else {
            // Reached by Unknown and by the constants with no branch above, namely
            // LittleJuniorQCPR and BabyBuddy. Both inner paths assign the same numbers, so each of
            // these gets min 53, mechanicalLimit 75, and max 75 in single mode or 65 otherwise.
            if (this == HSManikin.Unknown) {
                if (singleMode) {
                    max = 75;
                    min = 53;
                    mechanicalLimit = 75;
                } else {
                    max = 65;
                    min = 53;
                    mechanicalLimit = 75;
                }
            } else {
                if (singleMode) {
                    max = 75;
                    min = 53;
                    mechanicalLimit = 75;
                } else {
                    max = 65;
                    min = 53;
                    mechanicalLimit = 75;
                }
            }
        }

        depthRangeMap.put("min", min);
        depthRangeMap.put("max", max);
        depthRangeMap.put("mechanicalLimit", mechanicalLimit);
        return depthRangeMap;
    }

    /**
     * Returns a new map with the keys "adult", "child" and "infant", showing which age flags are
     * enabled for this model. Most models enable adult only, and so do Unknown and unlisted
     * constants such as BabyBuddy. ThreeBBasicBilly, Prompt and BasicBuddy enable adult and child.
     * AmbuJunior, LittleJunior and LittleJuniorQCPR enable child only. AmbuBaby and PromptBaby
     * enable infant only.
     */
    public HashMap<String, Boolean> getEnableManikinAge() {
        boolean adult = true;
        boolean child = false;
        boolean infant = false;
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();

        if (this == Anne || this == AmbuBasic || this == AmbuSam) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == AmbuJunior) {
            adult = false;
            child = true;
            infant = false;
        } else if (this == AmbuBaby) {
            adult = false;
            child = false;
            infant = true;
        } else if (this == ManCompression) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == ThreeBBasicBilly) {
            adult = true;
            child = true;
            infant = false;
        } else if (this == Brayden || this == BestCPR_Nurugo) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == LittleJunior) {
            adult = false;
            child = true;
            infant = false;
        } else if (this == HSManikin.Prompt) {
            adult = true;
            child = true;
            infant = false;
        } else if (this == HSManikin.PromptBaby) {
            adult = false;
            child = false;
            infant = true;
        } else if (this == HSManikin.BasicBuddy) {
            adult = true;
            child = true;
            infant = false;
        } else if (this == HSManikin.Brad) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == HSManikin.Prestan) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == HSManikin.PrestanUltralite) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == Cube) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == Cube_pro) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == Geri) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == AmbuInstrument) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == LittleJuniorQCPR) {
            adult = false;
            child = true;
            infant = false;
        } else if (this == BT_CPTA) {
            adult = true;
            child = false;
            infant = false;
        } else if(this == Actar_D_fib) {
            adult = true;
            child = false;
            infant = false;
        } else if (this == Unknown) {
            adult = true;
            child = false;
            infant = false;
        } else {
            adult = true;
            child = false;
            infant = false;
        }

        map.put("adult", adult);
        map.put("child", child);
        map.put("infant", infant);
        return map;
    }

    /**
     * Answers for the argument, not the receiver, so Anne.getManufacturer(Brad) returns Nasco.
     * Only Anne, BasicBuddy, Prompt, Brad, Prestan, PrestanUltralite, AmbuBasic and Cube map to a
     * manufacturer. Every other model, Unknown and a null argument give null, so callers must
     * check the result.
     */
    public HSManikinManufacturer getManufacturer(HSManikin manikin) {
        if (manikin == HSManikin.Anne) {
            return HSManikinManufacturer.Laerdal;
        } else if (manikin == HSManikin.BasicBuddy || manikin == HSManikin.Prompt || manikin == HSManikin.Brad) {
            return HSManikinManufacturer.Nasco;
        } else if (manikin == HSManikin.Prestan || manikin == HSManikin.PrestanUltralite) {
            return HSManikinManufacturer.Prestan;
        } else if (manikin == HSManikin.AmbuBasic) {
            return HSManikinManufacturer.Ambu;
        } else if (manikin == HSManikin.Cube) {
            return HSManikinManufacturer.IMLAB;
        } else if (manikin == HSManikin.Unknown) {
            return null;
        }

        return null;

    }

    /**
     * True only for BasicBuddy, Prompt and Brad, the same three models that getManufacturer maps
     * to Nasco; every other constant gives false.
     */
    public boolean isLowResponsiveType() {
        if (this == HSManikin.BasicBuddy || this == HSManikin.Prompt || this == HSManikin.Brad) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns fixed numbers 1 to 9 for nine models and 0 for the other sixteen, so 0 cannot be
     * mapped back to one constant. The numbers are written out rather than taken from ordinal(),
     * so reordering the constants leaves them unchanged; by contrast, Anne.ordinal() is 0 and
     * AmbuBasic.ordinal() is 4.
     */
    public int getRawValue() {
        if (this == HSManikin.Anne) {
            return 1;
        } else if (this == HSManikin.AmbuBasic) {
            return 2;
        } else if (this == HSManikin.BasicBuddy) {
            return 3;
        } else if (this == HSManikin.Prompt) {
            return 4;
        } else if (this == HSManikin.Prestan) {
            return 5;
        } else if (this == HSManikin.PrestanUltralite) {
            return 6;
        } else if (this == HSManikin.Brad) {
            return 7;
        } else if (this == HSManikin.Cube) {
            return 8;
        } else if(this == HSManikin.Unknown) {
            return 9;
        }

        return 0;
    }


}
