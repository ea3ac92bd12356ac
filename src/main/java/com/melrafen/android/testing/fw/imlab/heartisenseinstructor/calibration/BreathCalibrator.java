package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.calibration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detects five breath pressure peaks and derives a base/max pressure range that PressureToVolume
 * uses to normalise readings to 0..1.
 */
public class BreathCalibrator {

	HashMap<String, Object> resultHashmap;

	private boolean isSetATMMapsToZero = false;

	private int ATMMapsToZero = 0; // 0hPa 시작
	private int ATMMapsTo100 = 7500; // 100hPa 범위
	private int base = -1;
	private int max = -1;

	public boolean cali_value00_isIncreasingAtm = true;
	public int cali_value01_prevMaxAtm = 0;
	public int cali_value02_maxAtm = 100;
	public int cali_value03_minAtm = 100;
	public int cali_value04_sumAtm = 0;
	public int cali_value05_countAtm = 0;

	public void initCaliValues() {
		/*
		 * 캘리브레이션 상태값들을 설정한다. (직접적인 Calibration과는 무관하지만, 상태표현을 위해 사용)
		 */
		base = -1; max = -1;
		cali_value00_isIncreasingAtm = true; cali_value01_prevMaxAtm = 0;
		cali_value02_maxAtm = 100; cali_value03_minAtm = 100;
		cali_value04_sumAtm = 0; cali_value05_countAtm = 0;

	}

	public void restart() {
		initCaliValues();
		isSetATMMapsToZero = false;
		ATMMapsToZero = 0; ATMMapsTo100 = 7500;
		buf.clear();
	}

	public ArrayList<Integer> buf = new ArrayList<Integer>();

	// ATM값이 입력되면, Calibration 상태를 설정한다.
	public HashMap<String, Object> add (int atm){ // atm: 기압 압력 입력값

		// The first sample becomes the zero point; a zero reading keeps re-taking it.
		if (!isSetATMMapsToZero || ATMMapsToZero == 0 || ATMMapsTo100 == 0) {
			ATMMapsToZero = atm;
			ATMMapsTo100 = ATMMapsToZero + 7500;
			isSetATMMapsToZero = true;
		}

		// Fill level over a range of at least 7500, clamped to 0..1.
		double curPercent = Math.min(Math.max((atm-ATMMapsToZero)/Math.max(ATMMapsTo100-ATMMapsToZero, 7500.0), 0.0), 1.0);

		// Halfway between the zero point and the last confirmed peak; a new rise counts only after
		// falling below this.
		int midContractAtm = ((cali_value01_prevMaxAtm-ATMMapsToZero) / 2) + ATMMapsToZero;

		if (cali_value00_isIncreasingAtm) { // 상승중

			if ((cali_value05_countAtm==0 && atm <= ATMMapsToZero+100 ) ) { // 첫번째는 무조건 최대값 갱신
				// 첫번째 베이스. 측정시작에서는 0hPa~기기설정($ATMMapsToZero)까지는 사용하지 않음.
				// 베이스는 $ATMMapsToZero보다 100Pa 높은 위치에서 잡음.
				cali_value02_maxAtm = Math.max(cali_value02_maxAtm, atm);

			} else if (cali_value05_countAtm > 0 && atm <= midContractAtm) { // 두번째부터는 이전 폭의 절반 이하일때만 갱신
				// 두번째부터의 베이스. 두번째(1) 베이스 부터는 첫번째 최대값 대비 차이값의 절반 이하까지 하강해야 함.
				cali_value02_maxAtm = Math.max(cali_value02_maxAtm, atm);

			} else if (atm+100 < cali_value02_maxAtm) { // fix

				cali_value00_isIncreasingAtm = false;
				cali_value04_sumAtm += cali_value02_maxAtm;
				cali_value01_prevMaxAtm = cali_value02_maxAtm ;
				// Reset below zero so any next reading starts the new max.
				cali_value02_maxAtm = ATMMapsToZero - 100;
				++cali_value05_countAtm;

			} else { // 최대 기록 갱신
				cali_value02_maxAtm = Math.max(cali_value02_maxAtm, atm);
			}

		} else { // 하강중

			if (atm <=  midContractAtm) { // 이전 폭의 절반 이하

				cali_value00_isIncreasingAtm = true;
				cali_value03_minAtm = ATMMapsTo100 + 100;

				// Count reaches 5 on the fifth peak; the range is set once pressure falls back
				// below midpoint.
				if( cali_value05_countAtm == 5 ) // 5번하강 중단시 데이터 기록
				{
					base = ATMMapsToZero;
					// Mean peak above base, scaled by 100/62; a mean rise of 620 gives max = base
					// + 1000.
					max = (int) ( (cali_value04_sumAtm/5-ATMMapsToZero)*100/62 + base ); // 용적100밀리 Max로 확정
				}
			}
		}

		buf.add(atm);

		resultHashmap = new HashMap<String, Object> ();
		resultHashmap.put("percent", curPercent+"");
		resultHashmap.put("countAtm", cali_value05_countAtm+"");

		resultHashmap.put("bRange_base", base);
		resultHashmap.put("bRange_max", max);

		return resultHashmap;
	}


	public int getRange_base() {
		return base;
	}
	public int getRange_max() {
		return max;
	}

	public double PressureToVolume(int pressure){ // 최대치를 1로 변환한다..
		if (base == -1 || max == -1)
			return 0;

		// Clamped so readings below base give 0 and above max give 1.
		return (double)Math.min(Math.max(0, (pressure - base)), (max - base)) / (max - base);
	}

	public float getPercent(int atm){
		return (float) (atm / 15000.0 / 10.0);
	}
}
