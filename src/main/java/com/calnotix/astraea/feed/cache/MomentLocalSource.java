/*
 * Caches moment lists per page in a SQLite table named moments, one row per moment tagged with
 * page_id. saveMoments first trims the page's existing rows, then inserts the list in one
 * transaction with increasing timestamps. queryMoments runs when the Observable from loadMoments
 * is subscribed, through MomentLocalLoadAction. It reads the page back sorted by timestamp
 * descending, which restores the saved order. Nested beans are stored as JSON text columns and
 * parsed back when read.
 */
package com.calnotix.astraea.feed.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldalin.astraealib.util.JsonUtils;
import com.calnotix.astraea.feed.data.MomentDataSource;
import com.calnotix.astraea.model.dao.helper.DatabaseHelper;
import com.calnotix.astraea.model.entity.AudioBean;
import com.calnotix.astraea.model.entity.ImageBean;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.model.entity.VideoBean;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class MomentLocalSource implements MomentDataSource {
    private static MomentLocalSource instance;

    /**
     * Shared helper that opens the readable and writable database used by every method here.
     */
    private DatabaseHelper database;

    private MomentLocalSource(Context context) {
        database = DatabaseHelper.getInstance(context);
    }

    /**
     * Creates the instance lazily; later calls return the existing one and ignore their argument.
     */
    public static MomentLocalSource getInstance(Context context) {
        if (instance == null) {
            instance = new MomentLocalSource(context);
        }
        return instance;
    }

    @Override
    public void clearCache() {
        // Only forgets the singleton; the cached rows stay in the table.
        instance = null;
    }

    @Override
    public void deleteMomentsByPage(int page) {
        // Removes every cached row of the given page.
        database.getWritableDatabase().execSQL("DELETE FROM moments WHERE page_id=" + page);
    }

    @Override
    public Observable<List<MomentInfo>> loadMoments(boolean clearData, long lastMsgId, int page, String token) {
        // Only page is used; the other arguments are ignored.
        return Observable.create(MomentLocalLoadAction.create(this, page));
    }

    /**
     * Builds the whole list before emitting, so the subscriber gets one onNext with every row of
     * the page, possibly an empty list, and then onCompleted. A missing column or a failed JSON
     * parse throws inside the loop and becomes onError instead. The cursor is closed in every
     * case.
     */
    void queryMoments(int page, Subscriber subscriber) {
        Cursor cursor = database.getReadableDatabase().query("moments",
                null,
                "page_id=?",
                new String[]{String.valueOf(page)},
                null,
                null,
                "timestamp DESC");

        List<MomentInfo> momentInfoList = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                MomentInfo momentInfo = new MomentInfo();
                momentInfo.moment_id = cursor.getString(cursor.getColumnIndexOrThrow("moment_id"));
                momentInfo.user_id = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                momentInfo.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));

                // Each of these columns holds the JSON text that saveMoments wrote from the same
                // field.
                momentInfo.images = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("image")), ImageBean.class);
                momentInfo.video = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("video")), VideoBean.class);
                momentInfo.audio = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("audio")), AudioBean.class);
                momentInfo.user = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("user")), UserInfo.class);

                momentInfo.price = cursor.getLong(cursor.getColumnIndexOrThrow("price"));
                momentInfo.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                momentInfo.create_time = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
                momentInfo.target_time = cursor.getLong(cursor.getColumnIndexOrThrow("target_time"));
                momentInfo.product_id = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
                momentInfo.like_count = cursor.getInt(cursor.getColumnIndexOrThrow("like_count"));
                momentInfo.comment_count = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));

                momentInfo.reward = cursor.getLong(cursor.getColumnIndexOrThrow("reward"));
                momentInfo.reward_money = cursor.getLong(cursor.getColumnIndexOrThrow("reward_money"));
                momentInfo.like_status = cursor.getInt(cursor.getColumnIndexOrThrow("like_status"));
                // The pay field is stored under the payMoments column, matching saveMoments.
                momentInfo.pay = cursor.getInt(cursor.getColumnIndexOrThrow("payMoments"));

                momentInfoList.add(momentInfo);
            }

            // A subscriber that left during the read gets neither the list nor completion.
            if (subscriber.isUnsubscribed()) {
                return;
            }

            subscriber.onNext(momentInfoList);
            subscriber.onCompleted();
        } catch (Exception e) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Trimming must come before inserting, because trimOldMoments counts only the rows already
     * present and adds the incoming size itself. A null list throws here, before anything is
     * written.
     */
    @Override
    public void saveMoments(List<MomentInfo> momentInfoList, int page) {
        // 老缓存清理
        trimOldMoments(momentInfoList.size(), page);

        SQLiteDatabase db = database.getWritableDatabase();
        try {
            db.beginTransaction();
            // 左边值大，右边值小
            long time = System.currentTimeMillis();
            // Walks the list from its end, so the last element gets the smallest timestamp.
            // Example: three items saved at time t get index 2 at t, index 1 at t+1 and index 0 at
            // t+2, so the descending read returns index 0 first.
            for (int i = momentInfoList.size() - 1; i >= 0; i--) {
                MomentInfo info = momentInfoList.get(i);
                ContentValues values = new ContentValues();
                values.put("moment_id", info.moment_id);
                values.put("page_id", page);
                // Incrementing per row keeps the timestamps within one save distinct, so a
                // timestamp-based delete matches one row per value from that save.
                values.put("timestamp", time++);

                values.put("user_id", info.user_id);
                values.put("content", info.content);
                values.put("target_time", info.target_time);

                values.put("image", JsonUtils.toJson(info.images));
                values.put("video", JsonUtils.toJson(info.video));
                values.put("audio", JsonUtils.toJson(info.audio));
                values.put("user", JsonUtils.toJson(info.user));
                values.put("price", info.price);
                values.put("status", info.status);
                values.put("create_time", info.create_time);
                values.put("product_id", info.product_id);

                values.put("like_count", info.like_count);
                values.put("comment_count", info.comment_count);
                values.put("reward", info.reward);
                values.put("reward_money", info.reward_money);
                values.put("like_status", info.like_status);
                values.put("payMoments", info.pay);
                // insert returns -1 on failure instead of throwing, so a failed row does not stop
                // the transaction from committing the others.
                db.insert("moments", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception skips setTransactionSuccessful, so endTransaction rolls back every row
            // of this save.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts the page's stored rows, adds the incoming count and deletes the excess over 50.
     * Example: 45 stored plus 10 incoming gives 55, so 5 rows are deleted; 30 plus 10 deletes
     * nothing. Errors in the count or the delete are printed and swallowed, so the save still goes
     * ahead.
     */
    private void trimOldMoments(int conut, int page) {
        String sql = "SELECT COUNT(page_id) FROM moments WHERE page_id=" +
                page;
        SQLiteDatabase db = database.getReadableDatabase();

        Cursor count = db.rawQuery(sql, null);

        int totalCount = 0;
        try {
            if (count.moveToFirst()) {
                totalCount = count.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (count != null) {
                count.close();
            }
        }

        totalCount += conut;
        // 每页最多保留50条
        int delete = totalCount - 50;

        if (delete > 0) {
            // The WHERE clause is built into tableName, so both the outer delete and the subquery
            // are limited to this page; LIMIT caps how many timestamps the subquery selects.
            String tableName = "moments WHERE page_id=" + page;
            String deleteSql = "DELETE FROM " + tableName + " AND timestamp IN (SELECT timestamp FROM " +
                    tableName + " LIMIT " + delete +
                    ")";
            try {
                db.execSQL(deleteSql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
