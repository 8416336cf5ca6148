/*
 * Wraps one android.media.MediaPlayer at a time and forwards its events to the IPlayerOpToUI
 * callback. playSound releases the previous player, registers the listeners, and prepares
 * asynchronously from the cached file at getPath(url) if it exists, otherwise from the URL.
 * isPrepared is set in onPrepared and cleared by errors, stop and release; the control methods
 * check it before touching the player.
 */
package com.vellavio.music.sonyplay.player;

import android.content.Context;

import com.vellavio.music.apk.FileUtil2;
import com.vellavio.music.sonyplay.cache.ProxyCacheUtils;
import com.vellavio.music.sonyplay.player.playmodel.PlayMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放器管理：在 android.media.MediaPlayer 上播放，把状态回调给 IPlayerOpToUI
 */
public class MediaPlayManage implements IPlayerOpToService {

    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private IPlayerOpToUI mPlayOpToUI;
    private final List<PlayMode> mPlayModes = new ArrayList<>();
    /**
     * Index into mPlayModes; reset to 0 whenever the list is replaced, and cycled by
     * changePlayMode.
     */
    private int mPlayModeIndex = 0;
    /**
     * MediaPlayer throws IllegalStateException for most calls before preparation, so control
     * methods do nothing while this is false.
     */
    private boolean isPrepared = false;

    public MediaPlayManage(Context context) {
        this.mContext = context;
    }

    public void setPlayOpToUI(IPlayerOpToUI playOpToUI) {
        this.mPlayOpToUI = playOpToUI;
    }

    /**
     * 把播放器的当前状态告诉界面
     */
    public void updateUIByMediaPlayer() {
        // Nothing is sent before preparation, because position and duration are not valid until
        // then.
        if (mPlayOpToUI != null && mMediaPlayer != null && isPrepared) {
            android.media.MediaPlayer player = mMediaPlayer.getMediaPlayer();
            mPlayOpToUI.onPlayPrepared(player.getCurrentPosition(), player.getDuration());
        }
    }

    @Override
    public void playSound(String url) {
        // The old player is released first, so its callbacks stop before the new one is set up and
        // only one native player exists.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        android.media.MediaPlayer player = mMediaPlayer.getMediaPlayer();
        player.setOnPreparedListener(mp -> {
            isPrepared = true;
            if (mPlayOpToUI != null) {
                // 调用方按 (当前位置, 总时长) 读取
                mPlayOpToUI.onPlayPrepared(mp.getCurrentPosition(), mp.getDuration());
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (mPlayOpToUI != null && isPrepared) {
                // percent is 0-100 of the whole stream: a duration of 200000 ms at 45% gives 90000
                // ms buffered.
                int duration = mp.getDuration();
                // 已缓冲到的位置 (ms) 与总时长
                mPlayOpToUI.onBufferProgress(duration * percent / 100, duration);
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            // 跳转完成后继续播放
            if (!mp.isPlaying()) {
                mp.start();
            }
            if (mPlayOpToUI != null) {
                mPlayOpToUI.onPlayOnSeekComplete(mp.getCurrentPosition(), mp.getDuration());
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mPlayOpToUI != null) {
                mPlayOpToUI.onPlayCompletion(mp.getCurrentPosition());
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            isPrepared = false;
            if (mPlayOpToUI != null) {
                mPlayOpToUI.onPlayError("MediaPlayer error " + what + "/" + extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            File cache = new File(getPath(url));
            player.setDataSource(cache.exists() ? cache.getPath() : url);
            player.prepareAsync();
        } catch (Exception e) {
            // setDataSource can throw IOException or IllegalStateException. The message goes to
            // the UI, which receives the text null when there is none.
            if (mPlayOpToUI != null) {
                mPlayOpToUI.onPlayError(String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void playStart() {
        if (mMediaPlayer != null && isPrepared && !mMediaPlayer.getMediaPlayer().isPlaying()) {
            mMediaPlayer.getMediaPlayer().start();
        }
    }

    /**
     * state 为当前状态：播放中则暂停，暂停中则继续，stop 则停止
     */
    @Override
    public void playOrPause(PlayState state) {
        if (mMediaPlayer == null || !isPrepared) {
            return;
        }
        android.media.MediaPlayer player = mMediaPlayer.getMediaPlayer();
        switch (state) {
            case playing:
                if (player.isPlaying()) {
                    player.pause();
                }
                break;
            case pause:
                player.start();
                break;
            case stop:
                player.stop();
                // After stop the player must be prepared again, so later calls are ignored until a
                // new playSound.
                isPrepared = false;
                break;
        }
    }

    @Override
    public void changePlayMode() {
        if (!mPlayModes.isEmpty()) {
            // Wraps around: with three modes the index goes 0, 1, 2, 0. An empty list leaves the
            // index unchanged and avoids a modulo by zero.
            mPlayModeIndex = (mPlayModeIndex + 1) % mPlayModes.size();
        }
    }

    @Override
    public void seekProgress(int progress) {
        if (mMediaPlayer != null && isPrepared) {
            // When the seek finishes, onSeekComplete restarts playback and reports the new
            // position.
            mMediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void cancelSony() {
        releasePlayer();
    }

    public void releasePlayer() {
        isPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * url 对应的本地缓存文件
     */
    @Override
    public String getPath(String url) {
        // The file name is the MD5 hex of the URL, so the same URL always maps to the same file. A
        // null URL is hashed as an empty string.
        return FileUtil2.getLocalPath("music") + File.separator + ProxyCacheUtils.computeMD5(url == null ? "" : url);
    }

    @Override
    public void resetAllPlayModel(List<PlayMode> mList) {
        // The modes are copied into this class's own list, so later changes to mList do not affect
        // it; null leaves no modes.
        mPlayModes.clear();
        if (mList != null) {
            mPlayModes.addAll(mList);
        }
        mPlayModeIndex = 0;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void deleFile() {
        // Deletes the files directly inside the music cache folder. listFiles returns null when
        // the folder is missing, and a subfolder that is not empty is not removed.
        File dir = new File(FileUtil2.getLocalPath("music"));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
