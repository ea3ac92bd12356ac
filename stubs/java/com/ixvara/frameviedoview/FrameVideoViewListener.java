package com.ixvara.frameviedoview;

import android.media.MediaPlayer;

/**
 * Stand-in for the FrameVideoView library's listener interface, which no registry here serves:
 * told by a FrameVideoView whether its MediaPlayer got ready to play.
 */
public interface FrameVideoViewListener {

    void mediaPlayerPrepared(MediaPlayer mediaPlayer);

    void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String error);
}
