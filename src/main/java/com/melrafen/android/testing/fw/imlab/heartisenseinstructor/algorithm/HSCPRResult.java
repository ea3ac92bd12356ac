/*
 * Holds one CPR training session: its option flags, start and end times, an ordered list of
 * HSCPRCycle objects and an HSCPRScore. Cycles enter through addToCycles, which links each one
 * back to this session. The aggregate methods (getCompAvg, getBreathAvg, getHandsofftimeAvg) walk
 * the list but read each entry's prevCycle, while getStudentResultCylceDataModel reads each
 * cycle's own averages. save needs date, end and score to be set first, and turns them with device
 * info into a StudentMainDbHelper record.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

import android.content.Context;
import android.util.Log;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class HSCPRResult {
    public int guideline;
    public int row_id;
    public int patient;
    public Date date;
    public Date end;
    public boolean useComp;
    public boolean useHandsOffTime;
    public boolean useBreath;
    public boolean useRecoil;
    public double latitude;
    public double longitude;
    public int compBreathRatio;
    public boolean useCompRate;
    public String manikin;

    public ArrayList<HSCPRCycle> cycles; // list of cycles, each cycle contains reference to previous cycle
    public UUID uuid;
    /**
     * Read by save for the overall, compression, breath and fraction values, so it must be set
     * before save is called with cycles present.
     */
    public HSCPRScore score;
    public HSCPRResult() {
        // Starts at raw value 1 until setGuideline or a caller replaces it.
        this.guideline=1;
    }

    public void setGuideline(Context context) {
        AokSenseLib aokSenseLib=new AokSenseLib();
        // The raw int from AokSenseLib is mapped to a CPR_GUIDELINE and back to its raw value, so
        // only values that enum maps are stored.
        this.guideline = CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(context)).getRawValue();
    }

    public void addToCycles(HSCPRCycle theCycle) {
        if (null == cycles)
            cycles = new ArrayList<HSCPRCycle>();
        // The back-reference is set before the add, so a cycle in the list always points at the
        // session that holds it.
        theCycle.analysis = this;
        cycles.add(theCycle);
    }

    public void removeFromCycles(HSCPRCycle theCycle) {
        if (null == theCycle || null == theCycle.startTime)
            return;
        if (null == cycles || 0 >= cycles.size())
            return;
        // Cycles are matched by equal startTime milliseconds, not by identity; if several match,
        // only the last matching index is removed.
        int index = -1;
        for (int i = 0; i < cycles.size(); i++) {
            if (cycles.get(i).startTime.getTime() == theCycle.startTime.getTime())
                index = i;
        }
        if (-1 != index)
            cycles.remove(index);
    }


    public StudentMainDbHelper save(Context ctx, BleDeviceInfoModel bleDeviceInfoModel) {
        AokSenseLib aokSenseLib=new AokSenseLib();
        // Returns null unless there is at least one cycle and the first cycle has a startTime;
        // otherwise date, end, score and bleDeviceInfoModel are all dereferenced.
        if(cycles!=null && cycles.size()>0 && cycles.get(0).startTime!=null) {
            // The deprecated Date getters are used as is: getYear gives years since 1900 and
            // getMonth is zero-based, hence the +1 for 1–12.
            int year = date.getYear();
            int month = date.getMonth() + 1;
            int day = date.getDate();
            int hours = date.getHours();
            int minutes = date.getMinutes();
            int count = cycles.size();
            long diff = end.getTime() - date.getTime();
            // Example: diff = 125400 ms gives 125 s, so diffSecond = 5; (125400 - 5) / 1000
            // truncates to 125, and / 60 gives diffMinute = 2, i.e. 2 min 5 s.
            int diffSecond = (int) (diff / 1000) % 60;
            int diffMinute = (int) ((diff - diffSecond) / 1000) / 60;
            // The guideline is read again from AokSenseLib here rather than taken from the
            // guideline field.
            int guideline = CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(ctx)).getRawValue();
            String ageString = HSManikinAge.getStringValue(bleDeviceInfoModel.hsManikinAge);
            int overall = score.overall;
            int compression = score.compression;
            int breath = score.breath;
            int fraction = score.fraction;
            Log.i("DataMainSaveValue", year + " " + month + " " + day + " " + hours + " " + minutes + " " + count + " " + diffMinute + " " + diffSecond + " " + guideline + " " +
                    ageString + " " + overall + " " + compression + " " + breath + " " + fraction);
            return new StudentMainDbHelper(year, month, day, hours, minutes, count, diffMinute, diffSecond, bleDeviceInfoModel.studentName, bleDeviceInfoModel.nickName, guideline, bleDeviceInfoModel.hsModelIdentifier.hsManikin.toString(), ageString, overall, compression, breath, fraction);
        }
        else
            return null;
    }

    public ArrayList<HSCPRCycle> getHSCPRCylceArrayList(){
        return this.cycles;
    }

    /**
     * Returns null when there are no cycles; otherwise a map with string "correct" and "count"
     * plus nested "depth" and "rate" maps, summed over the predecessors of the listed cycles.
     */
    public HashMap<String, Object> getCompAvg(HSManikinAge age) {
        if (cycles != null && cycles.size() > 0) {
            ArrayList<HSCPRCycle> tmpList = cycles;
            int correct = 0;
            int count = 0;
            double totalDepth = 0;
            double totalDuration = 0;
            for (int i = 0; i < tmpList.size(); i++) {

                // Each entry contributes its prevCycle's data; entries without a predecessor are
                // skipped, and missing keys in getCompInfo count as 0.
                HSCPRCycle tmpCycle = tmpList.get(i).prevCycle;
                if (tmpCycle != null) {
                    HashMap<String, String> compTmp = tmpCycle.getCompInfo(age);
                    String correctStr = compTmp.get("correct");
                    String countStr = compTmp.get("count");
                    String depthStr = compTmp.get("totalDepth");
                    String durationStr = compTmp.get("totalDuration");

                    int tmpCorrect = correctStr != null ? Integer.parseInt(correctStr) : 0;
                    int tmpCount = countStr != null ? Integer.parseInt(countStr) : 0;
                    double tmpDepth = depthStr != null ? Double.parseDouble(depthStr) : 0;
                    double tmpDuration = durationStr != null ? Double.parseDouble(durationStr) : 0;


                    correct += tmpCorrect;
                    count += tmpCount;
                    totalDepth += tmpDepth;
                    totalDuration+=tmpDuration;
                    Log.i("CprTraining", "Result "+correct+" "+count+" "+totalDepth+" "+totalDuration);
                }
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("correct", "" + correct);
            map.put("count", "" + count);

            HashMap<String, String> valueDepth = new HashMap<>();
            // With no compression counted (a single cycle has no previous cycle), the depth is 0.
            double doubleDepth = count > 0 ? totalDepth / count : 0;
            valueDepth.put("value", "" + doubleDepth);
            // The int cast binds before the division, so a depth of 53.7 becomes 53 and then
            // "5.3".
            valueDepth.put("str", "" + (int) doubleDepth / 10.0);

            map.put("depth", valueDepth);

            HashMap<String, String> valueRate = new HashMap<>();
            // Compressions per minute: count * 60 / totalDuration, with the result truncated
            // to int.
            int intRate = (int) (count * 60.0 / totalDuration);
            // For example 60 compressions over 36.0 s give 100; with totalDuration 0 the double
            // division yields Infinity (or NaN when count is also 0), which the int cast turns
            // into Integer.MAX_VALUE (or 0).
            valueRate.put("value", "" + intRate);
            valueRate.put("str", "" + intRate);
            map.put("rate", valueRate);
            return map;
        } else {
            return null;
        }
    }

    /**
     * Sums count, correct and totalVolume from each entry's prevCycle; returns null when cycles is
     * null or no breath was counted.
     */
    public HashMap<String, String> getBreathAvg() {

        if (cycles != null) {
            ArrayList<HSCPRCycle> tmpList = cycles;
            Log.i("Result", "Breath Cycle " + tmpList.size());

            int totalCountBreath = 0;
            int totalCorrectBreath = 0;
            int totalVolumeBreath = 0;
            for (int i = 0; i < tmpList.size(); i++) {
                HSCPRCycle tmpCycle = tmpList.get(i).prevCycle;
                if (tmpCycle != null) {
                    Log.i("Result", "Breath Cycle is Not Null");
                    HashMap<String, String> breathTmp = tmpCycle.getBreathInfo();
                    if (breathTmp != null) {
                        Log.i("Result", "Breath Cycle Avg is Not Null");
                        String countStr = breathTmp.get("count");
                        String correctStr = breathTmp.get("correct");
                        String volumeStr = breathTmp.get("totalVolume");
                        Log.i("Result", countStr);
                        Log.i("Result", correctStr);
                        Log.i("Result", volumeStr);
                        totalCountBreath += countStr != null ? Integer.parseInt(countStr) : 0;
                        totalCorrectBreath += correctStr != null ? Integer.parseInt(correctStr) : 0;
                        // Volumes are parsed with Integer.parseInt, so a value with a decimal
                        // point throws NumberFormatException.
                        totalVolumeBreath += volumeStr != null ? Integer.parseInt(volumeStr) : 0;
                    }
                }
            }
            if (totalCountBreath > 0) {
                HashMap<String, String> map = new HashMap<>();
                map.put("count", "" + totalCountBreath);
                map.put("correct", "" + totalCorrectBreath);
                map.put("totalVolume", "" + totalVolumeBreath);
                // Integer division: a total volume of 1250 over 3 breaths gives "416".
                map.put("str", "" + totalVolumeBreath / totalCountBreath);
                return map;
            }
        }
        return null;
    }

    /**
     * Averages only strictly positive handsofftime values of each entry's prevCycle; zero or
     * negative values are neither summed nor counted, and 0 is returned when none qualify or
     * cycles is null.
     */
    public double getHandsofftimeAvg() {

        if (cycles != null) {
            double totalHandsofftime = 0;
            int countHandsofftime = 0;
            for (int i = 0; i < cycles.size(); i++) {
                HSCPRCycle tmpCycle = cycles.get(i).prevCycle;
                if (tmpCycle != null && tmpCycle.handsofftime > 0) {
                    totalHandsofftime += tmpCycle.handsofftime;
                    countHandsofftime++;
                }
            }
            if (countHandsofftime > 0) {
                return totalHandsofftime / countHandsofftime;
            } else
                return 0;
        } else {
            return 0;
        }
    }

    public Date getCPRtraiingStartDate(){
        return this.date;
    }
    public Date getCPRtrainingEndDate(){
        return this.end;
    }
    public int getCPRtrainingCycleCount(){
        // Gives 0 both for a null list and for an empty one.
        if(cycles!=null && cycles.size()>0){
            return cycles.size();
        }else{
            return  0;
        }

    }
    /**
     * Builds one model per non-null cycle from that cycle's own getCompAvg and getBreathAvg,
     * unlike the session aggregates above; cycles must not be null since the loop reads its size
     * directly.
     */
    public  ArrayList<StudentResultCycleDataModel> getStudentResultCylceDataModel(HSManikinAge hsManikinAge){
        ArrayList<StudentResultCycleDataModel> studentResultCycleDataModelArrayList=new ArrayList<StudentResultCycleDataModel>();
        ArrayList<HSCPRCycle> tempCycleArray=cycles;
        for(int i=0;i<tempCycleArray.size();i++){
            HSCPRCycle tempCPRCycle=tempCycleArray.get(i);
            StudentResultCycleDataModel studentResultCycleDataModel=new StudentResultCycleDataModel();
            // A null entry adds no model, so the result can be shorter than the cycle list.
            if(tempCPRCycle!=null){
                HashMap<String,Object> compTemp=tempCPRCycle.getCompAvg(hsManikinAge);
                if(compTemp!=null){
                    studentResultCycleDataModel.compressDepth = Integer.parseInt((String)compTemp.get("avgDepth"));
                    studentResultCycleDataModel.compressCorrectCount = Integer.parseInt((String)compTemp.get("correct"));
                    studentResultCycleDataModel.compressTotalCount = Integer.parseInt((String)compTemp.get("count"));
                    double compRate=Double.parseDouble((String)compTemp.get("rate"));
                    // The rate is scaled by 10 and truncated, so 1.57 becomes 15.
                    int rate=(int)((compRate)*10);
                    studentResultCycleDataModel.compressRate = rate;
                    studentResultCycleDataModel.compressCPM = Integer.parseInt((String)compTemp.get("cpm"));
                    studentResultCycleDataModel.compress_max_depth_array = tempCPRCycle.getMaxDepthArray();
                    studentResultCycleDataModel.compress_rate_array = tempCPRCycle.getRateArray();
                    studentResultCycleDataModel.compress_rate_cpm_array = tempCPRCycle.getCpmArray();
                    studentResultCycleDataModel.compress_recoil_depth_array = tempCPRCycle.getRecoilDepthArray();
                    // The graph arrays are built relative to the session start date, so date must
                    // be set.
                    studentResultCycleDataModel.compress_graph_array = tempCPRCycle.getGraphCompressArray(date);

                }
                HashMap<String,Integer> breathTemp=tempCPRCycle.getBreathAvg();
                // When the cycle has no breath average, the breath fields and arrays keep the
                // model's defaults.
                if(breathTemp!=null){
                    studentResultCycleDataModel.breathVolume = breathTemp.get("avgVol").intValue();
                    studentResultCycleDataModel.breathCorrectCount = breathTemp.get("correctCount").intValue();
                    studentResultCycleDataModel.breathTotalCount = breathTemp.get("count").intValue();
                    studentResultCycleDataModel.breath_volume_array = tempCPRCycle.getVolumeArray();
                    studentResultCycleDataModel.breath_graph_array = tempCPRCycle.getGraphBreathArray(date);
                }

                // Hands-off time is copied for every non-null cycle, whether or not it had
                // compression or breath data.
                studentResultCycleDataModel.handOffTime = tempCPRCycle.handsofftime;
                studentResultCycleDataModelArrayList.add(studentResultCycleDataModel);
            }
        }
        return  studentResultCycleDataModelArrayList;
    }
}
