/*
 * Opens and versions the SQLite database file that holds the notice table. The table is created
 * from NoticeTable's names on first open and dropped and recreated on a version change.
 * getInstance hands out one shared helper, and the writable connection is cached in a static
 * field, so repeated getWritableDatabase calls return the same open handle until it is closed.
 * close and releaseInstance shut both the helper and that cached handle.
 */
package com.drabenia.pann.notice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabenia.pann.common.util.Logger;

public class NoticeDbHelper extends SQLiteOpenHelper {
    private static final String TAG = NoticeDbHelper.class.getSimpleName();
    
    private static final String DB_NAME = "Pann.db";
    /**
     * Raising this triggers onUpgrade, which drops the table, so every stored notice is lost.
     */
    private static final int DB_VERSION = 1;
    public static NoticeDbHelper instance = null;
    
    /**
     * Cached writable handle shared by all callers; getWritableDatabase and close are synchronized
     * on the helper so they don't interleave on it.
     */
    private static SQLiteDatabase sLockWriteDB;
    
    public NoticeDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    public static NoticeDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NoticeDbHelper.class) {
                if (instance == null) {
                    instance = new NoticeDbHelper(context);
                }
            }
        }
        return instance;
    }
    
    private void createTable(SQLiteDatabase db) {
        db.execSQL(createNoticeTableSql());
    }
    
    private void dropTable(SQLiteDatabase db) {
        db.execSQL(dropNoticeTableSql());
    }
    
    @Override
    public synchronized void close() {
        super.close();

        // After super.close(), the cached handle is closed and cleared so the next
        // getWritableDatabase opens a fresh one.
        if (sLockWriteDB != null) {
            sLockWriteDB.close();
            sLockWriteDB = null;
        }
    }
    
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }
    
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Opens a new handle only when none is cached or the cached one has been closed.
        if ((sLockWriteDB == null) || (sLockWriteDB.isOpen() == false)) {
            sLockWriteDB = super.getWritableDatabase();
        }
        return sLockWriteDB;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// If createTable throws, the error is logged and the transaction ends without being marked
    	// successful, so it is rolled back and no table exists.
    	db.beginTransaction();
    	try {
	        createTable(db);
	        db.setTransactionSuccessful();
    	}catch(Exception e) {
    		Logger.debug(TAG, "DB Create Fail, e : "+e);
    	}finally {
    		db.endTransaction();
    	}
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.beginTransaction();
    	try {
	        // Drop comes before create so the table is rebuilt empty with the current schema.
	        dropTable(db);
	        createTable(db);
	        db.setTransactionSuccessful();
    	}catch(Exception e) {
    		Logger.debug(TAG, "DB upgread Fail, e : "+e);
    	}finally {
    		db.endTransaction();
    	}
    }
    
    private String dropNoticeTableSql() {
        return dropTableSql(NoticeTable.NoticeColumns.TABLE_NAME);
    }
    
    
    /**
     * DB Instance Clear 
     */
    public void releaseInstance(SQLiteDatabase db) {
    	// Each close step has its own try, so a failure in the first still lets the helper itself
    	// be closed.
    	try {
            // getWritableDatabase opens and caches a handle if none is open, so this test itself
            // can open the database.
            if(getWritableDatabase() !=null ) {
                getReadableDatabase().close();
            }
    	}catch(Exception e) {
    		Logger.debug(TAG, "DB instance clear fail, e : "+e);
    	}
        if(instance != null) {
            try {
                instance.close();
            }catch(Exception e) {
                Logger.debug(TAG, "DB instance clear clear fail, e : "+e);
            }
        }
    }
    
    /**
     * Table 생성
     */
    private String createNoticeTableSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(NoticeTable.NoticeColumns.TABLE_NAME).append(" ( ");
        // INTEGER PRIMARY KEY makes id the row id, which SQLite fills in when an insert leaves it
        // out; NoticeDao evicts by the lowest id.
        sb.append(NoticeTable.NoticeColumns.ID).append(" INTEGER PRIMARY KEY, ");
        sb.append(NoticeTable.NoticeColumns.TYPE).append(" LONG, ");
        sb.append(NoticeTable.NoticeColumns.TITLE).append(" TEXT, ");
        sb.append(NoticeTable.NoticeColumns.MESSAGE).append(" TEXT, ");
        sb.append(NoticeTable.NoticeColumns.URL).append(" TEXT, ");
        sb.append(NoticeTable.NoticeColumns.CREATE_DATE).append(" TEXT, ");
        sb.append(NoticeTable.NoticeColumns.OPTION_CODE).append(" INTEGER ");
        sb.append(" ) ");
        
        return sb.toString();
    }
    
    private String dropTableSql(String tableName) {
        StringBuffer sb = new StringBuffer();
        sb.append(" DROP TABLE IF EXISTS ").append(tableName);
        return sb.toString();
    }
    
}
