/*
 * Bridges an Android MediaSession to an IPlayControl. Construction creates and activates the
 * session, registers a callback that forwards transport commands to the control, and publishes a
 * playing or paused state read from the control. The owner then calls updatePlaybackState when
 * playback changes and updateMetaData when the track changes; both use the session built in init.
 * release must come last, because it detaches the callback and frees the session.
 */
package com.vellavio.music.audio.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.RemoteException

import com.vellavio.music.R
import com.vellavio.music.audio.media.IPlayControl
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.bean.SongsBean
import com.apkfuns.logutils.LogUtils

/**
 * Connects the system media session to the player control.
 */
class MediaSessionManager(context: Context, control: IPlayControl)
{

  private val TAG = "alpine";

  private val mContext: Context;
  private val mControl: IPlayControl;
  /**
   * The same action mask goes into every state built by setupMediaSession and updatePlaybackState,
   * so the advertised actions never change during the session's life.
   */
  private val MEDIA_SESSION_ACTIONS = 567L;
  /**
   * Assigned inside setupMediaSession during init, so it is set before any public method can run.
   */
  private lateinit var mMediaSession: MediaSession;

  // Declared before init so that setupMediaSession() registers a non-null callback
  private val callback: MediaSession.Callback = object : MediaSession.Callback()
  {
    // The callback never sets the session state itself; the reported state changes only when the
    // owner calls updatePlaybackState. A RemoteException from the control is printed and otherwise
    // ignored.
    override fun onPlay()
    {
      LogUtils.e("MediaSessionManager callback  onPlay");
      try
      {
        control.resume();
      }
      catch (e: RemoteException)
      {
        e.printStackTrace();
      }
    }

    override fun onPause()
    {
      LogUtils.e("MediaSessionManager callback  onPause");
      try
      {
        control.pause();
      }
      catch (e: RemoteException)
      {
        e.printStackTrace();
      }

    }

    override fun onSkipToNext()
    {
      LogUtils.e("MediaSessionManager callback  onSkipToNext");
      try
      {
        control.next();
      }
      catch (e: RemoteException)
      {
        e.printStackTrace();
      }
    }

    override fun onSkipToPrevious()
    {
      LogUtils.e("MediaSessionManager callback  onSkipToPrevious");
      try
      {
        control.pre();
      }
      catch (e: RemoteException)
      {
        e.printStackTrace();
      }
    }

    // Stop uses the same pause call as onPause, and the session stays active.
    override fun onStop()
    {
      LogUtils.e("MediaSessionManager callback  onStop");
      try
      {
        control.pause();
      }
      catch (e: RemoteException)
      {
        e.printStackTrace();
      }

    }
  };

  init
  {
    this.mContext = context;
    this.mControl = control;
    LogUtils.e("MediaSessionManager init");
    // Must follow the two assignments above, since setupMediaSession builds the session from
    // mContext and queries mControl through isPlaying.
    setupMediaSession();
  }

  private fun setupMediaSession()
  {
    mMediaSession = MediaSession(mContext, TAG);
    val state = if (isPlaying())
    {
      PlaybackState.STATE_PLAYING
    }
    else
    {
      PlaybackState.STATE_PAUSED
    };
    // Position is fixed at 1 ms with speed 1.0 whatever the real progress is.
    mMediaSession.setPlaybackState(PlaybackState.Builder()
      .setState(state, 1L, 1.0f)
      .setActions(MEDIA_SESSION_ACTIONS)
      .build());
    mMediaSession.setCallback(callback);
    mMediaSession.setActive(true);
  }

  /**
   * Rebuilds the state the same way as setupMediaSession: a control status of 0 gives
   * STATE_PLAYING, and any other status or a failed call gives STATE_PAUSED.
   */
  public fun updatePlaybackState()
  {
    val state = if (isPlaying())
    {
      PlaybackState.STATE_PLAYING
    }
    else
    {
      PlaybackState.STATE_PAUSED
    };
    mMediaSession.setPlaybackState(PlaybackState.Builder()
      .setState(state, 1L, 1.0f)
      .setActions(MEDIA_SESSION_ACTIONS)
      .build());
    LogUtils.e("MediaSessionManager  updatePlaybackState state:" + state + "  ");
  }

  /**
   * Defaults to false, so a RemoteException makes the session report paused.
   */
  protected fun isPlaying(): Boolean
  {
    var flag = false;
    try
    {
      // status 0 means the player is playing
      flag = mControl.status() == 0;
    }
    catch (e: RemoteException)
    {
      e.printStackTrace();
      LogUtils.e("MediaSessionManager catch isPlaying status call failed");
    }
    return flag;
  }

  /**
   * Reads the control's progress and returns 0 if the call throws a RemoteException.
   */
  private val currentPosition: Long
    private get()
    {
      /**
       * 当前位置
       */
      LogUtils.e("MediaSessionManager  getCurrentPosition : ");
      var dur: Long = 0;
      try
      {
        dur = mControl.progress;
      }
      catch (e: RemoteException)
      {
        e.printStackTrace();
      }

      return dur;
    }


  public fun updateMetaData(audioInfo: AudioMessage?)
  {
    LogUtils.e("MediaSessionManager  updateMetaData : ");
    // The safe-call chain is null if audioInfo, its audioInfo or songsBean is null, and in every
    // such case the metadata is cleared.
    val songInfo = audioInfo?.audioInfo?.songsBean;
    if (songInfo == null)
    {
      mMediaSession.setMetadata(null);
      LogUtils.e("MediaSessionManager updateMetaData  songInfo == null : ");
      return;
    }

    val metaData = MediaMetadata.Builder()
      .putString(MediaMetadata.METADATA_KEY_TITLE, songInfo.name)
      .putString(MediaMetadata.METADATA_KEY_ARTIST, songInfo.artist)
      .putString(MediaMetadata.METADATA_KEY_ALBUM, songInfo.albumimg)
      .putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, songInfo.artist)
      .putLong(MediaMetadata.METADATA_KEY_DURATION, audioInfo!!.playDuration.toLong())
      .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, getCoverBitmap(songInfo))
      .build();

    mMediaSession.setMetadata(metaData);
    mMediaSession.setActive(true);
    LogUtils.e("MediaSessionManager updateMetaData  setMetadata");
  }

  /**
   * A null info loads the bundled drawable; otherwise albumimg is decoded as a file path.
   */
  private fun getCoverBitmap(info: SongsBean?): Bitmap?
  {
    LogUtils.e("MediaSessionManager getCoverBitmap  ");
    return if (info != null)
      BitmapFactory.decodeFile(info.albumimg)
    else
      BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alpine_logo)
  }


  public fun release()
  {
    // The callback is cleared first so that no transport command reaches the control while the
    // session is being torn down.
    mMediaSession.setCallback(null)
    mMediaSession.setActive(false)
    mMediaSession.release()
    LogUtils.e("MediaSessionManager release  ");
  }

}
