/*
 * Opens TempSave.db through SQLiteOpenHelper and creates the temp_articles table that
 * TempArticleDao reads and writes, with getInstance sharing one helper per process. A schema
 * change needs a higher DATABASE_VERSION, which makes onUpgrade drop and recreate the table and
 * discards all saved drafts. getWritableDatabase returns cachedDatabase while it is open and
 * otherwise the helper's own connection, and close shuts both.
 */
package com.drabenia.pann.tempsave2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabenia.pann.common.util.Logger;

public class TempSaveDbHelper extends SQLiteOpenHelper {

    private final String TAG = TempSaveDbHelper.class.getSimpleName();
    /**
     * Raising this on an installed app triggers onUpgrade, which wipes the drafts table.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "TempSave.db";
    public static TempSaveDbHelper instance = null;
    private static SQLiteDatabase cachedDatabase;
    /**
     * article_id is AUTOINCREMENT, so ids only grow and are not reused after deletes.
     */
    private final String createTableQuery = "CREATE TABLE IF NOT EXISTS " + TempArticleContract.Columns.TABLE +
            " ( "
            + TempArticleContract.Columns.ARTICLE_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + TempArticleContract.Columns.CMN + " TEXT, "
            + TempArticleContract.Columns.NAME + " TEXT, "
            + TempArticleContract.Columns.NICKNAME + " TEXT, "
            + TempArticleContract.Columns.TITLE + " TEXT,"
            + TempArticleContract.Columns.CATEGORY_NAME + " TEXT, "
            + TempArticleContract.Columns.CATEGORY_NO + " TEXT, "
            + TempArticleContract.Columns.CHANNEL_NAME + " TEXT, "
            + TempArticleContract.Columns.CHANNEL_NO + " TEXT, "
            + TempArticleContract.Columns.DATE + " INTEGER, "
            + TempArticleContract.Columns.EDITOR_LIST_INFO + " TEXT, "
            + TempArticleContract.Columns.SERIES_INFO + " TEXT, "
            + TempArticleContract.Columns.UPDATE_DATE + " INTEGER, "
            + TempArticleContract.Columns.IS_WRITER_ICON + " TEXT " + " ) ";
    private final String dropTableQuery ="DROP TABLE IF EXISTS " +  TempArticleContract.Columns.TABLE;

    public TempSaveDbHelper(Context context) {
        super(context,DATABASE_NAME, null,DATABASE_VERSION);
    }

    /**
     * The first caller's context builds the helper, and later calls ignore their argument.
     */
    public static TempSaveDbHelper getInstance(Context context){
        if(instance == null){
            // 더블 체크를 해서 혹시 모를 멀티 쓰레드 문제를 해결
            synchronized (TempSaveDbHelper.class) {
                if(instance == null)
                    instance = new TempSaveDbHelper(context);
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
        // If the statement fails, the error is only logged and the database opens without the
        // table, so later DAO queries throw and get logged there.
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
