// Stand-in for RongCloud's IM SDK 2.x (io.rong.imlib.RongIMClient): a small in-process IM client.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the connection and, per signed-in user, the conversations in memory. There is no server:
 * a token names its user ("imtoken:&lt;userId&gt;:&lt;random&gt;", as the app's backend issues them) and
 * messages from other users come in through {@link #deliver}. Every callback runs on the main
 * thread, posted after the call returns.
 */
public class RongIMClient {
    private static RongIMClient instance = new RongIMClient();

    private final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private final Map<String, Map<String, Entry>> stores = new HashMap<>();
    private final List<Message> pending = new ArrayList<>();
    private final List<Message> sent = new ArrayList<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    private String currentUserId;

    private RongIMClient() {
        registerMessageType(TextMessage.class);
    }

    /** Starts from a clean client: nothing registered or stored, not connected. */
    public static void init() {
        instance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A type is known by its {@link MessageTag} value; it needs a public byte[] constructor. */
    public void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new IllegalArgumentException(type + " has no @MessageTag");
        try {
            type.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type + " has no byte[] constructor", e);
        }
        types.put(tag.value(), type);
    }

    /** Messages delivered while disconnected arrive after this succeeds. */
    public void connect(String token, final ConnectCallback callback) {
        String[] parts = token == null ? new String[0] : token.split(":", 3);
        final String userId = parts.length == 3 && "imtoken".equals(parts[0]) && !parts[1].isEmpty()
                && !parts[2].isEmpty() ? parts[1] : null;
        post(() -> {
            if (userId == null) {
                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                callback.onTokenIncorrect();
                return;
            }
            currentUserId = userId;
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            callback.onSuccess(userId);
            List<Message> waiting = new ArrayList<>(pending);
            pending.clear();
            for (int i = 0; i < waiting.size(); i++) {
                receive(waiting.get(i), waiting.size() - 1 - i);
            }
        });
    }

    public void logout() {
        currentUserId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Test hook for what the server would push: e.g. KICKED_OFFLINE_BY_OTHER_CLIENT when the same
     * user signs in elsewhere. Sending fails until the next successful connect.
     */
    public void raiseConnectionStatus(ConnectionStatusListener.ConnectionStatus status) {
        setStatus(status);
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus status) {
        this.status = status;
        post(() -> {
            if (statusListener != null) statusListener.onChanged(status);
        });
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /**
     * Stores the message (if its tag says so) before returning; then onAttached and onSuccess, or
     * onError when not connected, the type is not registered or it does not encode.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        MessageContent content = message.getContent();
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        final ErrorCode error = status != ConnectionStatusListener.ConnectionStatus.CONNECTED ? ErrorCode.NOT_CONNECTED
                : tag == null || types.get(tag.value()) != content.getClass() || content.encode() == null
                ? ErrorCode.UNKNOWN_MESSAGE_TYPE : null;
        if (tag != null && (tag.flag() & 1) != 0) store(message, false);
        sent.add(message);
        post(() -> {
            callback.onAttached(message);
            if (error == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, error);
            }
        });
    }

    /**
     * Test hook: a message from another user reaches the signed-in one. The content goes through
     * its encode() bytes and the registered class's byte[] constructor, like on the wire. The
     * conversation's target is the sender (private and customer-service chats). Returns the received message, or null when
     * its type is not registered (it is then dropped). While disconnected it waits for connect.
     */
    public Message deliver(Conversation.ConversationType type, String senderUserId, MessageContent content,
                           long sentTime) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        Class<? extends MessageContent> registered = tag == null ? null : types.get(tag.value());
        if (registered == null) return null;
        Message message;
        try {
            message = Message.obtain(senderUserId, type, registered.getConstructor(byte[].class)
                    .newInstance((Object) content.encode()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentTime(sentTime);
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            receive(message, 0);
        } else {
            pending.add(message);
        }
        return message;
    }

    private void receive(final Message message, final int left) {
        int flag = message.getContent().getClass().getAnnotation(MessageTag.class).flag();
        post(() -> {
            if (receiveListener != null) receiveListener.onReceived(message, left);
        });
        if ((flag & 1) != 0) store(message, (flag & 2) != 0);
    }

    private void store(Message message, boolean counted) {
        Entry entry = entry(message.getConversationType(), message.getTargetId(), true);
        entry.messages.add(message);
        if (counted) entry.unread++;
        changed();
    }

    private Entry entry(Conversation.ConversationType type, String targetId, boolean create) {
        Map<String, Entry> store = stores.get(currentUserId);
        if (store == null) {
            if (!create) return null;
            stores.put(currentUserId, store = new LinkedHashMap<>());
        }
        Entry entry = store.get(type.getName() + "/" + targetId);
        if (entry == null && create) {
            store.put(type.getName() + "/" + targetId, entry = new Entry(type, targetId));
        }
        return entry;
    }

    /** Runs (on the main thread) after every change of stored state; the kit's views refresh so. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    private void changed() {
        post(() -> {
            for (Runnable listener : changeListeners) listener.run();
        });
    }

    /** For tests: every message sent since init, oldest first, stored or not (commands are not). */
    public List<Message> getSentMessages() {
        return new ArrayList<>(sent);
    }

    /** The signed-in user's stored messages of one conversation, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Entry entry = entry(type, targetId, false);
        return entry == null ? new ArrayList<>() : new ArrayList<>(entry.messages);
    }

    /** The signed-in user's conversations: pinned ones first, then by their last message, newest first. */
    public List<Conversation> getConversationList() {
        Map<String, Entry> store = stores.get(currentUserId);
        List<Entry> entries = store == null ? new ArrayList<>() : new ArrayList<>(store.values());
        Collections.sort(entries, (a, b) -> a.top != b.top ? (a.top ? -1 : 1) : Long.compare(b.lastTime(), a.lastTime()));
        List<Conversation> list = new ArrayList<>();
        for (Entry entry : entries) list.add(entry.snapshot());
        return list;
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                final ResultCallback<Conversation> callback) {
        Entry entry = entry(type, targetId, false);
        final Conversation conversation = entry == null ? null : entry.snapshot();
        post(() -> callback.onSuccess(conversation));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Entry entry = entry(type, targetId, false);
        if (entry != null && entry.unread > 0) {
            entry.unread = 0;
            changed();
        }
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              final ResultCallback<Boolean> callback) {
        Entry entry = entry(type, targetId, false);
        if (entry != null) {
            entry.messages.clear();
            entry.unread = 0;
            changed();
        }
        post(() -> callback.onSuccess(true));
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
                                     final ResultCallback<Boolean> callback) {
        entry(type, targetId, true).top = top;
        changed();
        post(() -> callback.onSuccess(true));
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Entry entry = entry(type, targetId, false);
        final Conversation.ConversationNotificationStatus status =
                entry == null ? Conversation.ConversationNotificationStatus.NOTIFY : entry.notificationStatus;
        post(() -> callback.onSuccess(status));
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            final Conversation.ConversationNotificationStatus status,
            final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        entry(type, targetId, true).notificationStatus = status;
        post(() -> callback.onSuccess(status));
    }

    private static class Entry {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        boolean top;
        int unread;
        Conversation.ConversationNotificationStatus notificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;

        Entry(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        long lastTime() {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getSentTime();
        }

        Conversation snapshot() {
            return new Conversation(type, targetId, top, unread,
                    messages.isEmpty() ? null : messages.get(messages.size() - 1).getContent());
        }
    }

    public interface ConnectCallback {
        void onSuccess(String userId);

        void onTokenIncorrect();

        void onError(ErrorCode errorCode);
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages of the same batch follow (offline messages after connect). */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, TOKEN_INCORRECT, KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }

    public enum ErrorCode {
        NOT_CONNECTED("not connected"), UNKNOWN_MESSAGE_TYPE("message type not registered or not encodable");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
