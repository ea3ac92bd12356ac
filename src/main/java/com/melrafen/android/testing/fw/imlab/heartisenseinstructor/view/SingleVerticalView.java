/*
 * Draws one vertical bar gauge that shows either chest-compression depth or breath volume against
 * a shaded target band, where the band depends on manikin age and guideline. Callers first pick a
 * mode with initUpdateCompressCPM or initUpdateBreathVolume. These reset the readings, store the
 * age (and, for compression, the guideline and cube flag), and set the focusing state that onDraw
 * branches on. The update methods then write readings into shared fields, but only the
 * current-depth and current-volume setters call invalidate, so recoil and maximum values stored
 * beforehand appear on that same redraw. Compression fills grow downward from the top on a 70-unit
 * scale (62 with the cube flag, 55 for Infant), while breath fills grow upward from the bottom on
 * an 800- or 100-unit scale.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSCPRAlgorithmFocusingState;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;

/**
 * Holds all gauge state in its own fields and does all drawing in onDraw; it has no measuring
 * logic, so the height comes from the layout and every vertical position is a fraction of
 * getHeight().
 */
public class SingleVerticalView extends View {
    /**
     * Kept from construction and used in onDraw for every colour lookup and for each dp-to-pixel
     * conversion through AokSenseLib.
     */
    private Context context;

    /**
     * Bar width in dp; onDraw converts it to pixels once into widthDp, and every text label is
     * placed just to the right of that width.
     */
    private int verticalWidth = 40;
    /**
     * Shared fill paint, created on the first onDraw and recoloured before each shape it draws, so
     * any new shape that uses it must set its colour first or it inherits the previous one.
     */
    private Paint paint;
    /**
     * Bar width in pixels despite the name; computed together with paint on the first draw and
     * reused by every later shape and label position.
     */
    private float widthDp;

    /**
     * Selects the drawing branch in onDraw: PRESS draws the depth gauge and BREATH the volume
     * gauge. Each constructor and initUpdateCompressCPM set PRESS; initUpdateBreathVolume sets
     * BREATH.
     */
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState;

    /**
     * Each constructor forwards to the matching View constructor, stores the context and starts in
     * PRESS mode; they differ only in what is passed up for attribute and style resolution.
     */
    public SingleVerticalView(Context context) {
        super(context);
        init(context);
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public SingleVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public SingleVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    public SingleVerticalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
    }

    /**
     * Only stores the context; the paint and the pixel width are deferred to the first onDraw.
     */
    void init(Context context) {
        this.context = context;
    }

    private boolean isBystand = true;
    /**
     * Chooses the age branch in onDraw, which fixes the compression scale (70 for Adult and Child,
     * 55 for Infant) and the breath scale (800 for Adult and Child, 100 for Infant).
     */
    private HSManikinAge manikinAge = HSManikinAge.Adult;
    /**
     * Null until initUpdateCompressCPM supplies it. onDraw calls equals on it in the Adult and
     * Child compression branches and in the Infant breath branch, so that method must run before
     * those draws.
     */
    private CPR_GUIDELINE cpr_guideline;

    /**
     * Latest compression depth on the gauge scale; with 70 units as full height, a depth of 50
     * lands exactly on the upper edge of the adult band labelled 5cm.
     */
    private int depth = 0;
    /**
     * Deepest compression, drawn as a 3dp marker line and judged against a per-guideline range,
     * for example 50 to 60 inclusive for an Adult under AHA_2019.
     */
    private int maxDepth = 0;
    /**
     * Set by updateCompressionMaxDepth. Until then onDraw skips the cap, the depth fill and the
     * max marker, so only the background and target band show.
     */
    private boolean maxDepthInitState = false;
    /**
     * Picks the colour of the cap at the top of the bar: green_100 when true, hs_100 when false.
     */
    private boolean recoil = false;

    /**
     * Latest breath volume, drawn upward from the bottom as a fraction of 800 for Adult and Child
     * or of 100 for Infant.
     */
    private int volume = 0;
    /**
     * Peak breath volume, drawn as a 3dp marker only after updateBreathMaxVolume has set
     * maxVolumeInitState.
     */
    private int maxVolume = 0;
    /**
     * Caller-supplied verdict on maxVolume that only picks the marker colour: green_100 when true,
     * hs_100 when false.
     */
    private boolean volumeScore = false;
    /**
     * Gates the breath max marker the same way maxDepthInitState gates the depth layers; only
     * initUpdateBreathVolume clears it.
     */
    private boolean maxVolumeInitState = false;

    /**
     * When true, the Adult compression branch switches from the 70-unit scale to shifted fractions
     * and a 62-unit fill scale; the Child, Infant and breath branches never read it.
     */
    private boolean cubeState = false;

    /**
     * Starts a compression session by clearing depth, maxDepth, recoil and the marker flag,
     * storing the new settings and switching to PRESS. The immediate redraw shows only the
     * background and target band, because maxDepthInitState is now false.
     */
    public void initUpdateCompressCPM(boolean isBystand, HSManikinAge manikinAge, CPR_GUIDELINE cpr_guideline, boolean cubeState) {
        this.depth = 0;
        this.maxDepth = 0;
        this.maxDepthInitState = false;
        this.recoil = false;

        this.isBystand = isBystand;
        this.cpr_guideline = cpr_guideline;

        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;

        this.manikinAge = manikinAge;

        this.cubeState = cubeState;

        invalidate();
    }

    /**
     * Starts a breath session by clearing volume, maxVolume and the marker flag and switching to
     * BREATH. cpr_guideline and cubeState keep whatever initUpdateCompressCPM last set, and the
     * Infant breath branch reads cpr_guideline to choose between its two target bands.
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
     * Stores the flag without redrawing; the new cap colour appears on the next invalidate, such
     * as the one from updateCompressionDepth.
     */
    public void updateCompressionRecoil(boolean recoil) {
        this.recoil = recoil;
    }

    /**
     * Stores the peak and turns on the cap, fill and marker layers, but does not invalidate; a
     * following updateCompressionDepth makes all of them appear in the same frame.
     */
    public void updateCompressionMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
        this.maxDepthInitState = true;
    }

    /**
     * The only compression setter that invalidates, so it also brings any recoil or maxDepth
     * values stored just before it onto the screen.
     */
    public void updateCompressionDepth(int depth) {
        this.depth = depth;

        invalidate();
    }

    /**
     * Stores the peak, its colour verdict and the marker flag without redrawing; the next
     * updateBreathVolume shows them.
     */
    public void updateBreathMaxVolume(int maxVolume, boolean volumeScore) {
        this.maxVolume = maxVolume;
        this.volumeScore = volumeScore;
        this.maxVolumeInitState = true;
    }

    /**
     * Invalidates, so the breath fill and any pending max marker are redrawn together.
     */
    public void updateBreathVolume(int volume) {
        this.volume = volume;

        invalidate();
    }

    /**
     * Rebuilds the whole gauge each frame in layers: background, then target band and labels, then
     * the current reading and max marker. Later shapes paint over earlier ones, so this order
     * decides which colour shows where they overlap. In compression mode the reading layers need
     * maxDepthInitState; in breath mode the fill is always drawn and only the marker waits for
     * maxVolumeInitState.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs once, on the first draw: the paint is reused across frames and widthDp depends only
        // on the context, not on the view size.
        if(paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // Converted here rather than in the constructors; every later frame reuses the cached
            // pixel width.
            widthDp = AokSenseLib.convertDpToPixel(verticalWidth, context);
        }

        // The user's system font scale, read on every frame, so a change to it is picked up on the
        // next redraw.
        float fontScale = getResources().getConfiguration().fontScale;
        // An sp dimension already includes the font scale, so dividing by it keeps labels near
        // their unscaled size. For example, at density 2 and fontScale 1.5 the resource gives 27px
        // and the label size becomes 18px.
        float textZoomSize = getResources().getDimensionPixelSize(R.dimen.text_size_9sp) / fontScale;

        // Normal
        paint.setColor(context.getResources().getColor(R.color.black_5));
        // Full-height background in black_5 with 5px corner radii (raw pixels, not dp); every
        // other shape is drawn on top of it.
        canvas.drawRoundRect(new RectF(0, 0, widthDp, getHeight()), 5, 5, paint);

        // A state matching neither PRESS nor BREATH leaves only the background.
        if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)) {
            // Only Adult, Child and Infant get a compression gauge; any other age leaves the
            // background alone.
            if(manikinAge.equals(HSManikinAge.Adult)) {
                // Target Depth
                if(cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    // Band positions are measured down from the top on a 70-unit scale: height
                    // minus 20/70 is 50/70 down, height minus 10/70 is 60/70 down. At 700px the
                    // band spans 500 to 600px, matching depths 50 to 60.
                    float normalStart = (getHeight() - (getHeight() * ((float) 20 / 70)));
                    float normalEnd = (getHeight() - (getHeight() * ((float) 10 / 70)));
                    // On the 62-unit cube scale, 12/62 and 2/62 place the edges at 50/62 and 60/62
                    // of the height, so they still match depths 50 to 60.
                    if(cubeState) {
                        normalStart = (getHeight() - (getHeight() * ((float) 12 / 62)));
                        normalEnd = (getHeight() - (getHeight() * ((float) 2 / 62)));
                    }
                    // Band colour; the same black_15 shade is used for every target band in this
                    // view.
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, normalStart, widthDp, normalEnd), paint);

                    Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(bold);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textZoomSize);


                    // Labels sit just right of the bar. x adds a quarter of the text width as a
                    // gap, and y reuses that quarter-width as a baseline offset below the band
                    // edge. For example, a 20px-wide label lands 5px right of the bar and 5px
                    // below its edge.
                    canvas.drawText("5cm", widthDp + (textPaint.measureText("5cm") / 4), normalStart + (textPaint.measureText("5cm") / 4), textPaint);
                    canvas.drawText("6cm", widthDp + (textPaint.measureText("6cm") / 4), normalEnd + (textPaint.measureText("6cm") / 4), textPaint);
                } else if(cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    // ARC_2016 Adult band starts at depth 50 (50/62 with the cube flag) and runs
                    // to the bottom, so it has no upper edge and only one label.
                    float normalStart = (getHeight() - (getHeight() * ((float) 20 / 70)));
                    if(cubeState) {
                        normalStart = (getHeight() - (getHeight() * ((float) 12 / 62)));
                    }
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    // Bottom edge is the full height, leaving the band open-ended.
                    canvas.drawRect(new RectF(0, normalStart, widthDp, getHeight()), paint);

                    Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(bold);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textZoomSize);


                    canvas.drawText("5cm", widthDp + (textPaint.measureText("5cm") / 4), normalStart + (textPaint.measureText("5cm") / 4), textPaint);
                } else if(cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    // SRFAAC_2018 Adult band: 30/70 and 10/70 measured up from the bottom put the
                    // edges at depths 40 and 60 on the 70-unit scale, labelled 4cm and 6cm.
                    float normalStart = (getHeight() - (getHeight() * ((float) 30 / 70)));
                    float normalEnd = (getHeight() - (getHeight() * ((float) 10 / 70)));
                    if(cubeState) {
                        // These cube-flag fractions keep a denominator of 70, putting the edges at
                        // 48/70 and 68/70 of the height.
                        normalStart = (getHeight() - (getHeight() * ((float) 22 / 70)));
                        normalEnd = (getHeight() - (getHeight() * ((float) 2 / 70)));
                    }
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, normalStart, widthDp, normalEnd), paint);

                    Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(bold);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textZoomSize);


                    canvas.drawText("4cm", widthDp + (textPaint.measureText("4cm") / 4), normalStart + (textPaint.measureText("4cm") / 4), textPaint);
                    canvas.drawText("6cm", widthDp + (textPaint.measureText("6cm") / 4), normalEnd + (textPaint.measureText("6cm") / 4), textPaint);
                }

                // Threshold Depth
                if(maxDepthInitState) {
                    // The cap is taller once depth exceeds 2: height/10 instead of height/12.
                    // getHeight() returns an int, so the division happens in integers before
                    // assignment; for example, 700/12 gives 58, not 58.33.
                    if (depth > 2) {
                        float maximumDepth = getHeight() / 10;

                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp, maximumDepth), 5, 5, paint);

                        // Current depth is measured down from the top, with 70 units as full
                        // height (62 with the cube flag); at 700px a depth of 30 reaches 300px.
                        float currentDepthStart = getHeight() * ((float) depth / 70);
                        if(cubeState) {
                            currentDepthStart = getHeight() * ((float) depth / 62);
                        }
                        // If the fill would end above the start of the 10dp overlap, it collapses
                        // to a black_5 strip from maximumDepth-10dp to maximumDepth; otherwise it
                        // is cigrey. At 700px with 10dp as 20px: depth 30 gives cap 70 and a
                        // cigrey fill from 50 to 300, while depth 1 gives cap 58, current 10 and a
                        // black_5 strip from 38 to 58.
                        if (currentDepthStart < maximumDepth - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            currentDepthStart = maximumDepth;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        // The fill starts 10dp above the cap's bottom edge and is drawn after the
                        // cap, so it covers that strip of the cap with square corners.
                        canvas.drawRoundRect(new RectF(0, maximumDepth - AokSenseLib.convertDpToPixel(10, context), widthDp, currentDepthStart), 0, 0, paint);
                    } else {
                        // At depth 2 or less the same steps run with the shorter height/12 cap;
                        // integer division applies here too.
                        float maximumDepth = getHeight() / 12;

                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp, maximumDepth), 5, 5, paint);

                        float currentDepthStart = getHeight() * ((float) depth / 70);
                        if(cubeState) {
                            currentDepthStart = getHeight() * ((float) depth / 62);
                        }
                        if (currentDepthStart < maximumDepth - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            currentDepthStart = maximumDepth;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        canvas.drawRoundRect(new RectF(0, maximumDepth - AokSenseLib.convertDpToPixel(10, context), widthDp, currentDepthStart), 0, 0, paint);
                    }

                    // Max Depth
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        // Marker turns green when maxDepth is from 50 to 60 inclusive, otherwise
                        // hs_100. Both branches draw a 3dp line at the same place and differ only
                        // in colour.
                        if (this.maxDepth >= 50 && this.maxDepth <= 60) {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.green_100));

                            // Marker top uses the same scale as the fill, so a peak of 55 at 700px
                            // sits at 550px, inside the 500 to 600px band.
                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if(cubeState) {
                                maxDepthStart = getHeight() * ((float) this.maxDepth / 62);
                            }
                            // Keeps the 3dp line inside the view: when its top plus 3dp would pass
                            // the bottom, for example maxDepth 70 giving a top equal to the
                            // height, the line is moved up to sit flush with the bottom edge.
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            // Each marker gets its own new Paint, so the shared paint's colour
                            // does not affect it.
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        } else {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.hs_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if(cubeState) {
                                maxDepthStart = getHeight() * ((float) this.maxDepth / 62);
                            }
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        // ARC_2016 Adult has only a lower bound: 50 or more is green, matching its
                        // open-ended band.
                        if (this.maxDepth >= 50) {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.green_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if(cubeState) {
                                maxDepthStart = getHeight() * ((float) this.maxDepth / 62);
                            }
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        } else {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.hs_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if(cubeState) {
                                maxDepthStart = getHeight() * ((float) this.maxDepth / 62);
                            }
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // SRFAAC_2018 Adult marker is green from 40 to 60 inclusive, the same
                        // range its band covers.
                        if (this.maxDepth >= 40 && this.maxDepth <= 60) {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.green_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if(cubeState) {
                                maxDepthStart = getHeight() * ((float) this.maxDepth / 62);
                            }
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        } else {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.hs_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if(cubeState) {
                                maxDepthStart = getHeight() * ((float) this.maxDepth / 62);
                            }
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        }
                    }
                }
            } else if(manikinAge.equals(HSManikinAge.Child)) {
                // Target Depth
                if(cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.ARC_2016) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    // Child bands always use the 70-unit scale and ignore cubeState. AHA_2019,
                    // ARC_2016 and ERC_2015 share one band from depth 50 to the bottom.
                    float normalStart = (getHeight() - (getHeight() * ((float) 20 / 70)));
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, normalStart, widthDp, getHeight()), paint);

                    Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(bold);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textZoomSize);


                    canvas.drawText("5cm", widthDp + (textPaint.measureText("5cm") / 4), normalStart + (textPaint.measureText("5cm") / 4), textPaint);
                } else if(cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    // KACPR_2015 Child band: 30/70 up from the bottom is depth 40, running to the
                    // bottom, labelled 4cm.
                    float normalStart = (getHeight() - (getHeight() * ((float) 30 / 70)));
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, normalStart, widthDp, getHeight()), paint);

                    Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(bold);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textZoomSize);


                    canvas.drawText("4cm", widthDp + (textPaint.measureText("4cm") / 4), normalStart + (textPaint.measureText("4cm") / 4), textPaint);
                } else if(cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    // SRFAAC_2018 Child band spans depths 40 to 50, labelled 4cm and 5cm.
                    float normalStart = (getHeight() - (getHeight() * ((float) 30 / 70)));
                    float normalEnd = (getHeight() - (getHeight() * ((float) 20 / 70)));
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRect(new RectF(0, normalStart, widthDp, normalEnd), paint);

                    Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(bold);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textZoomSize);


                    canvas.drawText("4cm", widthDp + (textPaint.measureText("4cm") / 4), normalStart + (textPaint.measureText("4cm") / 4), textPaint);
                    canvas.drawText("5cm", widthDp + (textPaint.measureText("5cm") / 4), normalEnd + (textPaint.measureText("5cm") / 4), textPaint);
                }

                // Threshold Depth
                if(maxDepthInitState) {
                    if (depth > 2) {
                        // Same cap, overlap and collapse rules as the Adult branch, but the fill
                        // below always uses the 70-unit scale.
                        float maximumDepth = getHeight() / 10;

                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp, maximumDepth), 5, 5, paint);

                        float currentDepthStart = getHeight() * ((float) depth / 70);
                        if (currentDepthStart < maximumDepth - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            currentDepthStart = maximumDepth;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        canvas.drawRoundRect(new RectF(0, maximumDepth - AokSenseLib.convertDpToPixel(10, context), widthDp, currentDepthStart), 0, 0, paint);
                    } else {
                        float maximumDepth = getHeight() / 12;

                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp, maximumDepth), 5, 5, paint);

                        float currentDepthStart = getHeight() * ((float) depth / 70);
                        if (currentDepthStart < maximumDepth - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            currentDepthStart = maximumDepth;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        canvas.drawRoundRect(new RectF(0, maximumDepth - AokSenseLib.convertDpToPixel(10, context), widthDp, currentDepthStart), 0, 0, paint);
                    }

                    // Max Depth
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.ARC_2016) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        // AHA_2019, ARC_2016 and ERC_2015 Child marker is green at 50 or more,
                        // matching that group's open-ended band.
                        if (this.maxDepth >= 50) {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.green_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        } else {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.hs_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        // KACPR_2015 Child marker is green at 40 or more.
                        if (this.maxDepth >= 40) {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.green_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        } else {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.hs_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        }
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        // SRFAAC_2018 Child marker is green from 40 to 50 inclusive.
                        if (this.maxDepth >= 40 && this.maxDepth <= 50) {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.green_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        } else {
                            Paint maxDepthPaint = new Paint();
                            maxDepthPaint.setAntiAlias(true);
                            maxDepthPaint.setStyle(Paint.Style.FILL);
                            maxDepthPaint.setColor(context.getResources().getColor(R.color.hs_100));

                            float maxDepthStart = getHeight() * ((float) this.maxDepth / 70);
                            if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                                maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                            }
                            canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                        }
                    }
                }
            } else if(manikinAge.equals(HSManikinAge.Infant)) {
                // Target Depth
                float normalStart = (getHeight() - (getHeight() * ((float) 15 / 55)));
                // Infant uses one band for every guideline, on a 55-unit scale: height minus 15/55
                // is depth 40, so at 550px the band runs from 400px to the bottom.
                paint.setColor(context.getResources().getColor(R.color.black_15));
                canvas.drawRect(new RectF(0, normalStart, widthDp, getHeight()), paint);

                Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                TextPaint textPaint = new TextPaint();
                textPaint.setTypeface(bold);
                textPaint.setAntiAlias(true);
                textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                textPaint.setTextSize(textZoomSize);


                canvas.drawText("4cm", widthDp + (textPaint.measureText("4cm") / 4), normalStart + (textPaint.measureText("4cm") / 4), textPaint);

                // Threshold Depth
                if(maxDepthInitState) {
                    if (depth > 2) {
                        float maximumDepth = getHeight() / 10;

                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp, maximumDepth), 5, 5, paint);

                        // The 55-unit scale moves the same depth further down than the adult
                        // scale; at 550px, depth 30 reaches 300px instead of about 236px.
                        float currentDepthStart = getHeight() * ((float) depth / 55);
                        if (currentDepthStart < maximumDepth - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            currentDepthStart = maximumDepth;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        canvas.drawRoundRect(new RectF(0, maximumDepth - AokSenseLib.convertDpToPixel(10, context), widthDp, currentDepthStart), 0, 0, paint);
                    } else {
                        float maximumDepth = getHeight() / 12;

                        if (recoil) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }
                        canvas.drawRoundRect(new RectF(0, 0, widthDp, maximumDepth), 5, 5, paint);

                        float currentDepthStart = getHeight() * ((float) depth / 55);
                        if (currentDepthStart < maximumDepth - AokSenseLib.convertDpToPixel(10, context)) {
                            paint.setColor(context.getResources().getColor(R.color.black_5));
                            currentDepthStart = maximumDepth;
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.cigrey));
                        }
                        canvas.drawRoundRect(new RectF(0, maximumDepth - AokSenseLib.convertDpToPixel(10, context), widthDp, currentDepthStart), 0, 0, paint);
                    }

                    // Max Depth
                    if (this.maxDepth >= 40) {
                        // Infant marker is green at 40 or more for every guideline; placement uses
                        // the 55-unit scale and the same bottom clamp.
                        Paint maxDepthPaint = new Paint();
                        maxDepthPaint.setAntiAlias(true);
                        maxDepthPaint.setStyle(Paint.Style.FILL);
                        maxDepthPaint.setColor(context.getResources().getColor(R.color.green_100));

                        float maxDepthStart = getHeight() * ((float) this.maxDepth / 55);
                        if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                            maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                        }
                        canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                    } else {
                        Paint maxDepthPaint = new Paint();
                        maxDepthPaint.setAntiAlias(true);
                        maxDepthPaint.setStyle(Paint.Style.FILL);
                        maxDepthPaint.setColor(context.getResources().getColor(R.color.hs_100));

                        float maxDepthStart = getHeight() * ((float) this.maxDepth / 55);
                        if ((maxDepthStart + AokSenseLib.convertDpToPixel(3, context)) > getHeight()) {
                            maxDepthStart = getHeight() - AokSenseLib.convertDpToPixel(3, context);
                        }
                        canvas.drawRoundRect(new RectF(0, maxDepthStart, widthDp, maxDepthStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, maxDepthPaint);
                    }
                }
            }
        } else if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)) {
            // Adult and Child share one breath gauge on an 800-unit scale measured up from the
            // bottom; Infant gets its own 100-unit gauge.
            if(manikinAge.equals(HSManikinAge.Adult) || manikinAge.equals(HSManikinAge.Child)) {
                // Target Breath Volume
                float normalStart = (getHeight() - (getHeight() * ((float) 15 / 20)));
                // 15/20 and 10/20 of the 800 scale are 600 and 400, so at 800px the band runs from
                // 200px down to 400px, labelled 600ml and 400ml.
                float normalEnd = (getHeight() - (getHeight() * ((float) 10 / 20)));

                // Normal
                paint.setColor(context.getResources().getColor(R.color.black_15));
                // Unlike the compression bands, the breath bands are drawn with 5px rounded
                // corners.
                canvas.drawRoundRect(new RectF(0, normalStart, widthDp, normalEnd), 5, 5, paint);

                Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                TextPaint textPaint = new TextPaint();
                textPaint.setTypeface(bold);
                textPaint.setAntiAlias(true);
                textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                textPaint.setTextSize(textZoomSize);


                // The upper label gets the quarter-width baseline offset below its edge, like the
                // compression labels.
                canvas.drawText("600ml", widthDp + (textPaint.measureText("600ml") / 4), normalStart + (textPaint.measureText("600ml") / 4), textPaint);
                // The lower label's baseline sits exactly on normalEnd, so its text rests just
                // above that edge rather than below it.
                canvas.drawText("400ml", widthDp + (textPaint.measureText("400ml") / 4), normalEnd, textPaint);

                // Breath Volume
                paint.setColor(context.getResources().getColor(R.color.black_60));
                // Fill runs from the current level down to the bottom and does not wait for
                // maxVolumeInitState; volume 0 gives a top equal to the height and draws nothing,
                // and volume 400 fills the lower half.
                float currentVolumeStart = getHeight() - (getHeight() * ((float) this.volume / 800));
                canvas.drawRoundRect(new RectF(0, currentVolumeStart, widthDp,getHeight()), 0, 0, paint);

                // Max Volume
                if(maxVolumeInitState) {
                    // Marker colour follows the caller's volumeScore, not a range check in this
                    // view.
                    if (volumeScore) {
                        paint.setColor(context.getResources().getColor(R.color.green_100));
                    } else {
                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                    }

                    // Measured up from the bottom like the fill, with the 3dp line hanging below
                    // that level; at 800px, maxVolume 600 puts the line from 200px to 200px plus
                    // 3dp.
                    float maxVolumeStart = getHeight() - (getHeight() * ((float) this.maxVolume / 800));
                    canvas.drawRoundRect(new RectF(0, maxVolumeStart, widthDp, maxVolumeStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, paint);
                }
            } else if(manikinAge.equals(HSManikinAge.Infant)) {
                // Infant
                if(cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    // Target Breath Volume
                    float normalStart = (getHeight() - (getHeight() * ((float) 5 / 10)));
                    // SRFAAC_2018 Infant band on the 100-unit scale spans volumes 50 down to 30;
                    // at 500px it runs from 250px to 350px.
                    float normalEnd = (getHeight() - (getHeight() * ((float) 3 / 10)));

                    // Normal
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRoundRect(new RectF(0, normalStart, widthDp, normalEnd), 5, 5, paint);

                    Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(bold);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textZoomSize);


                    // Labels follow the same rule as the adult breath gauge: offset baseline for
                    // the upper edge, baseline on the edge for the lower one.
                    canvas.drawText("50ml", widthDp + (textPaint.measureText("50ml") / 4), normalStart + (textPaint.measureText("50ml") / 4), textPaint);
                    canvas.drawText("30ml", widthDp + (textPaint.measureText("30ml") / 4), normalEnd, textPaint);

                    // Breath Volume
                    paint.setColor(context.getResources().getColor(R.color.black_60));
                    // Infant fill uses the 100-unit scale, so volume 50 fills half the height.
                    float currentVolumeStart = getHeight() - (getHeight() * ((float) this.volume / 100));
                    canvas.drawRoundRect(new RectF(0, currentVolumeStart, widthDp, getHeight()), 0, 0, paint);

                    // Max Volume
                    if (maxVolumeInitState) {
                        if (volumeScore) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }

                        // Marker placement matches the fill's 100-unit scale; colour again comes
                        // from volumeScore.
                        float maxVolumeStart = getHeight() - (getHeight() * ((float) this.maxVolume / 100));
                        canvas.drawRoundRect(new RectF(0, maxVolumeStart, widthDp, maxVolumeStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, paint);
                    }
                } else {
                    // Target Breath Volume
                    float normalStart = (getHeight() - (getHeight() * ((float) 7 / 10)));
                    // Every other guideline gets an Infant band from volume 70 down to 50 on the
                    // 100-unit scale; at 500px that is 150px to 250px.
                    float normalEnd = (getHeight() - (getHeight() * ((float) 5 / 10)));

                    // Normal
                    paint.setColor(context.getResources().getColor(R.color.black_15));
                    canvas.drawRoundRect(new RectF(0, normalStart, widthDp, normalEnd), 5, 5, paint);

                    Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(bold);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(context.getResources().getColor(R.color.cigrey));
                    textPaint.setTextSize(textZoomSize);


                    // Same label placement as the SRFAAC_2018 Infant gauge, with 70ml on the upper
                    // edge and 50ml on the lower.
                    canvas.drawText("70ml", widthDp + (textPaint.measureText("70ml") / 4), normalStart + (textPaint.measureText("70ml") / 4), textPaint);
                    canvas.drawText("50ml", widthDp + (textPaint.measureText("50ml") / 4), normalEnd, textPaint);

                    // Breath Volume
                    paint.setColor(context.getResources().getColor(R.color.black_60));
                    // Fill from the current level to the bottom on the 100-unit scale, drawn
                    // whether or not a peak has been set.
                    float currentVolumeStart = getHeight() - (getHeight() * ((float) this.volume / 100));
                    canvas.drawRoundRect(new RectF(0, currentVolumeStart, widthDp,getHeight()), 0, 0, paint);

                    // Max Volume
                    if (maxVolumeInitState) {
                        if (volumeScore) {
                            paint.setColor(context.getResources().getColor(R.color.green_100));
                        } else {
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                        }

                        // Marker top sits at maxVolume on the 100-unit scale; for example, 60 at
                        // 500px places it at 200px.
                        float maxVolumeStart = getHeight() - (getHeight() * ((float) this.maxVolume / 100));
                        canvas.drawRoundRect(new RectF(0, maxVolumeStart, widthDp, maxVolumeStart + AokSenseLib.convertDpToPixel(3, context)), 0, 0, paint);
                    }
                }
            }
        }
    }
}
