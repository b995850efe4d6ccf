// Stand-in for the app's server (part of backend.Backend): its in-memory state. It keeps the
// accounts, the SMS codes sent, addresses, orders and their states, riders, coupons and bills, so
// that later screens show what earlier ones posted. The platform's own decisions (prices, riders)
// are plain fixed rules here.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** The system property that gives every new account's balance (0 by default). */
    public static final String BALANCE_PROPERTY = "dalvera.balance";

    // Order states; an order's errand_status is its state's number.
    public static final int UNPAID = 0, PUBLISHED = 1, TAKEN = 2, STARTED = 4, DELIVERED = 5,
            FINISHED = 6, CANCELLED = 7;

    public static class Account {
        public final int id;
        public final String phone;
        public String password;
        public String token = "";
        /** The birthday as yyyy-MM-dd, the form the profile reads; a new account's is the day it is made. */
        public String nickname = "", avatar = "", sex = "0", birthday = time(now()).substring(0, 10);
        public boolean biz, major, driver;
        /** Merchant and major-client applications: 3 none, 0 under review, 1 passed, 2 refused. */
        public int bizStatus = 3, majorStatus = 3;
        public final Map<String, String> bizInfo = new LinkedHashMap<>();
        public double balance;
        public String payPassword = "";
        public String openid = "";
        public final Map<String, String> device = new HashMap<>();
        public final List<Address> addresses = new ArrayList<>();
        public final List<Coupon> coupons = new ArrayList<>();
        public final List<Bill> bills = new ArrayList<>();
        public final List<String> feedback = new ArrayList<>();
        /** Messages to the user (title, content, time), newest first, and how many are unread. */
        public final List<String[]> messages = new ArrayList<>();
        public int unread;

        Account(int id, String phone, String password) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.balance = Double.parseDouble(System.getProperty(BALANCE_PROPERTY, "0"));
        }

        public int isPay() {
            return payPassword.isEmpty() ? 0 : 1;
        }
    }

    public static class Address {
        public final int id;
        public String linkman, mobile, address, subAddress, location, city, cityId, isDefault;
        public final long created = now();

        Address(int id) {
            this.id = id;
        }
    }

    public static class Rider {
        public final int id;
        public final String name, mobile;
        /** "[lng,lat]". */
        public String location;
        public String address = "", photo = "", sex = "1";
        public int age;
        public final List<String> certificates = new ArrayList<>();

        Rider(int id, String name, String mobile, String location) {
            this.id = id;
            this.name = name;
            this.mobile = mobile;
            this.location = location;
        }
    }

    public static class Coupon {
        public final int id;
        public final String name;
        public final double amount, least;
        public final long expire;
        public boolean used;

        Coupon(int id, String name, double amount, double least, long expire) {
            this.id = id;
            this.name = name;
            this.amount = amount;
            this.least = least;
            this.expire = expire;
        }
    }

    public static class Bill {
        public final int id;
        public final String title;
        /** 3 recharge, 5 payment, 7 refund. */
        public final int type;
        /** Positive for money in, negative for money out. */
        public final double amount;
        public final String orderNo;
        public final long time = now();

        Bill(int id, String title, int type, double amount, String orderNo) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.amount = amount;
            this.orderNo = orderNo;
        }
    }

    public static class Order {
        public final int id;
        public final String no;
        /** The path group that made it: errand-buy, errand-send, errand-take, errand-do, drive-send, truck, extra-order. */
        public final String kind;
        /** The category number the lists route by: 135 buy, 136 send, 137 work, 138 merchant, 139 driver, 142 get, 144 truck, 145 major. */
        public final String type;
        public final Account owner;
        /** What the app posted when it made the order. */
        public final Map<String, String> fields;
        public Price price;
        public int state = UNPAID;
        public String paymentId = "";
        public double tip, goodsCost;
        public boolean goodsPaid;
        public Coupon coupon;
        public Rider rider;
        /** Set when the rider asks to cancel ("provider_apply") and after the user's answer. */
        public String cancelType = "";
        public int star;
        public String comment = "";
        /** The rating tags' ids posted with it (tag_ids). */
        public String tagIds = "";
        public boolean deleted;
        /** A merchant's saved order that was handed in for payment (extra-order/create-all20). */
        public boolean submitted;
        public final long created = now();
        public long paid, taken, started, finished, cancelled;

        Order(int id, String kind, String type, Account owner, Map<String, String> fields, Price price) {
            this.id = id;
            this.no = String.valueOf(100000000L + id);
            this.kind = kind;
            this.type = type;
            this.owner = owner;
            this.fields = fields;
            this.price = price;
        }

        public String get(String field) {
            String value = fields.get(field);
            return value == null ? "" : value;
        }

        /** Service price plus the posted first-order fee and the tips, less the coupon. */
        public double amount() {
            double cardPrice = coupon == null ? 0 : coupon.amount;
            return Math.max(0, price.total + Store.number(get("first_fee")) + tip - cardPrice);
        }

        /** The list tab the app shows it under: 4 unpaid, 0 ongoing, 1 awaiting confirmation, 2 finished, 3 cancelled. */
        public int listStatus() {
            switch (state) {
                case UNPAID: return 4;
                case DELIVERED: return 1;
                case FINISHED: return 2;
                case CANCELLED: return 3;
                default: return 0;
            }
        }
    }

    /**
     * The fixed price rule: a base fee covering the first km, a fee per km beyond them on the
     * straight distance between the two posted points, and a fee per kg above 5 kg.
     */
    public static class Price {
        public final double distanceKm, base, baseKm, kmPrice, weight, weightPrice, total;
        public final int hours;

        Price(double distanceKm, double base, double baseKm, double perKm, double weight, int hours) {
            this.distanceKm = distanceKm;
            this.base = base;
            this.baseKm = baseKm;
            this.kmPrice = round(Math.max(0, Math.ceil(distanceKm - baseKm)) * perKm);
            this.weight = weight;
            this.weightPrice = round(Math.max(0, Math.ceil(weight - 5)) * 1.0);
            this.hours = hours;
            this.total = round(base * Math.max(1, hours) + kmPrice + weightPrice);
        }

        /** About 15 km/h after 20 minutes to set off, as "约N分钟". */
        public String timeText() {
            return "约" + (20 + (int) Math.ceil(distanceKm * 4)) + "分钟";
        }
    }

    /** Base fee, km it covers and fee per km beyond, by kind. A help-work order is priced per hour. */
    public static final Map<String, double[]> PRICING = new HashMap<>();
    static {
        PRICING.put("errand-buy", new double[] {8, 3, 2});
        PRICING.put("errand-send", new double[] {8, 3, 2});
        PRICING.put("errand-take", new double[] {8, 3, 2});
        PRICING.put("errand-do", new double[] {30, 0, 0});
        PRICING.put("drive-send", new double[] {30, 5, 3});
        PRICING.put("extra-order", new double[] {6, 3, 2});
    }

    // Platform settings that site/user-config and the index pages give.
    public String platformPhone = "", serviceTime = "", webViewDomain = "", chatLink = "";
    public final List<String> hotCities = new ArrayList<>();
    /** The city and district that get-regeo names for any point (set by whoever runs the server). */
    public String city = "", district = "";
    /** Links the user side menu shows (user/side-bar "link"): name, page URL and icon; empty unless added. */
    public final List<String[]> sideLinks = new ArrayList<>();
    /** Ads by ad_position, in the shape the app reads; empty unless added. */
    public final Map<String, JSONArray> ads = new HashMap<>();
    /** Documents by doc_id: title and HTML. */
    public final Map<String, String[]> documents = new LinkedHashMap<>();
    /** Category names of the errand index pages, by kind. */
    public final Map<String, List<String>> categories = new HashMap<>();
    /** Shop categories merchants and major clients pick from: id and name. */
    public final Map<String, String> shopTags = new LinkedHashMap<>();
    /** Truck types: id, name, load, size, base fee, base km, fee per km. */
    public final List<String[]> trucks = new ArrayList<>();
    /** Recharge packages the wallet offers: id, amount, discount text, content; none unless added. */
    public final List<String[]> recharges = new ArrayList<>();
    /** Note tags a truck order offers (truck/index "tag_list"); none unless added. */
    public final List<String> truckTags = new ArrayList<>();
    /** Rating tags (evaluate/get): id, star number, name; none unless added. */
    public final List<String[]> evaluateTags = new ArrayList<>();
    /** The latest app version and its download; no update while empty. Forced unless set false. */
    public String latestVersion = "", downloadUrl = "";
    public boolean latestForced = true;
    public String wechatAppId = "";

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Rider> riders = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Uploaded images by id: the object key OSS was given. */
    public final Map<String, String> images = new LinkedHashMap<>();

    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    public Store() {
        documents.put("14", new String[] {"关于我们", ""});
        documents.put("15", new String[] {"服务条款", ""});
        documents.put("16", new String[] {"隐私政策", ""});
        documents.put("20", new String[] {"充值协议", ""});
        documents.put("21", new String[] {"隐私协议", ""});
        documents.put("22", new String[] {"计价规则", ""});
        documents.put("27", new String[] {"极速下单规则", ""});
        categories.put("errand-buy", new ArrayList<>(List.of("买饭", "买药", "买水果", "买日用品", "买其他")));
        categories.put("errand-send", new ArrayList<>(List.of("文件", "食品", "鲜花", "数码", "其他")));
        categories.put("errand-take", new ArrayList<>(List.of("钥匙", "证件", "衣物", "快递", "其他")));
        categories.put("errand-do", new ArrayList<>(List.of("排队", "代办", "陪护", "搬运", "其他")));
        shopTags.put("1", "餐饮");
        shopTags.put("2", "超市");
        shopTags.put("3", "生鲜");
        shopTags.put("4", "药店");
        shopTags.put("5", "其他");
        trucks.add(new String[] {"1", "小面包车", "0.6吨", "1.8*1.2*1.1米", "30", "5", "3"});
        trucks.add(new String[] {"2", "中面包车", "1吨", "2.7*1.4*1.2米", "45", "5", "4"});
        trucks.add(new String[] {"3", "小货车", "1.5吨", "4.2*1.8*1.8米", "70", "5", "5"});
    }

    // ===== accounts =====

    public Account account(String phone) {
        return accounts.get(phone);
    }

    /** Makes an account, as site/sign-up does once the SMS code is checked. */
    public Account register(String phone, String password) {
        Account account = new Account(nextId++, phone, password);
        accounts.put(phone, account);
        return account;
    }

    Account byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    /** Issues a new session key for the account. */
    public String login(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return account.token;
    }

    /** Sends a random 6-digit code to the phone; a test reads it with {@link #smsCode}. */
    String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Takes a sent code: true once if it matches the last code sent to the phone. */
    boolean useCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** The platform's review of a merchant application: passed or refused. */
    public void reviewBiz(Account account, boolean passed) {
        account.bizStatus = passed ? 1 : 2;
        account.biz = passed;
    }

    /** The platform's review of a major-client application: passed or refused. */
    public void reviewMajor(Account account, boolean passed) {
        account.majorStatus = passed ? 1 : 2;
        account.major = passed;
    }

    Address newAddress(Account account) {
        Address address = new Address(nextId++);
        account.addresses.add(address);
        return address;
    }

    /** A message from the platform; it counts as unread until the message list is opened. */
    public void message(Account account, String title, String content) {
        account.messages.add(0, new String[] {title, content, time(now())});
        account.unread++;
    }

    public Coupon addCoupon(Account account, String name, double amount, double least, long expire) {
        Coupon coupon = new Coupon(nextId++, name, amount, least, expire);
        account.coupons.add(coupon);
        return coupon;
    }

    /** Moves money in or out of the balance and keeps the bill. */
    Bill bill(Account account, String title, int type, double amount, String orderNo) {
        account.balance = round(account.balance + amount);
        Bill bill = new Bill(nextId++, title, type, round(amount), orderNo);
        account.bills.add(0, bill);
        return bill;
    }

    public String addImage(String key) {
        String id = String.valueOf(nextId++);
        images.put(id, key);
        return id;
    }

    // ===== riders and orders, as the rider side moves them =====

    public Rider addRider(String name, String mobile, String location) {
        Rider rider = new Rider(nextId++, name, mobile, location);
        riders.add(rider);
        return rider;
    }

    public Rider rider(String id) {
        for (Rider rider : riders) {
            if (String.valueOf(rider.id).equals(id)) {
                return rider;
            }
        }
        return null;
    }

    Order newOrder(String kind, String type, Account owner, Map<String, String> fields, Price price) {
        Order order = new Order(nextId++, kind, type, owner, fields, price);
        orders.put(order.no, order);
        return order;
    }

    public Order order(String no) {
        return orders.get(no);
    }

    /** The rider accepts a paid order. */
    public Order take(String no, Rider rider) {
        Order order = order(no);
        require(order.state == PUBLISHED, "order " + no + " is not waiting for a rider");
        order.rider = rider;
        order.state = TAKEN;
        order.taken = now();
        return order;
    }

    /** The rider has picked the goods up and sets off. */
    public Order start(String no) {
        Order order = order(no);
        require(order.state == TAKEN, "order " + no + " is not taken");
        order.state = STARTED;
        order.started = now();
        return order;
    }

    /** The rider hands the goods over; the user then confirms. */
    public Order deliver(String no) {
        Order order = order(no);
        require(order.state == TAKEN || order.state == STARTED, "order " + no + " is not under way");
        order.state = DELIVERED;
        order.finished = now();
        return order;
    }

    /** The rider asks to cancel; the user answers through user-cancel-flow. */
    public Order requestCancel(String no) {
        Order order = order(no);
        require(order.rider != null && order.state < DELIVERED, "order " + no + " has no rider under way");
        order.cancelType = "provider_apply";
        return order;
    }

    /** The rider reports the goods cost of a help-buy order, which the user then pays. */
    public Order reportGoodsCost(String no, double cost) {
        Order order = order(no);
        order.goodsCost = round(cost);
        order.goodsPaid = false;
        return order;
    }

    /** Cancels the order and gives back what was paid from the balance. */
    void cancel(Order order) {
        if (order.paid != 0) {
            bill(order.owner, "订单退款", 7, order.amount(), order.no);
        }
        if (order.goodsPaid) {
            bill(order.owner, "商品费用退款", 7, order.goodsCost, order.no);
        }
        if (order.coupon != null) {
            order.coupon.used = false;
        }
        order.state = CANCELLED;
        order.cancelled = now();
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    // ===== plain rules =====

    Price price(String kind, String from, String to, String weight, int hours) {
        double[] rule = PRICING.get(kind);
        return new Price(distanceKm(from, to), rule[0], rule[1], rule[2], number(weight), hours);
    }

    Price truckPrice(String truckId, String from, String to) {
        for (String[] truck : trucks) {
            if (truck[0].equals(truckId)) {
                return new Price(distanceKm(from, to), number(truck[4]), number(truck[5]), number(truck[6]), 0, 0);
            }
        }
        return null;
    }

    /** Haversine length between two "[lng,lat]" points, in km; 0 when either is missing. */
    static double distanceKm(String from, String to) {
        double[] a = point(from), b = point(to);
        if (a == null || b == null) {
            return 0;
        }
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(h));
    }

    static double[] point(String location) {
        try {
            JSONArray array = JSONArray.parseArray(location.replace("\"", ""));
            return new double[] {array.getDoubleValue(0), array.getDoubleValue(1)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double number(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long seconds) {
        return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    static JSONObject object(Object... pairs) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        return object;
    }
}
