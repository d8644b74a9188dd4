/*
 * Reads the intent extras classPath and classId; classPath must end with a separator because file
 * names are appended to it directly. Both dex files go into one DexClassLoader whose parent is the
 * app's loader. Resource.root is set through that loader before MainGame is created, and the game
 * becomes the libGDX ApplicationListener. Any exception while loading shows a toast and finishes
 * the activity.
 */
package com.elrotro.mgarden.utils;

import android.os.Bundle;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.io.File;

import cn.mirato.utils.BaseEvent;
import dalvik.system.DexClassLoader;

/**
 * 课时界面：从 classes/common/common.dex（课程引擎）和 classes/&lt;id&gt;/&lt;id&gt;.dex 载入课程，
 * 运行 com.elrotro.&lt;id&gt;.MainGame。课程用的视频播放器由宿主提供。
 */
public class GameActivity extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String classPath = getIntent().getStringExtra("classPath");
        String classId = getIntent().getStringExtra("classId");
        File common = new File(classPath + "common/common.dex");
        // Example: classPath "base/" and classId "c1" give "base/common/common.dex" and
        // "base/c1/c1.dex".
        File lesson = new File(classPath + classId + "/" + classId + ".dex");
        // 新系统只载入只读的 dex
        common.setReadOnly();
        lesson.setReadOnly();
        try {
            DexClassLoader loader = new DexClassLoader(common.getPath() + File.pathSeparator + lesson.getPath(),
                    getCodeCacheDir().getPath(), null, getClassLoader());
            // 课程里的资源路径都相对于课程目录
            loader.loadClass("cn.mirato.utils.Resource").getField("root").set(null, classPath + classId + "/");
            // MainGame must have a public constructor taking a BaseEvent. The anonymous BaseEvent
            // gives the lesson a new VideoPlayerAndroid each time it asks for a player.
            Object game = loader.loadClass("com.elrotro." + classId + ".MainGame")
                    .getConstructor(BaseEvent.class).newInstance(new BaseEvent() {
                        @Override
                        public com.elrotro.videoPlayer.VideoPlayer createVideoPlayer() {
                            return new VideoPlayerAndroid();
                        }
                    });
            initialize((ApplicationListener) game, new AndroidApplicationConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("课程启动失败，请重新下载");
            finish();
        }
    }
}
