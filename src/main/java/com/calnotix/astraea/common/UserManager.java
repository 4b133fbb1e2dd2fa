/*
 * Keeps one process-wide login session and exposes it through static calls. init builds a Session,
 * which registers for connection state changes, loads the saved user and starts a login; states
 * 100 or 101 retry login while loginState is 0. A login either registers the device as a guest or
 * confirms the stored credential, and on success writes the user id and credential into AuthConfig
 * and the user store. Results reach callers through ResultCallback, or through bus events for user
 * info fetches. init must come before the other session calls, and release undoes it.
 */
package com.calnotix.astraea.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.teldalin.astraealib.AuthConfig;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ConnectionManager;
import com.teldalin.astraealib.util.FileUtils;
import com.teldalin.astraealib.util.JsonUtils;
import com.teldalin.astraealib.util.PermissionUtils;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.a.LoginApi;
import com.calnotix.astraea.common.event.ResultEvent;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.dao.UserInfoDao;
import com.calnotix.astraea.model.entity.AliStsToken;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

import java.util.HashMap;

public class UserManager {

    /**
     * The single session: null until init and again after release. Every method except init,
     * release, isGuest and initChat throws through checkInit while it is null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Session session = null;

    /**
     * ConnectionManager is initialised before the Session is built because the Session constructor
     * adds a listener to it and asks whether it is connected; a second call keeps the existing
     * session.
     */
    public static void init(Context context) {
        // init conn mgr
        ConnectionManager.init(context);
        if (session == null) {
            session = new Session(context);
        }
    }

    /**
     * Destroys the session first (listener removed, tasks cancelled, pending callback dropped),
     * then clears the field so init can build a fresh one, and only then releases
     * ConnectionManager.
     */
    public static void release() {
        if (session != null) {
            session.destroy();
            session = null;
        }
        ConnectionManager.release();
    }

    public static UserInfo getUser() {
        checkInit();
        return session.user;
    }

    public static void refresh() {
        checkInit();
        session.reloadAccount();
    }

    /**
     * Saves the user to userStore (refresh=true) and, for a guest, fetches its info (fetchInfo=true).
     */
    public static void setUser(UserInfo user) {
        checkInit();
        session.setUser(user, true);
    }

    /**
     * Hands its flag to Session as fetchInfo and fixes refresh to false, so this overload never
     * saves the user to userStore; a true flag only starts a server fetch when the user is a
     * guest.
     */
    public static void setUser(UserInfo user, boolean refresh) {
        checkInit();
        session.setUser(user, false, refresh);
    }

    /**
     * Replaces the user in memory and in userStore without changing loginState, AuthConfig or the
     * saved id.
     */
    public static void saveUser(UserInfo user) {
        checkInit();
        session.replaceUser(user);
    }

    public static boolean isGuest() {
        // Skips checkInit: before init or after release it reports true, treating the absent
        // session as a guest.
        return session == null || session.user.isGuest();
    }

    public static void checkLogin(ResultCallback<Boolean> callback) {
        checkInit();
        // Starts a login when loginState is 0 or AuthConfig reports invalid; otherwise it answers
        // true at once, including while a login request is still in flight with state 1.
        if (session.loginState == 0 || !AuthConfig.isValid()) {
            session.ensureLogin(callback);
        } else {
            callback.onResult(true);
        }
    }


    public static void initChat(Context context) {
        // Needs no session; only the application context is passed to ImManager.
        ImManager.reconnect(context.getApplicationContext());
    }

    private static void checkInit() {
        if (session == null) {
            throw new IllegalStateException("method init is not called");
        }
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Mutable login state behind the static facade. loginState goes from 0 to 1 when a login
     * request is subscribed, to 2 on success through setUser or onCredentialUpdated, and back to 0
     * on a failed response. Request callbacks come through RxUtil's transformers and so run on the
     * Android main thread.
     */
    static class Session {

        /**
         * Holds the application context only, so the static session keeps no Activity alive.
         */
        final Context appContext;

        ConnectionManager.Listener listener;
        UserInfoDao userStore;
        LoginApi api;
        /**
         * Slot 0 holds the current login request, 1 the user-info fetch and 2 the token fetch.
         * fetchUserInfo and refreshToken cancel the previous handle first, the login methods just
         * overwrite slot 0, and cancelTasks sweeps every slot.
         */
        Subscription[] tasks = new Subscription[5];

        UserInfo user;
        int loginState = 0;
        /**
         * Set by the latest ensureLogin while connected, called once with the outcome and then
         * cleared; a later ensureLogin replaces it, so the earlier caller gets no answer.
         */
        ResultCallback<Boolean> pendingCallback;

        Session(Context context) {
            appContext = context.getApplicationContext();
            listener = SessionStateListener.wrap(this);
            ConnectionManager.addListener(listener);
            userStore = UserInfoDao.getInstance(context);
            // Loads the user under the saved id, defaulting to AuthConfig.guestId when none is
            // saved, and mirrors its id into AuthConfig.
            user = userStore.getUserInfo(PermissionUtils.getUserId(context, AuthConfig.guestId));
            AuthConfig.userId = user.user_id;
            // Only a non-empty stored credential overwrites AuthConfig.credential; otherwise the
            // existing value stays.
            if (user.credential != null && user.credential.length() > 0) {
                AuthConfig.credential = user.credential;
            }
            api = ApiHolder.getLoginApi();
            // Starts a login right away without a callback; if offline, nothing happens until
            // onStateChanged retries.
            ensureLogin(null);
        }

        void onStateChanged(int state) {
            // Only states 100 and 101 retry, and only while loginState is 0, so repeated
            // notifications during a running or finished login start no second request.
            if ((state == 100 ||
                state == 101) &&
                loginState == 0) {
                ensureLogin(null);
            }
        }

        void destroy() {
            ConnectionManager.removeListener(listener);
            cancelTasks();
            pendingCallback = null;
        }

        void ensureLogin(ResultCallback<Boolean> callback) {
            // Offline: answers false at once and leaves loginState unchanged, so a later state
            // change can retry.
            if (ConnectionManager.isConnected()) {
                this.pendingCallback = callback;
                // With no credential the device registers as a guest; only null counts here, so an
                // empty string still goes to credential login.
                if (user.credential == null) {
                    loginAsGuest();
                } else {
                    loginWithCredential();
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

        /**
         * Confirms the stored credential with the server. On success onCredentialUpdated moves to
         * state 2, on a null response state drops to 0, and either way the pending callback gets
         * the outcome once.
         */
        void loginWithCredential() {
            tasks[0] = api.getLoginCredential().compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.LOGIN_BOOL_STR>() {
                    @Override
                    public void onResult(Messages.LOGIN_BOOL_STR response, int code) {
                        final boolean success = response != null;
                        if (success) {
                            onCredentialUpdated(response.attached);
                        } else {
                            loginState = 0;
                        }
                        if (pendingCallback != null) {
                            pendingCallback.onResult(success);
                            pendingCallback = null;
                        }
                    }
                });
            // The value 1 is what onCredentialUpdated checks to decide whether to refresh the
            // image token.
            loginState = 1;
        }

        /**
         * Registers the device. On success the returned user is tagged with type 1002, its id is
         * stored as the guest id, and it is adopted through setUser with refresh on: saved to
         * userStore, credentials written, state 2, and its info fetched if isGuest reports true.
         */
        void loginAsGuest() {
            tasks[0] = api.registerDevice().compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.LOGIN_USER_OBJ>() {
                    @Override
                    public void onResult(Messages.LOGIN_USER_OBJ response, int code) {
                        tasks[0] = null;
                        // A response without data counts as failure, the same as no response.
                        boolean success = response != null && response.data != null;
                        if (success) {
                            UserInfo user = response.data;
                            user.userType = 1002;
                            PermissionUtils.saveGuestId(appContext, user.user_id);
                            setUser(user, true);
                        } else {
                            loginState = 0;
                        }
                        if (pendingCallback != null) {
                            pendingCallback.onResult(success);
                            pendingCallback = null;
                        }
                    }
                });
            loginState = 1;
        }

        /**
         * Switches to whichever account is now saved. It logs out of chat, asks the server to set
         * live state 2 if the current user's live status is anything else (the result is ignored),
         * then reloads the user from userStore by the saved id.
         */
        void reloadAccount() {
            ImManager.logout();
            if (user.live != null && user.live.live_status != 2) {
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put("state", 2);
                ApiHolder.getMainApi().updateLiveState(paramMap)
                    .compose(RxUtil.ioMainTransformer())
                    .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                        @Override
                        public void onResult(Messages.BOOL_OBJ response, int code) {
                        }
                    });
            }
            final String id = PermissionUtils.getUserId(appContext, null);
            // With no saved id, falls back to the device's saved guest and persists it as the
            // current user.
            if (id == null) {
                final String newId = PermissionUtils.getGuestId(appContext, AuthConfig.guestId);
                user = userStore.getUserInfo(newId);
                PermissionUtils.saveUserId(appContext, newId);
                AuthConfig.userId = newId;
                // Unlike saveCredentials this does not go through AuthConfig.userId twice, but it
                // likewise copies the credential even when null.
                AuthConfig.credential = user.credential;
            } else {
                user = userStore.getUserInfo(id);
                // Rewrites the same id and syncs AuthConfig with the stored credential; loginState
                // is left as it was.
                saveCredentials(user.user_id, user.credential);
            }
        }

        void setUser(UserInfo user, boolean refresh) {
            setUser(user, refresh, true);
        }

        /**
         * Adopts a user as logged in: state 2, id and credential written out, an optional server
         * fetch for guests and an optional save to userStore. setUser(u, true) runs every step;
         * UserManager.setUser(u, false) only sets the state and credentials.
         */
        void setUser(UserInfo user, boolean refresh, boolean fetchInfo) {
            this.user = user;
            loginState = 2;
            saveCredentials(user.user_id, user.credential);
            if (user.isGuest() && fetchInfo) {
                fetchUserInfo();
            }
            if (refresh) {
                userStore.saveUserInfo(user);
            }
        }

        void fetchUserInfo() {
            // Cancels any earlier fetch so only the newest answer updates the user.
            RxUtil.unsubscribe(tasks[1]);
            tasks[1] = ApiHolder.getMainApi().getUserInfo()
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {
                    @Override
                    public void onResult(Messages.USER_OBJ response, int code) {
                        tasks[1] = null;
                        if (response != null) {
                            if (response.data != null &&
                                response.data.result != null &&
                                response.data.result.nickname != null) {
                                // from server
                                response.data.result.userType = 1003;
                                // The server record takes the current user's credential before
                                // saving, so the stored record keeps the credential of the user it
                                // replaces.
                                response.data.result.credential = user.credential;
                                userStore.saveUserInfo(response.data.result);
                                user = response.data.result;
                                BusProvider.getInstance().post(new UserUpdateEvent(response.data.result, true));
                                return;
                            }
                            // A response without a nickname posts 0, and no response posts -1, so
                            // listeners can tell the two apart.
                            BusProvider.getInstance().post(new ResultEvent(0));
                        } else {
                            BusProvider.getInstance().post(new ResultEvent(-1));
                        }
                    }
                });
        }

        void replaceUser(UserInfo user) {
            this.user = user;
            userStore.saveUserInfo(user);
        }

        /**
         * Persists the id and mirrors the id and credential into AuthConfig; a null credential is
         * copied as is.
         */
        void saveCredentials(String id, String credential) {
            PermissionUtils.saveUserId(appContext, id);
            AuthConfig.userId = id;
            AuthConfig.credential = credential;
        }

        /**
         * Finishes a credential login. It refreshes the image token only on the step from 1 to 2,
         * adopts a new credential, and connects chat for non-guests.
         */
        void onCredentialUpdated(String credential) {
            if (loginState == 1) {
                refreshToken();
            }
            loginState = 2;
            // Example: if the server returns an empty string or the same string as
            // AuthConfig.credential, nothing is written to the user or the store.
            if (credential != null && credential.length() > 0 &&
                !TextUtils.equals(credential, AuthConfig.credential)) {
                AuthConfig.credential = credential;
                user.credential = credential;
                userStore.updateCredential(user.user_id, credential);
            }
            if (!user.isGuest()) {
                initChat(appContext);
            }
        }

        /**
         * Only users with role_id above 0 keep a token. A cached token in img_token.json is reused
         * until System.currentTimeMillis() reaches its expire_time; a missing or unreadable file
         * counts as no token and triggers a fetch.
         */
        private void refreshToken() {
            if (user.role_id > 0) {
                AliStsToken token;
                try {
                    token = JsonUtils.fromJson(FileUtils.readFile(appContext, "img_token.json"), AliStsToken.class);
                } catch (Exception e) {
                    token = null;
                    e.printStackTrace();
                }
                if (token == null || System.currentTimeMillis() >= token.expire_time) {
                    RxUtil.unsubscribe(tasks[2]);
                    // Runs on the io scheduler with no observeOn and no retry, so the callback and
                    // file write happen off the main thread; a null response leaves the old file
                    // in place.
                    tasks[2] = ApiHolder.getMainApi().getAliToken()
                        .subscribeOn(Schedulers.io()).map(TokenExtractor.getInstance())
                        .subscribe(new ResultSubscriber<AliStsToken>() {
                            @Override
                            public void onResult(AliStsToken response, int code) {
                                if (response != null) {
                                    FileUtils.writeFile(appContext, "img_token.json",
                                        JsonUtils.toJson(response));
                                }
                            }
                        });
                }
            }
        }

        /**
         * Used by TokenExtractor in refreshToken's map step; it reads data.result with no null
         * checks.
         */
        static AliStsToken extractToken(Messages.ALI_TOKEN_OBJ tokenObj) {
            return tokenObj.data.result;
        }

        void cancelTasks() {
            // Emits all five slots, nulls included, through UnsubscribeAction; RxUtil.unsubscribe
            // skips null and already-cancelled entries, and the slots keep their handles
            // afterwards.
            Observable.from(tasks).doOnNext(UnsubscribeAction.getInstance()).subscribe();
        }

    }
}
