/*
 * Works out and applies alpha values for one view held through a weak reference. Normal alpha is
 * 1.0, and the pressed and disabled alphas are read from theme attributes in the constructor. Host
 * views call applyEnabledState and applyPressedState from their own state setters. Once the target
 * has been collected, both apply methods return without doing anything.
 */
package alpha;

import android.view.View;

import com.qmuiteam.qmui.R;

import java.lang.ref.WeakReference;

import res.ResHelper;

public class AlphaViewHelper {
    /**
     * 是否需要更改 Pressed 状态下的 alpha 值
     */
    public boolean changeAlphaWhenPress = true;

    /**
     * 是否需要更改 Disable 状态下的 alpha 值
     */
    public boolean changeAlphaWhenDisable = true;

    /**
     * 普通状态下的 alpha
     */
    public float normalAlpha = 1.0f;

    /**
     * Pressed 状态下的 alpha
     */
    public float pressedAlpha = 0.5f;

    /**
     * Disable 状态下的 alpha
     */
    public float disabledAlpha = 0.5f;

    public WeakReference<View> viewRef;

    public AlphaViewHelper(View targetView) {
        viewRef = new WeakReference<View>(targetView);
        pressedAlpha = ResHelper.getAttrFloatValue(targetView.getContext(), R.attr.qmui_alpha_pressed);
        disabledAlpha = ResHelper.getAttrFloatValue(targetView.getContext(), R.attr.qmui_alpha_disabled);
    }

    public void applyEnabledState(View view, boolean enabled) {
        View targetView = viewRef.get();
        if (targetView == null) {
            return;
        }
        float alpha = normalAlpha;
        if (changeAlphaWhenDisable) {
            alpha = enabled ? normalAlpha : disabledAlpha;
        }
        // Only a different caller view syncs the target's enabled flag; when view is the target,
        // no call back into setEnabled occurs.
        if (view != targetView && targetView.isEnabled() != enabled) {
            targetView.setEnabled(enabled);
        }
        targetView.setAlpha(alpha);
    }

    public void applyPressedState(View view, boolean pressed) {
        View targetView = viewRef.get();
        if (targetView == null) {
            return;
        }
        // Uses the caller view's state. Enabled, clickable and pressed with press dimming on gives
        // pressedAlpha; otherwise normalAlpha. Disabled with disable dimming off leaves alpha
        // unchanged.
        if (view.isEnabled()) {
            targetView.setAlpha(changeAlphaWhenPress && pressed && view.isClickable() ? pressedAlpha : normalAlpha);
        } else if (changeAlphaWhenDisable) {
            targetView.setAlpha(disabledAlpha);
        }
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        this.changeAlphaWhenDisable = changeAlphaWhenDisable;
        View view = viewRef.get();
        if (view != null) {
            // Applies the change at once instead of waiting for the next enabled change.
            applyEnabledState(view, view.isEnabled());
        }
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        // Nothing is reapplied here; the flag takes effect at the next pressed-state change.
        this.changeAlphaWhenPress = changeAlphaWhenPress;
    }
}
