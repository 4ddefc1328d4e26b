/*
 * Opens the TempSaveIssueTalk.db SQLite file through one shared helper and owns the temp_articles
 * schema. onCreate builds the table on first open, and onUpgrade drops and rebuilds it, so a
 * version bump discards every stored draft. getWritableDatabase returns a cached open connection
 * when there is one, and close shuts both the helper's own connection and that cached one.
 */
package com.drabenia.pann.tempsave2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabenia.pann.common.util.Logger;

public class TempSaveDbHelper2 extends SQLiteOpenHelper {
    private final String TAG = TempSaveDbHelper2.class.getSimpleName();

    public static TempSaveDbHelper2 instance; //singleton pattern
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "TempSaveIssueTalk.db";
    /**
     * Connection that getWritableDatabase returns while it is open; close closes it and clears it.
     */
    private static SQLiteDatabase cachedDatabase;

    private final String createTableSql;
    private final String dropTableSql; // 테이블 삭제용

    public TempSaveDbHelper2(Context paramContext) {
        // The schema version is passed as 1, equal to DATABASE_VERSION; raising it makes the next
        // open run onUpgrade.
        super(paramContext, DATABASE_NAME, null, 1);
        {
            // article_id is an AUTOINCREMENT integer key, so ids of deleted drafts are not reused.
            this.createTableSql = "CREATE TABLE IF NOT EXISTS temp_articles ( article_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, cmn TEXT, name TEXT, nickname TEXT, title TEXT,category_no TEXT, date INTEGER, pann_editor_list_info TEXT, series_info TEXT, update_date INTEGER  ) ";
            this.dropTableSql = "DROP TABLE IF EXISTS temp_articles";
        }
    }

    /**
     * getInstance
     *
     * @param context Context
     * @return TempSaveDbHelper2 instance
     */
    public static TempSaveDbHelper2 getInstance(Context context) {
        if (instance == null) {
            synchronized (TempSaveDbHelper2.class) {
                if (instance == null) {
                    instance = new TempSaveDbHelper2(context);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void close() {
        super.close();
        if (cachedDatabase != null) {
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
        // A cached connection that is closed falls through to the base helper, which opens or
        // reuses its own connection.
        if (cachedDatabase != null && cachedDatabase.isOpen()) {
            return cachedDatabase;
        }
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(this.createTableSql);
            db.setTransactionSuccessful();

        } catch (Exception err) {
            Logger.e(TAG, "DB onCreate Fail " + err);

        } finally {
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
            // The drop runs before the create inside one transaction; if either fails, the
            // rollback keeps the old table.
            db.execSQL(this.dropTableSql);
            db.execSQL(this.createTableSql);

            db.setTransactionSuccessful();
        } catch (Exception err) {
            Logger.e(TAG, "DB onUprage fail" + err);

        } finally {
            db.endTransaction();
        }
    }
}
