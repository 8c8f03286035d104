/*
 * Stores one row per recording in SQLite: the file path, the file name and a sync status that
 * starts at 0. addRecording inserts rows, getRecordings reads them back in insertion order, and
 * setSyncStatus and resetSyncStatus change the status. Each call opens the database through
 * SQLiteOpenHelper, and callers close the instance when done.
 */
package polis.app.callrecorder.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings and their sync status.
 */
public class RecordingDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "recordings";

    public RecordingDatabase(Context context) {
        super(context, "recordings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because sync_status defaults to 0, addRecording needs no status and every new row counts
        // as not backed up.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "file_path TEXT NOT NULL, file_name TEXT NOT NULL, sync_status INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addRecording(String filePath, String fileName) {
        ContentValues values = new ContentValues();
        values.put("file_path", filePath);
        values.put("file_name", fileName);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public List<Recording> getRecordings() {
        List<Recording> recordings = new ArrayList<Recording>();
        // Ordering by _id returns the oldest insert first, since AUTOINCREMENT ids only grow.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"file_path", "file_name", "sync_status"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            recordings.add(new Recording(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        return recordings;
    }

    public void setSyncStatus(String fileName, int status) {
        ContentValues values = new ContentValues();
        values.put("sync_status", status);
        // Matches on file_name, so every row with that name gets the status; RecordService names
        // files by start time in milliseconds plus the extension.
        getWritableDatabase().update(TABLE, values, "file_name = ?", new String[]{fileName});
    }

    public void resetSyncStatus() {
        ContentValues values = new ContentValues();
        values.put("sync_status", 0);
        // A null where clause updates every row, so all recordings become pending again.
        getWritableDatabase().update(TABLE, values, null, null);
    }
}
