/*
 * Base for barcode writers, plus static helpers for bitmaps, string resources and reflective
 * receiver registration. Subclasses supply render and sanitizeContents, and buildHints turns the
 * hints map into ZXing encode hints, calling the subclass's sanitizeContents to choose a character
 * set. The bitmap helpers stand alone: toBitmap gives black-on-white pixels, while copyWithConfig
 * and rotate return null on null input or failure instead of throwing.
 */
package barcode.writer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.core.BooleanValue;
import app.core.HexValue;
import app.core.ReflectUtils;
import app.core.RotationAngle;
import strings.StringResources;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

public abstract class BaseWriter {
    /**
     * The caller's map itself is kept, so its later changes reach buildHints and render; a null
     * map becomes an empty HashMap so lookups need no null check.
     */
    public final Map<String, Object> hints;

    public BaseWriter(Map<String, Object> map) {
        this.hints = map == null ? new HashMap<>() : map;
    }

    public abstract RenderedBarcode render(String contents, int width, int height);

    /**
     * buildHints calls this before picking a character set, so its result decides between
     * ISO-8859-1 and UTF-8.
     */
    public abstract String sanitizeContents(String contents);

    // Grey level of a colour; fully transparent counts as white
    public static int luminance(int color) {
        if (Color.alpha(color) == 0) {
            return 255;
        }
        // The weights sum to 65536, so the shift by 16 gives a weighted average of blue, red and
        // green in 0..255: white yields 255, and pure red yields 255*19661 >> 16 = 76.
        return ((((Color.blue(color) * 7209) + (Color.red(color) * 19661)) + (Color.green(color) * 38666)) >> 16) & 255;
    }

    /**
     * Parses the string resource with HexValue. Falls back to defaultValue when the string is
     * empty or unparseable.
     */
    public static int lookupValue(int id, int defaultValue) {
        String string = StringResources.getString(id);
        if (TextUtils.isEmpty(string)) {
            return defaultValue;
        }
        HexValue value = HexValue.valueOf(string);
        return value == null ? defaultValue : value.value;
    }

    public static Intent registerReceiverSafely(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        Method method;
        // The method is looked up on the context's runtime class; null arguments or no matching
        // method return null and register nothing.
        if (context == null || broadcastReceiver == null || (method = ReflectUtils.findMethod(context.getClass(), "registerReceiver", BroadcastReceiver.class, IntentFilter.class)) == null) {
            return null;
        }
        Object result = ReflectUtils.invokeMethod(method, context, broadcastReceiver, intentFilter);
        // registerReceiver returns the matching sticky broadcast, if any; any other result becomes
        // null.
        if (result instanceof Intent) {
            return (Intent) result;
        }
        return null;
    }

    public static Bitmap copyWithConfig(Bitmap bitmap, Bitmap.Config config) {
        if (bitmap == null) {
            return null;
        }
        // A matching config returns the same instance, so input and output may be one object.
        if (bitmap.getConfig() == config) {
            return bitmap;
        }
        try {
            Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(false);
            paint.setSubpixelText(true);
            paint.setDither(true);
            Canvas canvas = new Canvas(copy);
            // Filling with white first makes transparent source pixels white in the copy, as
            // luminance treats alpha 0.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, RotationAngle rotationAngle) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Turning about the centre keeps the image centred, and createBitmap sizes the result to
        // the rotated bounds, so a 200x100 bitmap turned 90 degrees comes back 100x200;
        // rotationAngle is not null-checked.
        matrix.setRotate(rotationAngle.value(), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap toBitmap(BitMatrix bitMatrix) {
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are laid out row by row, so with width 3 the module at x=2, y=1 lands at
            // index 1*3+2 = 5.
            int rowStart = y * width;
            for (int x = 0; x < width; x++) {
                pixels[rowStart + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Only null falls back to defaultValue; an empty string is returned as is.
     */
    public static String lookupString(int id, String defaultValue) {
        String string = StringResources.getString(id);
        return string == null ? defaultValue : string;
    }

    public static void unregisterReceiverSafely(Context context, BroadcastReceiver broadcastReceiver) {
        Method method;
        if (context == null || broadcastReceiver == null || (method = ReflectUtils.findMethod(context.getClass(), "unregisterReceiver", BroadcastReceiver.class)) == null) {
            return;
        }
        // As in registerReceiverSafely, null arguments or no such method mean nothing is done.
        ReflectUtils.invokeMethod(method, context, broadcastReceiver);
    }

    public static boolean lookupBoolean(int id, boolean defaultValue) {
        return BooleanValue.parseBoolean(StringResources.getString(id), defaultValue);
    }

    public Map<EncodeHintType, Object> buildHints(String contents) {
        Map<EncodeHintType, Object> encodeHints = new HashMap<>();
        Object margin = this.hints.get("MARGIN");
        if (margin != null) {
            encodeHints.put(EncodeHintType.MARGIN, margin);
        } else {
            // Without a MARGIN hint the margin is 0, so ZXing adds no quiet zone.
            encodeHints.put(EncodeHintType.MARGIN, 0);
        }
        Object characterSet = this.hints.get("CHARACTER_SET");
        if (characterSet != null) {
            encodeHints.put(EncodeHintType.CHARACTER_SET, characterSet);
        } else {
            // The test runs on the subclass's sanitized text: empty text takes ISO-8859-1, and so
            // does "café" since é is U+00E9, while "€" at U+20AC selects UTF-8.
            String sanitized = sanitizeContents(contents);
            // Latin-1 is enough unless a character above U+00FF occurs
            if (TextUtils.isEmpty(sanitized) || !Pattern.compile("[\u0100-\uffff]").matcher(sanitized).find()) {
                encodeHints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            } else {
                encodeHints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            }
        }
        return encodeHints;
    }
}
