/*
 * Caches one user's profile as a single row of the user_info table, keyed by user_id, through the
 * shared DatabaseHelper. saveUserInfo first queries for the row, then updates it if found or
 * inserts a new row with the user_id if not. getUserInfo reads the row back into a fresh UserInfo.
 * updateRemark and updateCredential change a few columns of an existing row. saveUserInfo and
 * updateCredential both stamp readTime with the current time and set the stored duration to zero
 * when the previous readTime falls before the start of the current day.
 */
package com.calnotix.astraea.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.JsonUtils;
import com.calnotix.astraea.model.dao.helper.DatabaseHelper;
import com.calnotix.astraea.model.entity.LiveInfo;
import com.calnotix.astraea.model.entity.UserInfo;

/**
 * User Info Dao
 * 
 */
public class UserInfoDao
{
    /**
     * Shared helper from DatabaseHelper.getInstance; every query and write in this class opens its
     * database through it.
     */
    private DatabaseHelper dbHelper;
    /**
     * Lazily created singleton. getInstance builds it with the Context given on the first call,
     * and later Contexts are ignored until clearInstance drops it.
     */
    private static UserInfoDao instance;

    private UserInfoDao(Context context)
    {
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    public static UserInfoDao getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new UserInfoDao(context);
        }
        return instance;
    }

    /**
     * Forgets the cached DAO so the next getInstance builds a new one; the DatabaseHelper
     * singleton is left as it is.
     */
    public static void clearInstance()
    {
        instance = null;
    }

    /**
     * 保存用户信息到数据库
     * 
     * @param userInfo
     */
    public void saveUserInfo(UserInfo userInfo)
    {
        // One ContentValues serves both the update and the insert branch below; user_id is added
        // to it only on the insert path.
        ContentValues values = new ContentValues();
        values.put("credential", userInfo.credential);
        values.put("last_login_time", userInfo.last_login_time);
        values.put("nickname", userInfo.nickname);
        values.put("avatar", userInfo.avatar);
        values.put("cover", userInfo.cover);
        values.put("user_no", userInfo.user_no);
        values.put("last_red_packet_time", userInfo.last_red_packet_time);
        values.put("banner", userInfo.banner);
        values.put("daemon_avatar", userInfo.daemon_avatar);
        values.put("daemon", userInfo.daemon);

        values.put("today_reward", userInfo.today_reward);
        values.put("total_reward", userInfo.total_reward);
        // Live columns are written only when the user has a LiveInfo and a positive role_id.
        // Otherwise they are left out, so an update keeps the row's earlier live values and an
        // insert leaves them NULL.
        if(userInfo.live!=null&&userInfo.role_id>0){
            values.put("refuses", userInfo.live.refuses);
            values.put("live_status", userInfo.live.live_status);
            values.put("answers", userInfo.live.answers);
            values.put("durations", userInfo.live.durations);
            values.put("lives", userInfo.live.lives);
            values.put("fee_standard", userInfo.live.fee_standard);
            values.put("live_black_users", userInfo.live.live_black_users);
        }
        values.put("total_balance", userInfo.total_balance);
        values.put("total_cashing", userInfo.total_cashing);
        values.put("target_time", userInfo.target_time);
        
        values.put("big_avatar", userInfo.big_avatar);

        values.put("total_login_count", userInfo.total_login_count);
        // readTime marks this write; the next save or credential update compares it with the day
        // start to decide whether to keep duration.
        values.put("readTime", System.currentTimeMillis());
        values.put("mobile", userInfo.mobile);
        values.put("cash_type", userInfo.cash_type);

        values.put("gender", userInfo.gender);
        values.put("birthday", userInfo.birthday);
        values.put("role_id", userInfo.role_id);

        values.put("fans", userInfo.fans);
        values.put("follows", userInfo.follows);
        values.put("moments", userInfo.moments);
        values.put("identified", userInfo.identified);
        values.put("userType", userInfo.userType);
        values.put("identify_title", userInfo.identify_title);
        values.put("create_time", userInfo.create_time);
        values.put("remark", userInfo.remark);
        // The boolean is stored as 1 or 0, and getUserInfo maps only 1 back to true.
        values.put("is_app_newuser", userInfo.is_app_newuser ? 1 : 0);
        // permission is stored as JSON text; getUserInfo skips parsing when the text is empty or
        // the literal string null.
        values.put("permission", JsonUtils.toJson(userInfo.permission));

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Reads the existing row's previous readTime and duration, which also decides between the
        // update and the insert.
        Cursor c = db.query("user_info", new String[] {
                "readTime", "duration"
        }, "user_id=?", new String[] {
            userInfo.user_id
        }, null, null, null);

        try
        {
            // user_id is the table's primary key, so this loop runs zero or one time. The return
            // leaves right after the update, and the finally block still closes the cursor.
            while (c.moveToNext())
            {
                long readTime = c.getLong(0);
                long duration = c.getLong(1);
                // duration is reset when the last read happened before the current day
                duration = readTime < DateFormatter.getDayStartTime() ? 0 : duration;
                // Example: a row last read yesterday evening with duration 500 is written back
                // with duration 0, while a row read earlier today keeps 500.
                values.put("duration", duration);
                db.update("user_info", values, "user_id=?", new String[] {
                    userInfo.user_id
                });
                return;
            }
            // No row was found, so the row is inserted with user_id. duration is not set here, so
            // it stays NULL in the new row.
            values.put("user_id", userInfo.user_id);
            db.insert("user_info", null, values);
        }
        catch (Exception e)
        {
            // Errors from the loop, the update or the insert are printed and swallowed, so the
            // caller gets no exception when the save does not happen.
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

    }

    /**
     * 根据id获取用户信息
     * 
     * @param id
     */
    public UserInfo getUserInfo(String id)
    {
        // The returned object always carries the requested id. If no row matches, every other
        // field keeps the value of a new UserInfo. If reading throws partway, the fields read so
        // far are kept.
        UserInfo userInfo = new UserInfo();
        userInfo.user_id = id;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // String.valueOf turns a null id into the text null, which is then used as the lookup key.
        Cursor cursor = db.rawQuery("SELECT * FROM user_info WHERE user_id = ?", new String[] {
            String.valueOf(id)
        });
        try
        {
            // Runs at most once because of the return below. Columns are looked up by name, so the
            // column order in the table does not matter.
            while (cursor.moveToNext())
            {
                userInfo.last_login_time = cursor.getLong(cursor.getColumnIndex("last_login_time"));
                userInfo.role_id=cursor.getInt(cursor.getColumnIndex("role_id"));
                userInfo.follows=cursor.getInt(cursor.getColumnIndex("follows"));
                userInfo.fans=cursor.getInt(cursor.getColumnIndex("fans"));
                userInfo.moments=cursor.getInt(cursor.getColumnIndex("moments"));
                userInfo.cash_type = cursor.getInt(cursor.getColumnIndex("cash_type"));
                userInfo.identified=cursor.getInt(cursor.getColumnIndex("identified"));
                userInfo.daemon=cursor.getInt(cursor.getColumnIndex("daemon"));
                

                userInfo.total_login_count=cursor.getLong(cursor.getColumnIndex("total_login_count"));
                userInfo.total_cashing=cursor.getLong(cursor.getColumnIndex("total_cashing"));
                userInfo.create_time=cursor.getLong(cursor.getColumnIndex("create_time"));
                userInfo.remark = cursor.getString(cursor.getColumnIndex("remark"));
                userInfo.last_red_packet_time = cursor.getLong(cursor.getColumnIndex("last_red_packet_time"));
                userInfo.target_time = cursor.getLong(cursor.getColumnIndex("target_time"));
                
                // LiveInfo is rebuilt only for a positive role_id, the same condition under which
                // saveUserInfo writes the live columns.
                if(userInfo.role_id>0){
                    userInfo.live=new LiveInfo();
                    userInfo.live.live_black_users=cursor.getLong(cursor.getColumnIndex("live_black_users"));
                    userInfo.live.live_status = cursor.getInt(cursor.getColumnIndex("live_status"));
                    userInfo.live.fee_standard=cursor.getLong(cursor.getColumnIndex("fee_standard"));
                    
                    userInfo.live.lives=cursor.getLong(cursor.getColumnIndex("lives"));
                    userInfo.live.durations=cursor.getLong(cursor.getColumnIndex("durations"));
                    userInfo.live.answers=cursor.getLong(cursor.getColumnIndex("answers"));
                    userInfo.live.refuses=cursor.getLong(cursor.getColumnIndex("refuses"));
                    
                }
                
                
                int is_app_newuser=cursor.getInt(cursor.getColumnIndex("is_app_newuser"));
                userInfo.is_app_newuser=is_app_newuser==1;
                userInfo.userType=cursor.getInt(cursor.getColumnIndex("userType"));
                
                userInfo.gender = cursor.getInt(cursor.getColumnIndex("gender"));
                userInfo.birthday = cursor.getLong(cursor.getColumnIndex("birthday"));
                userInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                // A found row never yields a null nickname, because a NULL column becomes an empty
                // string. The other string fields can still be null.
                if (userInfo.nickname == null)
                {
                    userInfo.nickname = "";
                }
                userInfo.credential = cursor.getString(cursor.getColumnIndex("credential"));
                userInfo.user_no = cursor.getString(cursor.getColumnIndex("user_no"));
                userInfo.identify_title=cursor.getString(cursor.getColumnIndex("identify_title"));
                userInfo.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                userInfo.big_avatar = cursor.getString(cursor.getColumnIndex("big_avatar"));
                userInfo.daemon_avatar=cursor.getString(cursor.getColumnIndex("daemon_avatar"));
                userInfo.today_reward=cursor.getLong(cursor.getColumnIndex("today_reward"));
                userInfo.total_reward=cursor.getLong(cursor.getColumnIndex("total_reward"));
                userInfo.total_balance=cursor.getLong(cursor.getColumnIndex("total_balance"));
                
                userInfo.cover=cursor.getString(cursor.getColumnIndex("cover"));
                userInfo.banner=cursor.getString(cursor.getColumnIndex("banner"));
                
                userInfo.mobile=cursor.getString(cursor.getColumnIndex("mobile"));
                String permission_string=cursor.getString(cursor.getColumnIndex("permission"));
                // Parses the JSON int array only when there is real text; empty text or the text
                // null leaves permission unset.
                if(!TextUtils.isEmpty(permission_string) && !permission_string.equals("null")){
                    userInfo.permission=JsonUtils.fromJson(permission_string, int[].class);
                }
                
                return userInfo;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Reached when no row matched or reading threw an exception.
        return userInfo;
    }
    /**
     * 更新用户credential
     * @param userId 用户id
     * @param credential token
     */
    /**
     * Changes the stored signature of an existing row only.
     */
    public void updateRemark(String userId, String remark) {
        // Touches only the remark column of the matching row. When no row has this user_id,
        // nothing changes and no row is created.
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        dbHelper.getWritableDatabase().update("user_info", values, "user_id=?", new String[] {userId});
    }

    /**
     * Sets the credential of an existing row, stamps readTime with the current time and applies
     * the same day-start reset to duration as saveUserInfo. If there is no row for userId, nothing
     * is written.
     */
    public void updateCredential(String userId,String credential){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("user_info", new String[] {
                "readTime", "duration"
        }, "user_id=?", new String[] {
            userId
        }, null, null, null);

        try
        {
            // Unlike saveUserInfo, a missing row leads to no insert, so this only works after a
            // save has created the row.
            if (c.moveToNext())
            {
                long readTime = c.getLong(0);
                long duration = c.getLong(1);
                duration = readTime < DateFormatter.getDayStartTime() ? 0 : duration;
                long readT = System.currentTimeMillis();

                ContentValues values = new ContentValues();
                values.put("readTime", readT);
                values.put("duration", duration);
                values.put("credential", credential);
                db.update("user_info", values, "user_id=?", new String[] {
                    userId
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }
}
