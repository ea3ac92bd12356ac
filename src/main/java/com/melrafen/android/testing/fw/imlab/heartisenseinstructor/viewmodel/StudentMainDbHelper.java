package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "StudentMainDbHelper")
public class StudentMainDbHelper {
    /**
     * The constructor leaves this at 0. The DAO's insert turns 0 into NULL so SQLite assigns the
     * key, and getAllStudentMainDb sets it from the cursor after construction.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int key;

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int cycle_count;
    public int using_minute;
    public int using_sec;
    /**
     * This field and the other String fields may be null; the DAO binds null as SQL NULL and reads
     * it back as null.
     */
    public String student_name;
    public String device_name;
    public int manikin;
    public String manikin_name;
    public String manikin_age;
    public int main_score;
    public int compress_main_score;
    public int breath_main_score;
    public int hand_off_time_main_score;

    public StudentMainDbHelper(int year , int month , int day , int hour , int minute , int cycle_count , int using_minute , int using_sec ,
                               String student_name , String device_name , int manikin , String manikin_name , String manikin_age ,
                               int main_score , int compress_main_score , int breath_main_score , int hand_off_time_main_score){
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.cycle_count = cycle_count;
        this.using_minute = using_minute;
        this.using_sec = using_sec;

        this.student_name = student_name;
        this.device_name = device_name;
        this.manikin = manikin;
        this.manikin_name = manikin_name;
        this.manikin_age = manikin_age;

        this.main_score = main_score;
        this.compress_main_score = compress_main_score;
        this.breath_main_score = breath_main_score;
        this.hand_off_time_main_score = hand_off_time_main_score;
    }
}
