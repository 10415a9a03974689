/*
 * Stand-in for the app's HTTP web service: the one outside service whose address is saved on the
 * Parameter screen (for example http://127.0.0.1:8081/Service/). It serves the endpoints the app
 * calls: customer and media downloads, report and photo uploads, and statistics. Nothing is
 * canned. Customers and media come from the data files (customers.txt and media.txt, whose dates
 * are counted from today). Statistics are computed from the reports uploaded to this instance.
 * Photos are written to the upload folder. Every request it serves is printed on one line.
 * stubs/service/README.md says how to start it and how to point the app at it.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class WebService {

    private static final String BASE = "/Service/";
    private static final int PAGE_SIZE = 2;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern MTBH = Pattern.compile("KMH-0270\\d{4}[AB]");
    /** Text the app's reply parsing breaks on: it strips brackets and backslashes, splits on "},{". */
    private static final List<String> FORBIDDEN = List.of("[", "]", ";", "\\", "'", "\"", "},{");

    /** What a handler answers; note is added to the request's log line. */
    private record Reply(int status, String body, String note) {
        Reply(int status, String body) {
            this(status, body, "");
        }
    }

    /** A request the stand-in cannot serve: answered 400 with a body without Code and Msg. */
    private static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private final List<String[]> customers;              // text fields, dates still day offsets
    private final List<Map<String, Object>> media;
    private final Path uploadDir;
    private final Map<String, JsonObject> reports = new LinkedHashMap<>(); // PersonnelNumber + ReportID
    private HttpServer server;
    private ExecutorService executor;

    private WebService(Path dataDir, Path uploadDir) throws IOException {
        this.customers = loadCustomers(dataDir.resolve("customers.txt"));
        this.media = loadMedia(dataDir.resolve("media.txt"));
        this.uploadDir = uploadDir.toAbsolutePath().normalize();
        Files.createDirectories(this.uploadDir);
    }

    /** Starts a stand-in on port (0 = any free port) with its own data and upload folder. */
    public static WebService start(int port, File dataDir, File uploadDir) throws IOException {
        WebService service = new WebService(dataDir.toPath(), uploadDir.toPath());
        service.server = HttpServer.create(new InetSocketAddress(port), 0);
        service.executor = Executors.newFixedThreadPool(4);
        service.server.setExecutor(service.executor);
        service.server.createContext(BASE, service::handle);
        service.server.start();
        System.out.println("WebService: serving http://127.0.0.1:" + service.port() + BASE
                + " (port " + service.port() + "), data from " + dataDir.getAbsolutePath()
                + ", uploads in " + service.uploadDir);
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port, default 8081] [data folder, default stubs/service/data] [upload folder]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File data = new File(args.length > 1 ? args[1] : "stubs/service/data");
        File uploads = new File(args.length > 2 ? args[2] : "target/service-uploads");
        WebService service = start(port, data, uploads);
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
        Thread.currentThread().join(); // serve until the process is stopped (Ctrl+C)
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        Reply reply;
        try {
            String name = exchange.getRequestURI().getPath().substring(BASE.length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = route(method, name, query, body);
        } catch (BadRequest e) {
            reply = new Reply(400, error(e.getMessage()), e.getMessage());
        } catch (Exception e) {
            reply = new Reply(500, error(e.toString()), e.toString());
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + reply.status()
                + (reply.note().isEmpty() ? "" : " " + reply.note()));
    }

    private Reply route(String method, String name, Map<String, String> query, byte[] body)
            throws BadRequest, IOException {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        return switch (name) {
            case "GetCustomerInfo" -> get ? page(customers(), query, "[]") : notAllowed(method);
            case "GetMedialist" -> get ? page(media, query, "[]") : notAllowed(method);
            case "GetTotalInfo1" -> get ? page(totals1(query.get("In_bz")), query, "[]") : notAllowed(method);
            // The page past the end of this list is a Code/Msg reply, which Databrowsxj stops on
            // as it does on an empty page.
            case "GetTotalInfo2" -> get ? page(totals2(), query, ok("no more pages")) : notAllowed(method);
            case "UpReportInfo" -> post ? upReport(body) : notAllowed(method);
            case "GpsUpFile", "GpsUpFileXj" -> post ? upFile(body) : notAllowed(method);
            default -> new Reply(404, error("no endpoint " + name));
        };
    }

    private static Reply notAllowed(String method) {
        return new Reply(405, error(method + " is not served here"));
    }

    /** Page SendData (from 1) of the list, PAGE_SIZE items a page; past the end, endReply. */
    private static Reply page(List<?> items, Map<String, String> query, String endReply) throws BadRequest {
        int page;
        try {
            page = Integer.parseInt(query.getOrDefault("SendData", "").trim());
        } catch (NumberFormatException e) {
            throw new BadRequest("SendData must be a page number from 1");
        }
        if (page < 1) {
            throw new BadRequest("SendData must be a page number from 1");
        }
        long from = (long) (page - 1) * PAGE_SIZE;
        if (from >= items.size()) {
            return new Reply(200, endReply, "(past the end)");
        }
        List<?> slice = items.subList((int) from, (int) Math.min(from + PAGE_SIZE, items.size()));
        return new Reply(200, GSON.toJson(slice), "(" + slice.size() + " items)");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(decode(key), decode(value));
            }
        }
        return map;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String ok(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Code", 0);
        reply.put("Msg", msg);
        return GSON.toJson(reply);
    }

    /** An error body: deliberately without Code and Msg, which the app takes for success. */
    private static String error(String text) {
        return GSON.toJson(Map.of("Error", String.valueOf(text)));
    }

    // ---- Downloads ---------------------------------------------------------------------------

    /** The customers with their day offsets turned into yyyy-MM-dd dates counted from today. */
    private List<Map<String, Object>> customers() {
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] f : customers) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("CustomerID", f[0]);
            c.put("CustomerName", f[1]);
            c.put("CustomerAddress", f[2]);
            c.put("Telephone", f[3]);
            c.put("Contacts", f[4]);
            c.put("Remark", f[5]);
            c.put("Fbrq1", today.plusDays(Long.parseLong(f[6])).toString());
            c.put("Fbrq2", today.plusDays(Long.parseLong(f[7])).toString());
            c.put("Xkrq1", today.plusDays(Long.parseLong(f[8])).toString());
            c.put("Xkrq2", today.plusDays(Long.parseLong(f[9])).toString());
            c.put("Ydxz", f[10]);
            list.add(c);
        }
        return list;
    }

    // ---- Uploads -----------------------------------------------------------------------------

    /** Keeps the report (one per PersonnelNumber and ReportID; a resend replaces it). */
    private Reply upReport(byte[] body) throws BadRequest {
        JsonObject report = asReport(new String(body, StandardCharsets.UTF_8).trim());
        if (report == null) {
            throw new BadRequest("not a report: a JSON object with ReportID, PersonnelNumber,"
                    + " ReportFileInfo and ReportFileInfo2 is expected");
        }
        String person = text(report, "PersonnelNumber");
        String id = text(report, "ReportID");
        boolean replaced;
        synchronized (reports) {
            replaced = reports.put(person + "\n" + id, report) != null;
        }
        String msg = "report " + id + " of " + person + (replaced ? " replaced" : " saved");
        return new Reply(200, ok(msg), msg);
    }

    /** The body as a report object, or null. A form-encoded body (name=json) is accepted too. */
    private static JsonObject asReport(String text) {
        JsonObject report = parseObject(text);
        if (report == null && !text.startsWith("{") && text.contains("=")) {
            report = parseObject(decode(text.substring(text.indexOf('=') + 1)).trim());
        }
        if (report == null || text(report, "ReportID").isEmpty() || !report.has("PersonnelNumber")) {
            return null;
        }
        for (String list : List.of("ReportFileInfo", "ReportFileInfo2")) {
            JsonElement e = report.get(list);
            if (e == null || !(e.isJsonArray() || e.isJsonNull())) {
                return null;
            }
        }
        return report;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A photo packet: 4-byte big-endian header length, the JSON header, then the file bytes. */
    private Reply upFile(byte[] body) throws BadRequest, IOException {
        ByteBuffer packet = ByteBuffer.wrap(body);
        int headerLength = body.length >= 4 ? packet.getInt() : -1;
        if (headerLength <= 0 || headerLength > body.length - 4) {
            throw new BadRequest("not a photo packet: bad header length " + headerLength);
        }
        JsonObject header = parseObject(new String(body, 4, headerLength, StandardCharsets.UTF_8));
        String name = header == null ? "" : text(header, "TaskID");
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")
                || name.indexOf('\0') >= 0) {
            throw new BadRequest("not a photo packet: the header needs a plain file name as TaskID");
        }
        Path target = uploadDir.resolve(name).normalize();
        if (!uploadDir.equals(target.getParent())) {
            throw new BadRequest("not a photo packet: TaskID " + name + " leaves the upload folder");
        }
        byte[] file = Arrays.copyOfRange(body, 4 + headerLength, body.length);
        Files.write(target, file);
        String msg = "stored " + target + " (" + file.length + " bytes)";
        return new Reply(200, ok("stored " + name), msg);
    }

    // ---- Statistics ----------------------------------------------------------------------------

    private List<JsonObject> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports.values());
        }
    }

    /** The report's day, yyyy-MM-dd, from SkDate ("yyyy-MM-dd HH:mm:ss"), else MakeDateTime. */
    private static String day(JsonObject report) {
        String date = text(report, "SkDate");
        if (date.length() < 10) {
            date = text(report, "MakeDateTime");
        }
        return date.length() < 10 ? "" : date.substring(0, 10);
    }

    private static boolean repaired(JsonObject report) {
        JsonElement items = report.get("ReportFileInfo2");
        if (items == null || !items.isJsonArray()) {
            return false;
        }
        for (JsonElement item : items.getAsJsonArray()) {
            if (item.isJsonObject() && text(item.getAsJsonObject(), "Repairflag").equals("1")) {
                return true;
            }
        }
        return false;
    }

    /** GetTotalInfo1: one row per customer (data file first, then others seen in reports). */
    private List<Map<String, Object>> totals1(String inBz) throws BadRequest {
        if (!"1".equals(inBz) && !"2".equals(inBz)) {
            throw new BadRequest("In_bz must be 1 (上刊) or 2 (下刊)");
        }
        String today = LocalDate.now().toString();
        String month = today.substring(0, 7);
        Map<String, String> names = new LinkedHashMap<>();
        for (String[] c : customers) {
            names.put(c[0], c[1]);
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject r : reports()) {
            if (text(r, "Sktype").equals(inBz)) {
                chosen.add(r);
                names.putIfAbsent(text(r, "CustomerID"), text(r, "CustomerID"));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, String> customer : names.entrySet()) {
            Set<String> media = new HashSet<>();
            int thisMonth = 0;
            int thisDay = 0;
            for (JsonObject r : chosen) {
                if (text(r, "CustomerID").equals(customer.getKey())) {
                    media.add(text(r, "Mtbh"));
                    thisMonth += day(r).startsWith(month) ? 1 : 0;
                    thisDay += day(r).equals(today) ? 1 : 0;
                }
            }
            rows.add(total(rows.size() + 1, customer.getValue(), media.size(), thisMonth, thisDay, 0, 0));
        }
        return rows;
    }

    /** GetTotalInfo2: the month's media coverage, then one row per inspector (Sktype 3). */
    private List<Map<String, Object>> totals2() {
        String today = LocalDate.now().toString();
        String month = today.substring(0, 7);
        Set<String> inspected = new HashSet<>();
        Map<String, int[]> people = new TreeMap<>(); // month, month repairs, today, today repairs
        for (JsonObject r : reports()) {
            if (!text(r, "Sktype").equals("3")) {
                continue;
            }
            int[] counts = people.computeIfAbsent(text(r, "PersonnelNumber"), k -> new int[4]);
            boolean repair = repaired(r);
            if (day(r).startsWith(month)) {
                inspected.add(text(r, "Mtbh"));
                counts[0]++;
                counts[1] += repair ? 1 : 0;
            }
            if (day(r).equals(today)) {
                counts[2]++;
                counts[3] += repair ? 1 : 0;
            }
        }
        int notInspected = 0;
        for (Map<String, Object> m : media) {
            notInspected += inspected.contains(m.get("Mtbh")) ? 0 : 1;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(total(1, month, 0, inspected.size(), notInspected, 0, 0));
        for (Map.Entry<String, int[]> p : people.entrySet()) {
            int[] c = p.getValue();
            rows.add(total(rows.size() + 1, p.getKey(), 0, c[0], c[1], c[2], c[3]));
        }
        return rows;
    }

    private static Map<String, Object> total(int rNo, String item, int t0, int t1, int t2, int t3, int t4) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("R_No", rNo);
        row.put("Itemname", item);
        row.put("Times0", t0);
        row.put("Times1", t1);
        row.put("Times2", t2);
        row.put("Times3", t3);
        row.put("Times4", t4);
        return row;
    }

    private static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    // ---- Data files --------------------------------------------------------------------------

    /** The data lines of a file: blank lines and # comments skipped, fields split on |. */
    private static List<String[]> lines(Path file, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            String where = file + " line " + (i + 1);
            if (f.length != fields) {
                throw new IOException(where + ": " + fields + " fields expected, found " + f.length);
            }
            for (int k = 0; k < f.length; k++) {
                f[k] = f[k].strip();
                for (String bad : FORBIDDEN) {
                    if (f[k].contains(bad)) {
                        throw new IOException(where + ": field " + (k + 1) + " contains " + bad);
                    }
                }
            }
            rows.add(f);
        }
        return rows;
    }

    private static List<String[]> loadCustomers(Path file) throws IOException {
        List<String[]> rows = lines(file, 11);
        for (String[] f : rows) {
            for (int k = 6; k <= 9; k++) {
                if (!f[k].matches("[+-]?\\d{1,5}")) {
                    throw new IOException(file + ": customer " + f[0] + " needs day offsets as dates");
                }
            }
        }
        return rows;
    }

    private static List<Map<String, Object>> loadMedia(Path file) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] f : lines(file, 7)) {
            if (!MTBH.matcher(f[2]).matches()) {
                throw new IOException(file + ": media number " + f[2] + " is not KMH-0270 + 4 digits + A or B");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("R_No", list.size() + 1);
            m.put("Quyue", f[0]);
            m.put("Mtmc", f[1]);
            m.put("Mtbh", f[2]);
            m.put("Szdd", f[3]);
            m.put("Zbsz", f[4]);
            m.put("Hyjj", f[5]);
            m.put("Sn", f[6]);
            list.add(m);
        }
        return list;
    }
}
