/*
 * Keeps breath calibration results in a private SharedPreferences file whose name the caller
 * passes: the base and max pressure range and the day the calibration was saved. saveRangeBaseMax
 * writes the range. getBase and getMax see it only after loadRagneBaseMax reads it back into the
 * fields, which stay -1 until then and also when nothing was saved.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.calibration;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class BreathCalibrationDataManager {
	
	private int max = -1;
	private int base = -1;
	
	public void saveRangeBaseMax( Context context, String calibrationfilename, int base, int max ){
		
		SharedPreferences pref = getPref(context, calibrationfilename);
		SharedPreferences.Editor edit = pref.edit();
		
		edit.putInt("range_max", max);
		edit.putInt("range_base", base);
		
		edit.commit();
	}
	
	public void loadRagneBaseMax( Context context, String calibrationfilename ){
		
		
		SharedPreferences pref = getPref(context, calibrationfilename);
		
		max = pref.getInt("range_max", -1 );
		base = pref.getInt("range_base", -1 );
		
	}
	
	public int getBase(){
		return base;
	}

	public int getMax(){
		return max;
	}

	public void saveCalibrationDate( Context c, String calibrationfilename ){

		SharedPreferences pref = getPref(c, calibrationfilename);
		SharedPreferences.Editor edit = pref.edit();
		Date d = new Date();
		// Stored as year, month and day separated by ". "; getYear counts from 1900 and getMonth
		// from 0, hence the offsets. getCalibrationDate returns an empty string if this never ran.
		edit.putString("Calibration_Date", (d.getYear()+1900)+ ". " + ((d.getMonth()+1))+ ". " +(d.getDate())+ ".");
		edit.commit();

	}

	public String getCalibrationDate( Context c, String calibrationfilename ){
		
		SharedPreferences pref = getPref(c, calibrationfilename);
		return pref.getString("Calibration_Date", "");
	}

	private SharedPreferences getPref(Context context, String filename){
		return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
	}

}
