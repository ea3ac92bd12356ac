/*
 * Lists the supported interface languages and converts each one to a label in its own script, a
 * language tag and an integer index. It also converts back from the tag or the index. The two
 * parsers are exact inverses of getPostfix and getRawIntValue for all eleven constants and return
 * null for anything else.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

public enum Language {

    English,
    Korean,
    Deutsch,
    Español,
    Français,
    Chinese,
    English_US,
    Portugal,
    Japan,
    Russia,
    Turkey;

    /**
     * Overrides Enum.toString with each language's own name, for example "한국어" for Korean and
     * "English(US)" for English_US, so the label does not equal name().
     */
    public String toString() {
        if (this == English) {
            return "English";
        } else if (this == Korean) {
            return "한국어";
        } else if (this == Deutsch) {
            return "Deutsch";
        } else if (this == Español) {
            return "Español";
        } else if (this == Français) {
            return "Français";
        } else if (this == Chinese) {
            return "中文";
        } else if (this == English_US) {
            return "English(US)";
        }  else if (this == Portugal) {
            return "português";
        } else if (this == Japan) {
            return "日本語";
        }else if (this == Russia) {
            return "русский";
        }else if (this == Turkey) {
            return "Türk";
        }
        return null;
    }

    /**
     * Returns a lowercase two-letter language tag, except for English_US, which alone adds a
     * region and returns "en-US".
     */
    public String getPostfix() {
        if (this == English) {
            return "en";
        } else if (this == Korean) {
            return "ko";
        } else if (this == Deutsch) {
            return "de";
        } else if (this == Español) {
            return "es";
        } else if (this == Français) {
            return "fr";
        } else if (this == Chinese) {
            return "zh";
        } else if (this == English_US) {
            return "en-US";
        } else if (this == Portugal) {
            return "pt";
        } else if (this == Japan) {
            return "ja";
        }else if (this == Russia) {
            return "ru";
        }else if (this == Turkey) {
            return "tr";
        }
        return null;
    }

    /**
     * Calls equals on the literal, so a null postfix returns null instead of throwing. Matching is
     * exact and case-sensitive, so "EN" or "en-us" also return null.
     */
    public static Language getLanguageFromPostFix(String postfix) {
        if ("en".equals(postfix)) {
            return English;
        } else if ("ko".equals(postfix)) {
            return Korean;
        } else if ("de".equals(postfix)) {
            return Deutsch;
        } else if ("es".equals(postfix)) {
            return Español;
        } else if ("fr".equals(postfix)) {
            return Français;
        } else if ("zh".equals(postfix)) {
            return Chinese;
        } else if ("en-US".equals(postfix)) {
            return English_US;
        } else if ("pt".equals(postfix)) {
            return Portugal;
        } else if ("ja".equals(postfix)) {
            return Japan;
        } else if ("ru".equals(postfix)) {
            return Russia;
        }else if ("tr".equals(postfix)) {
            return Turkey;
        }
        return null;
    }

    /**
     * Gives indexes 0 to 10 that are written out instead of taken from ordinal(). They currently
     * match declaration order, but reordering the constants would change ordinal() and not these
     * numbers.
     */
    public int getRawIntValue() {
        if (this == English) {
            return 0;
        } else if (this == Korean) {
            return 1;
        } else if (this == Deutsch) {
            return 2;
        } else if (this == Español) {
            return 3;
        } else if (this == Français) {
            return 4;
        } else if (this == Chinese) {
            return 5;
        } else if (this == English_US) {
            return 6;
        } else if (this == Portugal) {
            return 7;
        } else if (this == Japan) {
            return 8;
        }else if (this == Russia) {
            return 9;
        }else if (this == Turkey) {
            return 10;
        }
        return 0;
    }

    /**
     * Inverse of getRawIntValue: 6 gives English_US, while a negative index or one above 10, such
     * as 11, gives null.
     */
    public static Language getLanguageFromRawInt(int index) {
        if (index == 0) {
            return English;
        } else if (index == 1) {
            return Korean;
        } else if (index == 2) {
            return Deutsch;
        } else if (index == 3) {
            return Español;
        } else if (index == 4) {
            return Français;
        } else if (index == 5) {
            return Chinese;
        }  else if (index == 6) {
            return English_US;
        }  else if (index == 7) {
            return Portugal;
        } else if (index == 8) {
            return Japan;
        }else if (index == 9) {
            return Russia;
        }else if (index ==10) {
            return Turkey;
        }
        return null;
    }
}
