/*
 * Turns an OkHttp reply into a parsed bean and hands the outcome to subclass hooks on the Android
 * main thread. onResponse(Call, Response) runs on OkHttp's thread. It reads the body, can write it
 * to a cache file, parses it with Gson into the class given at construction and posts the bean.
 * Any failure is wrapped as an IOException and posted instead. runMain then calls onResponse(T) or
 * onFailure(IOException) and shows a toast chosen by the exception type.
 */
package com.elrotro.mgarden.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.constant.Constant;
import com.elrotro.mgarden.exception.ServerException;
import com.elrotro.mgarden.utils.ToastUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@SuppressWarnings({"JavaDoc", "WeakerAccess"})
public abstract class TextResponceCallback<T extends BResponceBean> implements Callback {
    // Bound to the main looper, so every hook and toast runs on the UI thread.
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private Class<T> clazz;
    // An empty key, which is the default, turns response caching off.
    private String cacheKey = "";

    public TextResponceCallback(@NonNull Class<T> clazz) {
        this.clazz = clazz;
    }

    public TextResponceCallback(@NonNull Class<T> clazz, @NonNull String cacheKey) {
        this.clazz = clazz;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.e(e, "Exception msg: %s", e.getMessage());
        runMain(e);
    }

    private void runMain(final Object value) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (value instanceof IOException) {
                    onFailure((IOException) value);
                    // UnknownHostException is checked first. A ServerException shows its text, for
                    // example "Not Found:404", and any other IOException gets the generic message.
                    if (value instanceof UnknownHostException) {
                        ToastUtils.show("网络不可用，请检查网络设置");
                    } else if (value instanceof ServerException) {
                        ToastUtils.show("网络异常[" + ((ServerException) value).getMessage() + "]");
                    } else {
                        ToastUtils.show("网络异常");
                    }
                } else {
                    onResponse((T) value);
                }
            }
        }, 0);
    }

    /**
     * 缓存请求
     */
    private void cacheRequest(String content) {
        if (!TextUtils.isEmpty(cacheKey)) {
            try {
                // Each response overwrites the file named cacheKey in the cache directory. A write
                // error is only printed, so delivery still goes on.
                Files.write(content.getBytes(),
                        new File(MGardenApplication.instance.getCacheDir().getAbsolutePath() + File.separator + cacheKey));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            try {
                String content = response.body().string();
                Logger.json(content);
                cacheRequest(content);
                T bean = new Gson().fromJson(content, clazz);
                // Logout is posted before runMain posts the bean, and both use delay 0, so on the
                // main queue logout runs before onResponse(T).
                if (bean.getResult() == Constant.REQUEST_LOGIN_INVALID) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MGardenApplication.instance.logout();
                        }
                    }, 0);
                }
                runMain(bean);
            } catch (Exception e) {
                // Gson parse errors, a body read error, or a null bean from an empty body all
                // reach the failure path here.
                onFailure(call, new IOException(e));
            }
        } else {
            response.close();
            onFailure(call, new ServerException(response.message() + ":" + response.code()));
        }
    }

    /**
     * 请求失败
     */
    public void onFailure(IOException e) {

    }

    /**
     * 请求成功
     *
     * @param bean {@link BResponceBean}
     */
    public abstract void onResponse(T bean);
}
