/*
 * An AssetManager loader that turns a Spine JSON file into SkeletonData. getDependencies makes the
 * manager load the atlas named like the JSON file first; loadAsync reads the skeleton against that
 * atlas, and loadSync hands the result over. The two fields carry state between these steps, so
 * the calls must come in that order.
 */
package com.elrotro.mgarden.utils.libgdxutil;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SkeletonLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonLoader.SkeletonDataParam> {

    private TextureAtlas atlas;
    private SkeletonData skeletonData;

    public SkeletonLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, SkeletonDataParam parameter) {
        // Fetches the atlas queued by getDependencies: for hero.json this is hero.atlas.
        atlas = manager.get(fileName.replace(".json", ".atlas"), TextureAtlas.class);
        SkeletonJson sJson = new SkeletonJson(atlas);
        // Without a parameter object the reader keeps its own default scale.
        if (parameter != null)
            sJson.setScale(parameter.scale);
        skeletonData = sJson.readSkeletonData(file);
    }

    @Override
    public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, SkeletonDataParam parameter) {
        SkeletonData sData = skeletonData;
        // Clearing the field stops the loader from keeping a reference to data it has already
        // delivered.
        skeletonData = null;
        return sData;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SkeletonDataParam parameter) {
        Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
        dependencies.add(new AssetDescriptor(fileName.replace(".json", ".atlas"), TextureAtlas.class));
        return dependencies;
    }

    /** 动画缩放参数 */
    public static class SkeletonDataParam extends AssetLoaderParameters<SkeletonData> {
        /** 缩放 */
        float scale = 1;
    }
}
