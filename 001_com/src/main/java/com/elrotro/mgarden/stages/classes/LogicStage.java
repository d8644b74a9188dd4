/*
 * Course map stage for the logic class type. It is built like the other course maps: the asset
 * folder is queued in the constructor, and the map is assembled in onLoadFinish. The map holds 36
 * level buttons placed from BUTTON_POSITION, several looping Spine decorations and a water image.
 * It also adds a guide animation on the current level and a back button that unloads the logic
 * folder.
 */
package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.PlayManager;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;

/**
 * 逻辑思维课程页
 */
public class LogicStage extends BaseClassStage {
	/**
	 * Button centres in design coordinates, with y measured downward from the top; they are scaled
	 * by 0.52 and flipped in onLoadFinish.
	 */
	static Vector2[] BUTTON_POSITION = {
			new Vector2(641, 642), new Vector2(1100, 642), new Vector2(1532, 642), new Vector2(1999, 642),
			new Vector2(2557, 642), new Vector2(3247, 728), new Vector2(3675, 728), new Vector2(4139, 471),
			new Vector2(4804, 469), new Vector2(4993, 762), new Vector2(5658, 779), new Vector2(5926, 1069),
			new Vector2(6601, 745), new Vector2(7294, 788), new Vector2(7735, 916), new Vector2(8180, 811),
			new Vector2(8708, 806), new Vector2(9171, 712), new Vector2(9720, 714), new Vector2(10143, 714),
			new Vector2(10668, 670), new Vector2(11600, 694), new Vector2(11954, 1334), new Vector2(12293, 855),
			new Vector2(12855.77f, 748.07697f), new Vector2(13388.462f, 746.1539f),
			new Vector2(13794.231f, 1073.0769f), new Vector2(14398.077f, 1061.5385f), new Vector2(14748.077f, 782.6923f),
			new Vector2(15400.001f, 782.6923f), new Vector2(15605.77f, 475.00003f), new Vector2(16103.847f, 475.00003f),
			new Vector2(16565.385f, 746.1539f), new Vector2(17051.924f, 746.1539f), new Vector2(17765.385f, 650.0f),
			new Vector2(18319.23f, 650.0f)
	};

	public LogicStage() {
		super(ClassManager.ClassType.LO);
		assets.addDir(R.classes.logic.class);
	}

	@Override
	public void onLoadFinish() {
		super.onLoadFinish();
		//定位资源包
		mTextureAtlas = assets.get("classes/logic/imgs/logic.atlas");
		setBackground("classes/logic/imgs/bg1_1.png", "classes/logic/imgs/bg1_2.png", "classes/logic/imgs/bg1_3.png",
				"classes/logic/imgs/bg1_4.png", "classes/logic/imgs/bg1_5.png", "classes/logic/imgs/bg1_6.png", "classes/logic/imgs/bg1_7.png");

		SpineGroup jiqi006Yc = new SpineGroup("classes/logic/anims/jiqi_006_yc.json");
		jiqi006Yc.playAnim("idle", true);
		jiqi006Yc.setPosition(2591, getHeight() - 616);
		mRootGroup.addActor(jiqi006Yc);

		for (int i = 0; i < BUTTON_POSITION.length; i++) {
			SpineGroup anNiu = new SpineGroup("classes/logic/anims/anniu.json");
			ClazzButton button = new ClazzButton(anNiu, i + 1, "LO", "classes/logic/imgs/logic.atlas", -45, 0, 1f);
			// Level 8 at (4139, 471) lands at x = 2152.28 and y = getHeight() - 244.92.
			button.setPosition(BUTTON_POSITION[i].x * 0.52f, getHeight() - BUTTON_POSITION[i].y * 0.52f);
			button.setName(toClassId(i + 1));
			button.refreshState(type);
			// Index i in clazzButtons holds level i + 1, which the guide animation lookup below
			// relies on.
			clazzButtons.add(button);
			mRootGroup.addActor(button);
		}

		// Added after the buttons, so this animation is drawn above them.
		SpineGroup an4 = new SpineGroup("classes/logic/anims/an4.json");
		an4.playAnim("idle2", true);
		an4.setPosition(791, getHeight() - 504);
		mRootGroup.addActor(an4);

		SpineGroup R12HUANGCHUAN = new SpineGroup("classes/logic/anims/12huangchuan.json");
		R12HUANGCHUAN.playAnim("idle", true);
		R12HUANGCHUAN.setPosition(3571, getHeight() - 570);
		mRootGroup.addActor(R12HUANGCHUAN);
		Image LO013_water_yellow = new Image(mTextureAtlas.findRegion("LO013_water_yellow"));
		// Sits 2 px right of and 1 px below the boat animation's anchor and is drawn over it,
		// since it is added later.
		LO013_water_yellow.setPosition(3573, getHeight() - 571);
		mRootGroup.addActor(LO013_water_yellow);

		SpineGroup ft = new SpineGroup("classes/logic/anims/ft.json");
		ft.playAnim("idle", true);
		ft.setPosition(3551, getHeight() - 653);
		mRootGroup.addActor(ft);

		// 小猫咪引导动画
		remind("classes/logic/anims/mao.json", clazzButtons.get(PlayManager.get().getCurrentPlay(type)));

		//返回按钮
		addBack(mTextureAtlas, new Runnable() {
			@Override
			public void run() {
				// Going back unloads the logic asset folder before the stage is disposed.
				assets.removeDir(R.classes.logic.class);
				dispose();
			}
		});
		showMenu();
	}

}
