// Stand-in for the app's backend, which can't be had here: https://server.example/web_pay/ and
// https://backend.example/web_pay/ (one backend under two names), served as plain-JDK HTTPS on
// 127.0.0.1:443. State is kept in memory, seeded with a few users and the day's links; every
// answer is computed from that state and the request. Tests set state through the static methods.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {

    static final double TASK_PAY = 5.0;
    static final int LINKS_A_DAY = 5;

    static final class User {
        final String mobile, password, name, referrer;
        String status = "active", statusMessage = "", hash;
        double earn;
        int token, taskView;
        final List<String[]> income = new ArrayList<>(), redeem = new ArrayList<>();

        User(String mobile, String password, String name, String referrer, double earn) {
            this.mobile = mobile;
            this.password = password;
            this.name = name;
            this.referrer = referrer;
            this.earn = earn;
        }
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Random random = new Random();
    private static boolean maintenance;
    private static String maintenanceMessage;
    private static int version;
    private static String updateUrl;
    private static Integer reportedLinkCount;
    private static HttpsServer server;

    /** Starts the server once in this JVM and seeds its state afresh. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            char[] pass = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore")))) {
                keyStore.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/web_pay/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        users.clear();
        add(new User("01711000001", "pass1234", "Rahim Uddin", null, 120));
        add(new User("01711000002", "karim99", "Karim Ahmed", "01711000001", 45.5));
        add(new User("01711000003", "salma55", "Salma Akter", "01711000001", 30));
        users.get("01711000001").income.add(new String[]{"Daily task", money(TASK_PAY), LocalDate.now().minusDays(1).toString()});
        maintenance = false;
        maintenanceMessage = "";
        version = 1;
        updateUrl = "https://server.example/web_pay/app.apk";
        reportedLinkCount = null;
    }

    private static void add(User user) {
        user.token = newToken();
        users.put(user.mobile, user);
    }

    public static synchronized void setMaintenance(boolean on, String message) {
        maintenance = on;
        maintenanceMessage = message;
    }

    public static synchronized void setVersion(int code, String url) {
        version = code;
        updateUrl = url;
    }

    /** Makes the asset endpoint report this link count whatever the links it sends. */
    public static synchronized void setReportedLinkCount(int count) {
        reportedLinkCount = count;
    }

    public static synchronized void setStatus(String mobile, String status, String message) {
        users.get(mobile).status = status;
        users.get(mobile).statusMessage = message;
    }

    /** The user's session hash, issued as the sign-in endpoint issues it. */
    public static synchronized String hash(String mobile) {
        User user = users.get(mobile);
        if (user.hash == null) {
            user.hash = Long.toHexString(random.nextLong());
        }
        return user.hash;
    }

    public static synchronized int token(String mobile) {
        return users.get(mobile).token;
    }

    static List<String> links() {
        List<String> links = new ArrayList<>();
        for (int i = 1; i <= LINKS_A_DAY; i++) {
            links.add("https://news.example/" + LocalDate.now() + "/post-" + i);
        }
        return links;
    }

    private static int newToken() {
        return 100000 + random.nextInt(900000);
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static void handle(HttpExchange exchange) {
        try {
            Map<String, String> p = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), p);
            try (InputStream in = exchange.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String path = exchange.getRequestURI().getPath().substring("/web_pay/".length());
            boolean post = "POST".equals(exchange.getRequestMethod());
            String body;
            synchronized (Backend.class) {
                body = path.startsWith("web/") ? page(path, p, post) : answer(path, p).toString();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (path.startsWith("web/") ? "text/html" : "application/json") + "; charset=utf-8");
            exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", true).put("message", message);
    }

    private static User session(Map<String, String> p) {
        User user = users.get(p.get("mobile"));
        return user != null && user.hash != null && user.hash.equals(p.get("hash")) ? user : null;
    }

    private static JSONObject answer(String path, Map<String, String> p) throws Exception {
        User user;
        switch (path) {
            case "v1/login.php":
                user = users.get(p.get("mobile"));
                if (user == null || !user.password.equals(p.get("password"))) {
                    return error("Wrong mobile number or password");
                }
                return new JSONObject().put("error", false).put("hash", hash(user.mobile)).put("message", "Welcome, " + user.name);
            case "v1/app-status.php":
                return new JSONObject().put("maintenance", maintenance).put("message", maintenanceMessage)
                        .put("version", version).put("url", updateUrl);
            case "v1/asset.php":
                user = users.get(p.get("mp"));
                if (user == null) return error("Unknown user");
                JSONArray asset = new JSONArray();
                for (String link : links()) asset.put(new JSONObject().put("link", link));
                return new JSONObject().put("error", false).put("link_count", reportedLinkCount != null ? reportedLinkCount : asset.length()).put("asset", asset)
                        .put("task_view", user.taskView);
        }
        user = session(p);
        if (user == null) return error("Session expired, sign in again");
        JSONArray items = new JSONArray();
        switch (path) {
            case "v1/user-status.php":
                return new JSONObject().put("error", false).put("status", user.status).put("message", user.statusMessage);
            case "v1/task-info.php":
                return new JSONObject().put("error", false).put("task_view", user.taskView).put("token", user.token);
            case "v1/profile.php":
                return new JSONObject().put("error", false).put("name", user.name).put("mobile", user.mobile)
                        .put("earn", money(user.earn)).put("network", money(network(user, null)));
            case "v1/task-instant.php":
                if (!String.valueOf(user.token).equals(p.get("tk"))) return error("Invalid token");
                // The last link is held back for the claim.
                if (user.taskView >= LINKS_A_DAY - 1) return error("No more visits, claim now");
                user.taskView++;
                user.token = newToken();
                return new JSONObject().put("error", false).put("token", user.token).put("message", "Visit " + user.taskView + " counted");
            case "v1/task-claim.php":
                if (!String.valueOf(user.token).equals(p.get("tk"))) return error("Invalid token");
                if (user.taskView < LINKS_A_DAY - 1) return error("Finish every visit first");
                user.earn += TASK_PAY;
                user.income.add(new String[]{"Daily task", money(TASK_PAY), LocalDate.now().toString()});
                user.taskView = 0;
                user.token = newToken();
                return new JSONObject().put("error", false).put("message", money(TASK_PAY) + " added to your income");
            case "v1/income-record.php":
                for (String[] r : user.income) items.put(new JSONObject().put("name", r[0]).put("cpc", r[1]).put("date", r[2]));
                return new JSONObject().put("items", items);
            case "v1/redeem-record.php":
                for (String[] r : user.redeem) items.put(new JSONObject().put("mobile", r[0]).put("cpc", r[1]).put("date", r[2]).put("status", r[3]));
                return new JSONObject().put("items", items);
            case "v1/network-user.php":
                network(user, items);
                return new JSONObject().put("items", items);
            default:
                return error("Not found");
        }
    }

    /** The users whom this user referred, listed into items when given; returns what they earned. */
    private static double network(User user, JSONArray items) throws Exception {
        double total = 0;
        for (User other : users.values()) {
            if (user.mobile.equals(other.referrer)) {
                total += other.earn;
                if (items != null) items.put(new JSONObject().put("name", other.name).put("mobile", other.mobile).put("amount", money(other.earn)));
            }
        }
        return total;
    }

    private static String page(String path, Map<String, String> p, boolean post) {
        if (!path.equals("web/withdraw-api.php")) return "";
        User user = session(p);
        if (user == null) return "<html><body><p>Session expired, sign in again.</p></body></html>";
        String message = "";
        if (post) {
            double amount;
            try {
                amount = Double.parseDouble(p.getOrDefault("amount", ""));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            String number = p.getOrDefault("number", "").trim();
            if (number.isEmpty()) {
                message = "Enter the payout number.";
            } else if (amount <= 0) {
                message = "Enter an amount above zero.";
            } else if (amount > user.earn) {
                message = "The amount is more than your balance.";
            } else {
                user.earn -= amount;
                user.redeem.add(new String[]{number, money(amount), LocalDate.now().toString(), "Pending"});
                message = "Withdrawal of " + money(amount) + " requested.";
            }
        }
        return "<html><body><h3>Balance: " + money(user.earn) + "</h3><p>" + message + "</p>"
                + "<form method=\"post\" action=\"withdraw-api.php?mobile=" + user.mobile + "&hash=" + user.hash + "\">"
                + "<input name=\"number\" placeholder=\"Payout number\"><input name=\"amount\" placeholder=\"Amount\">"
                + "<button>Withdraw</button></form>"
                + "<button type=\"button\" onclick=\"Android.jexit()\">Close the app</button></body></html>";
    }
}
