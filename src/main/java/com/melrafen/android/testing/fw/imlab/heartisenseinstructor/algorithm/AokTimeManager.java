/*
 * Turns a device's rolling tick counter into reconstructed timestamps, with separate clocks for
 * compression and breath events. The first call to advance or advanceBreath anchors its clock to
 * the current time. Each later call moves the clock forward by the tick difference from the
 * previous reading times a fixed number of milliseconds, and a reading not above the previous one
 * is treated as a wrap of the 1024-tick counter. The clocks and previous readings are public
 * fields that callers can read or reset.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AokTimeManager {
    /**
     * Milliseconds per compression tick (and, on the next field, per breath tick); the floats are
     * truncated to int when used, so any fraction is dropped.
     */
    public  float COMPRESS_IDEAL_INTERVAL = 25f;
    public  float BREATH_IDEAL_INTERVAL = 50f;
    public Date now = null;
    public  int prevDate = 0;

    public Date breathNow = null;
    public  int prevBreathDate = 0;

    /**
     * Advance Now() only by compression
     */
    public void advance(int rawDetectedDate) {

        // The first reading only sets the anchor and prevDate; no interval is added for it.
        if (now == null) {
            now = new Date();
        }
        else {
            if (prevDate < rawDetectedDate) {
                // Forward step: prevDate 10 then raw 14 adds 4 × 25 = 100 ms.
                int intervalTime = (rawDetectedDate - prevDate) * (int) COMPRESS_IDEAL_INTERVAL;
                now = this.addTimeInterval(now, intervalTime);
            }
            else {
                // the raw counter wraps around at 1024
                if (rawDetectedDate + 1024 - prevDate < 0) {
                    // Only a reading more than 1024 below prevDate returns here, leaving both now
                    // and prevDate unchanged.
                    return;
                }
                // Wrap step: prevDate 1020 then raw 3 gives (3 + 1024 − 1020) × 25 = 175 ms. An
                // unchanged reading also lands here and adds a full 1024 ticks, 25600 ms.
                int intervalTime = ((rawDetectedDate + 1024) - prevDate) * (int) COMPRESS_IDEAL_INTERVAL;
                now = this.addTimeInterval(now, intervalTime);
            }
        }
        // Updated on every path except the early return, so the next delta is measured from this
        // reading.
        prevDate = rawDetectedDate;
    }

    /**
     * Same scheme for breaths, with its own clock and previous reading at 50 ms per tick:
     * prevBreathDate 10 then raw 14 adds 200 ms.
     */
    public void advanceBreath(int rawDetectedDate){
        if (breathNow == null) {
            breathNow = new Date();
        }
        else {
            if (prevBreathDate < rawDetectedDate) {
                int intervalTime = (rawDetectedDate - prevBreathDate) * (int) BREATH_IDEAL_INTERVAL;
                breathNow = this.addTimeInterval(breathNow, intervalTime);
            }
            else {
                if (rawDetectedDate + 1024 - prevDate < 0) {
                    return;
                }
                // Wrap step for breaths: prevBreathDate 1022 then raw 2 gives (2 + 1024 − 1022) ×
                // 50 = 200 ms.
                int intervalTime = ((rawDetectedDate + 1024) - prevBreathDate) * (int) BREATH_IDEAL_INTERVAL;
                breathNow = this.addTimeInterval(breathNow, intervalTime);
            }
        }
        prevBreathDate = rawDetectedDate;
    }

    /**
     * Add time interval to give date object
     */
    public Date addTimeInterval(Date date, int intMiliSecond){

        // Builds a new Date and leaves the argument untouched; this is the same arithmetic as
        // AokSenseLib.addTimeInterval.
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.MILLISECOND, intMiliSecond);
        return cal.getTime();
    }
}
