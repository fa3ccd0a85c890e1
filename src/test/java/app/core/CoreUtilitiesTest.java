/*
 * Robolectric tests of the core helpers: the nested state machine's enter and leave order and its
 * event bubbling, the message thread, logger levels, toast lifetime, value parsing and formatting,
 * name comparators, asset copying, permission requests, the semaphore, the handler dispatcher and
 * enum preferences. Main-looper work is driven by hand through shadowOf(Looper.getMainLooper()),
 * so posted and delayed tasks run only when a test idles the looper. The thread tests instead wait
 * on latches with five-second limits.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dothantech.common.AppEnv;
import com.dothantech.view.BaseActivity;
import com.obdavik.throwstore.R;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilitiesTest {
    /**
     * These are the event numbers a level receives on being entered and left, as the expected
     * strings of the first test spell out.
     */
    private static final int ENTER = 0x7F0000F1;
    private static final int EXIT = 0x7F0000F2;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Helpers that read AppEnv.getContext need the context set before each test.
        AppEnv.setContext(app);
        // Clears any toast an earlier test left current, which cancelToast would otherwise find.
        ToastUtils.currentToast = null;
    }

    /** Records every call as "state:event". */
    static class RecordingMachine extends StateMachine {
        final List<String> calls = new ArrayList<>();
        /**
         * consumeAt is 0 until a test sets it, and no state in these tests is 0, so nothing is
         * consumed before then.
         */
        int consumeAt;

        RecordingMachine() {
            super("test");
        }

        @Override
        public int handleState(int localState, int event, int arg, Object object) {
            // The state is padded to eight hex digits and the event is printed bare, so state
            // 0x01020000 with event 0x55 records "01020000:55".
            calls.add(String.format("%08X:%X", localState, event));
            // Returning 1 marks the event consumed at this level.
            return localState == consumeAt ? 1 : 0;
        }
    }

    @Test
    public void stateMachineLeavesAndEntersNestedLevelsInOrder() {
        RecordingMachine machine = new RecordingMachine();
        // Each byte from the top is one level, so 0x01020300 has three levels, entered outermost
        // first: 01000000, then 01020000, then 01020300.
        machine.changeState(0x01020300);
        assertEquals(Arrays.asList("01000000:7F0000F1", "01020000:7F0000F1", "01020300:7F0000F1"), machine.calls);

        machine.calls.clear();
        // The new state shares only 01000000 with the old one. The two deeper levels are left
        // deepest first, then 01040000 is entered, and the shared level gets no event.
        machine.changeState(0x01040000);
        assertEquals(Arrays.asList("01020300:7F0000F2", "01020000:7F0000F2", "01040000:7F0000F1"), machine.calls);
        assertEquals(0x01040000, machine.state);

        // An event goes from the deepest level up until one consumes it.
        machine.calls.clear();
        machine.consumeAt = 0x01000000;
        // 01040000 returns 0, so the event moves up. 01000000 returns 1, which stops the event
        // there and becomes the result.
        assertEquals(1, machine.dispatchEventPlain(0x55));
        assertEquals(Arrays.asList("01040000:55", "01000000:55"), machine.calls);
    }

    @Test
    public void stateMachineDelayedEventArrivesAfterItsDelayAndCanBeRemoved() {
        RecordingMachine machine = new RecordingMachine();
        machine.changeState(0x01000000);
        machine.calls.clear();

        machine.sendEventDelayed(0x20, 500);
        // The delayed event rides on the main looper. At 499 ms it is still queued, and the 1 ms
        // more that reaches 500 delivers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(machine.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList("01000000:20"), machine.calls);

        machine.calls.clear();
        machine.sendEventDelayed(0x20, 500);
        // hasEvent sees the queued event, and removeEvent drops it, so a full second passes with
        // no call.
        assertTrue(machine.hasEvent(0x20));
        machine.removeEvent(0x20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(machine.calls.isEmpty());
    }

    @Test
    public void workThreadStartsHandlesMessagesAndQuits() throws Exception {
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch twoMessages = new CountDownLatch(2);
        final CountDownLatch finished = new CountDownLatch(1);
        // The overridden hooks run on the work thread, which is why the list is synchronized and
        // the test waits on latches.
        WorkThread thread = new WorkThread() {
            @Override
            public boolean handleThreadMessage(Message message) {
                received.add(message.what + "/" + message.arg1 + "/" + message.obj);
                twoMessages.countDown();
                return true;
            }

            @Override
            public boolean onStarted() {
                return true;
            }

            @Override
            public void onThreadFinish() {
                // Calling super keeps the base onThreadFinish in the path before the latch is
                // released.
                super.onThreadFinish();
                finished.countDown();
            }
        };
        assertTrue(thread.start(0));
        // sendWhatArg leaves obj null and sendWhatObj leaves arg1 at 0, which gives "7/3/null" and
        // "9/0/x" in sending order.
        assertTrue(thread.sendWhatArg(7, 3));
        assertTrue(thread.sendWhatObj(9, "x"));
        assertTrue(twoMessages.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("7/3/null", "9/0/x"), received);

        thread.quit();
        // After quit, sending returns false, and onThreadFinish still runs and releases the latch.
        assertFalse(thread.sendWhat(1));
        assertTrue(finished.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void loggerLevelsFollowTheAppAndKeepExplicitOnes() {
        // Level 1 is below VERBOSE (2), so fresh logs everything until levels are refreshed.
        Logger fresh = new Logger("levelTestFresh", 1);
        Logger quiet = new Logger("levelTestQuiet", Log.WARN);
        assertTrue(fresh.isVerbose());
        assertTrue(quiet.isWarn());
        assertFalse(quiet.isInfo());

        // The test app is not debuggable, so the default level becomes INFO.
        Logger.refreshLevels();
        // refreshLevels moves fresh to INFO but leaves quiet at its explicit WARN.
        assertEquals(Log.INFO, fresh.level);
        assertFalse(fresh.isDebug());
        assertTrue(fresh.isInfo());
        assertEquals(Log.WARN, quiet.level);
        // getLogger finds a logger by its tag regardless of case and returns the same instance.
        assertSame(quiet, Logger.getLogger("LEVELTESTQUIET"));
    }

    @Test
    public void toastShowsForItsDurationAndCancels() {
        ToastUtils.showMessage("hello");
        // showMessage posts the show to the main looper, so the toast exists only after the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        Toast shown = ShadowToast.getLatestToast();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // A long toast is still current after 3 s, then stops being current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertSame(shown, ToastUtils.currentToast);
        assertFalse(shadowOf(shown).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // By 4000 ms currentToast has been cleared without the toast being cancelled, so expiry
        // only forgets it.
        assertNull(ToastUtils.currentToast);
        assertFalse(shadowOf(shown).isCancelled());

        Toast second = ToastUtils.makeToast(app, "second", Toast.LENGTH_SHORT);
        // showToast makes second the current toast once the looper runs.
        ToastUtils.showToast(second, null);
        shadowOf(Looper.getMainLooper()).idle();
        // cancelToast(null) cancels whichever toast is current and returns true. With none left,
        // the next call returns false.
        assertTrue(ToastUtils.cancelToast(null));
        assertTrue(shadowOf(second).isCancelled());
        assertFalse(ToastUtils.cancelToast(null));
    }

    @Test
    public void valuesParseAndFormat() {
        // The boolean picks lower-case or upper-case digits.
        assertEquals("ab", HexValue.toHex((byte) 0xAB, false));
        assertEquals("AB", HexValue.toHex((byte) 0xAB, true));
        // 256 formats as 0x0100, and 65536 formats as a space followed by 00010000.
        assertEquals("0x0100", HexValue.formatHex(256, false, ParseOptions.HexStyle.WithOx));
        assertEquals(" 00010000", HexValue.formatHex(65536, false, ParseOptions.HexStyle.Space));
        // The prefix chooses the base: 0x1F is 31 and 0b101 is 5. A bare prefix with no digits
        // gives null rather than 0.
        assertEquals(31, HexValue.valueOf("0x1F").value);
        assertEquals(5, HexValue.valueOf("0b101").value);
        assertNull(HexValue.valueOf("0x"));
        // valueOf also accepts a StringUtil and reads its mValue text, and HexValue.equals
        // compares against that text's number.
        StringUtil text = new StringUtil();
        text.mValue = "12";
        assertEquals(12, HexValue.valueOf(text).value);
        assertTrue(new HexValue(12).equals(text));

        assertTrue(BooleanValue.parseBoolean("on", false));
        assertFalse(BooleanValue.parseBoolean("off", true));
        // A word that isn't recognised returns the given default.
        assertTrue(BooleanValue.parseBoolean("?", true));
        // fromObject gives null for blank text, a false value for unrecognised text, and true for
        // a nonzero HexValue.
        assertNull(BooleanValue.fromObject("  "));
        assertFalse(BooleanValue.fromObject("abc").value);
        assertTrue(BooleanValue.fromObject(new HexValue(3)).value);

        // parseEnum matches either by value, as with "90", or by trimmed name with case ignored.
        // "-1" matches neither, so the default comes back.
        assertEquals(RotationAngle.Rotation90, ParseOptions.parseEnum(RotationAngle.values(), "90", null));
        assertEquals(RotationAngle.Rotation180, ParseOptions.parseEnum(RotationAngle.values(), " rotation180 ", null));
        assertEquals(RotationAngle.Rotation0, ParseOptions.parseEnum(RotationAngle.values(), "-1", RotationAngle.Rotation0));
        // Only the spaced byte pairs are asserted; case and surrounding space are normalised
        // first.
        assertEquals("0A FF", ParseOptions.toHexString(new byte[]{10, -1}, ParseOptions.HexStyle.Space).trim().toUpperCase());
        // Starting from index 1 only the byte -1 is covered, and it prints as 0xff.
        assertEquals("0xff", ParseOptions.toHexString(new byte[]{10, -1}, 1, 2));
        ParseOptions forced = new ParseOptions(null, "a", false, true, false, false);
        // Both copying constructors give a copy that isn't forced, even when the source was
        // forced.
        assertFalse(new ParseOptions(forced, false).forced);
        assertFalse(new ParseOptions(forced, "b", false).forced);
        // The four-argument copy sets quiet, and the five-argument form sets compact.
        assertTrue(new ParseOptions(forced, "b", false, true).quiet);
        assertTrue(new ParseOptions(null, "c", true, false, false).compact);

        // Version parts compare as numbers, so 1.10 ranks above 1.9 even though it sorts below it
        // as text.
        assertTrue(StringUtil.compareVersion("1.10", "1.9") > 0);
        assertTrue(StringUtil.compareVersion("1.2.1", "1.2.3") < 0);
        // The six bytes join as colon-separated hex pairs; case is normalised before the check.
        assertEquals("AA:BB:CC:01:02:03", StringUtil.formatMac((byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 1, (byte) 2, (byte) 3).toUpperCase());
    }

    @Test
    public void comparatorsOrderNumberedAndFileNames() {
        // The empty name sorts first and case is ignored. Digit runs compare by value, so 2
        // precedes 10. When names and numbers are equal, jpg precedes png.
        List<String> names = new ArrayList<>(Arrays.asList("img10.png", "img2.png", "Img1.png", "", "img2.jpg"));
        Collections.sort(names, new NumberedNameComparator());
        assertEquals(Arrays.asList("", "Img1.png", "img2.jpg", "img2.png", "img10.png"), names);

        List<File> files = new ArrayList<>(Arrays.asList(new File("/d/b3"), null, new File("/d/b20")));
        Collections.sort(files, new FileComparator());
        // Null sorts first, and b3 precedes b20 because the numbers compare by value.
        assertEquals(Arrays.asList(null, new File("/d/b3"), new File("/d/b20")), files);

        List<String> words = new ArrayList<>(Arrays.asList("b", null, "a"));
        Collections.sort(words, new StringAscComparator());
        // The ascending comparator puts null before any text; the descending one puts b first.
        assertEquals(Arrays.asList(null, "a", "b"), words);
        Collections.sort(words, new StringDescComparator());
        assertEquals("b", words.get(0));
    }

    @Test
    public void assetFileCopierClonesAnAssetOnce() throws Exception {
        // The font asset is copied into a fonts directory. That directory's name may carry an app_
        // prefix, which the check strips.
        String path = AssetFileCopier.getFontPath("URWAccidaliaTBolCon.ttf", 0);
        assertNotNull(path);
        File copy = new File(path);
        assertEquals("fonts", copy.getParentFile().getName().replace("app_", ""));
        try (InputStream asset = app.getAssets().open("URWAccidaliaTBolCon.ttf")) {
            // The copy has the asset's full length.
            assertEquals(asset.available(), copy.length());
        }
        // A second call returns the same path, so the existing copy is reused.
        assertEquals(path, AssetFileCopier.getFontPath("URWAccidaliaTBolCon.ttf", 0));

        // A missing asset yields null and leaves no .tmp file behind.
        assertNull(AssetFileCopier.getFontPath("missing.ttf", 0));
        assertFalse(new File(copy.getParentFile(), "missing.ttf.tmp").exists());
        // Only the last extension comes back, dot included.
        assertEquals(".gz", FileUtils.getExtension("a/b.tar.gz"));
    }

    @Test
    public void permissionsAreAskedThroughTheActivityAndADenialIsReported() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<int[]> results = new ArrayList<>();
        PermissionUtils callback = new PermissionUtils() {
            @Override
            public void onPermissionResult(String[] permissions, int[] grantResults) {
                results.add(grantResults);
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        // The string id supplies the permission's name for the denial toast.
        PermissionUtils.requestPermissions(activity, camera, new int[]{R.string.PrinterStatus}, callback);

        // The request goes through the activity, so the shadow records it along with its request
        // code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(camera, request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Passing the denial back through the activity calls the callback once with the same grant
        // results. It then posts a toast built from permission_denied and the permission's name.
        activity.onRequestPermissionsResult(request.requestCode, camera, denied);
        assertEquals(1, results.size());
        assertArrayEquals(denied, results.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.permission_denied, app.getString(R.string.PrinterStatus)),
                ShadowToast.getTextOfLatestToast());

        // Nothing is asked once the permission is held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PermissionUtils.requestPermissionsWithNames(second, camera, null, callback);
        // No request is recorded when every permission is already held, even though no names were
        // given.
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void semaphoreCountsPermits() {
        Semaphore semaphore = new Semaphore();
        // A new semaphore has no permits, so a 10 ms wait fails.
        assertFalse(semaphore.acquireTimeout(10));
        semaphore.release();
        semaphore.release();
        // After two releases the signal adds nothing, so exactly two acquires succeed.
        semaphore.signal();
        assertTrue(semaphore.acquire());
        assertTrue(semaphore.acquireTimeout(10));
        assertFalse(semaphore.acquireTimeout(10));
        // Starting from zero, two signals leave a single permit.
        semaphore.signal();
        semaphore.signal();
        assertTrue(semaphore.acquireTimeout(10));
        assertFalse(semaphore.acquireTimeout(10));
    }

    @Test
    public void semaphoreWaiterThatLosesTheRaceWaitsForTheNextPermit() throws Exception {
        final Semaphore semaphore = new Semaphore();
        final List<Boolean> results = Collections.synchronizedList(new ArrayList<Boolean>());
        Thread first = new Thread(() -> results.add(semaphore.acquire()));
        Thread second = new Thread(() -> results.add(semaphore.acquire()));
        first.start();
        second.start();
        // Waits until both threads are blocked inside acquire, so the release below finds two
        // waiters.
        while (first.getState() != Thread.State.WAITING || second.getState() != Thread.State.WAITING)
            Thread.sleep(1);
        semaphore.release();
        while (results.isEmpty())
            Thread.sleep(1);
        // The 100 ms pause gives the losing waiter time to return by mistake. It must stay
        // blocked, leaving only one result.
        Thread.sleep(100);
        assertEquals(Collections.singletonList(true), results);

        // The second release frees the other waiter, which gives two true results.
        semaphore.release();
        first.join(5000);
        second.join(5000);
        assertEquals(Arrays.asList(true, true), results);
    }

    @Test
    public void dispatcherSendsACopyToEachHandlerOnce() {
        ProcessIntentDispatcher dispatcher = new ProcessIntentDispatcher();
        // With no handlers, posting returns false.
        assertFalse(dispatcher.postToHandlers(5, "none"));
        final List<String> got = new ArrayList<>();
        Handler first = new Handler(Looper.getMainLooper(), m -> got.add("first:" + m.what + ":" + m.obj));
        Handler second = new Handler(Looper.getMainLooper(), m -> got.add("second:" + m.what + ":" + m.obj));
        dispatcher.addHandler(first);
        // A handler added twice still receives each message once, and delivery follows the order
        // in which handlers were added.
        dispatcher.addHandler(first);
        dispatcher.addHandler(second);
        assertTrue(dispatcher.postToHandlers(5, "obj"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first:5:obj", "second:5:obj"), got);

        dispatcher.removeHandler(first);
        got.clear();
        // After removal only second gets the message, and a null obj passes through unchanged.
        dispatcher.postToHandlers(6, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("second:6:null"), got);
    }

    @Test
    public void prefConfigReadsEnumsByValueOrName() {
        PrefConfig config = new PrefConfig("CoreTest");
        // commit writes synchronously, so the reads below see these values.
        config.prefs.edit().putString("angle", "180").putString("name", "rotation270").putString("bad", "bogus").commit();
        // getEnumPref reads the stored string and matches it: 180 by value and rotation270 by
        // name. bogus and a missing key both give the default.
        assertEquals(RotationAngle.Rotation180, config.getEnumPref(RotationAngle.values(), "angle", null));
        assertEquals(RotationAngle.Rotation270, config.getEnumPref(RotationAngle.values(), "name", null));
        assertEquals(RotationAngle.Rotation90, config.getEnumPref(RotationAngle.values(), "bad", RotationAngle.Rotation90));
        assertEquals(RotationAngle.Rotation0, config.getEnumPref(RotationAngle.values(), "missing", RotationAngle.Rotation0));
    }
}
