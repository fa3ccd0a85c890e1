/*
 * Builds a label bitmap and prints it through the PrinterImpl singleton. startJob sizes a white
 * page from the printer's DPI, or the default when no printer parameters are known, and makes its
 * canvas. The draw calls then paint text and Code 128 barcodes onto it at positions given in
 * millimetres, each turned into dots by dotsPerMm. commitJob rotates the page and hands it over as
 * a one-bitmap job. page, canvas, orientation, dotsPerMm and typeface are state shared between
 * these calls, so drawing needs startJob first and ends with commitJob or abortJob, both of which
 * drop the page.
 */
package printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Collections;
import java.util.List;

import app.core.AssetFileCopier;
import app.core.ParseOptions;
import app.core.RotationAngle;
import barcode.writer.BaseWriter;
import barcode.writer.OneDimensionalWriter;
import com.google.zxing.common.BitMatrix;
import barcode.BarcodeFormat;

/**
 * Draws a label in millimetres on a white bitmap at the printer's DPI, then hands it to the
 * printer. Each call returns false, rather than throwing, when it can't do its part.
 */
public final class LabelPrinter {
    /** The barcode type number of Code 128. */
    public static final int BARCODE_CODE_128 = 28;

    /** The connected printer. */
    public static final class PrinterInfo {
        public final String modelName;
        public final String macAddress;

        public PrinterInfo(String modelName, String macAddress) {
            this.modelName = modelName;
            this.macAddress = macAddress;
        }
    }

    /**
     * Every LabelPrinter shares the one PrinterImpl, so the connection and the callback set in
     * create(callback) are common to all instances.
     */
    public final PrinterImpl printer = PrinterImpl.getInstance();
    /**
     * page and canvas exist only between startJob and commitJob or abortJob; the draw calls return
     * false while canvas is null.
     */
    public Bitmap page;
    public Canvas canvas;
    /**
     * Degrees as passed to startJob; commitJob turns them into a RotationAngle when the page is
     * handed over.
     */
    public int orientation;
    /**
     * Set by startJob as DPI / 25.4, so at 203 DPI it is about 7.99 and 10 mm is about 80 dots.
     */
    public float dotsPerMm;
    /**
     * Used for both text and barcode captions; setDrawParam replaces it for every later draw call.
     */
    public Typeface typeface = Typeface.DEFAULT;

    public static LabelPrinter create() {
        return new LabelPrinter();
    }

    /** The callback hears of the connection and of each job. */
    public static LabelPrinter create(Printer.PrinterCallback callback) {
        LabelPrinter labelPrinter = new LabelPrinter();
        // Sets the callback on the shared PrinterImpl, so it replaces any callback an earlier
        // create or startSearch set.
        labelPrinter.printer.callback = callback;
        return labelPrinter;
    }

    /** The bonded printers whose name holds the given one; all of them for null. */
    public List<Printer.PrinterAddress> listPrinters(String name) {
        return Printer.PrinterFinder.listPrinters(name);
    }

    public boolean openPrinter(Printer.PrinterAddress address) {
        return printer.connect(address);
    }

    public PrinterInfo getPrinterInfo() {
        ExtendedPrinter.PrinterParam param = printer.printerParam;
        // Null when no link is up, because PrinterImpl clears printerParam on disconnect.
        return param == null ? null : new PrinterInfo(param.deviceName, param.deviceAddress);
    }

    public Printer.ConnectionState getPrinterState() {
        return printer.getState();
    }

    public void quit() {
        // Closes the link and stops any search on the printer thread; the PrinterImpl singleton
        // and its thread stay.
        printer.release();
    }

    /** A white label of the given size in mm, printed turned by the orientation (0, 90, 180, 270). */
    public boolean startJob(double widthMm, double heightMm, int orientation) {
        ExtendedPrinter.PrinterParam param = printer.printerParam;
        // Falls back to PrinterImpl.DEFAULT_DPI when not connected; at 203 DPI dotsPerMm is 203 /
        // 25.4 ≈ 7.992, so a 50 x 30 mm label becomes 400 x 240 dots (399.6 and 239.76 rounded).
        dotsPerMm = (param == null ? PrinterImpl.DEFAULT_DPI : param.printerDPI) / 25.4f;
        int width = Math.round((float) widthMm * dotsPerMm);
        int height = Math.round((float) heightMm * dotsPerMm);
        // A size that rounds to zero dots, or a negative one, returns false and leaves the earlier
        // page and canvas as they were.
        if (width <= 0 || height <= 0) {
            return false;
        }
        page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Erased to white so that only what the draw calls paint is dark on the label.
        page.eraseColor(Color.WHITE);
        canvas = new Canvas(page);
        this.orientation = orientation;
        return true;
    }

    /** FONT_NAME chooses a font among the app's assets. */
    public boolean setDrawParam(String name, String value) {
        if (!"FONT_NAME".equals(name)) {
            return false;
        }
        // A null path returns false and keeps the current typeface.
        String path = AssetFileCopier.getFontPath(value, 0);
        if (path == null) {
            return false;
        }
        typeface = Typeface.createFromFile(path);
        return true;
    }

    public boolean drawTextRegular(String text, double x, double y, double width, double height, double fontHeight, int style, float rotation) {
        // The last flag chooses shrink-to-fit rather than squeezing; see drawText.
        return drawText(text, x, y, width, height, fontHeight, style, rotation, false);
    }

    /** As drawTextRegular, with each line squeezed into the box width. */
    public boolean drawTextWithScale(String text, double x, double y, double width, double height, double fontHeight, int style, float rotation, boolean unused) {
        // The last parameter is ignored; squeeze is always true here.
        return drawText(text, x, y, width, height, fontHeight, style, rotation, true);
    }

    /**
     * Lines broken at '\n', each fontHeight mm high, in the box; style 1 is bold. Lines that don't
     * fit the box are drawn at the smaller height at which they do (squeezed text fits its width by
     * the squeeze).
     */
    private boolean drawText(String text, double x, double y, double width, double height, double fontHeight, int style, float rotation, boolean squeeze) {
        // Without a canvas from startJob there is nothing to draw on, and a non-positive height is
        // refused before it reaches setTextSize.
        if (canvas == null || text == null || fontHeight <= 0) {
            return false;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Only bit 0 of style is read, so 3 is bold as well and 2 is normal.
        paint.setTypeface(Typeface.create(typeface, (style & 1) != 0 ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize((float) fontHeight * dotsPerMm);
        float left = (float) x * dotsPerMm;
        float top = (float) y * dotsPerMm;
        float boxWidth = (float) width * dotsPerMm;
        float boxHeight = (float) height * dotsPerMm;
        canvas.save();
        // Rotation is in degrees about the box's top-left corner, and the clip is set after it, so
        // the clip turns with the text and nothing spills outside the turned box.
        canvas.rotate(rotation, left, top);
        canvas.clipRect(left, top, left + boxWidth, top + boxHeight);
        // An empty string still gives one line, and a trailing '\n' adds none, because split drops
        // trailing empty strings.
        String[] lines = text.split("\n");
        float fit = 0f;
        // fit is the ratio of room to need for the height and, unless squeezing, for the widest
        // line. A 10 mm box with three 4 mm lines gives fit 10 / 12 ≈ 0.83, so the size drops to
        // about 3.33 mm; the loop then measures again until nothing overflows.
        while (fit < 1f) {
            // Glyph advances are whole dots, so a line narrows a little less than its height.
            fit = boxHeight / (lines.length * paint.getTextSize());
            // With squeeze only the height is fitted here; widths are handled line by line below.
            for (int i = 0; i < lines.length && !squeeze; i++) {
                fit = Math.min(fit, boxWidth / paint.measureText(lines[i]));
            }
            // Text never grows: a fit above 1 keeps the size and ends the loop.
            paint.setTextSize(paint.getTextSize() * Math.min(1f, fit));
        }
        float lineTop = top;
        for (String line : lines) {
            float textWidth = paint.measureText(line);
            // Each line gets its own horizontal scale, so only too-wide lines are squeezed; a
            // 60-dot line in a 48-dot box gets 0.8, and the scale is reset to 1 for lines that
            // fit.
            paint.setTextScaleX(squeeze && textWidth > boxWidth ? boxWidth / textWidth : 1f);
            // ascent is negative, so subtracting it lowers the baseline until the glyph tops sit
            // at lineTop.
            canvas.drawText(line, left, lineTop - paint.ascent(), paint);
            // Lines are spaced by the final text size, which the fit loop keeps within boxHeight.
            lineTop += paint.getTextSize();
        }
        // Undoes the rotation and clip so later draw calls start from the plain page.
        canvas.restore();
        return true;
    }

    /** A barcode in the box, its bars above its text, textHeight mm high and no wider; type 28 is Code 128. */
    public boolean draw1DBarcode(String text, int type, double x, double y, double width, double height, double textHeight) {
        // Only Code 128 is accepted; any other type number returns false without drawing.
        if (canvas == null || type != BARCODE_CODE_128 || text == null || text.isEmpty()) {
            return false;
        }
        // Each column of this matrix is treated as one module in the sizing below.
        BitMatrix bars = new OneDimensionalWriter(BarcodeFormat.CODE_128, null).render(text, 0, 0).matrix;
        if (bars == null) {
            return false;
        }
        float left = (float) x * dotsPerMm;
        float top = (float) y * dotsPerMm;
        // Whole dots a module, so every bar keeps its width.
        int module = Math.max(1, (int) ((float) width * dotsPerMm / bars.getWidth()));
        // The bars get the box height less the caption height, leaving the caption's room below
        // them.
        int barsHeight = Math.round((float) (height - textHeight) * dotsPerMm);
        // A 40 mm box at 203 DPI is about 319.7 dots; with 90 columns that is 3 dots a module, so
        // the bars take 270 dots from the box's left edge. Below one dot a module the module stays
        // 1 and the bars run past the box.
        Rect target = new Rect(Math.round(left), Math.round(top), Math.round(left) + module * bars.getWidth(), Math.round(top) + barsHeight);
        // The whole matrix bitmap is stretched onto target; since target's width is an exact
        // multiple of the matrix width, every column covers the same number of dots.
        canvas.drawBitmap(BaseWriter.toBitmap(bars), null, target, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface);
        paint.setTextSize((float) textHeight * dotsPerMm);
        paint.setTextAlign(Paint.Align.CENTER);
        float textWidth = paint.measureText(text);
        // The caption is narrowed, never widened, to the bars' width.
        paint.setTextScaleX(textWidth > target.width() ? target.width() / textWidth : 1f);
        // Centred under the bars, with its glyph tops at target.bottom since ascent is negative;
        // nothing clips the caption here.
        canvas.drawText(text, target.exactCenterX(), target.bottom - paint.ascent(), paint);
        return true;
    }

    /** Turns the label by its orientation and hands it to the printer; true once it is handed over. */
    public boolean commitJob() {
        if (page == null) {
            return false;
        }
        // orientation is matched to a RotationAngle, with Rotation0 passed as the fallback.
        RotationAngle angle = ParseOptions.parseEnum(RotationAngle.values(), orientation, RotationAngle.Rotation0);
        final Bitmap label = BaseWriter.rotate(page, angle);
        // The page is dropped whether or not the printer takes the job, so a refused job must be
        // drawn again from startJob.
        abortJob();
        // No Bundle is passed, so the job's tag is this provider; true means the printer was
        // connected and idle and the job was posted, not that it printed.
        return label != null && printer.printBitmaps(new BitmapProvider() {
            @Override
            public List<Bitmap> getBitmaps() {
                return Collections.singletonList(label);
            }
        }, null);
    }

    /**
     * Draw calls return false after this until the next startJob.
     */
    public void abortJob() {
        page = null;
        canvas = null;
    }
}
