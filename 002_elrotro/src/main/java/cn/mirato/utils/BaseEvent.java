/*
 * Lets the host supply a video player to the course through BaseGame.EVENT.
 */
package cn.mirato.utils;

import com.elrotro.videoPlayer.VideoPlayer;

/**
 * 宿主提供给课程的功能
 */
public interface BaseEvent {
    VideoPlayer createVideoPlayer();
}
