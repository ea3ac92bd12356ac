/*
 * Draws a vertical CPR gauge: in compression mode, a depth fill that grows downward with a target
 * band and a best-depth marker; in breath mode, a volume fill that grows upward with a target band
 * and a best-volume marker. The caller picks the mode with initUpdateCompressCPM or
 * initUpdateBreathVolume, which reset that mode's fields and repaint, then streams values in. The
 * recoil, max-depth and max-volume setters only store state, so it appears when
 * updateCompressionDepth or updateBreathVolume next calls invalidate. onDraw scales every shape to
 * a gauge height of width × 4.8, not to the view's own height.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;

public class VerticalCanvasView extends View {
    private Context context;
    private Paint paint;

    /**
     * Selects the scales onDraw uses: Infant maps depth over 55 and volume over 100, and every
     * other age maps depth over 70 and volume over 1000.
     */
    private HSManikinAge manikinAge = HSManikinAge.Adult;

    private int depth = 0;
    private int maxDepth = 0;
    /**
     * Stays false after a compression reset until updateCompressionMaxDepth runs, and while false
     * onDraw draws only the background and target band, with no cap, depth fill or marker.
     */
    private boolean maxDepthInitState = false;
    /**
     * Chooses the top cap's color: green_100 when true, hs_100 otherwise.
     */
    private boolean recoil = false;

    private int volume = 0;
    private int maxVolume = 0;
    /**
     * initUpdateBreathVolume does not clear this, but onDraw reads it only once maxVolumeInitState
     * is true again, and updateBreathMaxVolume sets both together.
     */
    private boolean volumeScore = false;
    private boolean maxVolumeInitState = false;

    /**
     * Read only for non-infant manikins: when true, the target band runs to the bottom of the
     * scale and any maxDepth of 50 or more is green; when false, both are limited to 50..60.
     */
    private boolean isBystand;

    /**
     * Selects the onDraw branch. Each constructor starts it at PRESS, and in this class only the
     * two init methods change it afterwards.
     */
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState;

    /**
     * Each of the four constructors stores the context for onDraw's resource lookups and starts in
     * compression mode.
     */
    public VerticalCanvasView(Context context) {
        super(context);
        init(context);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public VerticalCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public VerticalCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public VerticalCanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    /**
     * onDraw resolves every color through this context, so it must be set before the first draw;
     * every constructor calls this first.
     */
    void init(Context context) {
        this.context = context;
    }

    /**
     * Hides the cap, fill and marker until the next max depth arrives, by clearing
     * maxDepthInitState. Volume fields are left as they were.
     */
    public void initUpdateCompressCPM(boolean isBystand, HSManikinAge manikinAge) {
        this.depth = 0;
        this.maxDepth = 0;
        this.maxDepthInitState = false;
        this.recoil = false;

        this.isBystand = isBystand;

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

        this.manikinAge = manikinAge;

        invalidate();
    }

    /**
     * Hides the max-volume marker until updateBreathMaxVolume is called. isBystand and the depth
     * fields keep their values.
     */
    public void initUpdateBreathVolume(HSManikinAge manikinAge) {
        this.volume = 0;
        this.maxVolume = 0;
        this.maxVolumeInitState = false;

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.BREATH;

        this.manikinAge = manikinAge;

        invalidate();
    }

    /**
     * No invalidate here, so the new cap color shows on the next repaint, such as the next
     * updateCompressionDepth.
     */
    public void updateCompressionRecoil(boolean recoil) {
        this.recoil = recoil;
    }

    /**
     * The first call after a reset enables the cap, fill and marker in onDraw, but the view does
     * not repaint until something else invalidates it.
     */
    public void updateCompressionMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
        this.maxDepthInitState = true;
    }

    /**
     * The only compression setter that repaints, so the recoil and max-depth values stored just
     * before become visible here.
     */
    public void updateCompressionDepth(int depth) {
        this.depth = depth;
        invalidate();
    }

    /**
     * 인공호흡 가장 높은 '부피'를 뷰에 업데이트
     *
     * @param maxVolume   가장 높은 인공호흡의 부피값
     * @param volumeScore 가장 높은 인공호흡의 부피값에 대한 '스코어' (true인 경우 녹색 표시)
     */
    public void updateBreathMaxVolume(int maxVolume, boolean volumeScore) {
        // Stores only; the marker appears at the next updateBreathVolume or other invalidate.
        this.maxVolume = maxVolume;
        this.volumeScore = volumeScore;
        this.maxVolumeInitState = true;
    }

    public void updateBreathVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // One Paint is created lazily and reused, and its color is set again right before each
        // shape, so shapes don't inherit colors from one another.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }

        // 백그라운드
        paint.setColor(context.getResources().getColor(R.color.black_5));
        // The gauge height is width × 4.8, so a 100 px wide view gets a 480 px tall background
        // whatever its layout height.
        RectF oval = new RectF(0, 0, getWidth(), getWidth() * 4.8f);
        canvas.drawRoundRect(oval, 5, 5, paint);

        if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
            if (manikinAge.equals(HSManikinAge.Infant)) {
                paint.setColor(context.getResources().getColor(R.color.black_15));
                // 0.27272728 is 15/55, so the band's top sits at y = H × 40/55, the depth-40
                // position on this 55 scale, and it runs to the bottom. That matches the green
                // rule for maxDepth ≥ 40 below.
                oval = new RectF(0, (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.27272728f, getWidth(), getWidth() * 4.8f);
                canvas.drawRect(oval, paint);

                if (maxDepthInitState) {
                    // A depth above 2 gets the taller 25 dp cap. A depth of 2 or less takes the
                    // else branch with a 15 dp cap.
                    if (depth > 2) {
                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }

                        float rectFatPx = AokSenseLib.convertDpToPixel(25, context);
                        oval = new RectF(0, 0, getWidth(), rectFatPx);
                        canvas.drawRoundRect(oval, 5, 5, paint);

                        // Depth maps downward from the top, y = H × depth / 55. With H = 480 and
                        // depth 30, that gives about 261.8 px.
                        float oval2Pos = (getWidth() * 4.8f) * ((float) depth / (float) 55);
                        // When the depth position is above the cap's bottom minus 10 dp, a
                        // background-colored strip covers the cap's lower 10 dp, leaving a
                        // flat-bottomed cap. Otherwise a grey fill starts 10 dp inside the cap,
                        // hiding its rounded lower corners, and runs down to the depth position.
                        if (oval2Pos < rectFatPx - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            oval2Pos = rectFatPx;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        oval = new RectF(0, rectFatPx - AokSenseLib.convertDpToPixel(10, context), getWidth(), oval2Pos);
                        canvas.drawRoundRect(oval, 0, 0, paint);
                    } else {
                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }

                        // Same steps as the deep case. The visible cap shrinks to 5 dp once the 10
                        // dp overlap strip is drawn over it.
                        float rectFatPx = AokSenseLib.convertDpToPixel(15, context);
                        oval = new RectF(0, 0, getWidth(), rectFatPx);
                        canvas.drawRoundRect(oval, 5, 5, paint);

                        float oval2Pos = (getWidth() * 4.8f) * ((float) depth / (float) 55);
                        if (oval2Pos < rectFatPx - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            oval2Pos = rectFatPx;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        oval = new RectF(0, rectFatPx - AokSenseLib.convertDpToPixel(10, context), getWidth(), oval2Pos);
                        canvas.drawRoundRect(oval, 0, 0, paint);
                    }

                    // The infant best-depth marker turns green at 40 or more, with no upper limit.
                    if (this.maxDepth >= 40) {
                        Paint paint1 = new Paint();
                        paint1.setAntiAlias(true);
                        paint1.setStyle(Paint.Style.FILL);
                        paint1.setColor(context.getResources().getColor(R.color.green_100));

                        // The marker's top is at H × maxDepth / 55, and it is 3 dp tall.
                        float rectFatPx = (getWidth() * 4.8f) * ((float) maxDepth / (float) 55);

                        // Keeps the marker inside the gauge. For example, maxDepth 60 maps below
                        // H, so the marker is moved up to end exactly at H.
                        if (rectFatPx + AokSenseLib.convertDpToPixel(3, context) > getWidth() * 4.8f) {
                            rectFatPx = (getWidth() * 4.8f) - AokSenseLib.convertDpToPixel(3, context);
                        }
                        oval = new RectF(0, rectFatPx, getWidth(), rectFatPx + AokSenseLib.convertDpToPixel(3, context));
                        canvas.drawRoundRect(oval, 0, 0, paint1);
                    } else {
                        Paint paint1 = new Paint();
                        paint1.setAntiAlias(true);
                        paint1.setStyle(Paint.Style.FILL);
                        paint1.setColor(context.getResources().getColor(R.color.hs_100));

                        float rectFatPx = (getWidth() * 4.8f) * ((float) maxDepth / (float) 55);

                        if (rectFatPx + AokSenseLib.convertDpToPixel(3, context) > getWidth() * 4.8f) {
                            rectFatPx = (getWidth() * 4.8f) - AokSenseLib.convertDpToPixel(3, context);
                        }
                        oval = new RectF(0, rectFatPx, getWidth(), rectFatPx + AokSenseLib.convertDpToPixel(3, context));
                        canvas.drawRoundRect(oval, 0, 0, paint1);
                    }
                }
            } else {
                if (isBystand) {
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    // 0.2857143 is 20/70, so the bystander band runs from the depth-50 position to
                    // the bottom of the 70 scale.
                    oval = new RectF(0, (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.2857143f, getWidth(), getWidth() * 4.8f);
                    canvas.drawRect(oval, paint);
                } else {
                    paint.setColor(context.getResources().getColor(R.color.black_15));

                    // Non-bystander adult band. It uses width * 4.8 like the depth scale, so it
                    // lines up with the depth fill and marker whatever the view's height.
                    // 0.2857143 equals 20/70 and 0.14285715 equals 10/70, so the
                    // band covers depths 50 to 60. It matches the 50..60 green rule.
                    oval = new RectF(0, (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.2857143f, getWidth(), (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.14285715f);
                    canvas.drawRect(oval, paint);
                }

                if (maxDepthInitState) {
                    // The same cap and fill logic as the infant branch, but depth is scaled over
                    // 70.
                    if (depth > 2) {
                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }

                        float rectFatPx = AokSenseLib.convertDpToPixel(25, context);
                        oval = new RectF(0, 0, getWidth(), rectFatPx);
                        canvas.drawRoundRect(oval, 5, 5, paint);

                        // With H = 480 and depth 50, the fill ends at about 342.9 px, the same y
                        // as the band's top edge.
                        float oval2Pos = (getWidth() * 4.8f) * ((float) depth / (float) 70);
                        if (oval2Pos < rectFatPx - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            oval2Pos = rectFatPx;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        oval = new RectF(0, rectFatPx - AokSenseLib.convertDpToPixel(10, context), getWidth(), oval2Pos);
                        canvas.drawRoundRect(oval, 0, 0, paint);
                    } else {
                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }

                        float rectFatPx = AokSenseLib.convertDpToPixel(15, context);
                        oval = new RectF(0, 0, getWidth(), rectFatPx);
                        canvas.drawRoundRect(oval, 5, 5, paint);

                        float oval2Pos = (getWidth() * 4.8f) * ((float) depth / (float) 70);
                        if (oval2Pos < rectFatPx - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            oval2Pos = rectFatPx;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        oval = new RectF(0, rectFatPx - AokSenseLib.convertDpToPixel(10, context), getWidth(), oval2Pos);
                        canvas.drawRoundRect(oval, 0, 0, paint);
                    }

                    // For a bystander, any best depth of 50 or more is green. Below 50, the marker
                    // is drawn in hs_100.
                    if (isBystand) {
                        if (this.maxDepth >= 50) {
                            // This local Paint shadows the field, so the shared paint's color is
                            // left unchanged for later shapes.
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(context.getResources().getColor(R.color.green_100));

                            float rectFatPx = (getWidth() * 4.8f) * ((float) maxDepth / (float) 70);

                            if (rectFatPx + AokSenseLib.convertDpToPixel(3, context) > getWidth() * 4.8f) {
                                rectFatPx = (getWidth() * 4.8f) - AokSenseLib.convertDpToPixel(3, context);
                            }
                            oval = new RectF(0, rectFatPx, getWidth(), rectFatPx + AokSenseLib.convertDpToPixel(3, context));
                            canvas.drawRoundRect(oval, 0, 0, paint);
                        } else {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(context.getResources().getColor(R.color.hs_100));

                            float rectFatPx = (getWidth() * 4.8f) * ((float) maxDepth / (float) 70);

                            if (rectFatPx + AokSenseLib.convertDpToPixel(3, context) > getWidth() * 4.8f) {
                                rectFatPx = (getWidth() * 4.8f) - AokSenseLib.convertDpToPixel(3, context);
                            }
                            oval = new RectF(0, rectFatPx, getWidth(), rectFatPx + AokSenseLib.convertDpToPixel(3, context));
                            canvas.drawRoundRect(oval, 0, 0, paint);
                        }
                    } else {
                        // An inclusive 50..60 range, so 60 draws green and 61 draws hs_100,
                        // matching the band drawn above.
                        if (maxDepth >= 50 && maxDepth <= 60) {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(context.getResources().getColor(R.color.green_100));

                            float rectFatPx = (getWidth() * 4.8f) * ((float) maxDepth / (float) 70);

                            if (rectFatPx + AokSenseLib.convertDpToPixel(3, context) > getWidth() * 4.8f) {
                                rectFatPx = (getWidth() * 4.8f) - AokSenseLib.convertDpToPixel(3, context);
                            }
                            oval = new RectF(0, rectFatPx, getWidth(), rectFatPx + AokSenseLib.convertDpToPixel(3, context));
                            canvas.drawRoundRect(oval, 0, 0, paint);
                        } else {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(context.getResources().getColor(R.color.hs_100));

                            float rectFatPx = (getWidth() * 4.8f) * ((float) maxDepth / (float) 70);

                            if (rectFatPx + AokSenseLib.convertDpToPixel(3, context) > getWidth() * 4.8f) {
                                rectFatPx = (getWidth() * 4.8f) - AokSenseLib.convertDpToPixel(3, context);
                            }
                            oval = new RectF(0, rectFatPx, getWidth(), rectFatPx + AokSenseLib.convertDpToPixel(3, context));
                            canvas.drawRoundRect(oval, 0, 0, paint);
                        }
                    }
                }
            }
        } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
            if (manikinAge.equals(HSManikinAge.Infant)) {
                paint.setColor(context.getResources().getColor(R.color.black_15));
                // The infant breath band spans y from 0.3H to 0.5H. On the 100 volume scale, that
                // is volumes 50 to 70.
                oval = new RectF(0, (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.7f, getWidth(), (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.5f);
                canvas.drawRoundRect(oval, 5, 5, paint);

                paint.setColor(context.getResources().getColor(R.color.black_60));
                // Volume fills upward from the bottom, with top y = H − H × volume / 100. With H =
                // 480 and volume 60, the top is at 192 px.
                float volumeY = (getWidth() * 4.8f) - (getWidth() * 4.8f) * ((float) volume / (float) 100);
                oval = new RectF(0, volumeY, getWidth(), getWidth() * 4.8f);
                canvas.drawRoundRect(oval, 0, 0, paint);

                if (maxVolumeInitState) {
                    // The marker's color comes from the caller's volumeScore, not from whether
                    // maxVolume falls inside the band.
                    if (volumeScore) {
                        paint.setColor(context.getResources().getColor(R.color.green_100));
                    } else {
                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                    }

                    // The max-volume line uses the same upward mapping as the fill, and the 3 dp
                    // marker hangs below that line.
                    float maxVolumeY = (getWidth() * 4.8f) - (getWidth() * 4.8f) * ((float) maxVolume / (float) 100);
                    oval = new RectF(0, maxVolumeY, getWidth(), maxVolumeY + AokSenseLib.convertDpToPixel(3, context));
                    canvas.drawRoundRect(oval, 0, 0, paint);
                }
            } else {
                paint.setColor(context.getResources().getColor(R.color.black_15));
                // The adult breath band spans y from 0.3H to 0.65H. On the 1000 volume scale, that
                // is volumes 350 to 700.
                oval = new RectF(0, (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.7f, getWidth(), (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.35f);
                canvas.drawRoundRect(oval, 5, 5, paint);

                paint.setColor(context.getResources().getColor(R.color.black_60));
                // With H = 480 and volume 500, the fill's top is at 240 px, halfway up the gauge.
                float volumeY = (getWidth() * 4.8f) - (getWidth() * 4.8f) * ((float) volume / (float) 1000);
                oval = new RectF(0, volumeY, getWidth(), getWidth() * 4.8f);
                canvas.drawRoundRect(oval, 0, 0, paint);

                // Same marker rule as the infant branch, with maxVolume scaled over 1000.
                if (maxVolumeInitState) {
                    if (volumeScore) {
                        paint.setColor(context.getResources().getColor(R.color.green_100));
                    } else {
                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                    }

                    float maxVolumeY = (getWidth() * 4.8f) - (getWidth() * 4.8f) * ((float) maxVolume / (float) 1000);
                    oval = new RectF(0, maxVolumeY, getWidth(), maxVolumeY + AokSenseLib.convertDpToPixel(3, context));
                    canvas.drawRoundRect(oval, 0, 0, paint);
                }
            }
        } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {
            // 압박 목표 구간만 표시
            if (manikinAge.equals(HSManikinAge.Infant)) {
                // Draws only the compression target bands, with rounded corners and no depth fill
                // or marker. The infant band again covers 40..55 on the 55 scale.
                paint.setColor(context.getResources().getColor(R.color.black_15));
                // 아래 어두운 부분 영역
                oval = new RectF(0, (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.27272728f, getWidth(), getWidth() * 4.8f);
                canvas.drawRoundRect(oval, 5, 5, paint);
            } else {
                if (isBystand) {
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    // 아래 어두운 부분 영역
                    oval = new RectF(0, (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.2857143f, getWidth(), getWidth() * 4.8f);
                    canvas.drawRoundRect(oval, 5, 5, paint);
                } else {
                    paint.setColor(context.getResources().getColor(R.color.black_15));

                    // The non-bystander band covers depths 50 to 60 on the 70 scale, the same
                    // range as the PRESS branch.
                    oval = new RectF(0, (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.2857143f, getWidth(), (getWidth() * 4.8f) - (getWidth() * 4.8f) * 0.14285715f);
                    canvas.drawRoundRect(oval, 5, 5, paint);
                }
            }
        }
    }
}
