/*
 * Room entity for one row of detail results: ten integer measures stored as NOT NULL columns, plus
 * eight nullable text columns that are filled in stages. The constructor sets only the integers.
 * setArrayDataStudentDetailDbbHelper rewrites those integers together with five of the text
 * fields, and setGraphArray sets two more. A row built by the constructor alone is therefore saved
 * with null text columns.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "StudentDetailDbbHelper")
public class StudentDetailDbbHelper {
    /**
     * Starts at 0 because the constructor never assigns it. With autoGenerate, Room treats 0 as
     * unset, so SQLite hands out the next row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    public int key;

    public int main_data_id;
    public int compress_rate;
    public int compress_rate_cpm;
    public int compress_depth;
    public int compress_correct_count;
    public int compress_total_count;
    public int breath_volume;
    public int breath_correct_count;
    public int breath_total_count;
    public int hand_off_time;

    /**
     * These strings, like the graph strings below, map to TEXT columns that allow null, and they
     * stay null unless a setter assigns them.
     */
    public String compress_rate_array;
    public String compress_rate_cpm_array;
    public String compress_max_depth_array;
    public String compress_recoil_depth_array;

    public String breath_volume_array;

    public String compress_graph_array;
    public String breath_graph_array;
    public String hand_off_graph_array;

    public StudentDetailDbbHelper(int main_data_id , int compress_rate , int compress_rate_cpm , int compress_depth , int compress_correct_count , int compress_total_count , int breath_volume , int breath_correct_count , int breath_total_count , int hand_off_time ){
        this.main_data_id = main_data_id;
        this.compress_rate = compress_rate;
        this.compress_rate_cpm = compress_rate_cpm;
        this.compress_depth = compress_depth;
        this.compress_correct_count = compress_correct_count;
        this.compress_total_count = compress_total_count;
        this.breath_volume = breath_volume;
        this.breath_correct_count = breath_correct_count;
        this.breath_total_count = breath_total_count;
        this.hand_off_time = hand_off_time;
    }

    /**
     * Also overwrites every integer field, so a caller that only wants to attach the arrays must
     * pass the current integer values back in.
     */
    public void setArrayDataStudentDetailDbbHelper(int main_data_id , int compress_rate , int compress_rate_cpm , int compress_depth , int compress_correct_count , int compress_total_count , int breath_volume , int breath_correct_count , int breath_total_count , int hand_off_time ,
                                                   String compress_rate_array , String compress_rate_cpm_array , String compress_max_depth_array , String compress_recoil_depth_array , String breath_volume_array) {
        this.main_data_id = main_data_id;
        this.compress_rate = compress_rate;
        this.compress_rate_cpm = compress_rate_cpm;
        this.compress_depth = compress_depth;
        this.compress_correct_count = compress_correct_count;
        this.compress_total_count = compress_total_count;
        this.breath_volume = breath_volume;
        this.breath_correct_count = breath_correct_count;
        this.breath_total_count = breath_total_count;
        this.hand_off_time = hand_off_time;
        this.compress_rate_array = compress_rate_array;
        this.compress_rate_cpm_array = compress_rate_cpm_array;
        this.compress_max_depth_array = compress_max_depth_array;
        this.compress_recoil_depth_array = compress_recoil_depth_array;
        this.breath_volume_array = breath_volume_array;
    }

    /**
     * Touches only these two fields; hand_off_graph_array keeps whatever value it already had.
     */
    public void setGraphArray(String compress_graph_array , String breath_graph_array){
        this.compress_graph_array = compress_graph_array;
        this.breath_graph_array = breath_graph_array;
    }
}
