/*
 * Stores and reads the app's notices in a single SQLite table, getting its database connections
 * from NoticeDbHelper and its table and column names from NoticeTable. Reads return every row
 * newest-first, or a row count. Writes insert one notice at a time, deleting the lowest id first
 * once the table holds 100 rows, and delete by id or all at once. Each method opens its own
 * database handle, logs and swallows exceptions, and reports failure through its return value: an
 * empty list, 0, false or -1.
 */
package com.drabenia.pann.notice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.model.NotiInfo;

import java.util.ArrayList;

public class NoticeDao {
	private static final String TAG = "a";
	
	/**
	 * Shared instance: the Context from the first getInstance call is kept, and contexts passed on
	 * later calls are ignored.
	 */
	private static NoticeDao instance = null;
	
	private Context context = null;
	
	/**
	 * Threshold checked by insertNotice: once the row count reaches this value, one row is deleted
	 * before each insert.
	 */
	private static final int MAX_NOTICE_COUNT = 100;
	
	protected NoticeDao(Context context) {
		this.context = context;
	}
	
	public static NoticeDao getInstance(Context context) {
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two racing threads from each creating one.
		if (null == instance) {
			synchronized (NoticeDao.class) {
				if (null == instance) {
					instance = new NoticeDao(context);
				}
			}
		}
		
		return instance;
	}
	
	public ArrayList<NotiInfo> selectNoticeList() {
		Logger.debug(NoticeDao.class.getSimpleName(), " selectNotiList() ");
		
		ArrayList<NotiInfo> arr = new ArrayList<NotiInfo>();
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = NoticeDbHelper.getInstance(context).getReadableDatabase();
			if (null == db) {
				return arr;
			}
			
			// create_date is a TEXT column, so DESC orders by string comparison; only dates stored
			// in a sortable text form come out newest first.
			String noticeOrderBy = NoticeTable.NoticeColumns.CREATE_DATE + " DESC";
			cursor = db.query(NoticeTable.NoticeColumns.TABLE_NAME, null, null, null, null, null, noticeOrderBy);
			
			// The getCount() > 0 test makes an empty table return the empty list without entering
			// the loop.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() == true) {
				do {
					NotiInfo noticeInfo = new NotiInfo();
					noticeInfo.setTitle(cursor.getString(cursor.getColumnIndex(NoticeTable.NoticeColumns.TITLE)));
					noticeInfo.setMessage(cursor.getString(cursor.getColumnIndex(NoticeTable.NoticeColumns.MESSAGE)));
					noticeInfo.setUrl(cursor.getString(cursor.getColumnIndex(NoticeTable.NoticeColumns.URL)));
					noticeInfo.setDate(cursor.getString(cursor.getColumnIndex(NoticeTable.NoticeColumns.CREATE_DATE)));
					// option_code is read back as a plain int; insertNotice stored it from
					// getOptionBitwise.
					noticeInfo.setOption(cursor.getInt(cursor.getColumnIndex(NoticeTable.NoticeColumns.OPTION_CODE)));
					arr.add(noticeInfo);
				} while (cursor.moveToNext() == true);
			}
		} catch (Exception e) {
			// On a failure partway through the loop, the rows already read stay in the list and
			// are returned.
			Logger.debug(TAG, "selectNoticeList(), e : " + e);
		} finally {
			// Closing in finally releases the cursor on the normal path and after an exception
			// alike.
			if (cursor != null)
				cursor.close();
		}
        
		return arr;
	}
	
	public int selectNoticeCount() {
		Logger.debug(NoticeDao.class.getSimpleName(), " selectNoticeCount() ");
		
        int count = 0;
        Cursor cursor = null;
        
        try {
            SQLiteDatabase db = NoticeDbHelper.getInstance(context).getReadableDatabase();
            if (null == db) {
                return 0;
            }
            
            String sql = "SELECT COUNT(*) FROM " + NoticeTable.NoticeColumns.TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst() == true) {
                count = cursor.getInt(0);
            }
            
        } catch (Exception e) {
            Logger.debug(TAG, "selectNoticeCount(), e : " + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        
        // 0 both for an empty table and when the database is unavailable or the query throws.
        return count;
	}
	
	public boolean insertNotice(NotiInfo info) {
		Logger.debug(NoticeDao.class.getSimpleName(), " insertNoticeData() ");
		
		// Starts true, so a null info commits an empty transaction and the method still returns
		// true.
		boolean isInsert = true;
		SQLiteDatabase db = null;
		
		try {
			db = NoticeDbHelper.getInstance(context).getWritableDatabase();
			if (null == db) {
				return false;
			}
			
			// The eviction delete and the insert share this transaction, so a failed insert also
			// undoes the delete.
			db.beginTransaction();
			
			if (null != info) {
				// At 100 or more rows, the oldest row (lowest id) is deleted before the insert, in
				// this transaction.
				if (selectNoticeCount() >= MAX_NOTICE_COUNT) {
				    // The list is used only to confirm the table has rows before deleting.
				    ArrayList<NotiInfo> noticeList = selectNoticeList();
				    if (null != noticeList && noticeList.size() > 0) {
				        // Only one row goes per insert: with 100 rows stored, the lowest id is
				        // removed and the new row makes 100 again; with 105 rows, the table stays
				        // at 105.
				        db.delete(NoticeTable.NoticeColumns.TABLE_NAME, NoticeTable.NoticeColumns.ID + " = (SELECT MIN("
				                + NoticeTable.NoticeColumns.ID + ") FROM " + NoticeTable.NoticeColumns.TABLE_NAME + ")", null);
				    }
				}
				
                // ID is left out, so SQLite assigns the new row's id.
                ContentValues values = new ContentValues();
                values.put(NoticeTable.NoticeColumns.TITLE, info.getTitle());
                values.put(NoticeTable.NoticeColumns.MESSAGE, info.getMessage());
                values.put(NoticeTable.NoticeColumns.URL, info.getUrl());
                values.put(NoticeTable.NoticeColumns.CREATE_DATE, info.getDate());
                values.put(NoticeTable.NoticeColumns.OPTION_CODE, Integer.valueOf(info.getOptionBitwise()));
                
                // insert returns -1 when the row can't be written, which marks the whole call as
                // failed.
                if (db.insert(NoticeTable.NoticeColumns.TABLE_NAME, null, values) < 0) {
                    isInsert = false;
                }
			}
			
			if (isInsert == true) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			isInsert = false;
			Logger.debug(TAG, "insertNoticeData(), e : " + e);
		} finally {
			// endTransaction commits only when setTransactionSuccessful ran; otherwise the delete
			// and insert are rolled back. db stays null if getWritableDatabase threw, so no
			// transaction was begun.
			if (db != null)
				db.endTransaction();
		}
		
		return isInsert;
	}
	
	public int deleteNotice(int messageId) {
		Logger.debug(NoticeDao.class.getSimpleName(), " deleteNoticeData() ");
		
		// -1 tells "no database or an exception" apart from 0, which means no row matched.
		int delCnt = -1;
		
		try {
			SQLiteDatabase db = NoticeDbHelper.getInstance(context).getWritableDatabase();
			if (null == db) {
				return delCnt;
			}
			
			// Deletes the rows whose id matches messageId and returns how many went.
			delCnt = db.delete(NoticeTable.NoticeColumns.TABLE_NAME, NoticeTable.NoticeColumns.ID + " = \"" + messageId + "\"", null);
		} catch (Exception e) {
			Logger.debug(TAG, "deleteNoticeData(), e : " + e);
		}
        
        return delCnt;
	}
	
	public int deleteAllNotices() {
		Logger.debug(NoticeDao.class.getSimpleName(), " deleteAllNoticeData() ");
		
		int delCnt = -1;
		
		try {
			SQLiteDatabase db = NoticeDbHelper.getInstance(context).getWritableDatabase();
			if (null == db) {
				return delCnt;
			}
			
			// A null where clause removes every row in the table.
			delCnt = db.delete(NoticeTable.NoticeColumns.TABLE_NAME, null, null);
		} catch (Exception e) {
			Logger.debug(TAG, "deleteNoticeData(), e : " + e);
		}
        
        return delCnt;
	}
}
