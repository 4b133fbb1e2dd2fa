/*
 * Stores notices in a local SQLite table named notices and reads them back newest first, through
 * one shared instance built over DatabaseHelper. noticeCount is an in-memory row count used by the
 * read, insert and trim paths. queryNotices sets it to the number of rows read, and insertNotice
 * raises it after a stored row. trimOldNotices loads it with a COUNT query when it is zero, then
 * deletes the oldest rows before a write would push the table past 10. setNoticesRead writes the
 * read flag for the given notices, matched by comment id.
 */
package com.calnotix.astraea.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnotix.astraea.model.dao.helper.DatabaseHelper;
import com.calnotix.astraea.model.entity.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticeDao {
    /**
     * Created by the first getInstance call. Later calls ignore their context argument until
     * clearInstance resets it.
     */
    private static NoticeDao instance;
    private DatabaseHelper dbHelper;
    /**
     * Zero is treated as unknown, which makes trimOldNotices recount from the table.
     */
    private int noticeCount;

    private NoticeDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public static NoticeDao getInstance(Context context) {
        if (instance == null)
            instance = new NoticeDao(context);
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public List<NoticeInfo> queryNotices() {
        List<NoticeInfo> list = new ArrayList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Null columns and selection read every column of every row, newest create_time first.
        Cursor cursor = database.query("notices", null, null, null, null, null, "create_time DESC");
        try {
            while (cursor.moveToNext()) {
                NoticeInfo info = new NoticeInfo();
                info.commentId = cursor.getString(cursor.getColumnIndexOrThrow("comment_id"));
                info.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                info.momentId = cursor.getString(cursor.getColumnIndexOrThrow("moment_id"));
                info.noticeType = cursor.getString(cursor.getColumnIndexOrThrow("notice_type"));
                info.commentNoticeType = cursor.getString(cursor.getColumnIndexOrThrow("comment_notice_type"));
                info.senderNickName = cursor.getString(cursor.getColumnIndexOrThrow("sender_nickname"));
                info.senderAvatar = cursor.getString(cursor.getColumnIndexOrThrow("sender_avatar"));
                info.senderUserId = cursor.getString(cursor.getColumnIndexOrThrow("sender_user_id"));
                info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
                info.cover = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
                info.type = cursor.getInt(cursor.getColumnIndexOrThrow("moment_type"));
                // is_read is stored as an integer, with 1 for read and 0 otherwise, matching
                // insertNotice.
                info.isRead = cursor.getInt(cursor.getColumnIndexOrThrow("is_read")) == 1;
                list.add(info);
            }

            // Reached only when every row maps. A missing column makes getColumnIndexOrThrow
            // throw, which is caught below, leaves noticeCount unchanged and returns the rows read
            // so far.
            noticeCount = list.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return list;
    }

    public void insertNotice(NoticeInfo noticeInfo){
        // Trimming runs before the insert, so the new row is never among the rows deleted.
        trimOldNotices();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("content", noticeInfo.content);
            values.put("comment_id", noticeInfo.commentId);
            values.put("moment_id", noticeInfo.momentId);
            values.put("notice_type", noticeInfo.noticeType);
            values.put("create_time", noticeInfo.createTime);
            values.put("cover", noticeInfo.cover);
            values.put("is_read", noticeInfo.isRead ? 1 : 0);
            values.put("moment_type", noticeInfo.type);
            values.put("comment_notice_type", noticeInfo.commentNoticeType);
            values.put("sender_nickname", noticeInfo.senderNickName);
            values.put("sender_avatar", noticeInfo.senderAvatar);
            values.put("sender_user_id", noticeInfo.senderUserId);
            // Counted only when the row was stored.
            if (database.insert("notices", null, values) != -1)
                noticeCount++;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Deletes the 10 oldest notices once the table would exceed 10 rows
    private void trimOldNotices(){
        // Zero also means an empty table, so an empty table is recounted on each insert until a
        // stored row raises the count.
        if (noticeCount==0) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT COUNT(comment_id) FROM notices", null);
            try {
                // A cursor with no row gives zero.
                noticeCount = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) cursor.close();
            }
        }

        // Example: at 9 rows, 9+1 = 10 returns early; at 10 rows, 11 leads to the delete.
        if (noticeCount+1 <= 10) return;

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            // The subquery picks the 10 smallest create_time values, and every row matching one of
            // them is removed. noticeCount drops by the rows actually deleted. For example, 10
            // rows with 10 deleted leaves 0 before the insert adds 1.
            noticeCount -= database.delete("notices", "create_time IN (SELECT create_time FROM notices ORDER BY create_time LIMIT 10)", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same is_read value to each notice's row, matched by comment_id. Every row sharing
     * that id changes, and an empty list does nothing.
     */
    public void setNoticesRead(List<NoticeInfo> unreadNotices, boolean isRead) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        for (NoticeInfo info : unreadNotices) {
            ContentValues values = new ContentValues();
            values.put("is_read", isRead ? 1 : 0);
            database.update("notices", values, "comment_id = ?", new String[]{info.commentId});
        }
    }
}
