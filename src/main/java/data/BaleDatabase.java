/*
 * Every method opens the database file, makes sure the table exists, runs one statement and closes
 * it through try-with-resources, so no connection is kept between calls. The instance holds no
 * state; the key is PackageNo together with SerialNo.
 */
package data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdavik.throwstore.MainActivity;

/**
 * The bales in Cotton2.sdb in MainActivity.dataDirectory: each package's serial numbers and
 * their 32-digit barcodes.
 */
public final class BaleDatabase {
    public static final String FILE_NAME = "Cotton2.sdb";
    public static final BaleDatabase INSTANCE = new BaleDatabase();

    public static BaleDatabase getInstance() {
        return INSTANCE;
    }

    public SQLiteDatabase open() {
        // MainActivity.dataDirectory is concatenated as it is, so it must end with a separator.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(MainActivity.dataDirectory + FILE_NAME, null);
        // Running CREATE TABLE IF NOT EXISTS on every open means a brand-new file needs no
        // separate setup step.
        db.execSQL("CREATE TABLE IF NOT EXISTS Bale (PackageNo TEXT NOT NULL, SerialNo TEXT NOT NULL, Barcode TEXT NOT NULL, PRIMARY KEY (PackageNo, SerialNo))");
        return db;
    }

    public boolean existsLocally(String packageNo) {
        // LIMIT 1 stops at the package's first row; moveToFirst is true only when such a row
        // exists.
        try (SQLiteDatabase db = open(); Cursor cursor = db.rawQuery("SELECT 1 FROM Bale WHERE PackageNo = ? LIMIT 1", new String[]{packageNo})) {
            return cursor.moveToFirst();
        }
    }

    /** The barcode of the bale, or "" when there is none. */
    public String findBarcode(String packageNo, String serialNo) {
        try (SQLiteDatabase db = open(); Cursor cursor = db.rawQuery("SELECT Barcode FROM Bale WHERE PackageNo = ? AND SerialNo = ?", new String[]{packageNo, serialNo})) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    /** Stores a bale, replacing one with the same package and serial number. */
    public void insert(String packageNo, String serialNo, String barcode) {
        ContentValues values = new ContentValues();
        values.put("PackageNo", packageNo);
        values.put("SerialNo", serialNo);
        values.put("Barcode", barcode);
        try (SQLiteDatabase db = open()) {
            // CONFLICT_REPLACE removes the row with the same package and serial number and inserts
            // the new one, so storing a bale again updates its barcode.
            db.insertWithOnConflict("Bale", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void clear() {
        try (SQLiteDatabase db = open()) {
            // A null where clause deletes every row but keeps the table.
            db.delete("Bale", null, null);
        }
    }
}
