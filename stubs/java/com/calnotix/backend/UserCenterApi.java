// Stand-in for the app's backend: the user centre (call switch, fans, video blacklist, host
// verification, withdrawal, the ledger, ratings, reports, invites and shares, labels) and the two
// LeanCloud cloud functions of the switch-user screen.
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.CashBean;
import com.calnotix.astraea.model.entity.ReportInfo;
import com.calnotix.astraea.model.entity.VerifyBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserCenterApi {
    private static final int BAD_REQUEST = 10002;
    private static final int NOT_ALLOWED = 10003;
    private static final int ALREADY_REPORTED = 80001;
    /**
     * Withdrawals go in whole hundreds of yuan: 10000 beans.
     */
    private static final long CASH_UNIT = 10000;
    private static final List<String> INDUSTRIES = Arrays.asList(
            "学生", "模特", "演员", "主播", "教师", "护士", "白领", "设计师", "自由职业", "其他");
    private static final List<String> CHARACTERS = Arrays.asList(
            "温柔", "活泼", "高冷", "可爱", "知性", "性感", "幽默", "文艺");
    private static final String[][] CAUSES = {
            {"色情低俗", "PORN"}, {"广告骚扰", "AD"}, {"政治敏感", "POLITICS"}, {"欺诈骗钱", "FRAUD"}, {"辱骂攻击", "ABUSE"}};

    /**
     * One line of a user's ledger (the app's OrderDetail); fee_reward is signed.
     */
    public static final class Entry {
        public String trade_no;
        public String trade_title;
        public int pay_style;
        public long total_fee;
        public long fee_reward;
        public long publish_time;
        public long target_time;
        public String style_desc;
    }

    /**
     * user_id to its ledger, oldest first.
     */
    private static final Map<String, List<Entry>> ledgers = new HashMap<>();
    /**
     * user_id to the verification it sent (v1/user/auth/freedom).
     */
    private static final Map<String, VerifyBean> verifications = new HashMap<>();
    /**
     * Evaluations (the app's LiveEvaluateInfo without user_info, plus the rater's and rated ids).
     */
    private static final List<Map<String, Object>> evaluations = new ArrayList<>();
    private static final List<ReportInfo> reports = new ArrayList<>();
    /**
     * Inviter user_id to the user_ids it brought in, oldest first.
     */
    private static final Map<String, List<String>> invites = new HashMap<>();
    /**
     * "<user_id>/<channel>" to the successful shares reported.
     */
    private static final Map<String, Integer> shares = new HashMap<>();
    /**
     * Invitation codes (CodeVerifyActivity) that make their user a host.
     */
    private static final List<String> inviteCodes = new ArrayList<>();
    /**
     * Raised whenever the switch-user list changes (isUpdate).
     */
    private static int usersVersion = 1;
    private static long lastTradeNo = 1000;

    private UserCenterApi() {
    }

    /**
     * Adds a line to userId's ledger; fee is signed (beans in +, out -).
     */
    public static synchronized void record(String userId, String title, int payStyle, long fee, String desc) {
        Entry entry = new Entry();
        entry.trade_no = String.valueOf(++lastTradeNo);
        entry.trade_title = title;
        entry.pay_style = payStyle;
        entry.total_fee = Math.abs(fee);
        entry.fee_reward = fee;
        entry.publish_time = System.currentTimeMillis();
        entry.style_desc = desc;
        ledgers.computeIfAbsent(userId, k -> new ArrayList<>()).add(entry);
    }

    /**
     * For tests and operators: inviteeId came through inviterId's share link.
     */
    public static synchronized void invite(String inviterId, String inviteeId) {
        invites.computeIfAbsent(inviterId, k -> new ArrayList<>()).add(inviteeId);
    }

    /**
     * For tests and operators: code becomes a valid host invitation code.
     */
    public static synchronized void addInviteCode(String code) {
        inviteCodes.add(code);
    }

    /**
     * userId's ledger, oldest first.
     */
    public static synchronized List<Entry> ledger(String userId) {
        return new ArrayList<>(ledgers.getOrDefault(userId, new ArrayList<>()));
    }

    public static synchronized VerifyBean verification(String userId) {
        return verifications.get(userId);
    }

    public static synchronized List<ReportInfo> reports() {
        return new ArrayList<>(reports);
    }

    public static synchronized List<Map<String, Object>> evaluations() {
        return new ArrayList<>(evaluations);
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // state 0 takes calls, 2 stops taking them; hosts only.
        server.route("POST", "v2/user/live/state", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<?, ?> body = request.json(Map.class);
            Object state = body == null ? null : body.get("state");
            if (!(state instanceof Number) || (((Number) state).intValue() != 0 && ((Number) state).intValue() != 2)) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            if (caller.role_id <= 0) {
                return Reply.error(NOT_ALLOWED, "认证后才能接听视频");
            }
            synchronized (store) {
                caller.live.live_status = ((Number) state).intValue();
            }
            return Reply.ok(true);
        });
        // The users following userId (the caller when absent), the latest follow first.
        server.route("GET", "v1/user/fans", request -> {
            Store.User caller = AccountApi.caller(store, request);
            String userId = request.query("userId");
            if (userId == null || userId.isEmpty()) {
                if (caller == null) {
                    return Reply.notSignedIn();
                }
                userId = caller.user_id;
            }
            return Reply.ok(userPage(store, store.fans(userId), request));
        });
        // The caller's video blacklist, the latest first.
        server.route("GET", "v2/user/live/blacks", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            List<String> ids = store.blacks(caller.user_id);
            java.util.Collections.reverse(ids);
            return Reply.ok(userPage(store, ids, request));
        });
        // Stores the host verification; the role is pending (-1) until it is reviewed.
        server.route("POST", "v1/user/auth/freedom", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            VerifyBean bean = request.json(VerifyBean.class);
            if (bean == null || bean.video == null || bean.video.video_url == null || bean.images == null
                    || bean.images.big == null || bean.images.big.size() < 6) {
                return Reply.error(BAD_REQUEST, "请上传至少6张照片和一段视频");
            }
            if (caller.mobile == null) {
                return Reply.error(NOT_ALLOWED, "请先绑定手机");
            }
            if (caller.role_id != 0) {
                return Reply.error(NOT_ALLOWED, caller.role_id > 0 ? "你已经认证过了" : "认证审核中，请耐心等待");
            }
            synchronized (UserCenterApi.class) {
                verifications.put(caller.user_id, bean);
            }
            synchronized (store) {
                caller.role_id = -1;
            }
            return Reply.ok(true);
        });
        // An invitation code with the caller's bound mobile makes the caller a host.
        server.route("POST", "v1/user/auth", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<?, ?> body = request.json(Map.class);
            Object code = body == null ? null : body.get("invite_code");
            synchronized (UserCenterApi.class) {
                if (code == null || caller.mobile == null || !caller.mobile.equals(body.get("mobile"))
                        || !inviteCodes.remove(code)) {
                    return Reply.ok(false);
                }
            }
            synchronized (store) {
                caller.role_id = 1;
            }
            return Reply.ok(true);
        });
        // A withdrawal: whole hundreds of yuan (10000 beans) the balance covers, one at a time.
        server.route("POST", "v1/user/cash", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            CashBean cash = request.json(CashBean.class);
            if (cash == null || cash.account_id == null || cash.account_name == null
                    || (cash.account_type == CashBean.BANK_CARD && cash.account_address == null)) {
                return Reply.error(BAD_REQUEST, "请填写完整的账户信息");
            }
            if (caller.role_id <= 0 || caller.mobile == null) {
                return Reply.error(NOT_ALLOWED, "认证并绑定手机后才能提现");
            }
            if (cash.amount <= 0 || cash.amount % CASH_UNIT != 0) {
                return Reply.error(BAD_REQUEST, "提现金额必须为整百");
            }
            synchronized (store) {
                if (caller.cash_type == 1) {
                    return Reply.error(NOT_ALLOWED, "你有一笔提现正在进行中");
                }
                if (cash.amount > caller.total_balance) {
                    return Reply.error(BAD_REQUEST, "提现金额大于余额");
                }
                caller.total_balance -= cash.amount;
                caller.total_cashing = cash.amount;
                caller.cash_type = 1;
            }
            record(caller.user_id, cash.account_type == CashBean.BANK_CARD ? "提现到银行卡" : "提现到支付宝", 98,
                    -cash.amount, "提现中");
            return Reply.ok(true);
        });
        // The caller's ledger, the latest first, paged by rank.
        server.route("GET", "v1/order/history/detail", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            List<Entry> page = new ArrayList<>();
            synchronized (UserCenterApi.class) {
                List<Entry> all = new ArrayList<>(ledgers.getOrDefault(caller.user_id, new ArrayList<>()));
                java.util.Collections.reverse(all);
                int start = start(request);
                for (int i = start; i < all.size() && page.size() < pageSize(request); i++) {
                    Entry entry = all.get(i);
                    entry.target_time = i + 1;
                    page.add(entry);
                }
            }
            return Reply.ok(page);
        });
        // Rates des_user_id after a call: 1 to 5 stars and up to 300 characters.
        server.route("POST", "v2/user/live/evaluate", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<?, ?> body = request.json(Map.class);
            Store.User rated = body == null ? null : store.user((String) body.get("des_user_id"));
            Object star = body == null ? null : body.get("star_level");
            String content = body == null || body.get("content") == null ? "" : body.get("content").toString();
            if (rated == null || rated == caller || !(star instanceof Number) || ((Number) star).doubleValue() < 1
                    || ((Number) star).doubleValue() > 5 || content.length() > 300) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            synchronized (UserCenterApi.class) {
                Map<String, Object> evaluation = new LinkedHashMap<>();
                evaluation.put("evaluate_id", String.valueOf(evaluations.size() + 1));
                evaluation.put("user_id", caller.user_id);
                evaluation.put("des_user_id", rated.user_id);
                evaluation.put("channel_name", body.get("channel_name"));
                evaluation.put("content", content);
                evaluation.put("star_level", String.valueOf(((Number) star).floatValue()));
                evaluation.put("create_time", System.currentTimeMillis());
                evaluations.add(evaluation);
            }
            return Reply.ok(true);
        });
        // The evaluations userId received, the latest first, each with its rater as user_info.
        server.route("GET", "v2/user/live/evaluations", request -> {
            String userId = request.query("userId");
            List<Map<String, Object>> received = new ArrayList<>();
            synchronized (UserCenterApi.class) {
                for (Map<String, Object> evaluation : evaluations) {
                    if (evaluation.get("des_user_id").equals(userId)) {
                        received.add(0, evaluation);
                    }
                }
            }
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = start(request); i < received.size() && page.size() < pageSize(request); i++) {
                Map<String, Object> entry = new LinkedHashMap<>(received.get(i));
                entry.put("user_info", HomeApi.entry(store.user((String) entry.get("user_id"))));
                entry.put("target_time", i + 1);
                page.add(entry);
            }
            return Reply.ok(page);
        });
        // The report reasons (a second report is refused at v1/report).
        server.route("GET", "v1/report/causes", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            List<Map<String, Object>> causes = new ArrayList<>();
            for (String[] cause : CAUSES) {
                Map<String, Object> reason = new LinkedHashMap<>();
                reason.put("label", cause[0]);
                reason.put("key", cause[1]);
                causes.add(reason);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("cause_list", causes);
            return Reply.ok(result);
        });
        // A report of user_id by the caller: at least one reason or a remark; once per pair.
        server.route("POST", "v1/report", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            ReportInfo report = request.json(ReportInfo.class);
            if (report == null || store.user(report.user_id) == null || report.user_id.equals(caller.user_id)
                    || ((report.cause == null || report.cause.isEmpty()) && (report.remark == null || report.remark.isEmpty()))) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            report.cause_user_id = caller.user_id;
            synchronized (UserCenterApi.class) {
                for (ReportInfo earlier : reports) {
                    if (earlier.user_id.equals(report.user_id) && earlier.cause_user_id.equals(caller.user_id)) {
                        return Reply.error(ALREADY_REPORTED, "你已经举报过TA了，我们会尽快处理");
                    }
                }
                reports.add(report);
            }
            return Reply.ok(true);
        });
        // The caller's invitees, oldest first, with what each brought in, and the total.
        server.route("GET", "v1/user/invite/balance", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            List<Map<String, Object>> infos = new ArrayList<>();
            long total = 0;
            List<String> ids;
            synchronized (UserCenterApi.class) {
                ids = new ArrayList<>(invites.getOrDefault(caller.user_id, new ArrayList<>()));
            }
            // Users are looked up outside this class's lock: Store.moveBeans takes the two locks
            // the other way round.
            for (int i = 0; i < ids.size(); i++) {
                Store.User invitee = store.user(ids.get(i));
                long sharing = sharing(caller.user_id, invitee.user_id);
                total += sharing;
                if (i >= start(request) && infos.size() < pageSize(request)) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("user_id", invitee.user_id);
                    info.put("nickname", invitee.nickname);
                    info.put("avatar", invitee.avatar);
                    info.put("role_id", invitee.role_id);
                    info.put("gender", invitee.gender);
                    info.put("recharge_sharing", 0);
                    info.put("reward_sharing", sharing);
                    info.put("target_time", i + 1);
                    info.put("create_time", invitee.create_time);
                    infos.add(info);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("sharing_fee", total);
            result.put("invite_sharing_infos", infos);
            return Reply.ok(result);
        });
        server.route("POST", "v1/share/record", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<?, ?> body = request.json(Map.class);
            Object channel = body == null ? null : body.get("channel");
            if (!(channel instanceof Number)) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            synchronized (UserCenterApi.class) {
                shares.merge(caller.user_id + "/" + ((Number) channel).intValue(), 1, Integer::sum);
            }
            return Reply.ok(true);
        });
        // The labels to choose from.
        server.route("GET", "v1/user/labels", request -> {
            Map<String, Object> labels = new LinkedHashMap<>();
            labels.put("industry", INDUSTRIES);
            labels.put("character", CHARACTERS);
            return Reply.ok(labels);
        });
        // type INDUSTRY: one industry; CHARACTER: one or two characters; all from the lists.
        server.route("POST", "v1/user/labels/update", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            Map<?, ?> body = request.json(Map.class);
            Object type = body == null ? null : body.get("type");
            Object chosen = body == null ? null : body.get("labels");
            boolean character = "CHARACTER".equals(type);
            if ((!character && !"INDUSTRY".equals(type)) || !(chosen instanceof List) || ((List<?>) chosen).isEmpty()
                    || ((List<?>) chosen).size() > (character ? 2 : 1)
                    || !(character ? CHARACTERS : INDUSTRIES).containsAll((List<?>) chosen)) {
                return Reply.error(BAD_REQUEST, "参数错误");
            }
            List<String> names = new ArrayList<>();
            for (Object name : (List<?>) chosen) {
                names.add((String) name);
            }
            synchronized (store) {
                if (caller.labels == null) {
                    caller.labels = new LinkedHashMap<>();
                }
                caller.labels.put(character ? "character" : "industry", names);
            }
            return Reply.ok(true);
        });
        // LeanCloud cloud functions (answers carry result at the top): the version of the
        // switch-user list, and the list itself: every user with a profile, each of whom can then
        // be signed in as with its user_id as the credential.
        server.route("GET", "1.1/functions/isUpdate", request -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            synchronized (UserCenterApi.class) {
                reply.put("result", usersVersion);
            }
            return reply;
        });
        server.route("GET", "1.1/functions/getUserInfo", request -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Store.User user : store.users()) {
                if (user.nickname != null) {
                    store.addCredential(user, user.user_id);
                    users.add(HomeApi.entry(user));
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("result", users);
            return reply;
        });
    }

    /**
     * For tests and operators: the switch-user list changed, so the app fetches it again.
     */
    public static synchronized void usersChanged() {
        usersVersion++;
    }

    /**
     * The beans inviteeId's recorded deals brought inviterId: the ledger lines of the inviter
     * titled with the invitee's id.
     */
    /**
     * The successful shares userId reported, over all channels (RandomApi adds them to the free
     * random matches).
     */
    static synchronized int sharesOf(String userId) {
        int count = 0;
        for (Map.Entry<String, Integer> entry : shares.entrySet()) {
            if (entry.getKey().startsWith(userId + "/")) {
                count += entry.getValue();
            }
        }
        return count;
    }

    private static synchronized long sharing(String inviterId, String inviteeId) {
        long sum = 0;
        for (Entry entry : ledgers.getOrDefault(inviterId, new ArrayList<>())) {
            if (entry.fee_reward > 0 && inviteeId.equals(entry.style_desc)) {
                sum += entry.fee_reward;
            }
        }
        return sum;
    }

    private static List<Map<String, Object>> userPage(Store store, List<String> ids, Request request) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start(request); i < ids.size() && page.size() < pageSize(request); i++) {
            Map<String, Object> entry = HomeApi.entry(store.user(ids.get(i)));
            entry.put("target_time", i + 1);
            page.add(entry);
        }
        return page;
    }

    /**
     * Lists page by 1-based rank in target_time: "UP" continues after since, anything else starts
     * at the top.
     */
    private static int start(Request request) {
        String since = request.query("since");
        long rank = since == null || since.isEmpty() ? -1 : Long.parseLong(since);
        return "UP".equals(request.query("slipType")) && rank > 0 ? (int) rank : 0;
    }

    private static int pageSize(Request request) {
        String value = request.query("pageSize");
        int size = value == null || value.isEmpty() ? 20 : Integer.parseInt(value);
        return size > 0 ? size : 20;
    }
}
