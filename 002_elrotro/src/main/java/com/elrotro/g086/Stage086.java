/*
 * Runs a side-scrolling stage on a world group 5000 units wide. show() pans the world to its right
 * end, then the player clicks each of four animals to watch its video and clicks the arrow button
 * to walk on. The scenery, animals, characters and button all live in bgGroup, so allMove()
 * scrolls the group right while moving the characters and button left by the same distance.
 * currentIndex is shared by the click handlers, the idle timer and setAnimalsTouchable, and counts
 * completed moves from 0 to 4. The fourth move plays the closing video and runs the stage's finish
 * callback.
 */
package com.elrotro.g086;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseGame;
import cn.mirato.utils.BaseGroup;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseStage;
import cn.mirato.utils.Resource;
import cn.mirato.utils.TimeListener;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.UI.GameBar;
import com.elrotro.videoPlayer.VideoPlayer;
import com.elrotro.widget.Prompt;
import com.elrotro.widget.SpineGroup;

public class Stage086 extends BaseStage {
	/**
	 * Entries at the same index in animalPaths, scales, flipX and animalPositions describe one
	 * animal, and distances[i] is how far the scene scrolls on the (i+1)-th arrow click.
	 */
	private String animalPaths[] = { "ch4/g086/anim/dog.atlas", "ch4/g086/anim/mao.atlas", "ch4/g086/anim/ya2.atlas", "ch4/g086/anim/pig_4.atlas" };
	private String balloonPaths[] = { "ch4/g086/img/rgb4444_balloon1.png", "ch4/g086/img/rgb4444_balloon2.png", "ch4/g086/img/rgb4444_balloon3.png",
			"ch4/g086/img/rgb4444_balloon4.png" };
	private float scales[] = { 0.7f, 0.5f, 0.5f, 1 };
	private boolean flipX[] = { true, false, false, false };
	private float distances[] = { 800, 600, 900, 1420 };
	private Vector2 animalPositions[] = { new Vector2(4000, 133), new Vector2(3318, 216), new Vector2(2686, 226), new Vector2(1420, 188) };

	private SpineGroup maimai, tiantian;
	private static final float SCALE = 2.0f;
	private SpineGroup animals[] = new SpineGroup[4];
	private BaseImage button;
	private int currentIndex; // 当前到哪一关
	private BaseGroup bgGroup = new BaseGroup();
	private TimeListener timeListener;
	private VideoPlayer video;
	private GameBar gameBar;
	private SpineGroup butterfly;
	/**
	 * Set only when the closing video ends; onBack relies on it to dispose that video.
	 */
	private boolean finish;

	public Stage086(String name) {
		super(name);
		// The width 5000 matches the five tiles placed 1000 apart and the bounds the clouds wrap
		// between.
		bgGroup.setSize(5000, 800);
		BaseImage bg = new BaseImage(1, 1);
		bg.setColor(new Color(0x99d5efff));
		bg.setSize(5000, 800);
		bgGroup.addActor(bg);
		addActor(bgGroup);
	}

	@Override
	public void asyncLoad() {
		// Clouds are added first, so they draw behind every later child of bgGroup.
		addCloud(8);
		SpineGroup bg = new SpineGroup("ch4/g086/anim/bg_b.atlas");
		bg.setSizeToSpine();
		bg.setPosition(370, getHeight() - 20, Align.topLeft);
		bg.playAnim("idle", true);
		bgGroup.addActor(bg);

		for (int i = 0; i < 5; i++) {
			// The replace yields bg_1 to bg_5, and each tile is placed at i * 1000.
			BaseImage background = new BaseImage("ch4/g086/img/rgb4444_bg_1.png".replace("bg_1", "bg_" + (i + 1)));
			background.setScale(SCALE);
			background.setX(i * 1000);
			bgGroup.addActor(background);
		}

		for (int i = 0; i < animalPaths.length; i++) {
			// Captured so the click handler can pick this animal's video and know whether it is
			// the first animal.
			final int index = i;
			SpineGroup animal = new SpineGroup(animalPaths[i]);
			animal.setSizeToSpine();
			animal.setFlipX(flipX[i]);
			animal.setScale(scales[i]);
			animal.playAnim("idle", true);
			animal.setPosition(animalPositions[i].x, animalPositions[i].y);
			animals[i] = animal;
			bgGroup.addActor(animals[i]);
			animals[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Resets the idle timer so no click prompt appears while the video runs.
					timeListener.reset();
					// Disabled so a second click cannot open another video over this one.
					setAnimalsTouchable(Touchable.disabled);
					video = BaseGame.EVENT.createVideoPlayer();
					video.setSize(getWidth(), getHeight());
					addActor(video);
					video.setOnPrepare(new Runnable() {
						@Override
						public void run() {
							video.play();
						}
					});
					// Animal i plays the video ending in _i, so 0 to 3; the closing video in
					// allMove uses _4.
					video.prepare(Resource.getFile("videos/l00en001_ch4_" + index + ".mp4"));
					video.setOnFinish(new Runnable() {

						@Override
						public void run() {
							video.remove();
							// Only the first animal's video is followed by a prompt pointing at
							// the arrow button.
							if (index == 0) {
								bgGroup.addActor(new Prompt(Prompt.PromptType.click, new Vector2(button.getX(Align.center), button.getY(Align.center))));
							}
							// The button reappears after every animal video, and allMove hides it
							// again when clicked.
							button.setVisible(true);
							video.dispose();
							setAnimalsTouchable(Touchable.enabled);
						}
					});

				}
			});
		}
		// 添加蝴蝶
		butterfly = new SpineGroup("ch4/g086/anim/butterfly.atlas", 1);
		butterfly.setSizeToSpine();
		butterfly.setScale(0.1f);
		butterfly.setFlipX(true);
		butterfly.playAnim("idle", true);
		butterfly.setPosition(3240, 352);
		bgGroup.addActor(butterfly);
		// END
		addBalloons();
		SpineGroup frontBg = new SpineGroup("ch4/g086/anim/bg_f.atlas");
		frontBg.setSizeToSpine();
		frontBg.playAnim("idle", true);
		// This layer and the foreground tiles ignore touch, so clicks pass through them to the
		// animals beneath.
		frontBg.setTouchable(Touchable.disabled);
		bgGroup.addActor(frontBg);
		maimai = new SpineGroup("ch4/g086/anim/dog_4.atlas");
		maimai.setSizeToSpine();
		maimai.setScale(0.7f);
		maimai.setPosition(4500, 130);
		maimai.playAnim("idle", true);
		bgGroup.addActor(maimai);

		tiantian = new SpineGroup("ch4/g086/anim/rabbit_4.atlas");
		tiantian.setSizeToSpine();
		tiantian.setScale(0.7f);
		tiantian.setPosition(4600, 130);
		// tiantian's animations always start 0.2 s after maimai's, here and in allMove.
		tiantian.addAction(Actions.delay(0.2f, Actions.run(new Runnable() {

			@Override
			public void run() {
				tiantian.playAnim("idle", true);

			}
		})));
		bgGroup.addActor(tiantian);

		button = new BaseImage("ch4/g086/img/rgb4444_jiantou123.png");
		Base.setPosInt(button, 4300, 150, Align.center);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				setAnimalsTouchable(Touchable.disabled);
				allMove();
			}
		});
		bgGroup.addActor(button);

		// 添加前景
		for (int i = 0; i < 5; i++) {
			BaseImage front = new BaseImage("ch4/g086/img/rgb4444_fg_1.png".replace("fg_1", "fg_" + (i + 1)));
			front.setScale(SCALE);
			front.setTouchable(Touchable.disabled);
			front.setX(i * 1000);
			bgGroup.addActor(front);
		}
		// 添加gameBar
		gameBar = new GameBar(this, 0, 4);
		addActor(gameBar);
	}

	private void allMove() {
		// Speed is fixed at 300 units per second; on the first click, x = 800 and time is about
		// 2.67 s.
		float x = distances[currentIndex];
		float time = x / 300;
		// Incremented before the actions finish, so the completion step sees the new value and
		// animals[currentIndex] is the next animal.
		currentIndex++;
		// Because maimai, tiantian and the button are children of bgGroup and move left by the
		// same x, their screen position stays put while the scenery scrolls past.
		bgGroup.addAction(Actions.moveBy(x, 0, time));
		maimai.playAnim("walk", true);
		tiantian.addAction(Actions.delay(0.2f, Actions.run(new Runnable() {

			@Override
			public void run() {
				tiantian.playAnim("walk", true);

			}
		})));
		button.addAction(Actions.moveBy(-x, 0, time));
		tiantian.addAction(Actions.moveBy(-x, 0, time));
		button.setVisible(false);
		// The closing voice starts as the fourth walk begins; the closing video waits until the
		// walk ends.
		if (currentIndex == 4) {
			new BaseMusic(this, "ch4/g086/sound/lvo_end.mp3").play(false);
		}
		// Only maimai's move carries the completion step; the other moves use the same time, so
		// they end together.
		maimai.addAction(Actions.sequence(Actions.moveBy(-x, 0, time), Actions.run(new Runnable() {

			@Override
			public void run() {
				gameBar.addTimes(true);
				maimai.playAnim("idle", true);
				tiantian.addAction(Actions.delay(0.2f, Actions.run(new Runnable() {

					@Override
					public void run() {
						tiantian.playAnim("idle", true);
					}
				})));
				if (currentIndex == 4) {
					button.setVisible(false);
					video = BaseGame.EVENT.createVideoPlayer();
					video.setSize(getWidth(), getHeight());
					addActor(video);
					video.setOnPrepare(new Runnable() {
						@Override
						public void run() {
							video.play();
						}
					});
					video.prepare(Resource.getFile("videos/l00en001_ch4_4.mp4"));
					video.setOnFinish(new Runnable() {

						@Override
						public void run() {
							finish = true;
							getOnFinish().run();
						}
					});
				} else {
					// The idle timer is restarted only while animals remain, and the next animal
					// plays "happy" once.
					timeListener.reStart();
					animals[currentIndex].playAnim("happy", false);
				}
				// Runs in both branches; setAnimalsTouchable keeps every passed animal disabled.
				setAnimalsTouchable(Touchable.enabled);
			}
		})));
	}

	private void addCloud(int number) {
		for (int i = 0; i < number; i++) {
			BaseImage cloud = new BaseImage("ch4/g086/img/rgb4444_cloud.png");
			float scale = MathUtils.random(0.3f, 0.6f);
			// The start point keeps the whole cloud inside the world, and isLeft picks which edge
			// it drifts toward.
			float startX = MathUtils.random(cloud.getWidth(), 5000 - cloud.getWidth());
			float startY = MathUtils.random(500, 800);
			boolean isLeft = MathUtils.randomBoolean();
			float endX;
			if (isLeft) {
				endX = -cloud.getWidth();
			} else {
				endX = 5000;
			}
			cloud.setScale(scale);
			cloud.setPosition(startX, startY);
			bgGroup.addActor(cloud);
			// The moveTo with no duration jumps the cloud to the opposite edge, so after the first
			// pass each cloud crosses the whole world. The 100–150 s duration is drawn once when
			// the action is built, so each cloud keeps one speed.
			cloud.addAction(Actions.forever(Actions.sequence(Actions.moveTo(endX, startY, MathUtils.random(100, 150)), Actions.moveTo(isLeft ? 5000
					: -cloud.getWidth(), startY))));
		}
	}

	private void addBalloons() {
		for (int i = 0; i < 4; i++) {
			BaseImage balloon = new BaseImage(balloonPaths[i]);
			balloon.setScale(SCALE);
			// Balloons sit at x = 160, 400, 640 and 880, and y is 300, 400 or 500.
			float x = i * 240 + 160;
			float y = 100 * MathUtils.random(1, 3) + 200;
			balloon.setPosition(x, y);
			// A 0–2 s random delay offsets the balloons. Each cycle moves 150 down, up, up, then
			// down over 20 s, with no net drift, so a balloon ranges between y - 150 and y + 150.
			float time = MathUtils.random(0f, 2f);
			balloon.addAction(Actions.sequence(Actions.delay(time),
					Actions.forever(Actions.sequence(Actions.moveBy(0, -150, 5), Actions.moveBy(0, 150, 5), Actions.moveBy(0, 150, 5), Actions.moveBy(0, -150, 5)))));
			bgGroup.addActor(balloon);
		}
	}

	@Override
	public boolean onBack() {
		// finish is set only inside the closing video's callback, so video is non-null here.
		if (finish) {
			video.remove();
			video.dispose();
			return true;
		} else if (video != null && video.isPlaying()) {
			setAnimalsTouchable(Touchable.enabled);
			return false;
		} else {
			return super.onBack();
		}
	}

	@Override
	public void show() {
		super.show();
		playBgm("ch4/g086/sound/bgm_ch4.mp3");
		// Animals stay disabled during the 8 s opening pan.
		setAnimalsTouchable(Touchable.disabled);
		timeListener = new TimeListener(5f) {

			@Override
			public void timeUp() {
				// Points at the animal at currentIndex, which is the one the player should click
				// next.
				bgGroup.addActor(new Prompt(Prompt.PromptType.click, new Vector2(animals[currentIndex].getX(Align.center), animals[currentIndex].getY(Align.center))));
			}
		};
		addActor(timeListener);
		new BaseMusic(this, "ch4/g086/sound/lvo_begin.mp3").play(false);
		// For a stage 1280 wide, this moves to x = -3720. The four distances also sum to 3720, so
		// the last move brings bgGroup back to 0.
		bgGroup.addAction(Actions.sequence(Actions.moveTo(-bgGroup.getWidth() + getWidth(), 0, 8), Actions.run(new Runnable() {

			@Override
			public void run() {
				bgGroup.addActor(new Prompt(Prompt.PromptType.click, new Vector2(animals[0].getX(Align.center), animals[0].getY(Align.center))));
				setAnimalsTouchable(Touchable.enabled);
				timeListener.start();
			}
		})));
		// Hidden until the first animal video finishes.
		button.setVisible(false);
	}

	private void setAnimalsTouchable(Touchable touchable) {
		// Applies the requested state to all animals, then the loop below overrides the ones
		// already passed, so those stay disabled whatever is requested.
		for (int i = 0; i < animals.length; i++) {
			animals[i].setTouchable(touchable);
		}
		for (int i = 0; i < currentIndex; i++) {// 对已经通过的关进行处理,防止重复点击动物播放video
			if (i < 4) {
				animals[i].setTouchable(Touchable.disabled);
			}
		}
	}

	@SuppressWarnings("unused")
	private void playVideo() {
		video.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {

			@Override
			public void run() {
				if (video.isPrepared()) {
					video.play();
				} else {
					playVideo();
				}

			}
		})));
	}
}
