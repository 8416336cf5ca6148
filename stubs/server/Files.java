// Backend stand-in (stubs/server), the file host: audio the server makes itself (a sine tone per song, as WAV),
// .lrc lyrics, plain coloured cover images, device UI zips (a placeholder index.html, built at start), mesh
// firmware and app packages, uploaded files, and placeholder HTML for the web pages the app opens.

package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.*;
import static stubserver.StubServer.Env.*;


final class Files {
    private Files() {}

    static final int RATE = 22050;
    static final Map<String, byte[]> ZIPS = new HashMap<>();

    static void register() throws IOException {
        for (JsonElement e : Store.arr("dspModels")) {
            JsonObject m = e.getAsJsonObject();
            String url = Devices.uiZip(m);
            ZIPS.put(url.substring(url.lastIndexOf('/') + 1), zip("index.html", page(Store.s(m, "mac_name") + " control page",
                    "Placeholder device page, version " + Store.s(m, "app_id") + ".")));
        }
        route("GET", "/audio/{name}", RAW, r -> {
            JsonObject s = Store.obj(r.p("name").replaceAll("\\.wav$", ""));
            if (s == null || !s.has("tone")) return notFound();
            if (Music.vipOnly(s)) {
                Object[] t = Music.TICKETS.get(r.p("ticket", ""));
                if (t == null || !t[0].equals(Store.s(s, "id")) || (Long) t[1] < System.currentTimeMillis()) return notFound();
            }
            return new Blob("audio/wav", wav(s.get("tone").getAsInt(), s.get("seconds").getAsInt()));
        });
        route("GET", "/lrc/{name}", RAW, r -> {
            JsonObject s = Store.obj(r.p("name").replaceAll("\\.lrc$", ""));
            if (s == null || !s.has("tone")) return notFound();
            StringBuilder b = new StringBuilder("[ti:" + Store.s(s, "name") + "]\n[ar:" + Music.artistName(s) + "]\n");
            int n = s.getAsJsonArray("lyrics").size(), sec = s.get("seconds").getAsInt();
            for (int i = 0; i < n; i++) {
                int cs = i * sec * 100 / n;
                b.append(String.format("[%02d:%02d.%02d]%s\n", cs / 6000, cs / 100 % 60, cs % 100, s.getAsJsonArray("lyrics").get(i).getAsString()));
            }
            return new Blob("text/plain; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
        });
        route("GET", "/img/{name}", RAW, r -> new Blob("image/png", png(r.p("name"))));
        route("GET", "/ui/{name}", RAW, r -> {
            byte[] z = ZIPS.get(r.p("name"));
            return z == null ? notFound() : new Blob("application/zip", z);
        });
        route("GET", "/firmware/{name}", RAW, r -> {
            byte[] b = new byte[4096];
            byte[] head = ("MESHFW " + r.p("name")).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(head, 0, b, 0, Math.min(head.length, b.length));
            for (int i = head.length; i < b.length; i++) b[i] = (byte) (i * 31);
            return new Blob("application/octet-stream", b);
        });
        route("GET", "/app/{name}", RAW, r -> new Blob("application/vnd.android.package-archive",
                zip("README.txt", "Placeholder package " + r.p("name") + "; the stand-in server has no real app build.")));
        // The demo tuning pages the app loads in demo mode (settings demo.dsp.url, demo.senses.url).
        route("GET", "/demo/{name}", RAW, r -> new Blob("text/html; charset=utf-8",
                page(r.p("name") + " demo page", "Placeholder demo page of the stand-in server.").getBytes(StandardCharsets.UTF_8)));
        route("GET", "/upload/{kind}/{name}", RAW, r -> {
            Blob b = Store.UPLOADS.get("/upload/" + r.p("kind") + "/" + r.p("name"));
            return b == null ? notFound() : b;
        });
    }

    /** Placeholder HTML for any other page (agreements, messages, shares, the shop); null if not a page. */
    static Blob fallback(Req r) {
        if (!r.method.equals("GET") || !(r.path.isEmpty() || r.path.endsWith(".html"))) return null;
        return new Blob("text/html; charset=utf-8", page(r.host + "/" + r.path, "Placeholder page of the stand-in server.")
                .getBytes(StandardCharsets.UTF_8));
    }

    static Blob notFound() {
        return new Blob("text/plain", "not found".getBytes(StandardCharsets.UTF_8), 404);
    }

    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    /** 16-bit mono PCM WAV: a sine tone with a short fade in and out. */
    static byte[] wav(int hz, int seconds) {
        int n = RATE * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        int fade = RATE / 20;
        for (int i = 0; i < n; i++) {
            double env = Math.min(1, Math.min(i, n - 1 - i) / (double) fade);
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 12000 * env));
        }
        return b.array();
    }

    /** A 96x96 square in a colour taken from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(text.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }
}
