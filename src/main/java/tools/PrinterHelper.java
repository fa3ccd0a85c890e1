/*
 * Holds the screen context it was made with, fixed for its lifetime.
 */
package tools;

import android.content.Context;

/**
 * The screen's printer helper; it holds the screen's context.
 */
public class PrinterHelper {
    public final Context context;

    public PrinterHelper(Context context) {
        this.context = context;
    }
}
