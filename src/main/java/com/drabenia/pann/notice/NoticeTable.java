/*
 * Holds the SQLite table and column names shared by NoticeDbHelper, which builds the schema from
 * them, and NoticeDao, which queries and writes by them.
 */
package com.drabenia.pann.notice;

public class NoticeTable {
    public static final class NoticeColumns {
        
        public static final String TABLE_NAME      = "TABLE_NOTICE";
        
        public static final String ID              = "id";
        public static final String TYPE            = "type";
        public static final String TITLE           = "title";
        public static final String MESSAGE         = "message";
        public static final String URL             = "url";
        public static final String CREATE_DATE     = "create_date";
        public static final String OPTION_CODE     = "option_code";
        
    }
}
