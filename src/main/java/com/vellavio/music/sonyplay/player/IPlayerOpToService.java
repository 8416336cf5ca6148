/*
 * Declares the commands callers use to drive playback: play or pause, switching mode, seeking,
 * playing a url, resolving a url's path, resetting play modes, deleting files and reaching the
 * MediaPlayer.
 */
package com.vellavio.music.sonyplay.player;

import com.vellavio.music.sonyplay.player.playmodel.PlayMode;

import java.util.List;

//主动顶用的方法
public interface IPlayerOpToService {

    void playOrPause(PlayState state);

    void changePlayMode();

    void seekProgress(int progress);

    void cancelSony();

    void playSound(String url);

    String getPath(String url);

    void resetAllPlayModel(List<PlayMode> mList);

    void playStart();

    MediaPlayer getMediaPlayer();

    void deleFile();
}
