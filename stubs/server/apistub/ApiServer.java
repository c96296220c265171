/*
 * Stand-in for the report API server behind Url.ROOT and the image host http://api.report.example,
 * which can't be had here (../shared/API.md is the contract). A small plain-Java HTTP server on
 * 127.0.0.1: it loads shops, accounts, docents and reports from stubs/data/api-data.tsv, keeps them in
 * memory while it runs, and serves the app's POSTs by path and the pictures and the download under
 * stubs/data/files. The app reaches it through the JVM's http.proxyHost / http.proxyPort.
 *
 * Alone: java stubs/server/apistub/ApiServer.java [port] [newest versionCode]
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ApiServer {
    /** The salt the app signs with (Constants.MD5). */
    private static final String SALT = "MD5_SALT_PLACEHOLDER";
    private static final int PAGE_SIZE = 10;
    /** Each endpoint's fields, in the order their values are joined for the sign. */
    private static final Map<String, String[]> FIELDS = new HashMap<>();

    static {
        FIELDS.put("/report/getappversion", new String[]{"type", "apptype"});
        FIELDS.put("/report/GetRegVCode", new String[]{"mobile"});
        FIELDS.put("/report/RegisterOn", new String[]{"shopname", "linkname", "mobile", "password", "countrypath", "adderss"});
        FIELDS.put("/report/LoginOn", new String[]{"mobile", "password"});
        FIELDS.put("/report/index", new String[]{"sellerID", "UserID"});
        FIELDS.put("/report/JJYList", new String[]{"sellerId"});
        FIELDS.put("/report/ReportList", new String[]{"sellerID", "pageindex", "type", "reportuserID"});
        FIELDS.put("/report/SearchReportList", new String[]{"sellerID", "pageindex", "key", "starttime", "endtime",
                "peoplemin", "peoplemax", "ispic", "isfirst", "reportuserID", "source", "agentsource"});
        FIELDS.put("/report/ReportDetail", new String[]{"sellerID", "reportID"});
        FIELDS.put("/report/CheckReport", new String[]{"sellerID", "reportID", "userID"});
        FIELDS.put("/report/ChangeReportUser", new String[]{"sellerID", "reportID", "userID"});
    }

    private final HttpServer http;
    private final Path files;
    private final int newestVersion;
    private final LocalDate today = LocalDate.now();
    private final List<Map<String, String>> shops = new ArrayList<>();
    private final List<Map<String, String>> users = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    /** session token -> UserID */
    private final Map<String, String> sessions = new HashMap<>();
    /** mobile -> the registration code last sent for it */
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    /** Starts on 127.0.0.1:port (0: a free one) with the data under dataDir. */
    public ApiServer(int port, int newestVersion, Path dataDir) throws IOException {
        this.newestVersion = newestVersion;
        this.files = dataDir.resolve("files").toAbsolutePath().normalize();
        for (String line : Files.readAllLines(dataDir.resolve("api-data.tsv"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\t");
            Map<String, String> record = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                record.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
            }
            if (parts[0].equals("shop")) {
                shops.add(record);
            } else if (parts[0].equals("user")) {
                users.add(record);
            } else {
                record.put("ReachTime1", time(record.get("Reach1")));
                record.put("ReachTime2", time(record.getOrDefault("Reach2", record.get("Reach1"))));
                record.putIfAbsent("ReachType", "1");
                reports.add(record);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        ApiServer server = new ApiServer(port, version, Paths.get("stubs", "data"));
        System.out.println("API stand-in on 127.0.0.1:" + server.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
    }

    /** "days time" relative to the start day, as yyyy-MM-ddTHH:mm:ss */
    private String time(String relative) {
        String[] parts = relative.split(" ");
        return today.plusDays(Integer.parseInt(parts[0])) + "T" + parts[1] + ":00";
    }

    private static LocalDateTime parse(String time) {
        return LocalDateTime.parse(time, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    /** A refusal: status "0" with this message. */
    private static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (exchange.getRequestMethod().equals("GET")) {
            Path file = files.resolve("." + path).normalize();
            if (!file.startsWith(files) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
            type = "application/octet-stream";
        } else {
            Map<String, String> form = new HashMap<>();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                if (pair.contains("=")) {
                    form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                answer.put("result", answer(path, form, exchange));
                answer.put("status", "1");
                answer.put("message", "成功");
            } catch (Refusal refusal) {
                answer.put("result", List.of());
                answer.put("status", "0");
                answer.put("message", refusal.getMessage());
            }
            body = json(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> form, HttpExchange exchange) throws Refusal {
        String[] fields = FIELDS.get(path);
        if (fields == null) {
            throw new Refusal("接口不存在");
        }
        StringBuilder joined = new StringBuilder();
        for (String field : fields) {
            joined.append(form.getOrDefault(field, ""));
        }
        if (!md5(joined + SALT).equals(form.get("sign"))) {
            throw new Refusal("签名错误");
        }
        switch (path) {
            case "/report/getappversion":
                return List.of(map("Int4", newestVersion, "String3", "api.report.example/download/tugoureport.apk"));
            case "/report/GetRegVCode":
                if (find(users, "Mobile", form.get("mobile")) != null) {
                    throw new Refusal("该手机号已注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(form.get("mobile"), code);
                return List.of(code);
            case "/report/RegisterOn":
                return register(form);
            case "/report/LoginOn":
                return login(form, exchange);
            case "/report/index":
                return index(form, exchange);
            case "/report/JJYList":
                List<Object> docents = new ArrayList<>();
                for (Map<String, String> user : users) {
                    if (user.get("Assign").equals("0") && inShop(user, form.get("sellerId"))) {
                        docents.add(map("UserID", user.get("UserID"), "RealName", user.get("RealName"), "ShopName", user.get("Mobile")));
                    }
                }
                return List.of(docents);
            case "/report/ReportList":
                return List.of(page(select(form, form.get("type").equals("1") ? Map.of("ahead", "1") : Map.of()), form));
            case "/report/SearchReportList":
                List<Map<String, String>> found = select(form, form);
                int people = 0;
                for (Map<String, String> report : found) {
                    people += people(report);
                }
                return List.of(page(found, form), form.get("starttime"), form.get("endtime"), found.size(), people);
            case "/report/ReportDetail":
                return List.of(detail(report(form)));
            case "/report/CheckReport":
                return assign(form, "1", "该报备已分配讲解员");
            default:
                return assign(form, "2", "该报备不能更换讲解员");
        }
    }

    private Object register(Map<String, String> form) throws Refusal {
        if (find(users, "Mobile", form.get("mobile")) != null) {
            throw new Refusal("该手机号已注册");
        }
        if (!form.getOrDefault("code", "").equals(codes.get(form.get("mobile")))) {
            throw new Refusal("验证码不正确");
        }
        String shopId = String.valueOf(shops.size() + 1);
        shops.add(new HashMap<>(Map.of("ID", shopId, "ShopName", form.get("shopname"), "Adderss", form.get("adderss"))));
        users.add(new HashMap<>(Map.of("UserID", String.valueOf(100 + users.size()), "Mobile", form.get("mobile"),
                "Password", form.get("password"), "RealName", form.get("linkname"), "Assign", "1", "Shops", shopId)));
        return List.of();
    }

    private Object login(Map<String, String> form, HttpExchange exchange) throws Refusal {
        Map<String, String> user = find(users, "Mobile", form.get("mobile"));
        if (user == null || !user.get("Password").equals(form.get("password"))) {
            throw new Refusal("账号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("UserID"));
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
        return List.of(map("UserID", user.get("UserID"), "SellerID", user.get("Shops").split(",")[0],
                "RealName", user.get("RealName"), "Mobile", user.get("Mobile")));
    }

    private Object index(Map<String, String> form, HttpExchange exchange) throws Refusal {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = cookie == null ? "" : cookie.replaceFirst("^.*session=([^;]*).*$", "$1");
        Map<String, String> user = find(users, "UserID", form.get("UserID"));
        if (user == null || !user.get("UserID").equals(sessions.get(token))) {
            throw new Refusal("请登录");
        }
        Map<String, String> shop = find(shops, "ID", form.get("sellerID"));
        if (shop == null || !inShop(user, shop.get("ID"))) {
            throw new Refusal("店铺不存在");
        }
        int[] spans = {0, 1, 6, 29};
        int[] counts = new int[4];
        int[] people = new int[4];
        for (Map<String, String> report : reports) {
            if (!report.get("ShopID").equals(shop.get("ID"))) {
                continue;
            }
            long daysAgo = ChronoUnit.DAYS.between(parse(report.get("ReachTime1")).toLocalDate(), today);
            for (int i = 0; i < 4; i++) {
                if (i == 1 ? daysAgo == 1 : daysAgo >= 0 && daysAgo <= spans[i]) {
                    counts[i]++;
                    people[i] += people(report);
                }
            }
        }
        List<Object> shopList = new ArrayList<>();
        for (String id : user.get("Shops").split(",")) {
            shopList.add(map("ShopID", id, "ShopName", find(shops, "ID", id).get("ShopName")));
        }
        return Arrays.asList(map("ID", shop.get("ID"), "ShopName", shop.get("ShopName"), "Adderss", shop.get("Adderss")),
                counts[0], counts[1], counts[2], counts[3], people[0], people[1], people[2], people[3],
                shopList.size() > 1 ? "1" : "2", shopList, user.get("Assign"));
    }

    /** The shop's reports that pass every non-empty filter, newest arrival first. */
    private List<Map<String, String>> select(Map<String, String> form, Map<String, String> filters) {
        Map<String, String> viewer = find(users, "UserID", form.get("reportuserID"));
        boolean own = viewer == null || viewer.get("Assign").equals("0");
        String key = filters.getOrDefault("key", "");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> report : reports) {
            LocalDateTime reach = parse(report.get("ReachTime1"));
            if (report.get("ShopID").equals(form.get("sellerID"))
                    && (!own || report.get("UserID").equals(form.get("reportuserID")))
                    && (!filters.containsKey("ahead") || reach.isAfter(LocalDateTime.now()))
                    && (key.isEmpty() || (report.get("TourName") + report.get("Travel") + report.get("Distributor")).contains(key))
                    && (empty(filters, "starttime") || !reach.toLocalDate().isBefore(LocalDate.parse(filters.get("starttime"))))
                    && (empty(filters, "endtime") || !reach.toLocalDate().isAfter(LocalDate.parse(filters.get("endtime"))))
                    && (empty(filters, "peoplemin") || people(report) >= Integer.parseInt(filters.get("peoplemin")))
                    && (empty(filters, "peoplemax") || people(report) <= Integer.parseInt(filters.get("peoplemax")))
                    && (!"1".equals(filters.get("ispic")) || report.containsKey("Pictures"))
                    && (!"1".equals(filters.get("isfirst")) || report.get("ReportCount").equals("1"))
                    && (empty(filters, "source") || report.get("Source").startsWith(filters.get("source")))
                    && (empty(filters, "agentsource") || report.get("AgentSource").startsWith(filters.get("agentsource")))) {
                found.add(report);
            }
        }
        found.sort(Comparator.comparing((Map<String, String> report) -> report.get("ReachTime1")).reversed());
        return found;
    }

    private Map<String, Object> page(List<Map<String, String>> found, Map<String, String> form) {
        int index = Math.max(1, Integer.parseInt(form.get("pageindex")));
        List<Object> items = new ArrayList<>();
        for (int i = (index - 1) * PAGE_SIZE; i < Math.min(found.size(), index * PAGE_SIZE); i++) {
            items.add(item(found.get(i), found.get(i).get("Avatar")));
        }
        return map("TotalPages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE, "Items", items);
    }

    private Map<String, Object> item(Map<String, String> report, String beforeShopInfo) {
        Map<String, Object> item = map("ID", report.get("ID"), "State", report.get("State"), "BeforeShopInfo", beforeShopInfo,
                "DistributorRealName", report.get("Distributor"), "ReportCount", report.get("ReportCount"),
                "TourName", report.get("TourName"), "Travel", report.get("Travel"), "Adderss", report.get("Adderss"),
                "ShopCount", report.get("ShopCount"));
        item.putAll(map("PeopleCount1", Integer.parseInt(report.get("PeopleCount1")),
                "PeopleCount2", Integer.parseInt(report.get("PeopleCount2")), "ReachType", report.get("ReachType"),
                "ReachTime1", report.get("ReachTime1"), "ReachTime2", report.get("ReachTime2")));
        return item;
    }

    private Map<String, Object> detail(Map<String, String> report) {
        Map<String, Object> detail = item(report, report.getOrDefault("BeforeShop", ""));
        Map<String, String> docent = find(users, "UserID", report.get("UserID"));
        List<Object> pictures = new ArrayList<>();
        if (report.containsKey("Pictures")) {
            for (String picture : report.get("Pictures").split(",")) {
                pictures.add(map("fileUrl", picture));
            }
        }
        for (String field : new String[]{"Mobile", "Plate", "PeopleType", "Lecturer", "LecturerContent", "LecturerProduct",
                "PandaInfo", "TeamInfo", "UserID"}) {
            detail.put(field, report.getOrDefault(field, ""));
        }
        detail.putAll(map("ShopName", find(shops, "ID", report.get("ShopID")).get("ShopName"), "Pictures", pictures,
                "RealName", docent == null ? "" : docent.get("RealName"), "JJYMobile", docent == null ? "" : docent.get("Mobile")));
        return detail;
    }

    /** CheckReport (state "1", no docent yet) and ChangeReportUser (state "2", ReachTime2 ahead). */
    private Object assign(Map<String, String> form, String state, String refusal) throws Refusal {
        Map<String, String> report = report(form);
        Map<String, String> docent = find(users, "UserID", form.get("userID"));
        if (docent == null || !inShop(docent, report.get("ShopID"))) {
            throw new Refusal("讲解员不存在");
        }
        boolean allowed = state.equals("1") ? report.get("UserID").equals("0")
                : parse(report.get("ReachTime2")).isAfter(LocalDateTime.now());
        if (!report.get("State").equals(state) || !allowed) {
            throw new Refusal(refusal);
        }
        report.put("UserID", docent.get("UserID"));
        report.put("State", "2");
        return List.of();
    }

    private Map<String, String> report(Map<String, String> form) throws Refusal {
        Map<String, String> report = find(reports, "ID", form.get("reportID"));
        if (report == null || !report.get("ShopID").equals(form.get("sellerID"))) {
            throw new Refusal("报备不存在");
        }
        return report;
    }

    private static boolean empty(Map<String, String> filters, String key) {
        return filters.getOrDefault(key, "").isEmpty();
    }

    private static boolean inShop(Map<String, String> user, String shopId) {
        return Arrays.asList(user.get("Shops").split(",")).contains(shopId);
    }

    private static int people(Map<String, String> report) {
        return Integer.parseInt(report.get("PeopleCount1")) + Integer.parseInt(report.get("PeopleCount2"));
    }

    private static Map<String, String> find(List<Map<String, String>> records, String key, String value) {
        for (Map<String, String> record : records) {
            if (record.get(key).equals(value)) {
                return record;
            }
        }
        return null;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object element : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(element));
            }
            return out.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
