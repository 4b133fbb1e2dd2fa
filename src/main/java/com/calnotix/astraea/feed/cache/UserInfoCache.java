/*
 * Caches discovery-feed users per tab in the SQLite table discovery_user_info and serves them back
 * as an RxJava Observable, acting as the local UserDataSource. saveUsers first calls trimOldRows
 * against a 50-row table limit, then inserts the batch in one transaction with consecutive
 * timestamps. queryPage reads a page ordered by timestamp descending, so rows from one batch come
 * back in the order they were saved. loadUsers runs no query itself: it wraps queryPage in a
 * CacheLoadAction, so the read happens on each subscription. getInstance hands out one shared
 * instance, and all database access goes through the DatabaseHelper that instance obtains.
 */
package com.calnotix.astraea.feed.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teldalin.astraealib.util.JsonUtils;
import com.calnotix.astraea.feed.data.UserDataSource;
import com.calnotix.astraea.model.dao.helper.DatabaseHelper;
import com.calnotix.astraea.model.entity.LiveInfo;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class UserInfoCache implements UserDataSource {

    /**
     * Process-wide singleton; it is null until the first getInstance call and again after
     * clearCache.
     */
    private static UserInfoCache instance;

    /**
     * Obtained once in the constructor; every read, insert and delete in this class goes through
     * it.
     */
    private DatabaseHelper dbHelper;

    /**
     * Lazily builds the instance on the first call and returns that same object afterwards,
     * ignoring the passed Context, until clearCache resets it.
     */
    public static UserInfoCache getInstance(Context application) {
        if (instance == null) instance = new UserInfoCache(application);
        return instance;
    }

    private UserInfoCache(Context application) {
        dbHelper = DatabaseHelper.getInstance(application);
    }

    @Override
    public void clearCache() {
        instance = null;
    }

    @Override
    public void deleteUsersByPage(int tabId) {
        // Removes every cached row of this page and leaves other pages alone; the id is
        // concatenated into the SQL as a decimal integer.
        dbHelper.getWritableDatabase().execSQL("DELETE FROM discovery_user_info WHERE page_id="+tabId);
    }

    @Override
    public void saveUsers(List<UserInfo> userInfos, int tabId) {
        // Trimming runs outside the transaction below, so its deletions stay even if the inserts
        // later roll back. A null list throws NullPointerException here before any database work,
        // and an empty list still runs the trim check and then commits an empty transaction.
        trimOldRows(userInfos.size(),tabId);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Timestamps are consecutive values that start at the current time in milliseconds.
            // For example, three users saved at 1000 get index 2 → 1000, index 1 → 1001 and index
            // 0 → 1002, so queryPage's descending order returns them as index 0, 1, 2.
            long sid=System.currentTimeMillis();
            // walk the list backwards so the first user gets the newest timestamp
            for (int i = userInfos.size()-1; i>= 0; i--) {
                UserInfo entity=userInfos.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("user_id", entity.user_id);
                contentValues.put("user_no", entity.user_no);
                contentValues.put("credential", entity.credential);
                contentValues.put("timestamp", sid++);
                contentValues.put("page_id", tabId);
                // Without a LiveInfo, the live columns are left out of the insert and take
                // whatever the table gives omitted columns.
                if (entity.live != null){
                        contentValues.put("live_black_users", entity.live.live_black_users);
                        contentValues.put("fee_standard", entity.live.fee_standard);
                        contentValues.put("live_status", entity.live.live_status);
                        contentValues.put("lives", entity.live.lives);
                        contentValues.put("durations", entity.live.durations);
                        contentValues.put("answers", entity.live.answers);
                        contentValues.put("refuses", entity.live.refuses);
                }
                contentValues.put("last_login_time", entity.last_login_time);
                contentValues.put("nickname", entity.nickname);
                contentValues.put("target_time", entity.target_time);
                contentValues.put("avatar", entity.avatar);
                contentValues.put("cover", entity.cover);
                contentValues.put("fans", entity.fans);
                contentValues.put("last_red_packet_time", entity.last_red_packet_time);
                contentValues.put("follows", entity.follows);
                contentValues.put("moments", entity.moments);
                contentValues.put("banner", entity.banner);
                contentValues.put("daemon_avatar", entity.daemon_avatar);
                contentValues.put("daemon", entity.daemon);
                contentValues.put("today_reward", entity.today_reward);
                contentValues.put("total_reward", entity.total_reward);
                contentValues.put("big_avatar", entity.big_avatar);
                contentValues.put("total_login_count", entity.total_login_count);
                // readTime records the wall-clock time of each row's insert; ordering uses
                // timestamp, not this value.
                contentValues.put("readTime", System.currentTimeMillis());
                contentValues.put("mobile", entity.mobile);
                contentValues.put("gender", entity.gender);
                contentValues.put("birthday", entity.birthday);
                contentValues.put("role_id", entity.role_id);
                contentValues.put("identified", entity.identified);
                contentValues.put("identify_title", entity.identify_title);
                contentValues.put("create_time", entity.create_time);
                contentValues.put("userType", entity.userType);
                // Stored as 1 or 0; queryPage maps only 1 back to true.
                contentValues.put("is_app_newuser", entity.is_app_newuser ? 1 : 0);
                // The int array is stored as JSON text and parsed back with JsonUtils.fromJson in
                // queryPage.
                contentValues.put("permission", JsonUtils.toJson( entity.permission ));
                db.insert("discovery_user_info", null, contentValues);
            }
            // Marking success makes endTransaction commit the batch; if any step above throws,
            // this line is skipped and endTransaction rolls back every row inserted in this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    // keeps the table at no more than 50 rows by dropping the surplus from this page
    private void trimOldRows(int newCount, int tabId) {
        int rowCount = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM discovery_user_info", null);
        try {
            // If counting fails, rowCount stays 0, so only the number of new rows is compared with
            // the limit.
            if (cursor.moveToFirst())
                rowCount = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // The surplus is measured against the whole table but deleted only from this page. For
        // example, 45 existing rows plus 10 new ones gives 55, a surplus of 5, so at most 5 of
        // this page's timestamps are targeted; a page holding fewer rows loses fewer.
        int total = rowCount + newCount;
        if (total > 50) {
            total -= 50;
            String table = "discovery_user_info WHERE page_id="+tabId;
            String sql = "DELETE FROM " + table + " AND timestamp IN (SELECT timestamp FROM " + table + " LIMIT " + total + ")";
            // Delete failures are printed and ignored, so saveUsers still goes on to insert.
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Observable<List<UserInfo>> loadUsers(boolean pullDown, long target, int tabId, String groupId) {
        return Observable.create(CacheLoadAction.create(this, tabId));
    }

    /**
     * Package-private entry point used by CacheLoadAction. Each row becomes a UserInfo with a
     * fresh LiveInfo, even when the row was saved without live data.
     */
    void queryPage(int tabId,Subscriber subscriber) {
        String  sql = "SELECT * FROM discovery_user_info WHERE page_id="+tabId+" ORDER BY timestamp DESC" ;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<UserInfo> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.live = new LiveInfo();
                userInfo.last_login_time = cursor.getLong(cursor.getColumnIndex("last_login_time"));
                userInfo.role_id= cursor.getInt(cursor.getColumnIndex("role_id"));
                userInfo.follows= cursor.getInt(cursor.getColumnIndex("follows"));
                userInfo.fans= cursor.getInt(cursor.getColumnIndex("fans"));
                userInfo.moments= cursor.getInt(cursor.getColumnIndex("moments"));
                userInfo.identified= cursor.getInt(cursor.getColumnIndex("identified"));
                userInfo.daemon= cursor.getInt(cursor.getColumnIndex("daemon"));
                userInfo.live.live_status= cursor.getInt(cursor.getColumnIndex("live_status"));
                userInfo.total_login_count = cursor.getLong(cursor.getColumnIndex("total_login_count"));
                userInfo.last_red_packet_time = cursor.getLong(cursor.getColumnIndex("last_red_packet_time"));
                userInfo.target_time = cursor.getLong(cursor.getColumnIndex("target_time"));
                userInfo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                userInfo.live.live_black_users = cursor.getLong(cursor.getColumnIndex("live_black_users"));
                userInfo.live.lives = cursor.getLong(cursor.getColumnIndex("lives"));
                userInfo.live.durations = cursor.getLong(cursor.getColumnIndex("durations"));
                userInfo.live.answers = cursor.getLong(cursor.getColumnIndex("answers"));
                userInfo.live.refuses = cursor.getLong(cursor.getColumnIndex("refuses"));
                userInfo.live.fee_standard = cursor.getLong(cursor.getColumnIndex("fee_standard"));
                // Any stored value other than 1 reads as false.
                userInfo.is_app_newuser = cursor.getInt(cursor.getColumnIndex("is_app_newuser")) ==1 ? true : false ;
                // userType is read back as saveUsers wrote it.
                userInfo.userType= cursor.getInt(cursor.getColumnIndex("userType"));
                userInfo.gender= cursor.getInt(cursor.getColumnIndex("gender"));
                userInfo.birthday = cursor.getLong(cursor.getColumnIndex("birthday"));
                userInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                // A NULL nickname is turned into an empty string; the other text columns can come
                // back null.
                if (userInfo.nickname == null){
                    userInfo.nickname ="";
                }
                userInfo.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                userInfo.user_no = cursor.getString(cursor.getColumnIndex("user_no"));
                userInfo.credential = cursor.getString(cursor.getColumnIndex("credential"));
                userInfo.identify_title =  cursor.getString(cursor.getColumnIndex("identify_title"));
                userInfo.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                userInfo.big_avatar = cursor.getString(cursor.getColumnIndex("big_avatar"));
                userInfo.daemon_avatar = cursor.getString(cursor.getColumnIndex("daemon_avatar"));
                userInfo.today_reward = cursor.getLong(cursor.getColumnIndex("today_reward"));
                userInfo.total_reward = cursor.getLong(cursor.getColumnIndex("total_reward"));
                userInfo.cover = cursor.getString(cursor.getColumnIndex("cover"));
                userInfo.banner = cursor.getString(cursor.getColumnIndex("banner"));
                userInfo.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                String per = cursor.getString(cursor.getColumnIndex("permission"));
                // An empty value, or the text "null", leaves permission unset instead of being
                // parsed.
                if( !TextUtils.isEmpty(per) && !per.equals("null") ){
                    userInfo.permission = JsonUtils.fromJson( per,int[].class );
                }
                list.add(userInfo);
            }
            // Checked only after the whole cursor is read. When subscriber.isUnsubscribed() is true, the list
            // is dropped and neither onNext(list) nor onCompleted() is called.
            if (subscriber.isUnsubscribed()) return;
            subscriber.onNext(list);
            subscriber.onCompleted();
        } catch (Exception e) {
            // Any exception while reading goes to subscriber.onError(e) under the same isUnsubscribed() check. onCompleted()
            // is not called on this path.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(e);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
