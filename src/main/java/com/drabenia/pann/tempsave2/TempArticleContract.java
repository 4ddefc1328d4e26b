/*
 * Holds the table name and column-name strings that TempArticleDao and both SQLite helpers build
 * their SQL from, so each column is spelled the same in every CREATE TABLE and query. Changing a
 * value here changes the on-disk column name, and existing installs only see it after a
 * DATABASE_VERSION bump drops and recreates the table.
 */
package com.drabenia.pann.tempsave2;

public class TempArticleContract {
    /**
     * 테이블 컬럼 정보
     */
    public static final class Columns {
        /**
         * Both helpers create a table with this name, each in its own database file.
         */
        public static final String TABLE = "temp_articles";

        public static final String ARTICLE_ID = "article_id";
        public static final String CMN = "cmn";
        public static final String NAME = "name";
        public static final String NICKNAME = "nickname";
        public static final String TITLE = "title";
        public static final String CATEGORY_NAME = "category_name";
        public static final String CATEGORY_NO = "category_no";
        public static final String CHANNEL_NAME = "channel_name";
        public static final String CHANNEL_NO = "channel_no";
        public static final String DATE = "date";
        public static final String EDITOR_LIST_INFO = "pann_editor_list_info";
        public static final String SERIES_INFO = "series_info";
        public static final String UPDATE_DATE = "update_date";
        public static final String SVC_GB = "svcGb";
        public static final String PF_FID = "pfFid";
        public static final String PF_IMAGE = "pfImage";
        public static final String PF_REMOVE_FID = "pfRemoveFid";
        public static final String IS_NOTICE = "isNotice";
        public static final String IS_WRITER_ICON = "isWriterIcon";
    }

}
