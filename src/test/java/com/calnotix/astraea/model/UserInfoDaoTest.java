/*
 * Robolectric tests that save a user through the UserInfoDao singleton and read it back, then do
 * the same against a database file built by hand in its version-1 layout. The second test writes,
 * versions and closes that raw file before it asks for the DAO, so the first open the helper makes
 * sees version 1 and must run its upgrade steps. The test then proves three things: the old row
 * survives, columns absent in version 1 can be saved, and the schema ends at the version checked
 * at the end.
 */
package com.calnotix.astraea.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calnotix.astraea.model.dao.UserInfoDao;
import com.calnotix.astraea.model.dao.helper.DatabaseHelper;
import com.calnotix.astraea.model.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session rests on the user row: saved through UserInfoDao and read back, also from a database
 * that an older app version left behind (DatabaseHelper's upgrade chain).
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDaoTest {

    /**
     * Robolectric's application; getDatabasePath resolves inside its sandboxed data directory, so
     * the raw file and the helper's file share one place.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userRowIsSavedAndReadBack() {
        UserInfo user = new UserInfo();
        user.user_id = "100001";
        user.user_no = "600001";
        user.nickname = "星";
        user.credential = "c1";
        user.total_balance = 300;
        UserInfoDao dao = UserInfoDao.getInstance(context);
        dao.saveUserInfo(user);
        // Changes only the credential of the saved row; the asserts below show nickname, user_no
        // and balance kept while credential became "c2".
        dao.updateCredential("100001", "c2");

        UserInfo read = dao.getUserInfo("100001");
        assertEquals("星", read.nickname);
        assertEquals("600001", read.user_no);
        assertEquals(300, read.total_balance);
        assertEquals("c2", read.credential);
        // an unknown id comes back as an empty user with that id
        UserInfo unknown = dao.getUserInfo("999");
        assertEquals("999", unknown.user_id);
        // Only the id is filled in; the null credential shows nothing was read from a stored row.
        assertNull(unknown.credential);
    }

    @Test
    public void versionOneDatabaseIsUpgradedAndKeepsItsUser() {
        // The file name must be the one the helper opens, or the hand-built schema would never be
        // seen by the DAO.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("astraea.db"), null);
        // The version-1 user_info has no user_no or total_balance columns; the save below writes
        // both, so it only works once the upgrade has added them.
        old.execSQL("CREATE TABLE user_info(user_id TEXT PRIMARY KEY, credential TEXT,nickname TEXT,identify_title TEXT,"
                + "permission TEXT,avatar TEXT,banner TEXT,cover TEXT,daemon_avatar TEXT,big_avatar TEXT,mobile TEXT,"
                + "last_login_time INTEGER,total_login_count INTEGER,userType INTEGER,duration INTEGER,gender INTEGER,"
                + "birthday INTEGER,role_id INTEGER,readTime INTEGER,today_reward INTEGER,total_reward INTEGER,"
                + "last_red_packet_time INTEGER,moments INTEGER,identified INTEGER,daemon INTEGER,target_time INTEGER,"
                + "is_app_newuser INTEGER,fans INTEGER,follows INTEGER,create_time INTEGER)");
        // The other tables of the old file are created as well, so it looks like a whole version-1
        // database and not just the user table.
        old.execSQL("CREATE TABLE discovery_user_info(user_id TEXT PRIMARY KEY, nickname TEXT)");
        old.execSQL("CREATE TABLE moments(moment_id TEXT, user_id TEXT)");
        old.execSQL("INSERT INTO user_info(user_id, credential, nickname) VALUES ('100002', 'old', '旧')");
        // SQLiteOpenHelper compares this stored version with its own and runs onUpgrade from 1;
        // closing first releases the file before the helper opens it.
        old.setVersion(1);
        old.close();

        UserInfoDao dao = UserInfoDao.getInstance(context);
        UserInfo kept = dao.getUserInfo("100002");
        assertEquals("旧", kept.nickname);
        assertEquals("old", kept.credential);

        kept.user_no = "600002";
        kept.total_balance = 5;
        kept.role_id = 1;
        // Saves values into columns that version 1 lacked, so the read back below fails unless the
        // upgrade added them.
        dao.saveUserInfo(kept);
        UserInfo read = dao.getUserInfo("100002");
        assertEquals("600002", read.user_no);
        assertEquals(5, read.total_balance);
        // The upgrade chain has to end at schema version 7.
        assertEquals(7, DatabaseHelper.getInstance(context).getReadableDatabase().getVersion());
    }
}
