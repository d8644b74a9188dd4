package com.elrotro.mgarden.data;

/**
 * Start-up ad data from the server.
 */
public class LaunchADResponse {
    /**
     * One ad: its image (an asset when defaultAD, else a downloaded file), seconds shown, and the
     * page a tap opens (open_mode 0 in the app, else outside).
     */
    public static class LaunchADInfo {
        private int id;
        private boolean defaultAD;
        private boolean launchPage;
        private String localPath;
        private int delay;
        private int open_mode;
        private String ad_url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isDefaultAD() {
            return defaultAD;
        }

        public void setDefaultAD(boolean defaultAD) {
            this.defaultAD = defaultAD;
        }

        public boolean isLaunchPage() {
            return launchPage;
        }

        public void setLaunchPage(boolean launchPage) {
            this.launchPage = launchPage;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getOpen_mode() {
            return open_mode;
        }

        public void setOpen_mode(int open_mode) {
            this.open_mode = open_mode;
        }

        public String getAd_url() {
            return ad_url;
        }

        public void setAd_url(String ad_url) {
            this.ad_url = ad_url;
        }
    }
}
