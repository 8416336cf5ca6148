// In-memory store of the backend stand-in (stubs/server): the seed data read from data.json at start,
// accounts, tokens, SMS/e-mail codes, uploaded files and each user's own state. Nothing is written to disk.

package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static stubserver.StubServer.*;

final class Store {
    static JsonObject D;
    static String API, FILES;
    static final SecureRandom RANDOM = new SecureRandom();
    static final AtomicInteger IDS = new AtomicInteger(1000);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final Map<String, User> USERS = new ConcurrentHashMap<>();
    static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
    static final Map<String, Token> REFRESH = new ConcurrentHashMap<>();
    static final Map<String, Code> CODES = new ConcurrentHashMap<>();
    /** Uploaded files (avatars, moment and Q&A images) by their path on the file host. */
    static final Map<String, Blob> UPLOADS = new ConcurrentHashMap<>();
    static final Map<String, JsonObject> BY_ID = new HashMap<>();

    /** A user as the app's UserBean reads it; transient fields stay on the server. */
    static final class User {
        String uuid, mobile, e_mail, email, username, name, sex, sex_name, location, avatar, avatar_url, birth_date,
                motto, referrer, type = "user", type_name = "普通用户", car_modal, shop_name, level = "normal",
                vip_expire_at, product, address, created_at;
        int is_del;
        Boolean is_vip = false, is_svip = false;
        Integer can_post = 1;
        transient int id;
        transient String password;
        transient int questionId;
        transient String answer;
        transient boolean svip;
        transient final List<String[]> collects = new ArrayList<>();           // type, source, sourceId
        transient final List<Object[]> history = new ArrayList<>();            // songId, time, progress seconds
        transient final List<MyList> playlists = new ArrayList<>();
        transient final List<Map<String, Object>> devices = new ArrayList<>();
        transient final List<String> macs = new ArrayList<>();                 // DSP model uuids
        transient final List<String[]> coupons = new ArrayList<>();            // uuid, template, state 1/2, expireAt, store
        transient final Set<LocalDate> signed = new TreeSet<>();
        transient final List<Map<String, Object>> pointLog = new ArrayList<>();
        transient final List<Map<String, Object>> orders = new ArrayList<>();
        transient final Set<String> readMsgs = new HashSet<>();
        transient final Set<String> activities = new HashSet<>();         // VIP gift activities taken
        transient int points;

        /** Brings the derived fields (VIP state) up to date before the user is sent. */
        User view() {
            email = mobile; // the app reads the bound phone number from "email", the e-mail address from "e_mail"
            boolean vip = vip_expire_at != null && vip_expire_at.compareTo(now()) > 0;
            is_vip = vip;
            is_svip = vip && svip;
            level = vip ? "vip" : "normal";
            sex_name = "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "保密";
            return this;
        }

        boolean vip() { return view().is_vip; }
    }

    static final class MyList {
        final String uuid = uuid();
        String name;
        final List<String> songs = new ArrayList<>();
        final String created_at = now();
    }

    record Token(String uid, String access, String refresh, long accessUntil, long refreshUntil) {}

    record Code(String code, String type, long sentAt, long until) {}

    static void load(String file) throws Exception {
        D = JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject();
        API = "https://" + D.get("apiHost").getAsString();
        FILES = "https://" + D.get("fileHost").getAsString();
        for (String kind : List.of("artists", "albums", "songs", "playlists", "banners", "dspModels", "products", "coupons",
                "stores", "messages"))
            for (JsonElement e : D.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                BY_ID.put(o.has("id") ? o.get("id").getAsString() : o.get("uuid").getAsString(), o);
            }
        for (JsonElement e : D.getAsJsonArray("vipPackages"))
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("packages")) {
                p.getAsJsonObject().addProperty("vipType", e.getAsJsonObject().get("vipType").getAsInt());
                BY_ID.put(p.getAsJsonObject().get("uuid").getAsString(), p.getAsJsonObject());
            }
    }

    static JsonArray arr(String key) { return D.getAsJsonArray(key); }

    static JsonObject obj(String id) { return id == null ? null : BY_ID.get(id); }

    static String s(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsString() : ""; }

    static String now() { return LocalDateTime.now().format(TIME); }

    static String uuid() { return UUID.randomUUID().toString(); }

    /** A URL on the file host. */
    static String file(String path) { return FILES + path; }

    /** A cover image URL; the file host draws a plain coloured square for it. */
    static String cover(String id) { return FILES + "/img/" + id + ".png"; }

    // ---- accounts and tokens

    static User findAccount(String account) {
        if (account == null || account.isBlank()) return null;
        String a = account.trim();
        for (User u : USERS.values())
            if (a.equals(u.username) || a.equals(u.mobile) || a.equalsIgnoreCase(u.e_mail == null ? "" : u.e_mail)) return u;
        return null;
    }

    static User newUser() {
        User u = new User();
        u.uuid = uuid();
        u.id = IDS.incrementAndGet();
        u.name = "user" + u.id;
        u.created_at = now();
        u.avatar = u.avatar_url = cover("avatar-default");
        for (JsonElement e : arr("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("welcome").getAsBoolean())
                u.coupons.add(new String[]{uuid(), s(c, "uuid"), "1", LocalDate.now().plusDays(c.get("days").getAsInt()).toString(), ""});
        }
        USERS.put(u.uuid, u);
        System.out.println("account created: " + u.uuid);
        return u;
    }

    /** A new token pair for the user (the AuthRegBean the app stores). */
    static Map<String, Object> issue(User u) {
        long t = System.currentTimeMillis();
        long life = D.get("tokenSeconds").getAsLong();
        Token tok = new Token(u.uuid, hex(20), hex(24), t + life * 1000, t + D.get("refreshSeconds").getAsLong() * 1000);
        TOKENS.put(tok.access, tok);
        REFRESH.put(tok.refresh, tok);
        return map("access_token", tok.access, "token_type", "Bearer", "expires_in", life, "refresh_token", tok.refresh);
    }

    /** Drops every token of a user (log-out of all sessions, password change, account cancel). */
    static void revoke(User u) {
        TOKENS.values().removeIf(t -> t.uid.equals(u.uuid));
        REFRESH.values().removeIf(t -> t.uid.equals(u.uuid));
    }

    /** The user behind "Authorization: Bearer <token>", if the token is known and not expired. */
    static User userByAuth(String header) {
        User u = holder(header);
        return u == null || u.is_del == 1 ? null : u;
    }

    /** The account behind a known, unexpired token, a cancelled one included. */
    static User holder(String header) {
        Token t = token(header);
        return t == null || t.accessUntil < System.currentTimeMillis() ? null : USERS.get(t.uid);
    }

    static Token token(String header) {
        if (header == null) return null;
        String[] parts = header.trim().split("\\s+");
        return TOKENS.get(parts[parts.length - 1]);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---- SMS / e-mail codes

    /** Sends a code: printed to the run's log. Answers false when one was sent too recently (app code 2100). */
    static boolean sendCode(String target, String type) {
        long t = System.currentTimeMillis();
        Code old = CODES.get(target);
        if (old != null && old.type.equals(type) && t - old.sentAt < D.get("codeResendSeconds").getAsLong() * 1000) return false;
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        CODES.put(target, new Code(code, type, t, t + D.get("codeSeconds").getAsLong() * 1000));
        System.out.println((target.contains("@") ? "E-MAIL" : "SMS") + " code for " + target + " (" + type + "): " + code);
        return true;
    }

    /** Checks and uses up a code sent to the target. */
    static void checkCode(String target, String code) {
        Code c = target == null ? null : CODES.get(target.trim());
        if (c == null || c.until < System.currentTimeMillis()) throw new ApiError(2101, "验证码已过期，请重新获取");
        if (!c.code.equals(code == null ? "" : code.trim())) throw new ApiError(2102, "验证码错误");
        CODES.remove(target.trim());
    }
}
