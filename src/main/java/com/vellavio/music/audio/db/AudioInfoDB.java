/*
 * Keeps each downloaded track once, keyed by its uuid, with a few readable columns plus the whole
 * AudioInfo as Gson JSON in data. Every read rebuilds objects from that JSON, not from the
 * columns. One process-wide instance on the application context serves all callers. Rows are keyed
 * through keyOf, so isExists, delete and getAudioInfoByHash must be given the same uuid the
 * track's songsBean carries.
 */
package com.vellavio.music.audio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.vellavio.music.audio.model.AudioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载歌曲 (本地歌曲) 数据库，以歌曲 uuid 为键
 */
public class AudioInfoDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "audio_info.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "audio_info";

    private static AudioInfoDB audioInfoDB;
    /**
     * The JSON round trip yields a separate object, so edits to a returned AudioInfo are not
     * stored until add is called again.
     */
    private final Gson gson = new Gson();

    private AudioInfoDB(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized AudioInfoDB getAudioInfoDB(Context context) {
        if (audioInfoDB == null) {
            audioInfoDB = new AudioInfoDB(context);
        }
        return audioInfoDB;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (uuid TEXT PRIMARY KEY, songName TEXT, singerName TEXT,"
                + " filePath TEXT, addTime INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored track record; files on disk are not touched here.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private static String keyOf(AudioInfo audioInfo) {
        // songsBean.uuid wins; without it, getUuid is used, which is the explicitly set uuid when
        // there is one.
        if (audioInfo.songsBean != null && audioInfo.songsBean.uuid != null) {
            return audioInfo.songsBean.uuid;
        }
        return audioInfo.getUuid();
    }

    /**
     * 添加下载完成的歌曲，同一首歌再次添加时覆盖
     */
    public boolean add(AudioInfo audioInfo) {
        ContentValues values = new ContentValues();
        values.put("uuid", keyOf(audioInfo));
        values.put("songName", audioInfo.getSongName());
        values.put("singerName", audioInfo.getSingerName());
        values.put("filePath", audioInfo.filePath);
        // addTime is reset on every add, so re-adding a song moves it to the end of
        // getAllLocalAudio.
        values.put("addTime", System.currentTimeMillis());
        values.put("data", gson.toJson(audioInfo));
        // CONFLICT_REPLACE removes the old row with the same uuid and inserts the new one; -1
        // means the insert failed.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public void delete(String uuid) {
        getWritableDatabase().delete(TABLE, "uuid = ?", new String[]{uuid});
    }

    public boolean isExists(String uuid) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"uuid"}, "uuid = ?",
                new String[]{uuid}, null, null, null)) {
            // Only the key column is read; the row exists when the cursor has a first row.
            return cursor.moveToFirst();
        }
    }

    public AudioInfo getAudioInfoByHash(String uuid) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, "uuid = ?",
                new String[]{uuid}, null, null, null)) {
            if (cursor.moveToFirst()) {
                // Rebuilt from the stored JSON alone; the readable columns are not used.
                return gson.fromJson(cursor.getString(0), AudioInfo.class);
            }
        }
        return null;
    }

    /**
     * 全部本地歌曲，按下载时间先后
     */
    public List<AudioInfo> getAllLocalAudio() {
        List<AudioInfo> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, null, null, null, null,
                "addTime ASC")) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), AudioInfo.class));
            }
        }
        return list;
    }

    public int getDonwloadAudioCount() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null)) {
            // COUNT(*) returns one row even for an empty table, giving 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
