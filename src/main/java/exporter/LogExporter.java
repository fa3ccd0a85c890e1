/*
 * Builds one workbook sheet in memory: a header row, then one row per log record taking its first
 * three columns as text, and writes it over any existing file of that name.
 */
package exporter;

import android.content.Context;
import android.database.Cursor;

import com.obdavik.throwstore.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import storage.LogStore;

/**
 * Writes the print log to MyInfo.xlsx in MainActivity.dataDirectory.
 */
public class LogExporter {
    public static final String FILE_NAME = "MyInfo.xlsx";

    public final Context context;
    public final LogStore logStore;

    public LogExporter(Context context, LogStore logStore) {
        this.context = context;
        this.logStore = logStore;
    }

    /** True once the file is written. */
    public boolean export() {
        // The result of mkdirs is ignored; a folder that can't be made shows up as the stream's
        // IOException, and export then returns false.
        new File(MainActivity.dataDirectory).mkdirs();
        // The resources close in reverse order (stream, cursor, then workbook), even when writing
        // fails.
        try (XSSFWorkbook workbook = new XSSFWorkbook();
             Cursor cursor = logStore.queryAll();
             OutputStream out = new FileOutputStream(MainActivity.dataDirectory + FILE_NAME)) {
            Sheet sheet = workbook.createSheet("打印日志");
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("条码");
            header.createCell(1).setCellValue("检验批号");
            header.createCell(2).setCellValue("打印时间");
            while (cursor.moveToNext()) {
                // Cursor positions start at 0, so the first record lands in row 1, just under the
                // header.
                Row row = sheet.createRow(cursor.getPosition() + 1);
                // queryAll must return its columns in the header's order, since only the first
                // three are read and each is read as a string.
                for (int i = 0; i < 3; i++) {
                    row.createCell(i).setCellValue(cursor.getString(i));
                }
            }
            workbook.write(out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
