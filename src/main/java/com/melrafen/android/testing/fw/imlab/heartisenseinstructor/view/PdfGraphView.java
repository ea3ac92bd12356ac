/*
 * Draws one recorded cycle of compression and breath data as a wide bar chart that is sized in
 * whole 510 dp pages. A caller first passes a cycle index, manikin age, guideline, the bystandrd
 * flag and the record list to updateDetailStudentData. That method parses the cycle's JSON arrays
 * to find its time span, stores everything in fields and returns the page count. onMeasure uses
 * that count for the view size. onDraw reads the same fields to draw reference lines, depth and
 * breath bars, warning triangles, a hand-off bar and labels. Time maps to x at DATA_POINT_SCALE dp
 * per unit after graph_startPoint is subtracted.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no data until updateDetailStudentData runs. Before that, studentDetailDbbHelperList is
 * null, so onDraw draws nothing, and maxTimeBoundary is 0, so onMeasure reports a width of 0.
 */
public class PdfGraphView extends View {

    /**
     * Created on the first onDraw and then reused. Colour, alpha and stroke width from the
     * previous element remain on it, so every element sets its own colour just before it is drawn.
     */
    private Paint paint;
    /**
     * DATA_POINT_SCALE is dp per unit of the JSON time values, so a sample 2 units after
     * graph_startPoint lands at 100 dp. width is the pixel width of the whole plot, span plus 3
     * units, and is set in updateDetailStudentData. height is set to 100 dp in onMeasure.
     */
    private float DATA_POINT_SCALE = 50, width = 300, height = 300;
    /**
     * Per-cycle records. Only the entry at cycleIndex is drawn; the next entry is read only when
     * cycle 0 has breaths but no compression bar.
     */
    private List<StudentDetailDbbHelper> studentDetailDbbHelperList;
    private int cycleIndex = 0, boundaryCount = 0;
    /**
     * graph_startPoint is the absolute time of the earliest sample. It is subtracted from every
     * start time so that the chart begins at x 0. graph_size_point, end minus start, sets the
     * number of time labels, the grey end block and the plot width.
     */
    private float graph_startPoint = 0, graph_endPoint = 0, graph_size_point = 0, graph_timeBoundary = 0;
    /**
     * hsManikinAge, bystandrd and cpr_guideline select the reference lines, colour thresholds,
     * warning triangles and depth labels. onDraw calls equals on hsManikinAge and cpr_guideline
     * outside any try, so both must be non-null once a list has been supplied.
     */
    private HSManikinAge hsManikinAge;
    private boolean bystandrd;
    /**
     * Kept for dp conversion, colours and strings in every draw and measure pass.
     */
    private Context context;
    /**
     * Number of 510 dp widths the plot needs, rounded up. It stays 0 until updateDetailStudentData
     * runs.
     */
    private int maxTimeBoundary = 0;
    private CPR_GUIDELINE cpr_guideline;
    private ArrayList<Integer> cstart = new ArrayList<>();

    /**
     * Each constructor ends in init, so context is set before any draw or measure pass uses it.
     */
    public PdfGraphView(Context context) {
        super(context);
        init(context);
    }

    public PdfGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PdfGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PdfGraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    void init(Context context) {
        this.context = context;
    }

    /**
     * Loads one cycle and returns how many 510 dp pages its plot spans. The span starts at the
     * first compression start, or at the first breath start when there are no compressions. It
     * ends at the last breath's start plus its endTimeValue; with no breaths, it ends at the last
     * compression's end plus hand_off_time. cyclePosition must be a valid index into a non-null
     * list, because get is called outside any try.
     */
    public int updateDetailStudentData(int cyclePosition, HSManikinAge hsManikinAge, boolean bystandrd, CPR_GUIDELINE cpr_guideline, List<StudentDetailDbbHelper> studentDetailDbbHelper_list) {
        this.cycleIndex = cyclePosition;
        this.hsManikinAge = hsManikinAge;
        this.bystandrd = bystandrd;
        this.cpr_guideline = cpr_guideline;
        this.studentDetailDbbHelperList = studentDetailDbbHelper_list;
        // Each object carries startTimeValue and endTimeValue. The end value is added to the start
        // everywhere in this method, so it acts as a duration, not an absolute time.
        String cgraph = studentDetailDbbHelperList.get(cycleIndex).compress_graph_array;
        boolean breathStartfound = false;
        // These locals shadow the fields. -1 means not found yet, and the fields are written only
        // once, at the end.
        double graph_startPoint = -1, graph_endPoint = -1;

        if (cgraph != null) {
            try {
                JSONArray jsonArray = new JSONArray(cgraph);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject;
                    // The code relies on the array being in time order: the first object gives the
                    // start and the last object gives the end.
                    jsonObject = jsonArray.getJSONObject(0);
                    // The compression start takes priority, because the breath block below fills
                    // the start only while it is still -1.
                    graph_startPoint = jsonObject.getDouble("startTimeValue");

                    if (jsonObject.length() == 1) {
                        graph_endPoint = graph_startPoint + jsonObject.getDouble("endTimeValue");

                    } else {
                        double t1, t2;
                        // The end is the last object's start plus its duration, so a start of 12.0
                        // with 0.4 gives 12.4.
                        jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                        t1 = jsonObject.getDouble("startTimeValue");
                        t2 = jsonObject.getDouble("endTimeValue");
                        graph_endPoint = t1 + t2;
                    }
                }
            } catch (Exception ex) {
                // A parse error is only logged. Values read before the error are kept, and values
                // not yet set stay -1.
                Log.i("Graph", ex.toString());
            }
        }

        // Breaths are read second so that, when present, their end replaces the compression end.
        cgraph = studentDetailDbbHelper_list.get(cyclePosition).breath_graph_array;
        if (cgraph != null) {
            try {
                JSONArray jsonArray = new JSONArray(cgraph);
                if (jsonArray.length() > 0) {
                    // k is the first breath's start. It becomes the span start only when no
                    // compression set one.
                    double k = jsonArray.getJSONObject(0).getDouble("startTimeValue");
                    if (graph_startPoint == -1)
                        graph_startPoint = k;

                    // With a single breath, the end is that breath's start plus its duration.
                    // Otherwise the last breath's start plus its duration is used.
                    if (jsonArray.length() == 1) {
                        graph_endPoint = k + jsonArray.getJSONObject(jsonArray.length() - 1).getDouble("endTimeValue");
                    } else {
                        double t1, t2;
                        JSONObject jsonObject1 = jsonArray.getJSONObject(jsonArray.length() - 1);
                        t1 = jsonObject1.getDouble("startTimeValue");
                        t2 = jsonObject1.getDouble("endTimeValue");
                        graph_endPoint = t1 + t2;
                    }
                    // Set only when the breath array is non-empty and parsed this far. It decides
                    // whether hand_off_time is added below.
                    breathStartfound = true;
                }
            } catch (Exception ex) {
                Log.i("Graph", ex.toString());
            }
        }

        // Without breaths, the span is lengthened by hand_off_time, which gives room for the
        // hand-off bar drawn in onDraw before the grey end block. If both arrays are missing or
        // empty, start and end stay -1, and the span equals hand_off_time.
        if (!breathStartfound)
            graph_endPoint = graph_endPoint + studentDetailDbbHelper_list.get(cycleIndex).hand_off_time;

        this.graph_startPoint = (float) graph_startPoint;
        this.graph_endPoint = (float) graph_endPoint;
        // The span in time units: for example, 3.0 to 21.0 gives 18.
        this.graph_size_point = (float) (graph_endPoint - graph_startPoint);
        float pprWidth= AokSenseLib.convertDpToPixel(510, context);
        // The width covers the span plus 3 extra units, which is the right edge of the grey end
        // block in onDraw. Example: a span of 18 gives 50 * 21 = 1050 dp. If dp convert to pixels
        // by one fixed factor, 1050 / 510 is about 2.06, so ceil gives 3 pages.
        width = AokSenseLib.convertDpToPixel(DATA_POINT_SCALE * (graph_size_point + 3), context);
        maxTimeBoundary = (int) Math.ceil(width / pprWidth);
        // Schedules onDraw with the new fields. The returned count is the same value onMeasure
        // multiplies by the page width.
        invalidate();
        return maxTimeBoundary;
    }

    /**
     * Builds a small triangle marker with 8 dp sides, centred on x with its base on y. The height
     * is 0.865 of the side, close to sqrt(3)/2, so the triangle is near equilateral. When pointUp
     * is true the apex points up (toward smaller y); when false it points down.
     */
    private Path drawTrianglePath(float x, float y, boolean pointUp) {
        float triangleSize = AokSenseLib.convertDpToPixel(8, context);
        float triangleHeight = 0.865f * triangleSize;
        if (pointUp) {
            Path path = new Path();
            // The outline runs from the base centre to one corner, the apex, the other corner and
            // back to the start. The fill style therefore covers the whole triangle. A new Path is
            // built on every call.
            path.moveTo(x, y);
            path.lineTo(x - triangleSize / 2, y);
            path.lineTo(x, y - triangleHeight);
            path.lineTo(x + triangleSize / 2, y);
            path.lineTo(x, y);
            return path;
        } else {
            Path path = new Path();
            path.moveTo(x, y);
            path.lineTo(x - triangleSize / 2, y);
            path.lineTo(x, y + triangleHeight);
            path.lineTo(x + triangleSize / 2, y);
            path.lineTo(x, y);
            return path;
        }
    }

    private boolean checkTimeBoundary(float x) {
        float pprWidth=AokSenseLib.convertDpToPixel(510, context);
        graph_timeBoundary = (float) boundaryCount * pprWidth;
        return (x > (float) boundaryCount * pprWidth && x < pprWidth * (boundaryCount + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("Graph", "Start Graph");
        float bottomPadding = AokSenseLib.convertDpToPixel(10, context);
        // The plot runs from y 0 to graph_height, leaving 20 dp at the bottom. The time labels are
        // drawn there, with their baseline at getHeight(). At the 100 dp height set in onMeasure,
        // the plot is 80 dp tall.
        float graph_height = getHeight() - AokSenseLib.convertDpToPixel(10, context) - bottomPadding;
        float fontScale = getResources().getConfiguration().fontScale;
        // An sp dimension already includes the user's font scale, so dividing by fontScale gives
        // labels a fixed size whatever that setting is.
        float textSizeNew = getResources().getDimensionPixelSize(R.dimen.text_size_9sp) / fontScale;

        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        TextPaint labelpaint = new TextPaint();
        labelpaint.setTypeface(font);
        labelpaint.setAntiAlias(true); // set antiAlias
        labelpaint.setColor(context.getResources().getColor(R.color.cigrey));
        labelpaint.setTextSize(textSizeNew);

        // linef lets only the first compression, and later the first breath, draw a vertical guide
        // line. Their x values go into pointflist and lpointflist, so each list holds at most one
        // entry; the depth and volume labels are drawn there.
        boolean linef = false;
        ArrayList<Float> pointflist = new ArrayList<>();
        ArrayList<Float> lpointflist = new ArrayList<>();
        // Fill style is set once here. Later calls change only the colour, alpha and stroke width.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }


        // Reference lines at 1/7, 3/7, 4/7, 5/7 and 6/7 of the plot height. On the 0..70 scale
        // used by the depth bars, these sit at 10, 30, 40, 50 and 60. Those are the values
        // compared against recoilValue and maxDepthValue below, and printed as 3, 4, 5 and 6 in
        // the labels.
        float lineP2 = (0.14285715f * graph_height);
        float lineP3 = (0.42857143f * graph_height);
        float lineP4 = (0.5714286f * graph_height);
        float lineP5 = (0.71428573f * graph_height);
        float lineP6 = (0.85714287f * graph_height);
        // Nothing is drawn until a list has been supplied through updateDetailStudentData.
        if (studentDetailDbbHelperList != null) {
            // The grey end block runs from 8 dp past the span end to 3 units past it. For a span
            // of 18, that is 908 dp to 1050 dp, and its right edge matches width.
            float stageStartPosition = AokSenseLib.convertDpToPixel(3 + 5 + (graph_size_point * DATA_POINT_SCALE), context);
            float stageEndPosition = AokSenseLib.convertDpToPixel((graph_size_point + 3) * DATA_POINT_SCALE, context);
            paint.setColor(context.getResources().getColor(R.color.black_60));
            // setAlpha must follow setColor, because setColor replaces the alpha with the colour's
            // own. An alpha of 76 out of 255 makes the block about 30% opaque.
            paint.setAlpha(76);
            RectF rect1 = new RectF(stageStartPosition, 0, stageEndPosition, graph_height);
            canvas.drawRoundRect(rect1, 5, 5, paint);
            float lineWidth = AokSenseLib.convertDpToPixel(1, context);
            float x1 = 0, x2 = width;
            paint.setStrokeWidth(lineWidth);
            paint.setAlpha(255);
            paint.setColor(context.getResources().getColor(R.color.black_30));
            // The recoil line at 10 is always drawn. It runs from 0 to the plot width, while the
            // depth lines below run to the view width from getWidth().
            canvas.drawLine(x1, lineP2, x2, lineP2, paint);

            // Every depth bound that the bar colouring below checks, for the same age and
            // guideline, gets a line here. For example, adults with a 5..6 range get lines at 50
            // and 60. When the age matches none of the three branches, no depth line is drawn.
            if (hsManikinAge.equals(HSManikinAge.Adult)) {

                if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);
                    canvas.drawLine(x1, lineP6, getWidth(), lineP6, paint);

                } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);
                    canvas.drawLine(x1, lineP6, getWidth(), lineP6, paint);

                } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);
                    canvas.drawLine(x1, lineP6, getWidth(), lineP6, paint);

                } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);
                } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    canvas.drawLine(x1, lineP4, getWidth(), lineP4, paint);
                    canvas.drawLine(x1, lineP6, getWidth(), lineP6, paint);
                } else {
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);
                    canvas.drawLine(x1, lineP6, getWidth(), lineP6, paint);

                }


            } else if (hsManikinAge.equals(HSManikinAge.Child)) {


                if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);

                } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    canvas.drawLine(x1, lineP4, getWidth(), lineP4, paint);

                } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);

                } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);
                } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    canvas.drawLine(x1, lineP4, getWidth(), lineP4, paint);
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);
                } else {
                    canvas.drawLine(x1, lineP5, getWidth(), lineP5, paint);
                    canvas.drawLine(x1, lineP6, getWidth(), lineP6, paint);

                }


            } else if (hsManikinAge.equals(HSManikinAge.Infant)) {

                if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    canvas.drawLine(x1, lineP3, getWidth(), lineP3, paint);
                    canvas.drawLine(x1, lineP4, getWidth(), lineP4, paint);
                } else {
                    canvas.drawLine(x1, lineP4, getWidth(), lineP4, paint);
                }

            }

            // Draws ((int) graph_size_point) / 5 labels, one every 5 units. A span of 17.8 gives
            // 17 / 5 = 3 labels, 5, 10 and 15, at 250, 500 and 750 dp.
            for (int sec = 0; sec < (int) graph_size_point / 5; sec++) {
                int sc = ((sec + 1) * 5);
                // The cast truncates DATA_POINT_SCALE to an int before multiplying, giving the
                // label's position in whole dp.
                int pixel = (int) DATA_POINT_SCALE * (sc);
                canvas.drawText(String.valueOf(sc), AokSenseLib.convertDpToPixel(pixel, context), getHeight(), labelpaint);
            }
            // Every compression bar is 8 dp wide, whatever its duration.
            float rectWidth = AokSenseLib.convertDpToPixel(8, context);
            // A JSON error anywhere in this block stops the remaining bars and the hand-off bar.
            // The end-block text and the depth and volume labels after the catch are still drawn.
            try {
                String arrayCompress = studentDetailDbbHelperList.get(cycleIndex).compress_graph_array;
                String arrayBreath = studentDetailDbbHelperList.get(cycleIndex).breath_graph_array;
                // lastRect and breathXCoodinate stay -1 until a compression bar or a breath bar is
                // drawn. Which hand-off case runs after the loops depends on lastRect.
                float lastRect = -1;
                float breathXCoodinate = -1;
                boolean breathFound = false;
                if (arrayCompress != null) {
                    JSONArray jsonArray = new JSONArray(arrayCompress);
                    Log.i("Graph", "Not NULl");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        double starttiValue = jsonObject.getDouble("startTimeValue");

                        // Shifted by the span start so the earliest sample sits at x 0.
                        starttiValue = starttiValue - graph_startPoint;
                        double endTimeValue = jsonObject.getDouble("endTimeValue");
                        int recoilValue = jsonObject.getInt("recoilDepthValue");
                        int maxDepthValue = jsonObject.getInt("maxDepthValue");
                        float csx = AokSenseLib.convertDpToPixel((float) starttiValue * DATA_POINT_SCALE, context);

                        // Bar colour is green when recoilValue / 10 is at most 1 and maxDepthValue
                        // / 10 lies in the range for this age and guideline; otherwise it is grey.
                        // Example, adult with AHA_2019: recoil 8 and depth 55 give 0.8 and 5.5, so
                        // the bar is green. Depth 62 gives 6.2, so it is grey.
                        if (hsManikinAge.equals(HSManikinAge.Adult)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5 && (maxDepthValue / 10f) <= 6) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5 && (maxDepthValue / 10f) <= 6) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5 && (maxDepthValue / 10f) <= 6) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                                // No upper depth bound for this adult guideline, so depth 75 is
                                // still green as long as recoil is at most 10.
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                                // The adult range here is 4..6, so depth 42 is green, whereas the
                                // earlier branches need at least 5.
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 4 && (maxDepthValue / 10f) <= 6) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else {
                                // For a guideline not named above, bystandrd drops the upper bound
                                // of 6; the same rule applies to children below.
                                if (bystandrd) {
                                    if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5) {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    }
                                } else {
                                    if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5 && (maxDepthValue / 10f) <= 6) {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    }
                                }
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Child)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                                // For children under this guideline, a depth of 40 (4.0) is enough
                                // for green.
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 4) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                                // The child range here is 4..5, so depth 55 (5.5) is grey.
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 4 && (maxDepthValue / 10f) <= 5) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else {
                                if (bystandrd) {
                                    if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5) {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    }
                                } else {
                                    if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 5 && (maxDepthValue / 10f) <= 6) {
                                        paint.setColor(context.getResources().getColor(R.color.green_90));
                                    } else {
                                        paint.setColor(context.getResources().getColor(R.color.black_30));
                                    }
                                }
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Infant)) {
                            // Infants need 3..4 under SRFAAC_2018 and at least 4 under any other
                            // guideline. Recoil of at most 10 is still part of the colour test.
                            if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 3 && (maxDepthValue / 10f) <= 4) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            } else {
                                if ((recoilValue / 10f) <= 1 && (maxDepthValue / 10f) >= 4) {
                                    paint.setColor(context.getResources().getColor(R.color.green_90));
                                } else {
                                    paint.setColor(context.getResources().getColor(R.color.black_30));
                                }
                            }
                        }
                        float rectCorner = AokSenseLib.convertDpToPixel(3, context);
                        float rectOnex = csx;
                        // depth bar spans recoil to max depth on a 0..70 mm scale
                        float rectOney = recoilValue / 70f * graph_height;
                        float rectTwox = csx + rectWidth;
                        // The top edge comes from recoil and the bottom edge from maximum depth,
                        // so deeper compressions extend further down. With graph_height 80 px,
                        // recoil 7 and depth 56 give y 8 to 64.
                        float rectTwoy = graph_height * (maxDepthValue / 70f);
                        // Right edge of the latest bar. After the loop, the hand-off bar starts
                        // here.
                        lastRect = rectTwox;
                        RectF rect = new RectF(rectOnex, rectOney, rectTwox, rectTwoy); // X1, Y1, X2, Y2
                        // Drawn before the triangles, which change the paint colour; the next bar
                        // sets its own colour again.
                        canvas.drawRoundRect(rect, rectCorner, rectCorner, paint);
                        Log.i("Depth Bar", rectOney + " " + rectTwoy);

                        // Warning triangles in hs_100 sit at the bar's centre x. Recoil above 10
                        // puts an upward triangle on the 10 line. Depth below the lower bound puts
                        // a downward triangle on that bound's line, and depth above the upper
                        // bound puts an upward triangle on the upper line. The comparisons are
                        // strict, so depth exactly 50 draws nothing.
                        HSManikinAge age = hsManikinAge;
                        if (age.equals(HSManikinAge.Adult)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {

                                // Recoil 10 gives 1.0 and draws no triangle; recoil 11 gives 1.1
                                // and draws one.
                                if ((recoilValue / 10f) > 1) {
                                    float change = rectWidth / 2;
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + change, lineP2, true), paint);
                                }

                                if ((maxDepthValue / 10f) < 5) {
                                    float change = rectWidth / 2;
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + change, lineP5, false), paint);
                                } else if ((maxDepthValue / 10f) > 6) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP6, true), paint);
                                }

                            } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {

                                if ((recoilValue / 10f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                }

                                if ((maxDepthValue / 10f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                } else if ((maxDepthValue / 10f) > 6) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP6, true), paint);
                                }

                            } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                                if ((recoilValue / 10f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                }

                                if ((maxDepthValue / 10f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                } else if ((maxDepthValue / 10f) > 6) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP6, true), paint);
                                }

                            } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {

                                if ((recoilValue / 10f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                }

                                if ((maxDepthValue / 10f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                }

                            } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                                if ((recoilValue / 10f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                }

                                // The lower bound here is 4, on lineP4. Depth 38 gives 3.8 and a
                                // downward triangle on the 40 line.
                                if ((maxDepthValue / 10f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP4, false), paint);
                                } else if ((maxDepthValue / 10f) > 6) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP6, true), paint);
                                }

                            } else {
                                // With bystandrd set, only the recoil and low-depth triangles
                                // apply; no upward depth triangle is drawn.
                                if (bystandrd) {

                                    if ((recoilValue / 10f) > 1) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                    }

                                    if ((maxDepthValue / 10f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                    }
                                } else {

                                    if ((recoilValue / 10f) > 1) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                    }

                                    if ((maxDepthValue / 10f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                    } else if ((maxDepthValue / 10f) > 6) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP6, true), paint);
                                    }

                                }
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Child)) {
                            if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {

                                if ((recoilValue / 10f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                }

                                if ((maxDepthValue / 10f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                }

                            } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {

                                if ((recoilValue / 10f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                }

                                if ((maxDepthValue / 10f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP4, false), paint);
                                }

                            } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                                if ((recoilValue / 10f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                }

                                if ((maxDepthValue / 10f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                }

                            } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {

                                if ((recoilValue / 10f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                }

                                if ((maxDepthValue / 10f) < 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                }
                            } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                                if ((recoilValue / 10f) > 1) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                }

                                if ((maxDepthValue / 10f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP4, false), paint);
                                } else if ((maxDepthValue / 10f) > 5) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, true), paint);
                                }

                            } else {
                                if (bystandrd) {

                                    if ((recoilValue / 10f) > 1) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                    }

                                    if ((maxDepthValue / 10f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                    }
                                } else {
                                    if ((recoilValue / 10f) > 1) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP2, true), paint);
                                    }

                                    if ((maxDepthValue / 10f) < 5) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP5, false), paint);
                                    } else if ((maxDepthValue / 10f) > 6) {
                                        paint.setColor(context.getResources().getColor(R.color.hs_100));
                                        canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP6, true), paint);
                                    }
                                }
                            }
                        } else if (hsManikinAge.equals(HSManikinAge.Infant)) {
                            // Infant triangles check depth only, never recoil. SRFAAC_2018 marks
                            // depth below 3 and above 4; other guidelines mark only depth below 4.
                            if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                                if ((maxDepthValue / 10f) < 3) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP3, false), paint);
                                } else if ((maxDepthValue / 10f) > 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP4, true), paint);
                                }

                            } else {
                                if ((maxDepthValue / 10f) < 4) {
                                    paint.setColor(context.getResources().getColor(R.color.hs_100));
                                    canvas.drawPath(drawTrianglePath(rectOnex + rectWidth / 2, lineP4, false), paint);
                                }
                            }

                        }

                        Log.i("GraphViewCompress", rectOnex + " " + starttiValue + "," + endTimeValue + "," + recoilValue + "," + maxDepthValue);
                        // Only the first compression of the cycle gets a full-height guide line.
                        // Its x is where the depth labels go after the loops.
                        if (!linef) {
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                            canvas.drawLine(rectOnex, 0, rectOnex, graph_height, paint);
                            pointflist.add(rectOnex);
                            linef = true;

                        }
                    }
                }

                if (arrayBreath != null) {
                    JSONArray jsonArray = new JSONArray(arrayBreath);
                    Log.i("Graph", "Not NULl");
                    // Reset so that the first breath gets its own guide line.
                    linef = false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // breat is the 3/7 of graph_height that breath bars can fill, measured up
                        // from the bottom.
                        float breat = graph_height - lineP4;
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        double startTimeValue = jsonObject.getDouble("startTimeValue");
                        startTimeValue = startTimeValue - graph_startPoint;
                        Log.i("GraphViewBreath", startTimeValue + " Start Time");
                        double endTimeValue = jsonObject.getDouble("endTimeValue");
                        Log.i("GraphViewBreath", startTimeValue + "," + endTimeValue);
                        int volumeValue = jsonObject.getInt("volumeValue");
                        Log.i("GraphViewBreath", startTimeValue + "," + endTimeValue + "," + volumeValue);

                        // The start is shifted like the compressions. endTimeValue is converted as
                        // a length and added to xAxis for the right edge, so it is treated as a
                        // duration.
                        float xAxis = AokSenseLib.convertDpToPixel((float) startTimeValue * DATA_POINT_SCALE, context);
                        float xEndCoodinate = AokSenseLib.convertDpToPixel((float) endTimeValue * DATA_POINT_SCALE, context);
                        // Breaths whose duration converts to 0 px are skipped, so they get no bar,
                        // no guide line and no breathXCoodinate.
                        if (xEndCoodinate == 0) continue;
                        // Bar height is volumeValue / 1000 of breat, measured up from
                        // graph_height. Volume 700 gives 0.7 * 3/7 = 0.3 of graph_height, so its
                        // top is at 5/7, the y of lineP5 where the 700 label is drawn. Volume 350
                        // reaches about 6/7, near lineP6 and the 350 label.
                        float yAxis = (volumeValue / 1000f) * 70;
                        // The bar colour uses the 50..70 volume range for infants and 350..700 otherwise.
                        if (hsManikinAge.equals(HSManikinAge.Infant) ? (volumeValue >= 50 && volumeValue <= 70) : (volumeValue >= 350 && volumeValue <= 700))
                            paint.setColor(context.getResources().getColor(R.color.green_90));
                        else
                            paint.setColor(context.getResources().getColor(R.color.black_30));

                        rect1 = new RectF(xAxis, graph_height - (yAxis / 70f) * breat, xEndCoodinate + xAxis, graph_height);
                        float rectCorner = AokSenseLib.convertDpToPixel(2, context);
                        canvas.drawRoundRect(rect1, rectCorner, rectCorner, paint);


                        if (hsManikinAge.equals(HSManikinAge.Infant)) {
                            if (volumeValue >= 50 && volumeValue <= 70)
                                paint.setColor(context.getResources().getColor(R.color.green_90));
                            else
                                paint.setColor(context.getResources().getColor(R.color.black_30));
                        } else {
                            if (volumeValue >= 350 && volumeValue <= 700)
                                paint.setColor(context.getResources().getColor(R.color.green_90));
                            else
                                paint.setColor(context.getResources().getColor(R.color.black_30));
                        }

                        // Only the first drawn breath gets a guide line. The volume labels are
                        // printed at its x.
                        if (!linef) {
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                            canvas.drawLine(xAxis, 0, xAxis, graph_height, paint);
                            lpointflist.add(xAxis);
                            linef = true;
                        }
                        // Records the first drawn breath's x. The cycle-0 bar uses it when there
                        // are no compressions.
                        if (!breathFound) {
                            breathXCoodinate = xAxis;
                            breathFound = true;
                        }
                    }
                }
                if (lastRect != -1) { //-> Where handoff time is available
                    float handoffTime = studentDetailDbbHelperList.get(cycleIndex).hand_off_time;
                    Log.i("GraphView", "Handoff " + handoffTime);
                    if (handoffTime > 0) {
                        // The bar runs handoff * 50 dp plus one bar width past the last
                        // compression's right edge. For example, a hand-off of 2 gives 100 + 8 =
                        // 108 dp past lastRect.
                        handoffTime = AokSenseLib.convertDpToPixel(handoffTime * DATA_POINT_SCALE, context) + lastRect + rectWidth;
                        // Clamped so that the bar never enters the grey end block.
                        if (handoffTime > stageStartPosition)
                            handoffTime = stageStartPosition;
                        Log.i("Graph End", handoffTime + " " + stageStartPosition);
                        paint.setColor(context.getResources().getColor(R.color.black_30));
                        // The bar is 20 dp tall and hangs just below the recoil line.
                        rect1 = new RectF(lastRect, lineP2, handoffTime,lineP2+AokSenseLib.convertDpToPixel(20, context));
                        canvas.drawRoundRect(rect1, 5, 5, paint);
                        paint.setColor(context.getResources().getColor(R.color.black_30));
                        // The vertical line marks the right edge of the last compression bar.
                        canvas.drawLine(lastRect, 0, lastRect, graph_height, paint);
                    }
                } else {
                    //-> Where handoff time is not available
                    if (cycleIndex == 0) {
                        // Only cycle 0 with at least one drawn breath gets a bar here. It runs
                        // from the first breath to the first compression of the next cycle. When
                        // there is no next cycle, or it has no compressions, it runs to the span
                        // end.
                        if (breathFound) {
                            float rectEnd;
                            // The next record is read only when it exists, so the last cycle in
                            // the list falls back to the span end.
                            if (cycleIndex + 1 < studentDetailDbbHelperList.size()) {
                                arrayCompress = studentDetailDbbHelperList.get(cycleIndex + 1).compress_graph_array;
                                if (arrayCompress != null) {
                                    JSONArray jsonArray = new JSONArray(arrayCompress);
                                    if (jsonArray.length() > 0) {
                                        rectEnd = AokSenseLib.convertDpToPixel((float) jsonArray.getJSONObject(0).getDouble("startTimeValue") * DATA_POINT_SCALE, context);
                                    } else
                                        rectEnd = AokSenseLib.convertDpToPixel((graph_size_point) * DATA_POINT_SCALE, context);
                                } else
                                    rectEnd = AokSenseLib.convertDpToPixel((graph_size_point) * DATA_POINT_SCALE, context);

                            } else
                                rectEnd = AokSenseLib.convertDpToPixel((graph_size_point) * DATA_POINT_SCALE, context);
                            // The same clamp as the hand-off bar keeps the end before the grey
                            // block.
                            if (rectEnd > stageStartPosition)
                                rectEnd = stageStartPosition;
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                            rect1 = new RectF(breathXCoodinate, lineP2, rectEnd, lineP2+AokSenseLib.convertDpToPixel(20, context));
                            canvas.drawRoundRect(rect1, 5, 5, paint);
                            paint.setColor(context.getResources().getColor(R.color.black_30));
                            canvas.drawLine(lastRect, 0, lastRect, graph_height, paint);
                        }
                    }
                }


            } catch (Exception ex) {
                // Errors are only logged, and the labels below still draw.
                Log.i("Graph", ex.toString());
            }


            // lineP2 is reused as a text baseline. The end label goes 30 dp below the recoil line
            // and the span length 15 dp lower, both 5 dp right of the grey block's left edge. The
            // reference lines were already drawn, so moving lineP2 changes nothing else.
            lineP2 += AokSenseLib.convertDpToPixel(30, context);
            stageStartPosition += AokSenseLib.convertDpToPixel(5, context);
            canvas.drawText(context.getString(R.string.graph_end), stageStartPosition, lineP2, labelpaint);
            lineP2 += AokSenseLib.convertDpToPixel(15, context);
            // The span is truncated to whole units, so 18.7 prints as 18.
            canvas.drawText(Integer.toString((int) this.graph_size_point) + " " + context.getString(R.string.Feed_timeUnit), stageStartPosition, lineP2, labelpaint);

            fontScale = getResources().getConfiguration().fontScale;
            textSizeNew = getResources().getDimensionPixelSize(R.dimen.text_size_9sp) / fontScale;
            labelpaint.setTextSize(textSizeNew);
            // pointflist has at most one entry, so this loop runs once or not at all. Each label
            // is one tenth of its line's position on the 0..70 scale, so lineP5 at 50 is labelled
            // 5.
            for (int i = 0; i < pointflist.size(); i++) {
                float h = pointflist.get(i);
                if (hsManikinAge.equals(HSManikinAge.Adult)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {

                        canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                        canvas.drawText("6" + context.getString(R.string.Feed_depthUnit), h, lineP6, labelpaint);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                        canvas.drawText("6" + context.getString(R.string.Feed_depthUnit), h, lineP6, labelpaint);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                        canvas.drawText("6" + context.getString(R.string.Feed_depthUnit), h, lineP6, labelpaint);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        canvas.drawText("4" + context.getString(R.string.Feed_depthUnit), h, lineP4, labelpaint);
                        canvas.drawText("6" + context.getString(R.string.Feed_depthUnit), h, lineP6, labelpaint);
                    } else {
                        if (bystandrd) {
                            canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                        } else {
                            canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                            canvas.drawText("6" + context.getString(R.string.Feed_depthUnit), h, lineP6, labelpaint);
                        }
                    }

                } else if (hsManikinAge.equals(HSManikinAge.Child)) {
                    if (cpr_guideline.equals(CPR_GUIDELINE.AHA_2019)) {
                        canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        canvas.drawText("4" + context.getString(R.string.Feed_depthUnit), h, lineP4, labelpaint);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                        canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                        canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        canvas.drawText("4" + context.getString(R.string.Feed_depthUnit), h, lineP4, labelpaint);
                        canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                    } else {
                        if (bystandrd) {
                            canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                        } else {
                            canvas.drawText("5" + context.getString(R.string.Feed_depthUnit), h, lineP5, labelpaint);
                            canvas.drawText("6" + context.getString(R.string.Feed_depthUnit), h, lineP6, labelpaint);
                        }
                    }

                } else if (hsManikinAge.equals(HSManikinAge.Infant)) {
                    if (this.cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        canvas.drawText("3" + context.getString(R.string.Feed_depthUnit), h, lineP3, labelpaint);
                        canvas.drawText("4" + context.getString(R.string.Feed_depthUnit), h, lineP4, labelpaint);
                    } else {
                        canvas.drawText("4" + context.getString(R.string.Feed_depthUnit), h, lineP4, labelpaint);
                    }
                }
            }


            // Volume labels go on the first breath's guide line. 700 sits at lineP5 and 350 at
            // lineP6, the heights that bars of those volumes reach.
            for (int i = 0; i < lpointflist.size(); i++) {
                float h = lpointflist.get(i);
                canvas.drawText("700" + context.getString(R.string.Feed_volumeUnit), h, lineP5, labelpaint);
                canvas.drawText("350" + context.getString(R.string.Feed_volumeUnit), h, lineP6, labelpaint);
            }


        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Both measure specs are ignored, so a layout can neither shrink nor stretch the view. The
        // height is fixed at 100 dp.
        height = AokSenseLib.convertDpToPixel(100, context);
        float pprWidth=AokSenseLib.convertDpToPixel(510, context);
        // The width is maxTimeBoundary whole 510 dp pages, so 3 pages give 1530 dp. This is at
        // least the plot width computed in updateDetailStudentData.
        setMeasuredDimension((int) (maxTimeBoundary * pprWidth), (int) height);
        Log.i("Graph View Measure", width + " " + height);
    }
}
