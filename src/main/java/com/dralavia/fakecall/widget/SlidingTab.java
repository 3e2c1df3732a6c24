/*
 * Draws a rounded track with two round handles and turns horizontal drags into answer or decline
 * triggers. dispatchTouchEvent picks the handle on ACTION_DOWN, onTouchEvent moves it by a clamped
 * drag distance kept in offset, and onDraw shifts only the picked handle by that distance. After a
 * trigger, new presses pick no handle until reset() clears the flag, so one finished slide cannot
 * fire twice.
 */
package com.dralavia.fakecall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-handle slider of the incoming-call screens: the left (green) handle is dragged right to
 * answer, the right (red) handle is dragged left to decline. Letting go past half the track
 * reports handle 0 (answer) or 1 (decline) to the OnTriggerListener; short of it the handle
 * springs back.
 */
public class SlidingTab extends View {
    public static final int STATE_ANSWER = 1;
    public static final int STATE_DECLINE = 2;
    /**
     * No handle picked; onTouchEvent refuses the gesture in this state.
     */
    private static final int STATE_IDLE = 0;

    /**
     * The handle under the finger, set before any OnTouchListener sees ACTION_DOWN.
     */
    public int currentState = STATE_IDLE;

    private OnTriggerListener onTriggerListener;
    private float downX;
    /**
     * How far the picked handle has moved from its end, kept between 0 and travel().
     */
    private float offset;
    /**
     * Set by a completed slide; makes later presses pick no handle until reset().
     */
    private boolean triggered;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnTriggerListener {
        void onTrigger(View v, int whichHandle);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        onTriggerListener = listener;
    }

    /**
     * Puts both handles back at the ends of the track.
     */
    public void reset() {
        currentState = STATE_IDLE;
        offset = 0;
        triggered = false;
        invalidate();
    }

    /**
     * Handle diameter: the height, unless three handles would not fit across the width; 300x64
     * gives 64, 150x64 gives 50.
     */
    private float handleSize() {
        return Math.min(getHeight(), getWidth() / 3f);
    }

    /**
     * Room left for a handle to move; 300 wide with a 64 handle gives 236.
     */
    private float travel() {
        return getWidth() - handleSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default height is 64 dp, 128 px at density 2; resolveSize lets an exact or smaller
        // parent size win.
        int height = (int) (64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press inside the left handle's span picks answer, inside the right one decline; a
        // press between them, or after a trigger, picks none.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (triggered) {
                currentState = STATE_IDLE;
            } else if (event.getX() <= handleSize()) {
                currentState = STATE_ANSWER;
            } else if (event.getX() >= getWidth() - handleSize()) {
                currentState = STATE_DECLINE;
            } else {
                currentState = STATE_IDLE;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on an idle press declines the gesture, so its later MOVE and UP events
        // do not come here.
        if (currentState == STATE_IDLE) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                offset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // dx counts toward the opposite end for either handle; with travel 236, dragging
                // decline 300 px left clamps to 236 and dragging it right clamps to 0.
                float dx = currentState == STATE_ANSWER ? event.getX() - downX : downX - event.getX();
                offset = Math.max(0, Math.min(travel(), dx));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Half the travel decides: with travel 236 an offset of 118 or more triggers and
                // the handle snaps to the far end.
                if (offset >= travel() / 2) {
                    triggered = true;
                    offset = travel();
                    invalidate();
                    if (onTriggerListener != null) {
                        // The listener gets 0 for answer and 1 for decline, not the STATE_ values.
                        onTriggerListener.onTrigger(this, currentState == STATE_ANSWER ? 0 : 1);
                    }
                } else {
                    reset();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = handleSize();
        float radius = size / 2;
        paint.setColor(Color.argb(90, 255, 255, 255));
        // The track spans the full width at handle height, centred vertically, and the radius
        // rounds its ends.
        rect.set(0, (getHeight() - size) / 2, getWidth(), (getHeight() + size) / 2);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Both centres start one radius in from their end; only the picked handle is shifted by
        // offset.
        float answerX = radius + (currentState == STATE_ANSWER ? offset : 0);
        float declineX = getWidth() - radius - (currentState == STATE_DECLINE ? offset : 0);
        paint.setColor(Color.rgb(67, 160, 71));
        canvas.drawCircle(answerX, getHeight() / 2f, radius, paint);
        paint.setColor(Color.rgb(229, 57, 53));
        canvas.drawCircle(declineX, getHeight() / 2f, radius, paint);
    }
}
