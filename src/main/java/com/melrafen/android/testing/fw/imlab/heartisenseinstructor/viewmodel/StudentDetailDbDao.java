/*
 * Operations on StudentDetailDbbHelper rows; delete and list take the main-data id that the rows
 * belong to, not a row key.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import java.util.List;

public interface StudentDetailDbDao {

    void insertStudentDetailDb(StudentDetailDbbHelper studentDetailDbbHelper);

    void deleteStudentDetailDb(int id);

    List<StudentDetailDbbHelper> getAllStudentDetailDb(int id);

}
