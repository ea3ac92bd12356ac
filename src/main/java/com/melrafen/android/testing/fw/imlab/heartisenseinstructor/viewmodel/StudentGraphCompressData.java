/*
 * Plain holder for one compression span: its start and end time plus maximum and recoil depths.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

public class StudentGraphCompressData {

    public float startTimeValue;
    public float endTimeValue;

    public int maxDepthValue;
    public int recoilDepthValue;
}
