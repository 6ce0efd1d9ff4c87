/*
 * Draws a translucent white circle that grows from the press point after a click, then calls a
 * listener once it has ended. onTouchEvent records where a press went down, performClick runs the
 * normal click and starts a ValueAnimator whose value is the radius, the update listener stores
 * that radius and redraws, and dispatchDraw paints the circle over the children. When the
 * animation ends the radius goes back to 0 and the point to -1, so a later click with no press
 * starts from the centre.
 */
package gl.app.videotrimmer.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout that wraps a button's content: a tap draws a short ripple from the touch point over the
 * view, and the listener is called once the ripple ends.
 */
public class RippleView extends RelativeLayout {
    private static final int RIPPLE_DURATION = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener onRippleCompleteListener;
    /**
     * -1 means no press is recorded; performClick then uses the centre.
     */
    private float touchX = -1, touchY = -1;
    private float radius;
    private ValueAnimator ripple;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 90 of 255 keeps the children visible under the circle.
        paint.setColor(Color.argb(90, 255, 255, 255));
        // Needed so the layout itself takes touches and clicks even when no click listener is set.
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onRippleCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down point is kept; a finger that slides before lifting still ripples from
        // where it first touched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Starts the ripple from the last touch point, or from the centre when the click came without
     * one; a ripple already running is not restarted.
     */
    @Override
    public boolean performClick() {
        // The ordinary click listener runs here, before the ripple starts, so it fires at once
        // while the complete listener fires about 200 ms later.
        boolean handled = super.performClick();
        if (ripple != null && ripple.isRunning()) {
            // A click during a running ripple still reaches the click listener but adds no ripple
            // and no second completion call.
            return handled;
        }
        if (touchX < 0) {
            touchX = getWidth() / 2f;
            touchY = getHeight() / 2f;
        }
        // The diagonal is the longest distance from any point in the view to a corner, so the
        // circle ends up covering the whole view; a 300 by 400 px view grows it to 500 px.
        ripple = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
        ripple.setDuration(RIPPLE_DURATION);
        ripple.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ripple.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                radius = 0;
                touchX = touchY = -1;
                invalidate();
                if (onRippleCompleteListener != null) {
                    onRippleCompleteListener.onRippleComplete(RippleView.this);
                }
            }
        });
        ripple.start();
        // Returns true whenever a ripple starts, whether or not a click listener handled the
        // click.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the ripple lies on top of them.
        super.dispatchDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
    }

    public interface OnRippleCompleteListener {
        void onRippleComplete(RippleView rippleView);
    }
}
