/*
 * Plain holder for one breath span: its start and end time plus an integer volume.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

public class StudentGraphBreathData {

    public float startTimeValue;
    public float endTimeValue;

    public int volumeValue;
}
