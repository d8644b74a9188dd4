/*
 * Sends form-encoded and multipart POST requests for the app through one shared OkHttp client.
 * Each entry point logs the URL and merges a fixed set of client and device fields into the
 * caller's parameter map with addCommonParams. It copies every entry into the request body, tags
 * the request with its URL and sets a User-Agent built once at class load. doPostSync blocks and
 * returns the Response. The doPost overloads and doPostMultipart enqueue the call and report to a
 * callback on an OkHttp dispatcher thread.
 */
package com.elrotro.mgarden.network;

import android.os.Build;
import android.support.annotation.NonNull;

import com.elrotro.mgarden.utils.DeviceUuidFactory;
import com.elrotro.mgarden.utils.platform.Platform;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings({"MalformedFormatString", "WeakerAccess"})
public class Network {
    // The client is static and shared by all calls. The pool keeps up to 3 idle connections for 60
    // seconds each, and a connection attempt gives up after 10 seconds.
    static OkHttpClient mHttpClient = new OkHttpClient.Builder()
            .followRedirects(true)
            .retryOnConnectionFailure(true)
            .connectionPool(new ConnectionPool(3, 60, TimeUnit.SECONDS))
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    static String UserAgent = "";

    static {
        try {
            // The fields are joined with underscores and URL-encoded, so a model name such as
            // "Pixel 3" becomes "Pixel+3" and no spaces reach the header. If encoding fails, the
            // agent stays the empty string.
            UserAgent = URLEncoder.encode(Build.MODEL + "_"
                    + Build.PRODUCT + "_"
                    + Build.VERSION.SDK_INT + "_"
                    + "2.1.0" + "_"
                    + "30", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static Response doPostSync(String uri, Map<String, String> params) throws IOException {
        Logger.i("请求地址：%s", uri);
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            // addCommonParams writes into the caller's map, so the map is changed after the call
            // and any same-named keys the caller set are replaced. A null map sends an empty body
            // with no common fields.
            addCommonParams(params);
            Set<String> keys = params.keySet();
            for (String key : keys) {
                bodyBuilder.add(key, params.get(key));
            }
            Logger.d(params);
        }
        Logger.i(String.valueOf(params));
        Request request = new Request.Builder().url(uri)
                .post(bodyBuilder.build())
                .tag(uri)
                .addHeader("User-Agent", UserAgent)
                .build();
        Call call = mHttpClient.newCall(request);
        // Runs on the calling thread, and the caller owns the returned Response and must close it.
        return call.execute();
    }

    // Java picks this overload for a TextResponceCallback argument because it is the more specific
    // type. The body is built the same way as in the Callback version.
    public static Call doPost(String uri, Map<String, String> params, TextResponceCallback mCallback) {

        Logger.i("请求地址：%s", uri);
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            addCommonParams(params);
            Set<String> keys = params.keySet();
            for (String key : keys) {
                bodyBuilder.add(key, params.get(key));
            }
            Logger.d(params);
        }
        Request request = new Request.Builder().url(uri)
                .post(bodyBuilder.build())
                .tag(uri)
                .addHeader("User-Agent", UserAgent)
                .build();
        Call call = mHttpClient.newCall(request);
        call.enqueue(mCallback);
        return call;
    }

    public static Call doPost(String uri, Map<String, String> params, Callback callback) {
        Logger.i("请求地址：%s", uri);
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            addCommonParams(params);
            Set<String> keys = params.keySet();
            for (String key : keys) {
                bodyBuilder.add(key, params.get(key));
            }
            Logger.d(params);
        }
        Request request = new Request.Builder().url(uri)
                .post(bodyBuilder.build())
                .tag(uri)
                .addHeader("User-Agent", UserAgent)
                .build();
        Call call = mHttpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    // Each call reads the channel, device id and address from Platform again, so values that
    // change at runtime are picked up on the next request. The same map is returned.
    static Map<String, String> addCommonParams(@NonNull Map<String, String> params) {
        params.put("app_pkg_name", "com.elrotro.appstore.en");
        params.put("app_channel", Platform.get().getAppManager().getChannel());
        params.put("deviceImei", Platform.get().getAppManager().getDeviceId());
        params.put("Location", Platform.get().getAppManager().getAddr());
        params.put("location", Platform.get().getAppManager().getAddr());
        params.put("client_version", "30");
        params.put("accountType", "50");
        params.put("deviceVersion", Build.PRODUCT + "");
        params.put("diviceId", DeviceUuidFactory.uuid);
        params.put("deviceType", "Android");
        params.put("client_type", "2");
        return params;
    }

    public static Call doPostMultipart(String uri, File cAvatar, Map<String, String> params, TextResponceCallback callback) {
        Logger.i("请求地址：%s", uri);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (params != null) {
            addCommonParams(params);
            Logger.d(params);
            Set<String> keys = params.keySet();
            for (String key : keys) {
                bodyBuilder.addFormDataPart(key, params.get(key));
            }
        }
        // The file is sent as the headPortrait part under its own name, streamed as octet-stream.
        // cAvatar must not be null, because its name is read even when params is null.
        bodyBuilder.addFormDataPart("headPortrait", cAvatar.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), cAvatar));

        Request request = new Request.Builder().url(uri)
                .post(bodyBuilder.build())
                .tag(uri)
                .addHeader("User-Agent", UserAgent)
                .build();
        Call call = mHttpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }
}
