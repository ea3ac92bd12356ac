package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.training;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AoKAlorithm;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.CompStroke;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.HSCPRCycle;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRMessages;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleArcCanvasView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view.SingleVerticalView;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.BleDeviceInfoModel;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;

/**
 * Shows live CPR feedback for a single training device: depth, rate, recoil, correct and total
 * counts, cycle, and compression time. bleDeviceInfoModel must be set before updates arrive,
 * because its deviceId and hsManikinAge are read on every stroke.
 */
public class CprTrainingSlotFragment extends Fragment {
    public BleDeviceInfoModel bleDeviceInfoModel;

    private TextView oneMsgStateTextView;
    private TextView oneCycleAndDoneTextView;
    private TextView oneDepthVolumeValueTextView, oneDepthVolumeUnitTextView, oneRateValueTextView, oneCorrectCountTextView, oneTotalCountTextView;
    private ImageView oneCompressArrowImageView;
    private SingleArcCanvasView oneArcCanvasView;
    private SingleVerticalView oneVerticalCanvasView;

    private CPR_GUIDELINE cpr_guideline;
    private int lastMaxDepth = 0;
    private int compressTime = 0;
    private int COMPRESS_TIME_COUNT = 10;
    private int compressTimerCount = 0;
    private boolean compressStartState = false;
    private int timeoutTimerCount = 0;

    /**
     * Callback to the host for each device slot. The two-argument forms carry an LED feedback
     * state, and the longer forms add a dashboard state and compression depth.
     */
    public interface ICprTrainingSlotFragment {
        void iCprTrainingSlotFragment(int deviceId, int ledState);
        void iCprTrainingSlotFragment(int deviceId, int DashBoardState, int compDepth, StudentMainDbHelper studentMainDbHelper);
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int ledState);
        void iCprTrainingSlotLedFeedbackFragment(int deviceId, int DashBoardState, int compDepth);
    }
    public ICprTrainingSlotFragment iCprTrainingSlotFragment;

    /**
     * Applies one update to the slot views. Each argument section is optional: null cprInfo,
     * rateStroke or compStroke each skip their part of the screen. The compression timer and the
     * arc then run on every call.
     */
    private void oneCompressCprTrainingViewUpdate(int compression, int correctCount,
                                                  int totalCount, HSCPRCycle cprInfo,
                                                  CompStroke compStroke, CompStroke rateStroke) {
        // getActivity() must be non-null whenever this runs. It is used for resources throughout,
        // so the fragment has to be attached.
        if (cprInfo != null) {
            // The cycle label is the localized prefix followed by the cycle number, and it is
            // refreshed only when cycle info is passed.
            int cycle = cprInfo.getCycleNum();
            String setText = getActivity().getResources().getString(R.string.Set_cycle) + String.valueOf(cycle);
            oneCycleAndDoneTextView.setText(setText);
        }

        // Counts, message, recoil and rate are refreshed only when a rate stroke is present, so a
        // call with only a depth stroke leaves them unchanged.
        if (rateStroke != null) {
            oneCorrectCountTextView.setText(String.valueOf(correctCount));
            oneTotalCountTextView.setText(String.valueOf(totalCount));

            ArrayList<HSCPRMessages> hsCPRMessages = rateStroke.getMessages(bleDeviceInfoModel.hsManikinAge);
            boolean resetRecoilScroll = true;
            // Only the first message of the stroke is used. With an empty list, the message text,
            // its visibility and the LED callback are all left unchanged, and the recoil scroll is
            // still reset.
            if (!hsCPRMessages.isEmpty()) {
                HSCPRMessages strokeMessage = hsCPRMessages.get(0);

                if (strokeMessage != null) {
                    Log.i("Correct", strokeMessage.getStringValue(getActivity()));

                    // Insufficient recoil is the only message that keeps the vertical view's
                    // recoil scroll from being reset, so the missing recoil stays visible.
                    if (strokeMessage == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH) {
                        resetRecoilScroll = false;
                    }
                }

                // LED feedback codes sent to the listener: 1 for a good stroke, 0 when the first
                // message is null, and 2 for any other message.
                int ledCompressionFeedbackState = 2;

                oneMsgStateTextView.setVisibility(View.VISIBLE);

                if (strokeMessage != null) {
                    if (strokeMessage == HSCPRMessages.GOOD) {
                        Log.i("Correct", "Good Message");
                        oneMsgStateTextView.setText(strokeMessage.getStringValue(getActivity()));
                        oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                        ledCompressionFeedbackState = 1;
                    } else {
                        if (strokeMessage == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH) {
                            // Recoil shortfall uses its own fixed string instead of the message's
                            // own text, and it takes the same warning colour as the other non-good
                            // messages.
                            oneMsgStateTextView.setText(R.string.Msg_RecoilNeeded);
                            oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        } else {
                            oneMsgStateTextView.setText(strokeMessage.getStringValue(getActivity()));
                            oneMsgStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else {
                    ledCompressionFeedbackState = 0;
                }

                // The listener is optional. Without it the on-screen feedback still updates, but
                // no LED state is reported for the device.
                if (iCprTrainingSlotFragment != null) {
                    iCprTrainingSlotFragment.iCprTrainingSlotFragment(bleDeviceInfoModel.deviceId, ledCompressionFeedbackState);
                }
            }

            oneVerticalCanvasView.updateCompressionRecoil(resetRecoilScroll);

            int compressionRate = rateStroke.getCPM();
            // A rate of zero or less leaves the arrow, its image and the rate text as they were,
            // so the last valid rate stays on screen.
            if (compressionRate > 0) {
                // Maps the rate onto the arrow angle: 110 cpm gives 0 degrees, and each 10 cpm
                // turns it 24 degrees. So 100 gives -24, 120 gives +24, 60 gives -120 and 160
                // gives +120. Anything beyond that is clamped to ±120 so the arrow stays on the
                // dial.
                int targetRotation = (int) (((compressionRate - 110) * 240.0) / 100.0);
                if (targetRotation < -120) {
                    targetRotation = -120;
                } else if (targetRotation > 120) {
                    targetRotation = 120;
                }
                oneCompressArrowImageView.animate()
                        .setDuration(250)
                        .rotation(targetRotation)
                        .start();
                // The ±24 degree limits match 100 and 120 cpm from the mapping above, so the arrow
                // turns red outside that band. The test reads the view's current rotation just
                // after the 250 ms animation starts, not targetRotation.
                if (oneCompressArrowImageView.getRotation() < -24) {
                    oneCompressArrowImageView.setImageResource(R.drawable.rate_arrow_red);
                } else if (oneCompressArrowImageView.getRotation() > 24) {
                    oneCompressArrowImageView.setImageResource(R.drawable.rate_arrow_red);
                } else {
                    oneCompressArrowImageView.setImageResource(R.drawable.rate_arrow_green);
                }
                // Both ends are inclusive, so 100 and 120 cpm show in grey. Only rates outside the
                // band are highlighted in hs_100, the same band the arrow colour uses.
                if (compressionRate < 100 || compressionRate > 120) {
                    oneRateValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                } else {
                    oneRateValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                }
                oneRateValueTextView.setText(String.valueOf(compressionRate));
            }
        }

        if (compStroke != null) {
            // Latches on the first compression stroke and is never cleared in this method. From
            // then on the timer below advances on every call, even calls that carry no stroke.
            compressStartState = true;
            oneDepthVolumeValueTextView.setVisibility(View.VISIBLE);
            oneDepthVolumeUnitTextView.setVisibility(View.VISIBLE);

            int maxDepth;
            // A confirmed maximum overwrites lastMaxDepth even when it is smaller. This starts a
            // new running maximum for the partial strokes that follow.
            if (compStroke.maxFound) {
                lastMaxDepth = compStroke.maxDepth;
                maxDepth = compStroke.maxDepth;

                // The vertical view gets the confirmed maximum before the text is updated. Both
                // show the same depth value.
                oneVerticalCanvasView.updateCompressionMaxDepth(maxDepth);

                Log.i("Max Find", "max find");

                // Divides the stored depth by ten for display, so 55 is shown as 5.5. The colour
                // checks below compare this value, and the bounds are inclusive, so 6.0 still
                // counts as inside a 5 to 6 range.
                float cm = lastMaxDepth / 10.0f;
                oneDepthVolumeValueTextView.setText(String.valueOf(cm));
                // Chooses the colour from manikin age and guideline: grey inside the accepted
                // depth, hs_100 outside it. If neither the age nor the guideline matches a branch,
                // the text gets the new value but keeps its previous colour. Both hsManikinAge and
                // cpr_guideline must be non-null here, because equals is called on them.
                if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 4) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 4) && (cm <= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 3) && (cm <= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
            } else {
                // When this stroke has no confirmed maximum, the deepest value seen since the last
                // confirmed one is kept. A shallower partial reading then never lowers the shown
                // depth. Only a stroke with maxFound replaces lastMaxDepth outright, which may
                // lower it.
                lastMaxDepth = Math.max(lastMaxDepth, compStroke.maxDepth);
                maxDepth = Math.max(lastMaxDepth, compStroke.maxDepth);

                oneVerticalCanvasView.updateCompressionMaxDepth(maxDepth);

                float cm = lastMaxDepth / 10.0f;
                oneDepthVolumeValueTextView.setText(String.valueOf(cm));
                if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 5) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 4) && (cm <= 6)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 4) && (cm <= 5)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                } else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        if ((cm >= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        if ((cm >= 3) && (cm <= 4)) {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            oneDepthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
            }
            // Live depth is pushed to the vertical view only when a compression stroke is present,
            // so calls without a stroke leave the bar where it was.
            oneVerticalCanvasView.updateCompressionDepth(compression);
        }

        if (compressStartState) {
            // The counter must exceed COMPRESS_TIME_COUNT, so compressTime goes up once every 11
            // calls (counts 1 to 11), then the counter restarts at 0. Changing COMPRESS_TIME_COUNT
            // changes how many updates make one unit of compressTime.
            if (++compressTimerCount > COMPRESS_TIME_COUNT) {
                compressTime++;
                compressTimerCount = 0;
            }
            // Marks the arc as valid only while the current compression is strictly above the
            // algorithm's entry threshold. A value equal to the threshold counts as not valid.
            if (compression > AoKAlorithm.DEPTH_ABSOLUTE_ENTER_THRESHOLD) {
                oneArcCanvasView.updateCompressValidate(true);
            } else {
                oneArcCanvasView.updateCompressValidate(false);
            }
            // Cleared on every call once compression has started, so timeoutTimerCount only grows
            // while compressStartState is still false.
            timeoutTimerCount = 0;
        }
        // Runs on every call, even before compression starts, so the arc always shows the current
        // compressTime, which is 0 until the first stroke.
        oneArcCanvasView.updateCompressionTime(compressTime);
    }
}
