/*
 * Supplies a list of bitmaps; Printer.printBitmaps takes one.
 */
package printer;

import android.graphics.Bitmap;

import java.util.List;

public interface BitmapProvider {
    List<Bitmap> getBitmaps();
}
