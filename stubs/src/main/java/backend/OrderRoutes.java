// Stand-in for the app's server (part of backend.Backend): the user's orders: help buy, send, get
// and work, substitute driver and trucks. Orders are kept with what the app posted and move through
// their states by the routes here (pay, cancel, confirm, delete, tip, rate) and by the rider side
// (Store.take, start, deliver, requestCancel). Payment by WeChat or Alipay never completes here.
package backend;

import backend.Backend.Call;
import backend.Backend.Failure;
import backend.Store.Account;
import backend.Store.Coupon;
import backend.Store.Order;
import backend.Store.Price;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Store.money;
import static backend.Store.object;

class OrderRoutes {

    /** Category number of each errand kind. */
    static final Map<String, String> TYPES = new HashMap<>();
    static {
        TYPES.put("errand-buy", "135");
        TYPES.put("errand-send", "136");
        TYPES.put("errand-do", "137");
        TYPES.put("extra-order", "138");
        TYPES.put("drive-send", "139");
        TYPES.put("errand-take", "142");
        TYPES.put("truck", "144");
    }

    /** The fields of a create request that an order keeps. */
    static final String[] FIELDS = {"city_name", "order_from", "user_mobile", "user_location", "user_address",
            "start_location", "start_address", "start_linkman", "start_mobile", "end_location", "end_address",
            "end_linkman", "end_mobile", "service_time", "use_time", "content", "weight", "bulkd", "service_qty",
            "first_fee", "order_img_ids", "truck_id", "strategy", "order_remark", "added_service",
            "must_sms_signing", "must_photo_signing", "must_photo_receipt", "quick_order_type", "quick_order_text"};

    static void register(Backend b) {
        Store s = b.store;
        for (String kind : new String[] {"errand-buy", "errand-send", "errand-take", "errand-do"}) {
            b.route(kind + "/index", call -> {
                Account account = call.user();
                JSONArray cates = new JSONArray();
                for (String name : s.categories.get(kind)) {
                    cates.add(object("name", name, "src", "", "src_selected", ""));
                }
                int count = 0;
                for (Order o : s.orders.values()) {
                    count += o.owner == account ? 1 : 0;
                }
                return object("cateList", cates, "order_count", String.valueOf(count),
                        "low_price", Store.PRICING.get(kind)[0], "use_mobile", account.phone);
            });
            b.route(kind + "/get-range20", call -> range(s, call, kind));
            b.route(kind + "/create20", call -> create(s, call, kind));
            b.route(kind + "/pre-payment20", call -> pay(s, call, mine(s, call)));
            b.route(kind + "/user-delete", call -> delete(s, call));
            b.route(kind + "/get-order-price-detail", call -> priceRules(s, call));
        }
        b.route("site/errand-index", call -> {
            call.user();
            for (Map.Entry<String, String> e : TYPES.entrySet()) {
                if (e.getValue().equals(call.get("cate_id")) && s.categories.containsKey(e.getKey())) {
                    JSONArray cates = new JSONArray();
                    for (String name : s.categories.get(e.getKey())) {
                        cates.add(object("name", name, "src", "", "src_selected", ""));
                    }
                    return object("cateList", cates);
                }
            }
            throw new Failure(63003, "暂无该服务");
        });
        // The weight and size the price covers (see Store.Price: 5 kg free, 1.00 per kg above).
        b.route("errand-send/get-default-wb-data", call -> object("init_weight", "5", "init_bulkd", "0",
                "unit_weight", "1", "unit_bulkd", "0", "extre_weight", money(1),
                "init_weight_text", "5公斤内免费", "init_bulkd_text", "不限体积"));
        b.route("drive-send/get-range20", call -> range(s, call, "drive-send"));
        b.route("drive-send/create20", call -> create(s, call, "drive-send"));
        b.route("truck/get-range", call -> range(s, call, "truck"));
        b.route("truck/create", call -> create(s, call, "truck"));
        b.route("truck/pre-payment", call -> pay(s, call, mine(s, call)));
        b.route("truck/user-delete", call -> delete(s, call));
        b.route("truck/index", call -> {
            call.user();
            JSONArray cars = new JSONArray();
            for (String[] t : s.trucks) {
                cars.add(object("id", t[0], "car_name", t[1], "weight", t[2], "size", t[3], "init_price", t[4],
                        "init_price_text", t[5] + "公里内" + t[4] + "元", "bulkd", t[3]));
            }
            JSONArray tags = new JSONArray();
            for (String t : s.truckTags) {
                tags.add(object("text", t));
            }
            return object("car_cate", cars, "tag_list", tags, "service_data", new JSONArray());
        });

        for (String path : new String[] {"errand-buy/user-task", "errand-send/user-task", "errand-buy/user-detail",
                "errand-send/user-detail", "errand-do/detail", "drive-send/user-detail", "truck/user-detail",
                "order/copy-order"}) {
            b.route(path, call -> detail(s, mine(s, call)));
        }
        b.route("biz-send/user-task", call -> detail(s, mine(s, call)));
        b.route("biz-send/user-detail", call -> detail(s, mine(s, call)));
        for (String kind : new String[] {"errand-buy", "errand-send", "errand-do", "drive-send", "truck", "biz-send"}) {
            b.route(kind + "/user-cancel", call -> {
                Order o = mine(s, call);
                if (o.state >= Store.STARTED) {
                    // The truck screens read the message from "data".
                    throw new Failure(61001, "蜂骑已取货，不能取消订单", object("message", "蜂骑已取货，不能取消订单"));
                }
                s.cancel(o);
                call.message = "取消订单成功";
                return object("message", call.message);
            });
            b.route(kind + "/user-cancel-flow", call -> {
                Order o = mine(s, call);
                if (!o.cancelType.equals("provider_apply")) {
                    throw new Failure(61002, "蜂骑未申请取消订单");
                }
                // The app answers "yes" to agree; anything else refuses.
                if (call.get("agreed").equals("yes")) {
                    o.cancelType = "user_agree";
                    s.cancel(o);
                    call.message = "订单已取消";
                } else {
                    o.cancelType = "user_disagree";
                    call.message = "已拒绝取消，订单继续进行";
                }
                return object("message", call.message);
            });
        }
        for (String path : new String[] {"errand-buy/user-confirm", "errand-send/user-confirm", "errand-do/confirm",
                "truck/user-confirm"}) {
            b.route(path, call -> {
                Order o = mine(s, call);
                if (o.state != Store.DELIVERED) {
                    throw new Failure(61003, "订单未送达，不能确认收货");
                }
                o.state = Store.FINISHED;
                call.message = "确认收货成功";
                return detail(s, o);
            });
        }
        // Weather surcharges: none here, so every order is paid at its price.
        b.route("errand-send/set-order-premium", call -> {
            mine(s, call);
            return object();
        });
        b.route("errand-send/add-fee", call -> {
            Order o = mine(s, call);
            double fee = Store.round(Store.number(call.get("fee")));
            if (fee <= 0 || o.state >= Store.DELIVERED) {
                throw new Failure(61005, "当前订单不能加小费");
            }
            JSONObject data = object("payment_id", o.state == Store.UNPAID ? 0 : Integer.parseInt(o.paymentId),
                    "fee", money(fee));
            if (o.state == Store.UNPAID || o.paymentId.equals("1")) {
                if (o.state != Store.UNPAID) {
                    if (o.owner.balance < fee) {
                        throw new Failure(60003, "余额不足支付失败！");
                    }
                    s.bill(o.owner, "订单小费", 5, -fee, o.no);
                }
                o.tip = Store.round(o.tip + fee);
                call.message = "加小费成功";
            } else {
                data.put("data", payload(s, o, fee, o.paymentId));
            }
            data.put("total_fee", money(o.tip));
            data.put("order_amount", money(o.amount()));
            return data;
        });
        b.route("errand-buy/order-fee-payment", call -> {
            Order o = mine(s, call);
            if (o.goodsCost <= 0 || o.goodsPaid) {
                throw new Failure(61006, "暂无需要支付的商品费用");
            }
            String payment = call.get("payment_id");
            if (payment.equals("1")) {
                if (o.owner.balance < o.goodsCost) {
                    throw new Failure(60003, "余额不足支付失败！");
                }
                s.bill(o.owner, "商品费用", 5, -o.goodsCost, o.no);
                o.goodsPaid = true;
                call.message = "支付成功!";
                return object("order_no", o.no);
            }
            return object("data", payload(s, o, o.goodsCost, payment));
        });
        b.route("order/list", call -> {
            Account account = call.user();
            List<Order> found = new ArrayList<>();
            for (Order o : s.orders.values()) {
                boolean truck = o.type.equals("144");
                int status = truck ? truckListStatus(o) : o.listStatus();
                if (o.owner == account && !o.deleted && String.valueOf(status).equals(call.get("status"))
                        && truck == call.get("is_truck").equals("1")
                        && (!call.get("cate_id").equals("139") || o.type.equals("139"))) {
                    found.add(0, o);
                }
            }
            int size = Math.max(1, (int) Store.number(call.get("page_size")));
            int page = Math.max(1, (int) Store.number(call.get("page")));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                list.add(listItem(found.get(i)));
            }
            int pageCount = (found.size() + size - 1) / size;
            return object("list", list, "pagination", object("pageCount", pageCount, "totalCount", found.size(),
                    "page", page, "pageSize", size));
        });

        b.route("evaluate/get", call -> {
            call.user();
            String[] titles = {"非常差", "差", "一般", "满意", "非常满意"};
            JSONArray stars = new JSONArray();
            for (int i = 1; i <= titles.length; i++) {
                JSONArray tags = new JSONArray();
                for (String[] t : s.evaluateTags) {
                    if (t[1].equals(String.valueOf(i))) {
                        tags.add(object("tag_id", t[0], "tag_name", t[2], "star_id", i));
                    }
                }
                stars.add(object("star_id", i, "star_num", i, "star_title", titles[i - 1], "evaluate_tag", tags));
            }
            return object("evaluate_star", stars);
        });
        for (String path : new String[] {"evaluate/save-evaluate", "evaluate/save"}) {
            b.route(path, call -> {
                Order o = mine(s, call);
                if (o.state != Store.FINISHED && o.state != Store.DELIVERED) {
                    throw new Failure(62001, "订单未完成，不能评价");
                }
                if (o.star > 0) {
                    throw new Failure(62002, "该订单已评价");
                }
                int star = (int) Store.number(call.get("star_id"));
                if (star < 1 || star > 5) {
                    throw new Failure(62003, "请对本次服务作出评价");
                }
                o.star = star;
                o.comment = call.get("eva_content");
                o.tagIds = call.get("tag_ids");
                call.message = "评价成功";
                return object("is_share", 0, "share_title", "", "share_content", "", "share_url", "", "share_pic", "");
            });
        }
    }

    /** The calling user's order named by order_no. */
    static Order mine(Store s, Call call) {
        Account account = call.user();
        Order o = s.order(call.get("order_no"));
        if (o == null || o.owner != account || o.deleted) {
            throw new Failure(61000, "订单不存在");
        }
        return o;
    }

    static Price price(Store s, Call call, String kind) {
        if (kind.equals("truck")) {
            Price price = s.truckPrice(call.get("truck_id"), call.get("start_location"), call.get("end_location"));
            if (price == null) {
                throw new Failure(63001, "请选择车型");
            }
            return price;
        }
        int hours = kind.equals("errand-do") ? Math.max(1, (int) Store.number(call.get("service_qty"))) : 0;
        return s.price(kind, call.get("start_location"), call.get("end_location"), call.get("weight"), hours);
    }

    /** The caller's coupon named by card_id, if it can be used on this price. */
    static Coupon coupon(Account account, String cardId, double total) {
        for (Coupon c : account.coupons) {
            if (String.valueOf(c.id).equals(cardId) && !c.used && c.expire > Store.now() && total >= c.least) {
                return c;
            }
        }
        return null;
    }

    static JSONObject range(Store s, Call call, String kind) {
        Account account = call.user();
        Price p = price(s, call, kind);
        Coupon c = coupon(account, call.get("card_id"), p.total);
        double card = c == null ? 0 : c.amount;
        String price = money(Math.max(0, p.total - card));
        return object("distance", (int) Math.round(p.distanceKm * 1000), "distance_text", HomeRoutes.km(p.distanceKm),
                "price", price, "price_new", money(p.base), "order_price", money(p.total), "init_price", money(p.base),
                "unit_price", money(p.base), "range_init_text", initText(p),
                "km_price", money(p.kmPrice), "km_price_text", kmText(p),
                "weight", call.get("weight"), "weight_price", money(p.weightPrice),
                "bulkd", call.get("bulkd"), "bulkd_price", money(0),
                "premium_price", money(0), "premium_type_text", "", "card_price", money(card),
                "terrace_money", "0", "min_time_text", p.timeText());
    }

    static JSONObject create(Store s, Call call, String kind) {
        Account account = call.user();
        if (kind.equals("errand-do") ? call.get("start_location").isEmpty()
                : call.get("start_location").isEmpty() || call.get("end_location").isEmpty()) {
            throw new Failure(63002, "请选择地址");
        }
        Price price = price(s, call, kind);
        Map<String, String> fields = new HashMap<>();
        for (String name : FIELDS) {
            if (call.params.containsKey(name)) {
                fields.put(name, call.get(name));
            }
        }
        Order o = s.newOrder(kind, TYPES.get(kind), account, fields, price);
        o.coupon = coupon(account, call.get("card_id"), price.total);
        if (o.coupon != null) {
            o.coupon.used = true;
        }
        return object("order_no", o.no, "order_id", String.valueOf(o.id), "amount_payable", money(o.amount()));
    }

    /** Pays an unpaid order: from the balance (60003 when short), or starts WeChat or Alipay. */
    static Object pay(Store s, Call call, Order o) {
        if (o.state != Store.UNPAID) {
            throw new Failure(60001, "订单已支付");
        }
        String payment = call.get("payment_id");
        if (payment.equals("1")) {
            double amount = o.amount();
            if (o.owner.balance < amount) {
                throw new Failure(60003, "余额不足支付失败！");
            }
            s.bill(o.owner, "订单支付", 5, -amount, o.no);
            o.paymentId = "1";
            o.paid = Store.now();
            o.state = Store.PUBLISHED;
            call.message = "支付成功!";
            return object("order_no", o.no);
        }
        return payload(s, o, o.amount(), payment);
    }

    /** What the WeChat or Alipay SDK is started with. Nothing here ever confirms such a payment. */
    static Object payload(Store s, Order o, double amount, String payment) {
        return payload(s, "order-" + o.no, amount, payment);
    }

    static Object payload(Store s, String tradeNo, double amount, String payment) {
        if (payment.equals("3")) {
            return "out_trade_no=" + tradeNo + "&total_amount=" + money(amount) + "&subject=" + tradeNo;
        }
        if (payment.equals("4")) {
            return object("appid", s.wechatAppId, "partnerid", "", "prepayid", tradeNo, "package", "Sign=WXPay",
                    "noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())),
                    "timestamp", String.valueOf(Store.now()), "sign", "");
        }
        throw new Failure(60002, "不支持的支付方式");
    }

    static Object delete(Store s, Call call) {
        Order o = mine(s, call);
        if (o.state != Store.UNPAID && o.state != Store.CANCELLED && o.state != Store.FINISHED) {
            throw new Failure(61004, "订单进行中，不能删除");
        }
        if (o.state == Store.UNPAID && o.coupon != null) {
            o.coupon.used = false;
        }
        o.deleted = true;
        call.message = "删除订单成功";
        return object();
    }

    /** The price rules of a category, as the price pages show them. */
    static JSONObject priceRules(Store s, Call call) {
        call.user();
        String type = call.get("cate_id");
        for (Map.Entry<String, String> e : TYPES.entrySet()) {
            if (e.getValue().equals(type) && Store.PRICING.containsKey(e.getKey())) {
                double[] r = Store.PRICING.get(e.getKey());
                String html = e.getKey().equals("errand-do") ? "<p>服务费：" + money(r[0]) + "元/小时</p>"
                        : "<p>起步价：" + money(r[0]) + "元（" + (int) r[1] + "公里内）</p>"
                        + "<p>超出部分：" + money(r[2]) + "元/公里</p><p>超过5公斤：1.00元/公斤</p>";
                return object("html", html);
            }
        }
        StringBuilder html = new StringBuilder();
        for (String[] t : s.trucks) {
            html.append("<p>").append(t[1]).append("：起步价").append(t[4]).append("元（").append(t[5])
                    .append("公里内），超出部分").append(t[6]).append("元/公里</p>");
        }
        return object("html", html.toString());
    }

    static String initText(Price p) {
        return p.hours > 0 ? p.hours + "小时" : (int) p.baseKm + "公里内";
    }

    static String kmText(Price p) {
        return "超出" + Math.max(0, (int) Math.ceil(p.distanceKm - p.baseKm)) + "公里";
    }

    static String paymentType(Order o) {
        switch (o.paymentId) {
            case "1": return "余额支付";
            case "3": return "支付宝支付";
            case "4": return "微信支付";
            default: return "";
        }
    }

    static JSONArray images(Store s, String ids) {
        JSONArray list = new JSONArray();
        for (String id : ids.split(",")) {
            if (s.images.containsKey(id)) {
                list.add(object("id", id, "image_id", id, "url", s.images.get(id)));
            }
        }
        return list;
    }

    /** The truck list tabs: 4 unpaid, 0 waiting for a rider, 1 taken to delivered, 2 finished, 3 cancelled. */
    static int truckListStatus(Order o) {
        int status = o.listStatus();
        return status == 0 || status == 1 ? (o.state == Store.PUBLISHED ? 0 : 1) : status;
    }

    /** A truck order's state as the truck screens number it: 1 waiting, 2 taken, 3 under way, 6 delivered, 7 cancelled. */
    static String truckStatus(Order o) {
        switch (o.state) {
            case Store.TAKEN: return "2";
            case Store.STARTED: return "3";
            case Store.DELIVERED: case Store.FINISHED: return "6";
            case Store.CANCELLED: return "7";
            default: return String.valueOf(o.state);
        }
    }

    static String truckName(Store s, Order o) {
        for (String[] t : s.trucks) {
            if (t[0].equals(o.get("truck_id"))) {
                return t[1];
            }
        }
        return "";
    }

    static JSONObject listItem(Order o) {
        return object("order_id", String.valueOf(o.id), "order_no", o.no, "type", o.type,
                "cate_name", o.get("content"), "start_address", o.get("start_address"),
                "end_address", o.get("end_address"), "start_linkman", o.get("start_linkman"),
                "start_mobile", o.get("start_mobile"), "end_linkman", o.get("end_linkman"),
                "end_mobile", o.get("end_mobile"), "create_time", String.valueOf(o.created),
                "order_amount", money(o.amount()), "amount_payable", money(o.amount()),
                "payment_status", o.paid == 0 ? "0" : "1", "user_mobile", o.owner.phone,
                "card_id", o.coupon == null ? "" : String.valueOf(o.coupon.id), "service_qty", o.get("service_qty"),
                "truck_status", truckStatus(o),
                "data", object("content", o.get("content"), "receiver_mobile", o.get("end_mobile"),
                        "trip_status", String.valueOf(o.state)));
    }

    /** An order as the task, detail and pay screens read it. */
    static JSONObject detail(Store s, Order o) {
        Price p = o.price;
        boolean cancelled = o.state == Store.CANCELLED;
        int shown = cancelled ? (o.taken == 0 ? Store.PUBLISHED : Store.TAKEN) : o.state;
        JSONObject d = object("order_no", o.no, "order_id", String.valueOf(o.id), "order_type", o.type,
                "cate_id", o.kind.equals("extra-order") ? BizRoutes.cateId(o) : o.type, "errand_status", String.valueOf(shown),
                "order_status", cancelled ? (o.taken == 0 ? "3" : "9") : String.valueOf(o.listStatus()),
                "robbed", o.rider == null ? "0" : "1", "cancel_type", o.cancelType,
                "can_evaluate", o.state == Store.FINISHED && o.star == 0 ? "1" : "0",
                "evaluate", object("eval_star", String.valueOf(o.star), "eval_content", o.comment),
                "user_mobile", o.owner.phone, "receiver_mobile", o.get("end_mobile"),
                "order_img_ids", images(s, o.get("order_img_ids")), "photo_signing_img_ids", new JSONArray(),
                "distance_text", HomeRoutes.km(p.distanceKm), "service_time_text", p.timeText(),
                "service_price", money(p.hours > 0 ? p.base : p.total), "first_fee", money(Store.number(o.get("first_fee"))),
                "order_amount", money(o.amount()), "amount_payable", money(o.amount()),
                "range_init_price", money(p.base), "range_init_text", initText(p),
                "km_price", money(p.kmPrice), "km_price_text", kmText(p),
                "order_weight", o.get("weight"), "order_weight_price", money(p.weightPrice),
                "order_bulkd", o.get("bulkd"), "order_bulkd_price", money(0),
                "premium_price", money(0), "premium_type_text", "", "order_approval_price", money(0),
                "discount", money(o.coupon == null ? 0 : o.coupon.amount), "card_price", money(o.coupon == null ? 0 : o.coupon.amount),
                "card_id", o.coupon == null ? "0" : String.valueOf(o.coupon.id), "total_fee", money(o.tip), "total_fee_new", money(o.tip),
                "terrace_money", "0", "payment_id", o.paymentId, "payment_type", paymentType(o),
                "total_fee_payable", o.goodsCost, "total_fee_pay_status", o.goodsCost > 0 && !o.goodsPaid ? "0" : "1",
                "third_payment_fee", 0.0, "bills_img", "", "goods_img", "", "shop_img", "",
                "create_time", Store.time(o.created), "publish_time", Store.time(o.paid),
                "payment_time", Store.time(o.paid), "robbed_time", Store.time(o.taken),
                "begin_time", Store.time(o.started), "finish_time", Store.time(o.finished),
                "cancel_time", Store.time(o.cancelled), "platform_phone", s.platformPhone);
        for (String name : FIELDS) {
            if (!d.containsKey(name)) {
                d.put(name, o.get(name));
            }
        }
        d.put("service_location", o.get("start_address"));
        if (o.type.equals("144")) {
            JSONArray services = new JSONArray();
            for (String id : o.get("added_service").split(",")) {
                if (!id.isEmpty()) {
                    services.add(id);
                }
            }
            d.putAll(object("added_service", services, "truck_status", truckStatus(o), "truck_type", truckName(s, o),
                    "photo_receipt_img_ids", new JSONArray()));
        }
        if (o.rider != null) {
            d.putAll(object("provider_id", String.valueOf(o.rider.id), "provider_name", o.rider.name,
                    "provider_mobile", o.rider.mobile, "provider_sex", o.rider.sex, "provider_photo", o.rider.photo,
                    "provider_star", HomeRoutes.riderCard(s, o.rider).getString("provider_level"),
                    "provider_location", o.rider.location, "provider_address", o.rider.address));
        }
        return d;
    }
}
