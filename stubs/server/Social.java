// Backend stand-in (stubs/server), member routes: VIP packages and orders (created, never paid), the VIP gift
// QR (a running activity's VIP days, once per user), points and daily sign-in, coupons and stores, moments with
// likes and comments, Q&A with replies, the brand page.

package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.User;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubserver.StubServer.*;
import static stubserver.StubServer.Env.*;


final class Social {
    private Social() {}

    /** A moment (post) or a Q&A report; replies of a report are reports with a parent. */
    static final class Post {
        final String uuid = Store.uuid(), created_at = Store.now();
        String uid, text, parent, staff;   // staff: the name of the back-office staff member who wrote a reply
        final List<String> images = new ArrayList<>();
        final Set<String> likes = new HashSet<>();
        final List<String[]> comments = new ArrayList<>();   // uid, text
    }

    static final List<Post> MOMENTS = new CopyOnWriteArrayList<>();
    static final List<Post> REPORTS = new CopyOnWriteArrayList<>();

    static void register() {
        // ---- VIP and orders
        route("GET", "/api/v1/vip/member", NBR, r -> {
            User u = r.user();
            List<Object> packs = new ArrayList<>();
            for (JsonElement e : Store.arr("vipPackages")) {
                JsonObject p = e.getAsJsonObject();
                List<Object> list = new ArrayList<>();
                for (JsonElement x : p.getAsJsonArray("packages")) {
                    JsonObject k = x.getAsJsonObject();
                    list.add(map("uuid", Store.s(k, "uuid"), "name", Store.s(k, "name"), "price", Store.s(k, "price"), "market_price",
                            Store.s(k, "market_price"), "tips", Store.s(k, "tips"), "itunes_product_id", "", "select", list.isEmpty(),
                            "is_exclusive", k.get("is_exclusive").getAsBoolean()));
                }
                packs.add(map("name", Store.s(p, "name"), "vipType", p.get("vipType").getAsInt(), "desc", Store.s(p, "desc"),
                        "albums", Music.cards(p.getAsJsonArray("albums"), u), "packageList", list));
            }
            boolean vip = u != null && u.vip();
            return map("packagesList", packs, "userInfo", map("avatar", u == null ? "" : u.avatar, "name", u == null ? "" : u.name),
                    "vipDesc", map("vipDesc", vip ? "会员" : "未开通会员", "expireDesc", vip ? "到期时间 " + u.vip_expire_at : ""));
        });
        route("POST", "/api/v1/order/vip", BR, r -> {
            User u = r.login();
            JsonObject k = Store.obj(r.need("packageid"));
            if (k == null || !k.has("month")) throw new ApiError(4004, "套餐不存在");
            return order(u, r, "vip", Store.s(k, "uuid"), Store.s(k, "name"), Store.s(k, "price"), map("discount", "", "downloads", 0,
                    "market_price", Store.s(k, "market_price"), "month", k.get("month").getAsInt(), "name", Store.s(k, "name"),
                    "price", Store.s(k, "price"), "source", "", "source_id", "", "uuid", Store.s(k, "uuid")));
        });
        route("POST", "/api/v1/order/song", BR, r -> {
            User u = r.login();
            JsonObject s = Store.obj(r.need("uuid"));
            if (s == null || !s.has("tone")) throw new ApiError(4004, "歌曲不存在");
            String price = Store.s(Store.D, "songPrice");
            return order(u, r, "song", Store.s(s, "id"), Store.s(s, "name"), price, map("discount", "", "downloads", 1, "market_price",
                    price, "month", 0, "name", Store.s(s, "name"), "price", price, "source", Music.SOURCE, "source_id", Store.s(s, "id"),
                    "uuid", Store.s(s, "id")));
        });
        route("GET", "/api/v1/order", BR, r -> {
            User u = r.login();
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> o : u.orders) if (o.get("product_type").equals(r.p("type", "vip"))) mine.add(o);
            return map("count", mine.size(), "data", page(mine, r).list());
        });
        route("POST", "/api/v1/activity/sendvip", BR, r -> {
            User u = r.login();
            String id = r.p("activity_uuid", "");
            for (JsonElement e : Store.arr("vipActivities")) {
                JsonObject a = e.getAsJsonObject();
                if (!Store.s(a, "uuid").equals(id) || !a.get("running").getAsBoolean()) continue;
                synchronized (u) {
                    if (!u.activities.add(id)) throw new ApiError(4006, "已领取过该活动的会员");
                    LocalDateTime from = LocalDateTime.parse(u.vip() ? u.vip_expire_at : Store.now(), Store.TIME);
                    u.vip_expire_at = from.plusDays(a.get("days").getAsInt()).format(Store.TIME);
                }
                return null;
            }
            throw new ApiError(4005, "活动不存在或已结束");
        });

        // ---- points
        route("POST", "/api/v1/points/sign", RAW, r -> {
            User u = r.user();
            if (u == null) return map("errcode", 401, "msg", "请先登录", "repeat", false);
            LocalDate today = LocalDate.now();
            synchronized (u) {
                if (u.signed.contains(today)) return map("errcode", 0, "msg", "今天已签到", "repeat", true);
                int pts = signPoints(u, today);
                u.signed.add(today);
                addPoints(u, pts, "每日签到");
                return map("errcode", 0, "msg", "签到成功，获得" + pts + "积分", "repeat", false);
            }
        });
        route("GET", "/api/v1/points", NBR, r -> {
            User u = r.login();
            LocalDate today = LocalDate.now();
            int streak = streak(u, today);
            LocalDate start = today.minusDays(u.signed.contains(today) ? streak - 1 : streak);
            List<Object> log = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                LocalDate d = start.plusDays(i);
                log.add(map("hasSign", u.signed.contains(d), "points", Store.arr("signPoints").get(i).getAsInt(),
                        "title", d.equals(today) ? "今天" : "第" + (i + 1) + "天", "today", d.equals(today)));
            }
            return map("signDays", streak, "userPoints", u.points, "signLog", log);
        });
        route("GET", "/api/v1/points/log", RAW, r -> {
            User u = r.user();
            if (u == null) return map("errcode", 401, "msg", "请先登录", "data", List.of(), "currentPage", 1, "lastPage", 1,
                    "perPage", 30, "total", 0, "remainPoints", 0, "userPoints", 0);
            String type = r.p("type", "0");
            List<Object> list = new ArrayList<>();
            int used = 0;
            for (Map<String, Object> e : u.pointLog) {
                int p = (Integer) e.get("points");
                if (p < 0) used -= p;
                if (type.equals("0") || (type.equals("1") && p > 0) || (type.equals("2") && p < 0)) list.add(e);
            }
            Page p = page(list, r);
            return map("errcode", 0, "msg", "success", "data", p.list(), "currentPage", r.i("curpage", 1), "lastPage", p.lastPage(),
                    "perPage", r.i("perpage", 20), "total", p.total(), "remainPoints", u.points, "userPoints", u.points + used);
        });

        // ---- coupons
        route("GET", "/api/v2/coupons/mine", NBR, r -> {
            User u = r.login();
            int type = r.i("type", 1);
            List<Object> out = new ArrayList<>();
            for (String[] c : u.coupons) {
                if (state(c) != type) continue;
                JsonObject t = Store.obj(c[1]);
                out.add(map("uuid", c[0], "name", Store.s(t, "name"), "price", Store.s(t, "price"), "type", t.get("type").getAsInt(),
                        "duration", "有效期至 " + c[3], "use_desc", Store.s(t, "use_desc")));
            }
            return page(out, r);
        });
        route("GET", "/api/v2/coupons/{uuid}", NBR, r -> {
            String[] c = coupon(r.login(), r.p("uuid"));
            JsonObject t = Store.obj(c[1]);
            List<Object> stores = new ArrayList<>();
            for (JsonElement s : t.getAsJsonArray("stores"))
                stores.add(map("uuid", s.getAsString(), "name", Store.s(Store.obj(s.getAsString()), "name"), "select", false));
            return map("name", Store.s(t, "name"), "expireAt", c[3], "desc", Store.s(t, "desc"), "price", Store.s(t, "price"),
                    "min_use_price", Store.s(t, "min_use_price"), "type", t.get("type").getAsInt(), "storeList", stores);
        });
        route("POST", "/api/v2/coupons/use", BR, r -> {
            User u = r.login();
            String[] c = coupon(u, r.need("uuid"));
            String store = r.need("storeId");
            if (state(c) == 2) throw new ApiError(5001, "优惠券已使用");
            if (state(c) == 3) throw new ApiError(5002, "优惠券已过期");
            boolean ok = false;
            for (JsonElement s : Store.obj(c[1]).getAsJsonArray("stores")) ok |= s.getAsString().equals(store);
            if (!ok) throw new ApiError(5003, "该门店不可使用此优惠券");
            c[2] = "2";
            c[4] = store;
            System.out.println("coupon " + c[0] + " used at store " + store + " by " + u.uuid);
            return null;
        });
        route("POST", "/api/v2/coupons/receiveByScanQrcode", NBR, r -> {
            User u = r.login();
            JsonObject t = Store.obj(r.need("uuid"));
            if (t == null || !t.has("stores")) throw new ApiError(5004, "优惠券不存在");
            for (String[] c : u.coupons) if (c[1].equals(Store.s(t, "uuid"))) throw new ApiError(5005, "已领取过该优惠券");
            u.coupons.add(0, new String[]{Store.uuid(), Store.s(t, "uuid"), "1", LocalDate.now().plusDays(t.get("days").getAsInt()).toString(), ""});
            return null;
        });

        // ---- moments
        route("POST", "/api/v1/moment", BR, r -> post(r, MOMENTS, "moment"));
        route("GET", "/api/v1/moment", NBR, r -> {
            User me = r.user();
            List<Object> out = new ArrayList<>();
            for (Post p : MOMENTS) {
                User a = Store.USERS.get(p.uid);
                out.add(map("uuid", p.uuid, "uid", p.uid, "text", p.text, "images", String.join(",", p.images), "memo", "",
                        "liked", me != null && p.likes.contains(me.uuid), "image_urls", p.images, "audit_at", p.created_at, "status", "1",
                        "status_name", "已发布", "like_cnt", String.valueOf(p.likes.size()), "word_cnt", String.valueOf(p.text.length()),
                        "user", author(a)));
            }
            return page(out, r);
        });
        route("GET", "/api/v1/moment/{uuid}", NBR, r -> {
            User me = r.user();
            Post p = find(MOMENTS, r.p("uuid"));
            List<Object> comments = new ArrayList<>();
            for (String[] c : p.comments) comments.add(map("text", c[1], "userInfo", author(Store.USERS.get(c[0]))));
            return map("id", MOMENTS.indexOf(p) + 1, "uuid", p.uuid, "uid", p.uid, "text", p.text, "audit_at", p.created_at,
                    "like_cnt", p.likes.size(), "liked", me != null && p.likes.contains(me.uuid), "image_url", p.images, "memo", "",
                    "status", "1", "comments", comments, "userInfo", author(Store.USERS.get(p.uid)));
        });
        route("POST", "/api/v1/moment/{uuid}/like", BR, r -> {
            User u = r.login();
            Post p = find(MOMENTS, r.p("uuid"));
            synchronized (p) {
                if (!p.likes.remove(u.uuid)) p.likes.add(u.uuid);
                return map("liked", p.likes.contains(u.uuid), "like_cnt", String.valueOf(p.likes.size()));
            }
        });
        route("POST", "/api/v1/moment/comment", NBR, r -> {
            User u = r.login();
            Post p = find(MOMENTS, r.need("postId"));
            p.comments.add(new String[]{u.uuid, r.need("comments")});
            return null;
        });
        route("GET", "/api/v1/share/moment", NBR, r -> {
            Post p = find(MOMENTS, r.need("uuid"));
            return map("url", Store.file("/share/moment/" + p.uuid + ".html"), "info", map("imageUrl",
                    p.images.isEmpty() ? Store.cover(p.uuid) : p.images.get(0), "text", p.text, "username", Store.USERS.get(p.uid).name));
        });

        // ---- Q&A: the user's own reports with their replies
        route("POST", "/api/v1/report", BR, r -> post(r, REPORTS, "report"));
        route("GET", "/api/v1/report", BR, r -> {
            User u = r.login();
            List<Object> mine = new ArrayList<>();
            for (Post p : REPORTS) {
                if (p.parent != null || !p.uid.equals(u.uuid)) continue;
                Map<String, Object> m = report(p);
                List<Object> replies = new ArrayList<>();
                for (Post x : REPORTS) if (p.uuid.equals(x.parent)) replies.add(report(x));
                m.put("replies", replies);
                mine.add(m);
            }
            return map("count", mine.size(), "curpage", r.i("curpage", 1), "perpage", r.i("perpage", 20), "data", page(mine, r).list());
        });
        route("POST", "/api/v1/report/{uuid}/reply", BR, r -> {
            User u = r.login();
            Post parent = find(REPORTS, r.p("uuid"));
            if (!parent.uid.equals(u.uuid)) throw new ApiError(4003, "无权回复");
            Post p = new Post();
            p.uid = u.uuid;
            p.text = r.need("text");
            p.parent = parent.uuid;
            REPORTS.add(p);
            return Accounts.userResult(u);
        });
        // the back office: a staff member answers a report (not an app call)
        route("POST", "/staff/report/{uuid}/reply", NBR, r -> {
            Post parent = find(REPORTS, r.p("uuid"));
            Post p = new Post();
            p.uid = parent.uid;
            p.staff = r.need("staff");
            p.text = r.need("text");
            p.parent = parent.uuid;
            REPORTS.add(p);
            return null;
        });

        // ---- brand page
        route("GET", "/api/v1/alpine", BR, r -> {
            JsonObject a = Store.D.getAsJsonObject("brandPage");
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : List.of("product", "aboutus", "salse", "vipzone")) {
                JsonObject c = a.getAsJsonObject(k);
                m.put(k, map("type", Store.s(c, "type"), "heading_url", Store.file(Store.s(c, "path")), "cover_url", Store.cover(k)));
            }
            for (String k : List.of("media", "store")) {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : a.getAsJsonArray(k)) {
                    JsonObject c = e.getAsJsonObject();
                    list.add(map("title", Store.s(c, "title"), "icon", Store.cover(k + list.size()), "link", Store.file(Store.s(c, "path")),
                            "union", Store.s(c, "union"), "share_text", Store.s(c, "share_text")));
                }
                m.put(k, list);
            }
            return m;
        });
    }

    /** An order that stays unpaid: no payment ever reaches this server, so nobody becomes VIP by buying. */
    static Map<String, Object> order(User u, Req r, String type, String productId, String subject, String amount,
                                     Map<String, Object> product) {
        String channel = r.p("payment_channel", "alipay");
        if (!channel.equals("alipay")) throw new ApiError(3001, "网关调用失败");
        String id = "OD" + System.currentTimeMillis() + Store.RANDOM.nextInt(1000);
        u.orders.add(0, map("uuid", id, "amount", amount, "payment_channel", channel, "payment_channle_id", "", "product", product,
                "product_id", productId, "product_type", type, "status", "0", "status_name", "待支付", "subject", subject));
        System.out.println("order " + id + " created (unpaid): " + type + " " + productId + " " + amount + " by " + u.uuid);
        // The payment string has a fixed app_id and no sign parameter, unlike an Alipay app-pay
        // order string, which carries a signature that Alipay checks. The app's payment step
        // therefore cannot complete with it.
        String payment = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + id + "&total_amount=" + amount + "&subject=" + subject;
        return map("orderid", id, "product_id", productId, "payment", payment);
    }

    static int streak(User u, LocalDate today) {
        LocalDate d = u.signed.contains(today) ? today : today.minusDays(1);
        int n = 0;
        while (u.signed.contains(d)) { n++; d = d.minusDays(1); }
        return n;
    }

    static int signPoints(User u, LocalDate today) {
        int day = streak(u, today) % 7;
        return Store.arr("signPoints").get(day).getAsInt();
    }

    static void addPoints(User u, int points, String why) {
        u.points += points;
        u.pointLog.add(0, map("uuid", Store.uuid(), "points", points, "description", why, "created_at", Store.now()));
    }

    /** 1 to be used, 2 used, 3 expired. */
    static int state(String[] c) {
        if (c[2].equals("2")) return 2;
        return LocalDate.parse(c[3]).isBefore(LocalDate.now()) ? 3 : 1;
    }

    static String[] coupon(User u, String uuid) {
        for (String[] c : u.coupons) if (c[0].equals(uuid)) return c;
        throw new ApiError(5004, "优惠券不存在");
    }

    static Object post(Req r, List<Post> into, String kind) {
        User u = r.login();
        Post p = new Post();
        p.uid = u.uuid;
        p.text = r.p("text", "").trim();
        for (Req.Part f : r.files("images")) p.images.add(Accounts.upload(f, kind));
        if (p.text.isEmpty() && p.images.isEmpty()) throw new ApiError(422, "内容不能为空");
        into.add(0, p);
        return null;
    }

    static Post find(List<Post> in, String uuid) {
        for (Post p : in) if (p.uuid.equals(uuid)) return p;
        throw new ApiError(4004, "内容不存在");
    }

    /** The author of a post (pyq UserBean / bean.UserInfo). */
    static Map<String, Object> author(User a) {
        return map("uuid", a.uuid, "name", a.name, "avatar", a.avatar, "avatar_url", a.avatar_url, "type", a.type, "product", a.product,
                "car_modal", a.car_modal, "created_at", a.created_at, "vipStatus", a.vip() ? (a.svip ? 2 : 1) : 0);
    }

    static Map<String, Object> report(Post p) {
        return map("uuid", p.uuid, "parent_uuid", p.parent, "text", p.text, "uid", p.uid,
                "user", p.staff == null ? Store.USERS.get(p.uid).view() : null, "staff_uid", p.staff == null ? null : p.staff,
                "staff", p.staff == null ? null : map("id", p.staff, "name", p.staff), "created_at", p.created_at, "status", "0", "status_name", "待回复",
                "images", String.join(",", p.images), "image_urls", p.images);
    }
}
