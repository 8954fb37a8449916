/*
 * Each request's query, form or multipart body is parsed into maps and routed by path prefix to
 * the SDK, Twitter, Facebook, Google, text or file handler; the handler's Reply is then logged and
 * written out. handle is synchronized, so the handlers read and change the shared accounts,
 * orders, grants and tokens one request at a time. The provider endpoints grant sign-in at once,
 * with no consent page, and answer over plain HTTP on loopback where the real services use HTTPS.
 * A provider's sign-in requests are refused until that provider's app credentials are set.
 */
package gaeaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's own server (init, operation config, accounts, user center page,
 * agreement texts, orders, goods, Google payment check, update file) and for the HTTP endpoints
 * of the sign-in providers that the SDK calls (Google OAuth and userinfo, Facebook OAuth and me,
 * Twitter OAuth 1.0a and statuses). One JDK HTTP server on loopback; it keeps what it is sent and
 * answers from it. SDK replies use the envelope {"code","message","data"} (code 0 is success) and
 * every SDK request's sign is checked the way GaeaGameNetUtils.signParam makes it. The launcher
 * and the tests start it with start(port, signKey) and tell it the provider app credentials.
 */
public class GaeaServerStub implements HttpHandler {

    /** One SDK account: a password account (joint "gaea") or a guest/social one (imei, facebook...). */
    public static class Account {
        public String guid, joint, username, password, email = "", udid;
    }

    /** One order made by /pay/createorder; paid once /pay/googlepayment accepts its purchase. */
    public static class Order {
        public String orderNo, guid, gameId, goodId, serverId, roleId, gameOrder, payExt, payChannel;
        public boolean paid;
        public String googleOrderId, purchaseToken, amount, currency;
    }

    private static final String[] TWITTER_USER = {"7001", "gaea_tw_user"};
    private static final String[] FACEBOOK_USER = {"8001", "Gaea FB User"};
    private static final String[] GOOGLE_USER = {"9001", "Gaea Google User", "gaea.google.user@example.com"};

    /** What it keeps, for a test to read: accounts by guid, orders by number, mails by address. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, String> mailbox = new LinkedHashMap<>();
    public final List<String> tweets = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    /** When a test sets it, the account type that the logins answer instead of the account's own. */
    public String accountType;

    private final HttpServer server;
    private final String signKey;
    private final String base;
    private final JSONObject initConfig = new JSONObject();
    private final JSONObject operationConfig = new JSONObject();
    /** The goods on sale: sku -> {name, price, currency}. */
    public final Map<String, String[]> products = new LinkedHashMap<>();
    private final Map<String, String> loginTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String[]> grants = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String fbKey, fbSecret, twKey, twSecret, twCallback, googleClientId;
    private int seq = 100000;

    private GaeaServerStub(int port, String signKey) throws IOException, JSONException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        initConfig.put("gaea_notice", new JSONObject().put("open", 0).put("close_disable", "0")
                .put("browser_open", "0").put("useUnConfig", 0));
        initConfig.put("other", new JSONObject().put("cs_email", "support@example.com").put("loginbtn_ext", 31)
                .put("user_agreement_txt", base + "/text/user_agreement")
                .put("privacy_policy_txt", base + "/text/privacy_policy").put("accept_privacy", 0));
        initConfig.put("FloatBtnConfig", new JSONObject().put("floatbtn_ext", 0).put("package_url", "")
                .put("forum_url", "").put("close_disable", "0").put("browser_open", "0"));
        initConfig.put("user_center", new JSONObject().put("close_disable", "0").put("browser_open", "0"));
        initConfig.put("android_product_id", new JSONObject());
        operationConfig.put("banner", "0");
        addProduct("com.gaeagame.gems60", "60 Gems", "0.99", "USD");
        addProduct("com.gaeagame.gems330", "330 Gems", "4.99", "USD");
        server.createContext("/", this);
    }

    public static GaeaServerStub start(int port, String signKey) throws IOException {
        try {
            GaeaServerStub stub = new GaeaServerStub(port, signKey);
            stub.server.start();
            return stub;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Where it answers: http://localhost:<port>. */
    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setFacebookApp(String key, String secret) {
        fbKey = key;
        fbSecret = secret;
    }

    /** The callback is the one registered with the Twitter app, used when oauth_callback is not sent. */
    public synchronized void setTwitterApp(String key, String secret, String callback) {
        twKey = key;
        twSecret = secret;
        twCallback = callback;
    }

    /** An access token and secret of the Twitter user for the app, as Twitter's developer site gives the app's owner. */
    public synchronized String[] twitterAccessToken() {
        String tok = token(32), secret = token(32);
        accessTokens.put("tw:" + tok, secret);
        return new String[]{tok, secret};
    }

    public synchronized void setGoogleClientId(String clientId) {
        googleClientId = clientId;
    }

    /** The data that /sdk/init answers; a test may change it (e.g. put an update_googleplay section). */
    public JSONObject initConfig() {
        return initConfig;
    }

    /** The data that /sdk/config answers (banner, gaea_version); a test may change it. */
    public JSONObject operationConfig() {
        return operationConfig;
    }

    /** Adds a product to the goods and to init's android_product_id (sku -> prompt). */
    public synchronized void addProduct(String sku, String name, String price, String currency) {
        products.put(sku, new String[]{name, price, currency});
        try {
            initConfig.getJSONObject("android_product_id").put(sku, name + " for " + price + " " + currency);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves body at /files/name (GET, HEAD, Range) and returns its absolute URL, e.g. for down_url. */
    public synchronized String serveFile(String name, byte[] body) {
        files.put("/files/" + name, body);
        return base + "/files/" + name;
    }

    /** One reply: status, type, body, optional Location, and the word logged for it. */
    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8", location, range, note = "ok";
        byte[] body = new byte[0];
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), parts);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        Reply r;
        try {
            r = route(ex, path, p, parts);
        } catch (Exception e) {
            r = text(500, "text/plain", String.valueOf(e));
            r.note = "500 " + e;
        }
        String line = "[server] " + ex.getRequestMethod() + " " + path + " " + r.note;
        log.add(line);
        System.out.println(line);
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.range != null) ex.getResponseHeaders().set("Content-Range", r.range);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> parts) throws Exception {
        if (path.startsWith("/sdk/") || path.startsWith("/account/") || path.startsWith("/pay/")) {
            return sdk(path, p);
        }
        if (path.startsWith("/twitter/")) return twitter(ex, path, p, parts);
        if (path.startsWith("/facebook/")) return facebook(path, p);
        if (path.startsWith("/google/")) return google(ex, path, p);
        if (path.equals("/text/user_agreement")) {
            return text(200, "text/plain; charset=utf-8", "User Agreement\n\nBy playing you agree to play fair.");
        }
        if (path.equals("/text/privacy_policy")) {
            return text(200, "text/plain; charset=utf-8", "Privacy Policy\n\nWe keep your account id and orders only.");
        }
        if (files.containsKey(path)) return file(ex, files.get(path));
        Reply r = text(404, "text/plain", "not found");
        r.note = "404";
        return r;
    }

    // ---------------------------------------------------------------- SDK server

    private Reply sdk(String path, Map<String, String> p) throws Exception {
        if (!sign(p).equals(p.get("sign"))) return env(1001, "sign error", null);
        try {
            switch (path) {
                case "/sdk/init":
                    need(p, "gameId", "udid", "timestamp");
                    return env(0, "ok", new JSONObject(initConfig.toString()));
                case "/sdk/config": {
                    need(p, "gameId");
                    JSONObject data = new JSONObject();
                    for (String part : String.valueOf(p.get("configStr")).split(",")) {
                        String key = part.equals("update") ? "gaea_version" : part;
                        if (operationConfig.has(key)) data.put(key, operationConfig.get(key));
                    }
                    return env(0, "ok", data);
                }
                case "/sdk/usercenter":
                    return userCenter(p);
                case "/account/register": {
                    need(p, "username", "password", "gameId");
                    if (find("gaea", p.get("username")) != null) return env(2001, "account already exists", null);
                    Account a = newAccount("gaea", p.get("username"), p.get("udid"));
                    a.password = p.get("password");
                    if (a.username.contains("@")) a.email = a.username;
                    return env(0, "register ok", user(a, true));
                }
                case "/account/login": {
                    need(p, "username", "password", "gameId");
                    Account a = find("gaea", p.get("username"));
                    if (a == null || !a.password.equals(p.get("password"))) {
                        return env(2002, "wrong username or password", null);
                    }
                    return env(0, "login ok", user(a, false));
                }
                case "/account/sociallogin": {
                    need(p, "username", "joint", "gameId", "udid");
                    Account old = p.containsKey("ogid") ? accounts.get(p.get("ogid")) : null;
                    if (old != null) old.username = p.get("username");
                    Account a = find(p.get("joint"), p.get("username"));
                    boolean first = a == null;
                    if (first) a = newAccount(p.get("joint"), p.get("username"), p.get("udid"));
                    return env(0, "login ok", user(a, first));
                }
                case "/account/resetpassword": {
                    need(p, "email");
                    for (Account a : accounts.values()) {
                        if (a.email.equalsIgnoreCase(p.get("email")) && a.password != null) {
                            a.password = token(8);
                            mailbox.put(a.email, "Your new password: " + a.password);
                            return env(0, "A new password was sent to " + a.email, null);
                        }
                    }
                    return env(2003, "no account with this email", null);
                }
                case "/pay/createorder": {
                    need(p, "loginToken", "gameId", "goodId");
                    String guid = loginTokens.get(p.get("loginToken"));
                    if (guid == null) return env(2004, "login token invalid", null);
                    if (!products.containsKey(p.get("goodId"))) return env(3001, "unknown product", null);
                    Order o = new Order();
                    o.orderNo = "GA" + (++seq);
                    o.guid = guid;
                    o.gameId = p.get("gameId");
                    o.goodId = p.get("goodId");
                    o.serverId = p.get("serverId");
                    o.roleId = p.get("roleId");
                    o.gameOrder = p.get("gameOrder");
                    o.payExt = p.get("payExt");
                    o.payChannel = p.get("payChannel");
                    orders.put(o.orderNo, o);
                    return env(0, "order created", new JSONObject().put("orderNo", o.orderNo));
                }
                case "/pay/goodinfo": {
                    need(p, "gameId", "goodId");
                    String[] g = products.get(p.get("goodId"));
                    if (g == null) return env(3001, "unknown product", null);
                    return env(0, "ok", new JSONObject().put("name", g[0]).put("price", g[1]).put("currency", g[2]));
                }
                case "/pay/googlepayment":
                    return googlePayment(p);
                default:
                    Reply r = text(404, "text/plain", "not found");
                    r.note = "404";
                    return r;
            }
        } catch (IllegalArgumentException e) {
            return env(1002, e.getMessage(), null);
        }
    }

    private Reply googlePayment(Map<String, String> p) throws JSONException {
        need(p, "googleOrderId", "orderNo", "responseData", "amount", "currency");
        Order o = orders.get(p.get("orderNo"));
        if (o == null) return env(3002, "order not found", null);
        if (o.paid) return env(3003, "order already paid", null);
        JSONObject data;
        try {
            data = new JSONObject(p.get("responseData"));
        } catch (JSONException e) {
            return env(3004, "purchase data unreadable", null);
        }
        if (!data.optString("orderId").equals(p.get("googleOrderId"))
                || !data.optString("developerPayload").equals(o.orderNo)
                || !data.optString("productId").equals(o.goodId)
                || data.optString("purchaseToken").isEmpty() || data.optInt("purchaseState", -1) != 0) {
            return env(3004, "purchase data does not match the order", null);
        }
        o.paid = true;
        o.googleOrderId = p.get("googleOrderId");
        o.purchaseToken = data.optString("purchaseToken");
        o.amount = p.get("amount");
        o.currency = p.get("currency");
        return env(0, "payment ok", new JSONObject().put("orderNo", o.orderNo));
    }

    private Reply userCenter(Map<String, String> p) {
        String guid = loginTokens.get(p.get("loginToken"));
        if (guid == null) return env(2004, "login token invalid", null);
        Account a = accounts.get(guid);
        StringBuilder rows = new StringBuilder();
        for (Order o : orders.values()) {
            if (o.guid.equals(guid)) {
                rows.append("<li>").append(esc(o.orderNo)).append(" ").append(esc(o.goodId))
                        .append(o.paid ? " paid" : " unpaid").append("</li>");
            }
        }
        String js = "window.view_order_details && view_order_details.";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>User Center</title></head>"
                + "<body onload=\"" + js + "doOpen()\"><h3>User Center</h3>"
                + "<p>Account: " + esc(a.username) + " (" + esc(a.guid) + ")</p>"
                + "<p>Server: " + esc(p.get("serverName")) + " (" + esc(p.get("serverId")) + "), role: "
                + esc(p.get("roleName")) + " (" + esc(p.get("roleId")) + ")</p>"
                + "<ul>" + rows + "</ul>"
                + "<button onclick=\"" + js + "doClose()\">Hide title</button> "
                + "<button onclick=\"" + js + "doOpen()\">Show title</button> "
                + "<button onclick=\"" + js + "GAEA_Logout()\">Log out</button>"
                + "</body></html>";
        return text(200, "text/html; charset=utf-8", html);
    }

    private Account find(String joint, String username) {
        for (Account a : accounts.values()) {
            if (a.joint.equals(joint) && a.username.equals(username)) return a;
        }
        return null;
    }

    private Account newAccount(String joint, String username, String udid) {
        Account a = new Account();
        a.guid = String.valueOf(++seq);
        a.joint = joint;
        a.username = username;
        a.udid = udid;
        accounts.put(a.guid, a);
        return a;
    }

    /** The login data the SDK reads, with a new login token. */
    private JSONObject user(Account a, boolean first) throws JSONException {
        String tok = token(32);
        loginTokens.put(tok, a.guid);
        String type = a.joint.equals("gaea") ? "1" : a.email.isEmpty() ? "2" : "4";
        if (accountType != null) type = accountType;
        return new JSONObject().put("guid", a.guid).put("loginAccount", a.username).put("loginToken", tok)
                .put("account_type", type).put("is_email", a.email.isEmpty() ? "0" : "1")
                .put("email", a.email).put("firstLogin", first ? 1 : 0);
    }

    private String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(e.getKey()) && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return hex(digest("MD5", (sb + "key=" + signKey).getBytes(StandardCharsets.UTF_8)));
    }

    private static void need(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (p.get(k) == null || p.get(k).isEmpty()) throw new IllegalArgumentException("missing " + k);
        }
    }

    private static Reply env(int code, String message, JSONObject data) {
        try {
            JSONObject o = new JSONObject().put("code", code).put("message", message);
            if (data != null) o.put("data", data);
            Reply r = text(200, "application/json; charset=utf-8", o.toString());
            r.note = code == 0 ? "ok" : code + " " + message;
            return r;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- Twitter (OAuth 1.0a)

    private Reply twitter(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> parts) throws Exception {
        Map<String, String> oauth = new HashMap<>(p);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            for (String kv : auth.substring(6).split(",")) {
                int i = kv.indexOf('=');
                if (i > 0) oauth.put(kv.substring(0, i).trim(), dec(kv.substring(i + 1).trim().replace("\"", "")));
            }
        }
        String[] req = grants.get("tw:" + oauth.get("oauth_token"));
        String accessSecret = accessTokens.get("tw:" + oauth.get("oauth_token"));
        switch (path) {
            case "/twitter/oauth/request_token": {
                if (!twitterSigned(ex, oauth, "")) return twitterDenied();
                String tok = token(24), secret = token(32), cb = oauth.get("oauth_callback");
                // A missing or "oob" callback falls back to the callback registered with the app,
                // whereas Twitter answers "oob" by showing the user a PIN.
                grants.put("tw:" + tok, new String[]{secret, cb == null || cb.equals("oob") ? twCallback : cb, null});
                return text(200, "application/x-www-form-urlencoded",
                        "oauth_token=" + tok + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            }
            case "/twitter/oauth/authorize": {
                if (req == null || (oauth.containsKey("oauth_signature") && !twitterSigned(ex, oauth, req[0]))) {
                    return twitterDenied();
                }
                // Twitter shows the user a sign-in and consent page at this step; here the
                // verifier is issued at once and the browser is redirected to the request token's
                // callback.
                req[2] = token(24);
                return redirect(req[1], "oauth_token=" + oauth.get("oauth_token") + "&oauth_verifier=" + req[2]);
            }
            case "/twitter/oauth/access_token": {
                if (req == null || req[2] == null || !req[2].equals(oauth.get("oauth_verifier"))
                        || !twitterSigned(ex, oauth, req[0])) {
                    return twitterDenied();
                }
                grants.remove("tw:" + oauth.get("oauth_token"));
                String tok = token(32), secret = token(32);
                accessTokens.put("tw:" + tok, secret);
                return text(200, "application/x-www-form-urlencoded", "oauth_token=" + tok + "&oauth_token_secret="
                        + secret + "&user_id=" + TWITTER_USER[0] + "&screen_name=" + TWITTER_USER[1]);
            }
            case "/twitter/1.1/statuses/update.json":
            case "/twitter/1.1/statuses/update_with_media.json": {
                if (accessSecret == null || !twitterSigned(ex, oauth, accessSecret)) return twitterDenied();
                String status = parts.containsKey("status") ? new String(parts.get("status"), StandardCharsets.UTF_8)
                        : p.get("status");
                byte[] media = parts.containsKey("media[]") ? parts.get("media[]") : parts.get("media");
                if (status == null || (path.endsWith("media.json") && media == null)) {
                    return text(400, "application/json", "{\"errors\":[{\"code\":44,\"message\":\"missing status or media\"}]}");
                }
                // Every status is kept, repeats included, while Twitter refuses a duplicate of a
                // recent status (error 187) and limits a status's length.
                tweets.add(media == null ? status : status + " [media " + media.length + " bytes]");
                return text(200, "application/json; charset=utf-8", new JSONObject().put("id_str", String.valueOf(++seq))
                        .put("text", status).put("user", new JSONObject().put("id_str", TWITTER_USER[0])
                                .put("screen_name", TWITTER_USER[1])).toString());
            }
            default:
                return text(404, "text/plain", "not found");
        }
    }

    /** HMAC-SHA1 over METHOD&url&params (query, form body and OAuth header; RFC 3986 encoding). */
    private boolean twitterSigned(HttpExchange ex, Map<String, String> oauth, String tokenSecret) throws Exception {
        if (twKey == null || !twKey.equals(oauth.get("oauth_consumer_key")) || !oauth.containsKey("oauth_signature")) {
            return false;
        }
        // Only the consumer key and the HMAC are checked here: oauth_timestamp and oauth_nonce are
        // not, so an old or replayed request still passes, where Twitter rejects one whose
        // timestamp is out of bounds.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                sorted.put(pct(e.getKey()), pct(e.getValue()));
            }
        }
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            params.append(params.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        // The base-string URL is rebuilt from the request's Host header with the http scheme, so
        // the client must sign the stub's own URL, whereas Twitter's endpoints are https.
        String url = "http://" + ex.getRequestHeaders().getFirst("Host").toLowerCase() + ex.getRequestURI().getPath();
        String baseString = ex.getRequestMethod() + "&" + pct(url) + "&" + pct(params.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((pct(twSecret) + "&" + pct(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        return expected.equals(oauth.get("oauth_signature"));
    }

    private static Reply twitterDenied() {
        Reply r = text(401, "application/json", "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
        r.note = "401 could not authenticate";
        return r;
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0a asks. */
    private static String pct(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    // ---------------------------------------------------------------- Facebook

    private Reply facebook(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/facebook/dialog/oauth": {
                if (fbKey == null || !fbKey.equals(p.get("client_id")) || p.get("redirect_uri") == null) {
                    return fbError(100, "Invalid client_id or redirect_uri");
                }
                String code = token(32);
                // Facebook shows a login and consent page and takes only whitelisted redirect
                // URIs; here any redirect_uri gets a code at once, and a state parameter is not
                // echoed back as Facebook does.
                grants.put("fb:" + code, new String[]{p.get("redirect_uri")});
                return redirect(p.get("redirect_uri"), "code=" + code);
            }
            case "/facebook/oauth/access_token": {
                String[] g = grants.remove("fb:" + p.get("code"));
                if (fbKey == null || !fbKey.equals(p.get("client_id")) || !fbSecret.equals(p.get("client_secret"))) {
                    return fbError(101, "Invalid client_id or client_secret");
                }
                if (g == null || !g[0].equals(p.get("redirect_uri"))) return fbError(100, "Invalid verification code");
                String tok = token(40);
                accessTokens.put("fb:" + tok, FACEBOOK_USER[0]);
                return json(200, new JSONObject().put("access_token", tok).put("token_type", "bearer").put("expires_in", 5183944));
            }
            case "/facebook/me":
                if (!accessTokens.containsKey("fb:" + p.get("access_token"))) return fbError(190, "Invalid OAuth access token");
                return json(200, new JSONObject().put("id", FACEBOOK_USER[0]).put("name", FACEBOOK_USER[1]));
            default:
                return text(404, "text/plain", "not found");
        }
    }

    private static Reply fbError(int code, String message) throws JSONException {
        Reply r = json(400, new JSONObject().put("error", new JSONObject().put("message", message)
                .put("type", "OAuthException").put("code", code)));
        r.note = "400 " + message;
        return r;
    }

    // ---------------------------------------------------------------- Google

    private Reply google(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/google/.well-known/openid-configuration":
                // Only four of the fields in Google's discovery document are given, with no
                // jwks_uri or scopes_supported.
                return json(200, new JSONObject().put("issuer", base + "/google")
                        .put("authorization_endpoint", base + "/google/auth").put("token_endpoint", base + "/google/token")
                        .put("userinfo_endpoint", base + "/google/userinfo"));
            case "/google/auth": {
                if (googleClientId == null || !googleClientId.equals(p.get("client_id"))
                        || !"code".equals(p.get("response_type")) || p.get("redirect_uri") == null) {
                    return googleError(400, "invalid_request");
                }
                // Google asks the user to consent and needs a scope parameter; here any scope, or
                // none, is taken and the code is issued straight away.
                String code = token(32);
                grants.put("g:" + code, new String[]{p.get("redirect_uri"), p.get("code_challenge"),
                        p.get("code_challenge_method")});
                return redirect(p.get("redirect_uri"), "code=" + code
                        + (p.get("state") == null ? "" : "&state=" + URLEncoder.encode(p.get("state"), "UTF-8")));
            }
            case "/google/token": {
                String[] g = grants.remove("g:" + p.get("code"));
                // No client_secret is checked, and the reply has no id_token or refresh_token,
                // which Google adds for the openid scope and for offline access.
                if (g == null || !"authorization_code".equals(p.get("grant_type")) || !g[0].equals(p.get("redirect_uri"))
                        || !googleClientId.equals(p.get("client_id")) || !pkce(g, p.get("code_verifier"))) {
                    return googleError(400, "invalid_grant");
                }
                String tok = "ya29." + token(40);
                accessTokens.put("g:" + tok, GOOGLE_USER[0]);
                return json(200, new JSONObject().put("access_token", tok).put("token_type", "Bearer").put("expires_in", 3600));
            }
            case "/google/userinfo": {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String tok = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : p.get("access_token");
                if (!accessTokens.containsKey("g:" + tok)) return googleError(401, "invalid_token");
                // This answers id, name and email in the shape of Google's v2 userinfo, while the
                // OpenID Connect userinfo endpoint that Google's discovery document names gives
                // the user id as "sub".
                return json(200, new JSONObject().put("id", GOOGLE_USER[0]).put("name", GOOGLE_USER[1])
                        .put("email", GOOGLE_USER[2]));
            }
            default:
                return text(404, "text/plain", "not found");
        }
    }

    private static boolean pkce(String[] grant, String verifier) {
        if (grant[1] == null) return true;
        if (verifier == null) return false;
        String v = "S256".equals(grant[2]) ? Base64.getUrlEncoder().withoutPadding()
                .encodeToString(digest("SHA-256", verifier.getBytes(StandardCharsets.US_ASCII))) : verifier;
        return v.equals(grant[1]);
    }

    private static Reply googleError(int status, String error) throws JSONException {
        Reply r = json(status, new JSONObject().put("error", error));
        r.note = status + " " + error;
        return r;
    }

    // ---------------------------------------------------------------- plumbing

    /** A served file, whole or from a "bytes=N-" Range (206 with Content-Range). */
    private static Reply file(HttpExchange ex, byte[] data) {
        String range = ex.getRequestHeaders().getFirst("Range");
        Reply r = text(200, "application/vnd.android.package-archive", "");
        r.body = data;
        // Only an open-ended "bytes=N-" range is honored; any other form, or a start at or past
        // the end, gets the whole file with status 200, where HTTP answers an unsatisfiable range
        // with 416.
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from < data.length) {
                r.status = 206;
                r.body = java.util.Arrays.copyOfRange(data, from, data.length);
                r.range = "bytes " + from + "-" + (data.length - 1) + "/" + data.length;
            }
        }
        return r;
    }

    private static Reply redirect(String to, String query) {
        Reply r = text(302, "text/plain", "");
        r.location = to + (to.contains("?") ? "&" : "?") + query;
        r.note = "302";
        return r;
    }

    private static Reply json(int status, JSONObject o) {
        Reply r = text(status, "application/json; charset=utf-8", o.toString());
        if (status != 200) r.note = String.valueOf(status);
        return r;
    }

    private static Reply text(int status, String type, String body) {
        Reply r = new Reply();
        r.status = status;
        r.type = type;
        r.body = body.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    /** Parts of a multipart/form-data body by name (bytes; text parts are UTF-8). */
    private static void multipart(byte[] body, String boundary, Map<String, byte[]> into) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            into.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String token(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static byte[] digest(String algorithm, byte[] in) {
        try {
            return MessageDigest.getInstance(algorithm).digest(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
