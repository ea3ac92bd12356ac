/*
 * Combines static helpers for version comparison, dp-to-pixel conversion and date arithmetic with
 * instance accessors that read and write app settings in the private HeartiSense preferences file.
 * Each setter writes one key with a synchronous commit, and each getter supplies a fixed default
 * when its key has never been written. SplashActivity reads and writes the same file for its
 * policy flag. getScoreSetting gathers four of these settings into a map, and getResultDesc turns
 * an HSCPRResult into display text using timeIntervalSecond and CPR_GUIDELINE.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.BaseApplication;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class AokSenseLib {

    /**
     * Compares a major.minor.patch string with a target field by field and returns true only when
     * nowVer is strictly lower. For example, "1.2.3" against 1, 3, 0 returns true at the minor
     * step, and against 1, 2, 3 returns false because an equal patch counts as not lower. nowVer
     * needs at least three dot-separated integer parts, otherwise the split indexing or parseInt
     * throws; any further parts are ignored.
     */
    public static boolean isVersionLowerThen(String nowVer, int targetVerMajor, int targetVerMinor, int targetVerPatch) {
        Log.e("AokSenseLib", "nowVer : " + nowVer + " targetVer : " + targetVerMajor + "." + targetVerMinor + "." + targetVerPatch);

        int verMajor = Integer.parseInt(nowVer.split("\\.")[0]);
        int verMinor = Integer.parseInt(nowVer.split("\\.")[1]);
        int verPatch = Integer.parseInt(nowVer.split("\\.")[2]);

        if (verMajor > targetVerMajor) {
            Log.e("AokSenseLib", "nowVer isn't lower then targetVer because of verMajor : " + verMajor + " targetVerMajor : " + targetVerMajor);

            return false;
        }

        if (verMajor < targetVerMajor) {
            Log.e("AokSenseLib", "nowVer is lower then targetVer");
            return true;
        }

        if (verMinor > targetVerMinor) {
            Log.e("AokSenseLib", "nowVer isn't lower then targetVer because of verMinor : " + verMinor + " targetVerMinor : " + targetVerMinor);

            return false;
        }

        if (verMinor < targetVerMinor) {
            Log.e("AokSenseLib", "nowVer is lower then targetVer");
            return true;
        }

        if (verPatch >= targetVerPatch) {
            Log.e("AokSenseLib", "nowVer isn't lower then targetVer because of verPatch : " + verPatch + " targetVerPatch : " + targetVerPatch);

            return false;
        }

        Log.e("AokSenseLib", "nowVer is lower then targetVer");
        return true;
    }


    /**
     * Scales by densityDpi over the 160 dpi baseline: at 480 dpi, 10 dp gives 10 × 3 = 30 px. The
     * float divisor keeps fractional factors such as 240 / 160 = 1.5.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);

        return px;
    }

    /**
     * Name of the preferences file used by every accessor here and also by SplashActivity for
     * POLICH_CHECK.
     */
    private static final String PREF_HEARTI = "HeartiSense";

    /**
     * Defaults to true, so a fresh install counts as needing the tutorial until setIsTutorialNeed
     * stores false.
     */
    public boolean getIsTutorialNeed(Context context) {
        SharedPreferences pref = getPref(context);
        boolean isTutorialNeed = pref.getBoolean("isTutorialNeed", true);
        return isTutorialNeed;
    }

    public void setIsTutorialNeed(Context context, Boolean isTutorialNeed) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("isTutorialNeed", isTutorialNeed);
        editor.commit();
    }

    /**
     * Stores the code that getLanguageInfo returns and that SplashActivity.onCreate applies
     * through LocalHelper.
     */
    public void saveLanguageInfo(Context context, String backLanguage) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("languageCode", backLanguage);
        editor.commit();
    }

    /**
     * A stored code wins when present; otherwise the default depends on isQQApp. The context must
     * be an Activity whose application is a BaseApplication, or the casts throw
     * ClassCastException.
     */
    public String getLanguageInfo(Context context) {
        String languageCode = "";

        boolean isQQApp = ((BaseApplication) ((Activity) context).getApplication()).isQQApp;

        if(isQQApp){
            languageCode = "zh";//기본값 중국어
            SharedPreferences pref = getPref(context);
            languageCode = pref.getString("languageCode", languageCode);

        }else{
            languageCode = "en";//기본값 영어
            SharedPreferences pref = getPref(context);
            languageCode = pref.getString("languageCode", languageCode);
        }

        return languageCode;
    }

    /**
     * Time Between Two Date in seconds (d1 - d2), 0 if either is null
     */
    public static double timeIntervalSecond(Date d1, Date d2) {
        double interval;
        if (d1 != null && d2 != null) {
            // Dividing by 1000.0 keeps the fraction: a 1500 ms gap gives 1.5, and a d1 earlier
            // than d2 gives a negative value.
            interval = (d1.getTime() - d2.getTime()) / 1000.0;
        } else {
            interval = 0.0;
        }
        return interval;
    }

    /**
     * Add time interval to give date object
     * - Add millisecond to Date
     *
     * @return 지정된 시간(ms)을 더한 새로운 시간을 리턴한다.
     */
    public static Date addTimeInterval(Date date, int intMiliSecond) {
        // Returns a new Date and leaves the argument unchanged; a negative intMiliSecond moves the
        // time back, and a null date throws from setTime.
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.MILLISECOND, intMiliSecond);
        return cal.getTime();
    }

    /**
     * Positive when firstDate lies in the past; a null firstDate throws NullPointerException.
     */
    public double timeInterverSinceNow(Date firstDate) { // returns interval in seconds between now and firstDate
        Date now = new Date();
        double interval = (now.getTime() - firstDate.getTime()) / 1000.0;
        return interval;
    }

    /**
     * includeDate with medium gives the short date and time, includeDate alone gives the short
     * date, medium alone gives the short time, and neither gives an empty string. Afterwards, the
     * locale's AM and PM markers are replaced with the literal AM and PM.
     */
    public String getHSDate(Date sourceDate, boolean includeDate, boolean medium)
    {
        DateFormat dateFormat = null;
        if (includeDate && medium)
        {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        }
        else if (includeDate && !medium)
        {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        else if (!includeDate && medium)
        {
            dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        else
        {
            return "";
        }

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] strAM_PM = symbols.getAmPmStrings();
        String strSource = dateFormat.format(sourceDate);
        String AM = "AM";
        String PM = "PM";
        String strITemCheck;
        // Index 0 of getAmPmStrings is the morning marker and index 1 the afternoon one, so each
        // is swapped for its fixed counterpart; text that already uses AM and PM comes out the
        // same.
        for (int i = 0; i < strAM_PM.length; i++)
        {
            if (i == 0)
            {
                strITemCheck = AM;
            }
            else
            {
                strITemCheck = PM;
            }
            if (strSource.contains(strAM_PM[i]))
            {
                strSource = strSource.replace(strAM_PM[i], strITemCheck);
            }
        }
        return strSource;
    }

    /**
     * The duration is truncated to whole seconds and then split: 125 s gives "2min. 5sec.", while
     * 45 s drops the minutes and gives "45sec."; a null end or date yields "0sec.". manikinFirst
     * picks the unlabelled three-line form, and false adds the Manikin, GuideLine and Duration
     * labels. The cycle count is result.cycles.size().
     */
    public String getResultDesc(HSCPRResult result, boolean manikinFirst)
    {
        int secDuration = (int)timeIntervalSecond(result.end, result.date);
        int minDuration = secDuration/60;
        String diffMin = minDuration + "min. " + secDuration%60 + "sec.";
        if (minDuration == 0)
        {
            diffMin = secDuration%60 + "sec.";
        }

        return manikinFirst ? result.manikin +"\n"+CPR_GUIDELINE.getGuidelineFromRawInt(result.guideline).toString()+"\n" + result.cycles.size() + " cycles, " + diffMin :
                "Manikin: " +
                result.manikin + "\nGuideLine: " + CPR_GUIDELINE.getGuidelineFromRawInt(result.guideline).toString() + "\nDuration: " + result.cycles.size() + " cycles, " + diffMin;
    }

    public void saveCompressionGuideSoundSpeed(Context context, String rawBpmValue){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("rawBpmValue", rawBpmValue);
        editor.commit();
    }

    /**
     * Stored as display text rather than a number; the default is "110 BPM".
     */
    public String getCompressionGuideSoundSpeed(Context context){
        String rawBpmValue = "110 BPM";
        SharedPreferences pref = getPref(context);
        rawBpmValue = pref.getString("rawBpmValue", rawBpmValue);
        return rawBpmValue;
    }

    public void saveGuideLine(Context context, int guideLine){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putInt("guideLine", guideLine);
        editor.commit();
    }

    /**
     * Returns 0 when no guideline has been saved.
     */
    public int getGuideLine(Context context){
        int guideLine = 0;
        SharedPreferences pref = getPref(context);
        guideLine = pref.getInt("guideLine", guideLine);
        return guideLine;
    }

    public void savePatient(Context context, String patientKey){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("patient", patientKey);
        editor.commit();
    }

    public String getPatient(Context context){
        String patientKey = "A";
        SharedPreferences pref = getPref(context);
        patientKey = pref.getString("patient", patientKey);
        return patientKey;
    }

    /**
     * Keys are per guideline: guideline "X" is stored under "X_patient", and
     * getMultipleTypePatient returns the text "NULL" when that guideline has no entry.
     */
    public void saveMultipleTypePatient(Context context, String guideline, String patientKey){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString(guideline+"_patient", patientKey);
        editor.commit();
    }

    public String getMultipleTypePatient(Context context, String guideline){
        String patientKey = "NULL";
        SharedPreferences pref = getPref(context);
        patientKey = pref.getString(guideline+"_patient", patientKey);
        return patientKey;
    }

    public void saveCycle(Context context, int cycle){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putInt("cycle", cycle);
        editor.commit();
    }

    /**
     * Defaults to 5 cycles when unset.
     */
    public int getCycle(Context context){
        int cycle = 5;
        SharedPreferences pref = getPref(context);
        cycle = pref.getInt("cycle", cycle);
        return cycle;
    }

    /**
     * Key compBreathRatio defaults to 15 and is written by setComBreathRatio.
     */
    public int getCompBreathRatio(Context context){
        int ret = 15;
        SharedPreferences pref = getPref(context);
        ret = pref.getInt("compBreathRatio", ret);
        return ret;
    }

    public void setComBreathRatio(Context context, int ratio){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putInt("compBreathRatio", ratio);
        editor.commit();
    }

    public boolean getUseCompMaxDepth(Context context){
        boolean ret = true;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("useCompMaxDepth", ret);
        return ret;
    }

    public void setUseCompMaxDepth(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useCompMaxDepth", b);
        editor.commit();
    }

    /**
     * Shares the key useCompRecoilDepth with HsetUseCompRecoilDepth; this is a separate key from
     * useRecoil, which getUseRecoil and setUseRecoil handle.
     */
    public boolean getUseCompRecoilDepth(Context context){
        boolean ret = true;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("useCompRecoilDepth", ret);
        return ret;
    }

    public void HsetUseCompRecoilDepth(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useCompRecoilDepth", b);
        editor.commit();
    }

    /**
     * Unlike most flags here, the compression rate flag defaults to false.
     */
    public boolean getUseCompRate(Context context){
        boolean ret = false;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("useCompRate", ret);
        return ret;
    }

    public void setUseCompRate(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useCompRate", b);
        editor.commit();
    }

    public boolean getUseBreathVolume(Context context){
        boolean ret = true;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("useBreathVolume", ret);
        return ret;
    }

    public void setUseBreathVolume(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useBreathVolume", b);
        editor.commit();
    }

    public boolean getUseHandsofftime(Context context){
        boolean ret = true;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("useHandsofftime", ret);
        return ret;
    }

    public void setUseHandsofftime(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useHandsofftime", b);
        editor.commit();
    }
    public boolean getUseBreath(Context context){
        boolean ret = true;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("useBreath", ret);
        return ret;
    }

    public void setUseBreath(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useBreath", b);
        editor.commit();
    }

    public boolean getUseComp(Context context){
        boolean ret = true;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("useComp", ret);
        return ret;
    }

    public void setUseComp(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useComp", b);
        editor.commit();
    }

    public void setUseRecoil(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useRecoil", b);
        editor.commit();
    }

    public boolean getUseRecoil(Context context){
        boolean ret = true;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("useRecoil", ret);
        return ret;
    }

    public void setConnectionState(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("connectionState", b);
        editor.commit();
    }

    /**
     * connectionState defaults to false, while breathConnection below defaults to true, so an
     * unset breath sensor state reads as connected.
     */
    public boolean getConnectionState(Context context){
        boolean ret = false;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("connectionState", ret);
        return ret;
    }

    public void setBreathSensorConnectionState(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("breathConnection", b);
        editor.commit();
    }

    public boolean getBreathSensorConnectionState(Context context){
        boolean ret = true;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("breathConnection", ret);
        return ret;
    }

    public void setBreathCalibrationState(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("breathCalibration", b);
        editor.commit();
    }

    public boolean getBreathCalibrationState(Context context){
        boolean ret = false;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("breathCalibration", ret);
        return ret;
    }

    public void setUseBreathSensor(Context context, boolean b){
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("breathSensorUse", b);
        editor.commit();
    }

    public boolean getUseBreathSensor(Context context){
        boolean ret = false;
        SharedPreferences pref = getPref(context);
        ret = pref.getBoolean("breathSensorUse", ret);
        return ret;
    }

    /**
     * Returns four scoring settings. With a null context it falls back to the same defaults the
     * getters use: 15, true, false and true. The useRecoil entry comes from the useCompRecoilDepth
     * key, not from getUseRecoil.
     */
    public HashMap<String,Object> getScoreSetting(Context context){
        HashMap<String,Object> info = new HashMap<>();
        if(context != null){
            info.put("ratio", getCompBreathRatio(context));
            info.put("useRecoil", getUseCompRecoilDepth(context));
            info.put("useCompRate", getUseCompRate(context));
            info.put("useHandsOffTime", getUseHandsofftime(context));
        }else{
            info.put("ratio", 15);
            info.put("useRecoil", true);
            info.put("useCompRate", false);
            info.put("useHandsOffTime", true);
        }
        return info;
    }

    /**
     * MODE_PRIVATE limits the file to this app; each call fetches the instance from the given
     * context.
     */
    private SharedPreferences getPref(Context context ){
        return context.getSharedPreferences(PREF_HEARTI, Activity.MODE_PRIVATE);
    }
}
