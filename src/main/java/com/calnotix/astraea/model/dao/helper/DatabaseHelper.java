/*
 * Opens and versions the app's SQLite file astraea.db as a process-wide singleton shared by
 * callers such as UserInfoDao. For a fresh install, onCreate builds the current schema of four
 * tables in one step. onUpgrade brings an older file up to version 7 by applying, in order, every
 * schema step after the stored version. releaseInstance closes the open database but keeps the
 * same helper object, so a later getInstance returns it and it reopens on the next database
 * request.
 */
package com.calnotix.astraea.model.dao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper，可根据version进行版本升级
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Created on the first getInstance call and never set back to null in this class.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context)
    {
        // SQLiteOpenHelper compares version 7 with the file's stored version to choose between
        // onCreate and onUpgrade. Raising it needs a matching case in onUpgrade and the same
        // columns in onCreate.
        super(context, "astraea.db", null, 7);
    }

    public static DatabaseHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public static void releaseInstance()
    {
        if(instance != null){
            instance.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // user_id is the primary key, which is why UserInfoDao expects at most one row per user.
        // Columns added by upgrades, such as remark and the live columns, are listed here too, so
        // new and upgraded files have the same columns, though in a different order.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_info(user_id TEXT PRIMARY KEY, credential TEXT,nickname TEXT,identify_title TEXT,permission TEXT,"
                + "avatar TEXT,banner TEXT,cover TEXT,daemon_avatar TEXT,user_no TEXT,"
                + "big_avatar TEXT,mobile TEXT,last_login_time INTEGER,total_cashing INTEGER,total_login_count INTEGER,cash_type INTEGER,userType INTEGER,"
                + "durations INTEGER,gender INTEGER,total_balance INTEGER,lives INTEGER,fee_standard INTEGER,birthday INTEGER,role_id INTEGER,"
                + "readTime INTEGER,today_reward INTEGER,total_reward INTEGER,live_black_users INTEGER,"
                + "last_red_packet_time INTEGER,moments INTEGER,identified INTEGER,refuses INTEGER,"
                + "duration INTEGER,answers INTEGER,daemon INTEGER,target_time INTEGER,"
                + "is_app_newuser INTEGER,fans INTEGER,follows INTEGER,live_status INTEGER,create_time INTEGER,remark TEXT )");

        // moments has no primary key, so the schema allows several rows with the same moment_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS moments(moment_id TEXT,user_id TEXT,page_id TEXT,timestamp TEXT,content TEXT,"
                + "image TEXT,video TEXT,audio TEXT,user TEXT,"
                + "product_id TEXT,reward INTEGER,reward_money INTEGER,price INTEGER,"
                + "status INTEGER,like_count INTEGER,like_status INTEGER,target_time INTEGER,"
                + "payMoments INTEGER,comment_count INTEGER,create_time INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS discovery_user_info(user_id TEXT PRIMARY KEY, credential TEXT,page_id TEXT,timestamp TEXT,nickname TEXT,user_no TEXT,"
                + "identify_title TEXT,permission TEXT,"
                + "avatar TEXT,banner TEXT,cover TEXT,daemon_avatar TEXT,big_avatar TEXT,mobile TEXT,last_login_time INTEGER,"
                + "moments INTEGER,total_login_count INTEGER,userType INTEGER,"
                + "gender INTEGER,birthday INTEGER,role_id INTEGER,"
                + "readTime INTEGER,identified INTEGER,duration INTEGER,"
                + "target_time INTEGER,daemon INTEGER,last_red_packet_time INTEGER,"
                + "is_app_newuser INTEGER,fans INTEGER,today_reward INTEGER,total_reward INTEGER,follows INTEGER,create_time INTEGER,"
                + "live_black_users INTEGER,"
                + "fee_standard INTEGER," 
                + "lives INTEGER,"
                + "durations INTEGER,"
                + "answers INTEGER,"
                + "live_status INTEGER,"
                + "refuses INTEGER )");
        // Same definition as the version 4 upgrade step, keyed by comment_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS notices(comment_id TEXT PRIMARY KEY, content TEXT,moment_id TEXT,notice_type TEXT,"
                + "create_time TEXT,cover TEXT,moment_type INTEGER,is_read INTEGER,"
                + "comment_notice_type TEXT,sender_nickname TEXT,sender_avatar TEXT,sender_user_id TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        // The cases have no break until case 6, so execution falls through from the stored version
        // onward. Example: oldVersion 5 adds seven live columns to each user table and then
        // remark; oldVersion 2 runs the steps for 2 through 6.
        switch (oldVersion)
        {
        // Each ALTER adds one column, and existing rows get NULL in it.
        case 1:
            db.execSQL("ALTER TABLE user_info ADD total_balance INTEGER");
            db.execSQL("ALTER TABLE user_info ADD cash_type INTEGER");
        case 2:
            db.execSQL("ALTER TABLE user_info ADD total_cashing INTEGER");
        case 3:
            db.execSQL("ALTER TABLE user_info ADD user_no TEXT");
            db.execSQL("ALTER TABLE discovery_user_info ADD user_no TEXT");
        case 4:
            // IF NOT EXISTS makes this step do nothing when the table is already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS notices(comment_id TEXT PRIMARY KEY, content TEXT,moment_id TEXT,notice_type TEXT,"
                    + "create_time TEXT,cover TEXT,moment_type INTEGER,is_read INTEGER,"
                    + "comment_notice_type TEXT,sender_nickname TEXT,sender_avatar TEXT,sender_user_id TEXT )");
        case 5:
            db.execSQL("ALTER TABLE user_info ADD live_black_users INTEGER");
            db.execSQL("ALTER TABLE user_info ADD fee_standard INTEGER");
            db.execSQL("ALTER TABLE user_info ADD live_status INTEGER");
            db.execSQL("ALTER TABLE user_info ADD lives INTEGER");
            db.execSQL("ALTER TABLE user_info ADD durations INTEGER");
            db.execSQL("ALTER TABLE user_info ADD answers INTEGER");
            db.execSQL("ALTER TABLE user_info ADD refuses INTEGER");
            db.execSQL("ALTER TABLE discovery_user_info ADD live_black_users INTEGER");
            db.execSQL("ALTER TABLE discovery_user_info ADD fee_standard INTEGER");
            db.execSQL("ALTER TABLE discovery_user_info ADD lives INTEGER");
            db.execSQL("ALTER TABLE discovery_user_info ADD live_status INTEGER");
            db.execSQL("ALTER TABLE discovery_user_info ADD durations INTEGER");
            db.execSQL("ALTER TABLE discovery_user_info ADD answers INTEGER");
            db.execSQL("ALTER TABLE discovery_user_info ADD refuses INTEGER");
        case 6:
            // This is the last step. A further schema version needs its own case placed before the
            // break, with the break moved after it.
            db.execSQL("ALTER TABLE user_info ADD remark TEXT");
            break;
        }
    }

}
