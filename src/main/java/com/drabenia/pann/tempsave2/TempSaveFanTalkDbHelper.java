/*
 * Opens a separate file, TempSaveFanTalk.db, through its own singleton helper. The table is also
 * named temp_articles, but its schema differs from TempSaveDbHelper's: it has no category_name
 * column and adds pfFid, pfImage, pfRemoveFid and isNotice. Its instance and cachedDatabase
 * statics are separate from the other helper's, so the two databases open and close independently.
 * As with the other helper, raising DATABASE_VERSION makes onUpgrade drop the table and lose its
 * rows.
 */
package com.drabenia.pann.tempsave2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabenia.pann.common.util.Logger;

public class TempSaveFanTalkDbHelper extends SQLiteOpenHelper {

    private final String TAG = TempSaveFanTalkDbHelper.class.getSimpleName();
    /**
     * Versioned on its own: bumping TempSaveDbHelper's version does not upgrade this file.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "TempSaveFanTalk.db";
    public static TempSaveFanTalkDbHelper instance = null;
    /**
     * Returned by getWritableDatabase only while it is non-null and open, and cleared by close.
     */
    private static SQLiteDatabase cachedDatabase;
    /**
     * Insert code aimed at this table must not use CATEGORY_NAME, because that column does not
     * exist here and SQLite would reject the row.
     */
    private final String createTableQuery = "CREATE TABLE IF NOT EXISTS " + TempArticleContract.Columns.TABLE +
            " ( "
            + TempArticleContract.Columns.ARTICLE_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + TempArticleContract.Columns.CMN + " TEXT, "
            + TempArticleContract.Columns.NAME + " TEXT, "
            + TempArticleContract.Columns.NICKNAME + " TEXT, "
            + TempArticleContract.Columns.TITLE + " TEXT,"
            + TempArticleContract.Columns.CATEGORY_NO + " TEXT, "
            + TempArticleContract.Columns.CHANNEL_NAME + " TEXT, "
            + TempArticleContract.Columns.CHANNEL_NO + " TEXT, "
            + TempArticleContract.Columns.DATE + " INTEGER, "
            + TempArticleContract.Columns.EDITOR_LIST_INFO + " TEXT, "
            + TempArticleContract.Columns.SERIES_INFO + " TEXT, "
            + TempArticleContract.Columns.UPDATE_DATE + " INTEGER, "
            + TempArticleContract.Columns.PF_FID + " TEXT, "
            + TempArticleContract.Columns.PF_IMAGE + " TEXT, "
            + TempArticleContract.Columns.PF_REMOVE_FID  + " TEXT, "
            + TempArticleContract.Columns.IS_NOTICE + " TEXT, "
            + TempArticleContract.Columns.IS_WRITER_ICON + " TEXT " + " ) ";
    private final String dropTableQuery ="DROP TABLE IF EXISTS " +  TempArticleContract.Columns.TABLE;

    public TempSaveFanTalkDbHelper(Context context) {
        super(context,DATABASE_NAME, null,DATABASE_VERSION);
    }

    /**
     * The first caller's context builds the helper, and later contexts are ignored.
     */
    public static TempSaveFanTalkDbHelper getInstance(Context context){
        if(instance == null){
            // 더블 체크를 해서 혹시 모를 멀티 쓰레드 문제를 해결
            synchronized (TempSaveFanTalkDbHelper.class) {
                if(instance == null)
                    instance = new TempSaveFanTalkDbHelper(context);
            }
        }
        return instance;
    }

    @Override
    public synchronized void close() {
        super.close();
        if(cachedDatabase!=null) {
            cachedDatabase.close();
            cachedDatabase = null;
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if(cachedDatabase!=null && cachedDatabase.isOpen())
            return cachedDatabase;
        else
            return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL(createTableQuery);
            sqLiteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            Logger.error(TAG, "DB onCreate Fail "+e);
        }finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL(dropTableQuery);
            sqLiteDatabase.execSQL(createTableQuery);
            sqLiteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            Logger.error(TAG, "DB onUprage fail"+e);
        }finally {
            sqLiteDatabase.endTransaction();
        }
    }
}
