/*
 * Backs the settings screen: it sums and clears cache folders with RxJava chains, switches live
 * status on the server, reloads the user profile and reacts to results from screens it opened.
 * Each request type owns one slot of subscriptions and cancels its previous run before starting,
 * so repeated taps leave only the latest one alive. onReload cancels every slot and drops the
 * view.
 */
package com.calnotix.astraea.usercenter.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.StoragePaths;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.usercenter.contract.SettingsContract;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class SettingsPresenterImpl implements SettingsContract.SettingsPresenter {
    private SettingsContract.SettingsView view;
    private Context context;
    /**
     * Slot 0 holds the cache size chain, 1 the profile refresh, 2 the cache clear and 4 the live
     * status call.
     */
    private Subscription[] subscriptions;

    public SettingsPresenterImpl(Context context, SettingsContract.SettingsView view) {
        this.view = view;
        this.context = context;
        // The view receives this presenter before the subscription slots exist, so it must not
        // start a request from inside onResult.
        this.view.onResult(this);
        subscriptions = new Subscription[5];
    }

    @Override
    public void onReload() {
        RxUtil.unsubscribeAll(subscriptions);
        view = null;
    }

    @Override
    public void setLiveStatus(final CompoundButton buttonView, final boolean isChecked) {
        // A switch put back after a failure asks for the state already stored: nothing to send.
        if (isChecked == UserManager.getUser().live.live_status < 2) {
            return;
        }
        RxUtil.unsubscribe(subscriptions[4]);
        HashMap<String, Object> params = new HashMap<>();
        // Checked sends state 0 and unchecked sends 2, matching the live_status < 2 test above:
        // checking a switch stored as 2 sends 0, and success then stores 0.
        params.put("state", isChecked ? 0 : 2);

        subscriptions[4] = ApiHolder.getMainApi().updateLiveState(params).compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ bool_obj, int code) {
                        if (bool_obj != null && bool_obj.data != null && bool_obj.data.result != null
                                && bool_obj.data.result) {
                            UserManager.getUser().live.live_status = isChecked ? 0 : 2;
                            // Local state is updated only after the server agrees, and then
                            // RangeEvent 10007 is posted on the bus.
                            BusProvider.getInstance().post(new RangeEvent(10007));
                        } else {
                            // The server kept the old state, so the switch goes back to it.
                            buttonView.setChecked(!isChecked);
                            view.showMessage(bool_obj != null ? bool_obj.message
                                    : context.getString(R.string.network_error_msg), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    public void setView(SettingsContract.SettingsView view) {
        this.view = view;
    }

    @Override
    public void calculateCache() {
        RxUtil.unsubscribe(subscriptions[0]);
        // Besides the app's cache dir, the app folder and a kankan folder under public DCIM are
        // counted.
        final File[] files = new File[]{new File(StoragePaths.APP_DIR),
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/kankan")};
        // just emits the cache dir's entries and the two folders as two arrays. Each array is
        // flattened, missing entries are dropped, each entry is sized, and the sizes are folded
        // from 0L by LongPairCombiner. The result goes to LongItemCallback and errors go to
        // StackTraceLogger.
        subscriptions[0] = Observable.just(context.getCacheDir().listFiles(), files).flatMap(FileArrayToObservable.getInstance())
                .filter(FileExistsFilter.getInstance()).map(FileSizeMapper.create(this)).reduce(0L, LongPairCombiner.getInstance())
                .compose(RxUtil.ioMainTransformer()).subscribe(LongItemCallback.create(this), StackTraceLogger.getInstance());
    }

    /**
     * Adds two boxed longs; a null argument throws on unboxing.
     */
    static Long sum(Long a, Long b) {
        return a + b;
    }

    /**
     * Package-private so callback classes in this package can show a byte count as formatted text.
     */
    void showSize(Long size) {
        view.showCacheSize(formatSize(size));
    }

    @Override
    public void refreshUser() {
        RxUtil.unsubscribe(subscriptions[1]);
        subscriptions[1] = ApiHolder.getMainApi().getUserInfo().compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {
                    @Override
                    public void onResult(Messages.USER_OBJ infoObj, int code) {
                        if (infoObj != null && infoObj.data != null && infoObj.data.result != null) {
                            // The role is compared before saveUser replaces the stored user, and a
                            // change posts RangeEvent 10003 with the new role.
                            if (UserManager.getUser().role_id != infoObj.data.result.role_id)
                                BusProvider.getInstance().post(new RangeEvent(10003, infoObj.data.result.role_id));
                            // The fetched user replaces the stored one, so userType, user_id and
                            // credential are copied over to keep the local values.
                            infoObj.data.result.userType = UserManager.getUser().userType;
                            infoObj.data.result.user_id = UserManager.getUser().user_id;
                            infoObj.data.result.credential = UserManager.getUser().credential;
                            UserManager.saveUser(infoObj.data.result);
                            view.onUserInfoUpdated();
                            view.onRoleChanged(infoObj.data.result.role_id);
                        }
                    }
                });
    }

    @Override
    public void clearCache() {
        view.setLoading(true, "\u6b63\u5728\u6e05\u7406\u7f13\u5b58\uff0c\u8bf7\u7a0d\u5019...");
        RxUtil.unsubscribe(subscriptions[2]);
        // Only the cache dir entries and the app folder are cleared. Each file from
        // FileArrayToObservable2 goes through FileAction in doOnNext, so onNext has nothing left
        // to do.
        subscriptions[2] = Observable.just(context.getCacheDir().listFiles(), new File[]{new File(StoragePaths.APP_DIR)})
                .flatMap(FileArrayToObservable2.getInstance()).doOnNext(FileAction.create(this)).compose(RxUtil.ioMainTransformer())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                        view.setLoading(false, "");
                        view.showMessage("\u6e05\u7406\u5b8c\u6bd5", Toast.LENGTH_SHORT);
                        view.showCacheSize("0 KB");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.setLoading(false, "");
                        view.showMessage("\u6e05\u7406\u65f6\u53d1\u751f\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG);
                        // After an error, the size is measured again so the screen shows what is
                        // left.
                        calculateCache();
                    }

                    @Override
                    public void onNext(File file) {

                    }
                });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results act. Codes 1002 and 10010 both refresh the user view, 111
        // re-reads the stored role, and 116 passes the "size" extra, or 0 when it is absent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1002) {
                view.onUserInfoUpdated();
            } else if (requestCode == 111) {
                view.onRoleChanged(UserManager.getUser().role_id);
            } else if (requestCode == 10010) {
                view.onUserInfoUpdated();
            } else if (requestCode == 116) {
                view.onSizeSelected(data.getIntExtra("size", 0));
            }
        }
    }

    /**
     * A file's length, or the sum of file lengths below a directory, recursing into subfolders.
     */
    long calculateSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a missing entry or a read error, which then counts as 0
        // bytes. A folder with a 100-byte file and a subfolder holding 50 bytes totals 150.
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + calculateSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        }
        return size;
    }

    private String formatSize(long size) {
        // Divides by 1024 until the value drops below 1024: 500 gives "500 B", 1536 gives "1.5
        // KB", and 1024 gives "1 KB" since #.## drops zero decimals. DecimalFormat uses the
        // default locale, so the decimal mark may be a comma.
        String[] units = new String[]{"# B", "#.## KB", "#.## MB", "#.## GB", "#.## TB"};
        double value = size;
        for (int i = 0; i < units.length; i++) {
            if (value < 1024) {
                return new DecimalFormat(units[i]).format(value);
            } else {
                value = value / 1024;
            }
        }
        return new DecimalFormat(units[units.length - 1]).format(value);
    }

    final void deleteRecursively(final File file) {
        // Children go first because File.delete fails on a non-empty directory. Each subfolder is
        // emptied and then removed, and finally the given file itself is removed.
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    deleteRecursively(fileList[i]);
                }
                fileList[i].delete();
            }
        }
        file.delete();
    }
}
