/*
 * Stands in for the app's backend (every path the app's Java code calls, under any host name).
 * State lives in memory, seeded from data.json; nothing is canned: replies are computed from the
 * request and that state. SMS and captcha codes are random per request and written to stdout.
 *
 * Start from the project root (JDK 17 only, single-file launch; ports 80/443 need root):
 *   java stubs/server/StubServer.java [httpPort=80] [httpsPort=443] [dataFile=stubs/server/data.json]
 * server.p12 is read from the data file's directory.
 *
 * Log (stdout): "[sms] purpose=register|reset mobile=<11 digits> code=<6 digits>",
 * "[captcha] cookie=<JSESSIONID> addr=<client ip> code=<4 digits>", "[http] <host> <method> <uri> -> <status> [user=<id>] [tls]".
 * Login state: user.sessionId of the login reply, sent back in X-SINITEK-SESSIONID (URL-encoded
 * sessionid=..&nonce=..&timestamp=..&sign=sha256hex("nonce"+nonce+"sessionid"+sid+"timestamp"+ts)).
 *
 * Remake the TLS files (password changeit) from the project root:
 *   rm -f stubs/server/server.p12 stubs/server/truststore.jks
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
 *     -keystore stubs/server/server.p12 -storepass changeit -dname "CN=app stand-in" \
 *     -ext "SAN=$(grep -v '^#' stubs/hosts | awk '{printf "%sdns:%s", (NR>1?",":""), $2}')"
 *   keytool -exportcert -alias stub -keystore stubs/server/server.p12 -storepass changeit -file /tmp/stub.cer
 *   keytool -importcert -noprompt -alias stub -file /tmp/stub.cer -storetype JKS \
 *     -keystore stubs/server/truststore.jks -storepass changeit
 */
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class StubServer {
    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
    static final SecureRandom RND = new SecureRandom();
    static final PrintStream LOG = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF8);
    static final String NOT_LOGGED_IN = "用户未登录";

    // ------------------------------------------------------------------ JSON
    static Object parseJson(String s) { int[] i = {0}; Object o = val(s, i); return o; }

    static void ws(String s, int[] i) { while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++; }

    static Object val(String s, int[] i) {
        ws(s, i);
        char c = s.charAt(i[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>(); i[0]++; ws(s, i);
            if (s.charAt(i[0]) == '}') { i[0]++; return m; }
            while (true) {
                // The character after a key is skipped as the colon without being checked. Below,
                // any character other than the closing brace is taken as the comma, whereas JSON
                // requires exactly ':' and ','.
                ws(s, i); String k = (String) val(s, i); ws(s, i); i[0]++; // ':'
                m.put(k, val(s, i)); ws(s, i);
                if (s.charAt(i[0]++) == '}') return m;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>(); i[0]++; ws(s, i);
            if (s.charAt(i[0]) == ']') { i[0]++; return l; }
            while (true) {
                l.add(val(s, i)); ws(s, i);
                if (s.charAt(i[0]++) == ']') return l;
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder(); i[0]++;
            while (true) {
                char d = s.charAt(i[0]++);
                if (d == '"') return b.toString();
                if (d != '\\') { b.append(d); continue; }
                char e = s.charAt(i[0]++);
                switch (e) {
                    case 'n' -> b.append('\n'); case 't' -> b.append('\t'); case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b'); case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; }
                    default -> b.append(e);
                }
            }
        }
        int st = i[0];
        while (i[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
        String t = s.substring(st, i[0]);
        switch (t) { case "true": return Boolean.TRUE; case "false": return Boolean.FALSE; case "null": return null; }
        if (t.matches("-?\\d+")) return Long.parseLong(t);
        // Anything that is not an integer goes to Double.parseDouble, which also accepts forms
        // that JSON has no place for, such as NaN, Infinity or a trailing d.
        return Double.parseDouble(t);
    }

    static String json(Object o) { StringBuilder b = new StringBuilder(); wj(b, o, false); return b.toString(); }

    static void wj(StringBuilder b, Object o, boolean ascii) {
        // A Java null is written as the empty string "", not as JSON's null literal. So a null
        // read by val comes back out as "".
        if (o == null) b.append("\"\"");
        else if (o instanceof String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20 || (ascii && c > 0x7e)) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (o instanceof Double d) b.append(d == Math.rint(d) ? String.valueOf(d.longValue()) : BigDecimal.valueOf(d).toPlainString());
        else if (o instanceof Number || o instanceof Boolean) b.append(o);
        else if (o instanceof Map<?, ?> m) {
            b.append('{'); boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) b.append(','); first = false;
                wj(b, String.valueOf(e.getKey()), ascii); b.append(':'); wj(b, e.getValue(), ascii);
            }
            b.append('}');
        } else if (o instanceof Collection<?> l) {
            b.append('['); boolean first = true;
            for (Object x : l) { if (!first) b.append(','); first = false; wj(b, x, ascii); }
            b.append(']');
        } else wj(b, String.valueOf(o), ascii);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> status(int st, String msg) { return obj("status", st, "message", msg); }

    static String s(Object o) { return o == null ? "" : String.valueOf(o); }

    static double d(Object o) { return o instanceof Number n ? n.doubleValue() : Double.parseDouble(s(o)); }

    @SuppressWarnings("unchecked")
    static List<Object> l(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    static <T> List<T> reversed(Collection<T> c) { List<T> l = new ArrayList<>(c); Collections.reverse(l); return l; }

    static double r4(double x) { return Math.round(x * 10000) / 10000.0; }

    static double r2(double x) { return Math.round(x * 100) / 100.0; }

    // ------------------------------------------------------------------ model
    static class User {
        String id, mobile, password, realName; byte[] avatar;
        List<String> stocks = new ArrayList<>();
        Set<String> analysts = new LinkedHashSet<>(), brokers = new LinkedHashSet<>(), collect = new LinkedHashSet<>(),
                pins = new LinkedHashSet<>(), recoms = new HashSet<>();
    }
    record Stock(String code, String name, int mkt, double price) {}
    record Broker(String id, String name, String tags) {}
    record Analyst(String id, String name, String broker, String industry, int sinceDays, int star) {}
    record Report(String id, int day, long time, String stock, String analyst, double close, double target, double high,
                  int highDay, String title, String content) {}
    record News(String id, int day, long time, String broker, String stock, String tags, String title, String content) {}
    record Notice(String id, int day, String stock, String title) {}
    static class Comment { String id, on, parent, user, replyTo, text; long time; Set<String> praise = new LinkedHashSet<>(); }
    static class Fb { String id, user; List<FbMsg> msgs = new ArrayList<>(); }
    static class FbMsg { String text, answer; long time; List<String> photos = new ArrayList<>(); }
    record Photo(String id, String thread, String name, byte[] data, long time) {}
    record Code(String code, long time) {}

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Stock> stocks = new LinkedHashMap<>();
    final Map<String, Broker> brokers = new LinkedHashMap<>();
    final Map<String, Analyst> analysts = new LinkedHashMap<>();
    final Map<String, Report> reports = new LinkedHashMap<>();
    final Map<String, News> news = new LinkedHashMap<>();
    final Map<String, Notice> notices = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Fb> feedback = new LinkedHashMap<>();
    final Map<String, Photo> photos = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();        // session id -> user id
    final Map<String, Code> captchaByCookie = new HashMap<>();    // JSESSIONID -> captcha
    final Map<String, Code> captchaByAddr = new HashMap<>();      // client address -> last captcha
    final Map<String, Code> smsCodes = new HashMap<>();           // purpose:mobile -> code
    final Map<String, String> devices = new HashMap<>();          // serialNumber -> registerId
    Map<String, Object> update;
    int nextId = 20000, crashReports;
    final LocalDate today = LocalDate.now();
    final long startMs = System.currentTimeMillis();

    String newId() { return String.valueOf(++nextId); }

    /** ms of a time on the day `day` days before the start date; today's future hours are squeezed into the elapsed part of today. */
    long at(int day, int minuteOfDay) {
        long dayStart = today.minusDays(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long t = dayStart + minuteOfDay * 60000L;
        return t < startMs ? t : dayStart + (startMs - dayStart) * minuteOfDay / (24 * 60);
    }

    static String ymd(long ms) { return fmt(ms, "yyyy-MM-dd"); }

    static String fmt(long ms, String p) { return DateTimeFormatter.ofPattern(p).format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())); }

    LocalDate dayOf(long ms) { return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate(); }

    /** Lenient client date: epoch ms, yyyy-MM-dd, yyyyMMdd, yyyy/M/d, yyyy年M月d日 ... */
    static LocalDate parseDay(String v) {
        if (v == null || v.isBlank()) return null;
        v = v.trim();
        try {
            if (v.matches("\\d{10,}")) return Instant.ofEpochMilli(Long.parseLong(v)).atZone(ZoneId.systemDefault()).toLocalDate();
            Matcher m = Pattern.compile("(\\d{4})\\D?(\\d{1,2})\\D?(\\d{1,2})").matcher(v);
            if (m.find()) return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (Exception ignored) { }
        return null;
    }

    void load(Path file) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> root = (Map<String, Object>) parseJson(Files.readString(file, UTF8));
        for (Object o : l(root.get("users"))) {
            Map<?, ?> m = (Map<?, ?>) o; User u = new User();
            u.id = s(m.get("id")); u.mobile = s(m.get("mobile")); u.password = s(m.get("password")); u.realName = s(m.get("realName"));
            for (Object x : l(m.get("stocks"))) u.stocks.add(s(x));
            for (Object x : l(m.get("analysts"))) u.analysts.add(s(x));
            for (Object x : l(m.get("brokers"))) u.brokers.add(s(x));
            for (Object x : l(m.get("collect"))) u.collect.add(s(x));
            for (Object x : l(m.get("pins"))) u.pins.add(s(x));
            users.put(u.id, u);
        }
        for (Object o : l(root.get("stocks"))) { Map<?, ?> m = (Map<?, ?>) o;
            stocks.put(s(m.get("code")), new Stock(s(m.get("code")), s(m.get("name")), (int) d(m.get("mkt")), d(m.get("price")))); }
        for (Object o : l(root.get("brokers"))) { Map<?, ?> m = (Map<?, ?>) o;
            brokers.put(s(m.get("id")), new Broker(s(m.get("id")), s(m.get("name")), s(m.get("tags")))); }
        for (Object o : l(root.get("analysts"))) { Map<?, ?> m = (Map<?, ?>) o;
            analysts.put(s(m.get("id")), new Analyst(s(m.get("id")), s(m.get("name")), s(m.get("broker")), s(m.get("industry")),
                    (int) d(m.get("sinceDays")), (int) d(m.get("star")))); }
        for (Object o : l(root.get("reports"))) { Map<?, ?> m = (Map<?, ?>) o; int day = (int) d(m.get("day"));
            reports.put(s(m.get("id")), new Report(s(m.get("id")), day, at(day, (int) d(m.get("hour")) * 60), s(m.get("stock")),
                    s(m.get("analyst")), d(m.get("close")), d(m.get("target")), d(m.get("high")), (int) d(m.get("highDay")),
                    s(m.get("title")), s(m.get("content")))); }
        for (Object o : l(root.get("news"))) { Map<?, ?> m = (Map<?, ?>) o; int day = (int) d(m.get("day"));
            news.put(s(m.get("id")), new News(s(m.get("id")), day, at(day, (int) d(m.get("hour")) * 60 + 5), s(m.get("broker")),
                    s(m.get("stock")), s(m.get("tags")), s(m.get("title")), s(m.get("content")))); }
        for (Object o : l(root.get("notices"))) { Map<?, ?> m = (Map<?, ?>) o;
            notices.put(s(m.get("id")), new Notice(s(m.get("id")), (int) d(m.get("day")), s(m.get("stock")), s(m.get("title")))); }
        for (Object o : l(root.get("comments"))) { Map<?, ?> m = (Map<?, ?>) o; Comment c = new Comment();
            c.id = s(m.get("id")); c.parent = m.containsKey("parent") ? s(m.get("parent")) : null; c.user = s(m.get("user"));
            c.replyTo = s(m.get("replyTo")); c.text = s(m.get("text")); c.time = startMs - (long) d(m.get("min")) * 60000L;
            c.on = c.parent != null ? comments.get(c.parent).on : s(m.get("on"));
            for (Object x : l(m.get("praise"))) c.praise.add(s(x));
            comments.put(c.id, c); }
        for (Object o : l(root.get("feedback"))) { Map<?, ?> m = (Map<?, ?>) o; Fb f = new Fb();
            f.id = s(m.get("id")); f.user = s(m.get("user"));
            for (Object x : l(m.get("messages"))) { Map<?, ?> mm = (Map<?, ?>) x; FbMsg fm = new FbMsg();
                fm.text = s(mm.get("text")); fm.answer = s(mm.get("answer")); fm.time = startMs - (long) d(mm.get("min")) * 60000L;
                f.msgs.add(fm); }
            feedback.put(f.id, f); }
        @SuppressWarnings("unchecked") Map<String, Object> up = (Map<String, Object>) root.get("update");
        update = up;
    }

    // ------------------------------------------------------------------ request / reply
    static class Part { String name, filename, type; byte[] data; }

    static class Req {
        HttpExchange ex; String method, path, host, addr, cookie;
        Map<String, String> p = new LinkedHashMap<>();   // query + form/multipart text, a bare key maps to null
        List<Part> files = new ArrayList<>();
        User user; String sid; boolean staleSession;

        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

        boolean has(String k) { return p.get(k) != null && !p.get(k).isBlank(); }

        int num(String k, int def) { try { return Integer.parseInt(get(k)); } catch (Exception e) { return def; } }
    }

    record Raw(int code, String type, byte[] body, Map<String, String> headers) {}

    static class Done extends RuntimeException { final Object reply; Done(Object r) { super(null, null, false, false); reply = r; } }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i));
            into.put(k, i < 0 ? null : dec(kv.substring(i + 1)));
        }
    }

    static String dec(String s) { try { return URLDecoder.decode(s, UTF8); } catch (Exception e) { return s; } }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static List<Part> multipart(byte[] body, String ctype) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > next) break;
            String hdr = new String(body, start, hdrEnd - start, UTF8);
            Part p = new Part();
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(hdr); if (m.find()) p.name = m.group(1);
            m = Pattern.compile("filename=\"([^\"]*)\"").matcher(hdr); if (m.find()) p.filename = m.group(1);
            m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(hdr); if (m.find()) p.type = m.group(1).trim();
            p.data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    static String sha256(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    Req read(HttpExchange ex) throws Exception {
        Req r = new Req(); r.ex = ex; r.method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        r.path = uri.getRawPath().replaceAll("/{2,}", "/");
        r.host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("www.stockapp.example").replaceAll(":\\d+$", "");
        r.addr = ex.getRemoteAddress().getAddress().getHostAddress();
        parseForm(uri.getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.toLowerCase().startsWith("multipart/")) {
            for (Part p : multipart(body, ct)) {
                if (p.filename == null) r.p.put(p.name, new String(p.data, UTF8)); else r.files.add(p);
            }
        } else if (body.length > 0) parseForm(new String(body, UTF8), r.p);
        String cookies = Optional.ofNullable(ex.getRequestHeaders().getFirst("Cookie")).orElse("");
        Matcher cm = Pattern.compile("JSESSIONID=([0-9a-f]+)").matcher(cookies);
        if (cm.find()) r.cookie = cm.group(1);
        // Session header: URL-encoded "sessionid=..&nonce=..&timestamp=..&sign=sha256hex(nonce..sessionid..timestamp..)"
        String h = ex.getRequestHeaders().getFirst("X-SINITEK-SESSIONID");
        if (h != null && !h.isBlank() && !h.equals("null")) {
            Map<String, String> kv = new HashMap<>();
            parseForm(dec(h), kv);
            String sid = Objects.requireNonNullElse(kv.get("sessionid"), "");
            if (!sid.isEmpty()) {
                String expect = sha256("nonce" + kv.get("nonce") + "sessionid" + sid + "timestamp" + kv.get("timestamp"));
                if (!expect.equals(kv.get("sign"))) LOG.println("[session] bad sign for " + r.path + " (expected " + expect + ", got " + kv.get("sign") + ")");
                else if (sessions.containsKey(sid)) { r.user = users.get(sessions.get(sid)); r.sid = sid; }
                else r.staleSession = true;
            }
        }
        return r;
    }

    /** The logged-in user, or ends the request with the app's "not logged in" / "session expired" answer. */
    User login(Req r) {
        if (r.user != null) return r.user;
        if (r.staleSession) {
            Map<String, Object> out = obj("check_session_status", "0", "message", "登录已过期，请重新登录");
            if (r.path.equals("/user/saveAvatar.json")) throw new Done(out);            // upload() checks the 200 body
            if (!r.path.startsWith("/helpfeedback/save")) {                          // getPostRequest() checks a 302 Location
                StringBuilder b = new StringBuilder(); wj(b, out, true);
                throw new Done(new Raw(302, "text/plain", new byte[0], Map.of("Location", b.toString())));
            }
        }
        if (r.path.startsWith("/helpfeedback/save")) throw new Done(obj("status", "0", "message", NOT_LOGGED_IN));
        throw new Done(status(0, NOT_LOGGED_IN));
    }

    void handle(HttpExchange ex) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try (ex) {
            Req r = read(ex);
            Object out;
            synchronized (this) {
                try { out = route(r); } catch (Done d) { out = d.reply; }
            }
            Raw raw = out instanceof Raw x ? x : out == null ? null
                    : new Raw(200, "application/json;charset=UTF-8", json(out).getBytes(UTF8), Map.of());
            if (raw == null) raw = new Raw(404, "text/plain;charset=UTF-8", ("no such path: " + r.path).getBytes(UTF8), Map.of());
            Headers hs = ex.getResponseHeaders();
            hs.set("Content-Type", raw.type());
            raw.headers().forEach(hs::add);
            ex.sendResponseHeaders(raw.code(), raw.body().length == 0 ? -1 : raw.body().length);
            if (raw.body().length > 0) ex.getResponseBody().write(raw.body());
            LOG.println("[http] " + r.host + " " + line + " -> " + raw.code() + (r.user != null ? " user=" + r.user.id : "") + (ex instanceof HttpsExchange ? " tls" : ""));
        } catch (Throwable t) {
            LOG.println("[http] " + line + " failed: " + t);
            t.printStackTrace(LOG);
        }
    }

    // ------------------------------------------------------------------ routing
    Object route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/notice/pdf/") && p.endsWith(".pdf")) return noticePdf(r, p.substring(12, p.length() - 4));
        if (p.equals(s(update.get("apk")))) return apk();
        switch (p) {
            // accounts
            case "/user/checkMobile.json": return checkMobile(r);
            case "/user/genMobileConfirmCode.json": return sendCode(r, "register");
            case "/user/checkMobileConfirm.json": return checkCode(r, "register", "mobileConfirmCode", false);
            case "/user/register.json": return register(r);
            case "/user/login.json": return loginPassword(r);
            case "/user/loginPost.json": return r.user == null ? status(0, NOT_LOGGED_IN) : userReply(r.user, r.sid, "登录成功");
            case "/user/logoff.json": if (r.sid != null) sessions.remove(r.sid); return status(1, "已退出登录");
            case "/user/setRealName.json": return setRealName(r);
            case "/user/saveAvatar.json": return saveAvatar(r);
            case "/user/alterPassword.json": return alterPassword(r);
            case "/user/forgetPasswordMobilePost.json": return sendCode(r, "reset");
            case "/user/resetPasswordCheck.json": return checkCode(r, "reset", "resetKey", false);
            case "/user/resetPasswordPost.json": return resetPassword(r);
            case "/jcaptcha": return captcha(r);
            case "/image/avatar.htm": return avatar(r);
            // stocks
            case "/stock/stockRecom.json": return picksOfDay(today, r.user);
            case "/stock/stockHistoryRecom.json": return historyPicks(r);
            case "/stock/addRecomStock.json": return addRecomStock(r);
            case "/stock/ownStockReport.json": return ownStockReport(r);
            case "/stock/stockown.json": return stockOwn(r);
            case "/stock/searchStock.json": return searchStock(r);
            case "/stock/selectStock.json": return selectStock(r);
            case "/stock/delSelectStock.json": return delSelectStock(r);
            case "/stock/orderSelectStock.json": return orderSelectStock(r);
            case "/stock/loadStockPrice.json": return stockPrice(r);
            // reports
            case "/news/news.json": return newsList(r);
            case "/news/reportTop.json": return pin(r, true);
            case "/news/notReportTop.json": return pin(r, false);
            case "/reporttop/reportDetail.json": return reportDetail(r);
            case "/reporttop/analystStock.json": return analystStock(r);
            // analysts, brokers, follows
            case "/analyst/perfectAnalyst.json": return perfectAnalyst(r);
            case "/analyst/recomAndInfo.json": return recomAndInfo(r);
            case "/analyst/searchAnalyst.json": return searchAnalyst(r);
            case "/broker/searchBroker.json": return searchBroker(r);
            case "/analyst/attentionAnalyst.json": return follow(r, "analyst", true);
            case "/analyst/notAttentionAnalyst.json": return follow(r, "analyst", false);
            case "/broker/attentionBroker.json": return follow(r, "broker", true);
            case "/broker/notAttentionBroker.json": return follow(r, "broker", false);
            case "/analyst/loadAttentionAnalyst.json": return followedAnalysts(r);
            case "/broker/loadAttentionBroker.json": return followedBrokers(r);
            // comments
            case "/comment/commentReport.json": return commentReport(r);
            case "/comment/comments.json": return commentList(r);
            case "/comment/twoLevelComments.json": return twoLevel(r);
            case "/comment/praiseComment.json": return praise(r);
            case "/comment/delReportComment.json": return delComment(r);
            case "/comment/replyComment.json": return reply(r, true);
            case "/comment/commentComments.json": return reply(r, false);
            // collections
            case "/collect/checkCollection.json": return checkCollection(r);
            case "/collect/collectReport.json": return collect(r, true);
            case "/collect/notCollectReport.json": return collect(r, false);
            case "/collect/collection.json": return collection(r);
            // notices
            case "/notice/notice.json": return noticeList(r);
            case "/notice/document.htm": return noticeDocument(r);
            // feedback
            case "/helpfeedback/loadHelpFeedback.json": return feedbackList(r);
            case "/helpfeedback/loadHelpFeedbackDetail.json": return feedbackDetail(r);
            case "/helpfeedback/loadHelpFeedbackPhoto.htm": return feedbackPhoto(r);
            case "/helpfeedback/saveHelpFeedback.json": return saveFeedback(r);
            // misc
            case "/android/guge/ToprsPhoneApkVersion.xml":
            case "/android/ToprsPhoneApkVersion.xml": return updateXml(r);
            case "/crash/upload_report.json": return crash(r);
            case "/push/saveDevice.json":
                devices.put(r.get("serialNumber"), r.get("registerId"));
                return status(1, "设备已登记");
            default: return null;
        }
    }

    // ------------------------------------------------------------------ accounts
    User byMobile(String m) { return users.values().stream().filter(u -> u.mobile.equals(m)).findFirst().orElse(null); }

    static boolean mobileOk(String m) { return m.matches("1\\d{10}"); }

    Map<String, Object> userReply(User u, String sid, String msg) {
        return obj("status", 1, "message", msg, "user", obj("userId", u.id, "sessionId", sid, "realName", u.realName, "mobile", u.mobile));
    }

    Object checkMobile(Req r) {
        String m = r.get("mobile");
        if (!mobileOk(m)) return status(0, "手机号格式不正确");
        return byMobile(m) != null ? status(0, "该手机号已注册") : status(1, "手机号可以注册");
    }

    /** Checks j_captcha_response against the captcha of the request's cookie session, or else the last one shown to this address;
     *  it stays good until a new one is drawn or it expires, as the app sends it again when it asks for the SMS code again. */
    boolean captchaOk(Req r) {
        String answer = r.get("j_captcha_response");
        boolean byCookie = r.cookie != null && captchaByCookie.containsKey(r.cookie);
        Code c = byCookie ? captchaByCookie.get(r.cookie) : captchaByAddr.get(r.addr);
        LOG.println("[captcha] answer '" + answer + "' checked against the " + (byCookie ? "cookie " + r.cookie : "last captcha of " + r.addr));
        return c != null && System.currentTimeMillis() - c.time() <= 10 * 60000L && c.code().equalsIgnoreCase(answer);
    }

    Object sendCode(Req r, String purpose) {
        String m = r.get("mobile");
        if (!mobileOk(m)) return status(0, "手机号格式不正确");
        // a resend without the captcha is let through once a code went to this phone (the captcha was passed then)
        boolean resend = r.get("j_captcha_response").isEmpty() && smsCodes.containsKey(purpose + ":" + m);
        if (!resend && !captchaOk(r)) return status(0, "图形验证码错误");
        if (purpose.equals("register") && byMobile(m) != null) return status(0, "该手机号已注册");
        if (purpose.equals("reset") && byMobile(m) == null) return status(0, "该手机号未注册");
        String code = String.format("%06d", RND.nextInt(1_000_000));
        smsCodes.put(purpose + ":" + m, new Code(code, System.currentTimeMillis()));
        LOG.println("[sms] purpose=" + purpose + " mobile=" + m + " code=" + code);
        return status(1, "验证码已发送");
    }

    Object checkCode(Req r, String purpose, String param, boolean consume) {
        Code c = smsCodes.get(purpose + ":" + r.get("mobile"));
        if (c == null || System.currentTimeMillis() - c.time() > 30 * 60000L) return status(0, "验证码已失效，请重新获取");
        if (!c.code().equals(r.get(param))) return status(0, "短信验证码错误");
        if (consume) smsCodes.remove(purpose + ":" + r.get("mobile"));
        return status(1, "验证成功");
    }

    static String passwordProblem(String a, String b) {
        if (a.length() < 6 || a.length() > 20) return "密码长度应为6-20位";
        if (!a.equals(b)) return "两次输入的密码不一致";
        return null;
    }

    Object register(Req r) {
        String m = r.get("mobile");
        if (byMobile(m) != null) return status(0, "该手机号已注册");
        String problem = passwordProblem(r.get("password"), r.get("passwordTwo"));
        if (problem != null) return status(0, problem);
        @SuppressWarnings("unchecked") Map<String, Object> ok = (Map<String, Object>) checkCode(r, "register", "mobileConfirmCode", true);
        if (!ok.get("status").equals(1)) return ok;
        User u = new User(); u.id = newId(); u.mobile = m; u.password = r.get("password"); u.realName = "用户" + m.substring(7);
        users.put(u.id, u);
        LOG.println("[user] registered " + m + " as " + u.id);
        return status(1, "注册成功");
    }

    Object loginPassword(Req r) {
        User u = byMobile(r.get("mobile"));
        if (u == null || !u.password.equals(r.get("password"))) return status(0, "手机号或密码错误");
        String sid = new BigInteger(128, RND).toString(16);
        sessions.put(sid, u.id);
        return userReply(u, sid, "登录成功");
    }

    Object setRealName(Req r) {
        User u = login(r);
        String n = r.get("realName");
        if (n.isEmpty() || n.length() > 10) return status(0, "姓名长度应为1-10个字");
        u.realName = n;
        return status(1, "修改成功");
    }

    Object saveAvatar(Req r) {
        User u = login(r);
        Part f = r.files.stream().filter(x -> "avatar".equals(x.name)).findFirst().orElse(null);
        if (f == null || f.data.length == 0) return status(0, "请选择头像");
        u.avatar = f.data;
        return status(1, "上传成功");
    }

    Object alterPassword(Req r) {
        User u = login(r);
        if (!u.password.equals(r.get("oldPassword"))) return status(0, "原密码错误");
        String n = r.get("newPassword");
        if (n.length() < 6 || n.length() > 20) return status(0, "密码长度应为6-20位");
        u.password = n;
        return status(1, "密码修改成功");
    }

    Object resetPassword(Req r) {
        User u = byMobile(r.get("mobile"));
        if (u == null) return status(0, "该手机号未注册");
        String problem = passwordProblem(r.get("password"), r.get("resetKeyTwo"));
        if (problem != null) return status(0, problem);
        @SuppressWarnings("unchecked") Map<String, Object> ok = (Map<String, Object>) checkCode(r, "reset", "resetKey", true);
        if (!ok.get("status").equals(1)) return ok;
        u.password = r.get("password");
        sessions.values().removeIf(id -> id.equals(u.id));
        return status(1, "密码重置成功，请重新登录");
    }

    // 5x7 digit glyphs, so the captcha needs no installed fonts
    static final String[] DIGITS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110", "01110100010000100010001000100011111",
            "11111000100010000010000011000101110", "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000", "01110100011000101110100011000101110",
            "01110100011000101111000010001001100"};

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream(); ImageIO.write(img, "png", b); return b.toByteArray();
    }

    Object captcha(Req r) throws IOException {
        String code = String.format("%04d", RND.nextInt(10000));
        String cookie = r.cookie != null ? r.cookie : new BigInteger(96, RND).toString(16);
        Code issued = new Code(code, System.currentTimeMillis());
        captchaByCookie.put(cookie, issued);
        captchaByAddr.put(r.addr, issued);
        LOG.println("[captcha] cookie=" + cookie + " addr=" + r.addr + " code=" + code);
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245)); g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RND.nextInt(160) + 60, RND.nextInt(160) + 60, RND.nextInt(160) + 60));
            g.drawLine(RND.nextInt(120), RND.nextInt(44), RND.nextInt(120), RND.nextInt(44));
        }
        for (int k = 0; k < 4; k++) {
            String glyph = DIGITS[code.charAt(k) - '0'];
            g.setColor(new Color(RND.nextInt(100), RND.nextInt(100), RND.nextInt(120) + 40));
            int x0 = 10 + k * 27 + RND.nextInt(4), y0 = 6 + RND.nextInt(6);
            for (int i = 0; i < 35; i++) if (glyph.charAt(i) == '1') g.fillRect(x0 + (i % 5) * 4, y0 + (i / 5) * 4, 4, 4);
        }
        g.dispose();
        return new Raw(200, "image/png", png(img), Map.of("Set-Cookie", "JSESSIONID=" + cookie + "; Path=/; HttpOnly"));
    }

    Object avatar(Req r) throws IOException {
        User u = users.get(r.get("userId"));
        if (u != null && u.avatar != null) return new Raw(200, "image/jpeg", u.avatar, Map.of());
        int h = Math.abs(r.get("userId").hashCode());
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((h % 360) / 360f, 0.35f, 0.85f)); g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE); g.fillOval(30, 16, 36, 36); g.fillOval(14, 58, 68, 60);
        g.dispose();
        return new Raw(200, "image/png", png(img), Map.of());
    }

    // ------------------------------------------------------------------ stocks and picks
    List<Report> reportsNewest() { return reports.values().stream().sorted(Comparator.comparingLong(Report::time).reversed()).toList(); }

    static double gain(Report p) { return (p.high() - p.close()) / p.close(); }

    static String pct(double f) { return BigDecimal.valueOf(Math.round(f * 1000) / 10.0).stripTrailingZeros().toPlainString(); }

    String recomId(Report p) { return "9" + p.id(); }

    Map<String, Object> pickRow(Report p, User u) {
        Stock st = stocks.get(p.stock()); Analyst a = analysts.get(p.analyst()); Broker b = brokers.get(a.broker());
        List<Report> earlier = reports.values().stream().filter(x -> x.stock().equals(p.stock()) && x.time() < p.time()).toList();
        double best = earlier.stream().mapToDouble(StubServer::gain).max().orElse(0);
        return obj("RECOMID", recomId(p), "RECOMDATE", p.time(), "ITRECOM", u != null && u.recoms.contains(recomId(p)) ? "1" : "0",
                "USER_ID", u == null ? "" : u.id, "STKCODE", st.code(), "STKNAME", st.name(), "MKTCODE", String.valueOf(st.mkt()),
                "TITLE", p.title(), "TARGETPRICE", p.target(), "INCREASETARGET", r4((p.target() - p.close()) / p.close()),
                "ANALYSTID", a.id(), "ANALYSTNAME", a.name(), "BROKERID", b.id(), "BROKERNAME", b.name(),
                "ATTENTIONSTATUS", u != null && u.analysts.contains(a.id()) ? "1" : "0",
                "HISTORYRECM", earlier.isEmpty() ? "首次推荐" : "历史推荐" + earlier.size() + "次",
                "HISTORYINCREASE", earlier.isEmpty() ? "" : "最高涨幅+" + pct(best) + "%",
                "BIGTYPE", "1", "OBJID", p.id(), "DOCID", p.id(), "DOCTIME", p.time(), "ACCESSTIME", p.time(),
                "CLOSEPRICE", p.close(), "OLDSTKCODE", st.code(), "OLDSTKNAME", st.name(),
                "MAXTRADEDATE", fmt(at(p.highDay(), 15 * 60), "yyyyMMdd"), "INCREASEPRICE", r4(gain(p)),
                "OLDDOCTIME", p.time(), "CURRENTTIME", System.currentTimeMillis());
    }

    List<Object> picksOfDay(LocalDate day, User u) {
        return reportsNewest().stream().filter(p -> dayOf(p.time()).equals(day)).map(p -> (Object) pickRow(p, u)).collect(Collectors.toList());
    }

    /** Picks of the latest day on or before recomDate that has any (empty when history is exhausted). */
    Object historyPicks(Req r) {
        LocalDate want = Objects.requireNonNullElse(parseDay(r.get("recomDate")), today);
        Optional<LocalDate> day = reports.values().stream().map(p -> dayOf(p.time())).filter(x -> !x.isAfter(want)).max(Comparator.naturalOrder());
        return day.isPresent() ? picksOfDay(day.get(), r.user) : List.of();
    }

    Object addRecomStock(Req r) {
        User u = login(r);
        for (String id : r.get("recomIds").split(",")) if (!id.isBlank()) u.recoms.add(id.trim());
        return status(1, "已记录");
    }

    Object ownStockReport(Req r) {
        String code = r.get("stkCode");
        List<Object> rows = reportsNewest().stream().filter(p -> p.stock().equals(code)).map(p -> (Object) pickRow(p, r.user)).toList();
        return pageOf(rows, r, 10);
    }

    /** One page of a list: the sub-list for currentPageNum/pageSize. */
    static List<Object> pageOf(List<Object> all, Req r, int defSize) {
        int size = Math.max(1, r.num("pageSize", defSize)), page = Math.max(1, r.num("currentPageNum", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Map<String, Object> paged(String key, List<Object> all, Req r, int defSize) {
        int size = Math.max(1, r.num("pageSize", defSize)), page = Math.max(1, r.num("currentPageNum", 1));
        return obj(key, pageOf(all, r, defSize), "pageControl", obj("recordCount", all.size(), "pageSize", size,
                "pageNum", (all.size() + size - 1) / size, "currentPageNum", page));
    }

    Map<String, Object> stockRow(Stock st, User u) {
        List<Report> rs = reportsNewest().stream().filter(p -> p.stock().equals(st.code())).toList();
        List<Notice> ns = notices.values().stream().filter(n -> n.stock().equals(st.code())).toList();
        Report last = rs.isEmpty() ? null : rs.get(0);
        return obj("STKCODE", st.code(), "STKNAME", st.name(), "MKTCODE", String.valueOf(st.mkt()), "PRICE", st.price(),
                "NOTICENUM", ns.isEmpty() ? "" : String.valueOf(ns.size()), "ITRED", ns.stream().anyMatch(n -> n.day() <= 1) ? "1" : "0",
                "REPORTNUM", rs.isEmpty() ? "" : String.valueOf(rs.size()), "ITREPORTRED", rs.stream().anyMatch(p -> p.day() <= 1) ? "1" : "0",
                "INCREASEPRICE", last == null ? "" : r4((st.price() - last.close()) / last.close()),
                "ANALYSTNAME", last == null ? "" : analysts.get(last.analyst()).name(),
                "BIGTYPE", last == null ? "" : "1", "OBJID", last == null ? "" : last.id(),
                "SELECTSTATUS", u != null && u.stocks.contains(st.code()) ? "1" : "0");
    }

    /** Stock codes from the guest's `param` ([{"stkcode":"600000"},...]). */
    static List<String> codesOf(String param) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("\"stkcode\"\\s*:\\s*\"([^\"]+)\"").matcher(param == null ? "" : param);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    Object stockOwn(Req r) {
        List<String> codes = r.user != null ? r.user.stocks : codesOf(r.p.get("param"));
        List<Object> rows = codes.stream().filter(stocks::containsKey).map(c -> (Object) stockRow(stocks.get(c), r.user)).toList();
        if (r.get("itAll").equals("true")) return obj("stockOwn", rows, "pageControl",
                obj("recordCount", rows.size(), "pageSize", rows.size(), "pageNum", rows.isEmpty() ? 0 : 1, "currentPageNum", 1));
        return paged("stockOwn", rows, r, 20);
    }

    Object searchStock(Req r) {
        String q = r.get("stock");
        if (q.isEmpty()) return List.of();
        return stocks.values().stream().filter(st -> st.code().startsWith(q) || st.name().contains(q))
                .map(st -> (Object) obj("STKCODE", st.code(), "STKNAME", st.name(), "MKTCODE", String.valueOf(st.mkt()),
                        "SELECTSTATUS", r.user != null && r.user.stocks.contains(st.code()) ? "1" : "0")).toList();
    }

    /** The price series of one stock: the one price the stand-in keeps, as of today. */
    Object stockPrice(Req r) {
        Stock st = stocks.get(r.get("stkCode"));
        if (st == null) return List.of();
        return List.of(obj("STKCODE", st.code(), "TRADEDATE", today.format(DateTimeFormatter.BASIC_ISO_DATE), "CLOSEPRICE", String.valueOf(st.price())));
    }

    Object selectStock(Req r) {
        User u = login(r);
        String c = r.get("stkCode");
        if (!stocks.containsKey(c)) return status(-31, "股票不存在");
        if (u.stocks.contains(c)) return status(-41, "该股票已在自选股中");
        u.stocks.add(0, c);
        return status(1, "添加成功");
    }

    Object delSelectStock(Req r) {
        User u = login(r);
        List<String> codes = new ArrayList<>();
        Matcher m = Pattern.compile("[0-9A-Za-z.]+").matcher(r.get("stkCode"));
        while (m.find()) codes.add(m.group());
        if (codes.isEmpty() || !u.stocks.containsAll(codes)) return status(-31, "自选股中没有该股票");
        u.stocks.removeAll(codes);
        return status(1, "删除成功");
    }

    Object orderSelectStock(Req r) {
        User u = login(r);
        Object parsed;
        try { parsed = parseJson(r.get("param")); } catch (Exception e) { return status(0, "参数格式错误"); }
        List<Object> items = new ArrayList<>(l(parsed));
        items.sort(Comparator.comparingDouble(x -> d(((Map<?, ?>) x).get("orderNum"))));
        List<String> order = new ArrayList<>();
        for (Object x : items) { String c = s(((Map<?, ?>) x).get("stkCode")); if (u.stocks.contains(c) && !order.contains(c)) order.add(c); }
        for (String c : u.stocks) if (!order.contains(c)) order.add(c);
        u.stocks = order;
        return status(1, "排序已保存");
    }

    // ------------------------------------------------------------------ news and reports
    Map<String, Object> newsRow(News n, User u) {
        Broker b = brokers.get(n.broker()); Stock st = stocks.get(n.stock());
        long day = dayOf(n.time()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return obj("DOCID", n.id(), "TITLE", n.title(), "CONTENT", n.content(), "DOCTIME", day, "ARCHIVETIME", n.time(),
                "TOPSTATUS", u != null && u.pins.contains(n.id()) ? "1" : "0", "INDEXID", n.tags(),
                "BROKERID", b.id(), "BROKERNAME", b.name(), "STKCODE", st == null ? "" : st.code(), "STKNAME", st == null ? "" : st.name(),
                "BIGTYPE", "-1", "OBJID", n.id());
    }

    /** Of items with these days, keep those of the latest day on or before upTo (the lists page through one day at a time). */
    static <T> List<T> latestDay(List<T> items, java.util.function.Function<T, LocalDate> day, LocalDate upTo) {
        if (upTo == null) return items;
        Optional<LocalDate> d = items.stream().map(day).filter(x -> !x.isAfter(upTo)).max(Comparator.naturalOrder());
        return d.isEmpty() ? List.of() : items.stream().filter(x -> day.apply(x).equals(d.get())).toList();
    }

    /**
     * docId: one item's detail. Otherwise a list, newest first: itMine=true keeps the user's stocks and followed brokers
     * (a guest has no "mine" on the server and gets everything); docTime picks one day, the latest that has items on or
     * before it (DOCTIME is that day, ARCHIVETIME the exact time); startDate/endDate bound the day; title matches the
     * title or the broker name.
     */
    Object newsList(Req r) {
        if (r.p.containsKey("docId")) {
            News n = news.get(r.get("docId"));
            if (n == null) return obj("news", List.of(), "pageControl", obj("recordCount", 0, "pageSize", 1, "pageNum", 0, "currentPageNum", 1));
            Map<String, Object> row = newsRow(n, r.user);
            row.put("SUMMARY", n.content() + "\n\n" + n.title() + "。");
            row.put("ATTENTIONSTATUS", r.user != null && r.user.brokers.contains(n.broker()) ? "1" : "0");
            return obj("news", List.of(row), "pageControl", obj("recordCount", 1, "pageSize", 1, "pageNum", 1, "currentPageNum", 1));
        }
        User u = r.user;
        boolean mine = r.get("itMine").equals("true") && u != null;
        LocalDate upTo = parseDay(r.get("docTime")), from = parseDay(r.get("startDate")), to = parseDay(r.get("endDate"));
        String title = r.get("title");
        List<News> found = news.values().stream().sorted(Comparator.comparingLong(News::time).reversed())
                .filter(n -> !mine || u.brokers.contains(n.broker()) || u.stocks.contains(n.stock()))
                .filter(n -> from == null || !dayOf(n.time()).isBefore(from))
                .filter(n -> to == null || !dayOf(n.time()).isAfter(to))
                .filter(n -> title.isEmpty() || n.title().contains(title) || brokers.get(n.broker()).name().contains(title)).toList();
        List<Object> rows = latestDay(found, n -> dayOf(n.time()), upTo).stream().map(n -> (Object) newsRow(n, u)).toList();
        return paged("news", rows, r, 20);
    }

    Object pin(Req r, boolean on) {
        User u = login(r);
        String id = r.get("docId");
        if (!news.containsKey(id)) return status(-31, "报告不存在");
        if (on) u.pins.add(id); else u.pins.remove(id);
        return status(1, on ? "置顶成功" : "取消置顶成功");
    }

    Object reportDetail(Req r) {
        String bt = r.get("bigType"), id = r.get("objid");
        if (bt.equals("-1") && news.containsKey(id)) {
            News n = news.get(id); Stock st = stocks.get(n.stock());
            return obj("bigType", bt, "objid", id, "title", n.title(), "stkName", st == null ? "" : st.name(), "stkCode", st == null ? "" : st.code(),
                    "targetPrice", "", "increaseRate", "", "content", n.content(), "docTime", fmt(n.time(), "yyyy-MM-dd HH:mm"),
                    "selectStatus", st != null && r.user != null && r.user.stocks.contains(st.code()) ? "1" : "0");
        }
        Report p = reports.get(id);
        if (p == null) return status(-31, "报告不存在");
        Stock st = stocks.get(p.stock()); Analyst a = analysts.get(p.analyst());
        return obj("bigType", "1", "objid", p.id(), "title", p.title(), "stkName", st.name(), "stkCode", st.code(),
                "targetPrice", p.target(), "increaseRate", r4((p.target() - p.close()) / p.close()),
                "content", p.content() + "\n\n" + brokers.get(a.broker()).name() + " " + a.name(),
                "docTime", fmt(p.time(), "yyyy-MM-dd HH:mm"), "analystName", a.name(), "brokerName", brokers.get(a.broker()).name(),
                "selectStatus", r.user != null && r.user.stocks.contains(st.code()) ? "1" : "0");
    }

    /** Every analyst's pick of the report's stock, newest first. */
    Object analystStock(Req r) {
        Report p = reports.get(r.get("objid"));
        if (p == null) return List.of();
        return reportsNewest().stream().filter(x -> x.stock().equals(p.stock())).map(x -> {
            Analyst a = analysts.get(x.analyst()); Stock st = stocks.get(x.stock());
            return (Object) obj("ANALYSTID", a.id(), "ANALYSTNAME", a.name(), "DOCTIME", x.time(), "STKCODE", st.code(), "STKNAME", st.name(),
                    "MAXTRADEDATE", fmt(at(x.highDay(), 15 * 60), "yyyyMMdd"), "INCREASEPRICE", r4(gain(x)), "BIGTYPE", "1", "OBJID", x.id());
        }).toList();
    }

    // ------------------------------------------------------------------ analysts, brokers, follows
    Map<String, Object> analystInfo(Analyst a, User u) {
        Broker b = brokers.get(a.broker());
        return obj("ATTENTIONSTATUS", u != null && u.analysts.contains(a.id()) ? "1" : "0", "ANALYSTID", a.id(), "ANALYSTNAME", a.name(),
                "BROKERID", b.id(), "BROKERNAME", b.name(), "INCLUDEDTIME", at(a.sinceDays(), 9 * 60),
                "RESEARCHINDUSTRYNAME", a.industry(), "ITNEWFORTUNEANALYST", String.valueOf(a.star()));
    }

    /** analystInfo + best picks (analystRecomStkList, by gain) + picks of the last 10 days (analystRecomStkRecentList); empty lists are left out. */
    Map<String, Object> analystEntry(Analyst a, User u) {
        Map<String, Object> e = obj("analystInfo", analystInfo(a, u));
        List<Report> rs = reportsNewest().stream().filter(p -> p.analyst().equals(a.id())).toList();
        List<Report> best = rs.stream().sorted(Comparator.comparingDouble(StubServer::gain).reversed()).limit(5).toList();
        List<Object> classic = new ArrayList<>(), recent = new ArrayList<>();
        for (int i = 0; i < best.size(); i++) {
            Report p = best.get(i); Stock st = stocks.get(p.stock());
            classic.add(obj("ANALYSTID", a.id(), "ANALYSTNAME", a.name(), "STKCODE", st.code(), "STKNAME", st.name(), "MKTCODE", String.valueOf(st.mkt()),
                    "DOCTIME", p.time(), "MAXTRADEDATE", fmt(at(p.highDay(), 15 * 60), "yyyyMMdd"), "CLOSEPRICE", p.close(),
                    "MAXCLOSEPRICE", p.high(), "INCREASEPRICE", r4(gain(p)), "NOWNEWFORTUNEANALYST", String.valueOf(a.star()),
                    "HISTORYNEWFORTUNEANALYST", String.valueOf(a.star()), "R1", i == 0 ? "0" : "1", "RN", i + 1));
        }
        for (Report p : rs) {
            if (p.day() > 10) continue;
            Stock st = stocks.get(p.stock());
            recent.add(obj("BIGTYPE", "1", "OBJID", p.id(), "DOCID", p.id(), "DOCTIME", p.time(), "STKCODE", st.code(), "STKNAME", st.name(),
                    "MKTCODE", String.valueOf(st.mkt()), "ANALYSTID", a.id(), "ANALYSTNAME", a.name(), "TARGETPRICE", p.target(),
                    "R1", recent.isEmpty() ? "0" : "1", "TRADEDATE", fmt(p.time(), "yyyyMMdd"), "SCODE", st.code(), "CLOSEPRICE", p.close(),
                    "LASTPRICE", st.price(), "INCREASETARGET", r4((p.target() - p.close()) / p.close()), "MAXINCREASEPRICE", r4(gain(p))));
        }
        if (!classic.isEmpty()) e.put("analystRecomStkList", classic);
        if (!recent.isEmpty()) e.put("analystRecomStkRecentList", recent);
        return e;
    }

    Object perfectAnalyst(Req r) {
        if (r.p.containsKey("analystId")) {
            Analyst a = analysts.get(r.get("analystId"));
            List<Object> one = a == null ? List.of() : List.of(analystEntry(a, r.user));
            return obj("perfectAnalystList", one, "pageControl", obj("recordCount", one.size(), "pageSize", 1, "pageNum", one.size(), "currentPageNum", 1));
        }
        boolean mine = r.get("itMine").equals("true");
        String an = r.get("analystName"), bn = r.get("brokerName");
        List<Object> rows = analysts.values().stream()
                .filter(a -> !mine || (r.user != null && r.user.analysts.contains(a.id())))
                .filter(a -> a.name().contains(an) && brokers.get(a.broker()).name().contains(bn))
                .map(a -> (Object) analystEntry(a, r.user)).toList();
        return paged("perfectAnalystList", rows, r, 10);
    }

    Object recomAndInfo(Req r) {
        Analyst a = analysts.get(r.get("analystId"));
        if (a == null) return obj("baseInfo", obj(), "recomInfo", List.of());
        Map<String, Object> base = analystInfo(a, r.user); base.remove("ATTENTIONSTATUS");
        List<Object> recs = reportsNewest().stream().filter(p -> p.analyst().equals(a.id())).map(p -> {
            Stock st = stocks.get(p.stock());
            return (Object) obj("TITLE", p.title(), "STKNAME", st.name(), "STKCODE", st.code(), "MKTCODE", String.valueOf(st.mkt()), "BIGTYPE", "1",
                    "OBJID", p.id(), "INCREASETARGET", r4((p.target() - p.close()) / p.close()), "INCREASEPRICE", r4(gain(p)));
        }).toList();
        return obj("baseInfo", base, "recomInfo", recs);
    }

    Object searchAnalyst(Req r) {
        String q = r.get("analyst");
        if (q.isEmpty()) return List.of();
        return analysts.values().stream().filter(a -> a.name().contains(q) || brokers.get(a.broker()).name().contains(q))
                .map(a -> (Object) obj("ANALYSTID", a.id(), "ANALYSTNAME", a.name(), "BROKERNAME", brokers.get(a.broker()).name(),
                        "SELECTSTATUS", r.user != null && r.user.analysts.contains(a.id()) ? "1" : "0")).toList();
    }

    Object searchBroker(Req r) {
        String q = r.get("broker");
        if (q.isEmpty()) return List.of();
        return brokers.values().stream().filter(b -> b.name().contains(q))
                .map(b -> (Object) obj("BROKERID", b.id(), "BROKERNAME", b.name(), "INDEXID", b.tags(),
                        "ATTENTIONSTATUS", r.user != null && r.user.brokers.contains(b.id()) ? "1" : "0")).toList();
    }

    Object follow(Req r, String what, boolean on) {
        User u = login(r);
        boolean analyst = what.equals("analyst");
        String id = r.get(analyst ? "analystId" : "brokerId");
        if (!(analyst ? analysts.containsKey(id) : brokers.containsKey(id))) return status(-31, analyst ? "分析师不存在" : "机构不存在");
        Set<String> set = analyst ? u.analysts : u.brokers;
        if (on) set.add(id); else set.remove(id);
        return status(1, on ? "关注成功" : "取消关注成功");
    }

    Object followedAnalysts(Req r) {
        User u = login(r);
        List<Object> rows = reversed(u.analysts).stream().map(analysts::get)
                .map(a -> (Object) obj("ANALYSTID", a.id(), "ANALYSTNAME", a.name(), "BROKERNAME", brokers.get(a.broker()).name())).toList();
        return paged("analystAttention", rows, r, 10);
    }

    Object followedBrokers(Req r) {
        User u = login(r);
        List<Object> rows = reversed(u.brokers).stream().map(brokers::get)
                .map(b -> (Object) obj("BROKERID", b.id(), "BROKERNAME", b.name(), "INDEXID", b.tags())).toList();
        return paged("brokerAttention", rows, r, 10);
    }

    // ------------------------------------------------------------------ comments
    String userName(String id) { User u = users.get(id); return u == null ? "" : u.realName; }

    List<Comment> repliesOf(String id) {
        return comments.values().stream().filter(c -> id.equals(c.parent)).sorted(Comparator.comparingLong(c -> c.time)).toList();
    }

    String targetTitle(String key) {
        String[] k = key.split(":", 2);
        if (k[0].equals("-1")) return news.containsKey(k[1]) ? news.get(k[1]).title() : "";
        return reports.containsKey(k[1]) ? reports.get(k[1]).title() : "";
    }

    boolean targetExists(String bt, String id) { return bt.equals("-1") ? news.containsKey(id) : reports.containsKey(id); }

    Map<String, Object> commentRow(Comment c, User u) {
        Map<String, Object> m = obj("COMMENTOBJID", c.id, "USER_ID", c.user, "REAL_NAME", userName(c.user), "CONTENT", c.text,
                "CREATETIME", c.time, "CURRENTTIME", System.currentTimeMillis(), "PRAISENUM", c.praise.size(),
                "COMMENTTYPES", u != null && c.praise.contains(u.id) ? "1" : "0",
                "REPLY_USER_ID", c.replyTo == null ? "" : c.replyTo, "REPLY_REAL_NAME", c.replyTo == null ? "" : userName(c.replyTo));
        if (c.parent == null) m.put("COMMENTNUM", repliesOf(c.id).size());
        return m;
    }

    List<Object> firstLevel(String bt, String id, User u) {
        String key = bt + ":" + id;
        return comments.values().stream().filter(c -> c.parent == null && c.on.equals(key))
                .sorted(Comparator.comparingLong((Comment c) -> c.time).reversed()).map(c -> (Object) commentRow(c, u)).toList();
    }

    Object commentReport(Req r) {
        User u = login(r);
        String bt = r.get("bigType"), id = r.get("objid"), text = r.get("content");
        if (!targetExists(bt, id)) return status(-31, "报告不存在");
        if (text.isEmpty()) return status(0, "评论内容不能为空");
        Comment c = new Comment(); c.id = newId(); c.on = bt + ":" + id; c.user = u.id; c.text = text; c.time = System.currentTimeMillis();
        comments.put(c.id, c);
        return status(1, "评论成功");
    }

    /** A report's first-level comments (bigType+objid), paged. */
    Object commentList(Req r) {
        return paged("comments", firstLevel(r.get("bigType"), r.get("objid"), r.user), r, 20);
    }

    Object twoLevel(Req r) {
        Comment c = comments.get(r.get("commentObjid"));
        if (c == null) return obj("twoLevelComment", List.of());
        Comment top = c.parent == null ? c : comments.get(c.parent);
        Map<String, Object> one = commentRow(top, r.user);
        one.put("TITLE", targetTitle(top.on)); one.put("ORIGINALOBJID", top.id);
        String[] k = top.on.split(":", 2); one.put("BIGTYPE", k[0]); one.put("OBJID", k[1]);
        List<Object> replies = repliesOf(top.id).stream().map(x -> (Object) commentRow(x, r.user)).toList();
        Map<String, Object> out = paged("twoLevelComment", replies, r, 20);
        out.put("oneLevelComment", one);
        return out;
    }

    Object praise(Req r) {
        User u = login(r);
        Comment c = comments.get(r.get("commentObjid"));
        if (c == null) return status(-31, "评论不存在");
        if (!c.praise.add(u.id)) return status(0, "您已经赞过");
        return status(1, "点赞成功");
    }

    Object delComment(Req r) {
        User u = login(r);
        Comment c = comments.get(r.get("commentObjid"));
        if (c == null) return status(-31, "评论不存在");
        if (!c.user.equals(u.id)) return status(0, "只能删除自己的评论");
        comments.values().removeIf(x -> x == c || c.id.equals(x.parent));
        return status(1, "删除成功");
    }

    /** replyComment: answer a reply (commentObjid) under originalObjid; commentComments: answer the first-level comment itself, on the report bigType+objid. */
    Object reply(Req r, boolean toReply) {
        User u = login(r);
        Comment target = comments.get(r.get("commentObjid"));
        String text = r.get("content");
        if (target == null) return status(-31, "评论不存在");
        if (!toReply && !targetExists(r.get("bigType"), r.get("objid"))) return status(-31, "报告不存在");
        if (text.isEmpty()) return status(0, "回复内容不能为空");
        Comment top = target.parent == null ? target : comments.get(target.parent);
        if (toReply && comments.containsKey(r.get("originalObjid"))) top = comments.get(r.get("originalObjid"));
        Comment c = new Comment(); c.id = newId(); c.parent = top.id; c.on = top.on; c.user = u.id; c.text = text;
        c.time = System.currentTimeMillis(); c.replyTo = toReply ? target.user : null;
        comments.put(c.id, c);
        return status(1, "回复成功");
    }

    // ------------------------------------------------------------------ collections
    /** RESULT for the favourite button. */
    Object checkCollection(Req r) {
        String bt = r.get("bigType"), id = r.get("objid");
        return obj("RESULT", r.user != null && r.user.collect.contains(bt + ":" + id) ? "true" : "false");
    }

    Object collect(Req r, boolean on) {
        User u = login(r);
        String bt = r.get("bigType"), id = r.get("objid"), key = bt + ":" + id;
        if (!targetExists(bt, id)) return status(-41, "报告不存在");
        if (on && u.collect.contains(key)) return status(-41, "已收藏");
        if (on) u.collect.add(key); else u.collect.remove(key);
        return status(1, on ? "收藏成功" : "已取消收藏");
    }

    Object collection(Req r) {
        User u = login(r);
        List<Object> rows = new ArrayList<>();
        for (String key : reversed(u.collect)) {
            String[] k = key.split(":", 2);
            int cn = firstLevel(k[0], k[1], u).size();
            if (k[0].equals("-1") && news.containsKey(k[1])) {
                News n = news.get(k[1]); Stock st = stocks.get(n.stock());
                rows.add(obj("TITLE", n.title(), "STKNAME", st == null ? "" : st.name(), "STKCODE", st == null ? "" : st.code(),
                        "INCREASETARGET", "", "DOCCOMMENTNUM", cn, "BIGTYPE", "-1", "DOCID", n.id(), "OBJID", n.id()));
            } else if (reports.containsKey(k[1])) {
                Report p = reports.get(k[1]); Stock st = stocks.get(p.stock());
                rows.add(obj("TITLE", p.title(), "STKNAME", st.name(), "STKCODE", st.code(), "INCREASETARGET", r4((p.target() - p.close()) / p.close()),
                        "DOCCOMMENTNUM", cn, "BIGTYPE", k[0], "DOCID", p.id(), "OBJID", p.id()));
            }
        }
        return paged("collect", rows, r, 10);
    }

    // ------------------------------------------------------------------ notices
    /**
     * itOwnStock=true: notices of stkCode if given, else of the user's stocks (guest: the codes in `param`).
     * itOwnStock=false: all notices; stkCode filters by stock; ggDate picks one day, the latest that has notices on or
     * before it. title matches the title.
     */
    Object noticeList(Req r) {
        boolean own = r.get("itOwnStock").equals("true");
        String code = r.get("stkCode"), title = r.get("title");
        Set<String> codes = new HashSet<>();
        if (!code.isEmpty()) codes.add(code);
        else if (own) codes.addAll(r.user != null ? r.user.stocks : codesOf(r.p.get("param")));
        boolean filterCodes = own || !code.isEmpty();
        LocalDate upTo = own ? null : parseDay(r.get("ggDate"));
        List<Notice> found = notices.values().stream().sorted(Comparator.comparingInt(Notice::day).thenComparing(Notice::id, Comparator.reverseOrder()))
                .filter(n -> !filterCodes || codes.contains(n.stock()))
                .filter(n -> title.isEmpty() || n.title().contains(title)).toList();
        List<Object> rows = latestDay(found, n -> today.minusDays(n.day()), upTo).stream()
                .map(n -> (Object) obj("NOTICEID", n.id(), "STKCODE", n.stock(), "STKNAME", stocks.get(n.stock()).name(), "TITLE", n.title(),
                        "GG_DATE", today.minusDays(n.day()).toString(),
                        "IOSURL", "notice/document.htm?noticeId=" + n.id() + "&serialNumber=")).toList();
        return paged("noticeList", rows, r, 10);
    }

    /** F2: the app POSTs here (IOSURL + device id) and reads the 302 Location as the document's address. */
    Object noticeDocument(Req r) {
        if (!notices.containsKey(r.get("noticeId"))) return null;
        String loc = "http://" + r.host + "/notice/pdf/" + r.get("noticeId") + ".pdf";
        return new Raw(302, "text/plain", new byte[0], Map.of("Location", loc));
    }

    Object noticePdf(Req r, String id) {
        Notice n = notices.get(id);
        if (n == null) return null;
        List<String> lines = List.of("Company announcement No. " + n.id(), "Stock code: " + n.stock(),
                "Date: " + today.minusDays(n.day()), "Stand-in document served by the test server.");
        StringBuilder c = new StringBuilder("BT /F1 16 Tf 20 TL 60 780 Td\n");
        for (String t : lines) c.append('(').append(t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        c.append("ET\n");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + c.length() + " >>\nstream\n" + c + "endstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offs = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) { offs.add(pdf.length()); pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offs) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        byte[] body = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        // A Range request (the app's resumable download sends one) gets those bytes as a 206, as a real server answers.
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(Objects.requireNonNullElse(r.ex.getRequestHeaders().getFirst("Range"), ""));
        // A Range header with several ranges, with no start, or starting at or past the end gets
        // the whole document as a plain 200.
        if (!range.matches() || Integer.parseInt(range.group(1)) >= body.length) return new Raw(200, "application/pdf", body, Map.of());
        int from = Integer.parseInt(range.group(1)), to = range.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(range.group(2)));
        return new Raw(206, "application/pdf", Arrays.copyOfRange(body, from, to + 1), Map.of("Content-Range", "bytes " + from + "-" + to + "/" + body.length));
    }

    // ------------------------------------------------------------------ feedback
    Object feedbackList(Req r) {
        User u = login(r);
        String now = fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        List<Object> rows = feedback.values().stream().filter(f -> f.user.equals(u.id))
                .sorted(Comparator.comparingLong((Fb f) -> f.msgs.get(f.msgs.size() - 1).time).reversed())
                .map(f -> (Object) obj("objid", f.id, "content", f.msgs.get(0).text,
                        "createDate", fmt(f.msgs.get(0).time, "yyyy-MM-dd HH:mm:ss"), "currentTime", now)).toList();
        return paged("helpFeedback", rows, r, 20);
    }

    Object feedbackDetail(Req r) {
        User u = login(r);
        Fb f = feedback.get(r.get("objid"));
        if (f == null || !f.user.equals(u.id)) return List.of();
        List<Object> out = new ArrayList<>();
        for (FbMsg m : f.msgs) {
            String date = fmt(m.time, "yyyy-MM-dd HH:mm:ss");
            List<Object> ph = m.photos.stream().map(photos::get).map(p -> (Object) obj("CONTENTSIZE", p.data().length,
                    "CREATEDATE", m.time, "HELP_FEEDBACK_ID", f.id, "NAME", p.name(), "PHOTOID", p.id())).toList();
            out.add(obj("helpFeedback", obj("content", m.text, "createDate", date, "answer", m.answer), "photoList", ph));
        }
        return out;
    }

    Object feedbackPhoto(Req r) {
        Photo p = photos.get(r.get("photoId"));
        return p == null ? null : new Raw(200, "image/jpeg", p.data(), Map.of());
    }

    Object saveFeedback(Req r) {
        User u = login(r);
        String text = r.get("content");
        List<Part> files = r.files.stream().filter(x -> "photo".equals(x.name) && x.data.length > 0).toList();
        if (text.isEmpty() && files.isEmpty()) return obj("status", "0", "message", "请输入反馈内容");
        Fb f = feedback.get(r.get("objid"));
        if (r.has("objid") && (f == null || !f.user.equals(u.id))) return obj("status", "0", "message", "反馈不存在");
        if (f == null) { f = new Fb(); f.id = newId(); f.user = u.id; feedback.put(f.id, f); }
        FbMsg m = new FbMsg(); m.text = text; m.answer = ""; m.time = System.currentTimeMillis();
        for (Part p : files) {
            Photo ph = new Photo(newId(), f.id, p.filename, p.data, m.time);
            photos.put(ph.id(), ph); m.photos.add(ph.id());
        }
        f.msgs.add(m);
        return obj("status", "1", "message", "提交成功", "objid", f.id);
    }

    // ------------------------------------------------------------------ misc
    Object updateXml(Req r) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update><version>" + s(update.get("version")) + "</version><name>"
                + s(update.get("name")) + "</name><url>http://" + r.host + s(update.get("apk")) + "</url></update>\n";
        return new Raw(200, "text/xml;charset=UTF-8", xml.getBytes(UTF8), Map.of());
    }

    Object apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("README.txt"));
            z.write(("Stand-in package, version " + s(update.get("version")) + " (" + s(update.get("name")) + ")\n").getBytes(UTF8));
        }
        return new Raw(200, "application/vnd.android.package-archive", b.toByteArray(), Map.of());
    }

    Object crash(Req r) {
        crashReports++;
        Part f = r.files.stream().filter(x -> "file".equals(x.name)).findFirst().orElse(null);
        LOG.println("[crash] report #" + crashReports + " appid=" + r.get("appid") + " userid=" + r.get("userid") + " device=" + r.get("device")
                + " file=" + (f == null ? "none" : f.filename + " (" + f.data.length + " bytes)"));
        return f == null ? status(0, "缺少日志文件") : status(1, "上传成功");
    }

    // ------------------------------------------------------------------ main
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80, httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        Path data = Paths.get(args.length > 2 ? args[2] : "stubs/server/data.json");
        StubServer app = new StubServer();
        app.load(data);
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 64);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 64);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(data.resolveSibling("server.p12"))) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", app::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        LOG.println("[start] stand-in server on http://127.0.0.1:" + httpPort + " and https://127.0.0.1:" + httpsPort
                + ", data " + data + ", date " + app.today + ", " + app.users.size() + " users");
    }
}
