// Stand-in for the app's backend: the moment feeds (latest, followed users', a user's own, liked,
// income and bought), one moment, likes and likers, comments, deleting and taking down moments, and
// whether the caller may publish. A red-packet moment shows its images only to its author and to
// those who paid for it (v2/pay/vir/deal, ImPayApi); others get as many empty thumbnails.
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.CommentInfo;
import com.calnotix.astraea.model.entity.DelCommentBean;
import com.calnotix.astraea.model.entity.ForbidBean;
import com.calnotix.astraea.model.entity.ImageBean;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.PayInfo;
import com.calnotix.astraea.model.entity.SendCommentInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Most feed routes pass a per-route predicate to moments(), which filters store.moments.all(),
 * turns each match into a per-caller copy through view(), and lets page() cut the list by
 * pageSize, since and slipType. view() makes a Gson round-trip copy so the stored moment is never
 * changed, then fills in the author, like and comment counts from MomentFeedStore, and a pay flag
 * from paid(). paid() passes the author at once and otherwise scans every ImPayStore deal for one
 * by the caller on that moment_id. ImPayApi's deal route calls refusedPurchase() before it moves
 * any beans. Likes, comments, take-downs, admin checks and the clean-up after a delete all go
 * through store.feed.
 */
final class MomentFeedApi {
    private static final int BAD_REQUEST = 10002;
    private static final int NOT_ALLOWED = 10003;
    /**
     * MomentPresenter shows this code's own message when a comment is refused.
     */
    private static final int COMMENT_REFUSED = 30002;
    private static final int RED_PACKET = 2;
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new Gson();

    static void register(BackendServer server) {
        Store store = server.store;
        MomentFeedStore feed = store.feed;
        server.route("GET", "v1/moment/latest", request -> moments(store, request,
                m -> !feed.isTakenDown(m.moment_id)));
        server.route("GET", "v1/moment/follows", request -> {
            Store.User caller = AccountApi.caller(store, request);
            return caller == null ? Reply.notSignedIn() : moments(store, request,
                    m -> !feed.isTakenDown(m.moment_id) && store.follows(caller.user_id, m.user_id));
        });
        server.route("GET", "v1/moment/personal", request -> moments(store, request,
                m -> m.user_id.equals(request.query("userId"))));
        server.route("GET", "v1/moment/likes", request -> moments(store, request,
                m -> feed.likes(m.moment_id).containsKey(request.query("userId"))));
        server.route("GET", "v1/user/income", request -> {
            Store.User caller = AccountApi.caller(store, request);
            return caller == null ? Reply.notSignedIn() : moments(store, request,
                    m -> m.user_id.equals(caller.user_id) && m.status == RED_PACKET);
        });
        server.route("GET", "v1/user/order", request -> {
            Store.User caller = AccountApi.caller(store, request);
            return caller == null ? Reply.notSignedIn() : moments(store, request,
                    m -> !m.user_id.equals(caller.user_id) && paid(store, caller, m));
        });
        server.route("GET", "v1/moment/detail", request -> {
            MomentInfo moment = store.moments.moment(request.query("momentId"));
            return moment == null ? Reply.error(BAD_REQUEST, "动态不存在")
                    : Reply.ok(view(store, AccountApi.caller(store, request), moment));
        });
        server.route("POST", "v1/moment/like", request -> like(store, request, true));
        server.route("POST", "v1/moment/unlike", request -> like(store, request, false));
        server.route("GET", "v1/moment/like/users", request -> {
            List<UserInfo> users = new ArrayList<>();
            for (Map.Entry<String, Long> like : feed.likes(request.query("momentId")).entrySet()) {
                UserInfo user = user(store.user(like.getKey()));
                user.target_time = like.getValue();
                users.add(0, user);
            }
            return Reply.ok(page(users, request, true, u -> u.target_time));
        });
        server.route("POST", "v1/moment/del", request -> remove(store, request, false));
        server.route("POST", "v1/moment/clear", request -> remove(store, request, true));
        server.route("POST", "v1/moment/undercarriage", request -> {
            Store.User caller = AccountApi.caller(store, request);
            MomentInfo moment = momentOf(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            if (moment == null || !(moment.user_id.equals(caller.user_id) || feed.isAdmin(caller.user_id))) {
                return Reply.error(NOT_ALLOWED, "无权下架");
            }
            feed.takeDown(moment.moment_id);
            return Reply.ok(true);
        });
        server.route("GET", "v1/moment/post/able", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            ForbidBean forbid = new ForbidBean();
            forbid.user_id = caller.user_id;
            for (MomentInfo moment : store.moments.all()) {
                if (moment.user_id.equals(caller.user_id) && moment.status == RED_PACKET) {
                    forbid.pay_moment_cnt++;
                }
            }
            return Reply.ok(forbid);
        });
        server.route("GET", "v1/comment/list", request -> {
            List<CommentInfo> comments = new ArrayList<>();
            for (CommentInfo comment : feed.comments(request.query("momentId"))) {
                comments.add(comment(store, comment));
            }
            return Reply.ok(page(comments, request, false, c -> c.target_time));
        });
        server.route("POST", "v1/comment/post", request -> {
            Store.User caller = AccountApi.caller(store, request);
            SendCommentInfo info = request.json(SendCommentInfo.class);
            MomentInfo moment = info == null ? null : store.moments.moment(info.moment_id);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            if (moment == null || info.content == null || info.content.trim().isEmpty()) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            if (moment.status == RED_PACKET && !paid(store, caller, moment)) {
                return Reply.error(COMMENT_REFUSED, "支付红包后才能评论");
            }
            CommentInfo comment = new CommentInfo();
            comment.moment_id = moment.moment_id;
            comment.user_id = caller.user_id;
            comment.des_user_id = info.des_user_id == null || info.des_user_id.isEmpty() ? null : info.des_user_id;
            comment.content = info.content;
            return Reply.ok(comment(store, feed.addComment(comment)));
        });
        server.route("POST", "v1/comment/del", request -> {
            Store.User caller = AccountApi.caller(store, request);
            DelCommentBean info = request.json(DelCommentBean.class);
            CommentInfo comment = info == null ? null : feed.comment(info.comment_id);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            MomentInfo moment = comment == null ? null : store.moments.moment(comment.moment_id);
            if (comment == null || !(comment.user_id.equals(caller.user_id) || feed.isAdmin(caller.user_id)
                    || moment != null && moment.user_id.equals(caller.user_id))) {
                return Reply.error(NOT_ALLOWED, "无权删除");
            }
            feed.removeComment(comment);
            return Reply.ok(true);
        });
    }

    /**
     * Refuses a deal for a moment (info.moment_id set) that is no red packet of des_user_id at this
     * price, or that the caller has paid already; null when it may go ahead.
     */
    static String refusedPurchase(Store store, Store.User caller, PayInfo info) {
        MomentInfo moment = store.moments.moment(info.moment_id);
        if (moment == null || moment.status != RED_PACKET || !moment.user_id.equals(info.des_user_id)
                || moment.price != info.total_fee) {
            return "参数错误";
        }
        return paid(store, caller, moment) ? "已经支付过了" : null;
    }

    /**
     * The caller's page of the moments that pass filter, newest first. The cursor is the moment's
     * target_time, its moment_id as a number: "UP" with since continues after since.
     */
    private static Map<String, Object> moments(Store store, Request request, Predicate<MomentInfo> filter) {
        Store.User caller = AccountApi.caller(store, request);
        List<MomentInfo> list = new ArrayList<>();
        for (MomentInfo moment : store.moments.all()) {
            if (filter.test(moment)) {
                list.add(view(store, caller, moment));
            }
        }
        return Reply.ok(page(list, request, true, m -> m.target_time));
    }

    private interface Cursor<T> {
        long of(T item);
    }

    /**
     * pageSize items (10 when not given) from the start, or with slipType "UP" from after since:
     * lower cursors when newestFirst, else higher.
     */
    private static <T> List<T> page(List<T> items, Request request, boolean newestFirst, Cursor<T> cursor) {
        String size = request.query("pageSize");
        int pageSize = size == null || Integer.parseInt(size) <= 0 ? PAGE_SIZE : Integer.parseInt(size);
        String since = request.query("since");
        boolean after = "UP".equals(request.query("slipType")) && since != null && Long.parseLong(since) >= 0;
        List<T> page = new ArrayList<>();
        for (T item : items) {
            if (page.size() < pageSize && (!after || (newestFirst ? cursor.of(item) < Long.parseLong(since)
                    : cursor.of(item) > Long.parseLong(since)))) {
                page.add(item);
            }
        }
        return page;
    }

    /**
     * The moment as caller sees it: its author, counts, the caller's like and payment, the income
     * (to its author only) and, for an unpaid red packet, empty thumbnails instead of its images.
     */
    private static MomentInfo view(Store store, Store.User caller, MomentInfo moment) {
        MomentInfo view = GSON.fromJson(GSON.toJson(moment), MomentInfo.class);
        Map<String, Long> likes = store.feed.likes(moment.moment_id);
        view.user = user(store.user(moment.user_id));
        view.target_time = Long.parseLong(moment.moment_id);
        view.like_count = likes.size();
        view.like_status = caller != null && likes.containsKey(caller.user_id) ? 1 : 0;
        view.comment_count = store.feed.comments(moment.moment_id).size();
        view.pay = caller != null && paid(store, caller, moment) ? 1 : 0;
        view.reward = view.reward_money = 0;
        for (ImPayStore.Deal deal : store.impay.deals()) {
            if (moment.moment_id.equals(deal.moment_id) && caller != null && caller.user_id.equals(moment.user_id)) {
                view.reward++;
                view.reward_money += deal.amount;
            }
        }
        if (moment.status == RED_PACKET && view.pay == 0 && view.images != null && view.images.big != null) {
            ImageBean locked = new ImageBean();
            locked.small = new ArrayList<>();
            for (ImageInfo image : view.images.big) {
                locked.small.add(new ImageInfo(image.width, image.height, ""));
            }
            view.images = locked;
        }
        return view;
    }

    /**
     * Whether caller may see moment whole: its author, or someone who paid for it.
     */
    private static boolean paid(Store store, Store.User caller, MomentInfo moment) {
        if (moment.user_id.equals(caller.user_id)) {
            return true;
        }
        for (ImPayStore.Deal deal : store.impay.deals()) {
            if (moment.moment_id.equals(deal.moment_id) && caller.user_id.equals(deal.user_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A user's public profile fields, as the app's UserInfo.
     */
    private static UserInfo user(Store.User user) {
        UserInfo info = new UserInfo().setUser_id(user.user_id).setNickname(user.nickname)
                .setAvatar(user.avatar).setRole_id(user.role_id);
        info.user_no = user.user_no;
        info.banner = user.banner;
        info.gender = user.gender;
        info.moments = user.moments;
        return info;
    }

    private static CommentInfo comment(Store store, CommentInfo stored) {
        CommentInfo comment = GSON.fromJson(GSON.toJson(stored), CommentInfo.class);
        Store.User author = store.user(stored.user_id);
        comment.nickname = author.nickname;
        comment.avatar = author.avatar;
        comment.role_id = author.role_id;
        comment.gender = author.gender;
        Store.User target = stored.des_user_id == null ? null : store.user(stored.des_user_id);
        comment.des_nickname = target == null ? null : target.nickname;
        return comment;
    }

    private static Map<String, Object> like(Store store, Request request, boolean liked) {
        Store.User caller = AccountApi.caller(store, request);
        MomentInfo body = request.json(MomentInfo.class);
        MomentInfo moment = body == null ? null : store.moments.moment(body.moment_id);
        if (caller == null) {
            return Reply.notSignedIn();
        }
        if (moment == null) {
            return Reply.error(BAD_REQUEST, "动态不存在");
        }
        store.feed.setLiked(moment.moment_id, caller.user_id, liked);
        return Reply.ok(true);
    }

    /**
     * The moment that a moment_id body names.
     */
    private static MomentInfo momentOf(Store store, Request request) {
        @SuppressWarnings("unchecked")
        Map<String, String> body = request.json(Map.class);
        return body == null || body.get("moment_id") == null ? null : store.moments.moment(body.get("moment_id"));
    }

    /**
     * Deletes a moment for good: its author may (v1/moment/del); clear also lets an administrator.
     */
    private static Map<String, Object> remove(Store store, Request request, boolean clear) {
        Store.User caller = AccountApi.caller(store, request);
        MomentInfo moment = momentOf(store, request);
        if (caller == null) {
            return Reply.notSignedIn();
        }
        if (moment == null || !(moment.user_id.equals(caller.user_id) || clear && store.feed.isAdmin(caller.user_id))) {
            return Reply.error(NOT_ALLOWED, "无权删除");
        }
        store.moments.remove(store.user(moment.user_id), moment);
        store.feed.forget(moment.moment_id);
        return Reply.ok(true);
    }
}
