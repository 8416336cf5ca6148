/*
 * Callbacks through which playback reports buffering progress, errors, seek completion, completion
 * and readiness back to the UI.
 */
package com.vellavio.music.sonyplay.player;

//被动运用的UI状态
public interface IPlayerOpToUI {
    //播放进度条状态
    void onBufferProgress(int progresspre, int time);

    //错误消息回调
    void onPlayError(String errMsg);

    void onPlayOnSeekComplete(int currPos, int totalTime);

    //播放完毕,用于播放完毕，但是播放模式不是列表 的修正进度
    void onPlayCompletion(int time);

    //准备完毕开始播放
    void onPlayPrepared(int duration, int currentPosition);
}
