/*
 * Base for the platform handlers that the login or share activity drives. Before that activity
 * starts, startRequest sets the static pendingRequest, which carries the caller's callback, the
 * platform type and any share params. Constructing a handler finishes the activity when no request
 * is pending; otherwise it keeps the activity and calls the subclass's start. deliverResult and
 * finishWithResult clear the callback before calling it, so a request reports at most once, and
 * onDestroy recycles any share image and drops the request. Static helpers turn token lifetimes
 * into expiry times, check installed packages, hex-encode signatures and save bitmaps as JPEG
 * files.
 */
package com.teldalin.athena.social.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.teldalin.astraealib.util.HashUtils;
import com.teldalin.athena.social.ShareParams;
import com.teldalin.athena.social.SocialCallback;
import com.calnotix.astraea.social.bean.SLoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public abstract class LoginHandler {
    protected Activity activity;
    protected SLoginInfo loginInfo;
    /**
     * Shared by all handler instances: startRequest replaces it, onDestroy clears it, and the
     * constructor reads it to decide whether to start.
     */
    public static PendingRequest pendingRequest;
    // 256 login, 257 user info, 258 share
    protected int stage;

    /**
     * start runs inside this constructor, so any subclass field initializers are assigned only
     * after start returns.
     */
    public LoginHandler(final Activity a) {
        if (LoginHandler.pendingRequest == null) {
            a.finish();
        }
        else {
            this.activity = a;
            this.start();
        }
    }

    protected abstract void start();

    /**
     * The callback is cleared before the call so that a later result for the same request is
     * dropped; unlike finishWithResult, this leaves the activity open.
     */
    public void deliverResult(final Object obj, final int n) {
        if (LoginHandler.pendingRequest != null && LoginHandler.pendingRequest.callback != null) {
            final SocialCallback callback = LoginHandler.pendingRequest.callback;
            pendingRequest.callback = null;
            callback.onResult(obj, n);
        }
    }

    protected void finishWithResult(final Object obj, final int n) {
        if (LoginHandler.pendingRequest != null && LoginHandler.pendingRequest.callback != null) {
            final SocialCallback callback = LoginHandler.pendingRequest.callback;
            pendingRequest.callback = null;
            callback.onResult(obj, n);
        }
        // The guard skips finish when the activity is already closing, so a second result path
        // does not finish it twice.
        if (!this.activity.isFinishing()) {
            this.activity.finish();
        }
    }

    public void onResume() {
    }

    public void onNewIntent(final Intent intent) {
    }

    public void onDestroy() {
        // Recycling here frees the share bitmap when the activity ends; clearing the request means
        // a handler built later without a new startRequest finishes its activity at once.
        if (pendingRequest != null && pendingRequest.shareParams != null) {
            pendingRequest.shareParams.recycleImage();
        }
        pendingRequest = null;
    }

    public void onActivityResult(final int n, final int n2, final Intent intent) {
    }

    // Absolute expiry time in milliseconds, one minute before the given lifetime ends.
    public static long toExpiryTime(final long n) {
        // With a lifetime of 7200 seconds this gives now + 7,200,000 - 60,000 ms, so the token
        // counts as expired one minute early; a lifetime under 60 seconds yields a time already
        // past.
        return System.currentTimeMillis() + 1000L * n - 60000L;
    }

    public static long parseExpiryTime(final String s) {
        // Throws NumberFormatException on a non-numeric string; QqLoginHandler passes the
        // expires_in text from the login response.
        return toExpiryTime(Long.parseLong(s));
    }

    public static boolean isAppInstalled(final Context context, final String s) {
        boolean installed = false;
        try {
            // Any exception counts as not installed, not only a missing package.
            context.getPackageManager().getApplicationInfo(s, 128);
            installed = true;
        }
        catch (Exception ex) {
            installed = false;
        }
        return installed;
    }

    public static String getSignatureHash(final Context context, final String s) {
        String hexString = "";
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(s, 64);
            // Only the first signature with non-null bytes is converted by HashUtils.toHexString;
            // an unknown package leaves the result as the initial value.
            for (int i = 0; i < packageInfo.signatures.length; ++i) {
                final byte[] byteArray = packageInfo.signatures[i].toByteArray();
                if (byteArray != null) {
                    hexString = HashUtils.toHexString(byteArray);
                    break;
                }
            }
        }
        catch (PackageManager.NameNotFoundException ex) {}
        return hexString;
    }

    public static String saveBitmapToCache(final Bitmap bitmap) {
        String format;
        try {
            // The file name is the current time in hex, so two saves within the same millisecond
            // target the same file.
            final String string = Environment.getExternalStorageDirectory().getAbsolutePath() + "/teldalin/cache/";
            final File file = new File(string);
            if (!file.exists()) {
                file.mkdirs();
            }
            format = String.format(Locale.ROOT, "%s%x.jpeg", string, System.currentTimeMillis());
            final FileOutputStream fileOutputStream = new FileOutputStream(new File(format));
            // Any exception, whether from creating the directory or stream, from compressing or
            // from closing, returns null instead of a path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        }
        catch (Exception ex) {
            format = null;
        }
        return format;
    }

    public static void startRequest(final int loginType, final SocialCallback callback) {
        // Recycles the earlier request's share image before replacing it, so an unfinished earlier
        // share does not keep its bitmap.
        if (LoginHandler.pendingRequest != null && LoginHandler.pendingRequest.shareParams != null) {
            pendingRequest.shareParams.recycleImage();
        }
        LoginHandler.pendingRequest = new PendingRequest(loginType, callback);
    }

    public static class PendingRequest {
        public SocialCallback callback;
        public int loginType;
        public ShareParams shareParams;
        /**
         * QqLoginHandler sends cflag 1 when this is 1, and cflag 2 for any other value, including
         * the default 0.
         */
        public int shareFlag;
        
        public PendingRequest(final int loginType, final SocialCallback callback) {
            this.loginType = loginType;
            this.callback = callback;
        }
    }
}
