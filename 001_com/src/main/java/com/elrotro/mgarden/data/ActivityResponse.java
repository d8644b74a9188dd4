/*
 * Holds the data of one activity coupon as a plain bean, with a getter and setter per field, so a
 * JSON mapper or caller can fill and read it. No field is checked or derived; each value is stored
 * exactly as given.
 */
package com.elrotro.mgarden.data;

/**
 * Activity data from the server.
 */
public class ActivityResponse {
    /**
     * One coupon of an activity; localImgPath is where its downloaded image lies.
     */
    public static class CouponBean {
        /**
         * id and coupon_id are two separate ints; this bean neither checks nor relates them.
         */
        private int id;
        private int coupon_id;
        private String uid;
        /**
         * Kept as a raw int; this class gives its values no meaning.
         */
        private int isGet;
        private String localImgPath;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCoupon_id() {
            return coupon_id;
        }

        public void setCoupon_id(int coupon_id) {
            this.coupon_id = coupon_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getIsGet() {
            return isGet;
        }

        public void setIsGet(int isGet) {
            this.isGet = isGet;
        }

        public String getLocalImgPath() {
            return localImgPath;
        }

        public void setLocalImgPath(String localImgPath) {
            this.localImgPath = localImgPath;
        }
    }
}
