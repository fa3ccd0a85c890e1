/*
 * Builds the same setting as the app tests, then keeps a picture of the main screen. A
 * FastApiServer runs on port 9091 and a BLE printer named B50 is bound to PrinterImpl's
 * connection. MainActivity is then shown, connected to that printer and drawn into a bitmap.
 */
package com.obdavik.throwstore;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import fastapi.FastApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import printer.PrinterImpl;
import printer.ShadowPrinters;

/**
 * Starts the app with Robolectric as its host: the FastApi stand-in, a bonded BLE label printer
 * from Robolectric's Bluetooth shadows, then the app as its manifest gives it. The main screen,
 * with the printer chosen, is saved to target/main-screen.png. Run it with the README's start
 * command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        FastApiServer server = new FastApiServer(9091, "stubs/fastapi/fastapi-data.json");
        server.server.start();
        MainActivity.dataDirectory = Environment.getExternalStorageDirectory() + "/Android/data/com.obdavik.throwstore/";
        new File(MainActivity.dataDirectory).mkdirs();
        new ShadowPrinters("B50", "DC:0D:30:12:34:56", BluetoothDevice.DEVICE_TYPE_LE, PrinterImpl.getInstance().connection);

        // visible() attaches the window so the decor view gets a real size; without it the width
        // and height below would be zero and createBitmap would throw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        activity.selectPrinterOnClick(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Waiting for the status line ensures the picture shows the printer already chosen.
        ShadowPrinters.await("the printer", () -> activity.statusButton.getText().toString().contains("型号：B50"));

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view captures the whole window, title bar included, into the ARGB_8888
        // bitmap.
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The main screen is in " + file);
        server.server.stop(0);
    }
}
