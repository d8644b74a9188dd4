/*
 * Singleton AssetManager resolving internal files, with a SkeletonLoader registered for
 * SkeletonData. get(path) loads a missing asset on the calling thread when its extension maps to a
 * type. addDir and removeDir walk an R-style class and its nested classes by reflection, taking
 * every static String field as a path. dispose clears the singleton, so the next get() builds a
 * fresh manager.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 全局资源管理（单例）。get(path) 未加载时按扩展名当场加载；addDir/removeDir 按 R 类中的路径常量
 * 成批加入或卸载。
 */
public class Assets extends AssetManager {
    private static Assets instance;

    public static synchronized Assets get() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    public static Assets getInstance() {
        return get();
    }

    private Assets() {
        super(new InternalFileHandleResolver());
        setLoader(SkeletonData.class, new SkeletonLoader(getFileHandleResolver()));
    }

    /**
     * 不加锁等待：异步加载线程（如 SkeletonLoader 取图集）也要用到本对象的锁
     */
    @Override
    public <T> T get(String fileName) {
        if (!isLoaded(fileName)) {
            add(fileName);
            // Paths with no known type are never queued, so they reach super.get without being
            // loaded.
            if (contains(fileName)) {
                // finishLoadingAsset blocks until this asset and its dependencies are loaded.
                finishLoadingAsset(fileName);
            }
        }
        return super.get(fileName);
    }

    public FileHandle file(String path) {
        return getFileHandleResolver().resolve(path);
    }

    /**
     * 按扩展名排入加载队列；视频等不由 AssetManager 管理的文件跳过
     */
    public synchronized void add(String path) {
        Class<?> type = typeOf(path);
        // Paths already queued or loaded are skipped, so addDir can be called again.
        if (type != null && !contains(path)) {
            load(path, type);
        }
    }

    public void addDir(Class<?> rClass) {
        for (String path : paths(rClass, new Array<String>())) {
            add(path);
        }
    }

    public synchronized void removeDir(Class<?> rClass) {
        for (String path : paths(rClass, new Array<String>())) {
            if (contains(path)) {
                // contains guards unload, which rejects paths the manager does not know.
                unload(path);
            }
        }
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        if (instance == this) {
            instance = null;
        }
    }

    private static Array<String> paths(Class<?> rClass, Array<String> out) {
        // Instance fields and non-String fields are skipped. Nested classes are walked
        // recursively, so R.image.x and R.sound.y are both found.
        for (Field field : rClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    out.add((String) field.get(null));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        for (Class<?> inner : rClass.getDeclaredClasses()) {
            paths(inner, out);
        }
        return out;
    }

    private static Class<?> typeOf(String path) {
        String p = path.toLowerCase();
        // Matching ignores case, so "Bg.PNG" loads as a Texture, and every .json is treated as a
        // Spine skeleton.
        if (p.endsWith(".png") || p.endsWith(".jpg")) return Texture.class;
        if (p.endsWith(".atlas")) return TextureAtlas.class;
        if (p.endsWith(".json")) return SkeletonData.class;
        if (p.endsWith(".mp3") || p.endsWith(".ogg") || p.endsWith(".wav")) return Sound.class;
        return null;
    }
}
