/*
 * Room database holding the StudentMainDbHelper table in a file named student_main_database,
 * exposed as one lazily built, process-wide instance.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {StudentMainDbHelper.class} ,version = 1, exportSchema = false)
public abstract class StudentMainRoomDb extends RoomDatabase {
    public abstract StudentMainDbDao studentMainDao();

    private static StudentMainRoomDb INSTANCE;

    static StudentMainRoomDb getDatabase(final Context context) {
        if (INSTANCE == null) {
            // Double-checked build under the class lock. The application context keeps the
            // singleton from holding a reference to the caller's Activity or Service.
            synchronized (StudentMainRoomDb.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            StudentMainRoomDb.class, "student_main_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
