/*
 * Stand-in for the app's backend (the server behind JumperApi's handler.do), run beside the app in
 * the tests and in the README's Start example. A loopback HTTP server with in-memory state that
 * answers the methods JumperApi builds and serves the files its replies point at. It decodes the
 * requests and encodes the replies with its own DES, MD5 and multipart code, so it checks the app's
 * encoding independently.
 */
package backend;

import cn.com.daltalix.oxygen.entity.CloudRecorderInfo;
import cn.com.daltalix.oxygen.entity.CloudRecorderPdfInfo;
import cn.com.daltalix.oxygen.entity.EquipmentInfo;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.MonthRecorde;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.UpdateImage;
import cn.com.daltalix.oxygen.entity.UserInfo;
import cn.com.daltalix.oxygen.entity.VersionInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Start with {@link #start()}, point the app's API setting (system property {@code oxygen.api}) at
 * {@link #apiUrl()}, and {@link #stop()} when done. Codes it would e-mail are kept for
 * {@link #lastCode(String)}; the version it reports is set with {@link #setVersion}.
 */
public final class BackendServer {

    static final String KEY = "YOUR_KEY";
    static final String SECRET = "YOUR_SIGN_SECRET";
    static final String API_PATH = "/fomobile/api/handler.do";
    static final String FILES_PATH = "/fomobile/files/";

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter MONTH =
            DateTimeFormatter.ofPattern("uuuu-MM").withResolverStyle(ResolverStyle.STRICT);
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    // State, guarded by this object's lock (the files map is read without it).
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by lower-case email
    private final Map<String, Device> devices = new HashMap<>();          // by upper-case device_no
    private final Map<Integer, Rec> records = new LinkedHashMap<>();      // by record id
    private final Map<String, String> pendingCodes = new HashMap<>();     // email -> code not yet used
    private final Map<String, String> outbox = new ConcurrentHashMap<>(); // email -> last code sent
    private final Set<String> resetGrants = new HashSet<>();              // emails whose code passed
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();  // served under FILES_PATH
    private final VersionInfo version = new VersionInfo();
    private int nextUserId = 1;
    private int nextMemberId = 1;
    private int nextDeviceId = 1;
    private int nextRecordId = 1;

    private static final class Account {
        final UserInfo info = new UserInfo();
        String salt;
        String hash;
    }

    private static final class Device {
        final EquipmentInfo info = new EquipmentInfo();
        Integer userId;
    }

    private static final class Rec {
        int id;
        int memberId;
        String addTime;
        double oxygen;
        double pulse;
        double pi;
        String oxygenFile;
        String pulseFile;
    }

    private static final class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    /** A request the server turns down: msg 0 with this message and no data. */
    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(API_PATH, this::api);
        http.createContext(FILES_PATH, this::file);
        version.id = 1;
        version.versionName = "0";
        version.remark = "";
        version.downloadUrl = "";
        version.creatTime = System.currentTimeMillis();
    }

    /** Starts a server on an ephemeral port of 127.0.0.1. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.http.start();
            // Loading iText takes seconds the first time; do it now, so that the first report
            // request answers within the app's request timeout.
            server.pool.execute(() -> {
                try {
                    Familyinfo nobody = new Familyinfo();
                    nobody.name = "张";
                    ReportPdf.write(nobody, new CloudRecorderInfo(), List.of(97, 98), List.of(70, 71));
                } catch (Exception e) {
                    System.out.println("[backend stand-in] report warm-up failed: " + e);
                }
            });
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** The base the app's API setting takes, e.g. {@code http://127.0.0.1:PORT/fomobile/api/handler.do?}. */
    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API_PATH + "?";
    }

    /** The release jumper.helper.version.get reports (version 0 until set). */
    public synchronized void setVersion(int versionNo, String remark, String downloadUrl) {
        version.versionNo = versionNo;
        version.versionName = String.valueOf(versionNo);
        version.remark = remark;
        version.downloadUrl = downloadUrl;
        version.creatTime = System.currentTimeMillis();
    }

    /** The last verification code sent to this e-mail address, or null. */
    public String lastCode(String email) {
        return outbox.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** The id of the account this device is activated for, or null. */
    public synchronized Integer deviceOwner(String deviceNo) {
        Device d = devices.get(deviceNo.trim().toUpperCase(Locale.ROOT));
        return d == null ? null : d.userId;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void api(HttpExchange ex) throws IOException {
        String method = null;
        String reply;
        try {
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));   // hex and [a-z.]: nothing to unescape
                }
            }
            method = query.get("method");
            List<Part> parts = parts(ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestBody().readAllBytes());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + FILES_PATH;
            reply = answer(method, query.get("params"), query.get("sign"), parts, base);
        } catch (Exception e) {
            reply = gson.toJson(envelope(method, 0, "Server error: " + e, null));
        }
        String body = encrypt(URLEncoder.encode(reply, "UTF-8"));
        send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.US_ASCII));
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(FILES_PATH.length());
        byte[] data = files.get(name);
        if (data == null || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.US_ASCII));
        } else {
            String type = name.endsWith(".json") ? "application/json" : name.endsWith(".pdf") ? "application/pdf"
                    : name.endsWith(".png") ? "image/png" : "image/jpeg";
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply's JSON, made under the lock so that no other request changes what it holds meanwhile. */
    private synchronized String answer(String method, String params, String sign, List<Part> parts, String base) {
        if (method == null || sign == null || !sign.equalsIgnoreCase(
                md5(SECRET + "method" + method + (params == null ? "" : "params" + params) + SECRET))) {
            return gson.toJson(envelope(method, 0, "Invalid sign", null));
        }
        JsonObject p;
        try {
            p = params == null ? new JsonObject()
                    : JsonParser.parseString(URLDecoder.decode(decrypt(params), "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            return gson.toJson(envelope(method, 0, "Invalid params", null));
        }
        try {
            return gson.toJson(envelope(method, 1, "Success", dispatch(method, p, parts, base)));
        } catch (Refused r) {
            return gson.toJson(envelope(method, 0, r.getMessage(), null));
        }
    }

    private static Result<Object> envelope(String method, int msg, String msgbox, List<?> data) {
        Result<Object> r = new Result<>();
        r.msg = msg;
        r.msgbox = msgbox;
        r.method = method;
        r.data = data == null ? null : new ArrayList<>(data);
        return r;
    }

    private List<?> dispatch(String method, JsonObject p, List<Part> parts, String base) throws Refused {
        switch (method) {
            case "jumper.user.information.add": return register(p);
            case "jumper.user.login": return login(p);
            case "jumper.user.information.update": return updateMember(p);
            case "jumper.user.information.addmember": return addMember(p);
            case "jumper.user.information.delete": return deleteMember(p);
            case "jumper.user.image.update": return uploadImage(p, parts, base);
            case "jumper.helper.sms.get": return sendCode(p);
            case "jumper.helper.sms.auth": return checkCode(p);
            case "jumper.user.password.reset": return resetPassword(p);
            case "jumper.device.active": return activateDevice(p);
            case "jumper.helper.version.get": return List.of(version);
            case "jumper.record.heartrate.upload": return uploadRecord(p, parts, base);
            case "jumper.record.heartrate.getlist": return listRecords(p, base);
            case "jumper.record.heartrate.delete": return deleteRecord(p);
            case "jumper.record.heartrate.look": return report(p, base);
            case "jumper.record.heartrate.getdaylist": return dayRecords(p, base);
            case "jumper.record.heartrate.getmonthlist": return monthAverages(p);
            case "jumper.record.heartrate.getyearlist": return yearAverages(p);
            case "jumper.record.heartrate.getdayintervallist": return intervalAverages(p);
            default: throw new Refused("Unknown method " + method);
        }
    }

    // ---------------------------------------------------------------- accounts and members

    private List<?> register(JsonObject p) throws Refused {
        String email = need(p, "email").trim();
        String password = need(p, "password");
        if (!EMAIL.matcher(email).matches()) {
            throw new Refused("Invalid email address");
        }
        checkPassword(password);
        String key = email.toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) {
            throw new Refused("Email already registered");
        }
        Account a = new Account();
        a.info.id = nextUserId++;
        a.info.open_id = UUID.randomUUID().toString().replace("-", "");
        a.info.reg_time = LocalDateTime.now().format(TIME);
        a.info.email = email;
        a.info.status = 1;
        a.info.usermember = new ArrayList<>();
        setPassword(a, password);
        Familyinfo self = new Familyinfo();
        self.mid = nextMemberId++;
        self.name = email.substring(0, email.indexOf('@'));
        self.sex = "M";
        self.userimg = "";
        a.info.usermember.add(self);
        accounts.put(key, a);
        return List.of(a.info);
    }

    private List<?> login(JsonObject p) throws Refused {
        Account a = accounts.get(need(p, "email").trim().toLowerCase(Locale.ROOT));
        if (a == null || !a.hash.equals(hash(a.salt, need(p, "password")))) {
            throw new Refused("Incorrect email or password");
        }
        return List.of(a.info);
    }

    private List<?> updateMember(JsonObject p) throws Refused {
        int mid = integer(p, "member_id");
        Account a = ownerOf(mid);
        fill(member(a, mid), p);
        return List.of(a.info);
    }

    private List<?> addMember(JsonObject p) throws Refused {
        int userId = integer(p, "user_id");
        Account a = accounts.values().stream().filter(x -> x.info.id == userId).findFirst()
                .orElseThrow(() -> new Refused("User not found"));
        Familyinfo f = new Familyinfo();
        fill(f, p);
        String img = str(p, "user_img_url");
        f.userimg = img == null ? "" : img;
        f.mid = nextMemberId++;
        a.info.usermember.add(f);
        return List.of(a.info);
    }

    private List<?> deleteMember(JsonObject p) throws Refused {
        int mid = integer(p, "member_id");
        Account a = ownerOf(mid);
        if (a.info.usermember.size() == 1) {
            throw new Refused("The last member cannot be deleted");
        }
        a.info.usermember.remove(member(a, mid));
        for (Rec r : new ArrayList<>(records.values())) {
            if (r.memberId == mid) {
                drop(r);
            }
        }
        return List.of(a.info);
    }

    private List<?> uploadImage(JsonObject p, List<Part> parts, String base) throws Refused {
        Part image = parts.stream().filter(x -> x.filename != null && x.data.length > 0).findFirst()
                .orElseThrow(() -> new Refused("No image received"));
        String mid = str(p, "user_member_id");
        Familyinfo f = null;
        if (mid != null && !mid.trim().isEmpty()) {
            int id = integer(p, "user_member_id");
            f = member(ownerOf(id), id);
        }
        boolean png = image.data.length > 3 && image.data[0] == (byte) 0x89 && image.data[1] == 'P';
        String name = "avatar_" + token() + (png ? ".png" : ".jpg");
        files.put(name, image.data);
        UpdateImage reply = new UpdateImage();
        reply.user_img_url = base + name;
        if (f != null) {
            f.userimg = reply.user_img_url;
        }
        return List.of(reply);
    }

    private List<?> sendCode(JsonObject p) throws Refused {
        String key = need(p, "email").trim().toLowerCase(Locale.ROOT);
        if (!accounts.containsKey(key)) {
            throw new Refused("Email not registered");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(key, code);
        outbox.put(key, code);
        System.out.println("[backend stand-in] verification code for " + key + ": " + code);
        return List.of(new JsonObject());
    }

    private List<?> checkCode(JsonObject p) throws Refused {
        String key = need(p, "email").trim().toLowerCase(Locale.ROOT);
        String code = pendingCodes.get(key);
        if (code == null || !code.equals(need(p, "verified_code").trim())) {
            throw new Refused("Incorrect verification code");
        }
        pendingCodes.remove(key);
        resetGrants.add(key);
        return List.of(new JsonObject());
    }

    private List<?> resetPassword(JsonObject p) throws Refused {
        String key = need(p, "email").trim().toLowerCase(Locale.ROOT);
        String password = need(p, "password");
        if (!resetGrants.contains(key) || !accounts.containsKey(key)) {
            throw new Refused("Verify the code sent to your email first");
        }
        checkPassword(password);
        setPassword(accounts.get(key), password);
        resetGrants.remove(key);
        return List.of(new JsonObject());
    }

    private List<?> activateDevice(JsonObject p) throws Refused {
        String deviceNo = need(p, "device_no").trim();
        String user = str(p, "user_id");
        Account owner = null;
        if (user != null && !user.trim().isEmpty()) {
            int userId = integer(p, "user_id");
            owner = accounts.values().stream().filter(x -> x.info.id == userId).findFirst()
                    .orElseThrow(() -> new Refused("User not found"));
        }
        String key = deviceNo.toUpperCase(Locale.ROOT);
        Device d = devices.get(key);
        if (d == null) {
            d = new Device();
            d.info.id = nextDeviceId++;
            d.info.device_no = deviceNo;
            d.info.name = "Oximeter " + key.substring(Math.max(0, key.length() - 4));
            d.info.add_time = LocalDateTime.now().format(TIME);
            devices.put(key, d);
        } else if (owner != null && d.userId != null && d.userId != owner.info.id) {
            throw new Refused("This device is already activated by another account");
        }
        if (owner != null) {
            d.userId = owner.info.id;
        }
        return List.of(d.info);
    }

    // ---------------------------------------------------------------- records

    private List<?> uploadRecord(JsonObject p, List<Part> parts, String base) throws Refused {
        int mid = integer(p, "member_id");
        ownerOf(mid);
        String addTime = need(p, "add_time");
        try {
            LocalDateTime.parse(addTime, TIME);
        } catch (DateTimeParseException e) {
            throw new Refused("add_time must be yyyy-MM-dd HH:mm:ss");
        }
        double oxygen = number(p, "average_oxygen");
        double pulse = number(p, "average_pulse_rate");
        double pi = number(p, "average_pi");
        byte[] oxygenData = samples(parts, "oxygen_files");
        byte[] pulseData = samples(parts, "pluse_rate_files");
        Rec r = records.values().stream().filter(x -> x.memberId == mid && x.addTime.equals(addTime))
                .findFirst().orElse(null);
        if (r == null) {
            r = new Rec();
            r.id = nextRecordId++;
        } else {
            drop(r);   // a repeated upload replaces the record, under new file names
        }
        r.memberId = mid;
        r.addTime = addTime;
        r.oxygen = oxygen;
        r.pulse = pulse;
        r.pi = pi;
        r.oxygenFile = "oxy_" + r.id + "_" + token() + ".json";
        r.pulseFile = "pr_" + r.id + "_" + token() + ".json";
        files.put(r.oxygenFile, oxygenData);
        files.put(r.pulseFile, pulseData);
        records.put(r.id, r);
        return List.of(info(r, base));
    }

    private List<?> listRecords(JsonObject p, String base) throws Refused {
        int mid = integer(p, "member_id");
        ownerOf(mid);
        int size = integer(p, "page_size");
        int page = integer(p, "page_index");   // the app's first page is 1
        if (size < 1 || page < 1) {
            throw new Refused("Invalid page");
        }
        return recordsOf(mid, "").stream()
                .sorted(Comparator.comparing((Rec r) -> r.addTime).thenComparingInt(r -> r.id).reversed())
                .skip((long) (page - 1) * size).limit(size)
                .map(r -> info(r, base)).collect(Collectors.toList());
    }

    private List<?> deleteRecord(JsonObject p) throws Refused {
        Rec r = records.get(integer(p, "id"));
        if (r == null) {
            throw new Refused("Record not found");
        }
        drop(r);
        return List.of();
    }

    private List<?> report(JsonObject p, String base) throws Refused {
        Rec r = records.get(integer(p, "id"));   // the app sends the record id under "id"
        if (r == null) {
            throw new Refused("Record not found");
        }
        Familyinfo f = member(ownerOf(r.memberId), r.memberId);
        String name = "report_" + r.id + ".pdf";
        try {
            files.put(name, ReportPdf.write(f, info(r, ""), ints(files.get(r.oxygenFile)), ints(files.get(r.pulseFile))));
        } catch (Exception e) {
            throw new Refused("The report could not be made: " + e);
        }
        CloudRecorderPdfInfo info = new CloudRecorderPdfInfo();
        info.id = r.id;
        info.pdfPath = base + name;
        return List.of(info);
    }

    private List<?> dayRecords(JsonObject p, String base) throws Refused {
        int mid = integer(p, "member_id");
        ownerOf(mid);
        LocalDate day = date(need(p, "add_time").trim(), DAY);
        return recordsOf(mid, day.format(DAY) + " ").stream()
                .sorted(Comparator.comparing((Rec r) -> r.addTime).thenComparingInt(r -> r.id))
                .map(r -> info(r, base)).collect(Collectors.toList());
    }

    private List<?> monthAverages(JsonObject p) throws Refused {
        int mid = integer(p, "member_id");
        ownerOf(mid);
        YearMonth month = YearMonth.from(date(need(p, "year_month").trim() + "-01", DAY));
        List<MonthRecorde> out = new ArrayList<>();
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            out.add(bucket(mid, month.atDay(d).format(DAY)));
        }
        return out;
    }

    private List<?> yearAverages(JsonObject p) throws Refused {
        int mid = integer(p, "member_id");
        ownerOf(mid);
        LocalDate year = date(need(p, "year").trim() + "-01-01", DAY);
        List<MonthRecorde> out = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            out.add(bucket(mid, YearMonth.of(year.getYear(), m).format(MONTH)));
        }
        return out;
    }

    private List<?> intervalAverages(JsonObject p) throws Refused {
        int mid = integer(p, "member_id");
        ownerOf(mid);
        LocalDate start = date(need(p, "start_day").trim(), DAY);
        LocalDate end = date(need(p, "end_day").trim(), DAY);
        if (start.isAfter(end)) {
            throw new Refused("The start day is after the end day");
        }
        List<MonthRecorde> out = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            out.add(bucket(mid, d.format(DAY)));
        }
        return out;
    }

    /** One chart point: the mean of the averages of the member's records whose add_time starts with prefix, 0 if none. */
    private MonthRecorde bucket(int mid, String prefix) {
        List<Rec> in = recordsOf(mid, prefix);
        MonthRecorde m = new MonthRecorde();
        m.add_time = prefix;
        if (!in.isEmpty()) {
            m.average_day_oxygen = Math.round(in.stream().mapToDouble(r -> r.oxygen).average().getAsDouble() * 10) / 10.0;
            m.average_day_pulse = Math.round(in.stream().mapToDouble(r -> r.pulse).average().getAsDouble() * 10) / 10.0;
        }
        return m;
    }

    private List<Rec> recordsOf(int mid, String prefix) {
        return records.values().stream().filter(r -> r.memberId == mid && r.addTime.startsWith(prefix))
                .collect(Collectors.toList());
    }

    private static CloudRecorderInfo info(Rec r, String base) {
        CloudRecorderInfo c = new CloudRecorderInfo();
        c.id = r.id;
        c.member_id = r.memberId;
        c.average_oxygen = r.oxygen;
        c.average_pi = r.pi;
        c.average_pluse_rate = r.pulse;
        c.add_time = r.addTime;
        c.oxygen_files = base + r.oxygenFile;
        c.pluse_rate_files = base + r.pulseFile;
        return c;
    }

    /** Removes a record with its sample files and report. */
    private void drop(Rec r) {
        records.remove(r.id);
        files.remove(r.oxygenFile);
        files.remove(r.pulseFile);
        files.remove("report_" + r.id + ".pdf");
    }

    // ---------------------------------------------------------------- helpers

    private Account ownerOf(int mid) throws Refused {
        for (Account a : accounts.values()) {
            for (Familyinfo f : a.info.usermember) {
                if (f.mid == mid) {
                    return a;
                }
            }
        }
        throw new Refused("Member not found");
    }

    private static Familyinfo member(Account a, int mid) {
        return a.info.usermember.stream().filter(f -> f.mid == mid).findFirst().get();
    }

    /** Sets a member's profile from name, age, sex, height and weight, all checked before any is set. */
    private static void fill(Familyinfo f, JsonObject p) throws Refused {
        String name = need(p, "name").trim();
        String sex = need(p, "sex").trim();
        if (!sex.equals("M") && !sex.equals("F")) {
            throw new Refused("Sex must be M or F");
        }
        int age = integer(p, "age");
        double height = number(p, "height");
        double weight = number(p, "weight");
        if (age < 0 || height < 0 || weight < 0) {
            throw new Refused("Age, height and weight must not be negative");
        }
        f.name = name;
        f.sex = sex;
        f.age = age;
        f.height = height;
        f.weight = weight;
    }

    private static void checkPassword(String password) throws Refused {
        if (password.length() < 6 || password.length() > 12 || !password.equals(password.trim())) {
            throw new Refused("The password must have 6 to 12 characters and no leading or trailing spaces");
        }
    }

    private void setPassword(Account a, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        a.salt = HexFormat.of().formatHex(salt);
        a.hash = hash(a.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A part that must hold a JSON array of integers (one sample a second); its bytes are kept as sent. */
    private static byte[] samples(List<Part> parts, String name) throws Refused {
        Part part = parts.stream().filter(x -> name.equals(x.name)).findFirst()
                .orElseThrow(() -> new Refused("Missing file " + name));
        try {
            ints(part.data);
            return part.data;
        } catch (RuntimeException e) {
            throw new Refused(name + " is not a list of integers");
        }
    }

    private static List<Integer> ints(byte[] data) {
        JsonArray array = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonArray();
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : array) {
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber() || e.getAsDouble() != Math.rint(e.getAsDouble())) {
                throw new IllegalArgumentException("not an integer: " + e);
            }
            out.add(e.getAsInt());
        }
        return out;
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject p, String key) throws Refused {
        String s = str(p, key);
        if (s == null || s.trim().isEmpty()) {
            throw new Refused("Missing " + key);
        }
        return s;
    }

    /** A number sent as a JSON number or as a string ("170", "170.0"). */
    private static double number(JsonObject p, String key) throws Refused {
        try {
            double d = Double.parseDouble(need(p, key).trim());
            if (Double.isFinite(d)) {
                return d;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Refused("Invalid " + key);
    }

    private static int integer(JsonObject p, String key) throws Refused {
        double d = number(p, key);
        if (d != Math.rint(d) || Math.abs(d) > Integer.MAX_VALUE) {
            throw new Refused("Invalid " + key);
        }
        return (int) d;
    }

    private static LocalDate date(String text, DateTimeFormatter format) throws Refused {
        try {
            return LocalDate.parse(text, format);
        } catch (DateTimeParseException e) {
            throw new Refused("Invalid date " + text);
        }
    }

    private static String token() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    // ---------------------------------------------------------------- multipart/form-data

    private static List<Part> parts(String contentType, byte[] body) {
        List<Part> out = new ArrayList<>();
        String boundary = contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")
                ? null : headerParam(contentType, "boundary");
        if (boundary == null) {
            return out;
        }
        byte[] data = new byte[body.length + 2];   // a leading CRLF makes the first delimiter like the others
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;   // closing delimiter
            }
            int headersEnd = indexOf(data, blank, start);
            int next = indexOf(data, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String disposition = "";
            for (String line : new String(data, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    disposition = line;
                }
            }
            out.add(new Part(headerParam(disposition, "name"), headerParam(disposition, "filename"),
                    Arrays.copyOfRange(data, headersEnd + blank.length, next)));
            at = next;
        }
        return out;
    }

    /** The value of key=value or key="value" among a header's ;-separated parameters. */
    private static String headerParam(String header, String key) {
        for (String piece : header.split(";")) {
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String value = piece.substring(eq + 1).trim();
                return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- protocol encoding

    /** DES/CBC/PKCS5Padding with key = IV = the 8 bytes of KEY. */
    private static Cipher des(int mode) throws GeneralSecurityException {
        byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        return cipher;
    }

    /** Upper-case hex of the DES encryption of text's UTF-8 bytes. */
    static String encrypt(String text) {
        try {
            return HexFormat.of().withUpperCase().formatHex(des(Cipher.ENCRYPT_MODE)
                    .doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String hex) throws GeneralSecurityException {
        return new String(des(Cipher.DECRYPT_MODE).doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
    }

    /** Upper-case hex MD5. */
    static String md5(String text) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
