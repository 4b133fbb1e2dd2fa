/*
 * Sends analytics events to the MobclickAgent SDK and uploads event files from the app's files
 * directory to the server's log endpoint in the background. init creates the single instance,
 * configures the agent and starts an upload loop driven by a Handler. logEvent and logEventById
 * then report named events, with optional key-value pairs, using the stored application context.
 * On its first run, the loop checks a leftover queue directory. It then repeatedly lists the event
 * directory and uploads one file at a time, deleting each file the server accepts. One-second and
 * two-minute delays pace the steps.
 */
package com.calnotix.astraea.eventlog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.JsonUtils;
import com.teldalin.astraealib.util.Logger;
import com.teldalin.astraealib.util.NetworkUtils;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.model.entity.EventCollection;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserEvent;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventLogger {
    /**
     * Created once by init and read by logEvent; it keeps the application context rather than the
     * Context passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private static EventLogger instance = null;

    /**
     * Field initializers, including handler and uploadTask, have already run when this body
     * starts, so the post at the end is valid. The Handler binds to the Looper of the thread
     * calling init, which must have one, and every upload step runs on that thread.
     */
    @SuppressLint("HardwareIds")
    private EventLogger(Context context) {
        this.appContext = context.getApplicationContext();
        // Turns on debug mode and encryption. Automatic activity duration tracking is turned off,
        // so pages are reported through pageStart and pageEnd.
        com.umeng.analytics.MobclickAgent.setDebugMode(true);
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
        com.umeng.analytics.MobclickAgent.enableEncrypt(true);
        // If reading the device id fails, the error is printed and androidId stays null.
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned before the first post, because every upload step builds its paths from
        // filesDir.
        filesDir = context.getFilesDir().getAbsolutePath();
        handler.post(uploadTask);
    }

    private Context appContext;
    private String androidId;

    private Handler handler = new Handler();
    private Runnable uploadTask = new Runnable() {
        // The current round's file list; null means a new listing is due.
        private File[] files;

        // Position in files of the next entry to handle.
        private int index = 0;

        // Ensures the queue directory is checked only on the first run.
        private boolean queueLoaded = false;

        private void loadQueue() {
            // A leftover queue directory is uploaded as the first round. If listFiles returns null
            // for it, the directory is deleted; File.delete removes a directory only when it is
            // empty.
            File oldQueue = new File(filesDir + "/queue/");
            if (oldQueue.exists()) {
                files = oldQueue.listFiles();
                if (files == null) {
                    oldQueue.delete();
                }
            }
        }

        @Override
        public void run() {
            if (!queueLoaded) {
                queueLoaded = true;
                loadQueue();
            }
            // With no list, the event directory is listed and uploading starts one second later.
            // If that directory is missing, listFiles gives null, and the listing is retried every
            // second.
            if (files == null) {
                index = 0;
                files = new File(filesDir + "/event/").listFiles();
                handler.postDelayed(this, 1000);
            } else {
                uploadNext();
            }
        }

        private void uploadNext() {
            if (NetworkUtils.isConnected()) {
                if (index < files.length) {
                    // Non-file entries are skipped after a one-second pause.
                    if (files[index].isFile()) {
                        uploadFile(files[index]);
                        // index advances while this message is still running, so the next run,
                        // which is posted by uploadFile, always sees the following file.
                        index++;
                    } else {
                        index++;
                        handler.postDelayed(this, 1000);
                    }
                } else {
                    //一轮上传结束
                    files = null;
                    handler.postDelayed(this, 2 * 60 * 1000);
                }
            } else {
                // When offline, the list and index are kept, so the round resumes at the same file
                // after two minutes.
                handler.postDelayed(this, 2 * 60 * 1000);
            }
        }

        private void uploadFile(final File file) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // Reads available() minus one bytes and wraps them as {"dataCollection":[...]}.
                // For example, a 51-byte file sends its first 50 bytes. A file of one byte or less
                // is deleted without being sent.
                int len = fis.available() - 1;
                if (len > 0) {
                    byte[] content = new byte[len];
                    fis.read(content, 0, len);
                    StringBuilder payload = new StringBuilder();
                    payload.append("{\"dataCollection\":[");
                    payload.append(new String(content, 0, len));
                    payload.append("]}");
                    Logger.debug(getClass(), payload.toString());
                    // The parsed EventCollection is submitted on the io scheduler. The next step
                    // is posted from the response, one second later.
                    ApiHolder.getMainApi().submitLog(JsonUtils.<EventCollection>fromJson(payload.toString(), EventCollection.class))
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .subscribe(new ResultSubscriber<Messages.LOGIN_BOOL_OBJ>() {

                                @Override
                                public void onResult(Messages.LOGIN_BOOL_OBJ data, int result) {
                                    if (data != null) {
                                        // The file is deleted only when the response body is true;
                                        // otherwise it is kept and retried in a later round.
                                        if (data.data != null && data.data) {
                                            file.delete();
                                        }
                                    }
                                    handler.postDelayed(uploadTask, 1000);
                                }
                            });
                } else {
                    file.delete();
                    handler.postDelayed(uploadTask, 1000);
                }
            } catch (Exception e) {
                // On a read or parse failure the file is kept, and the loop moves to the next file
                // after one second.
                e.printStackTrace();
                handler.postDelayed(uploadTask, 1000);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private int counter = 0;

    private String sessionId = UUID.randomUUID().toString();
    private String filesDir;
    private long startTime = System.currentTimeMillis();

    /**
     * Only the first call creates the instance; later calls are ignored, whatever Context they
     * pass.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new EventLogger(context);
        }
    }

    /**
     * 上报一个event
     *
     * @param event  event的表示
     * @param params 自定义参数（Key-Value键值对）
     */
    public static void logEvent(String event, Object... params) {
        // init must have run before any call, because instance.appContext is read below.
        Logger.info("EventLogger", event);
        UserEvent userEvent = new UserEvent();
        userEvent.event = event;
        // Parameters come as key-value pairs. For example, ("page", "home", "n", 3) sends
        // {page=home, n=3}. An odd count such as ("page") drops every parameter and sends the bare
        // event.
        if (params != null && params.length > 0 && params.length % 2 == 0) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < params.length; i += 2) {
                // A pair whose key is not a String is left out while the rest still go out. For
                // example, (1, "a", "k", "v") sends {k=v}.
                if (params[i] instanceof String)
                    map.put((String) params[i], params[i + 1]);
            }
            userEvent.param = map;
            sendEventWithParams(instance.appContext, event, map);
        } else {
            sendEvent(instance.appContext, event);
        }
    }

    /**
     * 不带参数上报
     *
     * @param eventId 事件Id.
     */
    private static void sendEvent(Context context, String eventId) {
        com.umeng.analytics.MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 带参数上报
     * Map可以像下面这样生成，并用来存放动态的参数。
     * <pre>
     * Map<String, String> map = new HashMap<String, String>();
     * map.put("key", "value");
     * </pre>
     *
     * @param eventId    事件Id.
     * @param attributes 动态参数
     */
    private static void sendEventWithParams(Context context, String eventId, Map attributes) {
        com.umeng.analytics.MobclickAgent.onEvent(context, eventId, attributes);
    }

    /**
     * 上报一个event
     *
     * @param event  event的标示
     * @param params 自定义参数（key-value键值对）
     */
    public static void logEventById(int event, Object... params) {
        // The numeric id becomes its decimal string, so 4003 is reported as the event "4003".
        logEvent(String.valueOf(event), params);
    }

    /**
     * Forwards to the agent's session tracking; pair it with trackPause in the same activity's
     * onPause.
     */
    public static void trackResume(Activity activity) {
        Logger.info("EventLogger", "onResume " + activity.getClass().getSimpleName());
        com.umeng.analytics.MobclickAgent.onResume(activity);
    }

    public static void trackPause(Activity activity) {
        Logger.info("EventLogger", "onPause " + activity.getClass().getSimpleName());
        com.umeng.analytics.MobclickAgent.onPause(activity);
    }

    /**
     * Call pageStart and pageEnd with the same name, so the agent can match the interval that
     * automatic activity tracking no longer records.
     */
    public static void pageStart(String activityName) {
        Logger.info("EventLogger", "onPageStart " + activityName);
        com.umeng.analytics.MobclickAgent.onPageStart(activityName);
    }

    public static void pageEnd(String activityName) {
        Logger.info("EventLogger", "onPageEnd " + activityName);
        com.umeng.analytics.MobclickAgent.onPageEnd(activityName);
    }
}
