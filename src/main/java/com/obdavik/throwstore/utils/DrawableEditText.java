/*
 * Reports taps on the compound drawables from their position when the finger lifts. The left zone
 * runs from the view's left edge across the left padding and the drawable's width; the right zone
 * mirrors it from the right edge. Each zone fires only when both a drawable and its listener are
 * set.
 */
package com.obdavik.throwstore.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose left and right drawables can be tapped.
 */
public class DrawableEditText extends EditText {
    public interface OnDrawableLeftListener {
        void onDrawableLeftClick();
    }

    public interface OnDrawableRightListener {
        void onDrawableRightClick();
    }

    public OnDrawableLeftListener leftListener;
    public OnDrawableRightListener rightListener;

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawableLeftListener(OnDrawableLeftListener listener) {
        leftListener = listener;
    }

    public void setOnDrawableRightListener(OnDrawableRightListener listener) {
        rightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is checked, so down and move events always reach EditText as usual.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            // getCompoundDrawables returns left, top, right, bottom, hence indexes 0 and 2.
            Drawable left = drawables[0];
            Drawable right = drawables[2];
            // With a left padding of 10 and a 48-pixel icon, taps at x up to 58 hit. Left is
            // tested first, so where the two zones overlap in a narrow view, the left listener
            // wins.
            if (left != null && leftListener != null && event.getX() <= getPaddingLeft() + left.getBounds().width()) {
                leftListener.onDrawableLeftClick();
                // Returning true consumes the lift without calling super, so the field does not
                // also handle it as a tap on the text.
                return true;
            }
            if (right != null && rightListener != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                rightListener.onDrawableRightClick();
                return true;
            }
        }
        // Other actions, taps outside both zones, and drawables without listeners all fall through
        // here.
        return super.onTouchEvent(event);
    }
}
