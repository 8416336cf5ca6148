/*
 * Picks the previous, next or auto-next track from the application's current play list by play
 * mode, and broadcasts the restored track at start-up. The playing track is located by its
 * songsBean uuid. All play state lives in HPApplication; this class keeps only a Random. It is a
 * singleton whose context and application come from the first call.
 */
package com.vellavio.music.audio.manager;

import android.content.Context;
import android.content.Intent;

import com.vellavio.music.audio.model.AudioInfo;
import com.vellavio.music.audio.model.AudioMessage;
import com.vellavio.music.base.application.HPApplication;

import java.util.List;
import java.util.Random;

/**
 * 播放列表导航：按播放模式求上一首/下一首
 * 播放模式 (HPApplication.playModel)：0 顺序循环，1 随机，3 单曲循环
 */
public class AudioPlayerManager {

    public static final int MODE_ORDER = 0;
    public static final int MODE_RANDOM = 1;
    public static final int MODE_SINGLE = 3;

    private static AudioPlayerManager audioPlayerManager;

    private final Context mContext;
    private final HPApplication mHPApplication;
    private final Random random = new Random();

    private AudioPlayerManager(Context context, HPApplication hpApplication) {
        this.mContext = context;
        this.mHPApplication = hpApplication;
    }

    public static synchronized AudioPlayerManager getAudioPlayerManager(Context context, HPApplication hpApplication) {
        if (audioPlayerManager == null) {
            // Later calls ignore their arguments and return the first instance.
            audioPlayerManager = new AudioPlayerManager(context, hpApplication);
        }
        return audioPlayerManager;
    }

    /**
     * 恢复上次的播放歌曲：通知界面初始化 (暂停状态)，没有则通知空歌曲
     */
    public void initSongInfoData() {
        AudioInfo curAudioInfo = mHPApplication.getCurAudioInfo();
        Intent intent;
        if (curAudioInfo == null) {
            // Same string as AudioBroadcastReceiver.ACTION_NULLMUSIC: with no saved track, the
            // screens are told there is nothing to show.
            intent = new Intent("com.vellavio.null.music");
        } else {
            AudioMessage audioMessage = mHPApplication.getCurAudioMessage();
            if (audioMessage == null || audioMessage.audioInfo == null) {
                // A missing message, or one without a track, is rebuilt around the current track
                // and stored back, so later readers of getCurAudioMessage see this same object.
                audioMessage = new AudioMessage();
                audioMessage.audioInfo = curAudioInfo;
                mHPApplication.setCurAudioMessage(audioMessage);
            }
            intent = new Intent("com.vellavio.init.music");
            intent.putExtra(AudioMessage.KEY, audioMessage);
        }
        // Lets the broadcast also reach receivers in packages that are in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
    }

    /**
     * 上一首 (用户操作)
     */
    public AudioInfo preMusic(int playModel) {
        List<AudioInfo> list = mHPApplication.getCurAudioInfos();
        if (list == null || list.isEmpty()) {
            return null;
        }
        int index = curIndex(list);
        // Random mode ignores list order; every other mode steps backwards, single loop included.
        if (playModel == MODE_RANDOM) {
            return list.get(randomIndex(list.size(), index));
        }
        // Wraps backwards: index 0, or a current track not in the list (-1), gives the last track;
        // with size 5, index 0 gives 4.
        return list.get(index <= 0 ? list.size() - 1 : index - 1);
    }

    /**
     * 下一首 (用户操作)：单曲循环时也切到下一首
     */
    public AudioInfo nextMusic(int playModel) {
        List<AudioInfo> list = mHPApplication.getCurAudioInfos();
        if (list == null || list.isEmpty()) {
            return null;
        }
        int index = curIndex(list);
        if (playModel == MODE_RANDOM) {
            return list.get(randomIndex(list.size(), index));
        }
        // Wraps forwards: index 4 of 5 gives 0, and an unknown current track (-1) also starts at
        // 0.
        return list.get(index < 0 || index >= list.size() - 1 ? 0 : index + 1);
    }

    /**
     * 播放完成后自动的下一首：单曲循环时重复当前歌曲
     */
    public AudioInfo nextAutoMusic(int playModel) {
        List<AudioInfo> list = mHPApplication.getCurAudioInfos();
        // Single loop repeats the track at its list position, or the current track when it is not
        // in the list; with neither, it falls through to nextMusic.
        if (playModel == MODE_SINGLE) {
            int index = list == null ? -1 : curIndex(list);
            if (index >= 0) {
                return list.get(index);
            }
            AudioInfo cur = mHPApplication.getCurAudioInfo();
            if (cur != null) {
                return cur;
            }
        }
        // nextMusic returns null for a null or empty list.
        return nextMusic(playModel);
    }

    /**
     * 当前歌曲在列表中的位置，按歌曲 uuid 查找；不在列表中为 -1
     */
    private int curIndex(List<AudioInfo> list) {
        AudioInfo cur = mHPApplication.getCurAudioInfo();
        // The current track's songsBean uuid comes first; the saved playIndexHashID is used only
        // when there is no track or no songsBean.
        String hash = cur != null && cur.songsBean != null ? cur.songsBean.uuid : mHPApplication.getPlayIndexHashID();
        if (hash == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            AudioInfo info = list.get(i);
            // List entries without a songsBean never match.
            if (info.songsBean != null && hash.equals(info.songsBean.uuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 随机位置，列表多于一首时不重复当前歌曲
     */
    private int randomIndex(int size, int current) {
        // One track returns itself. Otherwise the loop draws again until the index differs from
        // current, and with current -1 the first draw is kept.
        if (size == 1) {
            return 0;
        }
        int index;
        do {
            index = random.nextInt(size);
        } while (index == current);
        return index;
    }
}
