/*
 * Plays a video as its parent does, but when playback ends it also reports completion for a class
 * and user through the platform's app manager. playVideo and replay both record the start time, so
 * the report carries when the latest run began, along with the player's duration.
 */
package com.elrotro.mgarden.stages.other;

import com.elrotro.mgarden.utils.platform.Platform;

public class ClazzVideoStage extends VideoStage {

    private String clazzId;

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ClazzVideoStage(String clazzId, String uid) {
        super();
        this.clazzId = clazzId;
        this.uid = uid;
    }

    private long mBeginTime;

    @Override
    public void playVideo(String videoPath) {
        mBeginTime = System.currentTimeMillis();
        super.playVideo(videoPath);

        if (player != null) {
            // This runs after the parent's playVideo, which installs its own finish callback when
            // it creates the player. So this callback sets the finish flag and shows the bar
            // itself before it reports.
            player.setOnFinish(new Runnable() {
                @Override
                public void run() {
                    finish = true;
                    videoBar.show();

                    if (uid != null && uid.length() > 0) {
                        // 首先判断uid, clazzId是否有效
                        if (clazzId != null && clazzId.length() > 0) {
                            Platform.get().getAppManager().videoClsCompletion(uid, clazzId, mBeginTime, player.duration());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void replay() {
        mBeginTime = System.currentTimeMillis();
        super.replay();
    }
}
