// Stand-in for the app's server, which can't be had (README.md): a small HTTP server on this
// machine, in memory, answering every call of the app's services and ApiInterface with the
// statuses and JSON keys they read. Its bank page takes no payment.
package com.mimefen.kara.backend;

import com.mimefen.kara.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    /** The app version that devices/ reports; another value makes the app offer an update. */
    public volatile String version = Constant.versionName;
    /** How long a code sent by SMS stays good. */
    public volatile long codeLifetimeMillis = 120_000;
    /** The last code sent to each number, as its SMS said. */
    public final Map<String, String> sms = new HashMap<>();

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final List<JSONObject> categories = new ArrayList<>();
    private final Map<Integer, JSONObject> jobs = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> providerJobs = new ArrayList<>();
    private final List<JSONObject> shebas = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private int nextId = 100;

    public Backend(int port) throws IOException, JSONException {
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give Constant.baseUrl; without its last "/", Constant.baseMediaUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs on its own: java ... Backend [port] [version]. */
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        if (args.length > 1)
            backend.version = args[1];
        System.out.println("Backend stand-in on " + backend.url());
    }

    //---------------------------------------------------------Seed
    private void seed() throws JSONException {
        String[][] catalogue = {
                {"Cleaning", "House cleaning:false", "Window cleaning:false"},
                {"Repairs", "Plumbing:true", "Electrical wiring:true"},
                {"Garden", "Lawn mowing:false"}};
        int jobId = 1;
        for (int c = 0; c < catalogue.length; c++) {
            JSONArray list = new JSONArray();
            for (int j = 1; j < catalogue[c].length; j++, jobId++) {
                String[] job = catalogue[c][j].split(":");
                int base = 100_000 * (jobId + 1);
                JSONObject item = json("id", jobId, "title", job[0], "icon", icon("job-" + jobId, jobId),
                        "min_price", base / 2, "bmb_price", base * 3 / 4, "base_price", base,
                        "bbm_price", base * 5 / 4, "max_price", base * 3 / 2, "is_evidence", Boolean.parseBoolean(job[1]));
                jobs.put(jobId, item);
                list.put(item);
            }
            categories.add(json("id", c + 1, "title", catalogue[c][0], "icon", icon("category-" + (c + 1), 10 + c), "jobs", list));
        }
        JSONObject user = newUser("09120000000", "Reza", "Karimi", "reza@example.com", "male",
                json("father_name", "Ali", "national_code", "0012345678", "address", "12 Park Street, Tehran"));
        user.put("wallet_amount", 250_000).put("score", "4.5");
    }

    /** A simple SVG icon, one coloured circle, served under /media/icons/. */
    private String icon(String name, int seed) {
        String path = "/media/icons/" + name + ".svg";
        String colour = String.format("#%06X", (seed * 0x5A3C91) & 0xFFFFFF);
        media.put(path, ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\" viewBox=\"0 0 48 48\">"
                + "<circle cx=\"24\" cy=\"24\" r=\"20\" fill=\"" + colour + "\"/></svg>").getBytes(StandardCharsets.UTF_8));
        return path;
    }

    /** A provider, with the customer orders and the active service that every provider starts with. */
    private JSONObject newUser(String cellphone, String firstName, String lastName, String email, String gender, JSONObject profile) throws JSONException {
        int id = nextId++;
        JSONObject user = json("id", id, "cellphone", cellphone, "first_name", firstName, "last_name", lastName,
                "email", email, "gender", gender, "profile", profile, "avatar", "", "wallet_amount", 0, "score", "0");
        users.add(user);
        String[] situations = {"ordered", "ordered", "accepted", "doing", "done", "paid", "rated", "expired"};
        for (int i = 0; i < situations.length; i++) {
            JSONObject job = jobs.get(i % jobs.size() + 1);
            orders.add(json("id", nextId++, "provider", id, "job", job.getString("title"), "job_icon", job.getString("icon"),
                    "date", "2026-12-0" + (i + 1), "required_date", "2026-12-2" + i, "required_time", (9 + i) + ":00",
                    "address", (10 + i) + " Valiasr Street, Block " + (i + 1) + ", Tehran",
                    "description", "Customer order " + (i + 1) + " for " + job.getString("title"),
                    "situation", situations[i], "price", job.getInt("base_price")));
        }
        providerJobs.add(json("id", nextId++, "provider", id, "job", jobs.get(3), "price", 380_000, "score", "4.0", "is_active", true));
        return user;
    }

    //---------------------------------------------------------Routing
    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/media/")) {
                byte[] file = media.get(path);
                if (file == null)
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else
                    send(exchange, 200, path.endsWith(".svg") ? "image/svg+xml" : "image/jpeg", file);
                return;
            }
            if (path.equals("/bank/")) {
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>Bank page stand-in</h1><p>Reference "
                        + exchange.getRequestURI().getQuery() + ". This page takes no payment: the wallet is not credited.</p>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = method + " " + path;
            if (route.equals("GET /devices/")) {
                reply(exchange, 200, json("karamaharat", version));
                return;
            }
            if (route.equals("POST /user/resend/")) {
                resend(exchange, new JSONObject(text(body)));
                return;
            }
            if (route.equals("POST /user/login/")) {
                login(exchange, new JSONObject(text(body)));
                return;
            }
            if (route.equals("POST /provider/register/")) {
                register(exchange, new JSONObject(text(body)));
                return;
            }

            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Integer userId = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (userId == null) {
                reply(exchange, 401, json("detail", "Invalid token"));
                return;
            }
            JSONObject user = find(users, userId);
            Matcher m;
            if (route.equals("GET /user/me/")) {
                reply(exchange, 200, me(user));
            } else if (route.equals("PATCH /profile/")) {
                JSONObject change = new JSONObject(text(body));
                for (String key : new String[]{"first_name", "last_name", "email"})
                    user.put(key, change.getString(key));
                user.put("profile", change.getJSONObject("profile"));
                reply(exchange, 200, me(user));
            } else if (route.equals("GET /order/")) {
                reply(exchange, 200, json("items", new JSONArray(mine(orders, userId))));
            } else if ((m = match("PATCH /order/(\\d+)/", route)) != null) {
                JSONObject order = find(mine(orders, userId), Integer.parseInt(m.group(1)));
                String situation = new JSONObject(text(body)).getString("situation");
                if (order == null)
                    reply(exchange, 404, json("detail", "No such order"));
                else if (!situation.equals("rejected") || !order.getString("situation").equals("ordered"))
                    reply(exchange, 400, json("detail", "Only a new order can be rejected"));
                else
                    reply(exchange, 200, order.put("situation", situation));
            } else if (route.equals("GET /category/")) {
                reply(exchange, 200, json("items", new JSONArray(categories)));
            } else if (route.equals("GET /provider/job/")) {
                reply(exchange, 200, json("items", new JSONArray(mine(providerJobs, userId))));
            } else if (route.equals("POST /provider/job/")) {
                offer(exchange, userId, new JSONObject(text(body)));
            } else if ((m = match("DELETE /provider/job/(\\d+)/", route)) != null) {
                remove(exchange, providerJobs, userId, Integer.parseInt(m.group(1)));
            } else if (route.equals("GET /sheba/")) {
                List<JSONObject> list = mine(shebas, userId);
                if (list.isEmpty())
                    send(exchange, 204, null, null);
                else
                    reply(exchange, 200, json("list", new JSONArray(list)));
            } else if (route.equals("POST /sheba/")) {
                JSONObject in = new JSONObject(text(body));
                JSONObject sheba = json("id", nextId++, "provider", userId, "sheba", in.getString("sheba"),
                        "bank", in.getString("bank"), "name", in.getString("name"), "is_default", mine(shebas, userId).isEmpty());
                shebas.add(sheba);
                reply(exchange, 201, sheba);
            } else if ((m = match("PATCH /sheba/(\\d+)/", route)) != null) {
                JSONObject sheba = find(mine(shebas, userId), Integer.parseInt(m.group(1)));
                if (sheba == null) {
                    reply(exchange, 404, json("detail", "No such account"));
                    return;
                }
                boolean isDefault = new JSONObject(text(body)).getBoolean("is_default");
                if (isDefault)
                    for (JSONObject other : shebas)
                        if (other.getInt("provider") == userId)
                            other.put("is_default", false);
                reply(exchange, 200, sheba.put("is_default", isDefault));
            } else if ((m = match("DELETE /sheba/(\\d+)/", route)) != null) {
                remove(exchange, shebas, userId, Integer.parseInt(m.group(1)));
            } else if ((m = match("POST /user/(\\d+)/wallet/charge/", route)) != null) {
                JSONObject charge = new JSONObject(text(body));
                if (Integer.parseInt(m.group(1)) != userId)
                    reply(exchange, 403, json("detail", "Not your wallet"));
                else if (charge.getInt("amount") <= 0 || !charge.has("bank"))
                    reply(exchange, 400, json("detail", "A positive amount and a bank are needed"));
                else
                    reply(exchange, 201, json("refrence", UUID.randomUUID().toString().replace("-", ""),
                            "url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/bank/"));
            } else if ((m = match("POST /user/(\\d+)/avatar/", route)) != null && Integer.parseInt(m.group(1)) == userId) {
                byte[] file = multipartFile(exchange.getRequestHeaders().getFirst("Content-Type"), body, "avatar");
                if (file == null) {
                    reply(exchange, 400, json("detail", "No avatar file"));
                    return;
                }
                String avatar = "/media/avatar/" + userId + "-" + nextId++ + ".jpg";
                media.put(avatar, file);
                user.put("avatar", avatar);
                reply(exchange, 201, json("avatar", avatar));
            } else {
                reply(exchange, 404, json("detail", "Not found"));
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", ("{\"detail\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    //---------------------------------------------------------Sign in
    private void resend(HttpExchange exchange, JSONObject in) throws IOException, JSONException {
        String cellphone = in.optString("cellphone");
        if (findByCellphone(cellphone) == null) {
            reply(exchange, 404, json("error", json("code", 803, "message", "No account has this number")));
            return;
        }
        sendCode(cellphone);
        reply(exchange, 200, json("message", "The code is sent"));
    }

    private void sendCode(String cellphone) {
        String code = String.format("%05d", random.nextInt(100_000));
        sms.put(cellphone, code);
        codeTimes.put(cellphone, System.currentTimeMillis());
        System.out.println("SMS to " + cellphone + ": your code is " + code);
    }

    private void login(HttpExchange exchange, JSONObject in) throws IOException, JSONException {
        String cellphone = in.optString("cellphone");
        String code = in.optString("code");
        JSONObject user = findByCellphone(cellphone);
        int error = cellphone.isEmpty() || code.isEmpty() ? 800
                : user == null ? 803
                : !sms.containsKey(cellphone) ? 804
                : System.currentTimeMillis() - codeTimes.get(cellphone) > codeLifetimeMillis ? 802
                : !sms.get(cellphone).equals(code) ? 801 : 0;
        if (error != 0) {
            reply(exchange, error == 800 || error == 803 ? 400 : 401, json("error", json("code", error)));
            return;
        }
        // A code works once.
        sms.remove(cellphone);
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getInt("id"));
        reply(exchange, 200, json("token", token, "id", user.getInt("id"), "avatar", user.getString("avatar"),
                "first_name", user.getString("first_name"), "last_name", user.getString("last_name"), "gender", user.getString("gender")));
    }

    private void register(HttpExchange exchange, JSONObject in) throws IOException, JSONException {
        String cellphone = in.getString("cellphone");
        if (findByCellphone(cellphone) != null) {
            reply(exchange, 400, json("error", json("code", 805, "message", "This number is already registered")));
            return;
        }
        JSONObject user = newUser(cellphone, in.getString("first_name"), in.getString("last_name"),
                in.getString("email"), in.getString("gender"), in.getJSONObject("profile"));
        sendCode(cellphone);
        reply(exchange, 201, me(user));
    }

    //---------------------------------------------------------Records
    /** The user with the counts and sums of their orders. */
    private JSONObject me(JSONObject user) throws JSONException {
        int accepted = 0, expired = 0, rejected = 0, revenue = 0, lost = 0;
        for (JSONObject order : mine(orders, user.getInt("id"))) {
            String situation = order.getString("situation");
            if (situation.matches("accepted|doing|done|paid|rated"))
                accepted++;
            if (situation.matches("paid|rated"))
                revenue += order.getInt("price");
            if (situation.equals("expired"))
                expired++;
            if (situation.equals("rejected"))
                rejected++;
            if (situation.matches("expired|rejected"))
                lost += order.getInt("price");
        }
        return new JSONObject(user.toString()).put("accepted_order", accepted).put("expire_order", expired)
                .put("reject_order", rejected).put("total_revenue", revenue).put("lost_revenue", lost);
    }

    private void offer(HttpExchange exchange, int userId, JSONObject in) throws IOException, JSONException {
        JSONObject job = jobs.get(in.getInt("job"));
        int price = in.getInt("price");
        if (job == null || price < job.getInt("min_price") || price > job.getInt("max_price")) {
            reply(exchange, 400, json("detail", "No such job, or the price is out of its band"));
            return;
        }
        // A new price on a job already offered replaces the old one and waits for review again.
        for (JSONObject offered : mine(providerJobs, userId))
            if (offered.getJSONObject("job").getInt("id") == job.getInt("id"))
                providerJobs.remove(offered);
        JSONObject providerJob = json("id", nextId++, "provider", userId, "job", job, "price", price, "score", "0", "is_active", false);
        providerJobs.add(providerJob);
        reply(exchange, 201, providerJob);
    }

    private void remove(HttpExchange exchange, List<JSONObject> records, int userId, int id) throws IOException, JSONException {
        JSONObject record = find(mine(records, userId), id);
        if (record == null) {
            reply(exchange, 404, json("detail", "Not found"));
            return;
        }
        records.remove(record);
        send(exchange, 204, null, null);
    }

    private List<JSONObject> mine(List<JSONObject> records, int userId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records)
            if (record.getInt("provider") == userId)
                list.add(record);
        return list;
    }

    private JSONObject find(List<JSONObject> records, int id) throws JSONException {
        for (JSONObject record : records)
            if (record.getInt("id") == id)
                return record;
        return null;
    }

    private JSONObject findByCellphone(String cellphone) throws JSONException {
        for (JSONObject user : users)
            if (user.getString("cellphone").equals(cellphone))
                return user;
        return null;
    }

    //---------------------------------------------------------HTTP
    private static Matcher match(String pattern, String route) {
        Matcher m = Pattern.compile(pattern).matcher(route);
        return m.matches() ? m : null;
    }

    /** The bytes of the named file part of a multipart/form-data body, or null. */
    private static byte[] multipartFile(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary="))
            return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int part = all.indexOf("name=\"" + name + "\"");
        if (part < 0)
            return null;
        int start = all.indexOf("\r\n\r\n", part) + 4;
        int end = all.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0)
            return null;
        return all.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        exchange.close();
    }
}
