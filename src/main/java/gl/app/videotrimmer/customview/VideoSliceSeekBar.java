/*
 * Maps values in [0, maxValue] onto the view's width less one handle radius at each end, and turns
 * touch positions back into values with the inverse mapping. A press picks the nearer handle
 * within three radii, moves drive setLeftProgress or setRightProgress, and any other action ends
 * the drag. setLeftProgress keeps the left handle within [0, right] and setRightProgress keeps the
 * right one within [left, maxValue]; both then redraw and notify, so a drag and a call from code
 * reach the listener the same way. onDraw paints the track, the selected span with both handles,
 * and the play cursor when one is set.
 */
package gl.app.videotrimmer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over [0, max] with a left and a right handle that mark a slice, and a play cursor. Each
 * change of a handle, by a drag or a setter, is passed to the listener.
 */
public class VideoSliceSeekBar extends View {
    private static final int NO_HANDLE = 0, LEFT_HANDLE = 1, RIGHT_HANDLE = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels; it is also the margin at each end of the track, so handles at 0 and at
     * maxValue are drawn whole.
     */
    private final float handleRadius;
    private OnSliceChangeListener listener;
    /**
     * All three start at 0, and the right handle stays 0 until set, so a call to setLeftProgress
     * before setRightProgress clamps the left handle to 0.
     */
    private long maxValue, leftProgress, rightProgress;
    /**
     * -1 means no cursor, and onDraw then skips it.
     */
    private long playProgress = -1;
    private boolean sliceBlocked;
    private int draggedHandle = NO_HANDLE;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(OnSliceChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(long maxValue) {
        // Only redraws: the handles keep their values and the listener is not called.
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(long progress) {
        // Example: with the right handle at 8000, a request of 9000 gives 8000 and -500 gives 0;
        // the listener is told even when the value does not change.
        leftProgress = Math.max(0, Math.min(progress, rightProgress));
        notifySliceChanged();
    }

    public void setRightProgress(long progress) {
        // Example: with the left handle at 2000 and max 10000, a request of 12000 gives 10000 and
        // 1000 gives 2000.
        rightProgress = Math.max(leftProgress, Math.min(progress, maxValue));
        notifySliceChanged();
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    /**
     * Draws the play cursor at this position.
     */
    public void updatePlayProgress(long position) {
        // Not clamped to the track or to the slice.
        playProgress = position;
        invalidate();
    }

    public void clearPlayProgress() {
        playProgress = -1;
        invalidate();
    }

    /**
     * While blocked, the handles refuse drags.
     */
    public void setSliceBlocked(boolean blocked) {
        // Only touches are refused; the setters still move the handles and notify the listener.
        sliceBlocked = blocked;
    }

    private void notifySliceChanged() {
        invalidate();
        if (listener != null) {
            listener.onSliceChanged(leftProgress, rightProgress);
        }
    }

    private float toX(long value) {
        float width = getWidth() - 2 * handleRadius;
        // Example: a width of 520 px and a radius of 20 leave a 480 px track; with max 10000,
        // value 5000 lands at 20 + 240 = 260. With no max set, every value sits at the left end.
        return handleRadius + (maxValue > 0 ? width * value / maxValue : 0);
    }

    private long toValue(float x) {
        float width = getWidth() - 2 * handleRadius;
        // Inverse of toX and not clamped: a touch left of the track gives a negative value and one
        // past it more than maxValue, which the setters then clamp. With the numbers above, x 260
        // gives 5000.
        return width > 0 ? Math.round((x - handleRadius) / width * maxValue) : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the press means the rest of that gesture is not delivered here, so
        // nothing can be dragged while blocked or before a max is set.
        if (sliceBlocked || maxValue <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Takes the nearer handle, if the touch is within reach of one.
                float toLeft = Math.abs(event.getX() - toX(leftProgress));
                float toRight = Math.abs(event.getX() - toX(rightProgress));
                // With a 10 dp radius, a press more than 30 dp from both handles is ignored; when
                // both are equally near, the right handle is taken.
                if (Math.min(toLeft, toRight) > 3 * handleRadius) {
                    return false;
                }
                draggedHandle = toLeft < toRight ? LEFT_HANDLE : RIGHT_HANDLE;
                return true;
            case MotionEvent.ACTION_MOVE:
                long value = toValue(event.getX());
                // Handles on one spot part the way the drag goes.
                if (draggedHandle != NO_HANDLE && leftProgress == rightProgress) {
                    // Example: both handles at 3000; a move to 2500 drags the left handle and a
                    // move to 3500 the right, whichever was picked on the press.
                    draggedHandle = value < leftProgress ? LEFT_HANDLE : RIGHT_HANDLE;
                }
                // A move with no handle picked changes nothing but still consumes the event.
                if (draggedHandle == LEFT_HANDLE) {
                    setLeftProgress(value);
                } else if (draggedHandle == RIGHT_HANDLE) {
                    setRightProgress(value);
                }
                return true;
            default:
                // Up, cancel and any other action all release the handle.
                draggedHandle = NO_HANDLE;
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(handleRadius / 2);
        paint.setColor(Color.LTGRAY);
        // The grey track spans the same range that toX maps onto, one radius in from each end.
        canvas.drawLine(handleRadius, centerY, getWidth() - handleRadius, centerY, paint);
        paint.setColor(Color.rgb(30, 136, 229));
        canvas.drawLine(toX(leftProgress), centerY, toX(rightProgress), centerY, paint);
        canvas.drawCircle(toX(leftProgress), centerY, handleRadius, paint);
        canvas.drawCircle(toX(rightProgress), centerY, handleRadius, paint);
        if (playProgress >= 0) {
            // The cursor keeps the track's stroke width and spans the view's full height.
            paint.setColor(Color.rgb(255, 143, 0));
            canvas.drawLine(toX(playProgress), 0, toX(playProgress), getHeight(), paint);
        }
    }

    public interface OnSliceChangeListener {
        void onSliceChanged(long minVal, long maxVal);
    }
}
