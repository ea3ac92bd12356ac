/*
 * Holds one CPR cycle's compression and breath strokes and turns them into counts, averages and
 * JSON array strings for display. Strokes enter through addToCompStrokes and addToBreathStrokes,
 * which also point each stroke's cycle back here, and leave through the remove methods, which
 * match on start time. Each JSON getter returns null for an empty list. getCompAvg builds on
 * getCompInfo, which uses getCompCount, and getBreathAvg builds on getBreathInfo, with numbers
 * passed between them as strings. analysis is the shared result these methods read for the
 * guideline and the cycle list.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

import android.util.Log;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentGraphBreathData;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentGraphCompressData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSCPRCycle {
  public Date startTime;
  /**
   * Link to the cycle before this one.
   */
  public HSCPRCycle prevCycle;
  public int correctBreathCount = 0;
  public int correctCompCount = 0;
  public double handsofftime = 0;

  /**
   * Shared analysis result; getCompAvg reads its guideline and getCycleNum reads its cycles list.
   */
  public HSCPRResult analysis = new HSCPRResult();
  public ArrayList<BreathStroke> breathStrokes = new ArrayList<>();
  public ArrayList<CompStroke> compStrokes = new ArrayList<>();

  public HSCPRCycle() {
  }

  /**
   * Recreates the list if it was set to null, since the field is public, then sets the stroke's
   * owner to this cycle before appending.
   */
  public void addToCompStrokes(CompStroke compStroke) {
    if (this.compStrokes == null)
    {
      this.compStrokes = new ArrayList<>();
    }
    compStroke.cycle = this;
    this.compStrokes.add(compStroke);
  }

  /**
   * Same as addToCompStrokes for breaths: recreates a null list, sets the stroke's cycle
   * back-reference, then appends.
   */
  public void addToBreathStrokes(BreathStroke breathStroke) {
    if (this.breathStrokes == null)
    {
      this.breathStrokes = new ArrayList<>();
    }
    breathStroke.cycle = this;
    this.breathStrokes.add(breathStroke);
    Log.i("Result", "Breath Stroke ArrayList Size" + this.breathStrokes.size());
  }

  /**
   * Returns the end of the most recently added compression, or null when there are none; the UI
   * result uses this for hands-off time.
   */
  public Date getLastCompEndTime() {
    Date result = null;

    if (this.compStrokes != null && this.compStrokes.size() > 0) {
      result = this.compStrokes.get(this.compStrokes.size() - 1).end;
    }

    return result;
  }

  /**
   * Builds a JSON array of timeIntervalSecond(end, start) for each compression, in list order, or
   * returns null with no strokes.
   */
  public String getRateArray() {
    String result = null;

    if (this.compStrokes != null && this.compStrokes.size() > 0) {
      Double[] rateArray = new Double[this.compStrokes.size()];
      for (int i = 0; i < compStrokes.size(); i++) {
        CompStroke stroke = this.compStrokes.get(i);
        rateArray[i] = AokSenseLib.timeIntervalSecond(stroke.end, stroke.start);
      }
      JSONArray jsonArray = new JSONArray(Arrays.asList(rateArray));
      result = jsonArray.toString();
      Log.i("JSON Rate", result);
    }
    return result;
  }

  /**
   * JSON array of each compression's getCPM value in list order; null when there are none.
   */
  public String getCpmArray() {
    String result = null;

    if (this.compStrokes != null && this.compStrokes.size() > 0) {
      Integer[] rateArray = new Integer[this.compStrokes.size()];
      for (int i = 0; i < compStrokes.size(); i++) {
        CompStroke stroke = this.compStrokes.get(i);
        rateArray[i] = stroke.getCPM();
      }
      JSONArray jsonArray = new JSONArray(Arrays.asList(rateArray));
      result = jsonArray.toString();
      Log.i("JSON Cpm", result);
    }
    return result;
  }

  /**
   * JSON array of each compression's maxDepth; null when there are none.
   */
  public String getMaxDepthArray() {
    String result = null;

    if (this.compStrokes != null && this.compStrokes.size() > 0) {
      Integer[] rateArray = new Integer[this.compStrokes.size()];
      for (int i = 0; i < compStrokes.size(); i++) {
        CompStroke stroke = this.compStrokes.get(i);
        rateArray[i] = stroke.maxDepth;
      }
      JSONArray jsonArray = new JSONArray(Arrays.asList(rateArray));
      result = jsonArray.toString();
      Log.i("JSON Max", result);
    }
    return result;
  }

  /**
   * JSON array of each compression's recoilDepth; null when there are none.
   */
  public String getRecoilDepthArray() {
    String result = null;

    if (this.compStrokes != null && this.compStrokes.size() > 0) {
      Integer[] rateArray = new Integer[this.compStrokes.size()];
      for (int i = 0; i < compStrokes.size(); i++) {
        CompStroke stroke = this.compStrokes.get(i);
        rateArray[i] = stroke.recoilDepth;
      }
      JSONArray jsonArray = new JSONArray(Arrays.asList(rateArray));
      result = jsonArray.toString();
      Log.i("JSON Recoil", result);
    }
    return result;
  }

  /**
   * Produces one JSON object per compression for graphing; returns null with no strokes.
   */
  public String getGraphCompressArray(Date sessionStartTime)
  {
    String result = null;

    if (this.compStrokes != null && this.compStrokes.size() > 0) {
      ArrayList<StudentGraphCompressData> studentCompressData = new ArrayList<>();
      JSONArray jsonArray = new JSONArray();

      for (int i = 0; i < compStrokes.size(); i++) {

        CompStroke stroke = this.compStrokes.get(i);
        StudentGraphCompressData graphData = new StudentGraphCompressData();
        // startTimeValue is measured from the session start, while endTimeValue is taken from the
        // stroke's own start, so it is a per-stroke span.
        graphData.startTimeValue = (float) AokSenseLib.timeIntervalSecond(stroke.start, sessionStartTime);
        graphData.endTimeValue = (float) AokSenseLib.timeIntervalSecond(stroke.end, stroke.start);
        graphData.recoilDepthValue = stroke.recoilDepth;
        graphData.maxDepthValue = stroke.maxDepth;

        try
        {
          JSONObject rec = new JSONObject();
          rec.put("startTimeValue", graphData.startTimeValue);
          rec.put("endTimeValue", graphData.endTimeValue);
          rec.put("recoilDepthValue", graphData.recoilDepthValue);
          rec.put("maxDepthValue", graphData.maxDepthValue);
          jsonArray.put(rec);
        }
        catch (JSONException e)
        {

        }

        studentCompressData.add(graphData);
      }
      result = jsonArray.toString();
      Log.i("JSON Recoil", result);
    }
    return result;
  }

  /**
   * Like getGraphCompressArray but for breaths, adding the inhale volume to each record.
   */
  public String getGraphBreathArray(Date sessionStartTime)
  {
    String result = null;

    if (this.breathStrokes != null && this.breathStrokes.size() > 0) {
      Log.i("Result", "Cycle Breath Stroke" + this.breathStrokes.size());
      ArrayList<StudentGraphBreathData> studentBreathData = new ArrayList<>();
      JSONArray jsonArray = new JSONArray();

      for (int i = 0; i < this.breathStrokes.size(); i++) {
        BreathStroke stroke = this.breathStrokes.get(i);
        StudentGraphBreathData graphData = new StudentGraphBreathData();

        // A stroke without start or end, or a null session start, is skipped, so this can return
        // "[]" rather than null when every stroke is skipped.
        if (stroke.start != null && sessionStartTime != null && stroke.end != null)
        {
          graphData.volumeValue = stroke.inhale;
          graphData.startTimeValue = (float) AokSenseLib.timeIntervalSecond(stroke.start, sessionStartTime);
          graphData.endTimeValue = (float) AokSenseLib.timeIntervalSecond(stroke.end, stroke.start);

          try {
            JSONObject rec = new JSONObject();

            rec.put("volumeValue", graphData.volumeValue);
            rec.put("startTimeValue", graphData.startTimeValue);
            rec.put("endTimeValue", graphData.endTimeValue);
            jsonArray.put(rec);
          } catch (JSONException e) {

          }

          studentBreathData.add(graphData);
        }
      }
      result = jsonArray.toString();
      Log.i("JSON Breath", result);
    }
    return result;
  }

  /**
   * JSON array of each breath's inhale value; null when there are no breaths.
   */
  public String getVolumeArray() {
    String result = null;

    if (this.breathStrokes != null && this.breathStrokes.size() > 0) {
      Log.i("Result", "Cycle Breath Stroke" + this.breathStrokes.size());
      Integer[] rateArray = new Integer[this.breathStrokes.size()];
      for (int i = 0; i < this.breathStrokes.size(); i++) {
        BreathStroke stroke = this.breathStrokes.get(i);
        rateArray[i] = stroke.inhale;
      }
      JSONArray jsonArray = new JSONArray(Arrays.asList(rateArray));
      result = jsonArray.toString();
      Log.i("JSON Breath", result);
    }
    return result;
  }

  /**
   * Sums depth, duration and CPM over all compressions and returns them as strings along with the
   * counts from getCompCount, or null when there are none.
   */
  public HashMap<String, String> getCompInfo(HSManikinAge manikin_age) {
    HashMap<String, String> result = null;
    AokSenseLib utility = new AokSenseLib();


    if (this.compStrokes != null && this.compStrokes.size() > 0) {
      result = new HashMap<>();

      double totalDepth = 0;
      double totalDuration = 0;
      double totalCPM = 0;

      for (int i = 0; i < this.compStrokes.size(); i++) {
        CompStroke stroke = this.compStrokes.get(i);
        totalDepth += stroke.maxDepth;
        totalDuration += AokSenseLib.timeIntervalSecond(stroke.end, stroke.start);
        totalCPM += stroke.getCPM();
      }

      result = new HashMap<String, String>();

      // count and correct come from getCompCount, which re-evaluates each stroke against
      // manikin_age.
      HashMap<String, Integer> compCount = this.getCompCount(manikin_age);
      result.put("count", "" + compCount.get("count"));
      result.put("correct", "" + compCount.get("correct"));
      result.put("totalDepth", "" + totalDepth);
      result.put("totalDuration", "" + totalDuration);
      result.put("totalCPM", "" + totalCPM);

      Log.i("CprTraining", this.compStrokes.size() + " " + this.correctCompCount + " " + totalDepth + " " + totalDuration);
    }

    return result;
  }

  /**
   * Returns null when analysis is missing or its guideline value maps to no CPR_GUIDELINE. It
   * returns a zero-filled map when there are no compressions. Otherwise it returns averages as
   * strings plus an isBystander value.
   */
  public HashMap<String, Object> getCompAvg(HSManikinAge manikin_age) {
    HashMap<String, Object> result = null;
    if (this.analysis == null) {
      return null;
    }

    CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(this.analysis.guideline);
    if (guideline != null) {
      HashMap<String, String> info = this.getCompInfo(manikin_age);

      if (info != null) {
        if (info.size() > 0) {

          // Integer truncation: for example, totalDepth 152 over count "3" gives 50.6, which
          // becomes avgDepth 50; count is never zero here because getCompInfo needs at least one
          // stroke.
          int avgDepth = (int) (Double.parseDouble(info.get("totalDepth")) / Double.parseDouble(info.get("count")));
          int cpm = (int) (Double.parseDouble(info.get("totalCPM")) / Double.parseDouble(info.get("count")));
          double totalDuration = Double.parseDouble(info.get("totalDuration"));

          Log.i("AVG_RATE", totalDuration +" cpm");
          // rate is the summed stroke duration times 10, truncated; for example, 2.35 gives 23.
          int rate = (int) (totalDuration * 10);

          result = new HashMap<>();

          result.put("avgDepth", "" + avgDepth);
          result.put("rate", "" + rate);
          result.put("cpm", "" + cpm);
          result.put("count", info.get("count"));
          result.put("correct", info.get("correct"));
          result.put("isBystander", guideline.iSPerformerBystander());
        }
      } else {
        result = new HashMap<>();

        result.put("avgDepth", "0");
        result.put("rate", "0");
        result.put("cpm", "0");
        result.put("count", "0");
        result.put("correct", "0");
        result.put("isBystander", guideline.iSPerformerBystander());
      }
    }
    return result;
  }

  /**
   * Returns null when the list is null or empty. Otherwise it returns count, correct and
   * totalVolume as strings, plus "str", the average volume with an "ml" suffix.
   */
  public HashMap<String, String> getBreathInfo() {
    HashMap<String, String> result = null;

    if (this.breathStrokes != null) {
      Log.i("Result", "Cycle Breath Stroke Is Not NULL");

      ArrayList<BreathStroke> breaths = this.breathStrokes;

      Log.i("Result", "Cycle Breath " + breaths.size());
      if (breaths.size() > 0) {
        Log.i("Result", "Cycle Breath Stroke" + breaths.size());
        int totalVolume = 0;

        for (int i = 0; i < breaths.size(); i++) {
          BreathStroke stroke = breaths.get(i);
          totalVolume += stroke.inhale;
        }

        result = new HashMap<>();

        Log.i("Result", "Cycle Breath Stroke Count" + breaths.size());
        Log.i("Result", "Cycle Breath Correct" + this.correctBreathCount);
        Log.i("Result", "Cycle Breath Total Volume" + totalVolume);

        result.put("count", "" + breaths.size());
        // correct is the stored correctBreathCount field, not a recount with isStrokeCorrect as in
        // getBreathCount.
        result.put("correct", "" + this.correctBreathCount);
        result.put("totalVolume", "" + totalVolume);

        // Integer division: for example, totalVolume 1250 over 3 breaths gives 416, so str is
        // "416ml".
        int averageVolume = totalVolume / breaths.size();
        result.put("str", averageVolume + "ml");
      }
    }
    return result;
  }

  /**
   * Parses getBreathInfo back into integers; avgVol truncates, for example 1250 / 3 gives 416.
   * Returns null when there are no breaths.
   */
  public HashMap<String, Integer> getBreathAvg() {
    HashMap<String, Integer> result = null;

    if (this.getBreathInfo() != null) {
      HashMap<String, String> info = this.getBreathInfo();

      if (info.size() > 0) {
        int avgVolume = Integer.parseInt(info.get("totalVolume")) / Integer.parseInt(info.get("count"));

        result = new HashMap<>();

        result.put("avgVol", avgVolume);
        result.put("count", Integer.parseInt(info.get("count")));
        result.put("correctCount", Integer.parseInt(info.get("correct")));
      }
    }
    return result;
  }

  /**
   * Counts strokes for which isStrokeCorrect(manikin_age) holds. It never returns null; with no
   * strokes both counts are 0.
   */
  public HashMap<String, Integer> getCompCount(HSManikinAge manikin_age) {
    HashMap<String, Integer> result = new HashMap<String, Integer>();
    if (this.compStrokes != null && this.compStrokes.size() > 0) {
      int correctCount = 0;
      for (int i = 0; i < compStrokes.size(); i++) {
        CompStroke stroke = this.compStrokes.get(i);
        correctCount += stroke.isStrokeCorrect(manikin_age) ? 1 : 0;
      }
      result.put("correct", correctCount);
      result.put("count", this.compStrokes.size());
    } else {
      result.put("correct", 0);
      result.put("count", 0);
    }
    return result;
  }

  /**
   * Breath version of getCompCount: counts breaths passing isStrokeCorrect(manikin_age), with
   * zeros for an empty list.
   */
  public HashMap<String, Integer> getBreathCount(HSManikinAge manikin_age) {
    HashMap<String, Integer> result = new HashMap<String, Integer>();
    if (this.breathStrokes != null && this.breathStrokes.size() > 0) {
      int correctCount = 0;
      for (int i = 0; i < breathStrokes.size(); i++) {
        BreathStroke stroke = this.breathStrokes.get(i);
        correctCount += stroke.isStrokeCorrect(manikin_age) ? 1 : 0;
      }
      result.put("correct", correctCount);
      result.put("count", this.breathStrokes.size());
    } else {
      result.put("correct", 0);
      result.put("count", 0);
    }
    return result;
  }

  /**
   * Reports the size of the shared analysis cycle list, not anything about this cycle. It needs
   * analysis to be non-null.
   */
  public int getCycleNum() {
    int result = 0;
    if (analysis.cycles != null) {
      result = analysis.cycles.size();
    }
    return result;
  }

  /**
   * Matches by start time in milliseconds, so both start values must be non-null. Only the last
   * stroke with that start is removed, at most one per call.
   */
  public void removeFromCompStrokes(CompStroke stroke) {
    if (this.compStrokes != null && this.compStrokes.size() > 0) {
      int index = -1;
      for (int i = 0; i < this.compStrokes.size(); i++) {
        CompStroke item = this.compStrokes.get(i);
        if (item.start.getTime() == stroke.start.getTime()) {
          index = i;
        }
      }
      if (index != -1) {
        this.compStrokes.remove(index);
      }
    }
  }

  /**
   * Same start-time match as removeFromCompStrokes: removes the last breath whose start equals the
   * given one, if any.
   */
  public void removeFromBreathStrokes(BreathStroke stroke) {
    if (this.breathStrokes != null && this.breathStrokes.size() > 0) {
      int index = -1;
      for (int i = 0; i < this.breathStrokes.size(); i++) {
        BreathStroke item = this.breathStrokes.get(i);
        if (item.start.getTime() == stroke.start.getTime()) {
          index = i;
        }
      }
      if (index != -1) {
        this.breathStrokes.remove(index);
      }
    }
  }
}
