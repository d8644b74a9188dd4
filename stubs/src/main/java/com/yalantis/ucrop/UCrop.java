/*
 * Stand-in for com.yalantis.ucrop.UCrop of the uCrop library (not on Maven Central): builds the crop request
 * and starts UCropActivity for a result; getOutput reads the cropped image's Uri from that result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;

    /**
     * The extra keys are package-private here, whereas uCrop makes them public; only this class
     * and UCropActivity read them.
     */
    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Intent cropIntent = new Intent();

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source);
        cropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_SIZE_X, width);
        cropIntent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
