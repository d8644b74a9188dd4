/*
 * Static asset store for the course. It resolves course-relative paths against root and queues
 * textures and atlases on one lazily created AssetManager, which BaseScreen polls through update.
 * Assets are fetched on demand, loading synchronously when they were not queued, and Spine
 * skeleton data is cached. clear frees everything; it runs when a chapter ends and when the game
 * is disposed.
 */
package cn.mirato.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 课程资源。课程里的路径都相对于课程目录 root；引擎自己的资源在它旁边的 common 目录（"../common/..."）。
 */
public class Resource {
    /**
     * 课程目录：宿主设为 classes/&lt;课程id&gt;/ 的绝对路径，不设时是本模块的 assets/l00en001/。
     */
    public static String root = "assets/l00en001/";

    private static AssetManager manager;
    private static final Map<String, SkeletonData> skeletons = new HashMap<String, SkeletonData>();

    public static FileHandle getFile(String path) {
        // Each leading "../" moves one folder up from root, e.g. root /x/classes/c1/ and
        // "../common/a.png" give /x/classes/common/a.png; a "../" later in the path is left as it
        // is.
        File folder = new File(root).getAbsoluteFile();
        while (path.startsWith("../")) {
            folder = folder.getParentFile();
            path = path.substring(3);
        }
        return Gdx.files.absolute(new File(folder, path).getPath());
    }

    static AssetManager manager() {
        if (manager == null) {
            // The resolver sends AssetManager file names through getFile, so asset keys stay
            // course-relative.
            manager = new AssetManager(new FileHandleResolver() {
                @Override
                public FileHandle resolve(String fileName) {
                    return getFile(fileName);
                }
            });
        }
        return manager;
    }

    /**
     * 排入预加载：一个图片或图集文件，或一个目录下的全部图片和图集（图集自己的图页除外）。
     */
    static void load(String path) {
        FileHandle file = getFile(path);
        // Directories are walked recursively, and each child is queued under its course-relative
        // path.
        if (file.isDirectory()) {
            for (FileHandle child : file.list()) {
                load(path + "/" + child.name());
            }
        } else if (path.endsWith(".atlas")) {
            manager().load(path, TextureAtlas.class);
        } else if ((path.endsWith(".png") || path.endsWith(".jpg"))
                && !file.sibling(file.nameWithoutExtension() + ".atlas").exists()) {
            manager().load(path, Texture.class);
        }
    }

    /**
     * 预加载一步；全部加载完时返回 true。
     */
    static boolean update() {
        return manager().update();
    }

    static <T> T get(String path, Class<T> type) {
        // When the asset was not queued, only this asset is loaded at once and the caller waits
        // for it.
        if (!manager().isLoaded(path, type)) {
            manager().load(path, type);
            manager().finishLoadingAsset(path);
        }
        return manager().get(path, type);
    }

    static Texture getTexture(String path) {
        return get(path, Texture.class);
    }

    /**
     * 同名的 x.atlas 与 x.json 组成的骨骼数据，按缩放各存一份。
     */
    static SkeletonData getSkeleton(String atlasPath, float scale) {
        String key = atlasPath + "@" + scale;
        SkeletonData data = skeletons.get(key);
        if (data == null) {
            SkeletonJson json = new SkeletonJson(get(atlasPath, TextureAtlas.class));
            json.setScale(scale);
            // The atlas path must end in ".atlas"; "spine/hero.atlas" reads "spine/hero.json".
            data = json.readSkeletonData(getFile(atlasPath.substring(0, atlasPath.length() - ".atlas".length()) + ".json"));
            skeletons.put(key, data);
        }
        return data;
    }

    /**
     * 释放所有已加载的资源（章节结束、回到菜单时）。
     */
    static void clear() {
        if (manager != null) {
            // AssetManager.clear unloads every asset, and the cached skeleton data is dropped
            // along with the atlases it uses.
            manager.clear();
        }
        skeletons.clear();
    }
}
