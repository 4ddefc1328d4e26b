/*
 * Stores pann editor drafts in the temp_articles SQLite table and maps them to and from
 * PannEditorInfo, using the writable database from TempSaveFanTalkDbHelper. Scalar fields go into
 * columns whose names differ from the fields (the subject is kept in nickname, the writer id in
 * title, and so on). The upload, attachment and talk lists are held as Gson JSON strings.
 * loadTempArticles reverses the same mapping, so any column change must be made in the insert,
 * update and load paths together. Each operation runs in its own transaction and logs SQL and
 * other exceptions rather than throwing them.
 */
package com.drabenia.pann.tempsave2;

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
import java.util.List;

/**
 * pann editor 임시저장 글 (temp_articles) 저장/조회/삭제
 */
public class TempArticleDao2 {

    /**
     * Upper bound on stored drafts: insertTempArticle refuses a new row once the table holds this
     * many, so with 100 rows present the next draft is not written.
     */
    public static final int MAX_TEMP_COUNT = 100;
    private static TempArticleDao2 instance;

    /**
     * Lazily creates the single shared DAO with double-checked locking; the context is not kept,
     * since each operation receives its own.
     */
    public static TempArticleDao2 getInstance(Context context) {
        if (instance == null) {
            synchronized (TempArticleDao2.class) {
                if (instance == null) {
                    instance = new TempArticleDao2();
                }
            }
        }

        return instance;
    }

    /**
     * Builds an alert with one confirm button telling the user the draft limit is reached;
     * insertTempArticle calls it while its transaction is still open.
     */
    private void showMaxCountAlert(final Context context) {
        MessageAlertDialog mMaxCountAlertDialog = new MessageAlertDialog(context);
        mMaxCountAlertDialog.setTitleRes(R.string.alert);
        mMaxCountAlertDialog.setMessageRes(R.string.tempsave_over_max_count);
        mMaxCountAlertDialog.setButtonTextRes(-1, R.string.confirm);
        // The insert runs on a worker thread; the dialog is shown from the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(mMaxCountAlertDialog::show);
    }

    /**
     * Overwrites the row whose article_id equals the draft key with the current editor fields.
     * Returns the number of rows changed (0 when no row matches), or -1 if an exception occurs
     * before the update returns.
     */
    public int updateTempArticle(Context context, PannEditorInfo articles) {
        int id = -1;
        Logger.e(TempArticleDao2.class.getSimpleName(), " updateTempArticles: ");
        SQLiteDatabase db = TempSaveFanTalkDbHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Columns are paired with fields exactly as loadTempArticles reads them back: subject
            // into nickname, writer id into title.
            values.put("nickname", articles.getSubject());
            values.put("title", articles.getWriterId());

            // category
            values.put("category_no", articles.getChannelName());
            values.put("channel_name", articles.getContentTag());
            values.put("date", articles.getCoverImage());

            // currentTime
            values.put("update_date", System.currentTimeMillis());

            values.put("pfFid", articles.getRegDate());
            values.put("pfRemoveFid", articles.getModDate());

            values.put("isNotice", articles.getStatus());
            values.put("isWriterIcon", articles.getShareMode());

            //pann-editor object list to json.
            Type listType = new TypeToken<ArrayList<UploadFileData>>() {
            }.getType();
            // One UploadFileData list type serializes both the upload and the attachment lists; a
            // null list becomes the JSON text null.
            String bodyJson = new Gson().toJson(articles.getUploadFiles(), listType);
            values.put("pann_editor_list_info", bodyJson);

            String pfImageJson = new Gson().toJson(articles.getAttachFiles(), listType);
            values.put("pfImage", pfImageJson);

            String seriesInfoJson =
                    new Gson().toJson(articles.getTalkList(), (new TypeToken<ArrayList<MyTalk>>() {
                            }).getType()
                    );
            values.put("series_info", seriesInfoJson);

            values.put("update_date", System.currentTimeMillis());
            // The draft key is bound as a string parameter; it is the article_id that
            // loadTempArticles put into the model.
            id = db.update("temp_articles", values,
                    "article_id=?",
                    new String[]{String.valueOf(articles.getDraftKey())}
            );

            // Without this mark, endTransaction rolls back, so an exception above leaves the
            // stored row unchanged.
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            Logger.e(getClass().getSimpleName(), "[SQL Exception] SQLException : " + e);
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            db.endTransaction();
        }
        return id;
    }


    /**
     * Counts the existing drafts and, below MAX_TEMP_COUNT, inserts a new row and returns its row
     * id. At the cap it posts the alert and returns -1 without writing. db.insert also yields -1
     * on failure, so callers see -1 both for a refusal and for an error.
     */
    public int insertTempArticle(Context mContext, PannEditorInfo articles) {
        Logger.e(TempArticleDao2.class.getSimpleName(), "FanTalk insertTempArticles: ");
        int id = -1;

        SQLiteDatabase db = TempSaveFanTalkDbHelper.getInstance(mContext)
                .getWritableDatabase();
        Cursor cursor = null;

        try {
            db.beginTransaction();

            StringBuilder sqlBuilder = new StringBuilder();
            // Counting inside the same transaction keeps the limit check and the insert together
            // on one connection.
            sqlBuilder.append("SELECT COUNT(*) AS cnt FROM " + "temp_articles"
                    + " ");
            cursor = db.rawQuery(sqlBuilder.toString(), null);
            int curCount = 0;

            // If the count cannot be read, curCount stays 0 and the insert goes ahead.
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    curCount = cursor.getInt(cursor.getColumnIndex("cnt"));
                    Logger.d(getClass().getSimpleName(), "totalCount : " + curCount);
                }
            }

            // With 100 rows stored, 100 <= 100, so the alert is shown; with 99 rows the new row is
            // inserted.
            if (MAX_TEMP_COUNT <= curCount) {
                // 메세지 표시
                showMaxCountAlert(mContext);
            } else {
                ContentValues values = new ContentValues();
                values.put("nickname", articles.getSubject());
                values.put("title", articles.getWriterId());

                // category
                values.put("category_no", articles.getChannelName());
                values.put("channel_name", articles.getContentTag());
                values.put("date", articles.getCoverImage());
                // currentTime
                values.put("update_date", System.currentTimeMillis());

                values.put("pfFid", articles.getRegDate());
                values.put("pfRemoveFid", articles.getModDate());

                values.put("isNotice", articles.getStatus());

                values.put("isWriterIcon", articles.getShareMode());

                //pann-editor object list to json.
                Type listType = new TypeToken<ArrayList<UploadFileData>>() {
                }.getType();
                String bodyJson = new Gson().toJson(articles.getUploadFiles(), listType);
                values.put("pann_editor_list_info", bodyJson);

                String pfImageJson = new Gson().toJson(articles.getAttachFiles(), listType);
                values.put("pfImage", pfImageJson);

                String seriesInfoJson =
                        new Gson().toJson(articles.getTalkList(), (new TypeToken<ArrayList<MyTalk>>() {
                                }).getType()
                        );
                values.put("series_info", seriesInfoJson);

                // The long row id is narrowed to int; this article_id is what later identifies the
                // draft in update and delete.
                id = (int) db.insert("temp_articles",
                        null, values);

                db.setTransactionSuccessful();
            }

        } catch (SQLException e) {
            Logger.e(getClass().getSimpleName(), "[SQL Exception] SQLException : " + e);
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            // Ends the transaction before closing the count cursor. When the cap was hit the
            // transaction was never marked successful, so it rolls back with nothing written.
            db.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }


    /**
     * Removes the draft whose article_id matches. The id is bound as a parameter, so a missing id
     * deletes nothing and no error is logged.
     */
    public void deleteTempArticle(final Context context, final String article_id) {

        Logger.e(TempArticleDao2.class.getSimpleName(), "delete TempArticles");
        SQLiteDatabase db = TempSaveFanTalkDbHelper.getInstance(context).getWritableDatabase();

        try {
            db.beginTransaction();
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("DELETE FROM ").append(
                    "temp_articles").
                    append(" WHERE article_id").append("=?");
            String sql = sqlBuilder.toString();
            db.execSQL(sql, new Object[]{article_id});

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(getClass().getSimpleName(), "[SQL Exception] SQLException : " + e);
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null where clause deletes every row in temp_articles within one transaction.
     */
    public void deleteAllTempArticles(Context mContext) {
        Logger.e(TempArticleDao2.class.getSimpleName(), "delete all TempArticles");
        SQLiteDatabase db = TempSaveFanTalkDbHelper.getInstance(mContext).getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("temp_articles", null, null);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(getClass().getSimpleName(), "[SQL Exception] SQLException : " + e);
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads every draft, newest update_date first, and rebuilds PannEditorInfo objects with the
     * inverse of the insert mapping. Returns an empty list when the table is empty, and null if an
     * exception occurs before the list is created. A failure partway through returns the drafts
     * read so far.
     */
    public ArrayList<PannEditorInfo> loadTempArticles(Context context) {
        SQLiteDatabase db = TempSaveFanTalkDbHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = null;
        ArrayList<PannEditorInfo> articles = null;
        try {
            Logger.e(getClass().getSimpleName(), "FanTalk load TempArticles");
            db.beginTransaction();

            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("SELECT m.article_id, m.nickname, m.title," +
                    " m.category_no, m.channel_name, m.date, m.pfFid, m.pfImage, m.pfRemoveFid," +
                    " m.isNotice, m.isWriterIcon," +
                    " m.pann_editor_list_info" +
                    ", m.series_info FROM ");
            sqlBuilder.append("temp_articles").append(" m ");
            // Sorting by update_date puts recently saved drafts first; update_date itself is not
            // selected, so the model carries no save time.
            sqlBuilder.append("ORDER BY m.update_date DESC ");
            cursor = db.rawQuery(sqlBuilder.toString(), null);

            if (cursor != null) {
                Logger.i(getClass().getSimpleName(), "select data not null");

                // On an empty result moveToFirst fails and isAfterLast is true, so the loop body
                // never runs.
                cursor.moveToFirst();
                articles = new ArrayList<>();

                cursor.getCount();

                // convert cursor to object
                while (!cursor.isAfterLast()) {
                    String rowId = cursor.getString(
                            cursor.getColumnIndex("article_id"));

                    PannEditorInfo model = new PannEditorInfo();
                    model.setDraftKey(rowId);
                    model.setChannelName(cursor.getString(cursor.getColumnIndex("category_no")));
                    model.setContentTag(cursor.getString(cursor.getColumnIndex("channel_name")));
                    model.setCoverImage(cursor.getString(cursor.getColumnIndex("date")));
                    model.setSubject(cursor.getString(cursor.getColumnIndex("nickname")));
                    model.setWriterId(cursor.getString(cursor.getColumnIndex("title")));

                    model.setRegDate(cursor.getString(cursor.getColumnIndex("pfFid")));
                    model.setModDate(cursor.getString(cursor.getColumnIndex("pfRemoveFid")));

                    model.setStatus(cursor.getString(cursor.getColumnIndex("isNotice")));
                    model.setShareMode(cursor.getString(cursor.getColumnIndex("isWriterIcon")));

                    // Empty or absent JSON leaves the model's attachment list as the constructor
                    // left it.
                    String pfImageJson = cursor.getString(cursor.getColumnIndex("pfImage"));
                    if (DataUtil.isNotEmpty(pfImageJson)) {
                        Type typeUploadFile =
                                new TypeToken<ArrayList<UploadFileData>>() {
                                }.getType();
                        List<UploadFileData> pfImageList = new Gson().fromJson(pfImageJson,
                                typeUploadFile);

                        // The TypeToken asks Gson for an ArrayList, which is what lets this cast
                        // succeed.
                        model.attachFiles = (ArrayList<UploadFileData>) pfImageList;
                        model.setAttachFiles(model.attachFiles);
                    }

                    String bodyJson = cursor.getString(
                            cursor.getColumnIndex("pann_editor_list_info"));

                    if (DataUtil.isNotEmpty(bodyJson)) {

                        // A null upload list was written as the text null by the save paths and is
                        // skipped here.
                        if (!bodyJson.equalsIgnoreCase("null")) {
                            Type typeUploadFile =
                                    new TypeToken<ArrayList<UploadFileData>>() {
                                    }.getType();
                            List<UploadFileData> bodyList = new Gson().fromJson(bodyJson,
                                    typeUploadFile);

                            model.uploadFiles = (ArrayList<UploadFileData>) bodyList;

                            // 썸네일 Uri 가 비어 있으면 로컬 경로로 Uri 를 다시 구함
                            for (UploadFileData itemData : bodyList) {
                                // Repairs only the thumbnails that have a legacy local path but no
                                // original URL. The URI found through DataUtil.findImageUriByPath
                                // is written back into the same item, so the list passed to
                                // setUploadFiles carries it.
                                if (itemData.getThumbImageItem() != null && itemData.getThumbImageItem().getOriginalUrl() == null && !TextUtils.isEmpty(itemData.getThumbImageItem().getLegacyUrl())) {
                                    Uri imageUri = DataUtil.findImageUriByPath(context, itemData.getThumbImageItem().getLegacyUrl());
                                    itemData.getThumbImageItem().setOriginalUrl(imageUri.toString());
                                }
                            }
                            model.setUploadFiles(model.uploadFiles);
                        }
                    }

                    String seriesInfoJson =
                            cursor.getString(cursor.getColumnIndex("series_info"));

                    // Any non-empty talk JSON is decoded into a MyTalk list and set on the model.
                    if (DataUtil.isNotEmpty(seriesInfoJson)) {
                        List<MyTalk> seriesList = new Gson().fromJson(
                                seriesInfoJson,
                                (new TypeToken<ArrayList<MyTalk>>() {
                                }).getType()
                        );
                        model.talkList = (ArrayList<MyTalk>) seriesList;
                        model.setTalkList(model.talkList);
                    }

                    articles.add(model);

                    // Advancing last keeps one model per row; after the final row, isAfterLast
                    // ends the loop.
                    cursor.moveToNext();
                }
            }

            db.setTransactionSuccessful();

        } catch (SQLException e) {
            Logger.e(getClass().getSimpleName(), "[SQL Exception] Exception : " + e);
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), "[DATABASE ERROR] Exception : " + e);
        } finally {
            // The transaction is ended before the cursor is closed, on both success and failure.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return articles;
    }

}
