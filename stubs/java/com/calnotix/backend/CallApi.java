// Stand-in for the app's backend: video calls (the encrypted call events: open, start billing, bill a
// tick, end, refuse), gifts (the list, paying one during a call, the history between two users), a
// user's profile by id.
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.GiftInfo;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CallApi {
    private static final int BAD_REQUEST = 10002;
    private static final int NOT_ENOUGH_BEANS = 10010;
    /**
     * The app's setting R.string.call_event_key (res/values/strings_video.xml): both must hold the
     * same 16 characters.
     */
    static final String EVENT_KEY = "c4ll3v3nt-k3y-16";
    private static final Gson GSON = new Gson();

    /**
     * One call, under its channel name. userId pays desUserId.
     */
    public static final class Call {
        final String channelName;
        final String userId;
        final String desUserId;
        long deal;
        /** When event 102 started billing (ms), 0 before. */
        public long startedAt;
        public long charged;
        public boolean ended;

        Call(String channelName, String userId, String desUserId) {
            this.channelName = channelName;
            this.userId = userId;
            this.desUserId = desUserId;
        }
    }

    private static final Map<String, Call> calls = new HashMap<>();
    /**
     * "<giver>/<receiver>" to giftNo to count.
     */
    private static final Map<String, Map<String, Integer>> giftsGiven = new HashMap<>();
    private static final List<GiftInfo> gifts = new ArrayList<>();

    static {
        gifts.add(gift("1", "玫瑰", 10));
        gifts.add(gift("2", "爱心", 50));
        gifts.add(gift("3", "钻戒", 200));
        gifts.add(gift("4", "跑车", 1000));
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // each gift's picture, a 1x1 PNG, in the object store where its href points
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        for (GiftInfo gift : gifts) {
            store.putObject(OssApi.BUCKET, gift.href, new Store.OssObject(png, "image/png"));
        }
        server.route("POST", "v2/im/msg/callback", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<?, ?> data = payload(request);
            if (data == null) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            return event(store, caller, data);
        });
        server.route("POST", "v1/pay/gift", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<?, ?> data = payload(request);
            GiftInfo gift = data == null ? null : gift((String) data.get("giftNo"));
            Store.User receiver = data == null ? null : store.user((String) data.get("desUserId"));
            if (gift == null || receiver == null || receiver == caller) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            int count = Math.max(1, Integer.parseInt(String.valueOf(data.get("count"))));
            if (!store.moveBeans(caller, receiver, gift.price * count)) {
                return Reply.error(NOT_ENOUGH_BEANS, "余额不足，请充值");
            }
            synchronized (giftsGiven) {
                giftsGiven.computeIfAbsent(caller.user_id + "/" + receiver.user_id, k -> new HashMap<>())
                        .merge(gift.giftNo, count, Integer::sum);
            }
            return Reply.ok(true);
        });
        // Every gift, each with the count that desUserId gave the caller.
        server.route("GET", "v2/im/gift/history", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<String, Integer> given;
            synchronized (giftsGiven) {
                given = new HashMap<>(giftsGiven.getOrDefault(request.query("desUserId") + "/" + caller.user_id, new HashMap<>()));
            }
            List<GiftInfo> history = new ArrayList<>();
            for (GiftInfo gift : gifts) {
                GiftInfo row = gift(gift.giftNo, gift.gift, gift.price);
                row.count = given.getOrDefault(gift.giftNo, 0);
                history.add(row);
            }
            return Reply.ok(history);
        });
        server.route("GET", "v2/im/msg/gifts", request -> Reply.ok(gifts));
        server.route("GET", "v1/user/info/id", request -> {
            Store.User caller = AccountApi.caller(store, request);
            Store.User user = store.user(request.query("userId"));
            if (user == null) {
                return Reply.error(BAD_REQUEST, "用户不存在");
            }
            Map<String, Object> info = HomeApi.entry(store.withLive(user));
            info.put("follow_status", caller != null && store.follows(caller.user_id, user.user_id) ? 1 : 0);
            return Reply.ok(info);
        });
    }

    /**
     * sessionType 101 opens a call from the signed-in user to desUserId, 102 starts billing at the
     * callee's price, 100 bills up to now, 103 ends it (billed up to now), 105 refuses it. Events
     * after the end change nothing.
     */
    private static Map<String, Object> event(Store store, Store.User caller, Map<?, ?> data) {
        int type = Integer.parseInt(String.valueOf(data.get("sessionType")));
        Map<String, Object> result = new HashMap<>();
        synchronized (calls) {
            if (type == 101) {
                Store.User callee = store.user((String) data.get("desUserId"));
                if (callee == null || callee == caller) {
                    return Reply.error(BAD_REQUEST, "对方不存在");
                }
                Call call = new Call("ch" + UUID.randomUUID().toString().replace("-", "").substring(0, 12),
                        caller.user_id, callee.user_id);
                calls.put(call.channelName, call);
                result.put("channelName", call.channelName);
                result.put("channelKey", token());
                result.put("targetChannelKey", token());
                return answer(101, result);
            }
            Call call = calls.get((String) data.get("channelName"));
            if (call == null || !(caller.user_id.equals(call.userId) || caller.user_id.equals(call.desUserId))) {
                return Reply.error(BAD_REQUEST, "通话不存在");
            }
            Store.User payer = store.user(call.userId);
            Store.User payee = store.user(call.desUserId);
            switch (type) {
                case 102:
                    if (call.startedAt == 0 && !call.ended) {
                        call.deal = payee.fee_standard;
                        if (payer.total_balance < call.deal) {
                            result.put("start", false);
                            result.put("balance", payer.total_balance);
                            result.put("deal", call.deal);
                            return answer(102, result, "余额不足，请充值");
                        }
                        call.startedAt = System.currentTimeMillis();
                        bill(store, call, payer, payee);
                    }
                    result.put("start", call.startedAt != 0 && !call.ended);
                    result.put("balance", payer.total_balance);
                    result.put("deal", call.deal);
                    return answer(102, result);
                case 100:
                    bill(store, call, payer, payee);
                    result.put("balance", payer.total_balance);
                    result.put("deal", call.charged);
                    return answer(100, result);
                case 103:
                case 105:
                    bill(store, call, payer, payee);
                    call.ended = true;
                    result.put("stop", true);
                    result.put("balance", payer.total_balance);
                    result.put("deal", call.charged);
                    return answer(type, result);
                default:
                    return Reply.error(BAD_REQUEST, "未知事件");
            }
        }
    }

    /**
     * Charges what the time since the start costs and is not charged yet, as far as the payer's
     * beans go: the price covers the first 60 s, then each started 30 s costs half the price in
     * total, e.g. 61 s = 3 halves.
     */
    private static void bill(Store store, Call call, Store.User payer, Store.User payee) {
        if (call.startedAt == 0 || call.ended) {
            return;
        }
        long seconds = (System.currentTimeMillis() - call.startedAt) / 1000;
        long due = seconds <= 60 ? call.deal : ((seconds + 29) / 30) * (call.deal / 2);
        long amount = Math.min(due - call.charged, payer.total_balance);
        if (amount > 0 && store.moveBeans(payer, payee, amount)) {
            call.charged += amount;
        }
    }

    /**
     * For tests: the call under channelName, else null.
     */
    public static Call call(String channelName) {
        synchronized (calls) {
            return calls.get(channelName);
        }
    }

    private static Map<String, Object> answer(int eventType, Map<String, Object> result) {
        return answer(eventType, result, "成功");
    }

    /**
     * data.result: the encrypted JSON {eventType, result}.
     */
    private static Map<String, Object> answer(int eventType, Map<String, Object> result, String message) {
        Map<String, Object> body = new HashMap<>();
        body.put("eventType", eventType);
        body.put("result", result);
        Map<String, Object> reply = Reply.ok(encrypt(GSON.toJson(body)));
        reply.put("message", message);
        return reply;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static GiftInfo gift(String giftNo) {
        for (GiftInfo gift : gifts) {
            if (gift.giftNo.equals(giftNo)) {
                return gift;
            }
        }
        return null;
    }

    private static GiftInfo gift(String giftNo, String name, long price) {
        GiftInfo gift = new GiftInfo();
        gift.giftNo = giftNo;
        gift.gift = name;
        gift.price = price;
        gift.href = "static/gift/" + giftNo + ".png";
        gift.count = 1;
        return gift;
    }

    /**
     * The decrypted JSON of the body's "data", else null.
     */
    private static Map<?, ?> payload(Request request) {
        Map<?, ?> body = request.json(Map.class);
        if (body == null || !(body.get("data") instanceof String)) {
            return null;
        }
        try {
            byte[] in = Base64.getDecoder().decode((String) body.get("data"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return GSON.fromJson(new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8), Map.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * As the app's CryptoUtils: a random IV, then the AES/CBC cipher text, in Base64.
     */
    static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key() {
        return new SecretKeySpec(EVENT_KEY.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
