/*
 * Draws a circular CPR feedback gauge: a light background arc, a darker target band, a manikin
 * image below the arc, and a centred number with a unit label. The owner first calls
 * initUpdateCompressionCPM, initUpdateBreathVolume or initUpdateHandOffTime. That call picks the
 * mode held in hscprAlgorithmFocusingState, resets that mode's values and sets the target band.
 * The matching update methods then feed in live values. On each redraw, onDraw reads these shared
 * fields and branches on the mode, so a mode's init call must come before its updates for the
 * right band, image and text to appear. In breath mode, scored breath segments from
 * updateBreathVolumeState and a timer tick are drawn over the background arc.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;

import java.util.ArrayList;

/**
 * All arc angles are degrees as Canvas.drawArc takes them: 0 points right and angles grow
 * clockwise. A start of 150 with a 240-degree sweep therefore forms a ring that is open at the
 * bottom. It runs from the lower left, over the top, to 390 (that is, 30) degrees at the lower
 * right.
 */
public class ArcCanvasView extends View {

    /**
     * Kept by init for the resource lookups and dp conversions made during onDraw.
     */
    private Context context;


    /**
     * Draws the background and target arcs. It stays null until the first onDraw, and that null
     * check is what sizes both paints once from the view width.
     */
    private Paint paint;
    /**
     * Shared by the breath timer tick and the breath segments; its colour is set again before each
     * arc it draws.
     */
    private Paint breathTimerPaint;
    private int strokeWidthDP = 50;

    /**
     * Pixel width of the ring band. The first draw replaces the default with a quarter of the view
     * width, and it is never recomputed after that. A later size change therefore keeps the old
     * band width.
     */
    private int widthOFRect = 180;

    private float arcPadding = 180f;


    /**
     * Start angle and sweep (not an end angle) of the target band passed to drawArc. 245 with 50
     * covers 245 to 295 degrees, centred on the top at 270. Breath mode uses 150 with 200,
     * covering 150 to 350.
     */
    private int targetSizeArcStartAngel = 245;
    private int targetSizeArcEndAngle = 50;

    /**
     * Last compression rate received. It is drawn only once cpmInit is true, and its colour
     * depends on the 100 to 120 range.
     */
    private int cpm = 100;

    /**
     * Picks the compression on or off image in press mode, once a rate has arrived.
     */
    private boolean compressValidate = false;

    /**
     * Set by updateCompressionCPM and cleared by initUpdateCompressionCPM. While it is false,
     * press mode shows the off image and no number.
     */
    private boolean cpmInit = false;

    /**
     * Position of the breath timer tick, in degrees past the 150-degree start. A value of -1, or
     * anything above 480, hides the tick.
     */
    private int time = 0;

    /**
     * Seconds shown in breath mode. At 10 or more the colour changes from cigrey to hs_100.
     */
    private int breathTime = 0;

    /**
     * Seconds shown in hands-off mode, with the same colour switch at 10.
     */
    private int handOffTime = 0;

    /**
     * Picks the ventilation on or off image in breath mode.
     */
    private boolean breathValidate = false;
    /**
     * Infant switches every manikin image to the infant set and widens its box by 20dp on each
     * side. Any other value uses the adult images.
     */
    private HSManikinAge manikinAge = HSManikinAge.Adult;

    /**
     * Decoded once in the constructor and reused on every draw, so onDraw does no resource
     * decoding.
     */
    private Bitmap ventOnManikinImage, ventOffManikinImage, compressOnManikinImage, compreeOffManikinImage, infantVentOnManikinImage, infantVentOffManikinImage;
    private Bitmap infantCompressOnMainikinImage;

    private Bitmap infantCompressOffMainikinImage;
    /**
     * Current mode. For a mode other than PRESS, BREATH or HANDSOFFTIME, onDraw draws only the
     * background arc.
     */
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState;

    private SingleArcCanvasView.ArcTargetBreathNode arcTargetBreathNode; // 한번의 호흡에 대한 수행정보를 저장한다. 해당 데이터는 호흡볼륨 처리를 수행할 때만 사용된다.
    private ArrayList<SingleArcCanvasView.ArcTargetBreathNode> arcTargetBreathNodeArrayList; //호흡볼륨처리시에 targetList를 정보를 가지고 있는다.


    /**
     * Each of the four constructors runs the same sequence: init, then decoding of all eight
     * manikin bitmaps, then press mode. A new view therefore starts in press mode with cpmInit
     * false, and draws the off image with no number.
     */
    public ArcCanvasView(Context context) {
        super(context);
        init(context);
        Resources res = context.getResources();

        ventOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_on);
        ventOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_off);

        compressOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.comp_on);
        compreeOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.comp_off);

        infantVentOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_on_infant);
        infantVentOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_off_infant);

        infantCompressOnMainikinImage = BitmapFactory.decodeResource(res, R.drawable.manikin_silhouette_infant_compress_on);
        infantCompressOffMainikinImage = BitmapFactory.decodeResource(res, R.drawable.manikin_silhouette_infant_compress_off);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public ArcCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        Resources res = context.getResources();

        ventOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_on);
        ventOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_off);

        compressOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.comp_on);
        compreeOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.comp_off);

        infantVentOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_on_infant);
        infantVentOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_off_infant);

        infantCompressOnMainikinImage = BitmapFactory.decodeResource(res, R.drawable.manikin_silhouette_infant_compress_on);
        infantCompressOffMainikinImage = BitmapFactory.decodeResource(res, R.drawable.manikin_silhouette_infant_compress_off);

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public ArcCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        Resources res = context.getResources();

        ventOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_on);
        ventOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_off);

        compressOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.comp_on);
        compreeOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.comp_off);

        infantVentOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_on_infant);
        infantVentOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_off_infant);

        infantCompressOnMainikinImage = BitmapFactory.decodeResource(res, R.drawable.manikin_silhouette_infant_compress_on);
        infantCompressOffMainikinImage = BitmapFactory.decodeResource(res, R.drawable.manikin_silhouette_infant_compress_off);


        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public ArcCanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        Resources res = context.getResources();

        ventOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_on);
        ventOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_off);

        compressOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.comp_on);
        compreeOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.comp_off);

        infantVentOnManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_on_infant);
        infantVentOffManikinImage = BitmapFactory.decodeResource(res, R.drawable.vent_off_infant);

        infantCompressOnMainikinImage = BitmapFactory.decodeResource(res, R.drawable.manikin_silhouette_infant_compress_on);
        infantCompressOffMainikinImage = BitmapFactory.decodeResource(res, R.drawable.manikin_silhouette_infant_compress_off);


        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }


    /**
     * Stores the context and creates an empty breath node list. Both are read by onDraw and the
     * breath methods, so this must run before either is used.
     */
    void init(Context context) {
        this.context = context;
        arcTargetBreathNodeArrayList = new ArrayList<SingleArcCanvasView.ArcTargetBreathNode>();
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    /**
     * Switches to press mode. It restores the 245/50 target band, puts cpm back to 100, and clears
     * cpmInit and compressValidate. The next draw then shows only the off image, with no rate,
     * until updateCompressionCPM runs.
     */
    public void initUpdateCompressionCPM(HSManikinAge manikinAge) {
        targetSizeArcStartAngel = 245;
        targetSizeArcEndAngle = 50;
        cpm = 100;
        cpmInit = false;
        compressValidate = false;
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
        this.manikinAge = manikinAge;
        invalidate();
    }

    /**
     * Redraws at once. That redraw also brings out any rate stored by updateCompressionCPM since
     * the last draw.
     */
    public void updateCompressionValidate(boolean compressValidate) {
        this.compressValidate = compressValidate;
        invalidate();
    }

    /**
     * Stores the rate and marks it ready without requesting a redraw. The new value shows at the
     * next redraw, such as one from updateCompressionValidate.
     */
    public void updateCompressionCPM(int cpm) {
        this.cpm = cpm;
        cpmInit = true;
    }


    /**
     * Switches to breath mode. It widens the target band to 150/200, moves the timer tick back to
     * the start and empties the breath node list. breathTime is not reset, so the old seconds
     * value stays on screen until updateBreathVolumeTime is called.
     */
    public void initUpdateBreathVolume(HSManikinAge manikinAge) {
        targetSizeArcStartAngel = 150;
        targetSizeArcEndAngle = 200;
        time = 0;
        breathValidate = false;
        arcTargetBreathNodeArrayList.clear();
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.BREATH;
        this.manikinAge = manikinAge;

        invalidate(); // 하단 화면을 지우는 처리.

    }

    /**
     * 호흡 유효 여부를 업데이트 한다.
     *
     * @param breathValidate
     */
    public void updateBreathValidate(boolean breathValidate) {
        // No redraw is requested here. The image changes on the next invalidate, for example one
        // from updateBreathTimer.
        this.breathValidate = breathValidate;
    }

    /**
     * 호흡볼륨 처리 초 정보를 업데이트 한다.
     *
     * @param breathTime
     */
    public void updateBreathVolumeTime(int breathTime) {
        // Stored without a redraw, like the validity flag.
        this.breathTime = breathTime;
    }

    /**
     * 한번의 호흡에 대한 처리 정보를 업데이트 한다.
     * arcTargetBreathNode의 실제 호흡볼륨 처리 정보를 arcTargetBreathNodeArrayList에 update한다.
     *
     * @param index
     * @param startTime
     * @param endTime
     */
    public void updateBreathVolumeState(int index, float startTime, float endTime, int score) {
        // A breath is kept only when its start angle, 150 plus startTime, is below 390, the end of
        // the background arc. startTime must therefore be under 240; later breaths are dropped
        // without any signal.
        if (startTime + 150 < 390) {
            // One time unit maps to one degree. Example: startTime 30 and endTime 45 give a start
            // angle of 180 and a sweep of 15, so the segment covers 180 to 195 degrees.
            float startAngle = (startTime) * 1 + 150;
            float rangeAngle = (endTime - startTime) * 1;

            // An index at or past the list size appends. An index beyond the size still lands at
            // position size, not at the given index.
            if (arcTargetBreathNodeArrayList.size() <= index) {
                arcTargetBreathNode = new SingleArcCanvasView.ArcTargetBreathNode();
                arcTargetBreathNode.startTime = startAngle;
                // endTIme receives the sweep, not an end angle, because onDraw passes it to
                // drawArc as the sweep.
                arcTargetBreathNode.endTIme = rangeAngle;
                arcTargetBreathNode.score = score;

                arcTargetBreathNodeArrayList.add(arcTargetBreathNode);
            } else {
                // An existing index is removed and the new node is put back at the same index, so
                // the list order keeps matching the indexes.
                arcTargetBreathNodeArrayList.remove(index);
                arcTargetBreathNode = new SingleArcCanvasView.ArcTargetBreathNode();
                arcTargetBreathNode.startTime = startAngle;
                arcTargetBreathNode.endTIme = rangeAngle;
                arcTargetBreathNode.score = score;
                arcTargetBreathNodeArrayList.add(index, arcTargetBreathNode);
            }
        }
    }


    /**
     * Switches to hands-off mode, using the same 245/50 band as press mode, and resets the counter
     * to 0. Press and breath values are left as they were.
     */
    public void initUpdateHandOffTime(HSManikinAge manikinAge) {
        targetSizeArcStartAngel = 245;
        targetSizeArcEndAngle = 50;
        handOffTime = 0;
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.HANDSOFFTIME;
        this.manikinAge = manikinAge;
        invalidate();
    }


    /**
     * Redraws at once, so each new count shows immediately.
     */
    public void updateHandOffTime(int handOffTime) {
        this.handOffTime = handOffTime;
        invalidate();
    }


    /**
     * Replaces the list reference. Later updateBreathVolumeState calls, and the clear in
     * initUpdateBreathVolume, then act on the caller's list.
     */
    public void setArcTargetBreathNodeArrayList(ArrayList<SingleArcCanvasView.ArcTargetBreathNode> arcTargetBreathNodeArrayList) {
        this.arcTargetBreathNodeArrayList = arcTargetBreathNodeArrayList;
    }


    /**
     * Returns the live list, not a copy, so changes made through it show at the next draw.
     */
    public ArrayList<SingleArcCanvasView.ArcTargetBreathNode> getArcTargetBreathNodeArrayList() {
        return arcTargetBreathNodeArrayList;
    }


    /**
     * Moves the timer tick and redraws. In breath mode this redraw also shows any nodes, validity
     * and seconds set since the last one.
     */
    public void updateBreathTimer(int time) {
        this.time = time;
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The paints are built once, on the first draw, when getWidth is known. Example: a width
        // of 800 gives a band width of 200. The stroke is centred on the rectangle edge, so its
        // outer side meets the view edge.
        if (paint == null) {
            widthOFRect = getWidth() / 4;
            strokeWidthDP = widthOFRect / 5;

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(widthOFRect);


            breathTimerPaint = new Paint();
            breathTimerPaint.setAntiAlias(true);
            breathTimerPaint.setStyle(Paint.Style.STROKE);
            breathTimerPaint.setStrokeWidth(widthOFRect);
            breathTimerPaint.setColor(context.getResources().getColor(R.color.black_30));  //timerArc 컬러

            arcPadding = widthOFRect;
        }


        // getDimensionPixelSize applies the user's font scale to sp values. Dividing by fontScale
        // takes that scale back out, so the numbers keep one size whatever the setting.
        float displayScale = getResources().getConfiguration().fontScale;

        // 배경 호: 150도에서 시작하여 240도 범위
        paint.setColor(context.getResources().getColor(R.color.black_5));
        // The rectangle is square, using the width for both axes, and is inset by half a band so
        // the stroked ring fits. Width 800 with band 200 gives 100,100 to 700,700.
        RectF baseRect = new RectF(widthOFRect / 2, widthOFRect / 2, getWidth() - widthOFRect / 2, getWidth() - widthOFRect / 2);
        canvas.drawArc(baseRect, 150, 240, false, paint);


        if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {

            paint.setColor(context.getResources().getColor(R.color.black_15));
            RectF targetRect = new RectF(widthOFRect / 2, widthOFRect / 2, getWidth() - widthOFRect / 2, getWidth() - widthOFRect / 2);
            // The target band is drawn over the background arc, so where they overlap it shows in
            // the darker colour.
            canvas.drawArc(targetRect, targetSizeArcStartAngel, targetSizeArcEndAngle, false, paint);

            // Until a rate has arrived, only the off image is drawn, with no text.
            if (cpmInit) {
                if (compressValidate) {
                    if (manikinAge.equals(HSManikinAge.Infant)) {
                        // Infant images get 20dp more on each side. Every manikin box starts 1.25
                        // band widths from the top and ends at 1.21 times the width. For width 800
                        // that is 250 to 968 vertically, reaching below the square the arcs
                        // occupy.
                        float offset = AokSenseLib.convertDpToPixel(20, context);
                        RectF manikinRect = new RectF(widthOFRect / 2 - offset, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2 + offset, getWidth() * 1.21f);
                        canvas.drawBitmap(infantCompressOnMainikinImage, null, manikinRect, null);
                    } else {
                        RectF manikinRect = new RectF(widthOFRect / 2, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2, getWidth() * 1.21f);
                        canvas.drawBitmap(compressOnManikinImage, null, manikinRect, null);
                    }

                } else {
                    float offset = AokSenseLib.convertDpToPixel(20, context);
                    if (manikinAge.equals(HSManikinAge.Infant)) {
                        RectF manikinRect = new RectF(widthOFRect / 2 - offset, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2 + offset, getWidth() * 1.21f);
                        canvas.drawBitmap(infantCompressOffMainikinImage, null, manikinRect, null);
                    } else {
                        RectF manikinRect = new RectF(widthOFRect / 2, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2, getWidth() * 1.21f);
                        canvas.drawBitmap(compreeOffManikinImage, null, manikinRect, null);

                    }
                }

                // Paints are created on each draw; only the colour differs between the two rate
                // branches.
                Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                float textSize;

                textSize = ((float) getResources().getDimensionPixelSize(R.dimen.text_size_27sp) / displayScale);
                // Values from 100 to 120 inclusive use cigrey. Everything outside that range uses
                // hs_100.
                if (cpm >= 100 && cpm <= 120) {

                    String desc = String.valueOf(cpm);
                    TextPaint descTextPaint = new TextPaint();
                    descTextPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    descTextPaint.setTextSize(textSize);
                    descTextPaint.setAntiAlias(true);
                    descTextPaint.setTypeface(bold);
                    // The text is centred horizontally by subtracting half its measured width. Its
                    // baseline sits at the ring's centre, so the digits rise above the midpoint.
                    canvas.drawText(desc, getWidth() / 2 - descTextPaint.measureText(desc) / 2, getWidth() / 2, descTextPaint);

                } else {
                    String desc = String.valueOf(cpm);
                    TextPaint descTextPaint = new TextPaint();
                    descTextPaint.setColor(context.getResources().getColor(R.color.hs_100));
                    descTextPaint.setTextSize(textSize);
                    descTextPaint.setAntiAlias(true);
                    descTextPaint.setTypeface(bold);
                    canvas.drawText(desc, getWidth() / 2 - descTextPaint.measureText(desc) / 2, getWidth() / 2, descTextPaint);
                }

                float cpmSize = getResources().getDimensionPixelSize(R.dimen.text_size_12sp) / displayScale;

                Paint cpmPaint = new Paint();
                cpmPaint.setTextSize(cpmSize);
                cpmPaint.setAntiAlias(true);
                cpmPaint.setColor(context.getResources().getColor(R.color.cigrey));

                String cpmText = "CPM";
                // The unit label's baseline sits 15dp below the number's baseline, centred the
                // same way.
                canvas.drawText(cpmText, getWidth() / 2 - cpmPaint.measureText(cpmText) / 2, (getWidth() / 2 + (AokSenseLib.convertDpToPixel(15, context))), cpmPaint);

            } else {
                if (manikinAge.equals(HSManikinAge.Infant)) {
                    float offset = AokSenseLib.convertDpToPixel(20, context);
                    RectF manikinRect = new RectF(widthOFRect / 2 - offset, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2 + offset, getWidth() * 1.21f);
                    canvas.drawBitmap(infantCompressOffMainikinImage, null, manikinRect, null);
                } else {
                    RectF manikinRect = new RectF(widthOFRect / 2, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2, getWidth() * 1.21f);
                    canvas.drawBitmap(compreeOffManikinImage, null, manikinRect, null);

                }
            }

        } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {

            // Breath mode draws the wider 150/200 band before the image, the tick and the
            // segments.
            paint.setColor(context.getResources().getColor(R.color.black_15));
            RectF targetRect = new RectF(widthOFRect / 2, widthOFRect / 2, getWidth() - widthOFRect / 2, getWidth() - widthOFRect / 2);
            canvas.drawArc(targetRect, targetSizeArcStartAngel, targetSizeArcEndAngle, false, paint);


            if (breathValidate) {
                if (manikinAge.equals(HSManikinAge.Infant)) {
                    float offset = AokSenseLib.convertDpToPixel(20, context);
                    RectF manikinRect = new RectF(widthOFRect / 2 - offset, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2 + offset, getWidth() * 1.21f);
                    canvas.drawBitmap(infantVentOnManikinImage, null, manikinRect, null);
                } else {
                    RectF manikinRect = new RectF(widthOFRect / 2, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2, getWidth() * 1.21f);
                    canvas.drawBitmap(ventOnManikinImage, null, manikinRect, null);

                }
            } else {
                if (manikinAge.equals(HSManikinAge.Infant)) {
                    float offset = AokSenseLib.convertDpToPixel(20, context);
                    RectF manikinRect = new RectF(widthOFRect / 2 - offset, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2 + offset, getWidth() * 1.21f);
                    canvas.drawBitmap(infantVentOffManikinImage, null, manikinRect, null);
                } else {
                    RectF manikinRect = new RectF(widthOFRect / 2, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2, getWidth() * 1.21f);
                    canvas.drawBitmap(ventOffManikinImage, null, manikinRect, null);

                }
            }


            // The tick is a 2-degree stroke at 150 plus time. Example: time 60 draws from 210 to
            // 212 degrees. It is drawn before the nodes, so a node covering the same angle paints
            // over it.
            if ((time != -1) && (time <= 480)) {
                breathTimerPaint.setColor(Color.parseColor("#707070"));
                canvas.drawArc(baseRect, (time + 150), 2.0f, false, breathTimerPaint);
            }

            // Each node is drawn on the base rectangle with its own start and sweep. Score 0 uses
            // hs_100, score 1 uses green_100, and any other score uses cigrey. Later nodes paint
            // over earlier ones where they overlap.
            if (arcTargetBreathNodeArrayList.size() > 0) {
                for (int i = 0; i < arcTargetBreathNodeArrayList.size(); i++) {
                    if (arcTargetBreathNodeArrayList.get(i).score == 0) {
                        breathTimerPaint.setColor(context.getResources().getColor(R.color.hs_100));
                    } else if (arcTargetBreathNodeArrayList.get(i).score == 1) {
                        breathTimerPaint.setColor(context.getResources().getColor(R.color.green_100));
                    } else {
                        breathTimerPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    }
                    canvas.drawArc(baseRect, arcTargetBreathNodeArrayList.get(i).startTime, arcTargetBreathNodeArrayList.get(i).endTIme, false, breathTimerPaint);
                }
            }

            float textSize = ((float) (getResources().getDimensionPixelSize(R.dimen.text_size_27sp)) / displayScale);
            Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            // Below 10 the count is cigrey and from 10 up it is hs_100; negative values also fall
            // in the below-10 branch.
            if (breathTime < 10) {
                String desc = String.valueOf(breathTime);

                TextPaint descTextPaint = new TextPaint();
                descTextPaint.setColor(context.getResources().getColor(R.color.cigrey));
                descTextPaint.setTextSize(textSize);
                descTextPaint.setTypeface(bold);
                descTextPaint.setAntiAlias(true);
                canvas.drawText(desc, getWidth() / 2 - descTextPaint.measureText(desc) / 2, getWidth() / 2, descTextPaint);

            } else {
                String desc = String.valueOf(breathTime);

                TextPaint descTextPaint = new TextPaint();
                descTextPaint.setColor(context.getResources().getColor(R.color.hs_100));
                descTextPaint.setTextSize(textSize);
                descTextPaint.setTypeface(bold);
                descTextPaint.setAntiAlias(true);
                canvas.drawText(desc, getWidth() / 2 - descTextPaint.measureText(desc) / 2, getWidth() / 2, descTextPaint);
            }

            float sizeSecText = getResources().getDimensionPixelSize(R.dimen.text_size_12sp) / displayScale;
            Paint secPaint = new Paint();
            secPaint.setTextSize(sizeSecText);
            secPaint.setAntiAlias(true);
            secPaint.setColor(context.getResources().getColor(R.color.cigrey));

            String secText = "Sec.";
            // Same label placement as in press mode, with the seconds unit instead of the rate
            // unit.
            canvas.drawText(secText, getWidth() / 2 - secPaint.measureText(secText) / 2, (getWidth() / 2 + (AokSenseLib.convertDpToPixel(15, context))), secPaint);


        } else if (hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)) {


            // Hands-off mode reuses the press band and always shows the compression-off image,
            // whatever compressValidate holds.
            paint.setColor(context.getResources().getColor(R.color.black_15));
            RectF targetRect = new RectF(widthOFRect / 2, widthOFRect / 2, getWidth() - widthOFRect / 2, getWidth() - widthOFRect / 2);
            canvas.drawArc(targetRect, targetSizeArcStartAngel, targetSizeArcEndAngle, false, paint);


            if (manikinAge.equals(HSManikinAge.Infant)) {
                float offset = AokSenseLib.convertDpToPixel(20, context);
                RectF manikinRect = new RectF(widthOFRect / 2 - offset, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2 + offset, getWidth() * 1.21f);
                canvas.drawBitmap(infantCompressOffMainikinImage, null, manikinRect, null);
            } else {
                RectF manikinRect = new RectF(widthOFRect / 2, widthOFRect + widthOFRect / 4, getWidth() - widthOFRect / 2, getWidth() * 1.21f);
                canvas.drawBitmap(compreeOffManikinImage, null, manikinRect, null);

            }


            float textSize = ((float) (getResources().getDimensionPixelSize(R.dimen.text_size_27sp)) / displayScale);
            Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

            // Same colour rule as the breath seconds: cigrey below 10 and hs_100 from 10 up.
            if (handOffTime < 10) {
                String desc = String.valueOf(handOffTime);

                TextPaint descTextPaint = new TextPaint();
                descTextPaint.setAntiAlias(true);
                descTextPaint.setTypeface(bold);
                descTextPaint.setColor(context.getResources().getColor(R.color.cigrey));
                descTextPaint.setTextSize(textSize);
                canvas.drawText(desc, getWidth() / 2 - descTextPaint.measureText(desc) / 2, getWidth() / 2, descTextPaint);

            } else {
                String desc = String.valueOf(handOffTime);

                TextPaint descTextPaint = new TextPaint();
                descTextPaint.setAntiAlias(true);
                descTextPaint.setTypeface(bold);
                descTextPaint.setColor(context.getResources().getColor(R.color.hs_100));
                descTextPaint.setTextSize(textSize);
                canvas.drawText(desc, getWidth() / 2 - descTextPaint.measureText(desc) / 2, getWidth() / 2, descTextPaint);
            }

            float sizeSecText = getResources().getDimensionPixelSize(R.dimen.text_size_12sp) / displayScale;
            Paint secPaint = new Paint();
            secPaint.setAntiAlias(true);
            secPaint.setTextSize(sizeSecText);
            secPaint.setColor(context.getResources().getColor(R.color.cigrey));

            String secText = "Sec.";
            canvas.drawText(secText, getWidth() / 2 - secPaint.measureText(secText) / 2, (getWidth() / 2 + (AokSenseLib.convertDpToPixel(15, context))), secPaint);
        }
    }
}
