/*
 * Wraps one MediaPlayManage behind a process-wide singleton, forwarding playback commands to it
 * and relaying its callbacks to registered UI listeners. Registering a listener creates the
 * MediaPlayManage, has it refresh the UI from the media player, and attaches the internal
 * mPlayerCallback. Until a listener is registered, the null-checked commands do nothing and
 * getPath returns an empty string. It also deletes the locally stored files under the "music"
 * local path.
 */
package com.vellavio.music.sonyplay.player;

import android.content.Context;
import android.util.Log;

import com.vellavio.music.apk.FileUtil2;
import com.vellavio.music.sonyplay.player.bean.AlbumBean;
import com.vellavio.music.sonyplay.player.playmodel.PlayMode;
import com.apkfuns.logutils.LogUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 封装一层
 */

public class MediaPlayerBindManager implements IPlayerOpToService {

    private final String TAG = MediaPlayerBindManager.class.getSimpleName();
    /**
     * After any registration this holds at most one listener, because registerListen clears the
     * list before adding; the callbacks below iterate it.
     */
    private final LinkedList<IPlayerOpToUI> listenersList = new LinkedList<IPlayerOpToUI>();

    private boolean mHasBind = false;
    private AlbumBean mAlbumBean = null;

    private MediaPlayerBindManager(Context context) {
        this.context = context;
    }

    private Context context;


    /**
     * Lazily creates the single instance under the class lock; only the Context from the first
     * call is kept, and later arguments are ignored.
     */
    public static synchronized MediaPlayerBindManager getInstance(Context context) {
        if (manager == null) {
            manager = new MediaPlayerBindManager(context);
        }
        return manager;
    }

    private static MediaPlayerBindManager manager = null;

    /**
     * 注意，他的目的，就是把UI注册了，然后，后床要不要自己获取当前播放的信息
     */
    public boolean registerListen(IPlayerOpToUI iListener) {
        if (Util.isNull(iListener)) {
            return false;
        }

        // Re-registering the same listener object (compared by identity, not equals) returns true
        // without creating a new player manager.
        for (IPlayerOpToUI listener : listenersList) {
            if (listener == iListener) {
                return true;
            }
        }
        // Each new listener gets a fresh MediaPlayManage that replaces any earlier one, so later
        // commands go to this new instance.
        mPlayerCaller = new MediaPlayManage(context);
        Log.d(TAG, "register player : " + iListener);
        // Clearing first means a new listener displaces the previous one instead of joining it.
        listenersList.clear();
        boolean result = listenersList.add(iListener);
        if (result) {
            if(!Util.isNull(mPlayerCaller)){
                // Refreshes the UI from the media player first, then attaches the callback that
                // forwards later events to listenersList.
                mPlayerCaller.updateUIByMediaPlayer();
                mPlayerCaller.setPlayOpToUI(mPlayerCallback);
            }
        }
        return result;
    }


    /**
     * Relays each event from MediaPlayManage to every listener in listenersList, in list order.
     */
    private IPlayerOpToUI mPlayerCallback = new IPlayerOpToUI() {


        @Override
        public void onBufferProgress(int currPos, int totalTime) {
            for (IPlayerOpToUI listener : listenersList) {
                listener.onBufferProgress(currPos, totalTime);
            }
        }

        @Override
        public void onPlayError(String errMsg) {
            for (IPlayerOpToUI listener : listenersList) {
                listener.onPlayError(errMsg);
            }

        }

        @Override
        public void onPlayOnSeekComplete(int currPos, int totalTime) {
            for (IPlayerOpToUI listener : listenersList) {
                listener.onPlayOnSeekComplete(currPos, totalTime);
            }
        }

        @Override
        public void onPlayCompletion(int time) {
            for (IPlayerOpToUI listener : listenersList) {
                listener.onPlayCompletion(time);
            }
        }

        @Override
        public void onPlayPrepared(int duration, int currentPosition) {
            for (IPlayerOpToUI listener : listenersList) {
                listener.onPlayPrepared(duration, currentPosition);
            }
        }

    };

    /**
     * Null until the first successful registerListen; the null-checked commands below do nothing
     * before then.
     */
    private MediaPlayManage mPlayerCaller;

    @Override
    public void playOrPause(PlayState state) {
        if(!Util.isNull(mPlayerCaller)){
            mPlayerCaller.playOrPause(state);
        }
    }

    @Override
    public void changePlayMode() {
        if(!Util.isNull(mPlayerCaller)){
            mPlayerCaller.changePlayMode();
        }
    }

    @Override
    public void seekProgress(int progress) {
        if(!Util.isNull(mPlayerCaller)){
            mPlayerCaller.seekProgress(progress);
        }
    }

    @Override
    public void cancelSony() {
        if(!Util.isNull(mPlayerCaller)){
            mPlayerCaller.releasePlayer();
        }
    }

    @Override
    public void playSound(String url) {
        if(!Util.isNull(mPlayerCaller)){
            mPlayerCaller.playSound(url);
        }
    }

    @Override
    public String getPath(String url) {
        // Falls back to an empty string when no player manager has been created yet.
        return !Util.isNull(mPlayerCaller) ? mPlayerCaller.getPath(url):"";
    }

    @Override
    public void resetAllPlayModel(List<PlayMode> mList) {
        if(!Util.isNull(mPlayerCaller)){
            mPlayerCaller.resetAllPlayModel(mList);
        }
    }

    @Override
    public void playStart() {
        if(!Util.isNull(mPlayerCaller)){
            mPlayerCaller.playStart();
        }
    }



    @Override
    public MediaPlayer getMediaPlayer() {
       return  mPlayerCaller.getMediaPlayer();
    }

    @Override
    public void deleFile() {
        delFileOrDir();
    }

    /**
     * Deletes the direct children of the "music" local path, or the path itself if it is a plain
     * file. The directory itself is kept, and a nested directory is removed only when empty, since
     * File.delete does not recurse.
     */
    public void delFileOrDir() {
        String localPath = FileUtil2.getLocalPath("music");
        File desFile = new File(localPath);
        if (!desFile.exists()) {
            return;
        }
        if (desFile.isDirectory()) {
            File[] files = desFile.listFiles();
            for (File temp : files) {
                temp.delete();
            }
        } else {
            desFile.delete();
        }
        LogUtils.e("删除音乐文件");
    }

}
