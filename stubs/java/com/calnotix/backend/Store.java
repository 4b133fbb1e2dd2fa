// Stand-in for the app's backend: its in-memory data (users, credentials, SMS codes, storage keys and
// objects, published version, activity).
// Every method is synchronized: the server thread and a test's thread share one Store.
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.VersionInfo;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {

    /**
     * The server's user record; its JSON keys are those of the app's UserInfo. A guest has no
     * nickname (the app reads a null nickname as a profile still to complete).
     */
    public static final class User {
        public String user_id;
        public String user_no;
        public String credential;
        public String nickname;
        public String mobile;
        public String avatar;
        public String banner;
        /**
         * 1 = male, 2 = female, 0 = not set.
         */
        public int gender;
        public String remark;
        public int role_id;
        public long create_time;
        public long last_login_time;
        public long total_login_count;
        /**
         * Beans: grown by a paid recharge order, moved by deals (ImPayApi).
         */
        public long total_balance;
        /**
         * Moments published (MomentStore.add counts them).
         */
        public int moments;
        /**
         * The password hash the app sent (MD5 hex); never written out.
         */
        transient String pwd;
        /**
         * The price in beans per call unit that the user asks of callers (CallApi).
         */
        public long fee_standard;
        /**
         * Users following this one, and users this one follows (kept by follow and unfollow).
         */
        public int fans;
        public int follows;
        /**
         * Earnings in beans (today's, all-time) and the beans of the withdrawal under way, if any
         * (cash_type 1), kept by UserCenterApi.
         */
        public long today_reward;
        public long total_reward;
        public long total_cashing;
        public int cash_type;
        /**
         * "industry" and "character" to the labels chosen (UserCenterApi).
         */
        public Map<String, List<String>> labels;
        /**
         * Call data: state (v2/user/live/state), price and blacklist size (withLive), call counts.
         */
        public Live live = new Live();
    }

    /**
     * The app's LiveInfo: 0 free, 1 in a call, 2 not taking calls.
     */
    public static final class Live {
        public long live_black_users;
        public long fee_standard;
        public long lives;
        public long durations;
        public long answers;
        public long refuses;
        public int live_status;
    }

    /**
     * One stored object: the bytes and the Content-Type of its upload.
     */
    public static final class OssObject {
        public final byte[] bytes;
        public final String contentType;

        OssObject(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /**
     * The published moments.
     */
    public final MomentStore moments = new MomentStore();
    /**
     * What the moment feeds keep: likes, comments, taken-down moments.
     */
    public final MomentFeedStore feed = new MomentFeedStore();
    /**
     * IM tokens, recharge orders and bean deals.
     */
    public final ImPayStore impay = new ImPayStore();
    /**
     * "<follower user_id>/<followed user_id>", oldest follow first.
     */
    private final Set<String> follows = new LinkedHashSet<>();
    /**
     * "<user_id>/<blacklisted user_id>", oldest first.
     */
    private final Set<String> blacks = new LinkedHashSet<>();
    private final Map<String, User> users = new HashMap<>();
    /**
     * Every credential issued, to the user_id it belongs to. Issuing a new one leaves the older
     * ones valid, so requests already under way keep working.
     */
    private final Map<String, String> credentials = new HashMap<>();
    /**
     * Partner account ("<partnerTypeId>:<partnerUId>") to user_id.
     */
    private final Map<String, String> partners = new HashMap<>();
    /**
     * The last SMS code sent to each mobile, until it is used.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    /**
     * Codes sent per "<mobile>@<day>".
     */
    private final Map<String, Integer> smsCounts = new HashMap<>();
    private final Set<String> accessKeys = new HashSet<>();
    /**
     * "<bucket>/<key>" to its object.
     */
    private final Map<String, OssObject> objects = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastUserId = 100000;
    private long lastUserNo = 600000;
    /**
     * Every user's create_time differs: the home list pages by it.
     */
    private long lastCreateTime;
    private VersionInfo version;
    private boolean activityTop;

    public synchronized User user(String userId) {
        return users.get(userId);
    }

    /**
     * Every user, in no order.
     */
    synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /**
     * The user that userId names when credential was issued to that user, else null.
     */
    synchronized User caller(String userId, String credential) {
        return userId != null && userId.equals(credentials.get(credential)) ? users.get(userId) : null;
    }

    synchronized User registerGuest() {
        User user = new User();
        user.user_id = String.valueOf(++lastUserId);
        user.user_no = String.valueOf(++lastUserNo);
        user.create_time = lastCreateTime = Math.max(System.currentTimeMillis(), lastCreateTime + 1);
        users.put(user.user_id, user);
        newCredential(user);
        return user;
    }

    /**
     * A new user for mobile with password hash pwd, signed in; null when the mobile has a user.
     * Tests seed accounts with it.
     */
    public synchronized User register(String mobile, String pwd) {
        if (userByMobile(mobile) != null) {
            return null;
        }
        User user = registerGuest();
        user.mobile = mobile;
        user.pwd = pwd;
        return user;
    }

    /**
     * The user of a partner account, made on its first sign-in; signed in either way.
     */
    synchronized User partnerUser(String partnerKey) {
        User user = users.get(partners.get(partnerKey));
        if (user == null) {
            user = registerGuest();
            partners.put(partnerKey, user.user_id);
        } else {
            newCredential(user);
        }
        return user;
    }

    /**
     * For tests: the user of a partner account ("<partnerTypeId>:<partnerUId>"), else null.
     */
    public synchronized User partner(String partnerKey) {
        return users.get(partners.get(partnerKey));
    }

    /**
     * The user of mobile, signed in, when pwd is its password hash; else null.
     */
    synchronized User login(String mobile, String pwd) {
        User user = userByMobile(mobile);
        if (user == null || user.pwd == null || !user.pwd.equals(pwd)) {
            return null;
        }
        newCredential(user);
        return user;
    }

    public synchronized User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile != null && mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    synchronized void setPassword(User user, String pwd) {
        user.pwd = pwd;
    }

    synchronized void setMobile(User user, String mobile) {
        user.mobile = mobile;
    }

    synchronized boolean nicknameTaken(String nickname, User caller) {
        for (User user : users.values()) {
            if (user != caller && nickname != null && nickname.equals(user.nickname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the profile fields that changes carries (nickname, avatar, banner, remark when not null;
     * gender when set) onto user; false, and nothing changed, when the nickname is another user's.
     */
    synchronized boolean updateProfile(User user, User changes) {
        if (nicknameTaken(changes.nickname, user)) {
            return false;
        }
        if (changes.nickname != null) {
            user.nickname = changes.nickname;
        }
        if (changes.avatar != null) {
            user.avatar = changes.avatar;
        }
        if (changes.banner != null) {
            user.banner = changes.banner;
        }
        if (changes.remark != null) {
            user.remark = changes.remark;
        }
        if (changes.gender > 0) {
            user.gender = changes.gender;
        }
        return true;
    }

    /**
     * A new 6-digit code for mobile, replacing any earlier one; printed to the log as the SMS.
     */
    synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        smsCounts.merge(mobile + "@" + LocalDate.now(), 1, Integer::sum);
        System.out.println("backend: SMS code for " + mobile + ": " + code);
        return code;
    }

    synchronized int smsCountToday(String mobile) {
        return smsCounts.getOrDefault(mobile + "@" + LocalDate.now(), 0);
    }

    /**
     * Whether code is the last one sent to mobile; a matching code is used up.
     */
    synchronized boolean useSmsCode(String mobile, String code) {
        return code != null && smsCodes.remove(mobile, code);
    }

    /**
     * For tests: the last code sent to mobile and not yet used, else null.
     */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    synchronized void addAccessKey(String accessKeyId) {
        accessKeys.add(accessKeyId);
    }

    synchronized boolean isAccessKey(String accessKeyId) {
        return accessKeys.contains(accessKeyId);
    }

    synchronized void putObject(String bucket, String key, OssObject object) {
        objects.put(bucket + "/" + key, object);
    }

    /**
     * The object stored under bucket and key (e.g. "astraea", "image/202501/02/<md5>.png"), else null.
     */
    public synchronized OssObject object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    synchronized String newCredential(User user) {
        user.credential = UUID.randomUUID().toString().replace("-", "");
        user.last_login_time = System.currentTimeMillis();
        user.total_login_count++;
        credentials.put(user.credential, user.user_id);
        return user.credential;
    }

    synchronized VersionInfo version() {
        return version;
    }

    /**
     * The newest published version that v1/version answers; null (the default) = none newer.
     */
    public synchronized void setVersion(VersionInfo version) {
        this.version = version;
    }

    synchronized boolean activityTop() {
        return activityTop;
    }

    /**
     * Whether v2/activity/top answers that an activity is on (default false).
     */
    public synchronized void setActivityTop(boolean activityTop) {
        this.activityTop = activityTop;
    }

    public synchronized void follow(User follower, User followed) {
        if (follows.add(follower.user_id + "/" + followed.user_id)) {
            follower.follows++;
            followed.fans++;
        }
    }

    synchronized void unfollow(User follower, User followed) {
        if (follows.remove(follower.user_id + "/" + followed.user_id)) {
            follower.follows--;
            followed.fans--;
        }
    }

    /**
     * The ids of the users that userId follows, the latest follow first.
     */
    public synchronized List<String> followed(String userId) {
        List<String> ids = new ArrayList<>();
        for (String pair : follows) {
            if (pair.startsWith(userId + "/")) {
                ids.add(0, pair.substring(userId.length() + 1));
            }
        }
        return ids;
    }

    /**
     * The user with live's price and blacklist size brought up to date.
     */
    synchronized User withLive(User user) {
        user.live.fee_standard = user.fee_standard;
        user.live.live_black_users = blacks(user.user_id).size();
        return user;
    }

    /**
     * The ids of the users following userId, the latest follow first.
     */
    public synchronized List<String> fans(String userId) {
        List<String> ids = new ArrayList<>();
        for (String pair : follows) {
            if (pair.endsWith("/" + userId)) {
                ids.add(0, pair.substring(0, pair.length() - userId.length() - 1));
            }
        }
        return ids;
    }

    /**
     * Lets credential sign in as user too.
     */
    synchronized void addCredential(User user, String credential) {
        credentials.put(credential, user.user_id);
    }

    public synchronized void setBlack(User user, String desUserId, boolean black) {
        if (black) {
            blacks.add(user.user_id + "/" + desUserId);
        } else {
            blacks.remove(user.user_id + "/" + desUserId);
        }
    }

    /**
     * The ids that userId has put on the blacklist, oldest first.
     */
    public synchronized List<String> blacks(String userId) {
        List<String> ids = new ArrayList<>();
        for (String pair : blacks) {
            if (pair.startsWith(userId + "/")) {
                ids.add(pair.substring(userId.length() + 1));
            }
        }
        return ids;
    }

    public synchronized boolean follows(String followerId, String followedId) {
        return follows.contains(followerId + "/" + followedId);
    }

    /**
     * Moves amount beans from one user to another; false, and nothing moved, when from holds
     * fewer.
     */
    synchronized boolean moveBeans(User from, User to, long amount) {
        if (amount < 0 || from.total_balance < amount) {
            return false;
        }
        from.total_balance -= amount;
        to.total_balance += amount;
        UserCenterApi.record(from.user_id, "支出给 " + to.nickname, 0, -amount, null);
        UserCenterApi.record(to.user_id, "来自 " + from.nickname, 0, amount, null);
        return true;
    }
}
