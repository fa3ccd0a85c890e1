/*
 * Reads a float from the current theme. resolveAttribute follows references to the final value,
 * and an attribute the theme doesn't set yields 0.
 */
package res;

import android.content.Context;
import android.util.TypedValue;

public final class ResHelper {
    /** The float value of a theme attribute, or 0 when the theme does not set it. */
    public static float getAttrFloatValue(Context context, int attrId) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrId, value, true)) {
            return 0;
        }
        return value.getFloat();
    }
}
