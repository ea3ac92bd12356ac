/*
 * Draws a training gauge as a thick ring that is open at the bottom, and puts a manikin image,
 * scale labels and a seconds counter inside it. The focusing state decides what is drawn. The
 * initUpdate methods set that state (PRESS, BREATH, HANDSOFFTIME or FINISH), reset the highlighted
 * target band and call invalidate. The update methods store values that onDraw reads on the next
 * redraw. Only some of them call invalidate, so the others become visible on the next redraw that
 * something else triggers. In the BREATH state a list of breath arcs, indexed by arc id, is
 * painted over the ring in colors chosen by score.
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
import android.util.DisplayMetrics;
import android.view.View;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;

import java.util.ArrayList;

/**
 * 流程計時進度環
 */
public class SingleArcCanvasView extends View {

    /**
     * The paint fields stay null until the first onDraw builds them, and later draws reuse them.
     */
    private TextPaint textDefaultPaint;
    private Paint paint;
    private Paint breathTimerPaint;
    /**
     * Ring thickness in dp; onDraw converts it to pixels for the stroke.
     */
    private int strokeWidthDP = 45;
    /**
     * Size in dp of the square that bounds the ring. onDraw converts it to pixels for the ring's
     * far edge, while breathTimerPaint uses the same number as a raw pixel stroke width.
     */
    private int widthOFRect = 183;
    private Context context;

    /**
     * Start angle of the highlighted band, in Android's clockwise degrees from three o'clock. The
     * default 245 with a sweep of 50 spans 245° to 295°, centered on the top at 270°.
     */
    private int targetSizeArcStartAngel = 245;
    /**
     * Passed to drawArc as the sweep, not as an end angle, so the band ends at start plus this
     * value.
     */
    private int targetSizeArcEndAngle = 50;

    /**
     * Stays false until the first updateCompressValidate call, and no init method resets it. The
     * PRESS countdown text is drawn only after it turns true.
     */
    private boolean cpmInit = false;
    private boolean compressValidate = false;
    /**
     * Number shown as the PRESS state's seconds counter.
     */
    private int compressTime = 0;

    /**
     * Angle offset of the BREATH timer marker, which is drawn at time + 150 degrees. A value of -1
     * or anything above 480 suppresses the marker.
     */
    private int time = 0;

    /**
     * Seconds shown in the BREATH state; the number turns hs_100 colored from 10 upward.
     */
    private int breathTime = 0;
    private boolean breathValidate = false ;
    /**
     * When true, the BREATH state also draws the Feed_HOT string under the counter.
     */
    private boolean breathHandOffTextState = false;

    /**
     * Seconds shown in the HANDSOFFTIME state; the number turns hs_100 colored from 10 upward.
     */
    private int handOffTime = 0;

    /**
     * Chooses between the adult and infant bitmaps. Any value other than Adult or Infant falls
     * back to the adult images.
     */
    private HSManikinAge manikinAge = HSManikinAge.Adult;

    /**
     * The eight bitmaps are decoded in every constructor. The "On" variants are drawn when the
     * matching validity flag is true, and the "Off" variants otherwise.
     */
    private Bitmap ventOnManikinImage;
    private Bitmap ventOffManikinImage;
    private Bitmap compressOnManikinImage;
    private Bitmap compreeOffManikinImage;
    private Bitmap infantVentOnManikinImage;
    private Bitmap infantVentOffManikinImage;
    private Bitmap infantCompressOnMainikinImage;
    private Bitmap infantCompressOffMainikinImage;
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState;
    /**
     * Position in this list equals the ArcId given to updateBreathVolumeState, and onDraw draws
     * every entry in list order.
     */
    private ArrayList<ArcTargetBreathNode> arcTargetBreathNodeArrayList;
    /**
     * Holds only the node most recently built by updateBreathVolumeState; it is not read anywhere
     * else.
     */
    private ArcTargetBreathNode arcTargetBreathNode;
    /**
     * Each of the four constructors calls init first and then decodes all eight manikin bitmaps
     * from resources, so they exist before the first onDraw. The state starts as PRESS.
     */
    public SingleArcCanvasView(Context context) {
        super(context);
        init(context);
        Resources resources = context.getResources();
        ventOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_on);
        ventOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_off);
        compressOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.comp_on);
        compreeOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.comp_off);
        infantVentOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_on_infant);
        infantVentOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_off_infant);
        infantCompressOnMainikinImage = BitmapFactory.decodeResource(resources, R.drawable.manikin_silhouette_infant_compress_on);
        infantCompressOffMainikinImage = BitmapFactory.decodeResource(resources, R.drawable.manikin_silhouette_infant_compress_off);
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public SingleArcCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        Resources resources = context.getResources();
        ventOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_on);
        ventOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_off);
        compressOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.comp_on);
        compreeOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.comp_off);
        infantVentOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_on_infant);
        infantVentOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_off_infant);
        infantCompressOnMainikinImage = BitmapFactory.decodeResource(resources, R.drawable.manikin_silhouette_infant_compress_on);
        infantCompressOffMainikinImage = BitmapFactory.decodeResource(resources, R.drawable.manikin_silhouette_infant_compress_off);
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public SingleArcCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

        Resources resources = context.getResources();
        ventOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_on);
        ventOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_off);
        compressOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.comp_on);
        compreeOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.comp_off);
        infantVentOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_on_infant);
        infantVentOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_off_infant);
        infantCompressOnMainikinImage = BitmapFactory.decodeResource(resources, R.drawable.manikin_silhouette_infant_compress_on);
        infantCompressOffMainikinImage = BitmapFactory.decodeResource(resources, R.drawable.manikin_silhouette_infant_compress_off);
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

    }

    public SingleArcCanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

        Resources resources = context.getResources();
        ventOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_on);
        ventOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_off);
        compressOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.comp_on);
        compreeOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.comp_off);
        infantVentOnManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_on_infant);
        infantVentOffManikinImage = BitmapFactory.decodeResource(resources, R.drawable.vent_off_infant);
        infantCompressOnMainikinImage = BitmapFactory.decodeResource(resources, R.drawable.manikin_silhouette_infant_compress_on);
        infantCompressOffMainikinImage = BitmapFactory.decodeResource(resources, R.drawable.manikin_silhouette_infant_compress_off);
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

    }

    /**
     * Creates the breath node list, which updateBreathVolumeState and the BREATH branch of onDraw
     * require to be non-null. It also keeps the context that onDraw uses for colors and dp
     * conversions.
     */
    void init(Context context){
        this.context = context;
        arcTargetBreathNodeArrayList = new ArrayList<>();
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    /**
     * Does not call invalidate; the new age shows on the next redraw.
     */
    public void setHSManikinAge(HSManikinAge manikinAge){
        this.manikinAge = manikinAge;
    }

    /**
     * 初始化更新壓胸資訊
     * @param manikinAge
     */
    public void initUpdateCompressionCPM(HSManikinAge manikinAge){
        // Restores the default band of 245° with a 50° sweep, the same values used by the
        // hands-off and finish states.
        targetSizeArcStartAngel = 245;
        targetSizeArcEndAngle = 50;
        compressValidate = false;
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
        this.manikinAge = manikinAge;
        invalidate();
    }

    /**
     * 更新施壓推按壓的有效性
     * @param isValidate
     */
    public void updateCompressValidate(boolean isValidate){
        // Sets the flag that unlocks the countdown text. There is no invalidate here, so the image
        // switch waits for updateCompressionTime or another redraw.
        cpmInit = true;
        compressValidate = isValidate;
    }

    /**
     * 更新cpr倒數時間
     * @param time
     */
    public void updateCompressionTime(int time){
        compressTime = time;
        invalidate();
    }

    /**
     * 初始化更新吹氣資訊
     * @param manikinAge
     */
    public void initUpdateBreathVolume(HSManikinAge manikinAge){
        // The breath band starts at 150°, the start of the ring, and sweeps 200°, so it ends at
        // 350° and covers all but the last 40° of the 240° ring.
        targetSizeArcStartAngel = 150;
        targetSizeArcEndAngle = 200;
        // Puts the timer marker back at the ring's start angle of 150°.
        time = 0;
        breathValidate = false;
        // Emptying the list makes the next ArcIds start again from index 0, and removes the
        // previous round's arcs from the drawing.
        arcTargetBreathNodeArrayList.clear();
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.BREATH;
        this.manikinAge = manikinAge;
        invalidate();
    }

    /**
     * Stores the flag only; onDraw reads it in the BREATH state on the next redraw.
     */
    public void initUpdateBreathHandOffState(boolean isHandOffTextState){
        breathHandOffTextState = isHandOffTextState;
    }

    /**
     * 更新吹氣有效性
     * @param isValidate
     */
    public void updateBreathValidate(boolean isValidate){
        // Does not redraw by itself; the vent image changes on the next invalidate, for example
        // from updateBreathTimer.
        breathValidate = isValidate;
    }

    public void updateBreathVolumeTime(int time){
        // Does not redraw by itself; the counter text updates on the next invalidate.
        breathTime = time;
    }

    /**
     *
     * @param ArcId 吹氣圓弧的ID
     * @param startTime 開始時間
     * @param endTime 結束時間
     */
    public void updateBreathVolumeState(int ArcId, float startTime, float endTime, int score){
        // The times are treated as degree offsets from the ring start at 150°, and updates whose
        // start would reach the ring's end at 390° are ignored. For example, startTime 30 and
        // endTime 45 store a start of 180 and a sweep of 15, while startTime 240 gives 390 and
        // nothing is stored.
        if((startTime+150)<390){
            float start = startTime + 150;
            // Stored in endTIme as a sweep length, because onDraw passes it to drawArc as the
            // sweep angle.
            float end = endTime - startTime;
            // Any id at or beyond the list size appends at the end rather than at index ArcId. For
            // example, with one node stored, ArcId 3 lands at index 1.
            if(arcTargetBreathNodeArrayList.size() <= ArcId){
                arcTargetBreathNode = new ArcTargetBreathNode();
                arcTargetBreathNode.startTime = start;
                arcTargetBreathNode.endTIme = end;
                arcTargetBreathNode.score = score;
                arcTargetBreathNodeArrayList.add(arcTargetBreathNode);
            }else {
                // An existing id is removed and its new node is put back at the same index, so
                // the order of the list is kept and ArcId still matches the list index. An ArcId
                // below 0 throws IndexOutOfBoundsException.
                arcTargetBreathNodeArrayList.remove(ArcId);
                arcTargetBreathNode = new ArcTargetBreathNode();
                arcTargetBreathNode.startTime = start;
                arcTargetBreathNode.endTIme = end;
                arcTargetBreathNode.score = score;
                arcTargetBreathNodeArrayList.add(ArcId, arcTargetBreathNode);
            }
        }
    }

    /**
     * Keeps the caller's list as it is, so later updates, clears and draws act on that same list.
     */
    public void setArcTargetBreathNodeArrayList(ArrayList<ArcTargetBreathNode> arcTargetBreathNodeArrayList) {
        this.arcTargetBreathNodeArrayList = arcTargetBreathNodeArrayList;
    }

    /**
     * Returns the live list, so changes made through it appear on the next redraw.
     */
    public ArrayList<ArcTargetBreathNode> getArcTargetBreathNodeArrayList() {
        return arcTargetBreathNodeArrayList;
    }

    public void updateBreathTimer(int time){
        // Moves the marker that onDraw draws at time + 150 degrees, and redraws.
        this.time = time;
        invalidate();
    }

    /**
     * 初始化壓胸暫停時間資訊
     * @param manikinAge
     */
    public void initUpdateHandOffTime(HSManikinAge manikinAge){
        // Switches to the hands-off state with the default top band and a counter of 0.
        targetSizeArcStartAngel = 245;
        targetSizeArcEndAngle = 50;
        handOffTime = 0;
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.HANDSOFFTIME;
        this.manikinAge = manikinAge;
        invalidate();
    }

    /**
     * 更新壓胸暫停時間資訊
     * @param handOffTime
     */
    public void updateHandOffTime(int handOffTime){
        // Stores the seconds value and redraws; onDraw colors it by whether it is below 10.
        this.handOffTime = handOffTime;
        invalidate();
    }

    /**
     * 初始化已完成事件
     */
    public void initUpdateFinsh(){
        // Keeps the current manikinAge, so the finish image follows the age set by an earlier
        // call.
        targetSizeArcStartAngel = 245;
        targetSizeArcEndAngle = 50;
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.FINISH;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints are built once, on the first draw, because the dp conversion and the colors need
        // the context stored by init.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke width is 45 dp in pixels. Half of it is later used to inset the ring so
            // that the stroke, which is centered on the oval, stays inside the view.
            paint.setStrokeWidth(AokSenseLib.convertDpToPixel(strokeWidthDP, context));

            breathTimerPaint = new Paint();
            breathTimerPaint.setAntiAlias(true);
            breathTimerPaint.setStyle(Paint.Style.STROKE);
            breathTimerPaint.setStrokeWidth(widthOFRect);
            breathTimerPaint.setColor(context.getResources().getColor(R.color.black_30));

            textDefaultPaint = new TextPaint();
            textDefaultPaint.setColor(context.getResources().getColor(R.color.cigrey));
            // The text size of 30 is in raw pixels, with no sp conversion.
            textDefaultPaint.setTextSize(30);
        }

        // getDimensionPixelSize applies the user's font scale to sp values, and dividing by
        // fontScale undoes it, so the labels keep a fixed size. For example, 14 sp at density 2
        // and font scale 1.3 gives 36 px, and 36 / 1.3 ≈ 27.7 px.
        float scale = getResources().getConfiguration().fontScale;
        // The sizes are computed on every draw, so a change in font scale is picked up without
        // rebuilding the paints.
        float text_size_14sp = getResources().getDimensionPixelSize(R.dimen.text_size_14sp) / scale;
        float text_size_27sp = getResources().getDimensionPixelSize(R.dimen.text_size_27sp) / scale;
        float text_size_11sp = getResources().getDimensionPixelSize(R.dimen.text_size_11sp) / scale;
        float text_size_12sp = getResources().getDimensionPixelSize(R.dimen.text_size_12sp) / scale;

        float waveWidth = AokSenseLib.convertDpToPixel(widthOFRect, context);

        // The left and top edges are inset by half the stroke plus 10 dp. For example, at density
        // 2 the stroke is 90 px, so the inset is 45 + 20 = 65 px, and the far edge is 366 − 20 =
        // 346 px.
        float drawArcX = paint.getStrokeWidth() / 2 + AokSenseLib.convertDpToPixel(10, context);
        float drawArcY = paint.getStrokeWidth() / 2 + AokSenseLib.convertDpToPixel(10, context);
        float drawArcEndX = waveWidth - AokSenseLib.convertDpToPixel(10, context);
        float drawArcEndY = waveWidth - AokSenseLib.convertDpToPixel(10, context);

        paint.setColor(context.getResources().getColor(R.color.black_5));
        RectF arcNormalRectF = new RectF(drawArcX, drawArcY, drawArcEndX, drawArcEndY);
        // The background ring always runs from 150° through the top to 390°, which is 30°, leaving
        // the 120° gap at the bottom open.
        canvas.drawArc(arcNormalRectF, 150, 240, false, paint);

            //drawing different things according to the specific state
        if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)){
            paint.setColor(context.getResources().getColor(R.color.black_15));
            // The highlighted band is drawn over the grey ring using the angles that the last
            // initUpdate call set.
            canvas.drawArc(arcNormalRectF, targetSizeArcStartAngel, targetSizeArcEndAngle, false, paint);

            // The image fills the area from 70 dp down to the bottom of the view, inset 45 dp from
            // each side. The infant branch widens that area by 25 dp on each side.
            float Top = AokSenseLib.convertDpToPixel(70,context);
            float side = AokSenseLib.convertDpToPixel(45,context);
            // Picks the pressed or released silhouette from the flag set by
            // updateCompressValidate.
            if(compressValidate){
                if(manikinAge.equals(HSManikinAge.Adult)){
                    RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                    canvas.drawBitmap(compressOnManikinImage, null, arcRect, null);
                }else if(manikinAge.equals(HSManikinAge.Infant)){
                    float start = AokSenseLib.convertDpToPixel(25,context);
                    RectF arcRect = new RectF(side-start, Top, getWidth()-side+start, getHeight());
                    canvas.drawBitmap(infantCompressOnMainikinImage, null, arcRect, null);
                }else {
                    RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                    canvas.drawBitmap(compressOnManikinImage, null, arcRect, null);
                }
            } else{
                if(manikinAge.equals(HSManikinAge.Adult)){
                    RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                    canvas.drawBitmap(compreeOffManikinImage, null, arcRect, null);
                }else if(manikinAge.equals(HSManikinAge.Infant)){
                    float start = AokSenseLib.convertDpToPixel(25,context);
                    RectF arcRect = new RectF(side-start, Top, getWidth()-side+start, getHeight());
                    canvas.drawBitmap(infantCompressOffMainikinImage, null, arcRect, null);
                }else{
                    RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                    canvas.drawBitmap(compreeOffManikinImage, null, arcRect, null);
                }
            }

            float fu = AokSenseLib.convertDpToPixel(3,context);
            Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(tf);
            textPaint.setAntiAlias(true);
            textPaint.setColor(context.getResources().getColor(R.color.cigrey));
            textPaint.setTextSize(text_size_11sp);
            // The four scale labels are placed at fixed fractions of the view width. The two top
            // labels use the text width, lifted by 3 dp, as their baseline, so their height
            // follows the text size.
            canvas.drawText("60",textPaint.measureText("60"), getWidth()/1.3f, textPaint);
            canvas.drawText("160",getWidth()-textPaint.measureText("160")-textPaint.measureText("10"), getWidth()/1.3f, textPaint);
            canvas.drawText("100", getWidth()/5f, textPaint.measureText("100")-fu, textPaint);
            canvas.drawText("120",getWidth()/1.45f, textPaint.measureText("120")-fu, textPaint);

            // The counter appears only after updateCompressValidate has been called at least once.
            if(cpmInit){
                String timerString = String.valueOf(compressTime);
                TextPaint textPaint1 = new TextPaint();
                textPaint1.setColor(context.getResources().getColor(R.color.cigrey));
                textPaint1.setTypeface(tf);
                textPaint1.setAntiAlias(true);
                textPaint1.setTextSize(text_size_27sp);
                // The x value puts the number's right edge at the horizontal center. The baseline
                // is getWidth() / 2, so the width also sets the vertical position.
                canvas.drawText(timerString, getWidth()/2 - textPaint1.measureText(timerString), getWidth() / 2, textPaint1);
                // Subtracting and adding the same width cancels out, so "Sec." always starts at
                // getWidth() / 2. That is the integer half of the width, for example 183 for a
                // width of 367.
                float sec = getWidth() / 2 - textPaint1.measureText(timerString) + textPaint1.measureText(timerString);
                textPaint1.setTextSize(text_size_14sp);
                textPaint1.setColor(context.getResources().getColor(R.color.cigrey));
                canvas.drawText("Sec.", sec, getWidth() / 2, textPaint1);
            }
        }else if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)){
            paint.setColor(context.getResources().getColor(R.color.black_15));
            canvas.drawArc(arcNormalRectF, targetSizeArcStartAngel, targetSizeArcEndAngle, false, paint);

            float Top = AokSenseLib.convertDpToPixel(70,context);
            float side = AokSenseLib.convertDpToPixel(45,context);
            if(breathValidate){
                if(manikinAge.equals(HSManikinAge.Adult)){
                    RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                    canvas.drawBitmap(ventOnManikinImage, null, arcRect, null);
                }else if(manikinAge.equals(HSManikinAge.Infant)){
                    float start = AokSenseLib.convertDpToPixel(25,context);
                    // The infant vent image gets the same 25 dp extra width on each side as the
                    // infant compression image.
                    RectF arcRect = new RectF(side-start, Top, getWidth()-side+start, getHeight());
                    canvas.drawBitmap(infantVentOnManikinImage, null, arcRect, null);
                } else {
                    RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                    canvas.drawBitmap(ventOnManikinImage, null, arcRect, null);
                }
            } else{
                if(manikinAge.equals(HSManikinAge.Adult)){
                    RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                    canvas.drawBitmap(ventOffManikinImage, null, arcRect, null);
                }else if(manikinAge.equals(HSManikinAge.Infant)){
                    float start = AokSenseLib.convertDpToPixel(25,context);
                    RectF arcRect = new RectF(side-start, Top, getWidth()-side+start, getHeight());
                    canvas.drawBitmap(infantVentOffManikinImage, null, arcRect, null);
                }else{
                    RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                    canvas.drawBitmap(ventOffManikinImage, null, arcRect, null);
                }
            }

            float fut = AokSenseLib.convertDpToPixel(2,context);
            Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(context.getResources().getColor(R.color.cigrey));
            textPaint.setTextSize(text_size_11sp);
            textPaint.setTypeface(tf);
            textPaint.setAntiAlias(true);
            // The width of "10" serves as the margin unit for the BREATH scale. Labels 0 through 9
            // run clockwise from lower left over the top at fixed fractions of the width, and
            // labels 10 to 12 switch to hs_100 and continue down the right side.
            float w=  textPaint.measureText("10");
            canvas.drawText("0", w, getWidth() / 1.3f, textPaint);
            canvas.drawText("1", w/2 - fut, getWidth() / 1.65f, textPaint);
            canvas.drawText("2", w/4, getWidth() / 2.3f, textPaint);
            canvas.drawText("3", w, getWidth() / 3.65f, textPaint);
            canvas.drawText("4", getWidth() / 6f, getWidth() / 7.3f, textPaint);
            canvas.drawText("5", getWidth() / 3.3f, getWidth() / 15f, textPaint);
            canvas.drawText("6", getWidth() / 2 - w/2,  w/1.2f - fut, textPaint);
            canvas.drawText("7", getWidth()/1.55f, getWidth() / 15f, textPaint);
            canvas.drawText("8", getWidth()/1.3f, getWidth() / 7.3f, textPaint);
            canvas.drawText("9", getWidth()/1.125f, getWidth() / 3.65f, textPaint);
            textPaint.setColor(context.getResources().getColor(R.color.hs_100));
            canvas.drawText("10", getWidth()-w, getWidth() / 2.3f, textPaint);
            canvas.drawText("11", getWidth()-w*1.1f, getWidth() / 1.65f, textPaint);
            canvas.drawText("12", getWidth()-w*1.8f, getWidth() / 1.3f, textPaint);

            paint.setColor(getResources().getColor(R.color.black_30));
            // The marker is a 2° slice at time + 150. Time 0 sits at the ring start, 240 at the
            // ring end, and -1 hides the marker.
            if (time != -1 && time <=480) {
                paint.setColor(Color.parseColor("#707070"));
                canvas.drawArc(arcNormalRectF, time + 150, 2, false, paint);
            }


            // The breath arcs are drawn after the marker, so they paint over it. Score 0 uses
            // hs_100, score 1 uses green_100 and any other score uses cigrey, and each arc runs
            // from its stored start angle over its stored sweep.
            if(arcTargetBreathNodeArrayList.size() > 0){
                for (int i=0; i<arcTargetBreathNodeArrayList.size(); i++){
                    if(arcTargetBreathNodeArrayList.get(i).score == 0){
                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                    }else if(arcTargetBreathNodeArrayList.get(i).score == 1){
                        paint.setColor(context.getResources().getColor(R.color.green_100));
                    }else {
                        paint.setColor(context.getResources().getColor(R.color.cigrey));
                    }
                    canvas.drawArc(arcNormalRectF, arcTargetBreathNodeArrayList.get(i).startTime, arcTargetBreathNodeArrayList.get(i).endTIme, false, paint);
                }
            }

            // Both branches lay out the number and "Sec." the same way, and only the number's
            // color differs: cigrey below 10 seconds and hs_100 from 10 on.
            if(breathTime < 10){
                String timerString = String.valueOf(breathTime);
                TextPaint textPaint1 = new TextPaint();
                textPaint1.setAntiAlias(true);
                textPaint1.setTypeface(tf);
                textPaint1.setColor(context.getResources().getColor(R.color.cigrey));
                textPaint1.setTextSize(text_size_27sp);
                canvas.drawText(timerString, getWidth() / 2 - textPaint1.measureText(timerString), getWidth() / 2, textPaint1);
                float sec = getWidth() / 2 - textPaint1.measureText(timerString) + textPaint1.measureText(timerString);
                textPaint1.setTextSize(text_size_14sp);
                textPaint1.setColor(context.getResources().getColor(R.color.cigrey));
                canvas.drawText("Sec.", sec, getWidth() / 2, textPaint1);
            }else {
                String timerString = String.valueOf(breathTime);
                TextPaint textPaint1 = new TextPaint();
                textPaint1.setAntiAlias(true);
                textPaint1.setTypeface(tf);
                textPaint1.setColor(context.getResources().getColor(R.color.hs_100));
                textPaint1.setTextSize(text_size_27sp);
                canvas.drawText(timerString, getWidth() / 2 - textPaint1.measureText(timerString), getWidth() / 2, textPaint1);
                float sec = getWidth() / 2 - textPaint1.measureText(timerString) + textPaint1.measureText(timerString);
                textPaint1.setTextSize(text_size_14sp);
                textPaint1.setColor(context.getResources().getColor(R.color.cigrey));
                canvas.drawText("Sec.", sec, getWidth() / 2, textPaint1);
            }

            // The string is centered horizontally by subtracting half its measured width, and its
            // baseline is 15 dp below the counter's baseline.
            if(breathHandOffTextState){
                Paint paint1 = new Paint();
                paint1.setTextSize(text_size_12sp);
                paint1.setAntiAlias(true);
                paint1.setColor(context.getResources().getColor(R.color.cigrey));
                canvas.drawText(getContext().getResources().getString(R.string.Feed_HOT),
                        getWidth() / 2 - paint1.measureText(getContext().getResources().getString(R.string.Feed_HOT)) / 2, getWidth() / 2 + AokSenseLib.convertDpToPixel(15, context), paint1);
            }

        }else if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)){
            // This state always shows the vent-off image, whatever the validity flags hold.
            paint.setColor(context.getResources().getColor(R.color.black_15));
            canvas.drawArc(arcNormalRectF, targetSizeArcStartAngel, targetSizeArcEndAngle, false, paint);

            float Top = AokSenseLib.convertDpToPixel(70,context);
            float side = AokSenseLib.convertDpToPixel(45,context);

            if(manikinAge.equals(HSManikinAge.Adult)){
                RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                canvas.drawBitmap(ventOffManikinImage, null, arcRect, null);
            }else if(manikinAge.equals(HSManikinAge.Infant)){
                float start = AokSenseLib.convertDpToPixel(25,context);
                RectF arcRect = new RectF(side-start, Top, getWidth()-side+start, getHeight());
                canvas.drawBitmap(infantVentOffManikinImage, null, arcRect, null);
            }else {
                RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                canvas.drawBitmap(ventOffManikinImage, null, arcRect, null);
            }

            Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(tf);
            textPaint.setAntiAlias(true);
            textPaint.setColor(context.getResources().getColor(R.color.cigrey));
            textPaint.setTextSize(text_size_11sp);
            canvas.drawText("60",textPaint.measureText("60"), getWidth()/1.3f, textPaint);
            canvas.drawText("160",getWidth()-textPaint.measureText("160")-textPaint.measureText("10"), getWidth()/1.3f, textPaint);
            // The "100" label sits at a fifth of the width in PRESS, but here it sits at width /
            // 4.5 with no 3 dp lift.
            canvas.drawText("100", getWidth()/4.5f, textPaint.measureText("100"), textPaint);
            canvas.drawText("120",getWidth()/1.45f, textPaint.measureText("120"), textPaint);

            String timerString = String.valueOf(handOffTime);
            TextPaint textPaint1 = new TextPaint();
            // The number is cigrey below 10 seconds and hs_100 from 10 on. "Sec." and the Feed_HOT
            // line below are drawn in this state whatever the value.
            if(handOffTime<10){
                textPaint1.setColor(context.getResources().getColor(R.color.cigrey));
                textPaint1.setTypeface(tf);
                textPaint1.setTextSize(text_size_27sp);
                textPaint1.setAntiAlias(true);
                canvas.drawText(timerString, getWidth()/2 - textPaint1.measureText(timerString), getWidth() / 2, textPaint1);
            } else{
                textPaint1.setColor(context.getResources().getColor(R.color.hs_100));
                textPaint1.setTypeface(tf);
                textPaint1.setTextSize(text_size_27sp);
                textPaint1.setAntiAlias(true);
                canvas.drawText(timerString, getWidth()/2 - textPaint1.measureText(timerString), getWidth() / 2, textPaint1);
            }
            float sec = getWidth() / 2 - textPaint1.measureText(timerString) + textPaint1.measureText(timerString);
            textPaint1.setTextSize(text_size_14sp);
            textPaint1.setColor(context.getResources().getColor(R.color.cigrey));
            canvas.drawText("Sec.", sec, getWidth() / 2, textPaint1);


            Paint paint1 = new Paint();
            paint1.setTextSize(text_size_12sp);
            paint1.setAntiAlias(true);
            paint1.setColor(context.getResources().getColor(R.color.cigrey));
            canvas.drawText(getContext().getResources().getString(R.string.Feed_HOT),
                    getWidth() / 2 - paint1.measureText(getContext().getResources().getString(R.string.Feed_HOT)) / 2, getWidth() / 2 + AokSenseLib.convertDpToPixel(15, context), paint1);

        }else if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)){
            // The finish state draws no counter, only the band, the image and the four scale
            // labels.
            paint.setColor(context.getResources().getColor(R.color.black_15));
            canvas.drawArc(arcNormalRectF, targetSizeArcStartAngel, targetSizeArcEndAngle, false, paint);

            float Top = AokSenseLib.convertDpToPixel(70,context);
            float side = AokSenseLib.convertDpToPixel(45,context);

            if(manikinAge.equals(HSManikinAge.Adult)){
                RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                canvas.drawBitmap(ventOffManikinImage, null, arcRect, null);
            }else if(manikinAge.equals(HSManikinAge.Infant)){
                // Unlike the other states, the infant image here uses the adult rectangle, with no
                // extra 25 dp on each side.
                RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                canvas.drawBitmap(infantVentOffManikinImage, null, arcRect, null);
            }else {
                RectF arcRect = new RectF(side, Top, getWidth()-side, getHeight());
                canvas.drawBitmap(ventOffManikinImage, null, arcRect, null);
            }

            float fu = AokSenseLib.convertDpToPixel(3,context);
            Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(tf);
            textPaint.setColor(context.getResources().getColor(R.color.cigrey));
            textPaint.setTextSize(text_size_11sp);
            textPaint.setAntiAlias(true);
            canvas.drawText("60",textPaint.measureText("60"), getWidth()/1.3f, textPaint);
            canvas.drawText("160",getWidth()-textPaint.measureText("160")-textPaint.measureText("10"), getWidth()/1.3f, textPaint);
            canvas.drawText("100", getWidth()/4.5f, textPaint.measureText("100")-fu, textPaint);
            canvas.drawText("120",getWidth()/1.45f, textPaint.measureText("120")-fu, textPaint);

        }
    }

    /**
     * startTime is an absolute start angle (offset + 150), endTIme is a sweep in degrees, and
     * score selects the color in onDraw.
     */
    public static class ArcTargetBreathNode {
        public float startTime;
        public float endTIme;
        public int score;
    }

    /**
     * Converts pixels to dp using densityDpi over the 160 dpi baseline. For example, 300 px at 480
     * dpi is 300 / 3 = 100 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

}
