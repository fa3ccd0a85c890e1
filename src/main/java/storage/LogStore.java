/*
 * Keeps a SQLite log of printed labels, one row per print, in table PrintLog of PrintLog.db. The
 * helper creates the table the first time the database is opened. open must run before insert,
 * queryAll or clearAll, because they all use the db field, which stays null until then.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The print log: one row a printed label.
 */
public class LogStore extends SQLiteOpenHelper {
    public SQLiteDatabase db;

    public LogStore(Context context) {
        super(context, "PrintLog.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Millis stores the time as a number beside the PrintTime text. queryAll reads only the
        // text columns, and its _id order is insertion order.
        db.execSQL("CREATE TABLE PrintLog (_id INTEGER PRIMARY KEY AUTOINCREMENT, Barcode TEXT, TestBatch TEXT, PrintTime TEXT, Millis INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public long insert(String barcode, String testBatch, String timeText, long millis) {
        ContentValues values = new ContentValues();
        values.put("Barcode", barcode);
        values.put("TestBatch", testBatch);
        values.put("PrintTime", timeText);
        values.put("Millis", millis);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert("PrintLog", null, values);
    }

    /** Barcode, test batch and time text of every row, oldest first. */
    public Cursor queryAll() {
        return db.rawQuery("SELECT Barcode, TestBatch, PrintTime FROM PrintLog ORDER BY _id", null);
    }

    /** Removes every row; returns how many there were. */
    public int clearAll() {
        // A where clause of 1 is true for every row, so every row is deleted and the count comes
        // back.
        return db.delete("PrintLog", "1", null);
    }
}
