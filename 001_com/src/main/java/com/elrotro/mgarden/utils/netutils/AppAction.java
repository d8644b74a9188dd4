/*
 * Posts app-level requests to the server through NetAction, with endpoint paths built from one
 * shared prefix. checkVersion hands the parsed AppResult to the caller's callback.
 * getMarketShowStatus consumes its own StatusResult and turns PlayManager's examine flag on or
 * off. Both result types extend NetResult, so they also carry the common result code and
 * description.
 */
package com.elrotro.mgarden.utils.netutils;

import com.elrotro.mgarden.utils.datautil.PlayManager;

import java.util.HashMap;

/**
 * 应用级接口：版本检查、应用市场审核状态
 */
public class AppAction {
    /**
     * Each endpoint is prefix plus action name, e.g. "myt_market/appAction_checkVersion.do".
     */
    private static final String prefix = "myt_market/" + "appAction_";

    public static void checkVersion(NetAction.Callback<AppResult> cb) {
        // Sends an empty parameter map; the parsed answer goes to cb.
        NetAction.doPost(prefix + "checkVersion.do", new HashMap<String, String>(), cb);
    }

    /**
     * 审核中（status 为 1）时打开审核模式，隐藏家长区与商店入口
     */
    public static void getMarketShowStatus() {
        NetAction.doPost(prefix + "getMarketShowStatus.do", new HashMap<String, String>(), new NetAction.Callback<StatusResult>() {
            @Override
            public void success(StatusResult result) {
                // Only status 1 sets examine to true; every other value, 0 included, sets it to
                // false.
                PlayManager.get().setExamine(result.getStatus() == 1);
            }
        });
    }

    /**
     * Fields are filled from the checkVersion answer through these setters.
     */
    public static class AppResult extends NetResult {
        private int version;
        private int forceUpdate;
        private String content;
        private String url;

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(int forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class StatusResult extends NetResult {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
