/*
 * Judges one CPR stroke: a compression or breath subclass instance is recognised with instanceof
 * and checked against fixed limits chosen by manikin age and the guideline decoded from its
 * cycle's analysis. Strokes are chained through prevStroke and nextStroke, and the rate in getCPM
 * comes from the falling-edge times of a stroke and the one before it. isStrokeCorrect gives a
 * pass or fail verdict, while getMessages returns feedback codes. The two use the same compression
 * depth bands but wider breath volume bands for adults and children. isValid and getMessages
 * return early when the timestamps they need are still null.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm;

import android.util.Log;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRMessages;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;

import java.util.ArrayList;
import java.util.Date;

// 각 단계들을 Stroke 라고 한다.
// 압박 한번을 Compress Stroke
// 호흡 한번을 Breath Stroke

public class HSCPRStroke {
    
    /**
     * For breath strokes, isValid takes a non-null end as the sign that the stroke is complete.
     */
    public Date end = null;
    public Date recoilDepthUpdatedDate = null;
    
    // 시작 반응시간
    public Date start = null;
    
    // 마지막 반응시간
    public Date fallingEdgeTime = null;
    /**
     * These flags are not read by any method in this class.
     */
    public boolean decided;
    public boolean entered;
    public boolean exitable;
    public boolean maxFound;
    
    /**
     * getCPM reads prevStroke's fallingEdgeTime, so a stroke's rate depends on how this chain is
     * linked.
     */
    public HSCPRStroke nextStroke = null;
    public HSCPRStroke prevStroke = null;
    
    // 현재 스트로크의 정확 여부를 판단한다.
    public boolean isStrokeCorrect(HSManikinAge age) {
        
        // Compression checks run in this order: falling edge present, guideline known, recoil
        // under 10, depth within the age and guideline band, then rate from 100 to 120 inclusive.
        // The first check that fails returns false.
        if (this instanceof CompStroke) {
            
            CompStroke stroke = (CompStroke) this;
            
            if (stroke.fallingEdgeTime == null) {
                
                return false;
            }
            
            // The guideline is read through cycle.analysis, so the compression must already belong
            // to a cycle.
            CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(stroke.cycle.analysis.guideline);
            
            if (guideline == null) {
                
                return false;
            }
            
            // A recoil depth of 10 or more fails the stroke, whatever its depth or rate.
            if (stroke.recoilDepth >= 10) {
                
                return false;
            }
            
            // Depth limits are inclusive. For example, an adult AHA_2019 stroke passes from 50 to
            // 60, so 49 and 61 both fail. Guidelines or ages with no branch here also fail.
            if (age.equals(HSManikinAge.Adult)) {
                
                if (guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                    
                    if (stroke.maxDepth < 50 || stroke.maxDepth > 60) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    
                    if (stroke.maxDepth < 50 || stroke.maxDepth > 60) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    
                    if (stroke.maxDepth < 50 || stroke.maxDepth > 60) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    
                    // ARC_2016 sets no upper depth limit for adults.
                    if (stroke.maxDepth < 50) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    
                    if (stroke.maxDepth < 40 || stroke.maxDepth > 60) {
                        
                        return false;
                    }
                } else {
                    
                    return false;
                }
            } else if (age.equals(HSManikinAge.Child)) {
                
                if (guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                    
                    if (stroke.maxDepth < 50) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    
                    if (stroke.maxDepth < 40) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    
                    if (stroke.maxDepth < 50) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    
                    if (stroke.maxDepth < 50) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    
                    if (stroke.maxDepth < 40 || stroke.maxDepth > 50) {
                        
                        return false;
                    }
                } else {
                    
                    return false;
                }
            } else if (age.equals(HSManikinAge.Infant)) {
    
                if (guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                    
                    if (stroke.maxDepth < 40) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    
                    if (stroke.maxDepth < 40) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    
                    if (stroke.maxDepth < 40) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    
                    if (stroke.maxDepth < 40) {
                        
                        return false;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    
                    if (stroke.maxDepth < 30 || stroke.maxDepth > 40) {
                        
                        return false;
                    }
                } else {
                    
                    return false;
                }
            } else {
                
                return false;
            }
            
            // getCPM returns 110 when there is no previous stroke, so a first compression always
            // passes this rate check. It returns 0 when either falling-edge time is missing, so
            // such a compression fails here.
            if (stroke.getCPM() < 100 || stroke.getCPM() > 120) {
                
                return false;
            }
            
            return true;
        } else if (this instanceof BreathStroke) {
    
            BreathStroke stroke = (BreathStroke) this;
    
            CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(stroke.cycle.analysis.guideline);
            
            if (age.equals(HSManikinAge.Infant)) {
    
                if (guideline == null) {
                    
                    return false;
                }
                
                // Infant pass bands are 30 to 50 under SRFAAC_2018 and 50 to 70 under other
                // guidelines.
                if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    
                    if (stroke.inhale < 30 || stroke.inhale > 50) {
                        
                        return false;
                    }
                } else {
    
                    if (stroke.inhale < 50 || stroke.inhale > 70) {
                        
                        return false;
                    }
                }
            } else {
                // Adult and child breaths pass from 400 to 600 inclusive, whatever the guideline.
                if (stroke.inhale < 400 || stroke.inhale > 600) {
                
                    return false;
                }
                
            }
            
            return true;
        }
        
        // Any other subclass is never counted correct.
        return false;
    }
    
    /**
     * Uses a 50 to 60 band that does not depend on age. The upper limit is lifted when the
     * guideline reports a bystander performer. Any stroke that is not a compression returns false.
     */
    public boolean isCorrectAmount(CPR_GUIDELINE guideline) {
        
        if (this instanceof CompStroke) {
            CompStroke stroke = (CompStroke) this;
            
            if (stroke.maxDepth < 50) {
                
                return false;
            }
            
            if (!guideline.iSPerformerBystander() && stroke.maxDepth > 60) {
                
                return false;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Rate comes from the gap between this stroke's falling edge and the previous stroke's. For
     * example, a gap of 0.55 s gives 60 / 0.55 = 109.09, and the int cast truncates this to 109. A
     * gap of 0.5 s gives 120.
     */
    public int getCPM() {
        
        int cpm = 0;

        if (this.prevStroke != null) {
            if (this.prevStroke.fallingEdgeTime != null && this.fallingEdgeTime != null) {

                if (this.prevStroke.fallingEdgeTime != null && this.fallingEdgeTime != null) {

                    double timeIntervalSecond = AokSenseLib.timeIntervalSecond(this.fallingEdgeTime, this.prevStroke.fallingEdgeTime);

                    // A gap that is zero or negative leaves cpm at 0 instead of dividing by it.
                    if (timeIntervalSecond > 0) {

                        cpm = (int) (60 / timeIntervalSecond);
                    }
                }
            }
        } else {
            // With no previous stroke, there is no interval to measure, so a fixed 110 is used. It
            // falls inside the 100 to 120 band that the callers check.
            cpm = 110;
        }
        
        return cpm;
    }
    
    /**
     * Only checks that the timestamp that closes each stroke type has been set. Compressions need
     * fallingEdgeTime and breaths need end.
     */
    public boolean isValid() {
        
        if (this instanceof CompStroke) {
            
            CompStroke stroke = (CompStroke) this;
            
            if (stroke.fallingEdgeTime == null) {
                
                return false;
            }
        } else if (this instanceof BreathStroke) {
            
            BreathStroke stroke = (BreathStroke) this;
            
            if (stroke.end == null) {
                
                return false;
            }
        } else {
            
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns feedback codes in a fixed order: recoil, depth, then rate for compressions, or a
     * single inhale code for breaths. GOOD is returned only when nothing was flagged. An empty
     * list means the stroke could not be judged.
     */
    public ArrayList<HSCPRMessages> getMessages(HSManikinAge age) {
        
        ArrayList<HSCPRMessages> index_array = new ArrayList<HSCPRMessages>();

        // Both start and fallingEdgeTime are needed before any stroke, breath or compression, gets
        // feedback.
        if (fallingEdgeTime == null || start == null) {

            if (fallingEdgeTime == null) {

                Log.i("Correct", "Error 0 Fall Null");
            } else if (start == null) {

                Log.i("Correct", "Error 0 Start Null");
            } else {

                Log.i("Correct", "Error 0 Fall Start Null");
            }

            return index_array;
        }
        
        if (this instanceof CompStroke) {
            
            CompStroke stroke = (CompStroke) this;
            
            // A raw guideline value of -1 returns an empty list before the guideline is decoded.
            if (stroke.cycle != null && stroke.cycle.analysis != null && stroke.cycle.analysis.guideline == -1) {

                Log.i("Correct", "Error 1");

                return index_array;
            }

            if (stroke.cycle != null) {

                CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(stroke.cycle.analysis.guideline);
                
                if (guideline == null) {

                    Log.i("Correct", "Error 2");

                    return index_array;
                }

                // Recoil is reported on its own, so one compression can get both this code and a
                // depth or rate code.
                if (stroke.recoilDepth >= 10) {
                    
                    index_array.add(HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH);
                }
    
                // For infants, the only upper depth limit comes from SRFAAC_2018. Every other
                // guideline only flags shallow compressions under 40.
                if (age.equals(HSManikinAge.Infant)) {
                    if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        
                        if (stroke.maxDepth < 30) {
                            
                            index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
        
                        if (stroke.maxDepth > 40) {
                            
                            index_array.add(HSCPRMessages.EXCESSIVE_DEPTH);
                        }
                    } else {
        
                        if (stroke.maxDepth < 40) {
                            
                            index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                    }
                } else {
                    // For adults and children the depth bands match isStrokeCorrect. For example,
                    // a child compression of 45 under KACPR_2015 gets no depth code, while under
                    // AHA_2019 it gets INSUFFICIENCY_OF_DEPTH.
                    if (guideline.equals(CPR_GUIDELINE.AHA_2019)) {
            
                        if (age.equals(HSManikinAge.Adult)) {
                            
                            if (stroke.maxDepth < 50) {
                                
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
    
                            if (stroke.maxDepth > 60) {
                                
                                index_array.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        } else if (age.equals(HSManikinAge.Child)) {
                            
                            if (stroke.maxDepth < 50) {
                                
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
                        }
                    } else if (guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
            
                        if (age.equals(HSManikinAge.Adult)) {
                            
                            if (stroke.maxDepth < 50) {
                                
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
    
                            if (stroke.maxDepth > 60) {
                                
                                index_array.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        } else if (age.equals(HSManikinAge.Child)) {
                            
                            if (stroke.maxDepth < 40) {
                                
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
                        }
            
                    } else if (guideline.equals(CPR_GUIDELINE.ERC_2015)) {
            
                        if (age.equals(HSManikinAge.Adult)) {
                            
                            if (stroke.maxDepth < 50) {
                                
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
    
                            if (stroke.maxDepth > 60) {
                                
                                index_array.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        } else if (age.equals(HSManikinAge.Child)) {
                            
                            if (stroke.maxDepth < 50) {
                                
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
                        }
            
                    } else if (guideline.equals(CPR_GUIDELINE.ARC_2016)) {
            
                        if (age.equals(HSManikinAge.Adult)) {
                
                            if (stroke.maxDepth < 50) {
                    
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
                        } else if (age.equals(HSManikinAge.Child)) {
                            
                            if (stroke.maxDepth < 50) {
                                
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
                        }
                        
                    } else if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
            
                        if (age.equals(HSManikinAge.Adult)) {
                
                            if (stroke.maxDepth < 40) {
                    
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
                
                            if (stroke.maxDepth > 60) {
                    
                                index_array.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        } else if (age.equals(HSManikinAge.Child)) {
                
                            if (stroke.maxDepth < 40) {
                    
                                index_array.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                            }
                            
                            if (stroke.maxDepth > 50) {
                                
                                index_array.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        }
            
                    }
                }
    
                // The rate bounds are exclusive here, so 100 and 120 raise no message. A first
                // stroke, rated at 110, never raises one. A missing falling edge on the previous
                // stroke gives 0, which is reported as slow.
                if (stroke.getCPM() > 120) {
                    
                    index_array.add(HSCPRMessages.FAST_COMPRESSION_RATE);
                }
    
                if (stroke.getCPM() < 100) {
                    
                    index_array.add(HSCPRMessages.SLOW_COMPRESSION_RATE);
                }
    
                // GOOD is added only when no recoil, depth or rate problem was found.
                if (index_array.isEmpty()) {
                    
                    index_array.add(HSCPRMessages.GOOD);
                }
            } else {

                Log.i("Correct", "Error 3");
            }
        } else if (this instanceof BreathStroke) {
            
            BreathStroke stroke = (BreathStroke) this;
            
            // Adult and child breath feedback bands are wider than the pass bands in
            // isStrokeCorrect, e.g. an adult volume of 650 gets GOOD here but is not counted correct.
            if (age.equals(HSManikinAge.Infant)) {
                
                // A breath with no cycle or analysis falls back to the wider non-SRFAAC infant
                // band, where isStrokeCorrect would fail it.
                boolean srfaac = stroke.cycle != null && stroke.cycle.analysis != null
                        && CPR_GUIDELINE.SRFAAC_2018.equals(CPR_GUIDELINE.getGuidelineFromRawInt(stroke.cycle.analysis.guideline));
                
                // Too little and too much volume exclude each other, so a breath gets exactly one
                // code.
                if (stroke.inhale < (srfaac ? 30 : 50)) {
                    
                    index_array.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                } else if (stroke.inhale > (srfaac ? 50 : 70)) {

                    index_array.add(HSCPRMessages.EXCESSIVE_INHALE);
                } else {
    
                    // A fresh single-element list holding GOOD is returned, and index_array is
                    // dropped.
                    ArrayList<HSCPRMessages> index_array1 = new ArrayList<HSCPRMessages>();
                    index_array1.add(HSCPRMessages.GOOD);

                    return index_array1;
                }
            } else {

                // For example, a volume of 380 gets GOOD here but fails the 400 to 600 check in
                // isStrokeCorrect.
                if (stroke.inhale < 350) {

                    index_array.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                } else if (stroke.inhale > 700) {

                    index_array.add(HSCPRMessages.EXCESSIVE_INHALE);
                } else {

                    ArrayList<HSCPRMessages> index_array1 = new ArrayList<HSCPRMessages>();
                    index_array1.add(HSCPRMessages.GOOD);

                    return index_array1;
                }
            }
        }
    
        return index_array;
    }
    
}
