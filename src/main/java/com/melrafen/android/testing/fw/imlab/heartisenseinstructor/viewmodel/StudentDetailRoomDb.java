/*
 * Room database holding the StudentDetailDbbHelper table in a file named student_detail_database,
 * handed out through getDatabase as one lazily built, process-wide instance.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {StudentDetailDbbHelper.class}, version = 1, exportSchema = false)
public abstract class StudentDetailRoomDb extends RoomDatabase {

    public abstract StudentDetailDbDao studentDetailDao();

    private static StudentDetailRoomDb INSTANCE;

    static StudentDetailRoomDb getDatabase(final Context context){
        if(INSTANCE == null){
            // The first build runs under the StudentMainRoomDb class monitor, the same lock
            // StudentMainRoomDb.getDatabase uses. The inner null check stops two threads that both
            // saw null from each building a database.
            synchronized (StudentMainRoomDb.class){
                if(INSTANCE == null){
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext() ,
                            StudentDetailRoomDb.class , "student_detail_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
