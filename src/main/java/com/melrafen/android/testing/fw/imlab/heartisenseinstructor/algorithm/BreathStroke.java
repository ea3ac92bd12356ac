/*
 * Breath event record that adds its owning cycle and an inhale value to HSCPRStroke.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

public class BreathStroke extends HSCPRStroke {
    public HSCPRCycle cycle;
    public int inhale;
}
