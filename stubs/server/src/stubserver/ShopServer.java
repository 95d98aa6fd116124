/*
 * Stand-in for the Veemart shop's API server (the real one cannot be had here).
 * A small in-memory HTTP server (the JDK's com.sun.net.httpserver and Gson) speaking the paths,
 * verbs and JSON of com.zallatro.veemart.services.APIService under http://127.0.0.1:PORT/api/:
 * stores, catalogue and search, users (sign-up with an OTP by SMS, login by access code, forgotten
 * access codes, profile and avatar), carts per store, addresses, orders, offers, the lucky gift of
 * the day, the smart club card, feedback and error reports. Its data comes from
 * stubserver/seed.json on the class path; what users do is kept in memory while it runs. SMS it
 * would send are printed and kept for tests; the images it names are plain PNGs it makes itself.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ShopServer {
    private static final String IMG = "{img}";
    private static final List<String> ORDER_TYPES = Arrays.asList("Delivery", "Click & Collect", "Smart Delivery");

    private volatile int port;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService pool;
    private boolean verbose;

    // seed (catalogue); items lose their "shops" key into itemShops
    private int minVersion;
    private final List<JsonObject> shops = new ArrayList<>();
    private final JsonArray categories;
    private final List<JsonObject> items = new ArrayList<>();
    private final Map<Integer, Set<Integer>> itemShops = new HashMap<>();
    private final List<JsonObject> offers = new ArrayList<>();
    private final JsonObject gift;
    private final List<JsonObject> cards = new ArrayList<>();
    private final String startedAt = fmt(new Date());

    // state
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> cardOwners = new HashMap<>();
    private final List<String[]> sms = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>(), errorReports = new ArrayList<>(), claimedGifts = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private int nextId = 1;

    private static class User {
        int id;
        String name, phone, gender, postcode, email, location, password = "", otp, avatar = "", giftClaimedOn, cardOtp;
        boolean confirmed;
        final Map<Integer, LinkedHashMap<String, Float>> carts = new HashMap<>();
        final List<JsonObject> addresses = new ArrayList<>();
        final Set<Integer> readOffers = new HashSet<>();
        JsonObject card, pendingCard;
    }

    private static class Order {
        User user;
        int shopId;
        JsonObject json;
    }

    private static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    public ShopServer(int port) {
        this.port = port;
        JsonObject seed;
        try (InputStream in = ShopServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("stubserver/seed.json is not on the class path");
            seed = resolveDays(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed", e);
        }
        minVersion = seed.get("Version").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("shops")) shops.add(e.getAsJsonObject());
        categories = seed.getAsJsonArray("categories");
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            for (String k : new String[]{"ModifiedDate", "ItemModifiedDate", "SubCategoryModifiedDate"}) c.addProperty(k, startedAt);
            for (JsonElement sub : c.getAsJsonArray("sub_categories"))
                if (!sub.getAsJsonObject().has("note_options")) sub.getAsJsonObject().add("note_options", new JsonArray());
        }
        for (JsonElement e : seed.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("Unit") || item.get("Unit").isJsonNull()) throw new IllegalStateException("Item without Unit: " + item);
            if (item.has("shops")) {
                Set<Integer> only = new HashSet<>();
                for (JsonElement s : item.remove("shops").getAsJsonArray()) only.add(s.getAsInt());
                itemShops.put(item.get("ItemID").getAsInt(), only);
            }
            for (String k : new String[]{"additional_images", "sub_items"}) if (!item.has(k)) item.add(k, new JsonArray());
            item.addProperty("created_at", startedAt);
            item.addProperty("ModifiedDate", startedAt);
            items.add(item);
        }
        for (JsonElement e : seed.getAsJsonArray("offers")) offers.add(e.getAsJsonObject());
        gift = seed.getAsJsonObject("gift");
        for (JsonElement e : seed.getAsJsonArray("cards")) cards.add(e.getAsJsonObject());
    }

    // ---------------------------------------------------------------- lifecycle

    public synchronized void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on 127.0.0.1:" + port, e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        port = http.getAddress().getPort();
    }

    public void stop() {
        HttpServer h;
        ExecutorService p;
        synchronized (this) {
            h = http;
            p = pool;
            http = null;
            pool = null;
        }
        if (h != null) h.stop(0);
        if (p != null) {
            p.shutdownNow();
            try { p.awaitTermination(2, TimeUnit.SECONDS); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
        }
    }

    /** The port it listens on (once started). */
    public int getPort() { return port; }

    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/api/"; }

    public static void main(String[] args) {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.verbose = true;
        server.start();
        System.out.println("Stand-in shop API server listening at " + server.baseUrl());
    }

    // ---------------------------------------------------------------- for tests

    /** Every SMS sent so far, as "PHONE: text". */
    public synchronized List<String> sentSms() {
        List<String> all = new ArrayList<>();
        for (String[] s : sms) all.add(s[0] + ": " + s[1]);
        return all;
    }

    /** Text of the last SMS sent to the phone, or null. */
    public synchronized String lastSmsTo(String phone) {
        for (int i = sms.size() - 1; i >= 0; i--) if (sms.get(i)[0].equals(phone)) return sms.get(i)[1];
        return null;
    }

    /** The code (OTP or access code) in the last SMS sent to the phone, or null. */
    public synchronized String lastCodeTo(String phone) {
        String text = lastSmsTo(phone);
        Matcher m = text == null ? null : Pattern.compile("\\b\\d{6}\\b").matcher(text);
        return m != null && m.find() ? m.group() : null;
    }

    public synchronized void setMinVersion(int version) { minVersion = version; }

    public synchronized void clearShops() { shops.clear(); }

    /** Registers a confirmed user (or sets the password of an existing one) and returns a new token. */
    public synchronized String createLoggedInUser(String phone, String password) {
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.phone = phone;
            u.name = "Test Customer";
            u.gender = "Female";
            u.postcode = "682030";
            u.email = "customer" + u.id + "@example.com";
            u.location = shops.isEmpty() ? "" : shops.get(0).get("name").getAsString();
            users.put(phone, u);
        }
        u.confirmed = true;
        u.otp = null;
        u.password = password;
        return newToken(u);
    }

    /** Changes one field of a catalogue item, e.g. "ShowOnline" false to sell it out. */
    public synchronized void setItemField(int itemId, String key, Object value) {
        for (JsonObject i : items) {
            if (id(i, "ItemID") == itemId) {
                i.add(key, gson.toJsonTree(value));
                return;
            }
        }
        throw new IllegalArgumentException("No item " + itemId);
    }

    /** Changes an order's Status (Ordered, Processing, Delivered, Collected). */
    public synchronized void setOrderStatus(int orderId, String status) {
        for (Order o : orders) {
            if (o.json.get("ID").getAsInt() == orderId) {
                o.json.addProperty("Status", status);
                o.json.addProperty("ModifiedDate", fmt(new Date()));
                return;
            }
        }
        throw new IllegalArgumentException("No order " + orderId);
    }

    /** Created orders as listed to their users, plus "CustomerMobile" and "OnlineBranchID". */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> all = new ArrayList<>();
        for (Order o : orders) {
            JsonObject j = o.json.deepCopy();
            j.addProperty("CustomerMobile", o.user.phone);
            j.addProperty("OnlineBranchID", o.shopId);
            all.add(j);
        }
        return all;
    }

    /** The addresses the user with this phone has saved, as stored (AddressID, Name, ..., Location_lat, Location_log). */
    public synchronized List<JsonObject> addressesOf(String phone) { return copies(users.get(phone).addresses); }

    /** Feedback received: {"mobile", "Message"}. */
    public synchronized List<JsonObject> feedback() { return copies(feedback); }

    /** Error reports received: {"Name", "Email", "Message", "Mobile", "user" (phone of the token or null)}. */
    public synchronized List<JsonObject> errorReports() { return copies(errorReports); }

    /** Gift claims received: {"mobile", "giftID", "IsAssigned", "GiftName"}. */
    public synchronized List<JsonObject> claimedGifts() { return copies(claimedGifts); }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject j : list) all.add(j.deepCopy());
        return all;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/images/") && method.equals("GET")) {
                String name = path.substring("/images/".length());
                synchronized (this) {
                    out = uploads.get(name);
                    if (out == null && name.endsWith(".png")) out = pngs.computeIfAbsent(name, ShopServer::png);
                }
                if (out == null) throw new ApiError(404, "No such image: " + name);
                type = name.endsWith(".png") ? "image/png" : name.matches("(?i).*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
            } else if (path.startsWith("/api/")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String host = ex.getRequestHeaders().getFirst("Host"), answer;
                synchronized (this) {
                    answer = gson.toJson(route(method, path.substring(5), q, body));
                }
                out = answer.replace(IMG, "http://" + (host == null ? "127.0.0.1:" + port : host) + "/images").getBytes(StandardCharsets.UTF_8);
            } else {
                throw new ApiError(404, "Not found: " + path);
            }
        } catch (ApiError e) {
            code = e.code;
            out = failure(e.getMessage());
        } catch (Exception e) {
            code = 500;
            out = failure("Server error: " + e);
            e.printStackTrace();
        }
        if (verbose) System.out.println(method + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] failure(String message) {
        return gson.toJson(json("error", true, "message", message)).getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject route(String method, String path, Map<String, String> q, byte[] body) {
        List<Integer> ids = new ArrayList<>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (s.matches("\\d{1,9}")) {
                ids.add(Integer.parseInt(s));
                s = "#";
            }
            key.append(key.charAt(key.length() - 1) == ' ' ? "" : "/").append(s);
        }
        String token = q.get("token");
        switch (key.toString()) {
            case "GET shops": {
                JsonObject a = ok(null, array(shops));
                a.addProperty("Version", minVersion);
                return a;
            }
            case "POST auth/signup": return signUp(obj(body));
            case "POST auth/confirm-otp": return confirmOtp(obj(body));
            case "POST auth/resend-otp": return resendOtp(obj(body));
            case "POST auth/forgot-password": return forgotPassword(obj(body));
            case "POST auth/login": return login(obj(body));
            case "GET customer": return ok(null, customer(user(token)));
            case "PUT customer/avatar": return uploadAvatar(user(token), q.get("file_name"), body);
            case "GET addresses": return ok(null, array(user(token).addresses));
            case "POST addresses": return saveAddress(user(token), obj(body), false);
            case "PUT addresses": return saveAddress(user(token), obj(body), true);
            case "DELETE addresses/#": return deleteAddress(user(token), ids.get(0));
            case "GET shops/#/categories": {
                shop(ids.get(0));
                JsonObject a = ok(null, categories);
                a.addProperty("ServerDate", fmt(new Date()));
                return a;
            }
            case "GET shops/#/search": return search(shop(ids.get(0)), q.get("keyword"), q.get("sort"));
            case "GET shops/#/subcategories/#/items": return subCategoryItems(shop(ids.get(0)), ids.get(1));
            case "GET shops/#/items/#": return ok(null, item(shop(ids.get(0)), ids.get(1)));
            case "POST shops/#/cart": return syncCart(user(token), shop(ids.get(0)), body);
            case "GET shops/#/cart": return ok(null, cartLines(user(token), shop(ids.get(0))));
            case "POST shops/#/orders": return createOrder(user(token), shop(ids.get(0)), q.get("address_id"), obj(body));
            case "GET orders": {
                User u = user(token);
                JsonArray list = new JsonArray();
                for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).user == u) list.add(orders.get(i).json);
                return ok(null, list);
            }
            case "GET shops/#/offers": return offerList(shop(ids.get(0)), tokens.get(token));
            case "POST offers/#/viewed": return offerViewed(ids.get(0), tokens.get(token));
            case "GET lucky-gift": return luckyGift(user(token));
            case "POST lucky-gift/claim": return claimGift(user(token), obj(body));
            case "GET reward-card": {
                User u = user(token);
                return ok(null, u.card == null ? JsonNull.INSTANCE : u.card.get("reward"));
            }
            case "POST reward-card/attach": return attachCard(user(token), obj(body));
            case "POST reward-card/verify": return verifyCard(user(token), obj(body));
            case "GET reward-card/coupons": return ok(null, card(user(token)).get("coupons"));
            case "GET reward-card/history": return ok(null, card(user(token)).get("history"));
            case "GET reward-card/referrals": return ok(null, card(user(token)).get("referrals"));
            case "POST feedback": {
                User u = user(token);
                JsonObject b = obj(body);
                String message = str(b, "Message");
                if (message.isEmpty()) throw bad("Empty message is not allowed");
                feedback.add(json("mobile", u.phone, "Message", message));
                return ok("Thank you for your feedback", null);
            }
            case "POST error-reports": {
                JsonObject b = obj(body), r = new JsonObject();
                for (String k : new String[]{"Name", "Email", "Message", "Mobile"}) r.addProperty(k, str(b, k));
                if (str(b, "Message").isEmpty()) throw bad("Empty message is not allowed");
                User u = tokens.get(token);
                r.addProperty("user", u == null ? null : u.phone);
                errorReports.add(r);
                return ok("Thank you, your error report has been sent", null);
            }
            default:
                throw new ApiError(404, "Unknown API request: " + method + " /api/" + path);
        }
    }

    // ---------------------------------------------------------------- users

    private JsonObject signUp(JsonObject b) {
        String name = str(b, "name"), phone = phone(b);
        if (name.isEmpty()) throw bad("Enter your name");
        User u = users.get(phone);
        if (u != null && u.confirmed) throw bad("This mobile number is already registered. Please login.");
        if (u == null) {
            u = new User();
            u.id = nextId++;
            users.put(phone, u);
        }
        u.phone = phone;
        u.name = name;
        u.gender = str(b, "gender");
        u.postcode = str(b, "postcode");
        u.email = str(b, "email");
        u.location = str(b, "location");
        u.otp = code();
        sendSms(phone, "Your Veemart OTP is " + u.otp + ". Enter it to complete your registration.");
        return ok("An OTP has been sent to " + phone, null);
    }

    private JsonObject confirmOtp(JsonObject b) {
        String phone = str(b, "mobile"), otp = str(b, "otp"), password = str(b, "password");
        User u = users.get(phone);
        if (u == null || u.confirmed) throw bad("No registration is waiting for this mobile number. Please sign up first.");
        if (!otp.equals(u.otp)) throw bad("The OTP you entered is incorrect. Please check the SMS and try again.");
        if (password.isEmpty()) throw bad("Enter a password");
        u.confirmed = true;
        u.otp = null;
        u.password = password;
        return ok("Your registration is complete", auth(u));
    }

    private JsonObject resendOtp(JsonObject b) {
        String phone = str(b, "mobile");
        User u = users.get(phone);
        if (u == null || u.confirmed) throw bad("No registration is waiting for this mobile number. Please sign up first.");
        u.otp = code();
        sendSms(phone, "Your Veemart OTP is " + u.otp + ". Enter it to complete your registration.");
        return ok("A new OTP has been sent to " + phone, null);
    }

    private JsonObject forgotPassword(JsonObject b) {
        String phone = phone(b);
        User u = users.get(phone);
        if (u == null || !u.confirmed) throw bad("This mobile number is not registered. Please sign up first.");
        u.password = code();
        sendSms(phone, "Your new Veemart access code is " + u.password + ". Use it to login.");
        return ok("A new access code has been sent to " + phone + " by SMS", null);
    }

    private JsonObject login(JsonObject b) {
        User u = users.get(str(b, "mobile"));
        if (u == null || !u.confirmed || u.password.isEmpty() || !u.password.equals(str(b, "password")))
            throw bad("Invalid phone number or access code");
        return ok("Login successful", auth(u));
    }

    private JsonObject auth(User u) {
        return json("token", newToken(u), "cart", cartModel(u), "customer", customer(u));
    }

    private String newToken(User u) {
        String t = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + u.id;
        tokens.put(t, u);
        return t;
    }

    private User user(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new ApiError(401, "Please login to continue");
        return u;
    }

    private JsonObject customer(User u) {
        int points = u.card == null ? 0 : Integer.parseInt(str(u.card.getAsJsonObject("reward"), "point"));
        return json("id", u.id, "name", u.name, "location", u.location, "points", points, "is_active", true, "avatar", u.avatar, "phone", u.phone);
    }

    private JsonObject uploadAvatar(User u, String fileName, byte[] body) {
        if (body.length == 0) throw bad("No image received");
        String name = fileName == null || fileName.trim().isEmpty() ? "avatar.jpg" : fileName.trim().replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "avatar/" + u.id + "/" + (nextId++) + "-" + name;
        uploads.put(path, body);
        u.avatar = IMG + "/" + path;
        return ok("Your profile photo has been updated", customer(u));
    }

    private void sendSms(String phone, String text) {
        sms.add(new String[]{phone, text});
        System.out.println("[stub shop server] SMS to " + phone + ": " + text);
    }

    private String code() { return String.valueOf(100000 + random.nextInt(900000)); }

    private static String phone(JsonObject b) {
        String phone = str(b, "mobile");
        if (!phone.matches("\\d{10}")) throw bad("Enter a valid 10 digit mobile number");
        return phone;
    }

    // ---------------------------------------------------------------- addresses

    private static final String[] ADDRESS_KEYS = {"Name", "Address", "BuildingName", "Landmark", "PinCode", "District",
            "AddressType", "Mobile1", "Mobile2", "Location_lat", "Location_log"};

    private JsonObject saveAddress(User u, JsonObject b, boolean edit) {
        JsonObject a = null;
        if (edit) {
            int id = num(b, "AddressID");
            for (JsonObject x : u.addresses) if (x.get("AddressID").getAsInt() == id) a = x;
            if (a == null) throw new ApiError(404, "Address not found");
        } else {
            a = new JsonObject();
            a.addProperty("AddressID", nextId++);
        }
        if (str(b, "Address").isEmpty()) throw bad("Enter the address");
        for (String k : ADDRESS_KEYS) a.add(k, b.has(k) ? b.get(k) : k.startsWith("Location") ? new JsonPrimitive(0) : JsonNull.INSTANCE);
        if (!edit) u.addresses.add(a);
        return ok(edit ? "Address updated" : "Address added", array(u.addresses));
    }

    private JsonObject deleteAddress(User u, int id) {
        for (JsonObject a : u.addresses) {
            if (a.get("AddressID").getAsInt() == id) {
                u.addresses.remove(a);
                return ok("Address deleted", array(u.addresses));
            }
        }
        throw new ApiError(404, "Address not found");
    }

    // ---------------------------------------------------------------- catalogue

    private JsonObject shop(int id) {
        for (JsonObject s : shops) if (s.get("OnlineBranchID").getAsInt() == id) return s;
        throw new ApiError(404, "Store not found");
    }

    private static int id(JsonObject o, String key) { return o.get(key).getAsInt(); }

    /** The key's whole number, or 0 when it is missing or not a number. */
    private static int num(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private List<JsonObject> storeItems(JsonObject shop) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : items) {
            Set<Integer> only = itemShops.get(id(i, "ItemID"));
            if (only == null || only.contains(id(shop, "OnlineBranchID"))) list.add(i);
        }
        return list;
    }

    private JsonObject item(JsonObject shop, int itemId) {
        for (JsonObject i : storeItems(shop)) if (id(i, "ItemID") == itemId) return i;
        throw new ApiError(404, "Item not found at " + shop.get("name").getAsString());
    }

    private JsonObject subCategoryItems(JsonObject shop, int subId) {
        boolean known = false;
        for (JsonElement c : categories)
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sub_categories"))
                known |= id(s.getAsJsonObject(), "SubCategoryID") == subId;
        if (!known) throw new ApiError(404, "Sub-category not found");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : storeItems(shop)) if (id(i, "SubCategoryID") == subId) list.add(i);
        return ok(null, array(list));
    }

    private JsonObject search(JsonObject shop, String keyword, String sort) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) throw bad("Enter a word to search for");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject i : storeItems(shop)) {
            for (String f : new String[]{"ItemName", "description", "Barcode", "EANCode"}) {
                if (str(i, f).toLowerCase(Locale.ROOT).contains(k)) {
                    found.add(i);
                    break;
                }
            }
        }
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(i -> i.get("SalesPrice").getAsDouble());
        if ("PRICE_LOW_FIRST".equals(sort)) found.sort(byPrice);
        else if ("PRICE_HIGHT_FIRST".equals(sort) || "PRICE_HIGH_FIRST".equals(sort)) found.sort(byPrice.reversed());
        return ok(found.size() + (found.size() == 1 ? " item" : " items") + " found", array(found));
    }

    // ---------------------------------------------------------------- cart and orders

    private JsonObject syncCart(User u, JsonObject shop, byte[] body) {
        JsonElement e = parse(body);
        if (!e.isJsonArray()) throw bad("The cart must be a list of {Barcode, Quantity}");
        LinkedHashMap<String, Float> cart = new LinkedHashMap<>();
        for (JsonElement l : e.getAsJsonArray()) {
            if (!l.isJsonObject()) throw bad("The cart must be a list of {Barcode, Quantity}");
            String barcode = str(l.getAsJsonObject(), "Barcode");
            float qty;
            try {
                qty = l.getAsJsonObject().get("Quantity").getAsFloat();
            } catch (RuntimeException ex) {
                throw bad("Missing quantity for barcode " + barcode);
            }
            if (byBarcode(shop, barcode) == null) throw bad("No item with barcode " + barcode + " at " + shop.get("name").getAsString());
            if (qty < 0) throw bad("Quantity cannot be negative");
            if (qty > 0) cart.put(barcode, cart.getOrDefault(barcode, 0f) + qty);
        }
        u.carts.put(id(shop, "OnlineBranchID"), cart);
        return ok("Cart updated", cartLines(u, shop));
    }

    private JsonObject byBarcode(JsonObject shop, String barcode) {
        for (JsonObject i : storeItems(shop)) if (str(i, "Barcode").equals(barcode)) return i;
        return null;
    }

    private JsonArray cartLines(User u, JsonObject shop) {
        JsonArray lines = new JsonArray();
        Map<String, Float> cart = u.carts.get(id(shop, "OnlineBranchID"));
        if (cart == null) return lines;
        for (Map.Entry<String, Float> e : cart.entrySet()) {
            JsonObject i = byBarcode(shop, e.getKey()), l = new JsonObject();
            for (String k : new String[]{"ItemID", "Barcode", "ItemName", "image", "MRP", "SalesPrice", "SubCategoryID", "ShowOnline"}) l.add(k, i.get(k));
            l.addProperty("Quantity", e.getValue());
            l.addProperty("NetAmount", round(i.get("SalesPrice").getAsDouble() * e.getValue()));
            lines.add(l);
        }
        return lines;
    }

    /** The app's Cart model (login / confirm-otp): the cart kept for the user's own store. */
    private JsonObject cartModel(User u) {
        JsonObject home = null;
        for (JsonObject s : shops) if (home == null || s.get("name").getAsString().equals(u.location)) home = s;
        JsonArray lines = home == null ? new JsonArray() : cartLines(u, home), items = new JsonArray();
        double payable = 0, total = 0;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            float qty = l.get("Quantity").getAsFloat();
            payable += l.get("NetAmount").getAsDouble();
            total += l.get("MRP").getAsDouble() * qty;
            JsonObject c = json("id", items.size() + 1, "item", l.get("ItemID"), "quantity", qty, "IsInStock", l.get("ShowOnline"),
                    "note_options", new JsonArray(), "sub_items", new JsonArray());
            for (String k : new String[]{"ItemName", "SalesPrice", "MRP", "NetAmount", "image", "Barcode", "SubCategoryID"}) c.add(k, l.get(k));
            items.add(c);
        }
        return json("id", u.id, "total_amount", round(total), "rounded_amount", Math.round(payable), "amount_payable", round(payable),
                "offer_discount_amount", 0, "total_discount", round(total - payable), "cart_items", items,
                "created_at", startedAt, "updated_at", fmt(new Date()));
    }

    private JsonObject createOrder(User u, JsonObject shop, String addressId, JsonObject b) {
        String type = str(b, "order_type");
        if (!ORDER_TYPES.contains(type)) throw bad("Choose a delivery type: Delivery, Click & Collect or Smart Delivery");
        boolean collect = type.equals("Click & Collect");
        JsonObject address = null;
        if (addressId != null && !addressId.isEmpty()) {
            int aid;
            try { aid = Integer.parseInt(addressId); } catch (NumberFormatException e) { throw bad("Invalid address_id"); }
            for (JsonObject a : u.addresses) if (a.get("AddressID").getAsInt() == aid) address = a;
        }
        if (address == null && !collect) throw bad("Choose a delivery address");
        JsonArray lines = cartLines(u, shop), orderItems = new JsonArray();
        if (lines.size() == 0) throw bad("Your cart is empty");
        List<String> soldOut = new ArrayList<>();
        double total = 0;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject(), i = byBarcode(shop, str(l, "Barcode")).deepCopy();
            if (!l.get("ShowOnline").getAsBoolean()) soldOut.add(str(l, "ItemName"));
            total += l.get("NetAmount").getAsDouble();
            i.add("Quantity", l.get("Quantity"));
            i.add("NetAmount", l.get("NetAmount"));
            orderItems.add(i);
        }
        if (!soldOut.isEmpty()) throw bad("Sold out: " + String.join(", ", soldOut) + ". Remove them from your cart to place the order.");
        if (!collect && total < shop.get("delivery_threshold").getAsDouble()) total += shop.get("delivery_charge").getAsDouble();
        String now = fmt(new Date()), date = str(b, "delivery_date");
        int id = orders.size() + 1;
        JsonArray addr = new JsonArray();
        if (address != null) addr.add(address.deepCopy());
        Order o = new Order();
        o.user = u;
        o.shopId = id(shop, "OnlineBranchID");
        o.json = json("ID", id, "TransactionDate", now, "PartyName", u.name, "Location", shop.get("name"),
                "ReferenceNumber", str(b, "delivery_time"), "ReferenceDate", referenceDate(date, now), "delivery_date", date,
                "GrandTotal", String.format(Locale.ROOT, "%.2f", total), "InvoiceNumber", 1000 + id, "Status", "Ordered",
                "CreatedDate", now, "ModifiedDate", now, "payment_method", str(b, "payment_method"), "note", str(b, "note"),
                "order_type", type, "items", orderItems, "address", addr);
        orders.add(o);
        u.carts.remove(o.shopId);
        return ok("Your order has been placed. Order number " + (1000 + id), o.json);
    }

    /** The delivery date as a Date string when it parses as one, else now. */
    private static String referenceDate(String given, String now) {
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.ROOT);
                f.setLenient(false);
                return fmt(f.parse(given));
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return now;
    }

    // ---------------------------------------------------------------- offers, gift, card

    private JsonObject offerList(JsonObject shop, User u) {
        JsonArray list = new JsonArray();
        Date now = new Date();
        for (JsonObject o : offers) {
            int daysLeft = daysFromToday(str(o, "DateTo")) + 1;
            if (id(o, "BranchID") != id(shop, "OnlineBranchID") || daysLeft < 1 || parseDate(str(o, "DateFrom")).after(now)) continue;
            JsonObject c = o.deepCopy();
            c.addProperty("DaysLeft", daysLeft);
            c.addProperty("NumberOfPages", o.getAsJsonArray("images").size());
            c.addProperty("is_read", u != null && u.readOffers.contains(id(o, "OfferID")));
            list.add(c);
        }
        return ok(null, list);
    }

    private JsonObject offerViewed(int offerId, User u) {
        for (JsonObject o : offers) {
            if (id(o, "OfferID") == offerId) {
                if (u == null || u.readOffers.add(offerId)) o.addProperty("Viewers", id(o, "Viewers") + 1);
                return ok("OK", null);
            }
        }
        throw new ApiError(404, "Offer not found");
    }

    private JsonObject luckyGift(User u) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        if (today.equals(u.giftClaimedOn)) return ok("You have already claimed today's gift", JsonNull.INSTANCE);
        JsonObject g = gift.deepCopy();
        g.addProperty("ExpiryDate", today);
        g.addProperty("ExpiryTime", "23:59");
        return ok(null, g);
    }

    private JsonObject claimGift(User u, JsonObject b) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        int giftId = num(b, "giftID");
        if (giftId != id(gift, "GiftID")) throw bad("This gift is not available");
        if (today.equals(u.giftClaimedOn)) throw bad("You have already claimed today's gift");
        boolean assigned = str(b, "IsAssigned").equals("true");
        if (assigned) u.giftClaimedOn = today;
        claimedGifts.add(json("mobile", u.phone, "giftID", giftId, "IsAssigned", assigned, "GiftName", gift.get("GiftName")));
        return ok(assigned ? "The gift is yours: " + str(gift, "GiftName") : "OK", null);
    }

    private JsonObject attachCard(User u, JsonObject b) {
        String number = str(b, "CardNumber"), mobile = str(b, "Mobile");
        if (number.isEmpty() || mobile.isEmpty()) throw bad("Enter the card number and the mobile number");
        JsonObject card = null;
        for (JsonObject c : cards) if (str(c.getAsJsonObject("reward"), "CardNumber").equals(number)) card = c;
        if (card == null || !str(card.getAsJsonObject("reward"), "Mobile").equals(mobile))
            throw bad("The card number and mobile number do not match our records");
        if (u.card == card) throw bad("This card is already attached to your account");
        if (cardOwners.containsKey(number)) throw bad("This card is already attached to another account");
        u.pendingCard = card;
        u.cardOtp = code();
        sendSms(mobile, "Your Veemart Smart Club OTP is " + u.cardOtp + ". Enter it to attach card " + number + ".");
        return ok("An OTP has been sent to " + mobile, null);
    }

    private JsonObject verifyCard(User u, JsonObject b) {
        if (u.pendingCard == null || !str(u.pendingCard.getAsJsonObject("reward"), "CardNumber").equals(str(b, "CardNumber")))
            throw bad("Please request an OTP for this card first");
        if (!str(b, "OTP").equals(u.cardOtp)) throw bad("The OTP you entered is incorrect");
        String number = str(b, "CardNumber");
        if (cardOwners.containsKey(number)) throw bad("This card is already attached to another account");
        if (u.card != null) cardOwners.remove(str(u.card.getAsJsonObject("reward"), "CardNumber"));
        u.card = u.pendingCard;
        u.pendingCard = null;
        u.cardOtp = null;
        cardOwners.put(number, u);
        return ok("Your smart club card has been attached", null);
    }

    private static JsonObject card(User u) {
        if (u.card == null) throw bad("No smart club card is attached to your account");
        return u.card;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(String message, JsonElement data) {
        return json("error", false, "message", message == null ? "OK" : message, "data", data);
    }

    /** A JSON object from key, value pairs (String, Number, Boolean, JsonElement or null values). */
    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static ApiError bad(String message) { return new ApiError(400, message); }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonElement parse(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw bad("The request body is not valid JSON");
        }
    }

    private static JsonObject obj(byte[] body) {
        JsonElement e = parse(body);
        if (!e.isJsonObject()) throw bad("The request body must be a JSON object");
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    private static String fmt(Date d) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(d); }

    private static Date parseDate(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(s);
        } catch (ParseException e) {
            throw new IllegalStateException("Bad date in seed: " + s);
        }
    }

    private static int daysFromToday(String date) {
        return (int) Math.round((midnight(parseDate(date)) - midnight(new Date())) / 86400000.0);
    }

    private static long midnight(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        for (int f : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) c.set(f, 0);
        return c.getTimeInMillis();
    }

    /** Replaces seed strings "@day", "@day+N", "@day-N" (optionally followed by " HH:mm:ss") with dates. */
    private static JsonElement resolveDays(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolveDays(m.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDays(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@day")) {
            Matcher m = Pattern.compile("@day([+-]\\d+)?(?: (\\d\\d:\\d\\d:\\d\\d))?").matcher(e.getAsString());
            if (!m.matches()) throw new IllegalStateException("Bad relative date in seed: " + e);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
            return new JsonPrimitive(day + "T" + (m.group(2) == null ? "10:00:00" : m.group(2)));
        }
        return e;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException ignored) {
                // a malformed parameter is left out
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour picked from the name. */
    private static byte[] png(String name) {
        int h = name.hashCode();
        byte[] pixel = {(byte) (70 + (h & 0x7f)), (byte) (70 + ((h >> 7) & 0x7f)), (byte) (70 + ((h >> 14) & 0x7f))};
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < 64; y++) {
                    z.write(0);
                    for (int x = 0; x < 64; x++) z.write(pixel);
                }
            }
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
