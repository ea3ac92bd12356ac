/*
 * Holds the results of one training cycle, such as compression counts, depth, rate and breath
 * volume totals. Number fields start at zero and the string fields start as null until they are
 * filled in.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

public class StudentResultCycleDataModel {  //cycle 한 단위 담아야 하는 컨테이너
    
    public int compressRate = 0;
    public int compressCPM = 0;
    public int compressDepth = 0;
    public int compressCorrectCount = 0;
    public int compressTotalCount = 0;
    
    public int breathVolume = 0;
    public int breathCorrectCount = 0;
    public int breathTotalCount = 0;
    
    public double handOffTime = 0.0;
    
    /**
     * These strings stay null until set, so readers must allow for a missing series.
     */
    public String compress_rate_array = null;
    public String compress_rate_cpm_array = null;
    public String compress_max_depth_array = null;
    public String compress_recoil_depth_array = null;
    
    public String breath_volume_array = null;
    
    public String compress_graph_array = null;
    public String breath_graph_array = null;
    
}
