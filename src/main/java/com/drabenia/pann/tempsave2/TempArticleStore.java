/*
 * Keeps the editor's draft articles in a local SQLite table, temp_articles, opened through
 * TempSaveDbHelper2, and turns each PannEditorInfo into a row and back. Scalar fields go into text
 * columns, while the upload file list and the series list are stored as Gson JSON strings. Each
 * method runs in its own transaction and logs errors instead of throwing them, so callers must
 * check the return value. Inserts stop once 100 drafts are stored, and loads list drafts with the
 * most recently saved or updated one first.
 */
package com.drabenia.pann.tempsave2;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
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
 * Holds no state of its own: each call gets the database from the TempSaveDbHelper2 singleton.
 */
public class TempArticleStore {

	public static final int MAX_TEMP_ARTICLES = 100;
	private static TempArticleStore instance;
	
	/**
	 * Lazy singleton with double-checked locking; the context argument is not used here.
	 */
	public static TempArticleStore getInstance(Context context){
		if(instance==null){
			synchronized (TempArticleStore.class) {
				if(instance==null){
					instance = new TempArticleStore();
				}
			}
		}
		
		return instance;
	}

    /**
     * Called only when the draft limit is reached, so the user learns why nothing was saved.
     */
    private void showOverMaxDialog(Context context){
        MessageAlertDialog dialog = new MessageAlertDialog(context);
        dialog.setTitleRes(R.string.alert);
        dialog.setMessageRes(R.string.tempsave_over_max_count);
        dialog.setButtonTextRes(Dialog.BUTTON_POSITIVE, R.string.confirm);
        // The insert runs on a worker thread; the dialog is shown from the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(dialog::show);
    }

	/**
	 * Returns the new row id cast to int, or -1 when the limit is reached, when an exception is
	 * caught or when SQLite's insert fails.
	 */
	public int insertTempArticle(Context context,PannEditorInfo data){
        Logger.error(TempArticleStore.class.getSimpleName(), "Fantalk insertTempArticles: ");
        SQLiteDatabase writableDb = TempSaveDbHelper2.getInstance(context).getWritableDatabase();
        int rowId = -1;
        Cursor totalCountCursor = null;
        try {
            // The count and the insert share one transaction, so the limit check and the write see
            // the same table state.
            writableDb.beginTransaction();

            String query = "SELECT COUNT(*) AS cnt FROM temp_articles ";
            totalCountCursor = writableDb.rawQuery(query, null);
            int totalCount = 0;
            // COUNT(*) always yields exactly one row, so the loop reads it once and breaks.
            if(totalCountCursor != null) {
                totalCountCursor.moveToFirst();
                while(!totalCountCursor.isAfterLast()) {
                    int columnIndex = totalCountCursor.getColumnIndex("cnt");
                    totalCount = totalCountCursor.getInt(columnIndex);
                    Logger.info(this.getClass().getSimpleName(), "totalCount : " + totalCount);
                    break;
                }
            }

            // only save while the stored drafts are below the limit
            if(MAX_TEMP_ARTICLES>totalCount){
                ContentValues contentValues = new ContentValues();
                // Column names do not match the getters feeding them; loadTempArticles reads each
                // column back into the matching setter, so the two methods must change together.
                contentValues.put("nickname", data.getSubject());
                contentValues.put("title", data.getWriterId());
                contentValues.put("category_no", data.getChannelName());
                contentValues.put("date", data.getCoverImage());
                contentValues.put("update_date", System.currentTimeMillis());
                Gson gson = new Gson();
                // The TypeToken gives Gson the generic list type; a null list is written as the
                // text "null".
                java.lang.reflect.Type databaseListType = new TypeToken<ArrayList<UploadFileData>>(){}.getType();
                contentValues.put("pann_editor_list_info", gson.toJson(data.getUploadFiles(),databaseListType));

                Gson gsonserieslist = new Gson();
                java.lang.reflect.Type seriesData = new TypeToken<ArrayList<MyTalk>>(){}.getType();
                contentValues.put("series_info", gsonserieslist.toJson(data.getTalkList(), seriesData));

                rowId = (int) writableDb.insert("temp_articles", null, contentValues);
                // Reached only after the insert; on the limit branch the transaction ends
                // unmarked, so nothing is committed.
                writableDb.setTransactionSuccessful();
            }else{
                showOverMaxDialog(context);
            }
        } catch (SQLException sqle) {
            Logger.error(this.getClass().getSimpleName(), "[SQL Exception] SQLException : "+sqle);
        } catch (Exception e) {
            Logger.error(this.getClass().getSimpleName(), "[DATABASE ERROR] Exception : "+e);
        } finally  {
            // Runs on every path: it commits if the transaction was marked successful and rolls
            // back otherwise.
            writableDb.endTransaction();
            if(totalCountCursor!=null)totalCountCursor.close();
        }

        return rowId;
	}


	/**
	 * Overwrites the row whose article_id equals the draft key and returns the number of rows
	 * changed: 0 when no draft has that key, -1 on a caught exception.
	 */
	public int updateTempArticle(Context context,PannEditorInfo data){
        Logger.error(TempArticleStore.class.getSimpleName(), " updateTempArticles: ");
        SQLiteDatabase writableDb = TempSaveDbHelper2.getInstance(context).getWritableDatabase();
        int rowId = -1;
        try {
            writableDb.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put("nickname", data.getSubject());
            contentValues.put("title", data.getWriterId());
            contentValues.put("category_no", data.getChannelName());
            contentValues.put("date", data.getCoverImage());
            // Refreshing update_date moves the updated draft to the top of loadTempArticles'
            // ordering.
            contentValues.put("update_date", System.currentTimeMillis());
            Gson gson = new Gson();
            java.lang.reflect.Type databaseListType = new TypeToken<ArrayList<UploadFileData>>(){}.getType();
            contentValues.put("pann_editor_list_info", gson.toJson(data.getUploadFiles(),databaseListType));
            Gson seriesListGson = new Gson();
            Type seriesData = new TypeToken<ArrayList<MyTalk>>(){}.getType();
            contentValues.put("series_info", seriesListGson.toJson(data.getTalkList(),seriesData));
            contentValues.put("update_date", System.currentTimeMillis());

            // The draft key is passed as a bind argument, so it is compared as a value, never
            // parsed as SQL.
            String[] whereArgs = {String.valueOf(data.getDraftKey())};
            rowId = writableDb.update("temp_articles",
                    contentValues, "article_id=?", whereArgs);
            writableDb.setTransactionSuccessful();
        } catch (SQLException sqle) {
            Logger.error(this.getClass().getSimpleName(), "[SQL Exception] SQLException : "+sqle);
        } catch (Exception e) {
            Logger.error(this.getClass().getSimpleName(), "[DATABASE ERROR] Exception : "+e);
        } finally  {
            writableDb.endTransaction();
        }

        return rowId;
	}
	
	
	/**
	 * Returns null if an exception is caught before the list is created; if one is caught while
	 * rows are read, the drafts read so far are returned.
	 */
	public ArrayList<PannEditorInfo> loadTempArticles(Context context){
		final SQLiteDatabase writableDb = TempSaveDbHelper2.getInstance(context).getWritableDatabase();
		Cursor cursor = null;
		ArrayList<PannEditorInfo> dataList = null;

		try {
			Logger.debug(this.getClass().getSimpleName(), "Issue Talk load TempArticles");
			// Only reads happen inside this transaction, so marking it successful or not changes
			// no data.
			writableDb.beginTransaction();
			String query = "SELECT m.article_id, m.nickname, m.title, m.category_no, m.date, m.pann_editor_list_info, m.series_info"
                    +" FROM temp_articles m "
					+"ORDER BY m.update_date DESC ";
			
			cursor = writableDb.rawQuery(query, null);
			if(cursor != null) {
				Logger.debug(this.getClass().getSimpleName(),"select data not null");
				cursor.moveToFirst();
                 dataList = new ArrayList<PannEditorInfo>();
                 cursor.getCount();
               
				while (!cursor.isAfterLast()) {
					PannEditorInfo temp = new PannEditorInfo();
					 // article_id is read as a string and becomes the draft key used later by
					 // update and delete.
					 String draftKey  = cursor.getString(cursor.getColumnIndex("article_id"));
					 temp.setDraftKey(draftKey);
					 String channelNo  = cursor.getString(cursor.getColumnIndex("category_no"));
					 temp.setChannelName (channelNo);
					 String coverTime  = cursor.getString(cursor.getColumnIndex("date"));
					 temp.setCoverImage( coverTime);
					 String nickName  = cursor.getString(cursor.getColumnIndex("nickname"));
					 temp.setSubject( nickName);
					 String title  = cursor.getString(cursor.getColumnIndex("title"));
					temp.setWriterId(title);

                    String result = cursor.getString(cursor.getColumnIndex("pann_editor_list_info"));
                     // The literal "null" is what Gson writes for a null upload list, so it is
                     // skipped like an empty value.
                     if(DataUtil.isNotEmpty(result) && !result.equalsIgnoreCase("null"))
                     {
                         Gson gson = new Gson();
                         Type databaseListType = new TypeToken<ArrayList<UploadFileData>>() {
                         }.getType();
                         // Gson needs the reflected list type to decode elements as UploadFileData
                         // rather than generic maps.
                         temp.uploadFiles = (ArrayList<UploadFileData>) gson.fromJson(result, databaseListType);
                         // thumbnails saved with only a file path get their uri rebuilt
                         for(UploadFileData data: temp.uploadFiles){
                             // Applies only when a thumbnail exists, has no original URL and has a
                             // non-empty legacy path; others are left unchanged.
                             if(null!=data.getThumbImageItem()&&null==data.getThumbImageItem().getOriginalUrl()&&!TextUtils.isEmpty(data.getThumbImageItem().getLegacyUrl())){
                                 Uri uri =  DataUtil.findImageUriByPath(context, data.getThumbImageItem().getLegacyUrl());
                                 data.getThumbImageItem().setOriginalUrl(uri.toString());
                             }
                         }
                         temp.setUploadFiles(temp.uploadFiles);
                     }

                    String serieslistdata = cursor.getString(cursor.getColumnIndex("series_info"));
                    // Unlike the upload list there is no "null" check here; Gson decodes the text
                    // "null" to a null talk list.
                    if(DataUtil.isNotEmpty(serieslistdata))
                    {
                        Gson seriesListGson = new Gson();
                        Type serieslistType = new TypeToken<ArrayList<MyTalk>>() {}.getType();
                        temp.talkList = seriesListGson.fromJson(serieslistdata, serieslistType);
                        temp.setTalkList(temp.talkList);

                    }
					dataList.add(temp);
					
					// Advancing before the next isAfterLast check ends the loop after the last
					// row.
					cursor.moveToNext();
				}
			}
			
		    // Not reached if a row fails to decode; the list built so far is still returned after
		    // the rollback.
		    writableDb.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Logger.error(this.getClass().getSimpleName(), "[SQL Exception] Exception : "+sqle);
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "[DATABASE ERROR] Exception : "+e);
		} finally  {
			writableDb.endTransaction();			
			if(cursor!=null) cursor.close();
		}
		
		return dataList;		
	}
	
	/**
	 * Removes at most the draft whose article_id equals key; an unknown key deletes nothing and
	 * reports no error.
	 */
	public void deleteTempArticle(Context context,String key){
		Logger.error(TempArticleStore.class.getSimpleName(), "delete TempArticles");

		final SQLiteDatabase writableDb = TempSaveDbHelper2.getInstance(context).getWritableDatabase();
		try {
			writableDb.beginTransaction();

			String query = "DELETE FROM temp_articles WHERE article_id=?";

			// The key is passed as a bind argument in the Object array, not concatenated into the
			// statement.
			writableDb.execSQL(query, new Object[]{key});

			writableDb.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Logger.error(this.getClass().getSimpleName(), "[SQL Exception] SQLException : "+sqle);
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "[DATABASE ERROR] Exception : "+e);
		} finally  {
			writableDb.endTransaction();
		}
	}
	
	/**
	 * Empties the whole table in one transaction, so either all drafts go or, on error, none do.
	 */
	public void deleteAllTempArticles(Context context){
		Logger.error(TempArticleStore.class.getSimpleName(), "delete all TempArticles");
		final SQLiteDatabase writableDb = TempSaveDbHelper2.getInstance(context).getWritableDatabase();
		try {
			writableDb.beginTransaction();
			// A null where clause matches every row.
			writableDb.delete("temp_articles", null, null);
			writableDb.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Logger.error(this.getClass().getSimpleName(), "[SQL Exception] SQLException : "+sqle);
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "[DATABASE ERROR] Exception : "+e);
		} finally  {
			writableDb.endTransaction();
		}
	}
}
