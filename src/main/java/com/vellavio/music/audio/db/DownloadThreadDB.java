/*
 * Records how far each thread of a multi-threaded song download has got, so a task can resume.
 * Each (taskId, threadId) pair has one row with a status and a downloaded size; update rewrites it
 * and getDownloadedSize sums a task's rows. One instance on the application context serves all
 * callers.
 */
package com.vellavio.music.audio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 在线歌曲下载线程记录：每个任务 (歌曲 uuid) 的每个线程已下载的大小
 */
public class DownloadThreadDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "download_thread.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_thread";

    private static DownloadThreadDB downloadThreadDB;

    private DownloadThreadDB(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized DownloadThreadDB getDownloadThreadDB(Context context) {
        if (downloadThreadDB == null) {
            downloadThreadDB = new DownloadThreadDB(context);
        }
        return downloadThreadDB;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key makes each thread of a task a single row, which is what lets
        // update replace instead of append.
        db.execSQL("CREATE TABLE " + TABLE + " (taskId TEXT, threadId INTEGER, status INTEGER,"
                + " downloadedSize INTEGER, PRIMARY KEY (taskId, threadId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all resume progress.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 写入或更新一个线程的下载状态
     */
    public void update(String taskId, int threadId, int status, int downloadedSize) {
        ContentValues values = new ContentValues();
        values.put("taskId", taskId);
        values.put("threadId", threadId);
        values.put("status", status);
        values.put("downloadedSize", downloadedSize);
        // A later update for the same pair overwrites both status and size; the insert result is
        // not checked.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 任务线程 1..threadNum 已下载的总大小
     */
    public int getDownloadedSize(String taskId, int threadNum) {
        if (taskId == null) {
            return 0;
        }
        // Threads count from 1, and ids outside 1..threadNum are ignored: rows for threads 1, 2
        // and 3 holding 100, 200 and 300 with threadNum 2 give 300.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT SUM(downloadedSize) FROM " + TABLE
                + " WHERE taskId = ? AND threadId >= 1 AND threadId <= ?", new String[]{taskId, String.valueOf(threadNum)})) {
            // SUM over no rows is NULL, which getInt reads as 0, so an unknown task gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
