// Backend stand-in (stubs/server), music routes: home and Hi-Res pages, categories, search and hot words,
// song/album/artist/playlist details, play and download URLs (VIP songs for VIP users only), play time and
// history, collections, the user's own playlists, share links.

package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.User;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.StubServer.*;
import static stubserver.StubServer.Env.*;


final class Music {
    private Music() {}

    static final String SOURCE = "vellavio";
    /** The source of the Hi-Res albums' songs (the app treats "hifi" songs as Hi-Res: quality chain, format choice). */
    static final String HIFI = "hifi";
    /** Short-lived tickets that open a VIP song's audio file: ticket -> song id, expiry. */
    static final Map<String, Object[]> TICKETS = new ConcurrentHashMap<>();
    static final Map<String, Integer> HOT = new ConcurrentHashMap<>();

    static void register() {
        for (JsonElement e : Store.arr("hotWords"))
            HOT.put(Store.s(e.getAsJsonObject(), "keyword"), e.getAsJsonObject().get("count").getAsInt());

        // ---- pages
        route("GET", "/api/v1/music/home", BR, r -> {
            User u = r.user();
            List<Object> banners = new ArrayList<>(), lists = new ArrayList<>();
            for (JsonElement e : Store.arr("banners")) banners.add(banner(e.getAsJsonObject()));
            for (JsonElement e : Store.arr("playlists")) lists.add(card(e.getAsJsonObject(), u));
            List<Object> menu = new ArrayList<>();
            for (JsonElement e : Store.arr("menu"))
                menu.add(map("uuid", Store.s(e.getAsJsonObject(), "uuid"), "name", Store.s(e.getAsJsonObject(), "name"),
                        "type", Store.s(e.getAsJsonObject(), "type"), "icon", Store.cover(Store.s(e.getAsJsonObject(), "uuid"))));
            JsonObject ad = Store.D.getAsJsonObject("launchAd");
            Map<String, Object> launch = map("uuid", Store.s(ad, "uuid"), "type", Store.s(ad, "type"), "heading",
                    Store.s(ad, "heading"), "cover", Store.s(ad, "target"), "cover_url", Store.cover(Store.s(ad, "uuid")));
            return map("hintText", HOT.keySet().stream().findFirst().orElse(""), "menu", menu, "banner", banners,
                    "advert", List.of(launch), "launch", launch, "playlists", map("source", SOURCE, "list", lists));
        });
        route("GET", "/api/v2/music/home", BR, r -> sections("home", r.user()));
        route("GET", "/api/v2/music/hires", BR, r -> sections("hires", r.user()));
        route("GET", "/api/v2/music/home/more", NBR, r -> page(section("home", r.p("attribute"), r.user()), r));
        route("GET", "/api/v2/music/hires/more", NBR, r -> page(section("hires", r.p("attribute"), r.user()), r));
        route("GET", "/api/v1/search/category", NBR, r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : Store.arr("categories")) {
                JsonObject c = e.getAsJsonObject();
                out.add(map("uuid", Store.s(c, "uuid"), "name", Store.s(c, "name"), "en_name", Store.s(c, "en_name"),
                        "img_path", Store.cover(Store.s(c, "uuid"))));
            }
            return out;
        });
        route("GET", "/api/v1/search/category/list", NBR, r -> {
            for (JsonElement e : Store.arr("categories"))
                if (Store.s(e.getAsJsonObject(), "uuid").equals(r.p("uuid")))
                    return page(cards(e.getAsJsonObject().getAsJsonArray("items"), r.user()), r);
            throw new ApiError(4004, "分类不存在");
        });

        // ---- search
        route("GET", "/api/v1/search/hot", BR, r -> {
            List<Object> out = new ArrayList<>();
            HOT.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10)
                    .forEach(e -> out.add(map("keyword", e.getKey(), "count", e.getValue())));
            return out;
        });
        route("GET", "/api/v1/search/keyword", NBR, r -> {
            String word = r.p("keyword", "").trim().toLowerCase(Locale.ROOT);
            if (word.isEmpty()) throw new ApiError(422, "keyword is required");
            HOT.merge(r.p("keyword").trim(), 1, Integer::sum);
            String type = r.p("type", "song");
            User u = r.user();
            List<Object> out = new ArrayList<>();
            String kind = switch (type) { case "album" -> "albums"; case "artist" -> "artists"; case "playlist" -> "playlists"; default -> "songs"; };
            for (JsonElement e : Store.arr(kind)) {
                JsonObject o = e.getAsJsonObject();
                String hay = (Store.s(o, "name") + " " + Store.s(Optional.ofNullable(Store.obj(Store.s(o, "artist"))).orElse(new JsonObject()), "name"))
                        .toLowerCase(Locale.ROOT);
                if (!hay.contains(word)) continue;
                out.add(switch (kind) { case "songs" -> song(o, u); case "artists" -> artist(o); default -> card(o, u); });
            }
            return page(out, r);
        });

        // ---- details
        route("GET", "/api/v1/song/detail", BR, r -> song(need(r, "songs"), r.user()));
        route("GET", "/api/v1/song/info", NBR, r -> {
            JsonObject s = need(r, "songs");
            JsonObject al = Store.obj(Store.s(s, "album"));
            boolean hires = al.get("hires").getAsBoolean();
            return map("song_name", Store.s(s, "name"), "artist", artistName(s), "album_name", Store.s(al, "name"),
                    "cover_url", Store.cover(Store.s(al, "id")), "publish_at", Store.s(al, "publish"), "hz", hz(hires), "bit",
                    bit(hires), "quantity", hires ? "Hi-Res" : "SQ", "isVip", vipOnly(s), "isSVip", false,
                    "lyricsUrl", Store.file("/lrc/" + Store.s(s, "id") + ".lrc"));
        });
        route("GET", "/api/v1/song/playurl", NBR, r -> {
            JsonObject s = need(r, "songs");
            Map<String, Object> info = map("url", null, "securityKey", null, "initVector", null);
            return map("type", "url", "url", audioUrl(s, r.user()), "catId", free(s) ? "1" : Store.s(s, "album"), "info", info);
        });
        route("GET", "/api/v1/song/{uuid}/download", BR, r -> {
            User u = r.login();
            JsonObject s = Store.obj(r.p("uuid"));
            if (s == null || !s.has("tone")) throw new ApiError(4004, "歌曲不存在");
            return audioUrl(s, u);
        });
        route("POST", "/api/v1/song/playTime", BR, r -> {
            JsonObject s = need(r, "songs");
            User u = r.user();
            if (u != null) remember(u, "song", Store.s(s, "id"), r.i("playingTime", 0));
            return null;
        });
        route("GET", "/api/v1/album/detail", NBR, r -> {
            JsonObject a = need(r, "albums");
            User u = r.user();
            if (u != null) remember(u, "album", Store.s(a, "id"), 0);
            Map<String, Object> m = card(a, u);
            m.put("colcnt", collectors("album", Store.s(a, "id")));
            m.put("icon", Store.cover(Store.s(a, "artist")));
            m.put("songs", songs(a, u));
            return m;
        });
        route("GET", "/api/v1/artist/{uuid}", NBR, r -> {
            JsonObject a = Store.obj(r.p("uuid"));
            if (a == null || !a.has("gender")) throw new ApiError(4004, "歌手不存在");
            User u = r.user();
            List<Object> albums = new ArrayList<>();
            for (JsonElement e : Store.arr("albums"))
                if (Store.s(e.getAsJsonObject(), "artist").equals(Store.s(a, "id"))) albums.add(card(e.getAsJsonObject(), u));
            Map<String, Object> m = artist(a);
            m.put("gender", Store.s(a, "gender"));
            m.put("intro", Store.s(a, "intro"));
            m.put("collected", collected(u, "artist", Store.s(a, "id")));
            m.put("albums", albums);
            m.put("info", map("name", Store.s(a, "name"), "cover_url", Store.cover(Store.s(a, "id"))));
            return m;
        });
        route("GET", "/api/v1/playlist/detail", BR, r -> {
            String id = r.p("sourceId", "");
            JsonObject p = Store.obj(id);
            if (p == null || !(p.has("songs") || p.has("hires"))) throw new ApiError(4004, "歌单不存在");
            User u = r.user();
            if (u != null) remember(u, p.has("hires") ? "album" : "playlist", id, 0);
            return map("detail", card(p, u), "songs", songs(p, u));
        });
        route("GET", "/api/v1/share", NBR, r -> {
            String type = r.p("type", "song");
            String id = r.p("sourceId", "").isEmpty() ? r.p("uuid", "") : r.p("sourceId");
            JsonObject o = Store.obj(id);
            Map<String, Object> info = o != null ? map("cover_url", Store.cover(o.has("album") ? Store.s(o, "album") : id), "name",
                    Store.s(o, "name"), "artists", artistName(o)) : null;
            for (User u : Store.USERS.values())
                for (Store.MyList l : u.playlists)
                    if (l.uuid.equals(id)) info = map("cover_url", myCover(l), "name", l.name, "artists", u.name);
            if (info == null) throw new ApiError(4004, "分享内容不存在");
            return map("url", Store.file("/share/" + type + "/" + id + ".html"), "info", info);
        });

        // ---- collections and history
        for (String v : List.of("v1", "v2")) {
            route("POST", "/api/" + v + "/collect", BR, r -> {
                User u = r.login();
                String[] c = collectKey(r);
                if (findCollect(u, c) != null) throw new ApiError(1010, "已收藏");
                u.collects.add(0, c);
                return collectBean(c);
            });
            route("POST", "/api/" + v + "/collect/cancel", BR, r -> {
                User u = r.login();
                String[] c = findCollect(u, collectKey(r));
                if (c == null) throw new ApiError(1011, "未收藏");
                u.collects.remove(c);
                return collectBean(c);
            });
        }
        route("GET", "/api/v2/collect/song", NBR, r -> page(collectList(r.login(), "song"), r));
        route("GET", "/api/v2/collect/playlist", NBR, r -> page(collectList(r.login(), "playlist"), r));
        route("GET", "/api/v2/collect/album", NBR, r -> page(collectList(r.login(), "album"), r));
        route("GET", "/api/v2/playHistory", NBR, r -> {
            User u = r.login();
            String type = r.p("type", "song");
            List<Object> out = new ArrayList<>();
            for (Object[] h : u.history)
                if (h[0].equals(type)) out.add(type.equals("song") ? song(Store.obj((String) h[1]), u) : card(Store.obj((String) h[1]), u));
            return page(out, r);
        });
        route("POST", "/api/v2/playHistory/delete", NBR, r -> {
            User u = r.login();
            String id = r.need("uuid");
            if (!u.history.removeIf(h -> h[0].equals(r.p("type", "song")) && h[1].equals(id))) throw new ApiError(4004, "记录不存在");
            return null;
        });
        route("GET", "/api/v1/playHistory", BR, r -> {
            User u = r.login();
            List<Object> all = new ArrayList<>();
            for (Object[] h : u.history) {
                if (!h[0].equals("song")) continue;
                JsonObject s = Store.obj((String) h[1]);
                Map<String, Object> file = map("uuid", h[1] + "-wav", "name", Store.s(s, "name") + ".wav", "catid", Store.s(s, "album"),
                        "size", String.valueOf(44 + 44100L * s.get("seconds").getAsInt()));
                all.add(map("id", all.size() + 1, "uid", u.uuid, "song_id", h[1], "file_id", h[1] + "-wav", "progress", h[3],
                        "created_at", h[2], "updated_at", h[2], "file", file, "song", song(s, u)));
            }
            Page p = page(all, r);
            return map("count", String.valueOf(all.size()), "curpage", r.i("curpage", 1), "perpage", r.i("perpage", 20), "data", p.list());
        });
        route("GET", "/api/v1/userinfo/center", NBR, r -> {
            User u = r.login();
            List<Object> mine = new ArrayList<>(), recent = new ArrayList<>();
            for (Store.MyList l : u.playlists)
                mine.add(map("uuid", l.uuid, "name", l.name, "song_count", l.songs.size(), "cover", myCover(l)));
            for (Object[] h : u.history) if (recent.size() < 10) recent.add(card(Store.obj((String) h[1]), u));
            return map("myPlaylists", mine, "recentlyRecord", recent);
        });

        // ---- the user's own playlists (the square shows them to a logged-in user)
        route("GET", "/api/v1/playlist/square", NBR, r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            if (u != null) for (Store.MyList l : u.playlists) out.add(myCard(l, u));
            else for (JsonElement e : Store.arr("playlists")) out.add(card(e.getAsJsonObject(), null));
            return page(out, r);
        });
        route("GET", "/api/v1/myPlaylist/{uuid}", BR, r -> {
            User u = r.login();
            Store.MyList l = myList(u, r.p("uuid"));
            List<Object> songs = new ArrayList<>();
            for (String id : l.songs) songs.add(song(Store.obj(id), u));
            return map("detail", myCard(l, u), "songs", songs);
        });
        route("POST", "/api/v1/myPlaylist", BR, r -> {
            User u = r.login();
            String name = r.need("name");
            for (Store.MyList l : u.playlists) if (l.name.equals(name)) throw new ApiError(1010, "歌单名称已存在");
            Store.MyList l = new Store.MyList();
            l.name = name;
            u.playlists.add(0, l);
            return myCard(l, u);
        });
        route("POST", "/api/v1/myPlaylist/edit", BR, r -> {
            myList(r.login(), r.need("uuid")).name = r.need("name");
            return null;
        });
        route("POST", "/api/v1/myPlaylist/{uuid}/delete", BR, r -> {
            User u = r.login();
            u.playlists.remove(myList(u, r.p("uuid")));
            return null;
        });
        route("POST", "/api/v1/myPlaylist/{uuid}/songs", BR, r -> {
            Store.MyList l = myList(r.login(), r.p("uuid"));
            String id = Store.s(need(r, "songs"), "id");
            if (l.songs.contains(id)) throw new ApiError(1010, "歌曲已在歌单中");
            l.songs.add(0, id);
            return null;
        });
        route("POST", "/api/v1/myPlaylist/{uuid}/songs/delete", BR, r -> {
            Store.MyList l = myList(r.login(), r.p("uuid"));
            if (!l.songs.remove(r.p("sourceId", ""))) throw new ApiError(4004, "歌曲不在歌单中");
            return null;
        });
    }

    // ---- views

    /** SongsBean. */
    static Map<String, Object> song(JsonObject s, User u) {
        String id = Store.s(s, "id");
        JsonObject al = Store.obj(Store.s(s, "album"));
        int sec = s.get("seconds").getAsInt();
        Map<String, Object> m = map("uuid", id, "source", al.get("hires").getAsBoolean() ? HIFI : SOURCE, "source_id", id, "catid", Store.s(al, "id"), "name", Store.s(s, "name"),
                "intro", Store.s(al, "intro"), "cover_url", Store.cover(Store.s(al, "id")), "technology", al.get("hires").getAsBoolean() ? "Hi-Res" : "SQ",
                "lyrics", Store.file("/lrc/" + id + ".lrc"), "product_id", id, "artist", artistName(s), "artistid", Store.s(s, "artist"),
                "albumid", Store.s(al, "id"), "albumimg", Store.cover(Store.s(al, "id")), "imgurl", Store.cover(Store.s(al, "id")),
                "bought", false, "collected", collected(u, "song", id), "price", vipOnly(s) ? Store.s(Store.D, "songPrice") : "0.00",
                "is_hires", al.get("hires").getAsBoolean() ? 1 : 0, "song_files", List.of(map("uuid", id + "-wav", "name",
                        Store.s(s, "name") + ".wav", "catid", vipOnly(s) ? 2 : 1, "size", String.valueOf(44 + 44100L * sec))),
                "playtime", String.format("00:%02d:%02d", sec / 60, sec % 60), "image", Store.cover(Store.s(al, "id")),
                "album_img", Store.cover(Store.s(al, "id")), "disk", "1", "musiccount", 1, "song_count", "1");
        m.put("info", map("free", !vipOnly(s)));
        return m;
    }

    /** An album or playlist as the cards read it (AlbumsBean, NewMenuBean, CollectAlbum, HomePlaylistsBean). */
    static Map<String, Object> card(JsonObject o, User u) {
        String id = Store.s(o, "id");
        boolean album = o.has("hires");
        boolean hires = album ? o.get("hires").getAsBoolean() : false;
        List<Object> songs = songs(o, null);
        int total = 0;
        for (Object s : songs) total += Store.obj((String) ((Map<?, ?>) s).get("uuid")).get("seconds").getAsInt();
        return map("uuid", id, "name", Store.s(o, "name"), "intro", Store.s(o, "intro"), "cover_url", Store.cover(id), "hz", hz(hires),
                "bit", bit(hires), "type", album ? "album" : "playlist", "source", SOURCE, "source_id", id,
                "artists", album ? artistName(o) : "Various", "is_hires", hires ? 1 : 0, "collected", collected(u, album ? "album" : "playlist", id),
                "musiccount", songs.size(), "song_count", songs.size(), "playtime", String.format("00:%02d:%02d", total / 60, total % 60),
                "companyname", Store.s(o, "company"), "publish_at", Store.s(o, "publish"), "technology", hires ? "Hi-Res" : "SQ", "linkInfo", null);
    }

    /** ArtistBean. */
    static Map<String, Object> artist(JsonObject a) {
        String id = Store.s(a, "id");
        int n = 0;
        for (JsonElement e : Store.arr("songs")) if (Store.s(e.getAsJsonObject(), "artist").equals(id)) n++;
        return map("uuid", id, "name", Store.s(a, "name"), "cover_url", Store.cover(id), "song_count", n, "source", SOURCE, "source_id", id, "type", "artist");
    }

    static Map<String, Object> banner(JsonObject b) {
        Map<String, Object> m = card(Store.obj(Store.s(b, "target")), null);
        m.put("uuid", Store.s(b, "uuid"));
        m.put("name", Store.s(b, "name"));
        m.put("title", Store.s(b, "name"));
        m.put("cover_url", Store.cover(Store.s(b, "uuid")));
        return m;
    }

    /** HomeMusicMultiItemBean list of a page ("home" or "hires"). */
    static List<Object> sections(String page, User u) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : Store.arr(page)) {
            JsonObject s = e.getAsJsonObject();
            String attr = Store.s(s, "attribute");
            boolean banner = attr.toLowerCase(Locale.ROOT).endsWith("banner");
            out.add(map("cnTitle", Store.s(s, "cnTitle"), "enTitle", Store.s(s, "enTitle"), "attribute", attr, "hasMore", !banner,
                    "isFree", s.has("isFree") ? s.get("isFree").getAsBoolean() : null, "list", section(page, attr, u)));
        }
        return out;
    }

    static List<Object> section(String page, String attribute, User u) {
        for (JsonElement e : Store.arr(page)) {
            JsonObject s = e.getAsJsonObject();
            if (!Store.s(s, "attribute").equals(attribute)) continue;
            List<Object> out = new ArrayList<>();
            for (JsonElement id : s.getAsJsonArray("items")) {
                JsonObject o = Store.obj(id.getAsString());
                out.add(o.has("type") ? banner(o) : card(o, u));
            }
            return out;
        }
        throw new ApiError(4004, "栏目不存在");
    }

    static List<Object> cards(Iterable<JsonElement> ids, User u) {
        List<Object> out = new ArrayList<>();
        for (JsonElement id : ids) out.add(card(Store.obj(id.getAsString()), u));
        return out;
    }

    /** The songs of an album (by album id) or a playlist (by its song list). */
    static List<Object> songs(JsonObject o, User u) {
        List<Object> out = new ArrayList<>();
        if (o.has("songs")) for (JsonElement id : o.getAsJsonArray("songs")) out.add(song(Store.obj(id.getAsString()), u));
        else for (JsonElement e : Store.arr("songs"))
            if (Store.s(e.getAsJsonObject(), "album").equals(Store.s(o, "id"))) out.add(song(e.getAsJsonObject(), u));
        return out;
    }

    static String artistName(JsonObject o) {
        JsonObject a = Store.obj(Store.s(o, "artist"));
        return a == null ? "" : Store.s(a, "name");
    }

    static boolean vipOnly(JsonObject s) { return s.has("vip") && s.get("vip").getAsBoolean(); }

    /** Free to hear in full: not a VIP song and not on an album of a member package (catId "1" to the app). */
    static boolean free(JsonObject s) {
        for (JsonElement e : Store.arr("vipPackages"))
            if (e.getAsJsonObject().getAsJsonArray("albums").contains(s.get("album"))) return false;
        return !vipOnly(s);
    }

    static String hz(boolean hires) { return hires ? "96" : "44.1"; }

    static String bit(boolean hires) { return hires ? "24" : "16"; }

    /** The catalogue entry of the request's sourceId, which must be of the given kind. */
    static JsonObject need(Req r, String kind) {
        String id = r.p("sourceId", "");
        for (JsonElement e : Store.arr(kind)) if (Store.s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new ApiError(4004, "内容不存在");
    }

    /** The audio URL of a song; a VIP song's URL is only handed to a VIP user and carries a ticket. */
    static String audioUrl(JsonObject s, User u) {
        String url = Store.file("/audio/" + Store.s(s, "id") + ".wav");
        if (!vipOnly(s)) return url;
        if (u == null || !u.vip()) throw new ApiError(3101, "该歌曲为会员专享，请开通会员");
        String ticket = Store.hex(12);
        TICKETS.put(ticket, new Object[]{Store.s(s, "id"), System.currentTimeMillis() + 3_600_000L});
        return url + "?ticket=" + ticket;
    }

    /** Puts a played song or a viewed album/playlist at the top of the user's history. */
    static void remember(User u, String kind, String id, int progress) {
        synchronized (u.history) {
            u.history.removeIf(h -> h[0].equals(kind) && h[1].equals(id));
            u.history.add(0, new Object[]{kind, id, Store.now(), progress});
        }
    }

    static boolean collected(User u, String type, String id) {
        return u != null && findCollect(u, new String[]{type, SOURCE, id}) != null;
    }

    static int collectors(String type, String id) {
        int n = 0;
        for (User u : Store.USERS.values()) if (collected(u, type, id)) n++;
        return n;
    }

    static String[] collectKey(Req r) {
        String type = r.need("type");
        String id = r.need("sourceId");
        JsonObject o = Store.obj(id);
        boolean ok = o != null && switch (type) {
            case "song" -> o.has("tone");
            case "album" -> o.has("hires");
            case "playlist" -> o.has("songs") && !o.has("tone");
            case "artist" -> o.has("gender");
            default -> false;
        };
        if (!ok) throw new ApiError(4004, "收藏内容不存在");
        return new String[]{type, r.p("source", SOURCE), id};
    }

    static String[] findCollect(User u, String[] c) {
        for (String[] x : u.collects) if (x[0].equals(c[0]) && x[2].equals(c[2])) return x;
        return null;
    }

    static Map<String, Object> collectBean(String[] c) {
        return map("certainid", c[2], "source", c[1], "type", c[0], "uuid", c[0] + "-" + c[2], "source_id", c[2]);
    }

    static List<Object> collectList(User u, String type) {
        List<Object> out = new ArrayList<>();
        for (String[] c : u.collects)
            if (c[0].equals(type)) out.add(type.equals("song") ? song(Store.obj(c[2]), u) : card(Store.obj(c[2]), u));
        return out;
    }

    static Store.MyList myList(User u, String uuid) {
        for (Store.MyList l : u.playlists) if (l.uuid.equals(uuid)) return l;
        throw new ApiError(4004, "歌单不存在");
    }

    static String myCover(Store.MyList l) {
        return l.songs.isEmpty() ? Store.cover(l.uuid) : Store.cover(Store.s(Store.obj(l.songs.get(0)), "album"));
    }

    /** One of the user's playlists as AlbumsBean / PlayListDetailBean.DetailBean. */
    static Map<String, Object> myCard(Store.MyList l, User u) {
        return map("uuid", l.uuid, "name", l.name, "cover_url", myCover(l), "source", "mine", "source_id", l.uuid,
                "song_count", l.songs.size(), "musiccount", l.songs.size(), "artists", u.name, "intro", "", "collected", false,
                "publish_at", l.created_at, "type", "myPLAYLIST");
    }
}
