/*
 * Tests the app's smaller pieces one at a time under Robolectric, mostly without MainActivity.
 * They cover how DrawableEditText routes taps by position, NetworkChecker's host answers, and
 * PreferenceHelper values kept across instances. They also check that FileProvider and FileOpener
 * serve and open the exported sheet, and that the registration and enterprise screens finish as
 * expected. setUp only creates the data directory, which the file test writes into and the
 * provider serves from.
 */
package com.obdavik.throwstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.obdavik.throwstore.utils.DrawableEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import printer.ShadowPrinters;
import tools.FileOpener;
import util.NetworkChecker;
import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    @Before
    public void setUp() {
        MainActivity.dataDirectory = Environment.getExternalStorageDirectory() + "/Android/data/com.obdavik.throwstore/";
        new File(MainActivity.dataDirectory).mkdirs();
    }

    /**
     * Sends a down and an up at the same instant and height, which the view takes as one tap at x;
     * only x varies between callers.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void drawableEditTextRoutesTapsOnEachDrawable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawableEditText field = new DrawableEditText(activity, null);
        ColorDrawable left = new ColorDrawable(0xFF1565C0);
        // setCompoundDrawables uses each drawable's own bounds, so both are given a 20 px square
        // by hand.
        left.setBounds(0, 0, 20, 20);
        ColorDrawable right = new ColorDrawable(0xFF2E7D32);
        right.setBounds(0, 0, 20, 20);
        field.setCompoundDrawables(left, null, right, null);
        // Lays the field out 200 px wide. x = 190 then falls on the right drawable, left padding +
        // 5 on the left one, and x = 100 on neither, as the expected list shows.
        field.layout(0, 0, 200, 40);
        final List<String> taps = new ArrayList<>();
        field.setOnDrawableLeftListener(() -> taps.add("left"));
        field.setOnDrawableRightListener(() -> taps.add("right"));
        tap(field, 190);
        tap(field, field.getPaddingLeft() + 5);
        tap(field, 100);
        // The middle tap added nothing, and each listener fired once, in the order tapped.
        assertEquals(List.of("right", "left"), taps);
    }

    @Test
    public void networkCheckerReachesOnlyHostsItCanResolve() {
        final List<Boolean> answers = new ArrayList<>();
        NetworkChecker.checkHost("www.baidu.com", answer -> {
            answers.add(answer);
            return 0;
        });
        // Names under .invalid never resolve, so this call supplies the false answer.
        NetworkChecker.checkHost("nowhere.invalid", answer -> {
            answers.add(answer);
            return 0;
        });
        // The answers come back asynchronously in either order, so the test waits for both and
        // then checks them with contains rather than by position.
        ShadowPrinters.await("both answers", () -> answers.size() == 2);
        assertTrue(answers.contains(true));
        assertTrue(answers.contains(false));
    }

    @Test
    public void preferencesLastAcrossHelpers() {
        new PreferenceHelper(RuntimeEnvironment.getApplication(), "screens").putString("etBaleNo", "123");
        new PreferenceHelper(RuntimeEnvironment.getApplication(), "screens").putInt("rgSelect", 1);
        // Each helper is a new instance on the same preferences name, so the values must have been
        // persisted, not merely held in one object.
        PreferenceHelper again = new PreferenceHelper(RuntimeEnvironment.getApplication(), "screens");
        assertEquals("123", again.getString("etBaleNo", ""));
        assertEquals(1, again.getInt("rgSelect", 0));
        // A missing key yields the default passed in.
        assertEquals(7, again.getInt("missing", 7));
    }

    @Test
    public void filesAreServedAndOpenedThroughTheProvider() throws Exception {
        File file = new File(MainActivity.dataDirectory, "MyInfo.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // getUriForFile needs a provider declared under this authority; it returns a content URI,
        // never a file path.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.obdavik.throwstore.provider", file);
        assertEquals("content", uri.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertEquals(3, in.readAllBytes().length);
        }
        try {
            // A path outside the provider's configured roots makes getUriForFile throw
            // IllegalArgumentException, which is the outcome this test expects.
            FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.obdavik.throwstore.provider", new File("/etc/hosts"));
            throw new AssertionError("a file outside the root must be refused");
        } catch (IllegalArgumentException expected) {
        }

        Intent view = FileOpener.createIntent(file.getPath(), RuntimeEnvironment.getApplication());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        // Nothing is registered for this intent yet, so canHandle stays false until the resolver
        // entry below is added.
        assertFalse(FileOpener.canHandle(RuntimeEnvironment.getApplication(), view));

        ResolveInfo sheets = new ResolveInfo();
        sheets.activityInfo = new ActivityInfo();
        sheets.activityInfo.packageName = "com.example.sheets";
        sheets.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, sheets);
        assertTrue(FileOpener.canHandle(RuntimeEnvironment.getApplication(), view));
    }

    @Test
    public void registrationScreenShowsTheMachineCodeAndReturnsTheTypedCode() {
        // The screen shows the MachineCode extra and the starting regCode, which 0 turns into the
        // text "0".
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegPrintActivity.class).putExtra("MachineCode", "1A2B3C4D").putExtra("regCode", 0);
        RegPrintActivity screen = Robolectric.buildActivity(RegPrintActivity.class, start).setup().get();
        assertEquals("1A2B3C4D", screen.machineCodeView.getText().toString());
        assertEquals("0", screen.regCodeView.getText().toString());
        screen.regCodeView.setText("123456");
        // A numeric code finishes the screen with result code 1 and the typed number as the
        // regCode extra.
        screen.onRegMachine(null);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(123456, shadowOf(screen).getResultIntent().getIntExtra("regCode", -1));

        RegPrintActivity again = Robolectric.buildActivity(RegPrintActivity.class, start).setup().get();
        ((EditText) again.findViewById(R.id.regist_code)).setText("12a");
        // Input with a letter is not taken as a number; the result then carries regCode 0.
        again.onRegMachine(null);
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("regCode", -1));
    }

    @Test
    public void enterpriseScreenClosesFromBothIcons() {
        // Each icon gets its own activity, since finishing one leaves nothing for the second click
        // to test.
        EnterpriseActivity back = Robolectric.buildActivity(EnterpriseActivity.class).setup().get();
        back.findViewById(R.id.btn_back_enter).performClick();
        assertTrue(back.isFinishing());
        EnterpriseActivity close = Robolectric.buildActivity(EnterpriseActivity.class).setup().get();
        close.findViewById(R.id.btn_close_enter).performClick();
        assertTrue(close.isFinishing());
    }
}
