/*
 * Holds the JSON reply shapes for the catalog requests in ClassAction. doPost reads the Callback's
 * type argument, such as ClassListResult, and fastjson fills it through these setters. The three
 * result subclasses inherit the result code that doPost switches on. The list entries
 * (ClassTypeInfo, ClassInfo, VideoInfo, CommonInfo) and PageInfo are plain beans with no code of
 * their own. No field is computed or checked here: every value comes from the reply or keeps its
 * Java default.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.List;

/**
 * Base for the catalog replies. Each nested result subclass is meant to be a Callback's type
 * argument, so doPost's reflection picks it as the parse target.
 */
public class ClassResult extends NetResult {

    /**
     * Reply of getClassDirList, with one ClassTypeInfo per entry in list. list stays null if the
     * key is missing from the JSON.
     */
    public static class ClassTypeResult extends ClassResult {
        private List<ClassTypeInfo> list;

        public List<ClassTypeInfo> getList() {
            return list;
        }

        public void setList(List<ClassTypeInfo> list) {
            this.list = list;
        }
    }

    /**
     * Does not extend NetResult, so it carries no result code. class_type uses the same key name
     * as the class_type parameter that the list requests send.
     */
    public static class ClassTypeInfo {
        private int class_type;
        private String class_name;
        private String class_description;
        private String class_cover;

        /**
         * The accessor names keep the underscore JSON keys. fastjson binds each key to the
         * property these accessors name, so renaming one can stop that key from being filled.
         */
        public int getClass_type() {
            return class_type;
        }

        public void setClass_type(int class_type) {
            this.class_type = class_type;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getClass_description() {
            return class_description;
        }

        public void setClass_description(String class_description) {
            this.class_description = class_description;
        }

        public String getClass_cover() {
            return class_cover;
        }

        public void setClass_cover(String class_cover) {
            this.class_cover = class_cover;
        }
    }

    /**
     * Reply of getClassListByType. count and page come straight from the server and are not
     * computed from list, so count need not equal list.size().
     */
    public static class ClassListResult extends ClassResult {
        private List<ClassInfo> list;
        private int count;
        /**
         * A second list decoded as the CommonInfo base type, so its entries have no is_pay field,
         * unlike those in list.
         */
        private List<CommonInfo> common;
        /**
         * Stays null when the reply has no page object; callers reading paging flags must check
         * for that first.
         */
        private PageInfo page;

        public List<ClassInfo> getList() {
            return list;
        }

        public void setList(List<ClassInfo> list) {
            this.list = list;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<CommonInfo> getCommon() {
            return common;
        }

        public void setCommon(List<CommonInfo> common) {
            this.common = common;
        }

        public PageInfo getPage() {
            return page;
        }

        public void setPage(PageInfo page) {
            this.page = page;
        }
    }

    /**
     * Reply of getVideoClassListByType. Unlike ClassListResult it has no common list, and its
     * entries are VideoInfo rather than ClassInfo.
     */
    public static class VideoListResult extends ClassResult {
        private List<VideoInfo> list;
        private int count;
        private PageInfo page;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<VideoInfo> getList() {
            return list;
        }

        public void setList(List<VideoInfo> list) {
            this.list = list;
        }

        public PageInfo getPage() {
            return page;
        }

        public void setPage(PageInfo page) {
            this.page = page;
        }
    }

    /**
     * Adds is_pay to the CommonInfo fields. The inherited keys still bind through the inherited
     * setters.
     */
    public static class ClassInfo extends CommonInfo {
        private int is_pay;

        public int getIs_pay() {
            return is_pay;
        }

        public void setIs_pay(int is_pay) {
            this.is_pay = is_pay;
        }
    }

    /**
     * Independent of CommonInfo. Here class_id is an int, while CommonInfo.class_id is a String,
     * so comparing ids across the two lists needs a conversion.
     */
    public static class VideoInfo {
        private String class_cover;
        private String class_name;
        private String pkg_name;
        private String url;
        private int class_id;
        /**
         * version, is_pay and update are primitive ints, so a key missing from the reply reads as
         * 0, which cannot be told apart from an explicit 0.
         */
        private int version;
        private int is_pay;
        private int update;

        public String getClass_cover() {
            return class_cover;
        }

        public void setClass_cover(String class_cover) {
            this.class_cover = class_cover;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getPkg_name() {
            return pkg_name;
        }

        public void setPkg_name(String pkg_name) {
            this.pkg_name = pkg_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getClass_id() {
            return class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getIs_pay() {
            return is_pay;
        }

        public void setIs_pay(int is_pay) {
            this.is_pay = is_pay;
        }

        public int getUpdate() {
            return update;
        }

        public void setUpdate(int update) {
            this.update = update;
        }
    }

    /**
     * The zip and dex items each have a url, an update int and a version. The versions are Strings
     * and the update markers are ints, so comparing versions is a string operation unless the
     * caller parses them.
     */
    public static class CommonInfo {
        /**
         * A String id here, unlike the int class_id of VideoInfo.
         */
        private String class_id;
        private String description;
        private String title;
        private String game_cover;
        private String apk_name;
        private String pkg_name;
        private String zip_url;
        private String dex_url;
        private int zip_update;
        private int dex_update;
        private String zip_version;
        private String dex_version;
        /**
         * kernelPrice and lessions are ints, so a missing key reads as 0.
         */
        private int kernelPrice;
        private int lessions;

        public String getClass_id() {
            return class_id;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getGame_cover() {
            return game_cover;
        }

        public void setGame_cover(String game_cover) {
            this.game_cover = game_cover;
        }

        public String getApk_name() {
            return apk_name;
        }

        public void setApk_name(String apk_name) {
            this.apk_name = apk_name;
        }

        public String getPkg_name() {
            return pkg_name;
        }

        public void setPkg_name(String pkg_name) {
            this.pkg_name = pkg_name;
        }

        public String getZip_url() {
            return zip_url;
        }

        public void setZip_url(String zip_url) {
            this.zip_url = zip_url;
        }

        public String getDex_url() {
            return dex_url;
        }

        public void setDex_url(String dex_url) {
            this.dex_url = dex_url;
        }

        public int getZip_update() {
            return zip_update;
        }

        public void setZip_update(int zip_update) {
            this.zip_update = zip_update;
        }

        public int getDex_update() {
            return dex_update;
        }

        public void setDex_update(int dex_update) {
            this.dex_update = dex_update;
        }

        public String getZip_version() {
            return zip_version;
        }

        public void setZip_version(String zip_version) {
            this.zip_version = zip_version;
        }

        public String getDex_version() {
            return dex_version;
        }

        public void setDex_version(String dex_version) {
            this.dex_version = dex_version;
        }

        public int getKernelPrice() {
            return kernelPrice;
        }

        public void setKernelPrice(int kernelPrice) {
            this.kernelPrice = kernelPrice;
        }

        public int getLessions() {
            return lessions;
        }

        public void setLessions(int lessions) {
            this.lessions = lessions;
        }
    }

    /**
     * Holds the paging state exactly as the server sends it. Nothing here recomputes or checks it;
     * for example, totalPages is not derived from totalRows and pageSize.
     */
    public static class PageInfo {

        private int totalRows;
        private int pageEndRow;
        private int pageSize;
        private int currentPage;
        private int pageStartRow;
        /**
         * A missing flag reads as false. A reply without hasNextPage therefore looks like the last
         * page.
         */
        private boolean hasNextPage;
        private boolean hasPreviousPage;
        private boolean pagination;
        private int visiblePages;
        private int totalPages;
        /**
         * Kept as a raw String and not interpreted here.
         */
        private String pagedView;

        public int getTotalRows() {
            return totalRows;
        }

        public void setTotalRows(int totalRows) {
            this.totalRows = totalRows;
        }

        public int getPageEndRow() {
            return pageEndRow;
        }

        public void setPageEndRow(int pageEndRow) {
            this.pageEndRow = pageEndRow;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public int getPageStartRow() {
            return pageStartRow;
        }

        public void setPageStartRow(int pageStartRow) {
            this.pageStartRow = pageStartRow;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public boolean isHasPreviousPage() {
            return hasPreviousPage;
        }

        public void setHasPreviousPage(boolean hasPreviousPage) {
            this.hasPreviousPage = hasPreviousPage;
        }

        public boolean isPagination() {
            return pagination;
        }

        public void setPagination(boolean pagination) {
            this.pagination = pagination;
        }

        public int getVisiblePages() {
            return visiblePages;
        }

        public void setVisiblePages(int visiblePages) {
            this.visiblePages = visiblePages;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public String getPagedView() {
            return pagedView;
        }

        public void setPagedView(String pagedView) {
            this.pagedView = pagedView;
        }
    }
}
