/*
 * Compression event record that adds its owning cycle and three int measurements to HSCPRStroke.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

public class CompStroke extends HSCPRStroke {
    public HSCPRCycle cycle;

    public int minimaBeforeMax;
    public int recoilDepth;

    public int maxDepth;
}
