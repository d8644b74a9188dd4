/*
 * Shows a popup on a course stage that downloads the shared course data described by
 * ClassManager's common info, with a progress bar and status label. If the info flags only a dex
 * update, the dex is written straight to classes/common/common.dex. Otherwise a zip is fetched
 * into the cache, extracted into classes/common, and its dex is renamed. Download and unzip
 * callbacks change actors only through Gdx.app.postRunnable. The fields request, isUnzip and
 * downloadFinish are shared by the close button, the callbacks and hide. Together they decide
 * whether closing cancels the request, is ignored, or returns to the main stage.
 */
package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.ZipTools;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;
import com.elrotro.mgarden.utils.libgdxutil.CommonTools;
import com.elrotro.mgarden.utils.libgdxutil.ImageButton;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

/**
 * 公共资源下载的小组件
 */
public class CommonLoadingGroup extends Group implements Disposable {
	/**
	 * Root folder for course data under the app path; the shared package is extracted into its
	 * common subfolder.
	 */
	private final String dirPath;
	private BaseClassStage stage;
	private BaseImage cover;
	private BaseImage bg, progressBg, progressFg;
	private ImageButton btnClose;
	private NativeFont font;
	private NativeLabel lab;
	/**
	 * Non-null only while a download runs; the close button, hide and dispose cancel it, and the
	 * download callbacks clear it.
	 */
	private Net.HttpRequest request;
	/**
	 * downloadFinish is set once the new data is saved, and tells hide whether to stay on the
	 * course stage. isUnzip is true during extraction: it makes the close button ignore clicks and
	 * switches the label wording.
	 */
	private boolean downloadFinish, isUnzip;

	public CommonLoadingGroup(BaseClassStage stage) {
		this.dirPath = Platform.get().getAppManager().getAbsPath() + "classes/";
		this.stage = stage;
		setSize(400, 200);
		TextureAtlas atlas = Assets.get().get("main/imgs/update.atlas");
		TextureAtlas videoAtlas = Assets.get().get("classes/videos/video.atlas");
		// The 50 px nine-patch borders keep the popup corners unstretched when the background is
		// sized to 400x200.
		bg = new BaseImage(new NinePatchDrawable(new NinePatch(atlas.findRegion("bg_popup"), 50, 50, 50, 50)));
		progressBg = new BaseImage(new NinePatchDrawable(new NinePatch(videoAtlas.findRegion("bg_progress_bar_small"), 10, 10, 5, 5)));
		progressFg = new BaseImage(new NinePatchDrawable(new NinePatch(videoAtlas.findRegion("progress_bar_time_v_small"), 10, 10, 5, 5)));
		btnClose = new ImageButton(new TextureRegionDrawable(atlas.findRegion("ic_remove")));
		//bg
		bg.setSize(getWidth(), getHeight());
		//progressBg
		progressBg.setWidth(getWidth() - 80);
		// The bar is 320 px wide, horizontally centred, with its bottom edge 50 px above the
		// popup's bottom.
		progressBg.setPosition(getWidth() * 0.5f, 50, Align.bottom);
		//progressFg
		progressFg.setPosition(progressBg.getX(), progressBg.getY(Align.center), Align.left);
		//btnClose
		btnClose.setPosition(getWidth() - 15, getHeight() - 15, Align.center);
		//font
		font = new NativeFont();
		font.setSize(25);
		//label
		lab = new NativeLabel("正在更新数据...0%", font);
		lab.setPosition(getWidth() * 0.5f, getHeight() - 50, Align.top);
		//设置进度
		setProgress(0);
		//add
		CommonTools.addActors(this, bg, progressBg, progressFg, lab, btnClose);
		initListener();
		// Calling show here attaches the popup to the stage and starts the download as soon as it
		// is built.
		show();
	}

	private void initListener() {
		//关闭
		btnClose.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// While a download runs, a click cancels it instead of closing. Once no request is
				// pending and no unzip is running, a click hides the popup.
				if (request != null) {
					Gdx.net.cancelHttpRequest(request);
					request = null;
				} else if (!isUnzip) {
					hide();
				}
			}
		});
	}

	/**
	 * 下载公共资源包(dex或zip)
	 */
	private void downloadCommon() {
		// If there is no common info, nothing is downloaded and the popup stays until it is
		// closed.
		final ClassResult.CommonInfo commonInfo = ClassManager.get().getCommonInfo();
		if (commonInfo != null) {
			//下载到这个文件
			File dexFile = new File(dirPath + "common/common.dex");
			//是否只需下载dex
			final boolean useDex = commonInfo.getZip_update() != 1 && commonInfo.getDex_update() == 1;
			//如果dex更新
			final String url = useDex ? commonInfo.getDex_url() : commonInfo.getZip_url();
			//下载目标文件
			final File target = useDex ? dexFile : new File(Platform.get().getAppManager().getCachePath() + "common.zip");
			request = NetAction.download(url, target, new NetAction.DownloadingListener() {
				@Override
				public void onDownloading(final float progress) {
					// Progress arrives from the download callback, so the bar is updated on the
					// render thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							setProgress(progress);
						}
					});
				}

				@Override
				public void success(File file) {
					// Clearing the request first means a later close click goes to the hide branch
					// rather than the cancel branch.
					request = null;
					if (!useDex) {
						//zip
						isUnzip = true;
						unzip(file);
					} else {
						//dex
						commonInfo.setDex_update(0);
						ClassManager.get().saveCommonInfo();
						downloadFinish = true;
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								hide();
							}
						});
					}
				}

				@Override
				public void fail(String msg) {
					request = null;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// A null font means dispose has already run, so the removed label is
							// left alone.
							if (font != null) {
								lab.setText("更新失败,请重试");
								// Tapping the label retries the download; the listener removes
								// itself first so repeated failures do not stack listeners.
								lab.addListener(new ClickListener() {
									@Override
									public void clicked(InputEvent event, float x, float y) {
										lab.removeListener(this);
										downloadCommon();
									}
								});
							}
						}
					});
				}

				@Override
				public void cancelled() {
					// A cancelled download is handled as a failure, which offers the tap-to-retry
					// label.
					fail(null);
				}
			});
		}
	}

	private void unzip(File file) {
		ZipTools.unzip(file, new File(dirPath + "common/"), true, new ZipTools.UnzipListener() {

			@Override
			public void success() {
				// Both update flags are cleared and saved from the unzip callback before any UI is
				// touched.
				ClassManager.get().getCommonInfo().setZip_update(0);
				ClassManager.get().getCommonInfo().setDex_update(0);
				ClassManager.get().saveCommonInfo();
				// Gives the extracted dex the same path the dex-only branch downloads to,
				// classes/common/common.dex.
				renameDex("common");
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (font != null) {
							lab.setText("  数据更新成功");
							downloadFinish = true;
							isUnzip = false;
							hide();
						}
					}
				});
			}

			@Override
			public void onUnzip(final float progress) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						setProgress(progress);
					}
				});
			}

			@Override
			public void fail(String error) {
				// Resetting the flag lets the close button hide the popup; no retry listener is
				// added for an unzip failure.
				isUnzip = false;
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (font != null) {
							lab.setText("  数据解压失败");
						}
					}
				});
			}
		});
	}

	//将dex修改文件名
	private void renameDex(String classId) {
		// Only the first .dex file in listing order is renamed; if the folder is missing nothing
		// happens. For "common", classes/common/x.dex becomes classes/common/common.dex.
		File file = new File(dirPath + classId);
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				if (f.getName().endsWith(".dex")) {
					f.renameTo(new File(dirPath + classId + "/" + classId + ".dex"));
					break;
				}
			}
		}
	}

	private void setProgress(float progress) {
		// Width is 20 + (barWidth - 20) * progress: with a 320 px bar, 0.5 gives 170 and 1 gives
		// 320. The percent is truncated, so 0.999 shows 99%.
		progressFg.setWidth(20 + (progressBg.getWidth() - 20) * progress);
		if (font != null) {
			lab.setText((isUnzip ? "正在解压数据..." : "正在更新数据...") + ((int) (progress * 100) + "%"));
		}
	}

	public void show() {
		// A new 1x1 cover is sized to the whole stage, starts fully clear and fades to 0.6 alpha
		// to dim what lies behind the popup.
		cover = new BaseImage(1, 1);
		cover.setColor(Color.CLEAR);
		cover.setSize(stage.getWidth(), stage.getHeight());
		cover.addAction(Actions.alpha(0.6f, 0.5f));
		setColor(1, 1, 1, 0);
		// Starts invisible 100 px above centre, then slides down 100 px while fading in, ending
		// centred on the stage.
		setPosition(stage.getWidth() * 0.5f, stage.getHeight() * 0.5f + 100, Align.center);
		addAction(Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -100, 0.5f, Interpolation.circleOut)));
		// The cover is added before the popup so it is drawn beneath it.
		stage.addActors(cover, this);
		downloadCommon();
	}

	public void hide() {
		// Plays show in reverse; removal and dispose run only after the 0.5 s animation ends.
		cover.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
		addAction(Actions.sequence(
				Actions.parallel(Actions.fadeOut(0.5f), Actions.moveBy(0, 100, 0.5f, Interpolation.circleOut)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						remove();
						dispose();
						// If the data was never saved, and the package name equals the app's own,
						// the stage fades back to the main stage and the course stage is disposed
						// after the fade.
						if (!downloadFinish) {
							//下载未完成时返回主页
							if ("com.elrotro.mgarden".equals(Platform.get().getAppManager().getPackageName())) {
								StageAnim.fade(stage, MainGame.get().mainStage, new Runnable() {
									@Override
									public void run() {
										stage.dispose();
									}
								});
							}
						}
					}
				})));
		// The pending request is cancelled at once rather than after the closing animation.
		if (request != null) {
			Gdx.net.cancelHttpRequest(request);
		}
		request = null;
	}

	@Override
	public void toFront() {
		// Raises the cover first, so it stays directly under the popup.
		if (cover != null) cover.toFront();
		super.toFront();
	}

	@Override
	public void dispose() {
		if (request != null) {
			Gdx.net.cancelHttpRequest(request);
		}
		if (font != null) {
			font.dispose();
		}
		if (cover != null) {
			cover.dispose();
		}
		// A null font is what the posted callbacks check before touching the label.
		font = null;
		cover = null;
		request = null;
	}
}
