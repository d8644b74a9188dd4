/*
 * Runs the avatar flow for a host Activity: pick an image from the gallery or take a photo (asking
 * for camera permission on API 23 and later), crop it to a square with uCrop, then upload the
 * cropped file with the stored uid and token. On success, the returned avatar URL is saved in
 * preferences. The activity must forward its onRequestPermissionsResult and onActivityResult calls
 * here, because CODE_PICK, CODE_PHOTOGRAPH and UCrop.REQUEST_CROP link each step to the next. The
 * camera writes to a fixed avatar.png in external storage, and the photograph result reads that
 * file back as the crop source.
 */
package com.elrotro.mgarden.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.AvatarBean;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.network.Network;
import com.elrotro.mgarden.network.TextResponceCallback;
import com.elrotro.mgarden.ui.base.Loading;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class TakePhoto {

    static final int CODE_PHOTOGRAPH = 272;//拍照请求码
    static final int CODE_PICK = 273;//相册请求码，也用作相机权限请求码

    /**
     * Set to null by onDestroy, so no other method may be called after it.
     */
    Activity activity;
    /**
     * Created on the first crop result and reused; shown while the upload runs.
     */
    Loading mLoading;

    public TakePhoto(Activity activity) {
        this.activity = activity;
    }

    public void onDestroy() {
        activity = null;
    }

    /**
     * The chosen image comes back to onActivityResult under CODE_PICK, with its Uri in the result
     * intent's data.
     */
    public void getImageFromAlbum() {//打开系统相册
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");//相片类型
        activity.startActivityForResult(i, CODE_PICK);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PICK:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Builds the same capture intent that photograph() uses when the permission is
                    // already held.
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    // A fixed name, so each photo overwrites the last one; onActivityResult reads
                    // from this same path.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png");
                    Uri uri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                    activity.startActivityForResult(intent, CODE_PHOTOGRAPH);
                }
                return;
        }
    }

    /**
     * On API 23 and later, if the system says a rationale should be shown (the user has denied the
     * camera before), only a toast appears and no request is made. Otherwise, a missing permission
     * is requested and the answer comes back to onRequestPermissionsResult, or, if it is already
     * held, the camera starts at once. Below 23, the camera starts directly.
     */
    public void photograph() {
        if (Build.VERSION.SDK_INT >= 23) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {

                ToastUtils.show("您已禁止拍照，需要在系统设置重新打开");

            } else {

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CODE_PICK);
                } else {

                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png");
                    Uri uri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                    activity.startActivityForResult(intent, CODE_PHOTOGRAPH);
                }

            }

        } else {

            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png");
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            activity.startActivityForResult(intent, CODE_PHOTOGRAPH);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored at every step, so the flow just stops there.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_PICK: {
                    Uri sourceUri = data.getData();

                    // The current time, passed through MD5Utils.MD5, gives each crop a new cache
                    // file name, so earlier crops are not overwritten.
                    File file = new File(MGardenApplication.instance.getCacheDir().getAbsolutePath() + File.separator + "avatar" + MD5Utils.MD5("" + System.currentTimeMillis()) + ".jpg");
                    Uri destinationUri = Uri.fromFile(file);

                    // The output is forced square and at most 500 by 500; uCrop reports back under
                    // UCrop.REQUEST_CROP.
                    UCrop.of(sourceUri, destinationUri)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(500, 500)
                            .start(activity);
                    break;
                }
                case CODE_PHOTOGRAPH: {
                    // Reads back the file that the capture intent was told to write.
                    File sourceFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "avatar.png");
                    Uri sourceUri = Uri.fromFile(sourceFile);

                    File file = new File(MGardenApplication.instance.getCacheDir().getAbsolutePath() + File.separator + "avatar" + MD5Utils.MD5("" + System.currentTimeMillis()) + ".jpg");
                    Uri destinationUri = Uri.fromFile(file);

                    UCrop.of(sourceUri, destinationUri)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(500, 500)
                            .start(activity);
                    break;
                }
                case UCrop.REQUEST_CROP: {
                    // uCrop's output Uri is turned into a java.net.URI and then into a File for
                    // the multipart upload.
                    Uri resultUri = UCrop.getOutput(data);

                    if (mLoading == null) mLoading = new Loading(activity);
                    mLoading.show("保存头像···");

                    Map<String, String> params = new HashMap<>();
                    // The uid and token saved under these preference keys are sent as form fields
                    // with the file.
                    params.put("uid", PreferencesUtils.getString(MGardenApplication.instance, "SP_UID_KEY"));
                    params.put("token", PreferencesUtils.getString(MGardenApplication.instance, "SP_TOKEN_KEY"));

                    Network.doPostMultipart("https://upload.example:443/myt_file/portraitAction_updateMarketPortrait.do", new File(URI.create(resultUri.toString())), params, new TextResponceCallback(AvatarBean.class) {
                        @Override
                        public void onResponse(BResponceBean bean) {
                            // The loading dialog is hidden in both the success and failure
                            // callbacks.
                            if (mLoading != null) mLoading.hide();

                            AvatarBean mAvatarBean = (AvatarBean) bean;
                            // A result of 1 is treated as success, and the returned URL is saved
                            // under SP_AVATAR_URI_KEY; any other value shows the server's
                            // description instead.
                            if (mAvatarBean.getResult() == 1) {
                                ToastUtils.show("头像保存成功 o((≧▽≦o)");
                                PreferencesUtils.putString(MGardenApplication.instance, "SP_AVATAR_URI_KEY", mAvatarBean.getHeadPortraitUrl());
                            } else {
                                ToastUtils.show(bean.getDescription());
                            }
                        }

                        @Override
                        public void onFailure(IOException e) {
                            if (mLoading != null) mLoading.hide();
                            ToastUtils.show(e.getMessage());
                        }
                    });
                    break;
                }
            }
        }
    }
}
