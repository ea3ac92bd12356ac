/*
 * Holds one UI snapshot of the CPR algorithm: the time, focus state, depth, volume and current
 * cycle and stroke. It derives stroke counts and hands-off time from the current cycle.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;

import java.util.Date;
import java.util.HashMap;

public class HSCPRAlgorithmUIResult {
    public Date now = null;
    public HSCPRAlgorithmFocusingState state = null;
    public int depth;
    public int volume;
    public HSCPRCycle curCycle = null;
    public HSCPRStroke stroke = null;
    public CompStroke completeStroke = null;

    public HashMap<String, Integer> cycleCount(HSManikinAge manikin_age) {
        // Uses the breath counts when state is BREATH and the compression counts otherwise; with
        // no cycle it returns correct 0 and count 0.
        return this.curCycle != null ? this.state == HSCPRAlgorithmFocusingState.BREATH ? this.curCycle.getBreathCount(manikin_age) : this.curCycle.getCompCount(manikin_age) : new HashMap<String, Integer>(){{
            put("correct", 0);
            put("count", 0);
        }};
    }

    public double getHandsofftime() {
        // Returns 0 until a cycle exists and has at least one compression stroke.
        if (this.curCycle != null && this.curCycle.getLastCompEndTime() != null)
        {
            return AokSenseLib.timeIntervalSecond(this.now, this.curCycle.getLastCompEndTime());
        }
        return 0;
    }
}
