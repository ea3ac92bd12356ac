/*
 * Enumerates focus states for CPR algorithm code and gives each a display label.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

public enum HSCPRAlgorithmFocusingState {
    PRESS,
    BREATH,
    HANDSOFFTIME,
    FINISH,
    PAUSED;

    boolean isBreath(HSCPRAlgorithmFocusingState state) {
        if (state == BREATH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * HANDSOFFTIME is shown with spaces as "HAND OFF TIME", and FINISH reaches the final branch.
     */
    public String toString() {
        if (this == PRESS ) {
            return  "PRESS";
        }
        if (this == BREATH) {
            return  "BREATH";
        }
        if (this == HANDSOFFTIME) {
            return  "HAND OFF TIME";
        }
        else
        {
            return  "FINISH";
        }
    }
}
