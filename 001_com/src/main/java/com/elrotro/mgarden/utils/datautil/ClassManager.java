/*
 * Keeps, for the current user, the lesson and video info of each class type in memory, keyed by
 * class id. These maps are filled from a preference cache when the single instance is built. They
 * are refilled from stored per-class JSON by classDownloaded, and from paged server replies in
 * getClassList and getClassVideoList. A list fetch first reports which classes exist on disk, then
 * requests page after page with the same callback until no page is left. It then writes the id
 * list, new per-class JSON and a cache of the whole map, and posts onFinish to the render thread.
 */
package com.elrotro.mgarden.utils.datautil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.netutils.ClassAction;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassManager {

	private static ClassManager instance;

	/**
	 * Server category code for each type; all ten ClassType values get one in the constructor,
	 * which getClassCode relies on since it unboxes the Integer.
	 */
	private HashMap<ClassType, Integer> classCodes = new HashMap<>();

	/**
	 * Inner maps are keyed by the class id that toClassId derives from the package name. Lesson
	 * types only appear in classInfos and video types only in videoInfos, so getClassInfos on a
	 * video type returns null.
	 */
	private HashMap<ClassType, HashMap<String, ClassResult.ClassInfo>> classInfos = new HashMap<ClassType, HashMap<String, ClassResult.ClassInfo>>();
	private HashMap<ClassType, HashMap<String, ClassResult.VideoInfo>> videoInfos = new HashMap<ClassType, HashMap<String, ClassResult.VideoInfo>>();

	private ClassResult.CommonInfo commonInfo;

	private Preferences prefClass;

	/**
	 * Evaluated when the class is loaded, so Platform must already be set up by then; each class
	 * keeps its files under absPath + id + "/".
	 */
	private static final String absPath = Platform.get().getAppManager().getAbsPath() + "classes/";

	public ClassManager() {
		classCodes.put(ClassType.MA, 100);
		classCodes.put(ClassType.EN, 101);
		classCodes.put(ClassType.LO, 102);
		classCodes.put(ClassType.RZ, 103);

		classCodes.put(ClassType.CH, 19);
		classCodes.put(ClassType.LI, 20);
		classCodes.put(ClassType.SE, 22);
		classCodes.put(ClassType.GE, 27);
		classCodes.put(ClassType.HI, 31);

		classCodes.put(ClassType.SystemApp, 211);

		prefClass = PrefManager.get().prefClass;
		// Gives every type an empty map of its kind first, so the getters return a map even when
		// nothing is cached or the restore below fails.
		for (ClassType type : ClassType.values()) {
			if (type.kind == ClassKind.lesson) {
				classInfos.put(type, new HashMap<String, ClassResult.ClassInfo>());
			} else if (type.kind == ClassKind.video) {
				videoInfos.put(type, new HashMap<String, ClassResult.VideoInfo>());
			}
		}
		// Restore the cached class lists of the current user
		try {
			Preferences pref = PrefManager.getCacheClazzInfo();
			for (ClassType type : ClassType.values()) {
				if (type.kind == ClassKind.lesson) {
					// The cache key is the type name followed by the uid, e.g. "MA" plus the uid,
					// which is the same key the list callbacks write; a different logged-in user
					// finds no entry.
					if (pref.contains(type.name() + UserInfo.get().getUid())) {
						String s = pref.getString(type.name() + UserInfo.get().getUid(), "");
						if (s != null && s.length() > 0) {
							// The raw HashMap parse leaves each value as a fastjson JSONObject,
							// which is converted to the info class one entry at a time.
							HashMap<String, JSONObject> objs = JSONObject.parseObject(s, HashMap.class);
							HashMap<String, ClassResult.ClassInfo> classInfos = new HashMap<String, ClassResult.ClassInfo>();
							// Replaces the empty map created above for this type.
							this.classInfos.put(type, classInfos);
							for (String key : objs.keySet()) {
								classInfos.put(key, objs.get(key).toJavaObject(ClassResult.ClassInfo.class));
							}
						}
					}
				} else if (type.kind == ClassKind.video) {
					if (pref.contains(type.name() + UserInfo.get().getUid())) {
						String s = pref.getString(type.name() + UserInfo.get().getUid(), "");
						if (s != null && s.length() > 0) {
							HashMap<String, JSONObject> objs = JSONObject.parseObject(s, HashMap.class);
							HashMap<String, ClassResult.VideoInfo> videoInfos = new HashMap<String, ClassResult.VideoInfo>();
							this.videoInfos.put(type, videoInfos);
							for (String key : objs.keySet()) {
								videoInfos.put(key, objs.get(key).toJavaObject(ClassResult.VideoInfo.class));
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public int getClassCode(ClassType type) {
		return classCodes.get(type);
	}

	/**
	 * The first call runs the constructor, which reads the uid that UserInfo holds at that moment
	 * to pick the cache entries.
	 */
	public static ClassManager get() {
		if (instance == null) {
			instance = new ClassManager();
		}
		return instance;
	}

	public void getClassList(final ClassType type, final Runnable onFinish) {

		// Computed once from local storage and sent again with every page request.
		final String classDownload = classDownloaded(type);
		NetAction.Callback<ClassResult.ClassListResult> cb = new NetAction.Callback<ClassResult.ClassListResult>(false) {
			@Override
			public void success(ClassResult.ClassListResult result) {
				List<ClassResult.ClassInfo> infos = result.getList();
				for (ClassResult.ClassInfo info : infos) {
					// Entries from later pages, or from earlier calls, with the same class id
					// replace the older ones in the map.
					String classId = toClassId(info.getPkg_name());
					getClassInfos(type).put(classId, info);
				}
				ClassResult.PageInfo page = result.getPage();
				if (page.isHasNextPage()) {
					// Passes this same callback again, so success runs once per page and the final
					// branch runs only after the last page.
					ClassAction.getClassListByType(UserInfo.get().getUid(), UserInfo.get().getToken(),
							classCodes.get(type), page.getCurrentPage() + 1, classDownload, this);
				} else {
					// The common info is taken from the first common entry of the last page;
					// saveCommonInfo is what persists it.
					commonInfo = result.getCommon().get(0);
					Preferences pref = PrefManager.get().getPref(type);
					String classIds = "";

					for (String classId : getClassInfos(type).keySet()) {
						// Builds ",a,b" for ids a and b; substring(1) below gives "a,b". An empty
						// map gives "".
						classIds += ("," + classId);
						// Only ids that have no stored JSON yet are written, so an entry already
						// in the preference is not overwritten here.
						if (!pref.contains(classId)) {
							saveClassInfo(type, classId);
						}
					}
					pref.putString("classIds", classIds.isEmpty() ? classIds : classIds.substring(1));
					pref.flush();
					// A failure while caching only skips the cache; the id list and per-class JSON
					// above are already flushed.
					try {
						Preferences cachePref = PrefManager.getCacheClazzInfo();
						cachePref.putString(type.name() + UserInfo.get().getUid(),
								JSONObject.toJSONString(getClassInfos(type)));
						cachePref.flush();
					} catch (Exception e) {

					}

					if (onFinish != null) {
						// Posted to the render thread, as on every other path.
						Gdx.app.postRunnable(onFinish);
					}
				}
			}

			@Override
			public void fail(NetResult result) {
				Gdx.app.log("getClassList failed", result.getDescription());
				// onFinish runs even on failure, and any pages already merged stay in the map.
				if (onFinish != null) {
					Gdx.app.postRunnable(onFinish);
				}
			}
		};
		ClassAction.getClassListByType(UserInfo.get().getUid(), UserInfo.get().getToken(), classCodes.get(type), 1,
				classDownload, cb);
	}

	/**
	 * Same paging and saving flow as getClassList, but for video types, with no common info.
	 */
	public void getClassVideoList(final ClassType type, final Runnable onFinish) {
		final String classDownload = classDownloaded(type);
		NetAction.Callback<ClassResult.VideoListResult> cb = new NetAction.Callback<ClassResult.VideoListResult>(false) {
			@Override
			public void success(ClassResult.VideoListResult result) {
				List<ClassResult.VideoInfo> infos = result.getList();
				for (ClassResult.VideoInfo info : infos) {
					String classId = toClassId(info.getPkg_name());
					getVideoInfos(type).put(classId, info);
				}
				ClassResult.PageInfo page = result.getPage();
				if (page.isHasNextPage()) {
					ClassAction.getVideoClassListByType(UserInfo.get().getUid(), UserInfo.get().getToken(),
							classCodes.get(type), page.getCurrentPage() + 1, classDownload, this);
				} else {

					Preferences pref = PrefManager.get().getPref(type);
					String classIds = "";

					for (String classId : getVideoInfos(type).keySet()) {
						classIds += ("," + classId);
						if (!pref.contains(classId)) {
							saveClassInfo(type, classId);
						}
					}
					pref.putString("classIds", classIds.isEmpty() ? classIds : classIds.substring(1));
					pref.flush();
					try {
						Preferences cachePref = PrefManager.getCacheClazzInfo();
						cachePref.putString(type.name() + UserInfo.get().getUid(),
								JSONObject.toJSONString(getVideoInfos(type)));
						cachePref.flush();
					} catch (Exception e) {

					}

					if (onFinish != null) {
						Gdx.app.postRunnable(onFinish);
					}
				}
			}

			@Override
			public void fail(NetResult result) {
				Gdx.app.log("getClassList failed :", result.getDescription());
				if (onFinish != null) {
					Gdx.app.postRunnable(onFinish);
				}
			}
		};
		ClassAction.getVideoClassListByType(UserInfo.get().getUid(), UserInfo.get().getToken(),
				classCodes.get(type), 1, classDownload, cb);
	}

	/**
	 * Copies the in-memory entry into the type's preference under its class id; nothing is written
	 * if the map lacks the id.
	 */
	public void saveClassInfo(ClassType type, String classId) {
		Preferences pref = PrefManager.get().getPref(type);
		if (type.kind == ClassKind.lesson) {
			ClassResult.ClassInfo info = getClassInfos(type).get(classId);
			if (info != null) {
				pref.putString(classId, JSON.toJSONString(info));
				pref.flush();
			}
		} else if (type.kind == ClassKind.video) {
			ClassResult.VideoInfo info = getVideoInfos(type).get(classId);
			if (info != null) {
				pref.putString(classId, JSON.toJSONString(info));
				pref.flush();
			}
		}
	}

	/**
	 * Keeps the part after the last dot, e.g. "com.elrotro.abc" gives "abc"; a name without dots is
	 * returned whole.
	 */
	public static final String toClassId(String pkgName) {
		String[] arr = pkgName.split("\\.");
		return arr[arr.length - 1];
	}

	/**
	 * Inverts toClassId only for names of the form "com.elrotro.<id>".
	 */
	public static final String toPkgName(String classId) {
		return "com.elrotro." + classId;
	}

	// Builds the JSON list of locally downloaded classes with their versions, or null if none
	private String classDownloaded(ClassType type) {

		String result;
		Preferences pref = PrefManager.get().getPref(type);
		String classIds = pref.getString("classIds");
		// No stored id list, e.g. before the first successful fetch, means nothing is reported.
		if (classIds == null || classIds.isEmpty()) {
			result = null;
		} else {
			String[] classes = classIds.split(",");
			ArrayList<HashMap<String, String>> classDownload = new ArrayList<>();
			if (type.kind == ClassKind.lesson) {
				HashMap<String, String> common = getCommonDownload();
				if (common == null) {
					// For lessons, a missing common entry or common.dex makes the whole report
					// null, even when lesson files exist.
					return null;
				} else {
					classDownload.add(common);
				}
				// Every stored class is loaded back into the map, but only those whose .dex file
				// exists are reported; e.g. ids "a,b" with only a/a.dex present give [common, a].
				for (String classId : classes) {
					String classJson = pref.getString(classId);
					if (classJson != null) {
						ClassResult.ClassInfo lesson = JSON.parseObject(classJson, ClassResult.ClassInfo.class);
						if (lesson != null) {
							getClassInfos(type).put(toClassId(lesson.getPkg_name()), lesson);
							if (!new File(absPath + classId + "/" + classId + ".dex").exists()) {
								continue;
							}
							HashMap<String, String> map = new HashMap<>();
							map.put("class_id", toClassId(lesson.getPkg_name()));
							map.put("dex_version", lesson.getDex_version());
							map.put("zip_version", lesson.getZip_version());
							map.put("status", "0");
							classDownload.add(map);
						}
					}
				}
			} else if (type.kind == ClassKind.video) {

				// Video classes are reported only when id/id.mp4 exists, with their version as
				// text.
				for (String classId : classes) {
					String classJson = pref.getString(classId);
					if (classJson != null) {
						ClassResult.VideoInfo video = JSON.parseObject(classJson, ClassResult.VideoInfo.class);
						if (video != null) {
							getVideoInfos(type).put(toClassId(video.getPkg_name()), video);
							if (!new File(absPath + classId + "/" + classId + ".mp4").exists()) {
								continue;
							}
							HashMap<String, String> map = new HashMap<>();
							map.put("class_id", toClassId(video.getPkg_name()));
							map.put("version", "" + video.getVersion());
							classDownload.add(map);
						}
					}
				}
			}

			// For lessons the list always holds the common entry, so null here only arises for
			// video types with no files on disk.
			result = classDownload.size() < 1 ? null : JSON.toJSONString(classDownload);
		}
		return result;
	}

	/**
	 * Needs both the stored "common" JSON and common/common.dex. It also sets commonInfo as a side
	 * effect, and returns null when either is missing.
	 */
	private HashMap<String, String> getCommonDownload() {
		HashMap<String, String> map = null;
		String json = prefClass.getString("common");
		if (json != null && new File(absPath + "common/common.dex").exists()) {
			commonInfo = JSON.parseObject(json, ClassResult.CommonInfo.class);
			if (commonInfo != null) {
				map = new HashMap<>();
				map.put("class_id", "common");
				map.put("dex_version", commonInfo.getDex_version());
				map.put("zip_version", commonInfo.getZip_version());
				map.put("status", "0");
			}
		}
		return map;
	}

	/**
	 * Clears only the in-memory maps; the preferences, the uid-keyed cache and commonInfo are left
	 * as they are.
	 */
	public void logout() {
		for (HashMap<String, ClassResult.ClassInfo> infos : classInfos.values()) {
			infos.clear();
		}
		for (HashMap<String, ClassResult.VideoInfo> infos : videoInfos.values()) {
			infos.clear();
		}
	}

	public HashMap<String, ClassResult.ClassInfo> getClassInfos(ClassType type) {
		return classInfos.get(type);
	}

	public HashMap<String, ClassResult.VideoInfo> getVideoInfos(ClassType type) {
		return videoInfos.get(type);
	}

	public ClassResult.CommonInfo getCommonInfo() {
		return commonInfo;
	}

	/**
	 * Writes under the "common" key that getCommonDownload reads back.
	 */
	public void saveCommonInfo() {
		if (commonInfo != null) {
			prefClass.putString("common", JSON.toJSONString(commonInfo));
			prefClass.flush();
		}
	}

	/**
	 * kind decides which of the two maps holds a type's entries and which file, .dex or .mp4,
	 * marks it as downloaded.
	 */
	public enum ClassType {
		EN(ClassKind.lesson), MA(ClassKind.lesson), RZ(ClassKind.lesson), LO(ClassKind.lesson), SystemApp(
				ClassKind.lesson), CH(ClassKind.video), LI(ClassKind.video), SE(ClassKind.video), GE(
						ClassKind.video), HI(ClassKind.video),;

		public ClassKind kind;

		private ClassType(ClassKind kind) {
			this.kind = kind;
		}
	}

	public enum ClassKind {
		lesson, video,
	}
}
