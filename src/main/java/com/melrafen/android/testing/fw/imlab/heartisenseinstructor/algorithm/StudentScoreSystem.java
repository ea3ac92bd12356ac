/*
 * Scores a finished CPR session held in an HSCPRResult. The constructor reads the guideline,
 * patient age and on/off switches through AokSenseLib and picks the depth and fraction mappers, so
 * every setting is fixed when the object is built. Analyze then walks each cycle's compression and
 * breath strokes, averages the per-stroke mapper scores, combines them according to those settings
 * and writes percentages into result.score. The mapper instances are shared by every Analyze call,
 * and only their calculate results are used.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

import android.content.Context;
import android.util.Log;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;

import java.util.ArrayList;
import java.util.Date;

public class StudentScoreSystem {

	/**
	 * Share of the overall score given to compressions. The constructor scales the stored setting
	 * by 5/100, so a stored 10 becomes 0.5 and breaths get the remaining 0.5.
	 */
	double compBreathRatio;
	boolean useCompRecoil;
	boolean useCompRate;

	boolean useComp;
	boolean useBreath;
	boolean useFraction;
	// StudentScoreMapper
	StudentScoreMapper compDepthMapper1, compDepthMapper2;
	StudentScoreMapper compCountMapper1 = new StudentScoreMapper(15, 30, 0 , 100, 20 , 25, 25, 75 );
	StudentScoreMapper compCountMapper2 = new StudentScoreMapper(30, 45, 100, 0 , 35 , 40, 75, 25 );
	StudentScoreMapper compRateMapper1 =  new StudentScoreMapper(54.9, 100,  20, 100, 62.2, 92.7, 13.2, 86.8 );
	StudentScoreMapper compRateMapper2 =  new StudentScoreMapper(120, 165.1, 100, 20, 127.3, 157.8, 86.8, 13.2 );
	StudentScoreMapper compRecoilMapper = new StudentScoreMapper(5, 18.1, 100, 0 , 8.45, 14.65, 3.65, 96.35 );


	StudentScoreMapper breathVolumeMapper1 =  new StudentScoreMapper(0, 35, 35, 100, 13.3, 21.7, 35.9, 64.1 );
	StudentScoreMapper breathVolumeMapper2 =  new StudentScoreMapper(70, 105, 100, 35, 83.3, 91.7, 64.1, 35.9 );
	StudentScoreMapper fractionMapper;

	// constant
	boolean useBreathVolume = true;

	private Context context;
	private AokSenseLib aokSenseLib ;

	/**
	 * When true, depth is scored by compDepthMapper1 alone rather than by the lower of both depth
	 * mappers.
	 */
	boolean isBystander;

	public StudentScoreSystem(Context context){

		this.context = context;
		aokSenseLib = new AokSenseLib();

		isBystander = CPR_GUIDELINE.getGuidelineFromRawInt( aokSenseLib.getGuideLine(context) ).iSPerformerBystander();

		HSManikinAge patient;
		patient = HSManikinAge.getEnumFromString( aokSenseLib.getPatient(context) );

		// Infant uses the same depth bands as Child; an unlisted age leaves both depth mappers
		// null, so Analyze would throw on the first compression.
		switch (patient) {
			case Adult:
				compDepthMapper1 = new StudentScoreMapper(32, 50, 0, 100, 38, 44, 39.4, 60.6);
				compDepthMapper2 = new StudentScoreMapper(60, 78, 100, 0, 66, 72, 60.6, 39.4);
				break;
			case Child:
			case Infant:
				compDepthMapper1 = new StudentScoreMapper(22, 40, 0, 100, 28, 34, 39.4, 60.6);
				compDepthMapper2 = new StudentScoreMapper(50, 68, 100, 0, 56, 62, 60.6, 39.4);
				break;
			default:
				break;
		}
		useComp = aokSenseLib.getUseComp(context);
		compBreathRatio = aokSenseLib.getCompBreathRatio(context)*5.0 / 100;
		useCompRecoil = aokSenseLib.getUseCompRecoilDepth(context);
		useCompRate = aokSenseLib.getUseCompRate(context);
		useBreath = aokSenseLib.getUseBreath(context);
		useFraction = aokSenseLib.getUseHandsofftime(context);


		// The fraction band depends on whether breaths are scored: 40 to 70 with breaths, 70 to
		// 100 without.
		if(useBreath) {
			fractionMapper = new StudentScoreMapper(40, 70, 0, 100, 46.88, 63.12, 8.68, 91.32);
		}else{
			fractionMapper = new StudentScoreMapper(70, 100, 0, 100, 76.88, 93.12, 8.68, 91.32);
		}
	}

	/**
	 * 결과 스코어를 계산한다.
	 */
	public HSCPRResult Analyze(HSCPRResult result)
	{
		// Analyze mutates and returns the same result object. These totals are summed over the
		// strokes of all cycles and divided by the stroke counts after the loops.
		double total_comp_score = 0;
		double total_comp_depth_score = 0;
		double total_comp_recoil_score = 0;
		double total_comp_rate_score = 0;
		double total_breath_volume_score = 0;


		double count_compFalling = 0;
		double count_breathFalling = 0;
		double handsofftime = 0;
		Date min_compStart = null;
		Date max_compFalling = null;

		if(result.cycles!=null) {
			ArrayList<HSCPRCycle> cycles = result.cycles;
			for (int i = 0; i < cycles.size(); i++) {
				Object scycle = cycles.get(i);
				if (scycle instanceof HSCPRCycle) {
					HSCPRCycle cycle = (HSCPRCycle) scycle;

					// 압박 데이터를 구려를 위해 정리한다.
					if (cycle.compStrokes != null) {

						// Reset for each cycle, so the first stroke of every cycle takes its
						// interval from its own start to its falling edge, not from the previous
						// cycle's last stroke.
						Date prev_fallingtime = null;
						ArrayList<CompStroke> comps = cycle.compStrokes;
						// 압박 스트로크 루프
						for (int c = 0; c < comps.size(); c++) {
							CompStroke comp = comps.get(c);

							// 시작시간 구하기
							if (min_compStart == null && comp.start != null) {
								min_compStart = comp.start;
							}

							double score_comp_depth = 0;
							double score_comp_recoil = 0;
							double score_comp_rate = 0;

							// Every stroke is counted even when no rate is computed for it. A
							// stroke missing its falling edge adds 0 to the rate total and lowers
							// the rate average.
							count_compFalling++;

							// 압박깊이 계산
							if (isBystander) {
								score_comp_depth = compDepthMapper1.calculate(comp.maxDepth);
							} else {
								score_comp_depth = Math.min(compDepthMapper1.calculate(comp.maxDepth), compDepthMapper2.calculate(comp.maxDepth));
							}

							// 압박 회복 및 속도 계산을 위해 정리
							double interval_sec = 0;

							// 압박 회복 계산
							score_comp_recoil = compRecoilMapper.calculate(comp.recoilDepth);


							if (prev_fallingtime != null) {
								// 현재 스트로크의 시작점부터 이전 스트로크의 마지막부분까지의 시간을 구한다.
								if (comp.fallingEdgeTime != null) {
									max_compFalling = comp.fallingEdgeTime;
									// The interval between consecutive falling edges becomes
									// strokes per minute through 60/interval: 0.5 s gives 120. The
									// lower of the two rate mapper results is kept.
									interval_sec = AokSenseLib.timeIntervalSecond(max_compFalling, prev_fallingtime);
									// The summed intervals become the numerator of the fraction
									// ratio computed after the loops.
									handsofftime += interval_sec;
									// 압박 속도 계산
									score_comp_rate = Math.min(compRateMapper1.calculate(60 / interval_sec), compRateMapper2.calculate(60 / interval_sec));
								}
							} else if (comp.fallingEdgeTime != null) {
								max_compFalling = comp.fallingEdgeTime;

								// 현재 스트로크 시작점부터 첫 스트로크 끝부분까지의 시간을 구한다.
								if (comp.start != null) {
									Date compstart = comp.start;
									if (min_compStart == null) {
										min_compStart = compstart;
									}
									interval_sec = AokSenseLib.timeIntervalSecond(max_compFalling, compstart);
									handsofftime += interval_sec;
									// 압박 속도 계산
									score_comp_rate = Math.min(compRateMapper1.calculate(60 / interval_sec), compRateMapper2.calculate(60 / interval_sec));
								}
							}
							// update
							total_comp_depth_score += score_comp_depth;
							total_comp_recoil_score += score_comp_recoil;
							total_comp_rate_score += score_comp_rate;
							prev_fallingtime = comp.fallingEdgeTime;
						}
					}

					// 호흡을 구려를 위해 정리한다.
					if (cycle.breathStrokes != null) {
						ArrayList<BreathStroke> breaths = cycle.breathStrokes;
						// 호흡 스트로크 루프
						for (int b = 0; b < breaths.size(); b++) {
							BreathStroke breath = breaths.get(b);
							double score_breath_volume = 0;

							// Each breath's inhale divided by 10 goes through both volume mappers,
							// and the lower score is kept.
							count_breathFalling++;

							// 호흡 볼륨 계산
							score_breath_volume = Math.min(breathVolumeMapper1.calculate(breath.inhale / 10), breathVolumeMapper2.calculate(breath.inhale / 10));
							// update
							total_breath_volume_score += score_breath_volume;
						}
					}
				}
			}
		}

		// 압박 갯수에 따른 스코어 계산
		double compCountScore = 0;
		double compDepthScore = 0;
		double compRecoilScore=0;
		double compRateScore=0;
		double breathVolumeScore = 0;
		// 호흡 데이터가 있을 경우에만 호흡 스코어 산출할 수 있도록 한다.


		if( count_compFalling != 0 && min_compStart !=null && max_compFalling != null ) {
			// Percent of summed stroke intervals over the span from the first compression start to
			// the last falling edge seen. For example, 30 s of intervals over a 40 s span gives
			// 75, which fractionMapper turns into compCountScore. All compression scores stay 0
			// unless a stroke, a start time and a falling edge were found.
			double handsoff_ratio = handsofftime*100/AokSenseLib.timeIntervalSecond(max_compFalling, min_compStart);
			compCountScore =  fractionMapper.calculate( handsoff_ratio );
			Log.i( "handsofftime", handsoff_ratio + " score" );

			compDepthScore = (total_comp_depth_score/count_compFalling);
			compRecoilScore = (total_comp_recoil_score/count_compFalling);
			compRateScore = (total_comp_rate_score/count_compFalling);
		}
		if( count_breathFalling != 0 ) {
			breathVolumeScore = (total_breath_volume_score/count_breathFalling);
		}

		// Recoil and rate multiply the depth average only when enabled and nonzero, so a zero
		// average leaves the compression score unchanged. For example, depth 0.9, recoil 0.8 and
		// rate 0.5 give 0.36.
		if(compRecoilScore != 0 && useCompRecoil)
			total_comp_score = compDepthScore*compRecoilScore;
		else
			total_comp_score = compDepthScore;

		if(compRateScore != 0&&useCompRate)
			total_comp_score = total_comp_score * compRateScore;

		if(useComp && useBreath) {// both
			// Weighted blend, multiplied by the fraction score when useFraction is set. For
			// example, compression 0.8, breath 0.6, ratio 0.5 and fraction 1 give 70. The int cast
			// truncates.
			result.score.overall = (int) (((total_comp_score * compBreathRatio) + (breathVolumeScore * (1 - compBreathRatio))) * (useFraction?compCountScore:1) * 100);
			result.score.compression = (int) (total_comp_score * 100);
			result.score.breath = (int) (breathVolumeScore * 100);
			result.score.depth = (int) (compDepthScore * 100);
			if(compRecoilScore != 0)
				result.score.recoil = (useCompRecoil) ? (int) (compRecoilScore * 100) : 0;
			else
				result.score.recoil = 0;
			if(compRateScore != 0)
				result.score.compRate = (useCompRate) ? (int) (compRateScore * 100) : 0;
			else
				result.score.compRate = 0;
			result.score.fraction = (int)(compCountScore*100);
			result.score.volume = (int) (breathVolumeScore * 100);
		}else if(useComp && !useBreath) {// comp only
			// Compression only: the breath and volume fields of result.score are left as they
			// were.
			result.score.overall = (int) ((useFraction?compCountScore:1) * total_comp_score * 100);
			result.score.compression = (int) (total_comp_score * 100);
			result.score.depth = (int) (compDepthScore * 100);
			if(compRecoilScore != 0)
				result.score.recoil = (useCompRecoil) ? (int) (compRecoilScore * 100) : 0;
			else
				result.score.recoil = 0;
			if(compRateScore != 0)
				result.score.compRate = (useCompRate) ? (int) (compRateScore * 100) : 0;
			else
				result.score.compRate = 0;
			result.score.fraction = (int)(compCountScore*100);
		} else if(!useComp && useBreath) {// breath only
			// Breath only: compression fields are untouched. If neither comp nor breath is
			// enabled, no score field is written except comments.
			result.score.overall = (int) (breathVolumeScore * 100);
			result.score.breath = (int) (breathVolumeScore * 100);
			result.score.volume = (int) (breathVolumeScore * 100);
		}
		result.score.comments = "";

		return result;
	}

}
