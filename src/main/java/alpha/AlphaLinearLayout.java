/*
 * A LinearLayout that passes its own enabled and pressed changes to an AlphaViewHelper, which sets
 * the layout's alpha. The two setters switch the dimming for the disabled and pressed states on or
 * off.
 */
package alpha;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可以使 View 在 Disable 或者 Pressed 的时候改变自己的 alpha 的 {@link LinearLayout}。
 */
public class AlphaLinearLayout extends LinearLayout {

    public AlphaViewHelper alphaViewHelper;

    public AlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created on first use and kept in the public field, so every later call goes to the same
     * helper and the same alpha settings.
     */
    private AlphaViewHelper getAlphaViewHelper() {
        if (this.alphaViewHelper == null) {
            this.alphaViewHelper = new AlphaViewHelper(this);
        }
        return this.alphaViewHelper;
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passing this as the view makes it equal to the helper's target, so the helper does not
        // call setEnabled again.
        getAlphaViewHelper().applyEnabledState(this, enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getAlphaViewHelper().applyPressedState(this, pressed);
    }


}
