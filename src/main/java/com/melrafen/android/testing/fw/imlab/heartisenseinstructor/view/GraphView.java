/*
 * Renders one CPR practice cycle as a time chart. Each chest compression is a narrow bar and each
 * breath is a wider bar, colored green or grey by whether its values fall inside the ranges set by
 * the manikin age and CPR guideline, with triangle markers for misses, horizontal limit lines,
 * value labels, a time axis and a shaded end box. Callers pass the per-cycle rows to
 * updateDetailStudentData, then call updateCycleIndex, which reads the chosen row's compression
 * and breath JSON arrays to find the time span, turns it into a pixel width and requests layout
 * and redraw. onMeasure reports that width; onDraw parses the same JSON strings again and maps
 * time to x and depth or volume to y.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.algorithm.AokSenseLib;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.CPR_GUIDELINE;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper;
import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State flows one way: the update methods fill the fields, onMeasure reads width, and onDraw reads
 * the rest. Nothing is recomputed from the layout except the height.
 */
public class GraphView extends View {

    /**
     * Density-independent pixels per time unit on the x axis. A time of 5 maps to 250 dp before
     * conversion to pixels, and the same factor sets the view width and the hand-off bar length.
     */
    private float DATA_POINT_SCALE = 50;
    /**
     * Measured size in pixels. width stays 300 until updateCycleIndex replaces it, and height is
     * overwritten on every onMeasure, so the initial 300 for height is never reported.
     */
    private float width = 300, height = 300;
    private Context context;
    /**
     * Index into studentDetailDbbHelperList of the row being drawn; every list access in this
     * class uses it, so it must be within the list's size.
     */
    private int cycleIndex = 0;
    /**
     * graphStartPoint is the earliest event time and is subtracted from every entry so the cycle
     * starts at x 0. graphSizePoint is end minus start and sizes the axis, the end box and the
     * width.
     */
    private float graphStartPoint = 0f;
    private float graphEndPoint = 0f;
    private float graphSizePoint = 0f;
    /**
     * Created on the first onDraw and reused afterwards, so its color, alpha and stroke width
     * carry over from one draw call to the next and from one drawing step to the next.
     */
    private Paint paint;
    /**
     * Both select the thresholds, markers and labels in onDraw. They are only set by
     * updateCycleIndex, and a null value makes the first check in onDraw throw, which the catch
     * there logs before anything else is drawn.
     */
    private HSManikinAge hsManikinAge;
    private CPR_GUIDELINE cpr_guideline;
    private StudentMainDbHelper studentMainDbHelper;
    /**
     * One row per cycle. onDraw reads compress_graph_array and breath_graph_array as JSON array
     * strings, plus hand_off_time, from the row at cycleIndex, and for cycle 0 also peeks at the
     * next row.
     */
    private List<StudentDetailDbbHelper> studentDetailDbbHelperList;

    /**
     * Only consulted when the guideline is none of the explicitly named ones; it then chooses
     * between the open-ended and the two-sided compression depth range.
     */
    private boolean bystandrd;

    private ArrayList<Integer> cycleStartPointArrayList = new ArrayList<>();

    /**
     * All four constructors run init, so context is set whichever way the view is created,
     * inflated from XML or built in code.
     */
    public GraphView(Context context) {
        super(context);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The stored context is used for every dp-to-pixel conversion, color, string and dimension
     * lookup in this class.
     */
    void init(Context context) {
        this.context = context;
    }

    public void updateMainStudentData(StudentMainDbHelper studentMainDbHelper) {
        this.studentMainDbHelper = studentMainDbHelper;
    }

    /**
     * The list is kept by reference, not copied. It must be set before updateCycleIndex, because
     * that method indexes into it at once and a null list throws there.
     */
    public void updateDetailStudentData(List<StudentDetailDbbHelper> studentDetailDbbHelperArrayList) {
        this.studentDetailDbbHelperList = studentDetailDbbHelperArrayList;
    }

    /**
     * Derives the cycle's time span from its compression and breath arrays, then sizes the view
     * from it. Compression entries set the start, and breath entries, when present, set the end,
     * since breaths follow the compressions. A cycleIndex outside the list throws
     * IndexOutOfBoundsException before any field other than the four copied here changes.
     */
    public void updateCycleIndex(int cycleIndex, boolean bystander_on, HSManikinAge hsManikinAge, CPR_GUIDELINE cpr_guideline) {
        this.cycleIndex = cycleIndex;
        this.bystandrd = bystander_on;
        this.hsManikinAge = hsManikinAge;
        this.cpr_guideline = cpr_guideline;

        // -1 marks "not found yet", so the breath section below can tell whether compressions
        // already supplied a start time.
        double graph_start_time = -1;
        double graph_end_time = -1;
        boolean isBreathNull = true;

        // JSON errors are caught per array, so a malformed compression string still lets the
        // breath string set the times.
        String graph_compress_array = studentDetailDbbHelperList.get(cycleIndex).compress_graph_array;
        if (graph_compress_array != null) {
            try {
                JSONArray compressJsonArray = new JSONArray(graph_compress_array);
                if (compressJsonArray.length() > 0) {
                    // The first compression entry fixes the start of the graph; entries are
                    // assumed to be in time order.
                    JSONObject compressJsonObject = compressJsonArray.getJSONObject(0);
                    double startTime = compressJsonObject.getDouble("startTimeValue");
                    graph_start_time = startTime;
                    // JSONObject.length() counts the first entry's keys, not array items. When
                    // that entry has more than one key, the end comes from the last array entry.
                    if (compressJsonObject.length() == 1) {
                        double endTime = compressJsonObject.getDouble("endTimeValue");
                        // endTimeValue is added to a start time, so it acts as a duration. For
                        // example, start 12.0 and endTimeValue 0.5 give an end of 12.5.
                        graph_end_time = startTime + endTime;
                    } else {
                        JSONObject compressJsonEndObj = compressJsonArray.getJSONObject(compressJsonArray.length() - 1);
                        double endStartTime = compressJsonEndObj.getDouble("startTimeValue");
                        double endTime = compressJsonEndObj.getDouble("endTimeValue");
                        graph_end_time = endStartTime + endTime;
                    }
                }
            } catch (Exception e) {
                // On a parse failure the values found before the exception are kept; for instance,
                // a start time already read stays even if the end could not be read.
                Log.i("Graph", e.toString());
            }
        }

        String graph_breath_array = studentDetailDbbHelperList.get(cycleIndex).breath_graph_array;
        if (graph_breath_array != null) {
            try {
                JSONArray breathJsonArray = new JSONArray(graph_breath_array);
                if (breathJsonArray.length() > 0) {
                    JSONObject breathJsonObject = breathJsonArray.getJSONObject(0);
                    double startTime = breathJsonObject.getDouble("startTimeValue");
                    // A breath start only becomes the graph start when no compression start was
                    // found, so a cycle made of breaths alone still gets a start time.
                    if (graph_start_time == -1) {
                        graph_start_time = startTime;
                    }
                    // Unlike the compression branch, this checks the array length: a single breath
                    // ends at its own start plus duration, otherwise the last breath's start plus
                    // duration is used.
                    if (breathJsonArray.length() == 1) {
                        double endTime = breathJsonObject.getDouble("endTimeValue");
                        // Whenever breaths exist, their end replaces the compression end, so the
                        // span covers the whole cycle.
                        graph_end_time = startTime + endTime;
                    } else {
                        JSONObject breathJsonEndObj = breathJsonArray.getJSONObject(breathJsonArray.length() - 1);
                        double endStartTime = breathJsonEndObj.getDouble("startTimeValue");
                        double endTime = breathJsonEndObj.getDouble("endTimeValue");
                        graph_end_time = endStartTime + endTime;
                    }
                    // Cleared only after a breath end has been read without exception, so a failed
                    // breath parse is treated like no breaths.
                    isBreathNull = false;
                }
            } catch (Exception e) {
                Log.i("Graph", e.toString());
            }
        }
        // With no breaths the cycle ends in a hand-off pause, whose length is appended. For
        // example, compressions ending at 12.5 with hand_off_time 2 give an end of 14.5.
        if (isBreathNull) {
            graph_end_time = graph_end_time + studentDetailDbbHelperList.get(cycleIndex).hand_off_time;
        }

        graphStartPoint = (float) graph_start_time;
        graphEndPoint = (float) graph_end_time;
        // If neither array yields values, start and end both stay -1 and the span is 0.
        graphSizePoint = (float) (graph_end_time - graph_start_time);
        // Three extra time units leave room for the end box drawn in onDraw. A span of 14.5 gives
        // (14.5 + 3) × 50 = 875 dp, converted to pixels.
        width = AokSenseLib.convertDpToPixel((graphSizePoint + 3) * DATA_POINT_SCALE, context);
        // A layout pass is requested so the new width reaches setMeasuredDimension, then a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Builds a closed triangle path with its base centered on (x, y), 8 dp wide. It is used as a
     * marker where a bar crosses or misses a limit line.
     */
    private Path drawTrianglePath(float x, float y, boolean pointUp) {
        float triangleSize = AokSenseLib.convertDpToPixel(8f, context);
        // 0.865 is close to √3⁄2, so the triangle is roughly equilateral: side 8 dp, height about
        // 6.9 dp.
        float triangleHeight = triangleSize * 0.865f;
        // Canvas y grows downward, so an upward triangle puts its apex at y minus the height and a
        // downward one at y plus the height; the base stays on y in both cases.
        if (pointUp) {
            Path path = new Path();
            path.moveTo(x, y);
            path.lineTo(x - (triangleSize / 2), y);
            path.lineTo(x, y - triangleHeight);
            path.lineTo(x + (triangleSize / 2), y);
            path.lineTo(x, y);
            return path;
        } else {
            Path path = new Path();
            path.moveTo(x, y);
            path.lineTo(x - (triangleSize / 2), y);
            path.lineTo(x, y + triangleHeight);
            path.lineTo(x + (triangleSize / 2), y);
            path.lineTo(x, y);
            return path;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("Graph", "Start Graph");
        // The chart keeps 15 dp free at the bottom for the time axis labels and another 15 dp of
        // padding.
        float padding = AokSenseLib.convertDpToPixel(15f, context);
        // For example, a 200 px tall view at density 1 leaves graphHeight = 200 − 15 − 15 = 170
        // px.
        float graphHeight = getHeight() - AokSenseLib.convertDpToPixel(15f, context) - padding;

        float fontScale = getResources().getConfiguration().fontScale;
        // An sp dimension already includes the user's font scale, so dividing by fontScale keeps
        // the labels at the same size whatever the system text size is.
        float fontSize = getResources().getDimensionPixelSize(R.dimen.text_size_12sp) / fontScale;
        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(tf);
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.cigrey));
        textPaint.setTextSize(fontSize);

        // Each list gets at most one x value per draw: the x of the first compression and of the
        // first drawn breath. The label and guide line loops below rely on them.
        ArrayList<Float> compressXArrayList = new ArrayList<>();
        ArrayList<Float> breathXArrayList = new ArrayList<>();

        // Fill style applies to the bars, the end box and the triangles; drawLine ignores the
        // style and uses the stroke width set below.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }

        // Horizontal guide positions, in fourteenths of the graph height
        float yIndexDepth = graphHeight * (2.0f / 14.0f);
        // Each step of 2⁄14 matches 10 raw depth units in the bar formula below. With graphHeight
        // 140 the guides sit at 20, 60, 80, 100 and 120 px, which are the y values of depth 10,
        // 30, 40, 50 and 60.
        float yIndexHands = graphHeight * (6.0f / 14.0f);
        float yIndexRelease = graphHeight * (8.0f / 14.0f);
        float yIndexVolume = graphHeight * (10.0f / 14.0f);
        float yIndexLine = graphHeight * (12.0f / 14.0f);

        // Without detail rows only the font and paint set-up runs, so the view stays blank.
        if (studentDetailDbbHelperList != null) {
            // The end box spans from 8 dp past the last data time to the right edge. Its right
            // side uses the same expression as width in updateCycleIndex, so it reaches the
            // measured edge.
            float graphEndStart = AokSenseLib.convertDpToPixel((graphSizePoint * DATA_POINT_SCALE + 8), context);
            float graphEndEnd = AokSenseLib.convertDpToPixel(((graphSizePoint + 3) * DATA_POINT_SCALE), context);

            paint.setColor(context.getResources().getColor(R.color.black_60));
            // Alpha 76 of 255 is about 30 % opacity and applies to this end box only.
            paint.setAlpha(76);
            canvas.drawRoundRect(new RectF(graphEndStart, 0, graphEndEnd, graphHeight), 5, 5, paint);

            // One dp of stroke is set once and used by every separator, guide and connector line
            // drawn later.
            float lineWidth = AokSenseLib.convertDpToPixel(1f, context);
            paint.setStrokeWidth(lineWidth);

            paint.setAlpha(255);
            paint.setColor(context.getResources().getColor(R.color.black_30));
            // The cast binds before the division, so the span is truncated first. A span of 14.5
            // gives 14 ⁄ 5 = 2 labels, "5" at 250 dp and "10" at 500 dp; spans under 5 get none.
            int line_count = (int) graphSizePoint / 5;
            for (int i = 1; i <= line_count; i++) {
                int index = i * 5;
                int xPoint = index * (int) DATA_POINT_SCALE;
                // The text baseline is the bottom of the view, so the labels fill the 15 dp strip
                // below the chart; x is measured from the graph start.
                canvas.drawText(String.valueOf(index), AokSenseLib.convertDpToPixel(xPoint, context), getHeight(), textPaint);
            }


            // Width of one compression bar. graph_compress_end adds it to the last bar's x, and
            // the hand-off bar also extends by it.
            float rectWidth = AokSenseLib.convertDpToPixel(8f, context);
            // Any JSON or null error inside this block is logged by the catch at the end, and the
            // drawing steps after the failing one are skipped for this frame.
            try {
                String graph_compress_array = studentDetailDbbHelperList.get(cycleIndex).compress_graph_array;
                // -1 means no compression bar was drawn. This decides between the hand-off bar and
                // the cycle-0 breath bar further down.
                float graph_compress_end = -1;
                String graph_breath_array = studentDetailDbbHelperList.get(cycleIndex).breath_graph_array;
                float graph_breath_start = -1;
                boolean graph_breath_start_set = false;
                if (graph_compress_array != null) {
                    JSONArray compressJsonArray = new JSONArray(graph_compress_array);
                    // Limits the vertical separator line and the label anchor to the first
                    // compression of the cycle.
                    boolean lineDrawn = false;
                    Log.i("Graph", "Not NULl");
                    for (int i = 0; i < compressJsonArray.length(); i++) {
                        JSONObject compressJsonObject = compressJsonArray.getJSONObject(i);
                        // Entries store absolute times; subtracting graphStartPoint, which
                        // updateCycleIndex set from the same arrays, moves the first event to x 0.
                        double startTime = compressJsonObject.getDouble("startTimeValue")-graphStartPoint;
                        double endTime = compressJsonObject.getDouble("endTimeValue");
                        // Depth values are in tenths of the label unit: dividing by 10 gives the
                        // numbers printed beside the guides. A recoil depth of 12 is 1.2, above
                        // the limit of 1.
                        int depth = compressJsonObject.getInt("recoilDepthValue");
                        int maxInDepth = compressJsonObject.getInt("maxDepthValue");
                        // x in pixels. A start 2.4 units after the graph start lands at 120 dp.
                        float sX = AokSenseLib.convertDpToPixel((float) startTime * DATA_POINT_SCALE, context);
                        // A bar is green only when recoil is at most 1 and the maximum depth lies
                        // in the range for this age and guideline; every other case is grey. The
                        // float division makes the limits inclusive: 60 gives 6.0, still in range,
                        // while 61 gives 6.1, out of range.
                        if (hsManikinAge.equals(HSManikinAge.Adult)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                                if (((float) depth / 10.0f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }else {
                                    if (((float) maxInDepth / 10.0f) < 5 || ((float) maxInDepth / 10.0f) > 6) {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    }
                                }
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                                // For this guideline the adult range has no upper limit: any
                                // maximum depth from 5 up, with recoil at most 1, is green.
                                if (((float) depth / 10.0f) > 1 || ((float) maxInDepth / 10.0f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                }
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                                if (((float) depth / 10.0f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }else {
                                    if (((float) maxInDepth / 10.0f) < 4 || ((float) maxInDepth / 10.0f) > 6) {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    }
                                }
                            } else {
                                // For guidelines not named above, bystander mode drops the upper
                                // depth limit of 6 and keeps only the minimum of 5.
                                if (bystandrd) {
                                    if (((float) depth / 10.0f) > 1 || ((float) maxInDepth / 10.0f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    }
                                } else {
                                    if (((float) depth / 10.0f) > 1) {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    }else {
                                        if (((float) maxInDepth / 10.0f) < 5 || ((float) maxInDepth / 10.0f) > 6) {
                                            paint.setColor(context.getResources().getColor(R.color.black_30));
                                        } else {
                                            paint.setColor(context.getResources().getColor(R.color.green_90));
                                        }
                                    }
                                }
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Child)) {
                            // The child ranges are 5 and up, 4 and up, 4 to 5, or, for other
                            // guidelines, the same bystander rule as for adults.
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015) || cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                                if (((float) depth / 10.0f) > 1 || ((float) maxInDepth / 10.0f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                }
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                                if (((float) depth / 10.0f) > 1 || ((float) maxInDepth / 10.0f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                }
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                                if (((float) depth / 10.0f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }else {
                                    if (((float) maxInDepth / 10.0f) < 4 || ((float) maxInDepth / 10.0f) > 5) {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    }
                                }
                            }else {
                                if (bystandrd) {
                                    if (((float) depth / 10.0f) > 1 || ((float) maxInDepth / 10.0f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    }
                                } else {
                                    if (((float) depth / 10.0f) > 1) {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    }else {
                                        if (((float) maxInDepth / 10.0f) < 5 || ((float) maxInDepth / 10.0f) > 6) {
                                            paint.setColor(context.getResources().getColor(R.color.black_30));
                                        } else {
                                            paint.setColor(context.getResources().getColor(R.color.green_90));
                                        }
                                    }
                                }
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Infant)) {
                            // For this guideline the guide lines are drawn with whatever color the
                            // paint holds from the previous iteration, then the bar color is set.
                            if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                                canvas.drawLine(0, yIndexHands, getWidth(), yIndexHands, paint);
                                canvas.drawLine(0, yIndexRelease, getWidth(), yIndexRelease, paint);
                                // The infant range here is 3 to 4, with recoil at most 1; for
                                // other guidelines it is 4 and up.
                                if (((float) depth / 10.0f) > 1 || ((float) maxInDepth / 10.0f) < 3 || ((float) maxInDepth / 10.0f) > 4) {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                }
                            }else {
                                if (((float) depth / 10.0f) > 1 || ((float) maxInDepth / 10.0f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                }
                            }
                        }

                        float cornerRadius = AokSenseLib.convertDpToPixel(5f, context);
                        // A bar runs down from its recoil depth to its maximum depth, each taken
                        // as a fraction of 70 raw units. With graphHeight 140, depth 5 and
                        // maxInDepth 55, the bar spans y 10 to 110.
                        canvas.drawRoundRect(new RectF(sX, graphHeight * ((float) depth / 70f), sX + rectWidth, graphHeight * ((float) maxInDepth / 70f)), cornerRadius, cornerRadius, paint);
                        Log.i("Depth Bar", graphHeight * ((float) depth / 70f) + " " + graphHeight * ((float) maxInDepth / 70f));
                        // This up triangle at the recoil guide is drawn for every age; it is the
                        // only recoil marker for infants. The adult and child blocks below repeat
                        // it at the same place.
                        if (((float) depth / 10.0f) > 1) {
                            //Draw Top Triangle
                            paint.setColor(context.getResources().getColor(R.color.hs_100));
                            canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                        }
                        // Misses are marked at the limit line they cross: a downward triangle at
                        // the lower limit when the bar is too shallow, an upward one at the upper
                        // limit when it is too deep. For adults under the first group, a maximum
                        // of 45 gives a downward marker at the 5 line.
                        if (hsManikinAge.equals(HSManikinAge.Adult)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                                if(((float) depth / 10.0f) > 1){
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                }
                                if (((float) maxInDepth / 10.0f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexVolume, false), paint);
                                } else if (((float) maxInDepth / 10.0f) > 6) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexLine, true), paint);
                                }
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                                if (((float) depth / 10.0f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                }

                                if (((float) maxInDepth / 10.0f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexVolume, false), paint);
                                }
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                                if (((float) depth / 10.0f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                }
                                // With the wider 4-to-6 range, a shallow bar is flagged at the 4
                                // guide (yIndexRelease) rather than the 5 guide.
                                if (((float) maxInDepth / 10.0f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexRelease, false), paint);
                                } else if (((float) maxInDepth / 10.0f) > 6) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexLine, true), paint);
                                }
                            } else {
                                if (bystandrd) {
                                    if (((float) depth / 10.0f) > 1) {
                                        //Draw Top Triangle
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                    }
                                    if (((float) maxInDepth / 10.0f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexVolume, false), paint);
                                    }
                                } else {
                                    if (((float) depth / 10.0f) > 1) {
                                        //Draw Top Triangle
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                    }
                                    if (((float) maxInDepth / 10.0f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexVolume, false), paint);
                                    } else if (((float) maxInDepth / 10.0f) > 6) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexLine, true), paint);
                                    }
                                }
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Child)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)  || cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                                if (((float) depth / 10.0f) > 1) {
                                    //Draw Top Triangle
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                }
                                if (((float) maxInDepth / 10.0f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexVolume, false), paint);
                                }
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                                if (((float) depth / 10.0f) > 1) {
                                    //Draw Top Triangle
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                }
                                if (((float) maxInDepth / 10.0f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexRelease, false), paint);
                                }
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                                if (((float) depth / 10.0f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                }
                                if (((float) maxInDepth / 10.0f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexRelease, false), paint);
                                } else if (((float) maxInDepth / 10.0f) > 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexVolume, true), paint);
                                }
                            } else {
                                if (bystandrd) {
                                    if (((float) depth / 10.0f) > 1) {
                                        //Draw Top Triangle
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                    }
                                    if (((float) maxInDepth / 10.0f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexVolume, false), paint);
                                    }
                                } else {
                                    if (((float) depth / 10.0f) > 1) {
                                        //Draw Top Triangle
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexDepth, true), paint);
                                    }
                                    if (((float) maxInDepth / 10.0f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexVolume, false), paint);
                                    } else if (((float) maxInDepth / 10.0f) > 6) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexLine, true), paint);
                                    }
                                }
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Infant)) {
                            // Infant markers: under SRFAAC_2018, a maximum below 3 gives a
                            // downward triangle at the 3 guide and one above 4 an upward triangle
                            // at the 4 guide; otherwise only a shortfall below 4 is marked.
                            if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                                if (((float) maxInDepth / 10.0f) < 3){
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexHands, false), paint);
                                } else if (((float) maxInDepth / 10.0f) > 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexRelease, true), paint);
                                }
                            }else{
                                if (((float) maxInDepth / 10.0f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + (rectWidth / 2), yIndexRelease, false), paint);
                                }
                            }
                        }
                        Log.i("GraphViewCompress", sX + " " + startTime + "," + endTime + "," + depth + "," + maxInDepth);

                        // The separator is set black_30 here, so the next loop iteration starts
                        // with this color until a bar color replaces it.
                        if (!lineDrawn) {
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                            canvas.drawLine(sX, 0, sX, graphHeight, paint);
                            compressXArrayList.add(sX);
                            lineDrawn = true;
                        }
                        // Overwritten on every entry, so after the loop it holds the right edge of
                        // the last compression bar in pixels.
                        graph_compress_end = sX + rectWidth;
                    }
                }
                if (graph_breath_array != null) {
                    JSONArray breathJsonArray = new JSONArray(graph_breath_array);
                    boolean lineDrawn = false;
                    Log.i("Graph", "Not NULl");
                    for (int i = 0; i < breathJsonArray.length(); i++) {
                        JSONObject breathJsonObject = breathJsonArray.getJSONObject(i);
                        // Shifted by the same start as the compressions, so breaths share their
                        // time axis.
                        double startTime = breathJsonObject.getDouble("startTimeValue")-graphStartPoint;
                        Log.i("GraphViewBreath", startTime + " Start Time");
                        double endTime = breathJsonObject.getDouble("endTimeValue");
                        Log.i("GraphViewBreath", startTime + "," + endTime);
                        int vol = breathJsonObject.getInt("volumeValue");
                        Log.i("GraphViewBreath", startTime + "," + endTime + "," + vol);
                        float sX = AokSenseLib.convertDpToPixel((float) startTime * DATA_POINT_SCALE, context);
                        // This local width shadows the field and leaves the measured width alone.
                        // endTimeValue is a duration here: 1.2 units gives a 60 dp wide bar.
                        float width = AokSenseLib.convertDpToPixel((float) (endTime) * DATA_POINT_SCALE, context);
                        // Breaths without duration are not drawn
                        if (width == 0) {
                            // Skipping here also skips the separator line and graph_breath_start,
                            // so those follow the first breath with a non-zero duration.
                            continue;
                        }
                        //Draw Breath
                        float barHeight;
                        // barHeight is the volume on a 0-to-70 scale, which is divided by 70 again
                        // below. In effect the bar height is vol⁄100 of maxBarHeight for infants
                        // and vol⁄1000 otherwise.
                        if (hsManikinAge.equals(HSManikinAge.Infant)) {
                            if (cpr_guideline != null) {
                                barHeight = (float) vol / 100f * 70f;
                                if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                                    if (vol >= 30 && vol <= 50) {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    }
                                } else {
                                    if (vol >= 50 && vol <= 70) {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    }
                                }
                            } else {
                                // With no guideline an infant breath gets zero height, and the
                                // paint keeps whatever color it last had.
                                barHeight = 0;
                            }
                        } else {
                            barHeight = (float) vol / 1000f * 70f;
                            // Guidelines whose getRawValue() is 8 or more use the 400–600 volume
                            // range; the rest use 350–700. Both ends are inclusive.
                            if (cpr_guideline.getRawValue() >= 8) {
                                if (vol >= 400 && vol <= 600) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else {
                                if (vol >= 350 && vol <= 700) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            }
                        }
                        // Bars grow up from the graph bottom. For raw value 8 or more and
                        // graphHeight 140, maxBarHeight is 100. A volume of 600 then reaches y 140
                        // − 60 = 80, the line labeled 600, and 400 reaches y 100, the line labeled
                        // 400.
                        float maxBarHeight = hsManikinAge.equals(HSManikinAge.Infant) || cpr_guideline.getRawValue() < 8
                                ? graphHeight - yIndexRelease
                                : graphHeight - graphHeight * (4.0f / 14.0f);
                        float cornerRadius = AokSenseLib.convertDpToPixel(2f, context);
                        canvas.drawRoundRect(new RectF(sX, graphHeight - maxBarHeight * (barHeight / 70f), sX + width, graphHeight), cornerRadius, cornerRadius, paint);
                        // Too much volume gets a downward triangle at the upper line, too little
                        // an upward triangle at the lower line, centered on the bar.
                        if (hsManikinAge.equals(HSManikinAge.Infant)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                                if (vol > 50) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + width / 2, yIndexRelease, false), paint);
                                } else if (vol < 30) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + width / 2, yIndexLine, true), paint);
                                }
                            } else {
                                if (vol > 70) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + width / 2, yIndexRelease, false), paint);
                                } else if (vol < 50) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + width / 2, yIndexLine, true), paint);
                                }
                            }
                        } else {
                            if (cpr_guideline.getRawValue() >= 8) {
                                if (vol > 600) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + width / 2, yIndexRelease, false), paint);
                                } else if (vol < 400) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + width / 2, yIndexVolume, true), paint);
                                }
                            } else {
                                if (vol > 700) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + width / 2, yIndexRelease, false), paint);
                                } else if (vol < 350) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(sX + width / 2, yIndexLine, true), paint);
                                }
                            }
                        }
                        // As for compressions, only the first drawn breath gets a separator line,
                        // and its x anchors the volume labels and ends the guide lines.
                        if (!lineDrawn) {
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                            canvas.drawLine(sX, 0, sX, graphHeight, paint);
                            breathXArrayList.add(sX);
                            lineDrawn = true;
                        }
                        // Records where the breaths begin; the cycle-0 gap bar below starts there
                        // when the cycle has no compressions.
                        if (!graph_breath_start_set) {
                            graph_breath_start = sX;
                            graph_breath_start_set = true;
                        }
                    }
                } else {
                    graph_breath_start = -1;
                }
                // The pause after the compressions is shown as a 20 dp tall bar starting at the
                // right edge of the last compression bar.
                if (graph_compress_end != -1) {
                    float handOff = studentDetailDbbHelperList.get(cycleIndex).hand_off_time;
                    Log.i("GraphView", "Handoff " + handOff);
                    if (handOff > 0) {
                        float rwidth = AokSenseLib.convertDpToPixel(handOff * DATA_POINT_SCALE, context);
                        // The bar is handOff × 50 dp plus one bar width long. At density 1, with
                        // the last bar ending at 600 px and a 2-unit pause, it ends at 600 + 100 +
                        // 8 = 708 px, unless clamped.
                        float ax= graph_compress_end + rwidth + rectWidth;
                        if (ax>graphEndStart) {
                            // Clamping keeps the pause bar out of the shaded end box.
                            ax = graphEndStart;
                        }
                        Log.i("Graph End",ax+" "+graphEndStart);
                        paint.setColor(context.getResources().getColor(R.color.black_30));
                        canvas.drawRoundRect(new RectF(graph_compress_end, yIndexDepth, ax, yIndexDepth+AokSenseLib.convertDpToPixel(20f, context)), 5, 5, paint);
                        paint.setColor(context.getResources().getColor(R.color.black_30));
                        canvas.drawLine(graph_compress_end, 0, graph_compress_end, graphHeight, paint);
                    }
                } else {
                    // With no compressions, only the first cycle shows a bar. It runs from its
                    // first breath to where the next cycle's compressions begin, or to the end of
                    // the span.
                    if (cycleIndex == 0) {
                        if (graph_breath_start_set) {
                            float compress_end;
                            if (cycleIndex + 1 < studentDetailDbbHelperList.size()) {
                                String next_graph_compress_array = studentDetailDbbHelperList.get(cycleIndex + 1).compress_graph_array;
                                if (next_graph_compress_array != null) {
                                    JSONArray compressJsonArray = new JSONArray(next_graph_compress_array);
                                    if (compressJsonArray.length() > 0) {
                                        JSONObject compressJsonObject = compressJsonArray.getJSONObject(0);
                                        double next_compress_start_time = compressJsonObject.getDouble("startTimeValue");
                                        // The next cycle's start time is not shifted by
                                        // graphStartPoint, so this x comes from that row's stored
                                        // time directly.
                                        compress_end = AokSenseLib.convertDpToPixel((float) next_compress_start_time * DATA_POINT_SCALE, context);
                                    } else {
                                        // An empty, missing or absent next compression array falls
                                        // back to the end of this cycle's span.
                                        compress_end = AokSenseLib.convertDpToPixel(graphSizePoint * DATA_POINT_SCALE, context);
                                    }
                                } else {
                                    compress_end = AokSenseLib.convertDpToPixel(graphSizePoint * DATA_POINT_SCALE, context);
                                }
                            } else {
                                compress_end = AokSenseLib.convertDpToPixel(graphSizePoint * DATA_POINT_SCALE, context);
                            }
                            // Same clamp as for the pause bar: the bar stops where the end box
                            // begins.
                            if (compress_end > graphEndStart) {
                                compress_end = graphEndStart;
                            }
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                            canvas.drawRoundRect(new RectF(graph_breath_start, yIndexDepth, compress_end, yIndexDepth + AokSenseLib.convertDpToPixel(20f, context)), 5, 5, paint);
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                            canvas.drawLine(graph_compress_end, 0, graph_compress_end, graphHeight, paint);
                        }
                    }
                }
                float dataLabelY = yIndexDepth + AokSenseLib.convertDpToPixel(30f, context);
                float marginXNormal = AokSenseLib.convertDpToPixel(5f, context);
                float labelSpace = AokSenseLib.convertDpToPixel(15f, context);
                float textStartX = graphEndStart + marginXNormal;
                canvas.drawText(context.getString(R.string.graph_end), textStartX, dataLabelY, textPaint);
                // The cast truncates the span, so 14.5 units is shown as 14.
                canvas.drawText(Integer.toString((int) graphSizePoint)+" "+context.getString(R.string.Feed_timeUnit), textStartX, dataLabelY + labelSpace, textPaint);
                // Sets the guide line color. The label text uses textPaint, so this color serves
                // the horizontal lines and the connector lines below.
                paint.setColor(context.getResources().getColor(R.color.black_30));
                // Runs at most once, at the first compression x. It prints "1" at the recoil guide
                // and the depth limits that match the ranges used for coloring and markers.
                for (int i = 0; i < compressXArrayList.size(); i++) {
                    float xData = compressXArrayList.get(i);
                    canvas.drawText("1"+context.getString(R.string.Feed_depthUnit), xData, yIndexDepth, textPaint);
                    if (hsManikinAge.equals(HSManikinAge.Adult)) {
                        if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                            canvas.drawText("5"+context.getString(R.string.Feed_depthUnit), xData, yIndexVolume, textPaint);
                            canvas.drawText("6"+context.getString(R.string.Feed_depthUnit), xData, yIndexLine, textPaint);
                        }else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                            canvas.drawText("5"+context.getString(R.string.Feed_depthUnit), xData, yIndexVolume, textPaint);
                        }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                            canvas.drawText("4"+context.getString(R.string.Feed_depthUnit), xData, yIndexRelease, textPaint);
                            canvas.drawText("6"+context.getString(R.string.Feed_depthUnit), xData, yIndexLine, textPaint);
                        } else {
                            if (bystandrd) {
                                canvas.drawText("5"+context.getString(R.string.Feed_depthUnit), xData, yIndexVolume, textPaint);
                            } else {
                                canvas.drawText("5"+context.getString(R.string.Feed_depthUnit), xData, yIndexVolume, textPaint);
                                canvas.drawText("6"+context.getString(R.string.Feed_depthUnit), xData, yIndexLine, textPaint);
                            }
                        }
                    } else if (hsManikinAge.equals(HSManikinAge.Child)) {
                        if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015) || cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                            canvas.drawText("5"+context.getString(R.string.Feed_depthUnit), xData, yIndexVolume, textPaint);
                        }else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                            canvas.drawText("4"+context.getString(R.string.Feed_depthUnit), xData, yIndexRelease, textPaint);
                        }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                            canvas.drawText("4"+context.getString(R.string.Feed_depthUnit), xData, yIndexRelease, textPaint);
                            canvas.drawText("5"+context.getString(R.string.Feed_depthUnit), xData, yIndexVolume, textPaint);
                        }else {
                            if (bystandrd) {
                                canvas.drawText("5"+context.getString(R.string.Feed_depthUnit), xData, yIndexVolume, textPaint);
                            } else {
                                canvas.drawText("5"+context.getString(R.string.Feed_depthUnit), xData, yIndexVolume, textPaint);
                                canvas.drawText("6"+context.getString(R.string.Feed_depthUnit), xData, yIndexLine, textPaint);
                            }
                        }
                    } else if (hsManikinAge.equals(HSManikinAge.Infant)) {
                        if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                            canvas.drawText("3"+context.getString(R.string.Feed_depthUnit), xData, yIndexHands, textPaint);
                            canvas.drawText("4"+context.getString(R.string.Feed_depthUnit), xData, yIndexRelease, textPaint);
                        }else {
                            canvas.drawText("4"+context.getString(R.string.Feed_depthUnit), xData, yIndexRelease, textPaint);
                        }
                    }
                }
                // With breaths present, the depth guides run from the left edge to the first
                // breath, and volume labels and connector lines start there and run to the end
                // box.
                if (breathXArrayList.size() > 0) {
                    for (int i = 0; i < breathXArrayList.size(); i++) {
                        float xData = breathXArrayList.get(i);
                        canvas.drawLine(0, yIndexDepth, xData, yIndexDepth, paint);
                        if (hsManikinAge.equals(HSManikinAge.Adult)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                                canvas.drawLine(0, yIndexVolume, xData, yIndexVolume, paint);
                                canvas.drawLine(0, yIndexLine, xData, yIndexLine, paint);
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                                canvas.drawLine(0, yIndexVolume, xData, yIndexVolume, paint);
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                                canvas.drawLine(0, yIndexRelease, xData, yIndexRelease, paint);
                                canvas.drawLine(0, yIndexLine, xData, yIndexLine, paint);
                            }else {
                                canvas.drawLine(0, yIndexVolume, xData, yIndexVolume, paint);
                                canvas.drawLine(0, yIndexLine, xData, yIndexLine, paint);
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Child)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015) || cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                                canvas.drawLine(0, yIndexVolume, xData, yIndexVolume, paint);
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                                canvas.drawLine(0, yIndexRelease, xData, yIndexRelease, paint);
                            }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                                canvas.drawLine(0, yIndexRelease, xData, yIndexRelease, paint);
                                canvas.drawLine(0, yIndexVolume, xData, yIndexVolume, paint);
                            }else {
                                canvas.drawLine(0, yIndexVolume, xData, yIndexVolume, paint);
                                canvas.drawLine(0, yIndexLine, xData, yIndexLine, paint);
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Infant)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                                canvas.drawLine(0, yIndexHands, xData, yIndexHands, paint);
                                // This one line spans the full view width rather than ending at
                                // the first breath or compression.
                                canvas.drawLine(0, yIndexRelease, getWidth(), yIndexRelease, paint);
                            }else {
                                canvas.drawLine(0, yIndexRelease, xData, yIndexRelease, paint);
                            }
                        }
                        // Volume labels are anchored at the first breath x. textStartX − 5 dp
                        // equals graphEndStart, so the connector lines end at the edge of the end
                        // box.
                        if (hsManikinAge.equals(HSManikinAge.Infant)) {
                            canvas.drawText("70"+context.getString(R.string.Feed_volumeUnit), xData, yIndexRelease, textPaint);
                            canvas.drawText("50"+context.getString(R.string.Feed_volumeUnit), xData, yIndexLine, textPaint);
                            canvas.drawLine(xData, yIndexVolume, textStartX - AokSenseLib.convertDpToPixel(5f, context), yIndexRelease, paint);
                            canvas.drawLine(xData, yIndexLine, textStartX - AokSenseLib.convertDpToPixel(5f, context), yIndexLine, paint);
                        } else {
                            // These labels match the bar scale: with raw value 8 or more, 600 is
                            // drawn at the 8⁄14 guide and 400 at the 10⁄14 guide, where bars of
                            // those volumes end.
                            if (cpr_guideline.getRawValue() >= 8) {
                                canvas.drawText("600"+context.getString(R.string.Feed_volumeUnit), xData, yIndexRelease, textPaint);
                                canvas.drawText("400"+context.getString(R.string.Feed_volumeUnit), xData, yIndexVolume, textPaint);
                                canvas.drawLine(xData, yIndexRelease, textStartX - AokSenseLib.convertDpToPixel(5f, context), yIndexRelease, paint);
                                canvas.drawLine(xData, yIndexVolume, textStartX - AokSenseLib.convertDpToPixel(5f, context), yIndexVolume, paint);
                            } else {
                                canvas.drawText("700"+context.getString(R.string.Feed_volumeUnit), xData, yIndexVolume, textPaint);
                                canvas.drawText("350"+context.getString(R.string.Feed_volumeUnit), xData, yIndexLine, textPaint);

                                canvas.drawLine(xData, yIndexVolume, textStartX - AokSenseLib.convertDpToPixel(5f, context), yIndexRelease, paint);
                                canvas.drawLine(xData, yIndexLine, textStartX - AokSenseLib.convertDpToPixel(5f, context), yIndexVolume, paint);
                            }
                        }
                    }
                } else {
                    // Without breaths the guides stop at the right edge of the last compression
                    // bar. If there were no compressions either, graph_compress_end is −1 and the
                    // lines have no length.
                    canvas.drawLine(0, yIndexDepth, graph_compress_end, yIndexDepth, paint);
                    if (hsManikinAge.equals(HSManikinAge.Adult)) {
                        if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                            canvas.drawLine(0, yIndexVolume, graph_compress_end, yIndexVolume, paint);
                            canvas.drawLine(0, yIndexLine, graph_compress_end, yIndexLine, paint);
                        }else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                            canvas.drawLine(0, yIndexVolume, graph_compress_end, yIndexVolume, paint);
                        }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                            canvas.drawLine(0, yIndexRelease, graph_compress_end, yIndexRelease, paint);
                            canvas.drawLine(0, yIndexLine, graph_compress_end, yIndexLine, paint);
                        }else {
                            canvas.drawLine(0, yIndexVolume, graph_compress_end, yIndexVolume, paint);
                            canvas.drawLine(0, yIndexLine, graph_compress_end, yIndexLine, paint);
                        }
                    } else if (hsManikinAge.equals(HSManikinAge.Child)) {
                        if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) || cpr_guideline.equals(CPR_GUIDELINE.ERC_2015) || cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                            canvas.drawLine(0, yIndexVolume, graph_compress_end, yIndexVolume, paint);
                        }else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                            canvas.drawLine(0, yIndexRelease, graph_compress_end, yIndexRelease, paint);
                        }else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                            canvas.drawLine(0, yIndexRelease, graph_compress_end, yIndexRelease, paint);
                            canvas.drawLine(0, yIndexVolume, graph_compress_end, yIndexVolume, paint);
                        }else {
                            canvas.drawLine(0, yIndexVolume, graph_compress_end, yIndexVolume, paint);
                            canvas.drawLine(0, yIndexLine, graph_compress_end, yIndexLine, paint);
                        }
                    } else if (hsManikinAge.equals(HSManikinAge.Infant)) {
                        if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                            canvas.drawLine(0, yIndexHands, graph_compress_end, yIndexHands, paint);
                            canvas.drawLine(0, yIndexRelease, getWidth(), yIndexRelease, paint);
                        }else {
                            canvas.drawLine(0, yIndexRelease, graph_compress_end, yIndexRelease, paint);
                        }
                    }
                }
            } catch (Exception e) {
                // Only the message is logged; whatever was drawn before the failure stays on the
                // canvas for this frame.
                Log.i("Graph", e.toString());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is never read; the view always reports the width computed in
        // updateCycleIndex.
        int heightmode = MeasureSpec.getMode(heightMeasureSpec);
        int heightsize = MeasureSpec.getSize(heightMeasureSpec);

        int heightval;
        // A fixed layout height is used as given, wrap_content is capped at 100 px, and an
        // unconstrained parent also gets 100 px. For example, AT_MOST 400 gives 100 and AT_MOST 80
        // gives 80.
        if (heightmode == MeasureSpec.EXACTLY) {
            heightval = heightsize;
        } else if (heightmode == MeasureSpec.AT_MOST) {
            heightval = Math.min(100, heightsize);
        } else {
            heightval = 100;
        }
        height = heightval;
        // Both values are truncated to whole pixels. Before updateCycleIndex runs, the width is
        // the initial 300.
        setMeasuredDimension((int) width, (int) height);
        Log.i("Graph View Measure", width + " " + height);
    }
}
