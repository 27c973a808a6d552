/*
 * Draws a horizontal track with one thumb or two and keeps the values within [min, max], with the
 * right value never below the left. setValue and setRange clamp the values, redraw, and report
 * with fromUser false. Touches pick the nearest thumb on ACTION_DOWN, move it on down and move,
 * and report with fromUser true. Start and stop events say which thumb was dragged. toX and
 * toValue map between values and pixels over the track, which is inset by one thumb radius at each
 * end.
 */
package com.mirorex.chatl.modules.rangeBarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mirorex.chatl.R;

import app.sheet.rangebar.RangeChangeListener;

/**
 * A slider over a range of values with one thumb (mode 1) or two (mode 2, a low and a high value).
 * Dragging a thumb, or setting values, tells the listener.
 */
public class RangeSeekBar extends View {
    public static final int SEEKBAR_MODE_SINGLE = 1;
    public static final int SEEKBAR_MODE_RANGE = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    /**
     * Defaults: range mode over 0..100 with the thumbs at 0 and 100.
     */
    private int mode = SEEKBAR_MODE_RANGE;
    private float min = 0;
    private float max = 100;
    private float leftValue;
    private float rightValue = 100;
    private boolean draggingLeft;
    private RangeChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.dot_inactive));
        trackPaint.setStrokeWidth(thumbRadius / 3);
        activePaint.setColor(ContextCompat.getColor(context, R.color.accent));
        activePaint.setStrokeWidth(thumbRadius / 3);
    }

    public void setSeekBarMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        // Re-clamps the current values into the new range and notifies the listener.
        setValue(leftValue, rightValue);
    }

    public void setValue(float value) {
        // Puts the second value at max. For example, setValue(30) on 0..100 gives left 30 and
        // right 100.
        setValue(value, max);
    }

    public void setValue(float leftValue, float rightValue) {
        this.leftValue = clamp(leftValue);
        // The right value is raised to at least the left. For example, setValue(70, 40) gives 70
        // and 70.
        this.rightValue = Math.max(this.leftValue, clamp(rightValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, this.leftValue, this.rightValue, false);
        }
    }

    /**
     * Tick marks are not drawn; the modes are accepted as given.
     */
    public void setTickMarkMode(int tickMarkMode) {
    }

    public void setTickMarkGravity(int tickMarkGravity) {
    }

    public void setOnRangeChangedListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float toX(float value) {
        // Example: width 220 and radius 10 give a track from x 10 to x 210, so value 25 on 0..100
        // maps to 10 + 200 × 0.25 = 60.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * (value - min) / (max - min);
    }

    private float toValue(float x) {
        // The inverse of toX, clamped so touches beyond either end give min or max.
        return clamp(min + (x - thumbRadius) / (getWidth() - 2 * thumbRadius) * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at three thumb radii; the width follows the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (thumbRadius * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = toX(leftValue);
        float right = toX(rightValue);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, trackPaint);
        // In single mode the active segment runs from the track's start to the one thumb.
        canvas.drawLine(mode == SEEKBAR_MODE_RANGE ? left : thumbRadius, y, mode == SEEKBAR_MODE_RANGE ? right : left, y, activePaint);
        canvas.drawCircle(left, y, thumbRadius, activePaint);
        if (mode == SEEKBAR_MODE_RANGE) {
            canvas.drawCircle(right, y, thumbRadius, activePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the thumb nearer the touch, and ties go to the left thumb. For example,
                // with left 20 and right 60, a touch at 45 is 25 from left and 15 from right, so
                // the right thumb moves.
                draggingLeft = mode == SEEKBAR_MODE_SINGLE || Math.abs(value - leftValue) <= Math.abs(value - rightValue);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    // In range mode neither thumb can pass the other; in single mode the value is
                    // already clamped by toValue.
                    leftValue = mode == SEEKBAR_MODE_SINGLE ? value : Math.min(value, rightValue);
                } else {
                    rightValue = Math.max(value, leftValue);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, leftValue, rightValue, true);
                }
                // Returning true keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // Reports the same thumb that was chosen on ACTION_DOWN.
                    listener.onStopTrackingTouch(this, draggingLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
