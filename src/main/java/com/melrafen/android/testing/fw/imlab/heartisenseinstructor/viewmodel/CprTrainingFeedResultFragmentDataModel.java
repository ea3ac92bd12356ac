/*
 * Immutable bundle of a slot id, a student type string, a main-database key and a
 * StudentMainDbHelper, set once in the constructor and read back through getters; there are no
 * setters, so changing any value means building a new instance.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

public class CprTrainingFeedResultFragmentDataModel {

    /**
     * Nothing is checked here, so a null studentType or helper is stored and returned as null.
     */
    public CprTrainingFeedResultFragmentDataModel(int slotId,
                                                  String studentType,
                                                  int mainDbKey,
                                                  StudentMainDbHelper studentMainDbHelper){


        this.slotId = slotId;
        this.studentType = studentType;
        this.mainDbKey = mainDbKey;
        this.studentMainDbHelper = studentMainDbHelper;
    }

    private int slotId;
    private String studentType;
    private int mainDbKey;
    private StudentMainDbHelper studentMainDbHelper;

    public int getSlotId() {
        return slotId;
    }

    public String getStudentType() {
        return studentType;
    }

    public int getMainDbKey() {
        return mainDbKey;
    }

    public StudentMainDbHelper getStudentMainDbHelper() {
        return studentMainDbHelper;
    }
}
