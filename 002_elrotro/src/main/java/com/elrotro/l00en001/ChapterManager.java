/*
 * Builds the chapter for a numbered menu choice. gotoChapter creates a BaseChapter with a fixed
 * chapter id, adds its stages with their argument arrays, and hands the chapter to the shared
 * BaseScreen. Every chapter starts with a BaseSplash that uses the same background and music but
 * its own atlas.
 */
package com.elrotro.l00en001;

import cn.mirato.utils.BaseChapter;
import cn.mirato.utils.BaseScreen;

import com.elrotro.R.Rl00en001;
import com.elrotro.g083.Stage083;
import com.elrotro.g084.Stage084;
import com.elrotro.g085.Stage085;
import com.elrotro.g086.Stage086;
import com.elrotro.g087.Stage087;
import com.elrotro.g088.Stage088;
import com.elrotro.record.RecordStage;
import com.elrotro.videoStage.VideoStage;
import com.elrotro.widget.BaseSplash;

public class ChapterManager extends com.elrotro.widget.ChapterManager {
	public static final String CLASS_ID = "";

	/**
	 * These two paths are shared by every splash stage below; only the atlas path changes from
	 * chapter to chapter.
	 */
	private String bgPath = "claz/splash/splash.jpg";
	private String bgmPath = "claz/splash/bgm_lesson_title.mp3";

	public static final String CH_1 = "ch1";
	public static final String CH_2 = "ch2";
	public static final String CH_3 = "ch3";
	public static final String CH_4 = "ch4";
	public static final String CH_5 = "ch5";
	public static final String CH_6 = "ch6";

	/**
	 * Ids 1 to 6 map to CH_1 through CH_6. Any other id, including 0 or 7, matches no case, so no
	 * chapter is built and setChapter is not called.
	 */
	@Override
	public void gotoChapter(int id) {
		BaseScreen screen = BaseScreen.getScreen();
		switch (id) {
		case 1:
			BaseChapter ch1 = new BaseChapter(CH_1);
			// Each stage is added as a class plus an Object array of its arguments, in the order
			// listed here.
			ch1.addStage(BaseSplash.class, new Object[]{bgPath, "ch1/splash/learn_words.atlas", bgmPath});
			// Video stages get the chapter id, 0 and a bar type: chapter 1 uses lauChangeBar,
			// while chapters 2 and 6 use videoBar.
			ch1.addStage(VideoStage.class, new Object[]{ch1.getChapterId(), 0, VideoStage.VideoType.lauChangeBar});
			screen.setChapter(ch1);
			break;
		case 2:
			BaseChapter ch2 = new BaseChapter(CH_2);
			ch2.addStage(BaseSplash.class, new Object[]{bgPath, "ch2/splash/match.atlas", bgmPath});
			ch2.addStage(VideoStage.class, new Object[]{ch2.getChapterId(), 0, VideoStage.VideoType.videoBar});
			ch2.addStage(Stage083.class, new Object[]{ch2.getChapterId()});
			screen.setChapter(ch2);
			break;
		case 3:
			BaseChapter ch3 = new BaseChapter(CH_3);
			ch3.addStage(BaseSplash.class, new Object[]{bgPath, "ch3/splash/say_and_do.atlas", bgmPath});
			ch3.addStage(Stage084.class, new Object[]{ch3.getChapterId()});
			ch3.addStage(Stage085.class, new Object[]{ch3.getChapterId()});
			screen.setChapter(ch3);
			break;
		case 4:
			BaseChapter ch4 = new BaseChapter(CH_4);
			ch4.addStage(BaseSplash.class, new Object[]{bgPath, "ch4/splash/talk_and_do.atlas", bgmPath});
			ch4.addStage(Stage086.class, new Object[]{ch4.getChapterId()});
			screen.setChapter(ch4);
			break;
		case 5:
			BaseChapter ch5 = new BaseChapter(CH_5);
			ch5.addStage(BaseSplash.class, new Object[]{bgPath, "ch5/splash/review.atlas", bgmPath});
			ch5.addStage(Stage087.class, new Object[]{ch5.getChapterId()});
			ch5.addStage(Stage088.class, new Object[]{ch5.getChapterId()});
			// words and sentences are paired by index, so entry 0 pairs cat with "its a cat", and
			// so on through all four.
			String[] words = {"cat", "dog", "duck", "pig"};
			String[] sentences = new String[]{"its a cat", "its a dog", "its a duck", "its a pig"};
			// The record stage receives the chapter id, a resource class from Rl00en001, and both
			// arrays.
			ch5.addStage(RecordStage.class, new Object[]{ch5.getChapterId(), Rl00en001.ch5.g089.class, words, sentences});
			screen.setChapter(ch5);
			break;
		case 6:
			BaseChapter ch6 = new BaseChapter(CH_6);
			ch6.addStage(BaseSplash.class, new Object[]{bgPath, "ch6/splash/lets_sing.atlas", bgmPath});
			ch6.addStage(VideoStage.class, new Object[]{ch6.getChapterId(), 0, VideoStage.VideoType.videoBar});
			screen.setChapter(ch6);
			break;
		}
	}
}
