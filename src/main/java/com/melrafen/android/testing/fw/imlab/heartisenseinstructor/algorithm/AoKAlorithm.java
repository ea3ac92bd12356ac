/*
 * Turns a stream of CPR manikin sensor samples into compression and breath strokes, groups them
 * into cycles, and at the end produces a scored result. The constructor reads the stored cycle
 * limit and guideline, picks per-manikin depth ranges and thresholds, may write default piezo
 * calibration into the shared device model, and creates the result with its first cycle. Depth
 * samples enter through addDistance, which converts them to a 0–70 depth and passes them to
 * ProcessCompressionV2. Pressure samples enter through addPress, which converts them to a volume
 * and passes them to ProcessBreath. The two processors share state, curCycle, the time manager and
 * each other's last sample in depthBuf and breathBuf, so each decides using what the other last
 * saw; finish then fills score settings and runs the scorer.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

import android.content.Context;
import android.util.Log;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikin;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Every piece of per-session tracking state lives in instance fields, and nothing here clears
 * them, so a new session needs a new instance. The two depth thresholds below are static, though,
 * so they are shared across instances.
 */
public class AoKAlorithm {
    public static final int BREATH_ENTER_VOLUME = 300;
    /**
     * Timeout in seconds. A stroke still open this long after its start, or this long since the
     * last decided compression, ends the pressing phase.
     */
    public static final double CYCLE_DELEMITING_INTERVAL = 2.5;
    /**
     * Not final: the constructor resets this to 20 and lowers it for some manikins.
     * ProcessCompression and ProcessBreath read it, while ProcessCompressionV2 uses the
     * per-instance thresholds instead.
     */
    public static int DEPTH_ABSOLUTE_ENTER_THRESHOLD = 20;
    public static int DEPTH_ABSOLUTE_EXIT_THRESHOLD = 10;
    /**
     * Used only by ProcessCompression: a non-entered stroke enters once depth rises this far above
     * the lowest depth seen before its maximum.
     */
    public static final int DEPTH_RELATIVE_ENTER_THRESHOLD_AGAINST_PREV_MINIMA = 10;
    public static final int DEPTH_RELATIVE_EXIT_THRESHOLD_AGAINST_MAXIMA = 10;
    /**
     * In ProcessCompressionV2, a stroke whose recoil falls below this depth is decided even if no
     * new push follows.
     */
    public static final int RECOIL_DEPTH_LIMIT = 10;
    public static final int breathDirectionChangeHisterisys = 20;
    public static final int directionChangeHisterisys = 10;
    /**
     * Used three ways: as the margin subtracted when raising the depth zero point, as the largest
     * spread that counts as a still window in auto-zeroing, and as the 5 added and removed in the
     * low-responsive depth mapping.
     */
    public static final int signalNoiseMagnitude = 5;

    /**
     * Together with breathMax, 0 and 0 means "not initialised yet". The first pressure sample
     * fills both, and PressureToVolume returns 0 until then.
     */
    private int breathBase = 0;
    private int breathMax = 0;
    private CompStroke lastCompressStroke;
    /**
     * Sliding window of the last 40 raw distance readings, used to detect a still chest and
     * re-zero on its average.
     */
    private ArrayList<Integer> depthAutozeroingBuffer = new ArrayList<>();
    private ArrayList<Integer> breathAutozeroingBuffer = new ArrayList<>();
    private Date lastEventTime; // Stroke의 end가 정의되지 않았을 때 마지막으로 본 시간
    /**
     * Pressure span that maps to full-scale volume when the breath sensor is calibrated. The
     * constructor replaces the default 75 with the device's calibration value, and a value of 0
     * makes isCalibrated false.
     */
    private int breathAmplitude = 75;

    private boolean useComp;
    private boolean useCompRecoil;
    private boolean useCompRate;
    private boolean useBreath;
    private CPR_GUIDELINE guideline;
    /**
     * Both processors advance this manager by each sample's time step and then read its now, so
     * stroke and cycle times follow the sample clock rather than new Date().
     */
    private AokTimeManager aokTimeManager = new AokTimeManager();
    private int zeroDistance = 0; // 0으로 한 압박 위치
    /**
     * Only written (reset to 0) when auto-zeroing picks a new zero point.
     */
    private int prevDistance = 0;
    /**
     * End time of the last closed stroke in ProcessCompression, used there to compute hands-off
     * time when the next press starts.
     */
    private Date lastCompressionEndTime = null;
    /**
     * Set by ProcessCompressionV2 when a stroke is decided. It drives both the hands-off time of
     * the next cycle and the timeout that leaves the pressing phase.
     */
    private Date lastCompressionDecidedTime;
    private Date evaluationStartTime;
    private boolean isFocusingCompression = true;
    private int checkInitHandOffDistance;
    /**
     * ProcessCompression appends to this list, while ProcessCompressionV2 keeps only the latest
     * depth. Either way, an empty list means no depth sample has been seen: the first compression
     * call only primes it, and ProcessBreath never starts a breath before it has an entry.
     */
    private ArrayList<Integer> depthBuf = new ArrayList<Integer>();
    /**
     * Holds only the latest breath volume. ProcessCompressionV2 reads it in BREATH state so that a
     * shallow push starts a compression only once the breath has mostly released.
     */
    private ArrayList<Integer> breathBuf = new ArrayList<Integer>();
    private CompStroke compressionStroke = null; // 지금 하고 있는 압박
    /**
     * Cleared at the start of every compression call and set only in the call in which a stroke is
     * closed or decided, so the UI result reports each completed stroke once.
     */
    private CompStroke justCompletedCompressionStroke = null;
    /**
     * The breath currently being inflated. It is added to curCycle when it starts and is null
     * between breaths.
     */
    private BreathStroke breathStroke = null;
    private BreathStroke justCompletedBreathStroke = null;
    private HSCPRResult result;
    private HSCPRCycle curCycle;
    /**
     * Starts as null. Both compression processors call equals on it at the end of every call, so
     * setState must run before the first depth sample arrives.
     */
    private HSCPRAlgorithmFocusingState state;
    /**
     * The constructor sets this to the stored cycle setting plus one. For example, a stored 5
     * gives 6, and 6 is treated as "no cycle limit".
     */
    private int targetCycle = 6;  // 1부터 시작하도록

    /**
     * Defaults only. The constructor overwrites all three from the manikin's depth table and, for
     * ThreeBBasicBilly, from the manikin age.
     */
    private int compRange_min = 53;
    private int compRange_max = 65;
    private int compRange_mechanicalLimit = 75;
    /**
     * Selects the depth mappings that scale up slightly and subtract a fixed offset, so that small
     * readings clamp to 0.
     */
    private boolean manikin_isLowResponsiveType = false;

    /**
     * In ProcessCompressionV2, during BREATH state a shallow push counts as a compression only if
     * the last breath volume is below this.
     */
    private int breathEndThreshold = 150;
    private int breathStartThreshold = 200;

    private BleDeviceInfoModel bleDeviceInfoModel;

    /**
     * Per-instance thresholds used by ProcessCompressionV2. Unlike the static ones above, they
     * cannot be changed by another instance.
     */
    private int absoluteEnterThreshold;
    private int relativeEnterThreshold;
    private int absoluteExitThreshold;
    private int relativeExitThreshold;
    /**
     * In ProcessCompressionV2, a depth above this always starts a compression. A depth at or below
     * it must also pass the enter threshold and, while breathing, the breath-release check.
     */
    private int maxDistanceCanBeCausedByVent;

    /**
     * Besides reading settings, this mutates the two static thresholds, and for some manikins it
     * writes into the pizeoCalibration array of the passed device model. That write is seen by
     * anyone else holding the same model.
     */
    public AoKAlorithm(Context context, BleDeviceInfoModel bleDeviceInfoModel) {
        this.bleDeviceInfoModel = bleDeviceInfoModel;

        AokSenseLib aokSenseLib = new AokSenseLib();
        targetCycle = aokSenseLib.getCycle(context) + 1;
        CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(aokSenseLib.getGuideLine(context));
        this.guideline = guideline;

        // 마네킹별 압박 범위
        HSManikin hsManikin = bleDeviceInfoModel.hsModelIdentifier.hsManikin;
        // The map must hold the keys min, max and mechanicalLimit. A missing key unboxes null into
        // an int and throws NullPointerException.
        HashMap<String, Integer> depthRange = hsManikin.getDepth(guideline.iSPerformerBystander());
        compRange_min = depthRange.get("min");
        compRange_max = depthRange.get("max");
        compRange_mechanicalLimit = depthRange.get("mechanicalLimit");
        manikin_isLowResponsiveType = hsManikin.isLowResponsiveType();
        // Resets the static thresholds, so that lower values left by an earlier instance for
        // another manikin do not carry over.
        DEPTH_ABSOLUTE_ENTER_THRESHOLD = 20;
        DEPTH_ABSOLUTE_EXIT_THRESHOLD = 10;

        // The two Ambu child manikins get lower enter and exit thresholds, and a vent limit of 20
        // that sits above their enter threshold of 10.
        if (hsManikin.equals(HSManikin.AmbuJunior) || hsManikin.equals(HSManikin.AmbuBaby)) {
            absoluteEnterThreshold = 10;
            relativeEnterThreshold = 7;
            absoluteExitThreshold = 7;
            relativeExitThreshold = 7;
            maxDistanceCanBeCausedByVent = 20;
        } else {
            absoluteEnterThreshold = 20;
            relativeEnterThreshold = 10;
            absoluteExitThreshold = 10;
            relativeExitThreshold = 10;
            // This copies the static threshold as it stands right now. For BabyBuddy and
            // PromptBaby the static value is lowered to 7 only after this line, so this field
            // keeps the default of 20 set above.
            maxDistanceCanBeCausedByVent = DEPTH_ABSOLUTE_ENTER_THRESHOLD;
        }


        if (this.bleDeviceInfoModel.hsModelIdentifier.hsManikin == HSManikin.BabyBuddy ||
                bleDeviceInfoModel.hsModelIdentifier.hsManikin == HSManikin.PromptBaby) {
            // These are static fields. Assigning them here changes the thresholds for every
            // AoKAlorithm instance in the process, until the next instance resets them.
            DEPTH_ABSOLUTE_ENTER_THRESHOLD = 7;
            DEPTH_ABSOLUTE_EXIT_THRESHOLD = 5;
            // calibration 값 없으면 강제로 입력 합니다.
            int sum = 0;
            for (int i = 0; i < this.bleDeviceInfoModel.pizeoCalibration.length; ++i) {
                sum += this.bleDeviceInfoModel.pizeoCalibration[i];
            }
            if (sum == 0) {

                if (this.bleDeviceInfoModel.hsModelIdentifier.hsManikin == HSManikin.BabyBuddy) {
                    int[] calibration = {1, 5, 14, 13, 21, 20, 27, 22, 25, 21, 21, 19, 19, 17, 13, 17, 14, 10, 13, 4};
                    for (int i = 0; i < this.bleDeviceInfoModel.pizeoCalibration.length; ++i) {
                        this.bleDeviceInfoModel.pizeoCalibration[i] = calibration[i];
                    }
                } else {
                    int[] calibration = {0, 22, 33, 27, 33, 24, 23, 22, 20, 18, 19, 16, 15, 16, 13, 12, 12, 13, 11, 20};
                    for (int i = 0; i < this.bleDeviceInfoModel.pizeoCalibration.length; ++i) {
                        this.bleDeviceInfoModel.pizeoCalibration[i] = calibration[i];
                    }
                }
            }

        }

        // ThreeBBasicBilly ignores the table from getDepth and uses age-based ranges. Any age
        // other than Adult or Child falls back to the adult values.
        if (this.bleDeviceInfoModel.hsModelIdentifier.hsManikin == HSManikin.ThreeBBasicBilly) {
            if (this.bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {
                compRange_min = 55;
                compRange_max = 66;
                compRange_mechanicalLimit = 77;
            } else if (this.bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                compRange_min = 42;
                compRange_max = 50;
                compRange_mechanicalLimit = 59;
            } else {
                compRange_min = 55;
                compRange_max = 66;
                compRange_mechanicalLimit = 77;
            }
        }

        Log.i("Manikin Value", compRange_min + " " + compRange_max + " " + compRange_mechanicalLimit + " " + manikin_isLowResponsiveType);


        // Wall-clock start of the evaluation, stored as the result's date. Stroke times come from
        // the time manager instead.
        evaluationStartTime = new Date();

        // The result always starts with one empty cycle, and curCycle always points at the last
        // cycle added to it.
        result = new HSCPRResult();
        curCycle = new HSCPRCycle();

        // Without breath calibration the default amplitude stays. AutoBreathOffsetZeroing then
        // ignores it and uses a span of 10000.
        if (this.bleDeviceInfoModel.breathSensorCalibrationState) {
            breathAmplitude = this.bleDeviceInfoModel.breathCalibration;
        }


        result.setGuideline(context);
        result.date = evaluationStartTime; // 시간
        result.addToCycles(curCycle);
    }


    /**
     * This is false only when the device reports itself calibrated with a breath calibration value
     * of 0. ProcessBreath then returns raw volume results without detecting strokes.
     */
    private boolean isCalibrated() {
        return breathAmplitude != 0;
    }


    /**
     * Switching to PRESS closes any open breath. A breath shorter than 0.5 s keeps a null end, and
     * a longer one ends now; in both cases it is detached from breathStroke but stays in the cycle
     * it was added to. The duration is measured against the wall clock, not the time manager's
     * clock.
     */
    public void setState(HSCPRAlgorithmFocusingState state) {
        this.state = state;
        if (state == HSCPRAlgorithmFocusingState.PRESS) {
            // 압박으로 넘어가면 진행 중인 호흡 스트로크를 닫는다.
            BreathStroke breathStroke = this.breathStroke;
            if (breathStroke != null) {
                if (breathStroke.end == null) {
                    Date now = new Date();
                    if (AokSenseLib.timeIntervalSecond(now, breathStroke.start) < 0.5) {
                        // 너무 짧은 브레스 스트로크는 무시한다.
                    } else {
                        breathStroke.end = now;
                    }
                }
                this.breathStroke = null;
            }
        }
    }

    public void setUseBreath(boolean useBreath) {
        this.useBreath = useBreath;
    }

    /**
     * Depth is measured as zeroDistance minus the reading, so a larger reading means a shallower
     * chest. The zero point is raised to any reading minus 5, which keeps depth near zero or
     * above. Once the window exceeds 40 readings it drops the oldest. If the remaining 40 span
     * less than 5, their integer average becomes the new zero; for example, readings between 118
     * and 121 averaging 119.6 give a zero of 119.
     */
    private void AutoDepthOffsetZeroing(int distance) {
        // 항상 큰 값을 기록한다.
        int magnitudedDistance = distance - signalNoiseMagnitude;
        if (magnitudedDistance > zeroDistance) {
            zeroDistance = magnitudedDistance;
        }
        depthAutozeroingBuffer.add(distance);
        if (depthAutozeroingBuffer.size() > 40) {
            depthAutozeroingBuffer.remove(0);
            if (Collections.max(depthAutozeroingBuffer) - Collections.min(depthAutozeroingBuffer) < signalNoiseMagnitude) {
                // 변동이 5미만인 경우 평균을 0점으로 잡는다.
                int avg = 0;
                for (int i = 0; i < depthAutozeroingBuffer.size(); ++i) {
                    avg += depthAutozeroingBuffer.get(i);
                }
                avg = avg / depthAutozeroingBuffer.size();
                zeroDistance = avg;
                prevDistance = 0;
            }
        }
    }

    /**
     * Only the first sample sets the baseline: the span is the calibrated amplitude when the
     * sensor is calibrated, and 10000 otherwise, which makes uncalibrated volumes tiny. Later
     * samples are appended to breathAutozeroingBuffer. This method does not change breathBase or
     * breathMax after that first sample.
     */
    public void AutoBreathOffsetZeroing(int pressure) {
        if (!bleDeviceInfoModel.breathSensorCalibrationState) {
            if (breathBase == 0 && breathMax == 0) {
                breathBase = pressure;
                breathMax = breathBase + 10000; // 최대를 사실상 무한대이다.
            } else {
                breathAutozeroingBuffer.add(pressure);
                if (breathAutozeroingBuffer.size() == 40) {
                    int max = Collections.max(breathAutozeroingBuffer);
                    int min = Collections.min(breathAutozeroingBuffer);

                    if (max - min < 10) {
                        int mid = (max + min) / 2;
                    }
                }
            }
        } else {
            if (breathMax == 0 && breathBase == 0) {
                breathBase = pressure;
                breathMax = breathBase + breathAmplitude;
            } else {
                breathAutozeroingBuffer.add(pressure);
                if (breathAutozeroingBuffer.size() == 40) {
                    int max = Collections.max(breathAutozeroingBuffer);
                    int min = Collections.min(breathAutozeroingBuffer);

                    if (max - min < 10) {
                        int mid = (max + min) / 2;
                    }
                }
            }
        }
    }

    /**
     * Piecewise-linear mapping from raw distance to depth, where compRange_min maps to 50,
     * compRange_max to 60 and the mechanical limit to 70. With 53, 65 and 75: a displacement of 59
     * gives 50 + 6*10/12 = 55, and 70 gives 60 + 5*10/10 = 65. When max equals the limit, one
     * segment spans 50 to 70.
     */
    private int DistanceToDepth(int distance) {
        int distanceWithFilter = distanceNoiseFiltering(distance);
        // Displacement is clamped to the range from 0 to the mechanical limit, so readings above
        // the zero point give depth 0 and the output never exceeds 70.
        int distanceLimit = Math.min(zeroDistance - distanceWithFilter, compRange_mechanicalLimit);
        if (distanceLimit < 0) distanceLimit = 0;

        if (compRange_max == compRange_mechanicalLimit) {
            if (distanceLimit <= compRange_min) {
                if (manikin_isLowResponsiveType) {
                    // Low-responsive manikins scale by 55/min and subtract 5, so compRange_min
                    // still maps to 50 while small displacements clamp to 0; for example, 4 gives
                    // 4*55/53 - 5, which is negative, so 0.
                    int value = (int) ((distanceLimit) * ((50 + signalNoiseMagnitude) / (double) compRange_min) - 5);
                    if (value < 0) return 0;
                    else return value;
                } else {
                    return (distanceLimit) * 50 / compRange_min;
                }
            } else {
                return 50 + (distanceLimit - compRange_min) * 20 / (compRange_mechanicalLimit - compRange_min);
            }
        } else {
            if (distanceLimit <= compRange_min) {
                if (manikin_isLowResponsiveType) {
                    int value = (int) ((distanceLimit) * ((50 + signalNoiseMagnitude) / (double) compRange_min) - 5);
                    if (value < 0) return 0;
                    else return value;
                } else {
                    return (distanceLimit) * 50 / compRange_min;
                }
            } else if (distanceLimit < compRange_max) {
                return 50 + (distanceLimit - compRange_min) * 10 / (compRange_max - compRange_min);
            } else {
                return 60 + (distanceLimit - compRange_max) * 10 / (compRange_mechanicalLimit - compRange_max);
            }
        }
    }

    private int distanceNoiseFiltering(int dis) {
        return dis;
    }

    /**
     * Linear mapping that takes the mechanical limit to 70. With a limit of 75, a displacement of
     * 60 gives 56. The depth is capped at 70, or at 60 for the Cube manikin.
     */
    private int DistanceToDepthV2(int distance) {
        double distanceDepth = zeroDistance - distanceNoiseFiltering(distance);
        // 기계적 한계를 70으로 환산한다.
        double curDepth = distanceDepth / compRange_mechanicalLimit * 70.0;
        double depth;
        if (manikin_isLowResponsiveType) {
            // Low-responsive manikins scale by 150/140 and subtract limit*5/70, then clamp to 0.
            // With a limit of 75, 56 becomes 60.0 - 5.36 = 54.64, which is truncated to 54.
            curDepth = curDepth * (150 / (double) 140) - (compRange_mechanicalLimit * 5.0 / 70.0);
            depth = Math.min(70, Math.max(0, curDepth));
            if (bleDeviceInfoModel != null && bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube))
                depth = Math.min(60, Math.max(0, curDepth));
        } else {
            // This branch rounds and caps but does not floor at 0. Because zeroing keeps the zero
            // at or above reading minus 5, the result is at least a few units below 0, and
            // ProcessCompressionV2 clamps it with Math.max.
            if (bleDeviceInfoModel != null && bleDeviceInfoModel.hsModelIdentifier.hsManikin.equals(HSManikin.Cube))
                depth = Math.min(Math.round(curDepth), 60);
            else depth = Math.min(Math.round(curDepth), 70);
        }
        return (int) depth;
    }


    /**
     * Applies this instance's rules for age, guideline, recoil and rate. The processors score
     * strokes through the stroke's own isStrokeCorrect(age) instead. A stroke with no end is never
     * correct.
     */
    public boolean isStrokeCorrect(HSCPRStroke stroke) {
        if (stroke.end == null) {
            return false;
        }
        if (stroke instanceof CompStroke) {
            CompStroke cStroke = (CompStroke) stroke;
            double duration = AokSenseLib.timeIntervalSecond(stroke.end, stroke.start);
            // compDepth
            if (this.bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                if (cStroke.maxDepth < 40) return false;
            } else {
                if (cStroke.maxDepth < 50) return false;
                if (!this.guideline.iSPerformerBystander()) {
                    if (cStroke.maxDepth > 60) return false;
                }
            }
            if (useCompRecoil) {
                if (cStroke.recoilDepth > 10) return false;
            }
            if (useCompRate) {
                // The rate check accepts only strokes lasting 0.5 to 0.6 seconds, roughly 100 to
                // 120 compressions per minute.
                if (duration < 0.5 || duration > 0.6) return false;
            }
            return true;
        } else if (stroke instanceof BreathStroke) {
            BreathStroke bStroke = (BreathStroke) stroke;
            if (this.bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                // These bounds match PressureToVolume's full scale of 100 for infants and 800
                // otherwise.
                return bStroke.inhale <= 70 && bStroke.inhale >= 50;
            } else {
                return bStroke.inhale <= 700 && bStroke.inhale >= 350;
            }
        }
        return false;
    }

    /**
     * Earlier compression tracker driven by the static thresholds. Unlike V2, it closes a stroke
     * only when the next push begins or the timeout fires, and it appends every depth to depthBuf.
     */
    public HSCPRAlgorithmUIResult ProcessCompression(int orgdepth, int deltaT) {

        aokTimeManager.advance(deltaT);

        int depth = Math.max(orgdepth, 0);
        Date now = aokTimeManager.now;
        justCompletedCompressionStroke = null;
        if (depthBuf.size() > 0) {
            if (this.compressionStroke != null) {
                CompStroke stroke = compressionStroke;
                if (!stroke.entered) {
                    stroke.start = now;
                    lastEventTime = now;
                }

                if (stroke.entered) {
                    // While a stroke is entered, it tracks the lowest and highest depth. Each new
                    // maximum resets recoil to that maximum and clears maxFound and exitable, so a
                    // deeper push extends the same stroke.
                    if (depth < stroke.minimaBeforeMax) {
                        stroke.minimaBeforeMax = depth;
                    }
                    if (depth > stroke.maxDepth) {
                        stroke.maxDepth = depth;
                        stroke.recoilDepth = depth;
                        stroke.maxFound = false;
                        stroke.exitable = false;
                    } else {
                        stroke.maxFound = true;
                    }
                    if (depth < stroke.recoilDepth) {
                        stroke.recoilDepth = depth;
                        stroke.recoilDepthUpdatedDate = now;
                    }

                    if (stroke.exitable) {
                        // The new stroke starts from the old stroke's recoil as its baseline
                        // maximum, which keeps a fast series of pushes from merging into one.
                        if (depth > 5 + stroke.recoilDepth) { // recoil 5 넘게오면 recoil이 아니라 새로운 압박, 새로운 Stroke 정의
                            stroke.end = now;
                            lastCompressionEndTime = now;
                            justCompletedCompressionStroke = stroke;
                            curCycle.addToCompStrokes(stroke);
                            curCycle.correctCompCount += stroke.isStrokeCorrect(bleDeviceInfoModel.hsManikinAge) ? 1 : 0;
                            CompStroke newCompStroke = new CompStroke();
                            newCompStroke.prevStroke = stroke;
                            newCompStroke.maxDepth = stroke.recoilDepth;
                            newCompStroke.minimaBeforeMax = stroke.recoilDepth;
                            newCompStroke.recoilDepth = depth;
                            newCompStroke.start = stroke.end;
                            newCompStroke.recoilDepthUpdatedDate = now;
                            this.compressionStroke = newCompStroke;
                        }
                    } else if (compressionStroke.maxFound) {
                        // A stroke becomes exitable only after its maximum is passed and the depth
                        // falls below 10 or more than 10 below that maximum.
                        stroke.exitable = (depth < DEPTH_ABSOLUTE_EXIT_THRESHOLD || depth < stroke.maxDepth - DEPTH_RELATIVE_EXIT_THRESHOLD_AGAINST_MAXIMA);
                    }
                } else {
                    if ((depth > DEPTH_ABSOLUTE_ENTER_THRESHOLD) &&
                            (depth > DEPTH_ABSOLUTE_ENTER_THRESHOLD) &&
                            (depth > stroke.minimaBeforeMax + DEPTH_RELATIVE_ENTER_THRESHOLD_AGAINST_PREV_MINIMA)) {
                        stroke.entered = true;
                    }
                }
                // A stroke that stays open past the timeout is closed here only if it was
                // exitable. Its end is the recoil time, or start plus 550 ms if recoil came within
                // 0.55 s. A non-exitable stroke is dropped without being recorded.
                if (AokSenseLib.timeIntervalSecond(now, stroke.start) > CYCLE_DELEMITING_INTERVAL && !stroke.isValid()) {
                    // 오래 끝나지 않은 스트로크를 정리한다.
                    if (stroke.exitable) {
                        if (AokSenseLib.timeIntervalSecond(stroke.recoilDepthUpdatedDate, stroke.start) < 0.55) {
                            stroke.end = AokSenseLib.addTimeInterval(stroke.start, 550);
                        } else {
                            stroke.end = stroke.recoilDepthUpdatedDate;
                        }
                        curCycle.addToCompStrokes(stroke);
                        curCycle.correctCompCount += stroke.isStrokeCorrect(bleDeviceInfoModel.hsManikinAge) ? 1 : 0;
                    }

                    this.compressionStroke = null;
                    if (state == HSCPRAlgorithmFocusingState.PRESS) {
                        Log.i("Get Off Time", "Press");
                        setState(useBreath ? HSCPRAlgorithmFocusingState.BREATH : HSCPRAlgorithmFocusingState.HANDSOFFTIME);
                        Log.i("State Change", "Chagne State " + this.state.toString());
                    }

                }
            } else {
                // Starting a press also rolls over to a new cycle, but only when the current cycle
                // already holds strokes. So the first press after construction reuses the initial
                // empty cycle.
                if (depth > DEPTH_ABSOLUTE_ENTER_THRESHOLD) { // 새로운 압박 Detect
                    setState(HSCPRAlgorithmFocusingState.PRESS);
                    if (lastCompressionEndTime != null) {
                        // 마지막 압박이 끝난 이후에서 지금까지의 시간차
                        curCycle.handsofftime = AokSenseLib.timeIntervalSecond(now, lastCompressionEndTime);
                        Log.i("handsofftime", curCycle.handsofftime + " time");
                    }
                    if (curCycle.compStrokes != null && curCycle.compStrokes.size() > 0 || curCycle.breathStrokes != null && curCycle.breathStrokes.size() > 0) {
                        if (targetCycle != 6) {// targetCycle이 6이면 싸이클 수 제한 없음
                            // Once the cycle count reaches the target, the state becomes FINISH. A
                            // stroke is still created below, but the method then returns null
                            // because the state is no longer PRESS.
                            if (curCycle.getCycleNum() >= targetCycle) {
                                Log.i("Finsh", "Algro Finish");
                                setState(HSCPRAlgorithmFocusingState.FINISH);
                            } else {
                                HSCPRCycle newCycle = new HSCPRCycle();
                                newCycle.prevCycle = curCycle;
                                curCycle = newCycle;
                                result.addToCycles(newCycle);

                            }
                        } else {
                            HSCPRCycle newCycle = new HSCPRCycle();
                            newCycle.prevCycle = curCycle;
                            curCycle = newCycle;
                            result.addToCycles(newCycle);
                            Log.i("Cycle Init", "Init Cycle");
                        }
                    }
                    curCycle.startTime = now;
                    compressionStroke = new CompStroke();
                    compressionStroke.start = now;
                    compressionStroke.maxDepth = depth;
                    compressionStroke.recoilDepth = depth;
                    compressionStroke.entered = true;
                    compressionStroke.recoilDepthUpdatedDate = now;
                }
            }
        }

        depthBuf.add(depth);

        // Results go to the UI only in PRESS state. In other states the caller gets null even
        // though the sample was processed.
        if (this.state.equals(HSCPRAlgorithmFocusingState.PRESS)) {
            HSCPRAlgorithmUIResult result = new HSCPRAlgorithmUIResult();
            result.now = now;
            result.state = state; // 상태
            result.depth = depth;
            result.curCycle = curCycle; // 현재 싸이클
            result.stroke = compressionStroke; // 현재 스트로크
            result.completeStroke = justCompletedCompressionStroke; // 완료한 스트로크
            result.volume = -1;
            return result;
        }
        return null; // Press 상태가 아닐 때 는 null을 보냅니다.
    }

    /**
     * Current compression tracker, fed by addDistance. A stroke passes through the flags entered,
     * then maxFound, then exitable, then decided. A stroke is recorded in the cycle as soon as it
     * is decided, which can be before its successor starts.
     */
    public HSCPRAlgorithmUIResult ProcessCompressionV2(int orgdepth, int deltaT) {

        aokTimeManager.advance(deltaT);

        int depth = Math.max(orgdepth, 0);
        Date now = aokTimeManager.now;
        justCompletedCompressionStroke = null;
        if (depthBuf.size() > 0) {
            if (this.compressionStroke != null) {
                CompStroke stroke = compressionStroke;
                if (!stroke.entered) {
                    // A stroke waiting for entry stays idle while depth is within both enter
                    // limits. For example, with thresholds 20 and 10 and a previous minimum of 12,
                    // depth 23 enters because it exceeds 20. While idle, the timeout can end the
                    // pressing phase.
                    if (depth <= absoluteEnterThreshold && depth <= stroke.minimaBeforeMax + relativeEnterThreshold) {
                        stroke.entered = false;
                        // 판정된 압박 이후 오래 입력이 없으면 압박 구간을 끝낸다.
                        if (lastCompressionDecidedTime != null
                                && AokSenseLib.timeIntervalSecond(now, lastCompressionDecidedTime) > CYCLE_DELEMITING_INTERVAL) {
                            setState(useBreath ? HSCPRAlgorithmFocusingState.BREATH : HSCPRAlgorithmFocusingState.HANDSOFFTIME);
                            this.compressionStroke = null;
                        }
                    } else {
                        stroke.start = now;
                        lastEventTime = now;
                        stroke.entered = true;
                    }
                } else {
                    if (!stroke.decided) {
                        lastEventTime = now;
                    }
                    // Depth rising past the recorded maximum reopens the peak search even after
                    // the exit point, so one continuous push is never split.
                    if (stroke.maxFound) {
                        if (depth > stroke.maxDepth) {
                            stroke.maxFound = false;
                            stroke.maxDepth = depth;
                            stroke.recoilDepth = depth;
                        } else if (stroke.exitable) {
                            stroke.recoilDepth = Math.min(depth, stroke.recoilDepth);
                            if (stroke.decided) {
                                // Once a stroke is decided, a new stroke starts when the chest is
                                // pushed more than 5 past recoil, when depth returns to exactly 0,
                                // or when more than 0.5 s has passed since the falling edge. The
                                // decided stroke was already recorded, so these branches do not
                                // add it again.
                                if (depth > stroke.recoilDepth + 5) {
                                    // recoil 이후 다시 눌리면 새로운 스트로크
                                    stroke.end = now;
                                    CompStroke newCompStroke = new CompStroke();
                                    newCompStroke.prevStroke = stroke;
                                    newCompStroke.maxDepth = stroke.recoilDepth;
                                    newCompStroke.minimaBeforeMax = stroke.recoilDepth;
                                    newCompStroke.recoilDepth = depth;
                                    this.compressionStroke = newCompStroke;
                                } else if (depth == 0) {
                                    stroke.end = now;
                                    CompStroke newCompStroke = new CompStroke();
                                    newCompStroke.prevStroke = stroke;
                                    newCompStroke.maxDepth = stroke.recoilDepth;
                                    newCompStroke.minimaBeforeMax = 0;
                                    newCompStroke.recoilDepth = depth;
                                    this.compressionStroke = newCompStroke;
                                } else if (stroke.fallingEdgeTime != null
                                        && AokSenseLib.timeIntervalSecond(now, stroke.fallingEdgeTime) > 0.5) {
                                    stroke.end = now;
                                    CompStroke newCompStroke = new CompStroke();
                                    newCompStroke.prevStroke = stroke;
                                    newCompStroke.maxDepth = depth;
                                    newCompStroke.recoilDepth = depth;
                                    newCompStroke.minimaBeforeMax = stroke.recoilDepth;
                                    this.compressionStroke = newCompStroke;
                                }
                            } else {
                                // For a stroke not yet decided, a push more than 5 above recoil
                                // decides it and opens the next stroke. Recoil below
                                // RECOIL_DEPTH_LIMIT decides it while it stays current, waiting
                                // for the next push.
                                if (depth > stroke.recoilDepth + 5) {
                                    stroke.decided = true;
                                    stroke.end = now;
                                    CompStroke newCompStroke = new CompStroke();
                                    newCompStroke.prevStroke = stroke;
                                    newCompStroke.maxDepth = stroke.recoilDepth;
                                    newCompStroke.minimaBeforeMax = stroke.recoilDepth;
                                    newCompStroke.recoilDepth = depth;
                                    newCompStroke.start = stroke.end;
                                    newCompStroke.recoilDepthUpdatedDate = now;
                                    this.compressionStroke = newCompStroke;
                                } else if (stroke.recoilDepth < RECOIL_DEPTH_LIMIT) {
                                    stroke.decided = true;
                                }
                                // Deciding is the single point where a stroke is added to curCycle
                                // and counted. It also refreshes lastCompressionDecidedTime, which
                                // resets the timeout.
                                if (stroke.decided) {
                                    // 판정된 압박을 현재 싸이클에 기록한다.
                                    lastCompressionDecidedTime = now;
                                    curCycle.addToCompStrokes(stroke);
                                    curCycle.correctCompCount += stroke.isStrokeCorrect(bleDeviceInfoModel.hsManikinAge) ? 1 : 0;
                                    Log.i("Correct", (stroke.isStrokeCorrect(bleDeviceInfoModel.hsManikinAge) ? 1 : 0) + " Count");
                                    justCompletedCompressionStroke = stroke;
                                }
                            }
                        } else {
                            stroke.recoilDepth = Math.min(depth, stroke.recoilDepth);
                            // Example: with a maximum of 52 and a relative threshold of 10, depth
                            // 41 marks the stroke exitable and stamps the falling-edge time used
                            // later for the 0.5 s split.
                            if (depth < absoluteExitThreshold || depth < stroke.maxDepth - relativeExitThreshold) {
                                stroke.exitable = true;
                                stroke.fallingEdgeTime = now;
                            }
                        }
                    } else {
                        // While rising, the maximum follows depth and recoil is pinned to the
                        // current depth. A first drop below the maximum sets maxFound; for
                        // example, 30, 45, 52, 50 gives maxFound with a maximum of 52.
                        stroke.maxFound = depth < stroke.maxDepth;
                        stroke.recoilDepth = depth;
                        stroke.maxDepth = Math.max(stroke.maxDepth, depth);
                    }
                }
            } else {
                // 호흡으로 생길 수 있는 움직임은 압박으로 보지 않는다.
                boolean isNewCompression = false;
                // A shallow reading could be chest motion caused by a breath. Beyond the vent
                // limit a compression always starts. Otherwise it also needs to pass the enter
                // threshold and, in BREATH state, a last volume below 150. For non-Ambu manikins
                // both limits are 20, so only readings above 20 start one.
                if (depth <= maxDistanceCanBeCausedByVent) {
                    if (state.equals(HSCPRAlgorithmFocusingState.BREATH)) {
                        if (breathBuf.size() > 0) {
                            int prevVolume = breathBuf.get(breathBuf.size() - 1);
                            if (depth > absoluteEnterThreshold && prevVolume < breathEndThreshold) {
                                isNewCompression = true;
                            }
                        }
                    } else if (depth > absoluteEnterThreshold) {
                        isNewCompression = true;
                    }
                } else {
                    isNewCompression = true;
                }
                if (isNewCompression) {
                    setState(HSCPRAlgorithmFocusingState.PRESS);
                    // Hands-off time is measured from the last decided compression to the start of
                    // this press, using the sample clock.
                    if (lastCompressionDecidedTime != null) {
                        curCycle.handsofftime = AokSenseLib.timeIntervalSecond(now, lastCompressionDecidedTime);
                    }
                    if (curCycle.compStrokes != null && curCycle.compStrokes.size() > 0 || curCycle.breathStrokes != null && curCycle.breathStrokes.size() > 0) {
                        if (targetCycle != 6) {// targetCycle이 6이면 싸이클 수 제한 없음
                            if (curCycle.getCycleNum() >= targetCycle) {
                                Log.i("Finsh", "Algro Finish");
                                setState(HSCPRAlgorithmFocusingState.FINISH);
                            } else {
                                HSCPRCycle newCycle = new HSCPRCycle();
                                newCycle.prevCycle = curCycle;
                                curCycle = newCycle;
                                result.addToCycles(newCycle);
                            }
                        } else {
                            HSCPRCycle newCycle = new HSCPRCycle();
                            newCycle.prevCycle = curCycle;
                            curCycle = newCycle;
                            result.addToCycles(newCycle);
                            Log.i("Cycle Init", "Init Cycle");
                        }
                    }
                    curCycle.startTime = now;
                    compressionStroke = new CompStroke();
                    compressionStroke.start = now;
                    compressionStroke.maxDepth = depth;
                    compressionStroke.recoilDepth = depth;
                    compressionStroke.entered = true;
                    compressionStroke.recoilDepthUpdatedDate = now;
                } else {
                    // When no compression starts and the timeout has passed since the last decided
                    // stroke, the state moves to BREATH if breaths are used, or to HANDSOFFTIME
                    // otherwise.
                    if (lastCompressionDecidedTime != null
                            && AokSenseLib.timeIntervalSecond(now, lastCompressionDecidedTime) > CYCLE_DELEMITING_INTERVAL) {
                        setState(useBreath ? HSCPRAlgorithmFocusingState.BREATH : HSCPRAlgorithmFocusingState.HANDSOFFTIME);
                        this.compressionStroke = null;
                    }
                }
            }
        }

        // Keeps only the latest depth. ProcessBreath reads it to avoid starting a breath during a
        // compression.
        depthBuf.clear();
        depthBuf.add(depth);

        if (this.state.equals(HSCPRAlgorithmFocusingState.PRESS)) {
            HSCPRAlgorithmUIResult result = new HSCPRAlgorithmUIResult();
            result.now = now;
            result.state = state; // 상태
            result.depth = depth;
            result.curCycle = curCycle; // 현재 싸이클
            result.stroke = compressionStroke; // 현재 스트로크
            result.completeStroke = justCompletedCompressionStroke; // 완료한 스트로크
            result.volume = -1;
            return result;
        }
        return null; // Press 상태가 아닐 때 는 null을 보냅니다.
    }

    public HSCPRAlgorithmFocusingState getState() {
        return this.state;
    }

    /**
     * Converts a piezo reading to grams through the cumulative sums of the 20 calibration steps,
     * each step worth 500 g. User calibration is preferred when its sum is positive. Both arrays
     * must hold at least 20 entries.
     */
    private float getGram(int distance){

        float gram = 0;
        int userPiezoCalibrationSum = 0;
        for (int i = 0 ; i < 20; i++) {
            userPiezoCalibrationSum += bleDeviceInfoModel.userPiezoCalibrationp[i];
        }

        // 구간별 보정값의 누적합 (한 구간 = 500g)
        int[] peizoCha = new int[20];
        if (userPiezoCalibrationSum > 0) {
            int sum = 0;
            for (int i = 0; i < 20; i++) {
                sum += bleDeviceInfoModel.userPiezoCalibrationp[i];
                peizoCha[i] = sum;
            }
        } else {
            int sum = 0;
            for (int i = 0; i < 20; i++) {
                sum += bleDeviceInfoModel.pizeoCalibration[i];
                peizoCha[i] = sum;
            }
        }

        // Linear interpolation between cumulative sums. With sums of 10, 30 and 60, a reading of
        // 45 gives 500 + 15*500/30 = 750. A reading below the first sum gives 0, and one above the
        // last gives 9500. Two equal neighbouring sums cannot reach the division, because a
        // reading below them would already have stopped at the earlier index.
        for (int i = 0; i < 20; ++i) {
            if (distance == peizoCha[i]) {
                gram = i * 500;
                break;
            } else if (distance < peizoCha[i]) {
                if (i == 0) {
                    gram = 0;
                }
                else{
                    gram = (i - 1) * 500 + (distance - peizoCha[i-1]) * 500/(float)(peizoCha[i] - peizoCha[i-1]);
                }
                break;
            } else {
                if (i == 19) {
                    gram = 9500;
                }
            }
        }

        return gram;
    }

    /**
     * Interpolates the gram value against the weight at each 5 mm of depth. For example, 1260 g
     * lies between 1020 and 1500 and gives 10 + 240*5/480 = 12.5. Weights above the last entry
     * give 55.
     */
    private float piezoToDepth(int distance) {
        float gram = getGram(distance);
        float depth = 0;
        // 5mm 간격 깊이에 해당하는 무게
        float[] gramBuffer = {0, 540, 1020, 1500, 2040, 2580, 3060, 3540, 4080, 4500, 5100, 5700};
        for (int i = 0; i < 12; ++i) {
            if (gram == gramBuffer[i]) {
                depth = i * 5;
                break;
            } else if (gram < gramBuffer[i]) {
                if (i == 0) {
                    depth = 0;
                }
                else{
                    depth = (i - 1) * 5 + (gram - gramBuffer[i-1]) * 5/(gramBuffer[i] - gramBuffer[i-1]);
                }
                break;
            } else {
                if (i == 11) {
                    depth = 55;
                }
            }
        }
        return depth;
    }

    /**
     * Piezo readings skip distance zeroing, since the calibration table already maps them to grams
     * and then to depth. Distance readings are first used to update the zero point, then
     * converted. Either path returns the PRESS result or null.
     */
    public HSCPRAlgorithmUIResult addDistance(int distance, int timeUnit) {
        if (bleDeviceInfoModel.piezoSensor) {
            // The float depth is truncated, so 12.5 becomes 12.
            int dis = (int) piezoToDepth(distance);
            Log.i("Piezo", dis + " " + distance);
            return ProcessCompressionV2(dis, timeUnit);
        } else {
            AutoDepthOffsetZeroing(distance);
            distance = DistanceToDepthV2(distance);
            HSCPRAlgorithmUIResult result = ProcessCompressionV2(distance, timeUnit);
            return result;
        }
    }

    /**
     * Breath tracker fed by addPress. It advances the breath side of the time manager, tracks the
     * open breath's peak volume, closes it below the exhale threshold, and starts a new one only
     * when no compression is under way.
     */
    public HSCPRAlgorithmUIResult ProcessBreath(int volume, int timeUnit) {
        aokTimeManager.advanceBreath(timeUnit);
        Date now = aokTimeManager.now;

        int incrementalVolume = volume;
        breathBuf.clear();
        breathBuf.add(incrementalVolume);

        // Without breath calibration, every sample returns a result carrying the raw volume,
        // whatever the state, and no breath strokes are tracked.
        if(!isCalibrated()){
            Log.i("AlgorithmBreath","brath is not calibration");
            HSCPRAlgorithmUIResult unCalibrationResult = new HSCPRAlgorithmUIResult();
            unCalibrationResult.now = now;
            unCalibrationResult.state = state; // 상태
            unCalibrationResult.curCycle = curCycle; // 현재 싸이클
            unCalibrationResult.depth = 0; // 깊이
            unCalibrationResult.stroke = null;
            unCalibrationResult.completeStroke = null; // 완료한 스트로크
            unCalibrationResult.volume = volume; // 실시간 브레스 볼륨값
            return unCalibrationResult;
        }

        int volumeThreshold;
        int inhaleThreshold;
        int exhaleThreshold;
        // Infant and child manikins use thresholds scaled to their smaller volumes. The inhale
        // threshold is above the exhale threshold, so a breath does not start and stop on the same
        // level.
        if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant) || bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
            volumeThreshold = 20;
            inhaleThreshold = 20;
            exhaleThreshold = 15;
        } else {
            volumeThreshold = 20;
            inhaleThreshold = 180; // 스트로크 들어가는 것
            exhaleThreshold = 130; // 스트로크 빠져나오는 것
        }
        Log.i("BreathVolume",volume + " ");
        if (this.breathStroke != null) {
            Log.i("AlgorithmBreath","brath is null");

            if (volume > breathStroke.inhale) {
                Log.i("AlgorithmBreath","brath volum > inahle");
                breathStroke.inhale = volume;
                breathStroke.maxFound = false;
            } else {
                Log.i("AlgorithmBreath","brath not null");
                // maxFound is set once volume falls more than 20 below the peak. A later rise
                // above the peak clears it again.
                if (!breathStroke.maxFound && breathStroke.inhale - volumeThreshold > volume) {
                    breathStroke.maxFound = true;
                }
                // The stroke was already added to the cycle when it started, so closing only
                // stamps its end and updates the correct-breath count. The closed stroke is
                // returned only in BREATH state.
                if (volume < exhaleThreshold) {
                    Log.i("AlgorithmBreath","brath threshold");
                    breathStroke.end = now;
                    curCycle.correctBreathCount += breathStroke.isStrokeCorrect(bleDeviceInfoModel.hsManikinAge) ? 1 : 0;
                    BreathStroke newStroke = breathStroke;
                    this.breathStroke = null;
                    if (state == HSCPRAlgorithmFocusingState.BREATH) {
                        HSCPRAlgorithmUIResult result = new HSCPRAlgorithmUIResult();
                        result.now = now;
                        result.state = state;
                        result.curCycle = curCycle;
                        result.depth = 0;
                        result.stroke = newStroke;
                        result.completeStroke = null;
                        result.volume = volume;
                        return result;
                    }
                    return null;
                }
            }
        } else {
            if (depthBuf != null && depthBuf.size() > 0) {
                int prevDepth = depthBuf.get(depthBuf.size()-1);
                Log.i("AlgorithmBreath","prevDetph " + prevDepth + " " + DEPTH_ABSOLUTE_ENTER_THRESHOLD);
                // 압박 중이 아닐 때만 새 호흡을 시작한다.
                if(volume > inhaleThreshold && prevDepth < DEPTH_ABSOLUTE_ENTER_THRESHOLD){
                    Log.i("AlgorithmBreath","brath prev");
                    // When the cycle reports a last compression end, a breath starts only if more
                    // than 1.0 s has passed since then. When a compression stroke object still
                    // exists, its maximum must also be below 25.
                    if(curCycle != null && curCycle.getLastCompEndTime() != null ) {
                        double handsOFFTime = AokSenseLib.timeIntervalSecond(now, curCycle.getLastCompEndTime());
                        Log.i("BreathHandOtffTime",handsOFFTime + " time");
                        if(handsOFFTime>1.0){
                            if(compressionStroke != null) {
                                if (compressionStroke.maxDepth < 25){
                                    curCycle.startTime = now;
                                    breathStroke = new BreathStroke();
                                    breathStroke.start = now;
                                    breathStroke.inhale = volume;
                                    curCycle.addToBreathStrokes(breathStroke);
                                    Log.i("ADD Breath Cycle","Add");
                                    if(state != HSCPRAlgorithmFocusingState.BREATH){
                                        setState(HSCPRAlgorithmFocusingState.BREATH);
                                    }
                                }
                            } else {
                                curCycle.startTime = now;
                                breathStroke = new BreathStroke();
                                breathStroke.start = now;
                                breathStroke.inhale = volume;
                                curCycle.addToBreathStrokes(breathStroke);

                                Log.i("ADD Breath Cycle","Add");
                                if(state != HSCPRAlgorithmFocusingState.BREATH){
                                    setState(HSCPRAlgorithmFocusingState.BREATH);
                                }
                            }
                        }
                    } else {
                        if(compressionStroke != null) {
                            if (compressionStroke.maxDepth < 25){
                                // Without a previous compression end, the cycle start time is set
                                // only by the first breath of the cycle. In the branch above, it
                                // is reset by every breath.
                                if(curCycle.breathStrokes.size() == 0){
                                    curCycle.startTime = now;
                                }
                                breathStroke = new BreathStroke();
                                breathStroke.start = now;
                                breathStroke.inhale = volume;
                                curCycle.addToBreathStrokes(breathStroke);
                                Log.i("ADD Breath Cycle","Add");
                                if(state != HSCPRAlgorithmFocusingState.BREATH){
                                    setState(HSCPRAlgorithmFocusingState.BREATH);
                                }
                            }
                        } else {
                            if(curCycle.breathStrokes.size() == 0){
                                curCycle.startTime = now;
                            }
                            breathStroke = new BreathStroke();
                            breathStroke.start = now;
                            breathStroke.inhale = volume;
                            curCycle.addToBreathStrokes(breathStroke);

                            Log.i("ADD Breath Cycle","Add");
                            if(state != HSCPRAlgorithmFocusingState.BREATH){
                                setState(HSCPRAlgorithmFocusingState.BREATH);
                            }
                        }
                    }
                }
            }
        }
        // Outside BREATH state the caller gets null, even when a breath stroke was just started or
        // updated.
        if (state == HSCPRAlgorithmFocusingState.BREATH) {
            HSCPRAlgorithmUIResult result = new HSCPRAlgorithmUIResult();
            result.now = now;
            result.state = state; // 상태
            result.curCycle = curCycle; // 현재 싸이클
            result.depth = 0; // 깊이
            result.stroke = breathStroke; // 현재 스트로크
            result.completeStroke = null; // 완료한 스트로크
            result.volume = volume; // 실시간 브레스 볼륨값
            return result;
        }
        return null; // BREATH상태가 아닌 경우에는 null을 보냅니다.
    }

    /**
     * Same conversion as addPress, including the first-sample baseline side effect, but without
     * feeding ProcessBreath.
     */
    public int getBreathVolume(int volume) {
        AutoBreathOffsetZeroing(volume);
        return PressureToVolume(volume);
    }

    /**
     * Linear and clamped: pressure minus the baseline, capped at the span, then scaled to 800 for
     * adults and children or 100 for infants. For example, with a baseline of 1000, a span of 75
     * and a pressure of 1030, the result is 30*800/75 = 320. Without calibration the span is
     * 10000, so the same pressure gives 2. Any other age gives 0.
     */
    public int PressureToVolume(int pressure) {
        if (breathBase == 0 || breathMax == 0) return 0;
        if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {
            return (int) ((Math.min(Math.max(0, pressure - breathBase), breathMax - breathBase) * 800.0) / (double) (breathMax - breathBase));
        } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
            return (int) ((Math.min(Math.max(0, pressure - breathBase), breathMax - breathBase) * 800.0) / (double) (breathMax - breathBase));
        } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
            return (int) ((Math.min(Math.max(0, pressure - breathBase), breathMax - breathBase) * 100.0) / (double) (breathMax - breathBase));
        } else
            return 0;
    }

    /**
     * Pressure is converted with the baseline current at this moment, so the very first sample
     * both sets the baseline and yields 0.
     */
    public HSCPRAlgorithmUIResult addPress(int pressure, int timeUnit) {
        AutoBreathOffsetZeroing(pressure);
        return ProcessBreath(PressureToVolume(pressure), timeUnit);
    }

    /**
     * True when the distance is within 10 of checkInitHandOffDistance, either way; for example,
     * with a reference of 100, readings from 91 to 109 pass.
     */
    public boolean addHandOffTime(int distance) {
        return (Math.abs(distance - checkInitHandOffDistance) < 10);
    }

    /**
     * Replaces result with whatever the scorer returns, so the caller should take the returned
     * result from finish rather than keep an older reference.
     */
    public void CalculateScore(Context context) {
        StudentScoreSystem studentScoreSystem = new StudentScoreSystem(context);
        result = studentScoreSystem.Analyze(this.result);
    }

    /**
     * Removes the last compression and breath stroke of the last cycle if they are not valid,
     * using each stroke's own cycle reference. It then drops the cycle if it ends up empty. If
     * cycles is non-null it must not be empty, since the last element is read without a size
     * check.
     */
    public void provisionalFinish() {
        // 마지막 싸이클의 끝나지 않은 스트로크와 빈 싸이클을 정리한다.
        if (result.cycles != null) {
            Object lastCycle = result.cycles.get(result.cycles.size() - 1);
            if (lastCycle instanceof HSCPRCycle) {
                HSCPRCycle cycle = (HSCPRCycle) lastCycle;
                if (cycle.compStrokes != null && cycle.compStrokes.size() > 0) {
                    CompStroke stroke = cycle.compStrokes.get(cycle.compStrokes.size() - 1);
                    if (!stroke.isValid()) {
                        stroke.cycle.removeFromCompStrokes(stroke);
                    }
                }
                if (cycle.breathStrokes != null && cycle.breathStrokes.size() > 0) {
                    BreathStroke stroke = cycle.breathStrokes.get(cycle.breathStrokes.size() - 1);
                    if (!stroke.isValid()) {
                        stroke.cycle.removeFromBreathStrokes(stroke);
                    }
                }
                if (cycle.compStrokes == null && cycle.breathStrokes == null) {
                    result.removeFromCycles(cycle);
                } else if ((cycle.compStrokes.size() == 0 && cycle.breathStrokes.size() == 0)) {
                    result.removeFromCycles(cycle);
                }
            }
        }

    }

    /**
     * Returns null when no cycle was recorded. Otherwise it stamps the wall-clock end, copies four
     * settings from the stored score settings, and runs the scorer. Each setting key must exist
     * with the cast type, or the casts and assignments fail.
     */
    public HSCPRResult finish(Context context) {
        if(result.cycles!=null&&result.cycles.size()>0) {
            AokSenseLib lib = new AokSenseLib();
            result.end = new Date();
            result.score = new HSCPRScore();
            HashMap<String, Object> setting = lib.getScoreSetting(context);
            result.useRecoil = ((Boolean) setting.get("useRecoil"));
            result.compBreathRatio = ((Integer) setting.get("ratio"));
            result.useCompRate = ((Boolean) setting.get("useCompRate"));
            result.useHandsOffTime = ((Boolean) setting.get("useHandsOffTime"));

            CalculateScore(context);
            return result;
        }
        return null;
    }

    /**
     * Saves whatever result is current at the time of the call, so calling it before finish stores
     * an unscored result.
     */
    public StudentMainDbHelper getStudentMainDbHelper(Context context,BleDeviceInfoModel bleDeviceInfoModel){
        return result.save(context,bleDeviceInfoModel);
    }

    /**
     * Returns the live cycle object, which the processors keep changing as samples arrive.
     */
    public HSCPRCycle getCurCycle() {
        return curCycle;
    }
}
