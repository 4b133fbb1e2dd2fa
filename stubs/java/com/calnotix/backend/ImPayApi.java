// Stand-in for the app's backend: IM and beans endpoints (IM tokens, recommended users, WeChat Pay recharge
// orders and their check, bean deals between users). Another user's info (v1/user/info/id) is CallApi's.
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.CheckOrderInfo;
import com.calnotix.astraea.model.entity.OrderInfo;
import com.calnotix.astraea.model.entity.PayInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ImPayApi {
    private static final int BAD_REQUEST = 10002;
    private static final int NOT_ENOUGH_BEANS = 10010;
    private static final int NO_SUCH_ORDER = 20006;
    /**
     * pay_style of a recharge (PayInfo.STYLE_RECHARGE).
     */
    private static final int RECHARGE = 6;

    static void register(BackendServer server) {
        Store store = server.store;
        ImPayStore impay = store.impay;
        server.route("GET", "v1/im/user/token", request -> {
            Store.User caller = AccountApi.caller(store, request);
            return caller == null ? Reply.notSignedIn() : Reply.ok(impay.imToken(caller.user_id));
        });
        server.route("GET", "v1/user/recommend", request -> recommend(store, impay, request));
        // An unpaid order for WeChat Pay; the reply holds what the app's PayReq needs.
        server.route("POST", "v1/pay/prepay", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            PayInfo info = request.json(PayInfo.class);
            if (info == null || info.total_fee <= 0 || info.pay_style != RECHARGE) {
                return Reply.error(BAD_REQUEST, "订单参数错误");
            }
            ImPayStore.Order order = impay.newOrder(caller.user_id, info.total_fee, info.pay_style);
            OrderInfo reply = new OrderInfo();
            reply.outTradeNo = order.out_trade_no;
            reply.prepayid = order.prepay_id;
            reply.partnerid = "1900000109";
            reply.noncestr = impay.hex(16);
            reply.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            reply.sign = impay.hex(16).toUpperCase();
            return Reply.ok(reply);
        });
        // Asked once WeChat has reported the payment of the caller's own unpaid order (same price and
        // style): that report turns it paid and credits the beans; true only on that turn.
        server.route("POST", "v1/pay/check", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            CheckOrderInfo info = request.json(CheckOrderInfo.class);
            ImPayStore.Order order = info == null ? null : impay.order(info.out_trade_no);
            if (order == null || !order.user_id.equals(caller.user_id) || order.price != info.price
                    || order.pay_style != info.pay_style) {
                return Reply.error(NO_SUCH_ORDER, "订单不存在");
            }
            synchronized (store) {
                if (order.paid) {
                    return Reply.error(NO_SUCH_ORDER, "订单已完成");
                }
                order.paid = true;
                caller.total_balance += order.price;
            }
            return Reply.ok(true);
        });
        // Beans from the caller to des_user_id (tips, paid moments); refused when the caller has fewer.
        server.route("POST", "v2/pay/vir/deal", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            PayInfo info = request.json(PayInfo.class);
            Store.User receiver = info == null ? null : store.user(info.des_user_id);
            if (receiver == null || receiver == caller || info.total_fee <= 0) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            String refused = info.moment_id == null ? null : MomentFeedApi.refusedPurchase(store, caller, info);
            if (refused != null) {
                return Reply.error(BAD_REQUEST, refused);
            }
            if (!store.moveBeans(caller, receiver, info.total_fee)) {
                return Reply.error(NOT_ENOUGH_BEANS, "余额不足，请先充值");
            }
            impay.addDeal(new ImPayStore.Deal(caller.user_id, receiver.user_id, info.total_fee, info.pay_style,
                    info.moment_id));
            return Reply.ok(true);
        });
    }

    /**
     * Other users with a profile, newest first, pageSize of them. With since (a target_time, -1 for
     * the first page) the list pages: "UP" continues after since. Without it each call goes on from
     * where the caller's previous one stopped ("next").
     */
    private static Map<String, Object> recommend(Store store, ImPayStore impay, Request request) {
        Store.User caller = AccountApi.caller(store, request);
        int pageSize = request.query("pageSize") == null ? 20 : Integer.parseInt(request.query("pageSize"));
        List<Store.User> users = new ArrayList<>();
        for (Store.User user : store.users()) {
            if (user != caller && user.nickname != null) {
                users.add(user);
            }
        }
        users.sort((a, b) -> a.create_time != b.create_time ? Long.compare(b.create_time, a.create_time)
                : Long.compare(Long.parseLong(b.user_id), Long.parseLong(a.user_id)));
        List<Store.User> page = new ArrayList<>();
        String since = request.query("since");
        if (since != null) {
            long cursor = Long.parseLong(since);
            for (Store.User user : users) {
                if (page.size() < pageSize && (cursor < 0 || !"UP".equals(request.query("slipType"))
                        || user.create_time < cursor)) {
                    page.add(user);
                }
            }
        } else if (!users.isEmpty()) {
            int offset = impay.nextRecommendOffset(caller == null ? "" : caller.user_id, pageSize, users.size());
            for (int i = 0; i < Math.min(pageSize, users.size()); i++) {
                page.add(users.get((offset + i) % users.size()));
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Store.User user : page) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("user_id", user.user_id);
            entry.put("user_no", user.user_no);
            entry.put("nickname", user.nickname);
            entry.put("avatar", user.avatar);
            entry.put("banner", user.banner);
            entry.put("gender", user.gender);
            entry.put("role_id", user.role_id);
            entry.put("target_time", user.create_time);
            result.add(entry);
        }
        return Reply.ok(result);
    }
}
