// Stand-in for the app's backend server: a small working replacement used by the tests and the start (in-memory data).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory replacement of the app's backend: one POST endpoint per path of the app's backserver_url*
 * strings, JSON in and out. Accounts are live JSONObjects; tests may change them directly.
 */
public class BackendServer {

    /** Keys kept on an account for the server only, left out of the get-user answer. */
    private static final String[] INTERNAL = {"history", "push_token", "sponsor", "token", "device",
            "info_tel", "deviceId", "isRooted", "version"};
    private static final int PREMIUM_PRICE = 10000;
    private static final int PREMIUM_GIFT = 1000;
    private static final int PROFILE_GIFT = 300;

    private final Object lock = new Object();
    private final List<JSONObject> accounts = new ArrayList<>();
    private final Map<String, Integer> clickCounts = new HashMap<>();
    /** Purchase tokens a store reported paid; with no store here only a test marks one. */
    private final List<String> paidTokens = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private JSONArray offers;
    private JSONArray popups;
    private JSONArray clickItems;
    private JSONObject lottery;
    private String currentVersion = "1.42";
    private HttpServer server;
    private ExecutorService executor;

    public static BackendServer start() throws IOException {
        BackendServer b = new BackendServer();
        b.loadCatalogue();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.server.createContext("/", b::handle);
        b.executor = Executors.newFixedThreadPool(4);
        b.server.setExecutor(b.executor);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public JSONObject account(String idfa) {
        synchronized (lock) {
            return find("idfa", idfa);
        }
    }

    public JSONObject accountById(String id) {
        synchronized (lock) {
            return find("_id", id);
        }
    }

    public int clicks(String cplId) {
        synchronized (lock) {
            return clickCounts.getOrDefault(cplId, 0);
        }
    }

    public JSONObject lottery() {
        return lottery;
    }

    /** The catalogue's offer with this id, for a test to change. */
    public JSONObject offer(String id) {
        synchronized (lock) {
            for (int i = 0; i < offers.length(); i++) {
                if (offers.optJSONObject(i).optString("_id").equals(id)) return offers.optJSONObject(i);
            }
            return null;
        }
    }

    public void setCurrentVersion(String version) {
        synchronized (lock) {
            currentVersion = version;
        }
    }

    /** Marks a store purchase token paid, as the store would confirm it to the server. */
    public void markPaid(String purchaseToken) {
        synchronized (lock) {
            paidTokens.add(purchaseToken);
        }
    }

    private void loadCatalogue() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/catalogue.json")) {
            if (in == null) {
                throw new IOException("catalogue.json absent du class path");
            }
            JSONObject cat = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            offers = cat.getJSONArray("cpl");
            popups = cat.getJSONArray("popup");
            clickItems = cat.getJSONArray("click");
            lottery = cat.getJSONObject("lottery");
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("catalogue.json illisible", e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String answer;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
            JSONObject p = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            synchronized (lock) {
                answer = route(ex.getRequestURI().getPath(), p);
            }
            if (answer == null) {
                code = 404;
                answer = "{\"error\":\"Introuvable\"}";
            }
        } catch (Exception e) {
            code = 500;
            answer = "{\"error\":\"Erreur serveur\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String route(String path, JSONObject p) throws Exception {
        JSONObject u = find("_id", p.optString("userId"));
        switch (path) {
            case "/user/get": return getUser(p);
            case "/user/old": {
                String oldIdfa = p.optString("oldidfa");
                JSONObject old = find("idfa", oldIdfa);
                if (!oldIdfa.isEmpty() && old != null && find("idfa", p.optString("idfa")) == null) {
                    old.put("idfa", p.optString("idfa"));
                }
                return ok();
            }
            case "/user/push":
                if (u != null) u.put("push_token", p.optString("push_token"));
                return ok();
            case "/user/update":
            case "/user/update-paid":
                if (u != null) {
                    u.put("email", p.optString("email"));
                    u.put("age", p.optString("age"));
                    u.put("lastEditProfil", now());
                    if (path.endsWith("paid")) credit(u, PROFILE_GIFT, "Profil complété");
                }
                return ok();
            case "/user/sponsor": {
                JSONObject sponsor = find("code_invite", p.optString("code").trim().toUpperCase());
                if (u == null) return error("Utilisateur inconnu");
                if (sponsor == null || sponsor == u) return error("Code parrain invalide");
                if (!u.optString("sponsor").isEmpty()) return error("Vous avez déjà un parrain");
                sponsor.getJSONArray("invited").put(u.getString("_id"));
                u.put("sponsor", sponsor.getString("_id"));
                return error("");
            }
            case "/user/rate":
                if (u != null) u.put("lastRateApp", now());
                return error("");
            case "/credits/daily": {
                if (u == null) return error("Utilisateur inconnu");
                String last = u.optString("lastDailyReward");
                if (last.length() >= 10 && last.substring(0, 10).equals(now().substring(0, 10))) {
                    return error("Vous avez déjà reçu votre cadeau du jour");
                }
                u.put("lastDailyReward", now());
                credit(u, p.optInt("value"), p.optString("source"));
                return error("");
            }
            case "/credits/receive":
                if (u == null) return error("Utilisateur inconnu");
                credit(u, p.optInt("value"), p.optString("source"));
                return error("");
            case "/credits/reset-pending":
                if (u != null) u.put("credits_pending", 0);
                return ok();
            case "/payment/request": {
                int value = p.optInt("value");
                if (u == null || value <= 0 || u.optInt("credits") < value) return error("Crédits insuffisants");
                String info = p.optString("info");
                String low = info.toLowerCase();
                u.put("credits", u.optInt("credits") - value);
                addLine(u, low.contains("paypal") ? 1 : low.contains("amazon") ? 2 : 1, info, "En attente", value);
                return error("");
            }
            case "/history": {
                JSONArray h = u == null ? new JSONArray() : u.getJSONArray("history");
                JSONArray out = new JSONArray();
                for (int i = h.length() - 1; i >= 0; i--) out.put(h.get(i));
                return out.toString();
            }
            case "/payment/ranking": return ranking();
            case "/cpl/list": return available(p).toString();
            case "/cpl/uniq": {
                JSONArray list = available(p);
                return list.length() > 0 ? list.get(0).toString() : "{\"_id\":\"\"}";
            }
            case "/cpl/home": {
                List<JSONObject> home = new ArrayList<>();
                for (int i = 0; i < offers.length(); i++) {
                    if (offers.getJSONObject(i).optBoolean("home")) home.add(offers.getJSONObject(i));
                }
                if (home.isEmpty()) return "";
                return home.get(Math.abs(p.optInt("nbConnexion")) % home.size()).toString();
            }
            case "/cpl/click":
                clickCounts.merge(p.optString("cplId"), 1, Integer::sum);
                return ok();
            case "/popup/get": {
                JSONArray read = u == null ? new JSONArray() : u.getJSONArray("popup_read");
                for (int i = 0; i < popups.length(); i++) {
                    if (!contains(read, popups.getJSONObject(i).getString("_id"))) {
                        return popups.getJSONObject(i).toString();
                    }
                }
                return "null";
            }
            case "/popup/read":
                if (u != null && !contains(u.getJSONArray("popup_read"), p.optString("popupId"))) {
                    u.getJSONArray("popup_read").put(p.optString("popupId"));
                }
                return ok();
            case "/wheel/launch":
            case "/wheel/result": {
                if (u == null) return error("Utilisateur inconnu");
                int bet = p.optInt("bet");
                if (path.endsWith("launch")) {
                    u.put("credits", u.optInt("credits") + bet);
                    u.put("lastSpinWheel", now());
                } else if (bet > 0) {
                    credit(u, bet, "Roue de la fortune");
                }
                return error("");
            }
            case "/lottery/get": return lottery.toString();
            case "/lottery/ticket": {
                int value = p.optInt("value");
                JSONArray played = lottery.getJSONArray("ticketsPlayed");
                if (u == null || value <= 0 || u.optInt("credits") < value) return error("Crédits insuffisants");
                if (played.length() >= lottery.optInt("maxTicket")) return error("Tous les tickets ont été vendus");
                String number = String.valueOf(played.length() + 1);
                u.put("credits", u.optInt("credits") - value);
                played.put(new JSONArray().put(number).put(u.getString("_id")));
                lottery.put("cagnotte", lottery.optInt("cagnotte") + value);
                u.getJSONArray("ticketsPlayed").put(new JSONArray().put(number).put(lottery.getString("_id")));
                return new JSONObject().put("error", "").put("result", number).toString();
            }
            case "/click/list": return clickItems.toString();
            case "/premium/credits":
                if (u == null || u.optInt("credits") < PREMIUM_PRICE) return error("Crédits insuffisants");
                u.put("credits", u.optInt("credits") - PREMIUM_PRICE);
                becomePremium(u);
                return ok();
            case "/premium/buy":
                if (u == null || !paidTokens.remove(p.optString("purchaseToken"))) return error("Achat non confirmé par le store");
                becomePremium(u);
                return ok();
            default: return null;
        }
    }

    private String getUser(JSONObject p) throws Exception {
        String idfa = p.optString("idfa");
        JSONObject u = find("idfa", idfa);
        if (u == null) {
            u = new JSONObject();
            u.put("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            u.put("idfa", idfa);
            u.put("credits", 0);
            u.put("nbPub", 0);
            u.put("nb_connexion", 0);
            u.put("email", "");
            u.put("age", "");
            u.put("datePub", "");
            u.put("versionUpdate", false);
            u.put("hasReadPopup", false);
            u.put("code_invite", newCode());
            u.put("popup_read", new JSONArray());
            u.put("invited", new JSONArray());
            u.put("cplFilled", new JSONArray());
            u.put("ticketsPlayed", new JSONArray());
            u.put("credits_tapjoy", 0);
            u.put("credits_pending", 0);
            u.put("isRiche", false);
            u.put("isChomeur", false);
            u.put("lastEditProfil", "");
            u.put("lastDailyReward", "");
            u.put("lastRateApp", "");
            u.put("lastSpinWheel", "");
            u.put("last_connexion", "");
            u.put("premium", JSONObject.NULL);
            u.put("history", new JSONArray());
            u.put("token", "tok-" + UUID.randomUUID());
            accounts.add(u);
        }
        for (String k : new String[] {"device", "info_tel", "deviceId", "version"}) {
            if (p.has(k)) u.put(k, p.optString(k));
        }
        u.put("nb_connexion", u.optInt("nb_connexion") + 1);
        u.put("last_connexion", now());
        u.put("versionUpdate", p.has("version") && older(p.optString("version"), currentVersion));
        JSONObject user = new JSONObject(u.toString());
        for (String k : INTERNAL) user.remove(k);
        return new JSONObject().put("token", u.optString("token")).put("user", user).toString();
    }

    private String ranking() throws Exception {
        String month = now().substring(0, 7);
        List<JSONObject> items = new ArrayList<>();
        long total = 0;
        for (JSONObject a : accounts) {
            JSONArray h = a.getJSONArray("history");
            for (int i = 0; i < h.length(); i++) {
                JSONObject l = h.getJSONObject(i);
                if (l.optInt("type") > 0 && l.optString("date").startsWith(month)) {
                    String email = a.optString("email");
                    items.add(new JSONObject().put("email", email.isEmpty() ? "anonyme" : email)
                            .put("value", l.optInt("credits")).put("date", l.optString("date")));
                    total += l.optInt("credits");
                }
            }
        }
        items.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
        String euros = new BigDecimal(total).divide(BigDecimal.valueOf(1000)).stripTrailingZeros().toPlainString();
        return new JSONObject().put("extract", new JSONArray(items)).put("total", euros).toString();
    }

    /** Offers not completed by the user (found by idfaa), riche offers only when cplRiche is true. */
    private JSONArray available(JSONObject p) throws Exception {
        JSONObject u = find("idfa", p.optString("idfaa"));
        JSONArray filled = u == null ? new JSONArray() : u.optJSONArray("cplFilled");
        boolean riche = p.optBoolean("cplRiche");
        JSONArray out = new JSONArray();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            if (contains(filled, o.getString("_id")) || (o.optBoolean("riche") && !riche)) continue;
            out.put(o);
        }
        return out;
    }

    private void becomePremium(JSONObject u) throws Exception {
        u.put("premium", now());
        credit(u, PREMIUM_GIFT, "Cadeau premium");
    }

    private void credit(JSONObject u, int value, String info) throws Exception {
        u.put("credits", u.optInt("credits") + value);
        addLine(u, 0, info, "Reçu", value);
    }

    private void addLine(JSONObject u, int type, String info, String status, int credits) throws Exception {
        if (u.optJSONArray("history") == null) u.put("history", new JSONArray());
        u.getJSONArray("history").put(new JSONObject().put("info", info).put("status", status)
                .put("type", type).put("credits", credits).put("date", now()));
    }

    private JSONObject find(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject a : accounts) {
            if (value.equals(a.optString(key))) return a;
        }
        return null;
    }

    private static boolean contains(JSONArray arr, String value) {
        if (arr == null) return false;
        for (int i = 0; i < arr.length(); i++) {
            if (value.equals(arr.optString(i))) return true;
        }
        return false;
    }

    /** True when version a is older than b, comparing the dot-separated numbers one by one. */
    static boolean older(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? num(x[i]) : 0, n = i < y.length ? num(y[i]) : 0;
            if (m != n) return m < n;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String newCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            code = sb.toString();
        } while (find("code_invite", code) != null);
        return code;
    }

    private static String now() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date());
    }

    private static String ok() {
        return "{\"result\":\"ok\"}";
    }

    private static String error(String message) throws Exception {
        return new JSONObject().put("error", message).toString();
    }
}
