/*
 * Lists the states a device evaluation can be in.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums;

public enum HSDeviceEvaluationState {
    IDLE,
    EVALUATING,
    PAUSED,
    CALIBRATING
}
