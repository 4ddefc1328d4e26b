/*
 * Saves, lists, updates and deletes draft posts (PannEditorInfo) in the temp_articles table opened
 * through TempSaveDbHelper, and each operation runs in its own transaction. Insert first counts
 * the rows and, once MAX_TEMP_ARTICLES are stored, shows an alert on the main thread instead of
 * writing. The upload-file and talk lists are turned into JSON with Gson on write and parsed back
 * on read. Each column is written from and read into the same PannEditorInfo getter/setter pair,
 * so a mapping change must be made in insert, update and getTempArticles together. Errors are
 * logged and not rethrown.
 */
package com.drabenia.pann.tempsave2;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.dialog.MessageAlertDialog;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.editor.series.model.MyTalk;
import com.drabenia.pann.editor.upload.UploadFileData;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps no state of its own: every method fetches the shared helper and database on each call.
 */
public class TempArticleDao {

    private static TempArticleDao instance;

    /**
     * Insert proceeds only while the row count is below this. With 99 rows, 100 > 99 and the
     * insert runs. With 100 rows, the alert is shown and nothing is written.
     */
    public static final int MAX_TEMP_ARTICLES = 100;


    /**
     * Double-checked lazy creation. The context argument is not used to build the DAO.
     */
    public static TempArticleDao getInstance(Context context){
        if(instance == null) {
            synchronized (TempArticleDao.class) {
                if(instance == null)
                    instance = new TempArticleDao();
            }
        }
        return instance;
    }

    /**
     * Builds the dialog on the calling thread with the caller's context, and only the show() call
     * is deferred to the main looper. The context must therefore be one that can display a dialog.
     */
    private void  showOverMaxCountAlert(Context context){
        MessageAlertDialog dialog = new MessageAlertDialog(context );
        dialog.setTitleRes(R.string.alert);
        dialog.setMessageRes(R.string.tempsave_over_max_count);
        dialog.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
        // The insert runs on a worker thread; the dialog is shown from the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(dialog::show);
    }

    /**
     * Returns the new row id cast to int. It returns -1 when the limit is reached, when an
     * exception is caught, or when SQLiteDatabase.insert itself reports failure with -1. The count
     * and the insert share one transaction, so the limit check and the write see the same table
     * state on this connection.
     */
    public int insertTempArticle(
            Context context, PannEditorInfo info) {
        int result = -1;
        Logger.error(TempArticleDao.class.getSimpleName()," insertTempArticles: " );
        TempSaveDbHelper tempSaveDbHelper = TempSaveDbHelper.getInstance(context);
        SQLiteDatabase sqLiteDatabase = tempSaveDbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            sqLiteDatabase.beginTransaction();

            // The count is aliased as cnt so that getColumnIndex("cnt") below can find it.
            String query = "SELECT COUNT(*) AS cnt FROM "
                    + TempArticleContract.Columns.TABLE+ " ";

            cursor = sqLiteDatabase.rawQuery(query, null);

            int totalCount = 0;
            // COUNT(*) always yields exactly one row. The isAfterLast check only guards against an
            // empty cursor, in which case totalCount stays 0.
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    totalCount = cursor.getInt(cursor.getColumnIndex("cnt"));
                    Logger.info(this.getClass().getSimpleName(), "totalCount : " + totalCount );
                }
            }

            // Strict comparison, so at most MAX_TEMP_ARTICLES rows can exist after this insert.
            if(MAX_TEMP_ARTICLES>totalCount){
                ContentValues values = new ContentValues();
                // Columns do not match their getters by name: the subject goes into NICKNAME, the
                // writer id into TITLE, and so on. getTempArticles reverses exactly these pairs,
                // and updateTempArticle repeats them.
                values.put(TempArticleContract.Columns.NICKNAME, info.getSubject());
                values.put(TempArticleContract.Columns.TITLE, info.getWriterId());
                values.put(TempArticleContract.Columns.CATEGORY_NAME, info.getCategoryCode());
                values.put(TempArticleContract.Columns.CATEGORY_NO, info.getChannelName());
                values.put(TempArticleContract.Columns.CHANNEL_NAME, info.getContentTag());
                values.put(TempArticleContract.Columns.DATE, info.getCoverImage());

                // Wall-clock millis. getTempArticles sorts on this value to list the most recently
                // saved draft first.
                values.put(TempArticleContract.Columns.UPDATE_DATE, System.currentTimeMillis());
                values.put(TempArticleContract.Columns.IS_WRITER_ICON, info.getShareMode());

                Gson gson = new Gson();
                // String 으로 변환
                Type type_1 = new TypeToken<ArrayList<UploadFileData>>() {
                }.getType();
                // The TypeToken supplies the generic list type so Gson serialises the element
                // fields. A null list is written as the text "null", which is why the read side
                // checks for that string.
                String codeItem_1 = gson.toJson(info.getUploadFiles(), type_1);

                values.put(TempArticleContract.Columns.EDITOR_LIST_INFO, codeItem_1);

                Gson gson_2 = new Gson();
                // String 으로 변환
                Type type_2 = new TypeToken<ArrayList<MyTalk>>() {
                }.getType();
                String codeItem_2 = gson_2.toJson(info.getTalkList(), type_2);

                values.put(TempArticleContract.Columns.SERIES_INFO, codeItem_2);

                // The row id comes from the AUTOINCREMENT article_id column, and getTempArticles
                // later hands it back as the draft key.
                result = (int) sqLiteDatabase.insert(TempArticleContract.Columns.TABLE, null, values);
                sqLiteDatabase.setTransactionSuccessful();
            }
            else {
                // No transaction is marked successful on this branch, so endTransaction rolls back
                // the read-only count.
                showOverMaxCountAlert(context);
            }
        } catch (SQLException se) {
            Logger.error(getClass().getSimpleName(), "[SQL Exception] SQLException : " + se);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            // Commits if setTransactionSuccessful ran and rolls back otherwise. This must run even
            // after a caught exception, or the transaction would stay open on the shared
            // connection.
            sqLiteDatabase.endTransaction();
            if(cursor != null)
                cursor.close();
        }
        return result;
    }


    /**
     * Rewrites every mapped column of the row whose article_id equals info.getDraftKey(). It
     * returns the number of rows changed, which is 0 when no row matches, or -1 if an exception is
     * caught. No row-count limit applies here.
     */
    public int updateTempArticle(Context context, PannEditorInfo info) {
        int result = -1;
        Logger.error(TempArticleDao.class.getSimpleName()," updateTempArticles: " );
        TempSaveDbHelper tempSaveDbHelper = TempSaveDbHelper.getInstance(context);
        SQLiteDatabase sqLiteDatabase = tempSaveDbHelper.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(TempArticleContract.Columns.NICKNAME, info.getSubject());
            values.put(TempArticleContract.Columns.TITLE, info.getWriterId());
            values.put(TempArticleContract.Columns.CATEGORY_NAME, info.getCategoryCode());
            values.put(TempArticleContract.Columns.CATEGORY_NO, info.getChannelName());
            values.put(TempArticleContract.Columns.CHANNEL_NAME, info.getContentTag());
            values.put(TempArticleContract.Columns.DATE, info.getCoverImage());
            values.put(TempArticleContract.Columns.UPDATE_DATE, System.currentTimeMillis());
            values.put(TempArticleContract.Columns.IS_WRITER_ICON, info.getShareMode());

            Gson gson = new Gson();
            // String 으로 변환
            Type type_1 = new TypeToken<ArrayList<UploadFileData>>() {
            }.getType();
            String codeItem_1 = gson.toJson(info.getUploadFiles(), type_1);

            values.put(TempArticleContract.Columns.EDITOR_LIST_INFO, codeItem_1);

            Gson gson_2 = new Gson();
            // String 으로 변환
            Type type_2 = new TypeToken<ArrayList<MyTalk>>() {
            }.getType();
            String codeItem_2 = gson_2.toJson(info.getTalkList(), type_2);

            values.put(TempArticleContract.Columns.SERIES_INFO, codeItem_2);

            values.put(TempArticleContract.Columns.UPDATE_DATE, System.currentTimeMillis());

            // Binding the key as a parameter keeps it out of the SQL text, and SQLite compares the
            // bound text against the integer id using column affinity.
            String whereClause = TempArticleContract.Columns.ARTICLE_ID + "=?";

            result = sqLiteDatabase.update(TempArticleContract.Columns.TABLE,
                    values, whereClause, new String[]{String.valueOf(info.getDraftKey())});

            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException se) {
            Logger.error(getClass().getSimpleName(), "[SQL Exception] SQLException : " + se);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return result;
    }

    /**
     * Returns every draft, newest UPDATE_DATE first. The list is empty when the table has no rows.
     * It is null if rawQuery throws, and it holds the rows read so far if a later row throws.
     */
    public ArrayList<PannEditorInfo> getTempArticles(Context context) {
        ArrayList<PannEditorInfo> list = null;
        Cursor cursor = null;
        TempSaveDbHelper tempSaveDbHelper = TempSaveDbHelper.getInstance(context);
        SQLiteDatabase sqLiteDatabase = tempSaveDbHelper.getWritableDatabase();
        try {
            Logger.debug(getClass().getSimpleName(), "load TempArticles");
            sqLiteDatabase.beginTransaction();
            // Selects only the columns the DAO writes. The alias m has no effect beyond naming.
            String query = "SELECT " +
                    "m." + TempArticleContract.Columns.ARTICLE_ID + ", " +
                    "m." + TempArticleContract.Columns.NICKNAME + ", " +
                    "m." + TempArticleContract.Columns.TITLE + ", " +
                    "m." + TempArticleContract.Columns.CATEGORY_NAME + ", " +
                    "m." + TempArticleContract.Columns.CATEGORY_NO + ", " +
                    "m." + TempArticleContract.Columns.CHANNEL_NAME + ", " +
                    "m." + TempArticleContract.Columns.DATE + ", " +
                    "m." + TempArticleContract.Columns.IS_WRITER_ICON + ", " +
                    "m." + TempArticleContract.Columns.EDITOR_LIST_INFO + ", " +
                    "m." + TempArticleContract.Columns.SERIES_INFO +
                    " FROM " + TempArticleContract.Columns.TABLE + " m " +
                    "ORDER BY m." + TempArticleContract.Columns.UPDATE_DATE + " DESC ";
            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null) {
                Logger.debug(getClass().getSimpleName(), "select data not null");
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                list = new ArrayList<PannEditorInfo>();
                cursor.getCount();
                while (!cursor.isAfterLast()) {
                    String articleId = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.ARTICLE_ID));
                    PannEditorInfo item = new PannEditorInfo();
                    // The integer id is read as a string and becomes the key that
                    // updateTempArticle and deleteTempArticle match on.
                    item.setDraftKey(articleId);
                    String categoryNo = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.CATEGORY_NO));
                    item.setChannelName(categoryNo);
                    String categoryName = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.CATEGORY_NAME));
                    item.setCategoryCode(categoryName);
                    String channelName = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.CHANNEL_NAME));
                    item.setContentTag(channelName);
                    String date = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.DATE));
                    item.setCoverImage(date);
                    String nickName = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.NICKNAME));
                    item.setSubject(nickName);
                    String title = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.TITLE));
                    item.setWriterId(title);

                    String isWriterIcon = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.IS_WRITER_ICON));
                    item.setShareMode(isWriterIcon);

                    String json = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.EDITOR_LIST_INFO));
                    // Skips both an empty column and the literal "null" that Gson writes for a
                    // null upload list, so uploadFiles is not set in either case.
                    if (DataUtil.isNotEmpty(json) && !json.equalsIgnoreCase("null")) {
                        Gson gson = new Gson();
                        ArrayList<UploadFileData> uploadFiles = gson.fromJson(json, new TypeToken<ArrayList<UploadFileData>>() {
                        }.getType());
                        item.uploadFiles = uploadFiles;
                        for(UploadFileData data : uploadFiles) {
                            // 저장된 경로만 있고 URI가 없으면 경로로 URI를 다시 찾음
                            if(data.getThumbImageItem()!=null && data.getThumbImageItem().getOriginalUrl()==null && !TextUtils.isEmpty(data.getThumbImageItem().getLegacyUrl())) {
                                Uri uri = DataUtil.findImageUriByPath(context, data.getThumbImageItem().getLegacyUrl());
                                // This mutates the parsed objects already held in
                                // item.uploadFiles, so the rebuilt URI stays with the item. Items
                                // that already have an original URL are left untouched.
                                data.getThumbImageItem().setOriginalUrl(uri.toString());
                            }
                        }
                        uploadFiles = item.uploadFiles;
                        item.setUploadFiles(uploadFiles);
                    }

                    String json_talk_list = cursor.getString(cursor.getColumnIndex(TempArticleContract.Columns.SERIES_INFO));
                    // Only emptiness is checked here. A stored "null" parses to null, which leaves
                    // talkList null.
                    if (DataUtil.isNotEmpty(json_talk_list)) {
                        Gson gson = new Gson();
                        ArrayList<MyTalk> myTalks = gson.fromJson(json_talk_list, new TypeToken<ArrayList<MyTalk>>() {
                        }.getType());
                        item.talkList = myTalks;
                        myTalks = item.talkList;
                        item.setTalkList(myTalks);
                    }

                    list.add(item);
                    cursor.moveToNext();
                }
            }
            // Nothing is written, so committing just closes the transaction opened above.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException sqle) {
            Logger.error(getClass().getSimpleName(), "[SQL Exception] Exception : " + sqle);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            sqLiteDatabase.endTransaction();
            if(cursor!=null)
                cursor.close();
        }
        return list;
    }


    /**
     * Removes the row with this id through a bound parameter. If no row matches, nothing happens,
     * and the caller is not told either way.
     */
    public void deleteTempArticle(Context context, String selectedArticleId) {
        Logger.error(TempArticleDao.class.getSimpleName(), "delete TempArticles");
        TempSaveDbHelper tempSaveDbHelper = TempSaveDbHelper.getInstance(context);
        SQLiteDatabase sqLiteDatabase = tempSaveDbHelper.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.execSQL("DELETE FROM " + TempArticleContract.Columns.TABLE + " WHERE "
                    + TempArticleContract.Columns.ARTICLE_ID + "=?", new Object[]{selectedArticleId});
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error(getClass().getSimpleName(), "[SQL Exception] SQLException : " + e);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Passing a null where clause deletes every row. AUTOINCREMENT keeps its counter in
     * sqlite_sequence, so later drafts still get ids higher than any deleted one.
     */
    public void deleteAllTempArticles(Context context) {
        Logger.error(TempArticleDao.class.getSimpleName(), "delete all TempArticles");
        TempSaveDbHelper tempSaveDbHelper = TempSaveDbHelper.getInstance(context);
        SQLiteDatabase sqLiteDatabase = tempSaveDbHelper.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete(
                    TempArticleContract.Columns.TABLE, null, null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error(getClass().getSimpleName(), "[SQL Exception] SQLException : " + e);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }
}
