// Stand-in for the app's backend: account endpoints (guest devices, sign-in by mobile and password or by
// partner account, SMS codes, password reset, credentials, user info and profile, mobile binding,
// storage tokens).
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.AliStsToken;
import com.calnotix.astraea.model.entity.BindMobileBody;
import com.calnotix.astraea.model.entity.LoginInfo;
import com.calnotix.astraea.model.entity.PartnerLoginInfo;
import com.calnotix.astraea.model.entity.RegisterInfo;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

final class AccountApi {
    private static final long TOKEN_LIFETIME = 3600 * 1000L;
    private static final int BAD_REQUEST = 10002;
    private static final int MOBILE_REGISTERED = 10005;
    /**
     * PartnerBindActivity reads this reply to a login as "register instead".
     */
    private static final int MOBILE_UNKNOWN = 10006;
    private static final int WRONG_PASSWORD = 10007;
    private static final int WRONG_CODE = 10008;
    private static final int NICKNAME_TAKEN = 10009;
    /**
     * The two codes the mobile binding screens have their own texts for.
     */
    private static final int TOO_MANY_CODES = 20004;
    private static final int MOBILE_USED = 20005;
    private static final int CODES_A_DAY = 3;

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("POST", "v1/user/register/device", request -> Reply.login(store.registerGuest(), null));
        server.route("GET", "v1/user/login/credential", request -> {
            Store.User caller = caller(store, request);
            return caller == null ? Reply.notSignedIn() : Reply.login(true, store.newCredential(caller));
        });
        server.route("GET", "v1/basic/authcode", request -> {
            String mobile = request.query("mobile");
            if (mobile == null || mobile.isEmpty()) {
                return Reply.error(BAD_REQUEST, "请输入手机号");
            }
            // check=true comes from registering: the number must be new. false comes from resetting
            // the password: the number must have a user.
            boolean registered = store.userByMobile(mobile) != null;
            if ("true".equals(request.query("check")) == registered) {
                return registered ? Reply.error(MOBILE_REGISTERED, "该手机号已注册") : mobileUnknown();
            }
            store.newSmsCode(mobile);
            return Reply.login(true, null);
        });
        server.route("POST", "v1/user/register", request -> {
            RegisterInfo info = request.json(RegisterInfo.class);
            if (info == null || info.pwd == null || info.pwd.isEmpty()) {
                return Reply.error(BAD_REQUEST, "请输入密码");
            }
            if (!store.useSmsCode(info.mobile, info.code)) {
                return wrongCode();
            }
            Store.User user = store.register(info.mobile, info.pwd);
            return user == null ? Reply.error(MOBILE_REGISTERED, "该手机号已注册") : Reply.login(user, null);
        });
        server.route("POST", "v1/user/login", request -> {
            LoginInfo info = request.json(LoginInfo.class);
            if (info == null || store.userByMobile(info.mobile) == null) {
                return mobileUnknown();
            }
            Store.User user = store.login(info.mobile, info.pwd);
            return user == null ? Reply.error(WRONG_PASSWORD, "密码错误") : Reply.login(user, null);
        });
        server.route("POST", "v1/user/partner/login", request -> {
            PartnerLoginInfo info = request.json(PartnerLoginInfo.class);
            String uid = info == null ? null : info.partnerUId != null ? info.partnerUId : info.openId;
            if (uid == null || uid.isEmpty() || info.partnerTypeId == null) {
                return Reply.error(BAD_REQUEST, "授权信息不完整");
            }
            return Reply.login(store.partnerUser(info.partnerTypeId + ":" + uid), null);
        });
        // A new password for a registered mobile, proven by an SMS code; signs that user in.
        server.route("POST", "v1/auth/renew", request -> {
            RegisterInfo info = request.json(RegisterInfo.class);
            Store.User user = info == null ? null : store.userByMobile(info.mobile);
            if (user == null) {
                return mobileUnknown();
            }
            if (info.pwd == null || info.pwd.isEmpty()) {
                return Reply.error(BAD_REQUEST, "请输入密码");
            }
            if (!store.useSmsCode(info.mobile, info.code)) {
                return wrongCode();
            }
            store.setPassword(user, info.pwd);
            store.newCredential(user);
            return Reply.login(user, null);
        });
        server.route("GET", "v1/user/info", request -> {
            Store.User caller = caller(store, request);
            return caller == null ? Reply.notSignedIn() : Reply.ok(store.withLive(caller));
        });
        // data.result true = another user has the nickname.
        server.route("POST", "v1/user/exist/nickname", request -> {
            Map<?, ?> body = request.json(Map.class);
            Object nickname = body == null ? null : body.get("nickname");
            return Reply.ok(store.nicknameTaken((String) nickname, caller(store, request)));
        });
        server.route("POST", "v1/user/info/update", request -> {
            Store.User caller = caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Store.User changes = request.json(Store.User.class);
            if (changes == null) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            return store.updateProfile(caller, changes) ? Reply.ok(true) : Reply.error(NICKNAME_TAKEN, "昵称已被使用");
        });
        // check=true (binding a new number) refuses a number another user has.
        server.route("GET", "v1/user/mobile/code", request -> {
            Store.User caller = caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            String mobile = request.query("mobile");
            if (mobile == null || mobile.isEmpty()) {
                return Reply.error(BAD_REQUEST, "请输入手机号");
            }
            if ("true".equals(request.query("check")) && usedByOther(store, mobile, caller)) {
                return mobileUsed();
            }
            if (store.smsCountToday(mobile) >= CODES_A_DAY) {
                return Reply.error(TOO_MANY_CODES, "同一个手机号一天最多只能申请" + CODES_A_DAY + "次验证码");
            }
            store.newSmsCode(mobile);
            return Reply.ok(true);
        });
        server.route("POST", "v1/user/mobile/bind", request -> {
            Store.User caller = caller(store, request);
            BindMobileBody body = request.json(BindMobileBody.class);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            if (body == null) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            // CheckMobileActivity sends the code alone, to re-verify the caller's own number.
            String mobile = body.mobile != null ? body.mobile : caller.mobile;
            if (usedByOther(store, mobile, caller)) {
                return mobileUsed();
            }
            if (!store.useSmsCode(mobile, body.code)) {
                return wrongCode();
            }
            store.setMobile(caller, mobile);
            return Reply.ok(true);
        });
        server.route("GET", "v1/auth/token", request -> {
            Store.User caller = caller(store, request);
            return caller == null ? Reply.notSignedIn() : Reply.ok(stsToken(store, request));
        });
    }

    static Store.User caller(Store store, Request request) {
        return store.caller(request.header("X-User-Id"), request.header("X-Credential"));
    }

    private static boolean usedByOther(Store store, String mobile, Store.User caller) {
        Store.User owner = store.userByMobile(mobile);
        return owner != null && owner != caller;
    }

    private static Map<String, Object> mobileUnknown() {
        return Reply.error(MOBILE_UNKNOWN, "该手机号未注册");
    }

    private static Map<String, Object> wrongCode() {
        return Reply.error(WRONG_CODE, "验证码错误");
    }

    private static Map<String, Object> mobileUsed() {
        return Reply.error(MOBILE_USED, "这个手机号已经被使用过啦");
    }

    /**
     * A storage token for the OSS stand-in (OssApi) on the host the app reached this server by; the
     * access key id is remembered so that uploads signed with it are taken.
     */
    private static AliStsToken stsToken(Store store, Request request) {
        AliStsToken token = new AliStsToken();
        token.access_key_id = "STS." + UUID.randomUUID().toString().replace("-", "");
        token.access_key_secret = UUID.randomUUID().toString().replace("-", "");
        token.token = UUID.randomUUID().toString();
        token.expire_time = System.currentTimeMillis() + TOKEN_LIFETIME;
        token.expiration = Instant.ofEpochMilli(token.expire_time).toString();
        token.endpoint = "http://" + request.header("Host");
        token.bucket = OssApi.BUCKET;
        store.addAccessKey(token.access_key_id);
        return token;
    }
}
