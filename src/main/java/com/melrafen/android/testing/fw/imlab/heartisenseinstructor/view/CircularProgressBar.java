package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.R;

/**
 * Draws a progress ring: a light full-circle track and, over it, an arc that starts at the top and
 * runs clockwise for progress / 100 * 360 degrees. For example progress 75 gives a 270° arc. The
 * progress number can be drawn in the middle in the ring's colour.
 */
public class CircularProgressBar extends View {

    private Context context;

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private RectF ringRect;

    // 0 to 100
    private int progress = 0;
    // Ring width in dp
    private int progressWidth = 10;
    private boolean showProgressText = false;

    public CircularProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        ringRect = new RectF();

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(context.getResources().getColor(R.color.black_15));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(context.getResources().getColor(R.color.hs_100));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The number starts in the arc's colour; setProgressColor keeps the two together.
        textPaint.setColor(progressPaint.getColor());
    }

    /**
     * Values outside 0 to 100 are clamped, so 120 draws a full ring.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Sets the ring width in dp, for both the track and the arc.
     */
    public void setProgressWidth(int progressWidth) {
        // Not clamped. Paint draws a width of 0 as a one-pixel hairline.
        this.progressWidth = progressWidth;
        invalidate();
    }

    public void showProgressText(boolean showProgressText) {
        this.showProgressText = showProgressText;
        invalidate();
    }

    /**
     * Colours the arc and the number; the track keeps its light grey.
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, 10 dp at density 3 gives a 30 px stroke.
        float strokeWidth = progressWidth * context.getResources().getDisplayMetrics().density;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + contentWidth / 2;
        float centerY = getPaddingTop() + contentHeight / 2;
        // The stroke is centred on the circle, so half of it is kept inside the view.
        float radius = (Math.min(contentWidth, contentHeight) - strokeWidth) / 2;
        // Nothing is drawn when the view is no larger than the stroke.
        if (radius <= 0) {
            return;
        }

        // For example, 300 px of content with a 30 px stroke gives radius 135, and the outer edge
        // lands 150 px from the centre, on the content edge.
        ringRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        trackPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(ringRect, 0, 360, false, trackPaint);

        // At 0 only the track is drawn.
        if (progress > 0) {
            progressPaint.setStrokeWidth(strokeWidth);
            // -90° is the top of the circle; positive sweeps run clockwise.
            canvas.drawArc(ringRect, -90, progress * 360f / 100, false, progressPaint);
        }

        if (showProgressText) {
            // Size in pixels, half the radius. For example, radius 135 gives 67.5 px digits.
            textPaint.setTextSize(radius / 2);
            // Centres the digits vertically on the middle of the ring.
            float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(progress), centerX, baseline, textPaint);
        }
    }
}
