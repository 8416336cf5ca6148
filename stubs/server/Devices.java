// Backend stand-in (stubs/server), device routes: DSP models and each user's (or the guest's) DSP list, device
// UI packages, the user's own products, mesh gateways and firmware, app versions; plus the other hosts' services:
// the serial-number licence service (it always refuses) and the public-IP look-up.

package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.User;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubserver.StubServer.*;
import static stubserver.StubServer.Env.*;


final class Devices {
    private Devices() {}

    /** The DSP models a guest has added (guests have no identity, so they share one list). */
    static final List<String> GUEST_MACS = new CopyOnWriteArrayList<>();
    static final Map<String, Gateway> GATEWAYS = new ConcurrentHashMap<>();

    static final class Gateway {
        String name, password, admin;
        final List<Map<String, Object>> members = new CopyOnWriteArrayList<>();
        final Map<String, Map<String, String>> details = new ConcurrentHashMap<>();
    }

    static void register() {
        // ---- DSP models and lists; the /nologin/ twins keep the guest's list
        for (boolean guest : new boolean[]{false, true}) {
            String base = guest ? "/api/v1/nologin/" : "/api/v1/equipment/";
            route("GET", base + "getallmaclist", BR, r -> {
                if (!guest) r.login();
                List<JsonObject> all = new ArrayList<>();
                for (JsonElement e : Store.arr("dspModels")) all.add(e.getAsJsonObject());
                List<Object> list = byType(all);
                JsonObject ad = Store.D.getAsJsonObject("dspAd");
                return map("list", list, "ad", map("uuid", Store.s(ad, "uuid"), "remark", Store.s(ad, "heading"), "cover_url",
                        Store.cover(Store.s(ad, "uuid")), "heading_url", Store.file(Store.s(ad, "path")), "mac_list", List.of()));
            });
            route("POST", base + "regmacused", BR, r -> {
                List<String> macs = guest ? GUEST_MACS : r.login().macs;
                JsonObject m = model(r.p("uuid"));
                if (m == null) throw new ApiError(6003, "设备型号不存在");
                synchronized (macs) { if (!macs.contains(Store.s(m, "uuid"))) macs.add(0, Store.s(m, "uuid")); }
                Map<String, Object> added = topad(m);
                added.put("mac_list", List.of(topad(m)));   // the app finds the model's fuid here
                return added;
            });
            route("POST", base + "removemacused", BR, r -> {
                List<String> macs = guest ? GUEST_MACS : r.login().macs;
                String uuid = r.p("uuid", "");
                if (uuid.isBlank()) throw new ApiError(6004, "UUID未传值");
                if (!macs.remove(uuid)) throw new ApiError(6002, "用户无此UUID");
                return topad(model(uuid));
            });
            route("GET", base + "index2", BR, r -> {
                List<String> macs = guest ? GUEST_MACS : r.login().macs;
                List<Object> mine = new ArrayList<>();
                List<JsonObject> used = new ArrayList<>();
                for (String id : macs) { mine.add(topad(model(id))); used.add(model(id)); }
                List<Object> bottom = new ArrayList<>();
                for (JsonElement e : Store.arr("deviceAds")) bottom.add(ad(e.getAsJsonObject()));
                Map<String, Object> common = ad(Store.D.getAsJsonObject("dspAd"));
                common.put("mac_list", mine);
                return map("common_macs", common, "top_ad", ad(Store.D.getAsJsonObject("dspAd")), "bottom_ad", bottom, "usemac_list", byType(used));
            });
        }
        route("POST", "/api/v1/equipment/delUserMacs", BR, r -> {
            User u = r.login();
            List<String> ids = macIds(r);
            for (String id : ids) if (!u.macs.contains(id)) throw new ApiError(6002, "用户无此UUID");
            u.macs.removeAll(ids);
            return null;
        });
        route("POST", "/api/v1/equipment/changeUserEquipmentSort", BR, r -> {
            User u = r.login();
            List<String> ids = macIds(r);
            synchronized (u.macs) {
                List<String> rest = new ArrayList<>(u.macs);
                rest.removeAll(ids);
                ids.retainAll(u.macs);
                u.macs.clear();
                u.macs.addAll(ids);
                u.macs.addAll(rest);
            }
            return null;
        });
        route("POST", "/api/v1/equipment/connectLog", BR, r -> {
            User u = r.user();
            System.out.println("device connected: " + r.p("uuid", "") + " by " + (u == null ? "guest" : u.uuid));
            return null;
        });
        route("GET", "/api/v1/nologin/getappinfo/{uuid}", BR, r -> {
            JsonObject m = model(r.p("uuid"));
            return m == null ? List.of() : List.of(topad(m));
        });
        route("GET", "/api/v1/machine/collectionInfo", BR, r -> {
            JsonObject m = model(r.p("name", ""));
            if (m == null) throw new ApiError(6003, "设备型号不存在");
            List<Object> log = List.of(map("lang", r.p("langMark", "zh"), "log", "Version " + Store.s(m, "version")));
            Map<String, Object> app = map("id", 1, "uuid", Store.s(m, "uuid") + "-app", "version", Store.s(m, "app_id"), "url", uiZip(m), "updateLog", log);
            Map<String, Object> mac = map("id", 1, "uuid", Store.s(m, "uuid"), "name", Store.s(m, "mac_name"), "macName", Store.s(m, "mac_name"),
                    "version", Store.s(m, "version"), "mcuVersion", Store.s(m, "version"), "coverUrl", Store.cover(Store.s(m, "uuid")),
                    "description", Store.s(m, "remark"), "pcUrl", "", "updateLog", log);
            return map("uuid", Store.s(m, "uuid"), "name", Store.s(m, "mac_name"), "remark", Store.s(m, "remark"),
                    "imageUrl", Store.cover(Store.s(m, "uuid")), "appList", List.of(app), "macList", List.of(mac));
        });

        // ---- the user's own products
        route("GET", "/api/v1/equipment/langList", BR, r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : Store.arr("products")) out.add(e);
            return out;
        });
        route("POST", "/api/v1/devices", BR, r -> {
            User u = r.login();
            JsonObject p = Store.obj(r.need("uuid"));
            if (p == null || !p.has("formats")) throw new ApiError(4004, "产品不存在");
            String name = r.p("name", "").isBlank() ? Store.s(p, "model") : r.p("name").trim();
            u.devices.add(0, map("uuid", Store.uuid(), "sn", "SN" + Store.hex(5).toUpperCase(Locale.ROOT), "name", name, "product", p,
                    "product_id", Store.s(p, "uuid"), "channel", "app", "car_model", u.car_modal, "purchase_at", Store.now(), "remark", ""));
            return Accounts.userResult(u);
        });
        route("POST", "/api/v1/devices/{uuid}/delete", BR, r -> {
            User u = r.login();
            if (!u.devices.removeIf(d -> d.get("uuid").equals(r.p("uuid")))) throw new ApiError(4004, "设备不存在");
            return Accounts.userResult(u);
        });

        // ---- mesh
        route("GET", "/api/v1/mesh/devices", NBR, r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : Store.arr("meshDevices")) {
                JsonObject d = e.getAsJsonObject();
                out.add(map("name", Store.s(d, "name"), "image", Store.cover("mesh" + d.get("numberSign").getAsInt()), "numberSign",
                        d.get("numberSign").getAsInt(), "conditionList", List.of(), "operateList", List.of()));
            }
            return out;
        });
        route("GET", "/api/v1/mesh/gateway/{gatewayId}", NBR, r -> {
            User u = r.login();
            Gateway g = gateway(r.p("gatewayId"), u);
            return map("info", map("name", g.name), "isAdmin", g.admin.equals(u.uuid), "memberList", g.members);
        });
        route("POST", "/api/v1/mesh/gateway/password", NBR, r -> {
            Gateway g = gateway(r.need("gatewayId"), r.login());
            String pwd = r.need("password");
            if (!pwd.matches("[0-9a-fA-F]+")) throw new ApiError(422, "password must be hex");
            if (g.password == null) g.password = pwd.toUpperCase(Locale.ROOT);
            return g.password;
        });
        route("POST", "/api/v1/mesh/gateway/detail", NBR, r -> {
            Gateway g = gateway(r.need("gatewayId"), r.login());
            boolean scene = "1".equals(r.p("type"));
            String key = scene ? "scene:" + r.need("serialId") : "node:" + r.need("uuid");
            g.details.put(key, scene ? Map.of("scenesName", r.p("scenesName", "")) : Map.of("waveId", r.p("waveId", "")));
            return key;
        });
        route("POST", "/api/v1/mesh/gateway/detail/delete", NBR, r -> {
            Gateway g = gateway(r.need("gatewayId"), r.login());
            if (g.details.remove("scene:" + r.need("serialId")) == null) throw new ApiError(4004, "场景不存在");
            return "";
        });
        route("POST", "/api/v1/mesh/gateway/info", NBR, r -> {
            Gateway g = admin(r);
            g.name = r.need("name");
            return g.name;
        });
        route("POST", "/api/v1/mesh/gateway/member", NBR, r -> {
            Gateway g = admin(r);
            User m = Store.findAccount(r.need("mobile"));
            if (m == null) throw new ApiError(1004, "该手机号未注册");
            for (Map<String, Object> x : g.members) if (x.get("uuid").equals(m.uuid)) throw new ApiError(1010, "已是家庭成员");
            Map<String, Object> f = member(m, r.p("nickname", m.name), false);
            g.members.add(f);
            return f;
        });
        route("POST", "/api/v1/mesh/gateway/member/nickname", NBR, r -> {
            Map<String, Object> f = member(gateway(r.need("gatewayId"), r.login()), r.i("userId", -1));
            f.put("nickname", r.need("nickname"));
            return "";
        });
        route("POST", "/api/v1/mesh/gateway/member/delete", NBR, r -> {
            Gateway g = admin(r);
            Map<String, Object> f = member(g, r.i("userId", -1));
            if (Boolean.TRUE.equals(f.get("isAdmin"))) throw new ApiError(4003, "不能删除管理员");
            g.members.remove(f);
            return "";
        });
        route("GET", "/api/v1/mesh/firmware", NBR, r -> {
            int v = Store.D.getAsJsonObject("meshFirmware").get("version").getAsInt();
            return map("version", v, "url", Store.file("/firmware/mesh-" + r.p("type", "0") + "-" + v + ".bin"));
        });

        // ---- app versions
        route("GET", "/api/v1/appVersion", BR, r -> {
            JsonObject v = Store.D.getAsJsonObject("appVersion");
            return map("android", Store.s(v, "version"), "ios", Store.s(v, "ios"));
        });
        route("GET", "/api/v1/appVersion/android", BR, r -> {
            JsonObject v = Store.D.getAsJsonObject("appVersion");
            return map("version", Store.s(v, "version"), "apk_url", Store.file("/app/app-" + Store.s(v, "version") + ".apk"),
                    "updatelog", Store.s(v, "updatelog"));
        });

        // ---- serial-number licence service (serial-api.example/api): it never unlocks anything
        route("GET", "/api/signToken", RAW, r -> map("code", 0, "msg", "success", "data", Store.hex(16)));
        route("POST", "/api/v1/checkSerialRule", RAW, r -> {
            System.out.println("licence: serial " + r.p("apply_serial", "") + " (" + r.p("apply_model", "") + ") is under a region rule");
            return map("code", 1, "msg", "序列号受区域限制", "data", "");
        });
        route("POST", "/api/v1/checkIPForSerialRule", RAW, r -> {
            JsonObject s = Store.D.getAsJsonObject("serial");
            System.out.println("licence: refused serial " + r.p("apply_serial", "") + " from " + r.p("ips", ""));
            return map("code", s.get("refuseCode").getAsInt(), "msg", "不在序列号生效范围内", "data", "", "address", Store.s(s, "refuseAddress"));
        });
        route("POST", "/api/v1/applySerialUnlock", RAW, r -> {
            JsonObject s = Store.D.getAsJsonObject("serial");
            System.out.println("licence: refused unlock request for serial " + r.p("apply_serial", ""));
            return map("code", s.get("applyRefuseCode").getAsInt(), "msg", Store.s(s, "applyRefuseMsg"), "data", "");
        });
        for (String log : List.of("/api/useLog", "/api/errLog"))
            route("POST", log, RAW, r -> {
                System.out.println("licence " + log.substring(5) + ": " + r.params);
                return map("code", 0, "msg", "success", "data", "");
            });
        route("GET", "/api/getIpAddressInfo", RAW, r -> {
            JsonObject ip = Store.D.getAsJsonObject("ipLookup");
            String addr = r.p("ip", "");
            JsonObject g = ip.getAsJsonObject("regions").has(addr) ? ip.getAsJsonObject("regions").getAsJsonObject(addr) : ip.getAsJsonObject("default");
            return map("code", 0, "statusCode", 1, "message", "success", "data", map("country", Store.s(g, "country"), "province",
                    Store.s(g, "province"), "city", Store.s(g, "city"), "county", Store.s(g, "county")), "countryCname", Store.s(g, "country"),
                    "prov", Store.s(g, "province"), "city", Store.s(g, "city"), "district", Store.s(g, "county"), "town", Store.s(g, "town"),
                    "carrierCname", Store.s(g, "carrier"), "longitude", Store.s(g, "longitude"), "latitude", Store.s(g, "latitude"));
        });

        // ---- www.ipplus360.com: the caller's public IP, as the data file sets it
        route("GET", "/getIP", RAW, r -> map("code", 200, "msg", "success", "data",
                Store.s(Store.D.getAsJsonObject("ipLookup"), "clientIp")));
        // The phone moves to another network: from now on the look-up reports this public IP.
        route("PUT", "/getIP", RAW, r -> {
            Store.D.getAsJsonObject("ipLookup").addProperty("clientIp", r.need("ip"));
            System.out.println("ip look-up: the caller's public IP is now " + r.need("ip"));
            return map("code", 200, "msg", "success", "data", r.need("ip"));
        });
    }

    /** A DSP model by uuid, mac_name or modeltype. */
    static JsonObject model(String key) {
        if (key == null) return null;
        for (JsonElement e : Store.arr("dspModels")) {
            JsonObject m = e.getAsJsonObject();
            if (key.equals(Store.s(m, "uuid")) || key.equals(Store.s(m, "mac_name")) || key.equals(Store.s(m, "modeltype"))) return m;
        }
        return null;
    }

    static String uiZip(JsonObject m) {
        return Store.file("/ui/" + Store.s(m, "modeltype") + "-" + Store.s(m, "app_id") + ".zip");
    }

    /** TopadBean of a DSP model. */
    static Map<String, Object> topad(JsonObject m) {
        String id = Store.s(m, "uuid");
        return map("uuid", id, "fuid", m.has("fuid") ? Store.s(m, "fuid") : id, "mac_name", Store.s(m, "mac_name"), "modeltype", Store.s(m, "modeltype"), "remark",
                Store.s(m, "remark"), "en_name", Store.s(m, "en_name"), "en_remark", Store.s(m, "en_remark"), "heading", Store.s(m, "mac_name"),
                "en_title", Store.s(m, "en_name"), "type", "dsp", "cover", id, "cover_url", Store.cover(id), "heading_url", "", "union", "",
                "app_id", Store.s(m, "app_id"), "app_url", uiZip(m), "version", Store.s(m, "version"), "sortOrder", 0, "mac_list", List.of(),
                "add_list", List.of(), "isDownLoad", false, "isDelete", false, "select_flag", false, "connect_state", false);
    }

    /** Models grouped by modeltype as the device screens list them: one entry per type, its models in mac_list. */
    static List<Object> byType(List<JsonObject> models) {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (JsonObject m : models) groups.computeIfAbsent(Store.s(m, "modeltype"), k -> new ArrayList<>()).add(topad(m));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : groups.entrySet())
            out.add(map("uuid", g.getKey(), "modeltype", g.getKey(), "en_title", g.getKey(), "heading", g.getKey(), "mac_list", g.getValue()));
        return out;
    }

    static Map<String, Object> ad(JsonObject a) {
        return map("uuid", Store.s(a, "uuid"), "heading", Store.s(a, "heading"), "type", "url", "cover_url", Store.cover(Store.s(a, "uuid")),
                "heading_url", Store.file(Store.s(a, "path")), "mac_list", List.of());
    }

    static List<String> macIds(Req r) {
        List<String> ids = new ArrayList<>();
        if (r.json != null && r.json.isJsonObject() && r.json.getAsJsonObject().has("macIds"))
            for (JsonElement e : r.json.getAsJsonObject().getAsJsonArray("macIds")) ids.add(e.getAsString());
        if (ids.isEmpty()) throw new ApiError(6004, "UUID未传值");
        return ids;
    }

    /** The gateway by id; the first user to reach a new gateway becomes its admin. */
    static Gateway gateway(String id, User u) {
        if (id == null || id.isBlank()) throw new ApiError(422, "gatewayId is required");
        Gateway g = GATEWAYS.computeIfAbsent(id.toUpperCase(Locale.ROOT), k -> {
            Gateway n = new Gateway();
            n.name = "Gateway " + k.substring(Math.max(0, k.length() - 4));
            n.admin = u.uuid;
            n.members.add(member(u, u.name, true));
            return n;
        });
        boolean member = false;
        for (Map<String, Object> f : g.members) member |= f.get("uuid").equals(u.uuid);
        if (!member) throw new ApiError(4003, "无权访问该网关");
        return g;
    }

    static Gateway admin(Req r) {
        User u = r.login();
        Gateway g = gateway(r.need("gatewayId"), u);
        if (!g.admin.equals(u.uuid)) throw new ApiError(4003, "仅管理员可操作");
        return g;
    }

    static Map<String, Object> member(User u, String nickname, boolean admin) {
        return map("uuid", u.uuid, "userId", u.id, "nickname", nickname, "mobile", u.mobile, "userAvatar", u.avatar, "isAdmin", admin);
    }

    static Map<String, Object> member(Gateway g, int userId) {
        for (Map<String, Object> f : g.members) if (f.get("userId").equals(userId)) return f;
        throw new ApiError(4004, "成员不存在");
    }
}
