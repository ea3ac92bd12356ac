/*
 * Process-wide holder of two Room databases, built once from a Context and reached through
 * getInstance. The Context from the first call is the one kept; later calls ignore their argument
 * and return the same instance.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import android.content.Context;

import androidx.room.Room;

public class StudentDataManager {


    private static StudentDataManager studentDataManager;
    private Context context;
    private StudentMainRoomDb studentMainRoomDb;
    private StudentDetailRoomDb studentDetailRoomDb;


    public StudentDataManager(Context context) {
        this.context = context;
        // The database names decide which files on disk are used, so changing either name points
        // the app at a new, empty database.
        studentMainRoomDb = Room.databaseBuilder(context, StudentMainRoomDb.class, "StudentMainData4").build();
        studentDetailRoomDb=Room.databaseBuilder(context, StudentDetailRoomDb.class, "StudentDetailData4").build();
    }

    /**
     * synchronized so that two threads calling at the same time cannot both see null and build
     * duplicate databases.
     */
    public static synchronized StudentDataManager getInstance(Context context){
        if(studentDataManager==null){
            studentDataManager=new StudentDataManager(context);
        }
        return studentDataManager;
    }

    public StudentMainRoomDb getStudentMainRoomDb() {
        return studentMainRoomDb;
    }

    public StudentDetailRoomDb getStudentDetailRoomDb() {
        return studentDetailRoomDb;
    }
}
