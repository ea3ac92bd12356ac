/*
 * Plain holder of a session's integer scores, a comment string and a back-link to its HSCPRResult,
 * with no logic.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

public class HSCPRScore {
    public int overall;
    public int compression;
    public int breath;
    public int compRate;
    public int fraction;
    public int depth;
    public int volume;
    public int recoil;
    public String comments;
    public HSCPRResult analysis;
    public HSCPRScore() {

    }
}
