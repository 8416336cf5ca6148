// Backend stand-in (stubs/server), account routes: SMS/e-mail codes, register, log in (password, SMS code,
// one-key token), tokens, security questions, bind/change phone, e-mail and username, passwords, profile,
// avatar, account cancel, QR log-in, system messages.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static stubserver.StubServer.*;
import static stubserver.StubServer.Env.*;


final class Accounts {
    private Accounts() {}

    static void register() {
        route("POST", "/api/v1/sms/send", BR, r -> {
            String target = r.need("mobile");
            String type = r.p("type", "login");
            boolean taken = Store.findAccount(target) != null;
            if ((type.equals("register") || type.startsWith("change")) && taken) throw new ApiError(1002, "该账号已被注册");
            if ((type.equals("forgetPassword") || type.equals("password")) && !taken) throw new ApiError(1004, "账号不存在");
            if (!Store.sendCode(target, type)) throw new ApiError(2100, "验证码已发送，请稍后再试");
            return null;
        });
        route("POST", "/api/v1/auth/login", BR, r -> {
            String mobile = r.need("mobile");
            Store.checkCode(mobile, r.p("smscode"));
            Store.User u = Store.findAccount(mobile);
            if (u == null) {
                u = Store.newUser();
                u.mobile = mobile;
            }
            return loginResult(alive(u));
        });
        route("POST", "/api/v1/auth/login/token", BR, r -> {
            throw new ApiError(1001, "一键登录验证失败，请使用其他方式登录");
        });
        route("POST", "/api/v1/auth/login/account", NBR, r -> {
            Store.User u = Store.findAccount(r.need("account"));
            if (u == null || u.password == null || !u.password.equals(r.p("password"))) throw new ApiError(1005, "账号或密码错误");
            return loginResult(alive(u));
        });
        route("POST", "/api/v1/auth/refreshToken", BR, r -> {
            Store.Token t = Store.REFRESH.remove(r.p("refresh_token", ""));
            if (t == null || t.refreshUntil() < System.currentTimeMillis()) throw new ApiError(401, "登录已过期，请重新登录");
            Store.TOKENS.remove(t.access());
            Store.User u = Store.USERS.get(t.uid());
            if (u == null || u.is_del == 1) throw new ApiError(401, "账号已注销");
            return Store.issue(u);
        });
        route("POST", "/api/v1/auth/registerAccount", NBR, r -> {
            String account = r.need("email");
            if (Store.findAccount(account) != null) throw new ApiError(1002, "该账号已被注册");
            String pwd = password(r);
            Store.checkCode(account, r.p("emailCode"));
            Store.User u = Store.newUser();
            if (account.contains("@")) u.e_mail = account;
            else u.mobile = account;
            u.password = pwd;
            return loginResult(u);
        });
        route("POST", "/api/v1/auth/registerUsername", NBR, r -> {
            String name = r.need("username");
            if (Store.findAccount(name) != null) throw new ApiError(1002, "用户名已存在");
            String pwd = password(r);
            int q = question(r);
            Store.User u = Store.newUser();
            u.username = name;
            u.password = pwd;
            u.questionId = q;
            u.answer = r.need("answer");
            return loginResult(u);
        });
        route("POST", "/api/v1/auth/login/forgetPass", NBR, r -> {
            Store.User u = Store.findAccount(r.need("account"));
            if (u == null) throw new ApiError(1004, "账号不存在");
            setPassword(r, u);
            Store.revoke(u);
            return null;
        });
        route("POST", "/api/v1/userinfo/passwordReset", NBR, r -> {
            Store.User u = r.login();
            if (Store.findAccount(r.need("account")) != u) throw new ApiError(1004, "账号与当前登录账号不符");
            setPassword(r, u);
            return null;
        });
        route("GET", "/api/v1/nologin/safeQuestion/list", NBR, r -> Store.arr("safeQuestions"));
        route("GET", "/api/v1/nologin/safeQuestion/userQuestion", NBR, r -> userQuestion(Store.findAccount(r.need("username"))));
        route("GET", "/api/v1/safeQuestion/userQuestion", NBR, r -> userQuestion(r.login()));
        route("POST", "/api/v1/userinfo/bindUsername", NBR, r -> {
            Store.User u = r.login();
            if (u.username != null) throw new ApiError(1006, "已绑定用户名");
            String name = r.need("username");
            if (Store.findAccount(name) != null) throw new ApiError(1002, "用户名已存在");
            u.questionId = question(r);
            u.answer = r.need("answer");
            u.username = name;
            return userResult(u);
        });
        route("POST", "/api/v1/userinfo/changeMobile", NBR, r -> {
            Store.User u = r.login();
            String mobile = r.need("mobile");
            if (Store.findAccount(mobile) != null) throw new ApiError(1002, "该手机号已被绑定");
            Store.checkCode(mobile, r.p("code"));
            u.mobile = mobile;
            return userResult(u);
        });
        route("POST", "/api/v1/userinfo/changeEmail", NBR, r -> {
            Store.User u = r.login();
            String email = r.need("email");
            if (Store.findAccount(email) != null) throw new ApiError(1002, "该邮箱已被绑定");
            Store.checkCode(email, r.p("code"));
            u.e_mail = email;
            return userResult(u);
        });
        // A cancelled account's other sessions still read the profile: is_del tells them it is gone.
        route("GET", "/api/v1/userinfo/mine", BR, r -> userResult(Store.holder(r.auth) != null ? Store.holder(r.auth) : r.login()));
        route("POST", "/api/v1/userinfo/mine", BR, r -> {
            Store.User u = r.login();
            if (r.p("name") != null && !r.p("name").isBlank()) u.name = r.p("name").trim();
            u.sex = r.p("sex", u.sex);
            u.birth_date = r.p("birth_date", u.birth_date);
            u.location = r.p("location", u.location);
            u.motto = r.p("motto", u.motto);
            u.car_modal = r.p("car_modal", u.car_modal);
            return userResult(u);
        });
        route("POST", "/api/v1/userinfo/avatar", BR, r -> {
            Store.User u = r.login();
            List<Req.Part> parts = r.files("avatar");
            if (parts.isEmpty()) throw new ApiError(422, "avatar is required");
            u.avatar = u.avatar_url = upload(parts.get(0), "avatar");
            return userResult(u);
        });
        route("POST", "/api/v1/userinfo/logout", NBR, r -> {
            Store.User u = r.login();
            u.is_del = 1;
            Store.Token t = Store.TOKENS.remove(Store.token(r.auth).access());
            Store.REFRESH.remove(t.refresh());
            System.out.println("account cancelled: " + u.uuid);
            return null;
        });
        route("POST", "/api/v1/qrlogin/{key}", BR, r -> {
            Store.User u = r.login();
            String key = r.need("key");
            if (!key.startsWith("bclogin-")) throw new ApiError(4001, "二维码无效");
            System.out.println("QR log-in " + key + " confirmed by " + u.uuid);
            return null;
        });
        route("GET", "/api/v1/message/unreadCount", BR, r -> {
            Store.User u = r.login();
            int n = 0;
            for (JsonElement e : Store.arr("messages")) if (!u.readMsgs.contains(Store.s(e.getAsJsonObject(), "uuid"))) n++;
            return String.valueOf(n);
        });
        route("GET", "/api/v1/message/system", BR, r -> {
            Store.User u = r.login();
            List<Map<String, Object>> all = new ArrayList<>();
            int unread = 0;
            for (int i = Store.arr("messages").size() - 1; i >= 0; i--) {
                JsonObject m = Store.arr("messages").get(i).getAsJsonObject();
                String id = Store.s(m, "uuid");
                boolean read = u.readMsgs.contains(id);
                if (!read) unread++;
                all.add(map("uuid", id, "type", Store.s(m, "type"), "title", Store.s(m, "title"), "cover_url",
                        Store.cover(id), "url", Store.file(Store.s(m, "path")), "created_at", Store.s(m, "created_at"), "read",
                        read ? map("id", i + 1, "uid", u.uuid, "msgid", id, "created_at", Store.now()) : null));
            }
            Page p = page(all, r);
            for (Object o : p.list()) u.readMsgs.add((String) ((Map<?, ?>) o).get("uuid"));
            return map("count", all.size(), "unread", unread, "curpage", r.i("curpage", 1), "perpage",
                    r.i("perpage", 20), "data", p.list());
        });
    }

    static Store.User alive(Store.User u) {
        if (u.is_del == 1) throw new ApiError(1007, "该账号已注销");
        return u;
    }

    /** LoginAndUserBean: user, token, devices. */
    static Map<String, Object> loginResult(Store.User u) {
        return map("user", u.view(), "token", Store.issue(u), "devices", u.devices);
    }

    /** UserInfoBean (also read as LoginAndUserBean without a token): user, devices. */
    static Map<String, Object> userResult(Store.User u) {
        return map("user", u.view(), "devices", u.devices);
    }

    static Map<String, Object> userQuestion(Store.User u) {
        if (u == null) throw new ApiError(1004, "账号不存在");
        for (JsonElement e : Store.arr("safeQuestions"))
            if (e.getAsJsonObject().get("id").getAsInt() == u.questionId)
                return map("questionTitle", Store.s(e.getAsJsonObject(), "title"), "id", u.questionId);
        throw new ApiError(1008, "该账号未设置安全问题");
    }

    static int question(Req r) {
        int q = r.i("questionId", -1);
        for (JsonElement e : Store.arr("safeQuestions")) if (e.getAsJsonObject().get("id").getAsInt() == q) return q;
        throw new ApiError(422, "请选择安全问题");
    }

    static String password(Req r) {
        String pwd = r.need("password");
        if (pwd.length() < 6) throw new ApiError(1003, "密码至少6位");
        if (!pwd.equals(r.p("repeatPassword"))) throw new ApiError(1003, "两次输入的密码不一致");
        return pwd;
    }

    /** A new password, proved either by the answer to the security question or by a code sent to the account. */
    static void setPassword(Req r, Store.User u) {
        String pwd = password(r);
        if (r.p("code") != null && !r.p("code").isBlank()) Store.checkCode(r.need("account"), r.p("code"));
        else if (u.answer == null || u.questionId != r.i("questionId", -1) || !u.answer.equals(r.p("answer", "").trim()))
            throw new ApiError(1009, "安全问题答案错误");
        u.password = pwd;
    }

    /** Keeps an uploaded file on the file host and answers its URL. */
    static String upload(Req.Part part, String kind) {
        String ext = part.filename().contains(".") ? part.filename().substring(part.filename().lastIndexOf('.')) : ".jpg";
        String path = "/upload/" + kind + "/" + Store.uuid() + ext.toLowerCase(Locale.ROOT);
        Store.UPLOADS.put(path, new Blob(part.type(), part.bytes()));
        return Store.file(path);
    }
}
