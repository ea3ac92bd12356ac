/*
 * Room DAO for StudentMainDbHelper rows: insert a row, delete or rename one by key, list all rows
 * with the newest key first, and read the last inserted row id.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StudentMainDbDao {
    /**
     * ABORT makes an insert with an existing key throw instead of replacing the row; the returned
     * long is the new row id.
     */
    @Insert (onConflict = OnConflictStrategy.ABORT)
    long insertStudentMainDb(StudentMainDbHelper studentBpas);

    @Query("DELETE FROM StudentMainDbHelper WHERE `key` = :key")
    void deleteStudentMainDb(int key);

    @Query("UPDATE StudentMainDbHelper SET student_name=:student_name WHERE `key` = :key")
    void updateStudentName(int key ,String student_name);

    @Query("SELECT * FROM StudentMainDbHelper ORDER BY `key` DESC")
    List<StudentMainDbHelper> getAllStudentMainDb();

    @Query("SELECT LAST_INSERT_ROWID()")
    int getLastInsertDataId();
}
