/*
 * Wraps the libGDX Net API for the app's HTTP traffic. doPost adds the platform fields to the
 * caller's form map and posts it to urlPrefix plus a path. It shows the callback's wait actor,
 * then parses the JSON body with fastjson into the callback's type argument. It then dispatches on
 * the result code, either on the render thread or on the response thread, as each Callback
 * chooses. Code -1 also clears the saved token and password and switches to the login stage. doGet
 * is a bare GET on the same prefix. download streams an absolute URL into a file, reporting
 * progress to a DownloadingListener and handling cancellation.
 */
package com.elrotro.mgarden.utils.netutils;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.access.MainGame;
import com.elrotro.mgarden.stages.login.LoginStage;
import com.elrotro.mgarden.utils.datautil.PrefManager;
import com.elrotro.mgarden.utils.libgdxutil.StageAnim;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class NetAction {

    /**
     * Only success must be implemented; progress, fail and cancelled default to no-ops. download
     * calls these from its libGDX response listener without posting them to the render thread.
     */
    public static abstract class DownloadingListener {
        public abstract void success(File file);

        /**
         * per is a fraction from 0 to 1, or -1 when the length is unknown.
         */
        public void onDownloading(float per) {

        }

        public void fail(String desc) {

        }

        public void cancelled() {

        }
    }


    /**
     * Subclass this directly with a concrete type argument, usually as an anonymous class. doPost
     * reads that argument from getGenericSuperclass to choose what the JSON is parsed into.
     */
    public static abstract class Callback<T extends NetResult> {

        /**
         * When true, doPost posts the result handling to the render thread. When false, it runs on
         * the thread libGDX delivers the response on.
         */
        private boolean onUiThread;
        /**
         * An actor shown while the request runs. Its user object must be the Group to add it to,
         * because doPost casts it to Group.
         */
        private Actor wait;

        public Callback() {
            this(true);
        }

        public Callback(boolean onUiThread) {
            this.onUiThread = onUiThread;
        }

        /**
         * Giving a wait actor also forces onUiThread to true, so the actor is added and removed
         * with stage work on the render thread.
         */
        public Callback(Actor wait) {
            this(true);
            this.wait = wait;
        }

        public void unwait() {
            if (wait != null) {
                wait.remove();
            }
        }

        public Actor getWait() {
            return wait;
        }

        public abstract void success(T result);

        public void fail(NetResult result) {

        }

        /**
         * Called for result code -2. By default it forwards to fail, so a subclass that only
         * overrides fail still sees these replies.
         */
        public void error(NetResult result) {
            fail(result);
        }

        /**
         * Handles a transport failure by logging it and turning it into a NetResult with result 0
         * and a fixed network-error description, then passing that to fail.
         */
        public void failed(Throwable t) {
            Gdx.app.log("post failed", t.getLocalizedMessage());
            t.printStackTrace();
            NetResult result = new NetResult();
            result.setResult(0);
            result.setDescription("网络错误，请检查设备是否联网");
            fail(result);
        }

        public void cancelled() {

        }
    }

    private static final String releaseUrlPrefix = "https://www.server.example/";
    private static final String debugUrlPrefix = "http://10.0.1.26/";

    /**
     * doGet and doPost append their path to this prefix; download does not use it.
     */
    public static final String urlPrefix = releaseUrlPrefix;

    /**
     * Unlike doPost, adds no shared fields and passes the caller's libGDX listener through
     * unchanged. The timeout is 5000 ms.
     */
    public static void doGet(String url, Net.HttpResponseListener callBack) {
        Net.HttpRequest req = new Net.HttpRequest("GET");
        req.setUrl(urlPrefix + url);
        req.setTimeOut(5000);
        Gdx.net.sendHttpRequest(req, callBack);
    }


    /**
     * Writes four platform fields into data, so the map must be writable and any caller keys with
     * those names are overwritten. The map is then form-encoded as the body.
     */
    public static <T extends NetResult> void doPost(String url, Map<String, String> data, final Callback<T> callback) {
        Net.HttpRequest req = new Net.HttpRequest("POST");
        data.put("deviceType", Platform.get().getAppManager().deviceType());
        data.put("app_pkg_name", Platform.get().getAppManager().getPackageName());
        data.put("app_channel", Platform.get().getAppManager().getChannel());
        data.put("client_version", Platform.get().getAppManager().versionCode()+"");
        req.setContent(HttpParametersUtils.convertHttpParameters(data));
        req.setTimeOut(5000);
        req.setUrl(NetAction.urlPrefix + url);
        // The wait actor is added before sending. Each of the three listener branches calls unwait
        // first, so the actor is removed on a reply, a failure or a cancel.
        if (callback.wait != null) {
            ((Group) callback.wait.getUserObject()).addActor(callback.wait);
        }
        Gdx.net.sendHttpRequest(req, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                final String resultString = httpResponse.getResultAsString();
                // Takes the first type argument of the callback's direct superclass; for example,
                // new Callback<LoginResult>(){} parses into LoginResult. If that superclass is not
                // parameterized, the cast throws inside the try and the request ends as a parse
                // error.
                Type type = callback.getClass().getGenericSuperclass();
                T res;
                try {
                    res = JSON.parseObject(resultString, ((ParameterizedType) type).getActualTypeArguments()[0]);
                } catch (Exception e) {
                    Gdx.app.error("json解析错误", e.getMessage());
                    res = null;
                }
                // A null result becomes a NetResult carrying a fixed parse-error description,
                // which is passed to fail.
                final T result = res;
                Runnable handler = new Runnable() {
                    @Override
                    public void run() {
                        callback.unwait();
                        if (result == null) {
                            NetResult r = new NetResult();
                            r.setDescription("数据解析错误");
                            callback.fail(r);
                        } else {
                            // Code 0 goes to fail, 1 to success, -1 logs out and -2 goes to error.
                            // Any other code triggers nothing beyond unwait.
                            switch (result.getResult()) {
                                case 0:
                                    callback.fail(result);
                                    break;
                                case 1:
                                    callback.success(result);
                                    break;
                                case -1:
                                    // Clears the in-memory token and removes the stored token and
                                    // password, with flush writing the removals, before any stage
                                    // switch.
                                    UserInfo.get().setToken(null);
                                    PrefManager.get().prefUser.remove("token");
                                    PrefManager.get().prefUser.remove("password");
                                    PrefManager.get().prefUser.flush();
                                    Runnable logOut = new Runnable() {
                                        @Override
                                        public void run() {
                                            // On first use, creates the login stage and shows it
                                            // through the loading stage. Otherwise it fades to the
                                            // login stage unless that stage is already current.
                                            // Both paths mark it offline.
                                            if (MainGame.get().loginStage == null) {
                                                MainGame.get().loginStage = new LoginStage();
                                                MainGame.get().loginStage.setOffLine(true);
                                                MainGame.get().loadingStage.show(MainGame.get().loginStage);
                                                StageAnim.fade(MainGame.get().currentStage(), MainGame.get().loadingStage, null);
                                            } else {
                                                if (MainGame.get().currentStage() != MainGame.get().loginStage) {
                                                    MainGame.get().loginStage.setOffLine(true);
                                                    StageAnim.fade(MainGame.get().currentStage(), MainGame.get().loginStage, null);
                                                }
                                            }
                                        }
                                    };
                                    // With onUiThread true, this handler is already on the render
                                    // thread, so logOut runs inline. Otherwise the handler is on
                                    // the response thread, and the stage work is posted to the
                                    // render thread.
                                    if (callback.onUiThread) {
                                        logOut.run();
                                    } else {
                                        Gdx.app.postRunnable(logOut);
                                    }
                                    break;
                                case -2:
                                    callback.error(result);
                                    break;
                            }
                        }
                    }
                };
                // true posts the handler to the render thread; false runs it right here on the
                // response thread.
                if (callback.onUiThread) {
                    Gdx.app.postRunnable(handler);
                } else {
                    handler.run();
                }
            }

            @Override
            public void failed(final Throwable t) {
                Runnable handler = new Runnable() {
                    @Override
                    public void run() {
                        callback.unwait();
                        callback.failed(t);
                    }
                };
                if (callback.onUiThread) {
                    Gdx.app.postRunnable(handler);
                } else {
                    handler.run();
                }
            }

            @Override
            public void cancelled() {
                Runnable handler = new Runnable() {
                    @Override
                    public void run() {
                        callback.unwait();
                        callback.cancelled();
                    }
                };
                if (callback.onUiThread) {
                    Gdx.app.postRunnable(handler);
                } else {
                    handler.run();
                }
            }
        });
    }

    /**
     * Sends a GET to the absolute url, not prefixed by urlPrefix, with a 5000 ms timeout. It
     * returns the request so the caller can cancel it through Gdx.net.
     */
    public static Net.HttpRequest download(String url, File target, final DownloadingListener listener) {
        Net.HttpRequest request = new HttpRequestBuilder().newRequest()
                .method("GET")
                .url(url)
                .timeout(5000)
                .build();

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            // Set on the UI thread, read by the thread copying the body.
            private volatile boolean handled;
            // Set by cancelled(); the copy loop checks it after each read.
            private volatile boolean isCancelled;

            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Marks that the body copy has started, so cancelled() leaves the cancelled
                // callback to this method.
                handled = true;
                InputStream is = httpResponse.getResultAsStream();
                FileOutputStream fos = null;
                long current = 0;
                // length stays -1 if Content-Length is missing or not a number.
                long length = -1;
                try {
                    length = Long.parseLong(httpResponse.getHeader("Content-Length"));
                } catch (Exception e) {
                    Gdx.app.log("获取长度错误", e.getMessage());
                }
                try {
                    // Creates any missing parent directories and the file. If the file already
                    // exists, the stream opened below truncates it.
                    if (!target.exists()) {
                        target.getParentFile().mkdirs();
                        target.createNewFile();

                    }
                    fos = new FileOutputStream(target);
                    int read;
                    byte[] buffer = new byte[1024];
                    while ((read = is.read(buffer)) != -1) {
                        // The flag is checked after a read, so the chunk just read is dropped when
                        // the download is cancelled.
                        if (isCancelled) {
                            break;
                        }
                        fos.write(buffer, 0, read);
                        current += read;
                        // For example, 512 of 2048 bytes reports 0.25. With an unknown length,
                        // each chunk reports -1.
                        if (length > 0) {
                            listener.onDownloading(1f * current / length);
                        } else {
                            listener.onDownloading(-1);
                        }
                    }
                    fos.flush();
                    fos.close();
                    // A cancelled copy deletes the partial file and reports cancelled instead of
                    // success.
                    if (isCancelled) {
                        target.delete();
                        listener.cancelled();
                    } else {
                        listener.success(target);
                    }
                } catch (Exception e) {
                    // fos is still null if opening the file failed. The inner catch absorbs that
                    // and any close error before the partial file is deleted.
                    try {
                        fos.close();
                    } catch (Exception e2) {

                    }
                    target.delete();
                    listener.fail(e.toString());
                }
            }

            @Override
            public void failed(Throwable t) {
                // Deletes target even when no byte was written, so a file that was already at that
                // path is removed as well.
                target.delete();
                listener.fail(t.getMessage());
            }

            @Override
            public void cancelled() {
                isCancelled = true;
                // Reports cancelled only if the body copy never started. Otherwise the copy loop
                // sees isCancelled and reports the cancellation itself.
                if (!handled) {
                    listener.cancelled();
                }
            }
        });
        return request;
    }
}
