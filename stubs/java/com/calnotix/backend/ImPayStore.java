// Stand-in for the app's backend: the IM and beans data (IM tokens, recharge orders, bean deals, where each
// caller's recommendations have got to). Every method is synchronized on this store.
package com.calnotix.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImPayStore {

    /**
     * A WeChat Pay recharge order (v1/pay/prepay); paid once its payment result is checked in.
     */
    public static final class Order {
        public final String out_trade_no;
        public final String prepay_id;
        public final String user_id;
        public final long price;
        public final int pay_style;
        public boolean paid;

        Order(String out_trade_no, String prepay_id, String user_id, long price, int pay_style) {
            this.out_trade_no = out_trade_no;
            this.prepay_id = prepay_id;
            this.user_id = user_id;
            this.price = price;
            this.pay_style = pay_style;
        }
    }

    /**
     * Beans moved from one user to another (v2/pay/vir/deal).
     */
    public static final class Deal {
        public final String user_id;
        public final String des_user_id;
        public final long amount;
        public final int pay_style;
        public final String moment_id;

        Deal(String user_id, String des_user_id, long amount, int pay_style, String moment_id) {
            this.user_id = user_id;
            this.des_user_id = des_user_id;
            this.amount = amount;
            this.pay_style = pay_style;
            this.moment_id = moment_id;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> imTokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Deal> deals = new ArrayList<>();
    /**
     * Per caller ("" for none), where the next unpaged recommendation starts.
     */
    private final Map<String, Integer> recommendOffsets = new HashMap<>();

    synchronized String hex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", random.nextInt(256)));
        }
        return hex.toString();
    }

    /**
     * The user's IM token, "imtoken:&lt;userId&gt;:&lt;random&gt;", made on first request.
     */
    public synchronized String imToken(String userId) {
        String token = imTokens.get(userId);
        if (token == null) {
            imTokens.put(userId, token = "imtoken:" + userId + ":" + hex(8));
        }
        return token;
    }

    synchronized Order newOrder(String userId, long price, int payStyle) {
        Order order = new Order(System.currentTimeMillis() + hex(6), "wx" + hex(14), userId, price, payStyle);
        orders.put(order.out_trade_no, order);
        return order;
    }

    /**
     * For tests: the order of that trade number, else null.
     */
    public synchronized Order order(String outTradeNo) {
        return orders.get(outTradeNo);
    }

    synchronized void addDeal(Deal deal) {
        deals.add(deal);
    }

    /**
     * For tests: every deal so far, oldest first.
     */
    public synchronized List<Deal> deals() {
        return new ArrayList<>(deals);
    }

    /**
     * The offset to start the caller's next page of count out of size at; advances it.
     */
    synchronized int nextRecommendOffset(String callerId, int count, int size) {
        int offset = recommendOffsets.getOrDefault(callerId, 0) % size;
        recommendOffsets.put(callerId, (offset + count) % size);
        return offset;
    }
}
