/*
 * Course map stage for the English class type. The constructor queues the English asset folder.
 * Once loading finishes, onLoadFinish builds the layered background, a looping decoration and one
 * level button per entry in anNiuPositions. It then adds a guide animation on the current level
 * and a back button that unloads the folder and disposes the stage.
 */
package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.PlayManager;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;

/**
 * 英语课程页
 */
public class EnglishStage extends BaseClassStage {

	static Vector2[] shu3Position = {
			new Vector2(44, 168),
			new Vector2(-5, 253),
			new Vector2(-40, 345),
			new Vector2(74, 317),
			new Vector2(664, 173),
			new Vector2(1732, 78),
			new Vector2(1662, 94),
			new Vector2(1786, 121),
			new Vector2(2351, 60),
			new Vector2(3228, 177),
			new Vector2(3293, 225),
			new Vector2(3436, 299),
			new Vector2(3463, 370),
			new Vector2(3399, 732),
			new Vector2(3472, 768),
			new Vector2(-98, 634),
			new Vector2(482, 859),
			new Vector2(677, 774),
			new Vector2(1071, 713),
	};

	//关卡按钮位置
	static Vector2[] anNiuPositions = {new Vector2(588, 1161),    //1
			new Vector2(1105, 993),        //2
			new Vector2(1587, 1002),        //3
			new Vector2(2020, 1109),        //4
			new Vector2(2638, 1027),        //5
			new Vector2(3059, 960),        //6
			new Vector2(3557, 960),        //7
			new Vector2(4029, 1011),    //8
			new Vector2(4555, 1120),    //9
			new Vector2(5008, 1120),    //10
			new Vector2(5613, 995),        //11
			new Vector2(5984, 888),        //12
			new Vector2(6561.5386f, 936.5385f),    //13
			new Vector2(7044.231f, 913.46155f),    //14
			new Vector2(7471.1543f, 836.5385f),    //15
			new Vector2(7900.0005f, 736.5385f),    //16
			new Vector2(8344.231f, 703.8462f),        //17
			new Vector2(8763.462f, 778.8462f),        //18
			new Vector2(9190.385f, 869.2308f),        //19
			new Vector2(9742.308f, 900.00006f),    //20
			new Vector2(10225.0f, 853.8462f),        //21
			new Vector2(10623.077f, 715.38464f),    //22
			new Vector2(11069.231f, 759.6154f),    //23
			new Vector2(11488.462f, 850.00006f),    //24
			new Vector2(11973.077f, 842.30774f),    //25
			new Vector2(12511.539f, 644.2308f),        //26
			new Vector2(13021.154f, 703.8462f),    //27
			new Vector2(13386.539f, 1200.0f),        //28
			new Vector2(13992.309f, 1338.4615f),    //29
			new Vector2(14569.231f, 1153.8462f),    //30
			new Vector2(15176.924f, 1150.0f),    //31
			new Vector2(15967.309f, 1248.077f),        //32
			new Vector2(16557.693f, 1101.9231f),    //33
			new Vector2(17232.693f, 1115.3846f),    //34
			new Vector2(17882.693f, 1238.4615f),    //35
			new Vector2(18467.309f, 1265.3846f),    //36
	};

	//路灯位置
	static Vector2[] luDengTopPositions = {
			new Vector2(669, 816), new Vector2(889, 820), new Vector2(1278, 769), new Vector2(1993, 869),
			new Vector2(2971, 769), new Vector2(3241, 733), new Vector2(4262, 840), new Vector2(4775, 934),
			new Vector2(5312, 886), new Vector2(5984, 708)};
	static Vector2[] luDengBottomPositions = {
			new Vector2(830, 1151), new Vector2(1355, 995), new Vector2(1893, 1086), new Vector2(2587, 1113),
			new Vector2(3444, 970), new Vector2(4262, 1080), new Vector2(4791, 1168), new Vector2(5532, 1065),
			new Vector2(6213, 923)};

	public EnglishStage() {
		super(ClassManager.ClassType.EN);
		assets.addDir(R.classes.enlish.class);
	}

	@Override
	public void onLoadFinish() {
		// The base stage's load handling runs before any actors below are built.
		super.onLoadFinish();
		//背景效果
		setBackground("classes/enlish/bg1_1.png", "classes/enlish/bg1_2.png", "classes/enlish/bg1_3.png",
				"classes/enlish/bg1_4.png", "classes/enlish/bg1_5.png", "classes/enlish/bg1_6.png", "classes/enlish/bg1_7.png");
		//定位资源包
		mTextureAtlas = assets.get("classes/enlish/english.atlas");

		SpineGroup moShuGuan = new SpineGroup("classes/enlish/anims/moshuguan.json");
		moShuGuan.playAnim("idle2", true);
		// Placed directly in stage units, without the 0.52 button scaling; y is 743 below the top
		// edge.
		moShuGuan.setPosition(504, getHeight() - 743);
		mRootGroup.addActor(moShuGuan);

		//关卡按钮
		for (int i = 0; i < anNiuPositions.length; i++) {
			SpineGroup anNiu = new SpineGroup("classes/enlish/anims/anniu.json");
			ClazzButton button = new ClazzButton(anNiu, i + 1, "EN", "classes/enlish/english.atlas", -37, 0, 1f);
			// Level 1 at (588, 1161) lands at x = 305.76 and y = getHeight() - 603.72.
			button.setPosition(anNiuPositions[i].x * 0.52f, getHeight() - anNiuPositions[i].y * 0.52f);
			button.setName(toClassId(i + 1));
			button.refreshState(type);
			// List index i holds level i + 1, so the index from getCurrentPlay selects the button
			// where the guide animation is shown.
			clazzButtons.add(button);
			mRootGroup.addActor(button);
		}

		// 小老虎引导动画
		remind("classes/enlish/anims/hu.json", clazzButtons.get(PlayManager.get().getCurrentPlay(type)));

		addBack(mTextureAtlas, new Runnable() {
			@Override
			public void run() {
				// Going back unloads the English asset folder before disposing this stage.
				assets.removeDir(R.classes.enlish.class);
				dispose();
			}
		});
		// The menu is shown last, after the map and buttons are in place.
		showMenu();
	}

}
