/*
 * Tests the app's data layer directly, without MainActivity. It covers the bale database, the
 * print log and its spreadsheet export, plant-number checks, QueryTask downloads from the
 * FastApiServer, and machine codes. setUp starts the server on port 9091 and creates the data
 * directory the export writes into; tearDown stops the server so the next test can bind the port
 * again.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdavik.throwstore.MainActivity;

import exporter.LogExporter;
import fastapi.FastApiServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import printer.ShadowPrinters;
import registration.MachineCodes;
import storage.LogStore;
import tools.PlantValidator;
import tools.QueryTask;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    private FastApiServer server;

    @Before
    public void setUp() throws Exception {
        MainActivity.dataDirectory = Environment.getExternalStorageDirectory() + "/Android/data/com.obdavik.throwstore/";
        new File(MainActivity.dataDirectory).mkdirs();
        server = new FastApiServer(9091, "stubs/fastapi/fastapi-data.json");
        server.server.start();
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    @Test
    public void baleDatabaseFindsStoredBalesAndClears() {
        // A shared instance; lookups that find nothing return an empty string rather than null,
        // both for a missing serial and after clear().
        BaleDatabase bales = BaleDatabase.getInstance();
        bales.insert("65001230001", "001", "08661771812263221281000111138810");
        assertTrue(bales.existsLocally("65001230001"));
        assertEquals("08661771812263221281000111138810", bales.findBarcode("65001230001", "001"));
        assertEquals("", bales.findBarcode("65001230001", "009"));
        assertFalse(bales.existsLocally("65009999999"));
        bales.clear();
        assertFalse(bales.existsLocally("65001230001"));
        assertEquals("", bales.findBarcode("65001230001", "001"));
    }

    @Test
    public void printLogIsStoredExportedAndCleared() throws Exception {
        LogStore log = new LogStore(RuntimeEnvironment.getApplication());
        // The store is opened before any insert and closed at the end of the test.
        log.open();
        log.insert("08661771812263221281000111138810", "6617718122601", "2026-12-16 08:00:00", 1L);
        log.insert("37661771812263221281000111138820", "6617718122602", "2026-12-16 08:01:00", 2L);
        assertTrue(new LogExporter(RuntimeEnvironment.getApplication(), log).export());
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(MainActivity.dataDirectory + "MyInfo.xlsx"))) {
            Sheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is zero-based, so 2 means rows 0 to 2. Row 0 sits ahead of the two
            // records, which follow in insertion order.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("08661771812263221281000111138810", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("6617718122602", sheet.getRow(2).getCell(1).getStringCellValue());
            assertEquals("2026-12-16 08:01:00", sheet.getRow(2).getCell(2).getStringCellValue());
        }
        // clearAll returns the number of rows deleted, so a second call on the emptied log gives
        // 0.
        assertEquals(2, log.clearAll());
        assertEquals(0, log.clearAll());
        log.close();
    }

    @Test
    public void plantNumbersAreFiveDigits() {
        // Only strings of exactly five digits pass: four digits, a letter or null all fail.
        assertTrue(PlantValidator.isValid("66177"));
        assertFalse(PlantValidator.isValid("6617"));
        assertFalse(PlantValidator.isValid("66a77"));
        assertFalse(PlantValidator.isValid(null));
    }

    @Test
    public void queryTaskDownloadsAPackageAndMessagesTheHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> messages = new ArrayList<>();
        // The handler runs on the main looper and records only each message's what, enough to tell
        // that a message arrived.
        QueryTask task = new QueryTask(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        task.download("65001230001");
        ShadowPrinters.await("the download", () -> !messages.isEmpty());
        // The download stores the whole package, so a serial other than 001 is found locally
        // afterwards.
        assertEquals("66661771812263221281000111138830", BaleDatabase.getInstance().findBarcode("65001230001", "003"));

        messages.clear();
        // An unknown package only raises a toast: no handler message is sent and nothing is
        // stored.
        task.download("65009999999");
        ShadowPrinters.await("the failure", () -> "未找到该包号的条码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(messages.isEmpty());
        assertFalse(BaleDatabase.getInstance().existsLocally("65009999999"));
    }

    @Test
    public void machineCodesDifferByAddress() {
        assertNotEquals(MachineCodes.machineCodeOf("DC:0D:30:00:00:01"), MachineCodes.machineCodeOf("DC:0D:30:00:00:02"));
        // Machine codes ignore letter case in the address and always have eight characters.
        assertEquals(MachineCodes.machineCodeOf("dc:0d:30:00:00:01"), MachineCodes.machineCodeOf("DC:0D:30:00:00:01"));
        assertEquals(8, MachineCodes.machineCodeOf("DC:0D:30:00:00:01").length());
    }

}
