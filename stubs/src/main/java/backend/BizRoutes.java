// Stand-in for the app's server (part of backend.Backend): merchants ("biz") and major clients:
// their applications (reviewed by whoever runs the server, Store.reviewBiz/reviewMajor), shop info,
// saved delivery orders that are handed in and paid as a batch, one-key photo orders, their order
// lists and counts.
package backend;

import backend.Backend.Call;
import backend.Backend.Failure;
import backend.Store.Account;
import backend.Store.Order;
import backend.Store.Price;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Store.money;
import static backend.Store.object;

class BizRoutes {

    static final String[] FIELDS = {"city_name", "order_from", "user_mobile", "user_location", "user_address",
            "start_linkman", "start_location", "start_address", "start_sub_address", "start_mobile", "end_linkman",
            "end_location", "end_address", "end_sub_address", "end_mobile", "weight", "bulkd", "first_fee",
            "content", "service_time", "order_img_ids", "quick_order_type", "quick_order_text"};

    static void register(Backend b) {
        Store s = b.store;
        b.route("biz-send/apply-check", call -> object("status", String.valueOf(call.user().bizStatus)));
        b.route("major/major-apply-check", call -> object("status", String.valueOf(call.user().majorStatus)));
        b.route("biz-send/apply", call -> {
            Account account = call.user();
            JSONArray tags = new JSONArray();
            s.shopTags.forEach((id, name) -> tags.add(object("tag_id", id, "tag_name", name)));
            return object("biz_mobile", account.phone, "biz_tag_data", tags);
        });
        b.route("biz-send/apply-save", call -> {
            Account account = call.user();
            if (account.bizStatus == 0 || account.bizStatus == 1) {
                throw new Failure(50001, "已提交申请，请勿重复提交");
            }
            for (String name : new String[] {"biz_name", "biz_location", "biz_address", "biz_address_ext",
                    "biz_mobile", "tag_id", "business_img_id"}) {
                account.bizInfo.put(name, call.get(name));
            }
            account.bizStatus = 0;
            call.message = "提交成功，请等待审核";
            return object();
        });
        b.route("major/major-apply-save", call -> {
            Account account = call.user();
            if (account.majorStatus == 0 || account.majorStatus == 1) {
                throw new Failure(50001, "已提交申请，请勿重复提交");
            }
            account.bizInfo.put("biz_name", call.get("major_name"));
            account.bizInfo.put("biz_location", call.get("major_location"));
            account.bizInfo.put("biz_address", call.get("major_address"));
            account.bizInfo.put("biz_address_ext", call.get("major_address_ext"));
            account.bizInfo.put("biz_mobile", call.get("mobile"));
            account.majorStatus = 0;
            call.message = "提交成功，请等待审核";
            return object();
        });
        // Coupons for the batch being paid, and choosing one for it.
        b.route("extra-order/card-list", call -> {
            Account account = call.user();
            double total = 0;
            for (Order o : batch(s, account)) {
                total += o.amount();
            }
            JSONArray cards = new JSONArray();
            for (Store.Coupon c : account.coupons) {
                if (OrderRoutes.coupon(account, String.valueOf(c.id), total) != null) {
                    cards.add(WalletRoutes.card(c));
                }
            }
            return object("card_list", cards);
        });
        b.route("extra-order/select-card", call -> {
            Account account = call.user();
            List<Order> batch = batch(s, account);
            if (batch.isEmpty()) {
                throw new Failure(50005, "暂无待支付订单");
            }
            // An empty select_card pays without a card; else the first chosen card
            // ([{"parent_id", "selected"}]) applies to the first order.
            Order first = batch.get(0);
            String card = call.get("select_card").isEmpty() ? ""
                    : JSONArray.parseArray(call.get("select_card")).getJSONObject(0).getString("parent_id");
            Store.Coupon c = OrderRoutes.coupon(account, card, first.price.total);
            if (c == null && !call.get("select_card").isEmpty()) {
                throw new Failure(64003, "优惠券不可用");
            }
            if (first.coupon != null) {
                first.coupon.used = false;
            }
            first.coupon = c;
            if (c != null) {
                c.used = true;
            }
            double total = 0, discount = 0;
            for (Order o : batch) {
                total += o.amount();
                discount += o.coupon == null ? 0 : o.coupon.amount;
            }
            return object("amount_payable", money(total), "discount", money(discount));
        });
        for (String path : new String[] {"biz-send/get-biz-info", "user/get-biz-info", "major/get-major-info",
                "user/get-major-info"}) {
            b.route(path, call -> {
                Account account = call.user();
                if (!account.biz && !account.major) {
                    throw new Failure(50002, "您还不是商家");
                }
                Map<String, String> info = account.bizInfo;
                String tag = s.shopTags.getOrDefault(info.getOrDefault("tag_id", ""), "");
                JSONObject data = object("id", String.valueOf(account.id), "user_id", String.valueOf(account.id),
                        "biz_name", info.getOrDefault("biz_name", ""), "biz_address", info.getOrDefault("biz_address", ""),
                        "biz_address_ext", info.getOrDefault("biz_address_ext", ""),
                        "biz_location", info.getOrDefault("biz_location", ""),
                        "biz_mobile", info.getOrDefault("biz_mobile", account.phone), "tag_id", info.getOrDefault("tag_id", ""),
                        "tag_name", tag, "user_money", money(account.balance),
                        "card_count", String.valueOf(account.coupons.stream().filter(c -> !c.used).count()),
                        "status", String.valueOf(account.bizStatus));
                data.putAll(object("major_name", data.get("biz_name"), "major_address", data.get("biz_address"),
                        "major_address_ext", data.get("biz_address_ext"), "major_location", data.get("biz_location"),
                        "mobile", data.get("biz_mobile"), "city_name", s.city));
                return data;
            });
        }
        for (String path : new String[] {"user/biz-tag-index", "user/major-tag-index"}) {
            b.route(path, call -> {
                Account account = call.user();
                JSONArray list = new JSONArray();
                s.shopTags.forEach((id, name) -> list.add(object("tag_id", id, "tag_name", name)));
                return object("list", list, "selected_id", account.bizInfo.getOrDefault("tag_id", ""), "update", true);
            });
        }
        for (String path : new String[] {"user/biz-update-tag", "user/major-update-tag"}) {
            b.route(path, call -> {
                if (!s.shopTags.containsKey(call.get("tag_id"))) {
                    throw new Failure(50003, "请选择店铺类型");
                }
                call.user().bizInfo.put("tag_id", call.get("tag_id"));
                call.message = "修改成功";
                return object();
            });
        }
        for (String path : new String[] {"biz-send/biz-day-data", "major/major-day-data"}) {
            b.route(path, call -> {
                Account account = call.user();
                String today = Store.time(Store.now()).substring(0, 10);
                int all = 0, paid = 0;
                for (Order o : s.orders.values()) {
                    if (o.owner == account && o.kind.equals("extra-order") && Store.time(o.created).startsWith(today)) {
                        all++;
                        paid += o.paid == 0 ? 0 : 1;
                    }
                }
                return object("orderCount", String.valueOf(all), "paidCount", String.valueOf(paid),
                        "noPaidCount", String.valueOf(all - paid));
            });
        }
        for (String path : new String[] {"biz-send/order-num", "major/order-num"}) {
            b.route(path, call -> {
                int releasing = 0, doing = 0, confirm = 0;
                for (Order o : mine(s, call.user())) {
                    releasing += o.state == Store.PUBLISHED ? 1 : 0;
                    doing += o.state == Store.TAKEN || o.state == Store.STARTED ? 1 : 0;
                    confirm += o.state == Store.DELIVERED ? 1 : 0;
                }
                return object("releasing", String.valueOf(releasing), "doing", String.valueOf(doing),
                        "wait_confirm", String.valueOf(confirm));
            });
        }

        b.route("extra-order/get-range20", call -> OrderRoutes.range(s, call, "extra-order"));
        b.route("extra-order/get-major-range", call -> OrderRoutes.range(s, call, "extra-order"));
        b.route("extra-order/create20", call -> save(s, call, null, "138"));
        b.route("extra-order/major-create", call -> save(s, call, null, "145"));
        b.route("extra-order/update-order20", call -> save(s, call, draft(s, call), "138"));
        b.route("extra-order/update-major-order", call -> save(s, call, draft(s, call), "145"));
        for (String path : new String[] {"extra-order/order-list", "extra-order/order-list-by-major"}) {
            b.route(path, call -> {
                JSONArray list = new JSONArray();
                for (Order o : mine(s, call.user())) {
                    if (o.state == Store.UNPAID && !o.submitted) {
                        list.add(item(s, o));
                    }
                }
                return object("list", list, "pagination", object("pageCount", list.isEmpty() ? 0 : 1));
            });
        }
        b.route("extra-order/delete-order", call -> {
            Order o = draft(s, call);
            if (o.coupon != null) {
                o.coupon.used = false;
            }
            o.deleted = true;
            call.message = "删除订单成功";
            return object();
        });
        // Hands the named saved orders in for payment; extra-order/pre-payment20 then pays them.
        for (String path : new String[] {"extra-order/create-all20", "extra-order/create-all-by-major"}) {
            b.route(path, call -> {
                Account account = call.user();
                List<Order> chosen = new ArrayList<>();
                for (String id : call.get("order_data").replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                    for (Order o : mine(s, account)) {
                        if (String.valueOf(o.id).equals(id.trim()) && o.state == Store.UNPAID) {
                            chosen.add(o);
                        }
                    }
                }
                if (chosen.isEmpty()) {
                    throw new Failure(50004, "请先勾选订单");
                }
                for (Order o : chosen) {
                    o.submitted = true;
                }
                call.message = "提交成功";
                return object("order_num", chosen.size());
            });
        }
        for (String path : new String[] {"extra-order/pay-info", "extra-order/pay-info-by-major"}) {
            b.route(path, call -> {
                Account account = call.user();
                double total = 0, discount = 0;
                List<Order> batch = batch(s, account);
                for (Order o : batch) {
                    total += o.amount();
                    discount += o.coupon == null ? 0 : o.coupon.amount;
                }
                return object("amount_payable", Store.round(total), "order_num", batch.size(),
                        "discount", Store.round(discount), "balance_pay", account.balance >= total ? "1" : "0",
                        "balance", money(account.balance));
            });
        }
        for (String path : new String[] {"extra-order/pre-payment20", "extra-order/pre-payment-by-major"}) {
            b.route(path, call -> {
                Account account = call.user();
                List<Order> batch = batch(s, account);
                if (batch.isEmpty()) {
                    throw new Failure(50005, "暂无待支付订单");
                }
                double total = 0;
                for (Order o : batch) {
                    total += o.amount();
                }
                if (!call.get("payment_id").equals("1")) {
                    return OrderRoutes.payload(s, "batch-" + account.id + "-" + Store.now(), total, call.get("payment_id"));
                }
                if (account.balance < total) {
                    throw new Failure(60003, "余额不足支付失败！");
                }
                for (Order o : batch) {
                    s.bill(account, "订单支付", 5, -o.amount(), o.no);
                    o.paymentId = "1";
                    o.paid = Store.now();
                    o.state = Store.PUBLISHED;
                }
                call.message = "支付成功!";
                return object("order_num", batch.size());
            });
        }
        for (String path : new String[] {"extra-order/biz-order-list", "extra-order/major-order-list"}) {
            b.route(path, call -> {
                String status = call.get("order_status");
                List<Order> found = new ArrayList<>();
                for (Order o : mine(s, call.user())) {
                    // 0 waiting for a rider, 1 under way, 2 delivered (to confirm), 3 ended (finished or cancelled).
                    boolean match = status.equals("0") ? o.state == Store.PUBLISHED
                            : status.equals("1") ? o.state == Store.TAKEN || o.state == Store.STARTED
                            : status.equals("2") ? o.state == Store.DELIVERED
                            : status.equals("3") && (o.state == Store.FINISHED || o.state == Store.CANCELLED);
                    if (match) {
                        found.add(0, o);
                    }
                }
                int size = Math.max(1, (int) Store.number(call.get("page_size")));
                int page = Math.max(1, (int) Store.number(call.get("page")));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                    list.add(item(s, found.get(i)));
                }
                return object("list", list, "pagination", object("pageCount", (found.size() + size - 1) / size));
            });
        }
        for (String path : new String[] {"biz-send/confirm", "major/confirm"}) {
            b.route(path, call -> {
                Order o = OrderRoutes.mine(s, call);
                if (o.state != Store.DELIVERED) {
                    throw new Failure(61003, "订单未送达，不能确认收货");
                }
                o.state = Store.FINISHED;
                call.message = "确认收货成功";
                return object();
            });
        }
        // One-key orders: the balance must cover the base fee of each; they are paid at once.
        b.route("extra-order/check-biz-money", call -> {
            Account account = call.user();
            int can = (int) Math.floor(account.balance / Store.PRICING.get("extra-order")[0]);
            return object("usable_money", money(account.balance), "major_can_create_num", String.valueOf(can),
                    "can_create_num", String.valueOf(can));
        });
        for (String path : new String[] {"extra-order/create-by-photo", "extra-order/major-create-by-photo"}) {
            b.route(path, call -> {
                Account account = call.user();
                JSONArray items = JSONArray.parseArray(call.get("order_items"));
                if (items == null || items.isEmpty()) {
                    throw new Failure(50006, "请添加订单");
                }
                double base = Store.PRICING.get("extra-order")[0];
                if (account.balance < base * items.size()) {
                    throw new Failure(60003, "可用余额不足！");
                }
                for (int i = 0; i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Map<String, String> fields = fields(call);
                    fields.put("end_mobile", item.getString("mobile") == null ? "" : item.getString("mobile"));
                    fields.put("quick_order_type", item.getString("quick_order_text") == null
                            || item.getString("quick_order_text").isEmpty() ? "photo" : "text");
                    fields.put("quick_order_text", item.getString("quick_order_text") == null ? "" : item.getString("quick_order_text"));
                    fields.put("content", item.getString("mark_msg") == null ? "" : item.getString("mark_msg"));
                    fields.put("order_img_ids", item.getString("order_create_img_id") == null ? "" : item.getString("order_create_img_id"));
                    Order o = s.newOrder("extra-order", "143", account, fields, s.price("extra-order", "", "", "", 0));
                    s.bill(account, "订单支付", 5, -o.amount(), o.no);
                    o.paymentId = "1";
                    o.paid = Store.now();
                    o.state = Store.PUBLISHED;
                    o.submitted = true;
                }
                call.message = "下单成功";
                return object("order_sum", String.valueOf(items.size()));
            });
        }
    }

    /** The account's merchant and major-client orders, oldest first. */
    static List<Order> mine(Store s, Account account) {
        List<Order> list = new ArrayList<>();
        for (Order o : s.orders.values()) {
            if (o.owner == account && o.kind.equals("extra-order") && !o.deleted) {
                list.add(o);
            }
        }
        return list;
    }

    static List<Order> batch(Store s, Account account) {
        List<Order> list = new ArrayList<>();
        for (Order o : mine(s, account)) {
            if (o.submitted && o.state == Store.UNPAID) {
                list.add(o);
            }
        }
        return list;
    }

    /** The caller's saved order named by order_id, not yet handed in. */
    static Order draft(Store s, Call call) {
        for (Order o : mine(s, call.user())) {
            if (String.valueOf(o.id).equals(call.get("order_id")) && o.state == Store.UNPAID && !o.submitted) {
                return o;
            }
        }
        throw new Failure(61000, "订单不存在");
    }

    static Map<String, String> fields(Call call) {
        Map<String, String> fields = new HashMap<>();
        for (String name : FIELDS) {
            if (call.params.containsKey(name)) {
                fields.put(name, call.get(name));
            }
        }
        return fields;
    }

    /** Saves a new delivery order, or the new fields of a saved one. */
    static Object save(Store s, Call call, Order old, String type) {
        Account account = call.user();
        if (call.get("start_location").isEmpty() || call.get("end_location").isEmpty()) {
            throw new Failure(63002, "请选择地址");
        }
        Price price = s.price("extra-order", call.get("start_location"), call.get("end_location"), call.get("weight"), 0);
        Order o = old;
        if (o == null) {
            o = s.newOrder("extra-order", type, account, fields(call), price);
        } else {
            o.fields.clear();
            o.fields.putAll(fields(call));
            o.price = price;
            if (o.coupon != null) {
                o.coupon.used = false;
            }
        }
        o.coupon = OrderRoutes.coupon(account, call.get("card_id"), price.total);
        if (o.coupon != null) {
            o.coupon.used = true;
        }
        call.message = "保存成功";
        return object("order_id", String.valueOf(o.id), "order_no", o.no, "amount_payable", money(o.amount()));
    }

    static JSONObject item(Store s, Order o) {
        String[] desc = {"待提交", "待接单", "已接单", "", "配送中", "待确认", "已完成", "已取消"};
        // order_status_code is the state's number, "3" for a cancelled one; times are in seconds.
        return object("order_id", String.valueOf(o.id), "order_no", o.no, "cate_id", cateId(o),
                "order_type", o.type, "order_status", String.valueOf(o.state), "order_status_desc", desc[o.state],
                "order_status_code", o.state == Store.CANCELLED ? "3" : String.valueOf(o.state),
                "premium_price", money(0), "premium_text", "",
                "start_linkman", o.get("start_linkman"), "start_mobile", o.get("start_mobile"),
                "start_address", o.get("start_address"), "start_sub_address", o.get("start_sub_address"),
                "start_location", o.get("start_location"), "end_linkman", o.get("end_linkman"),
                "end_mobile", o.get("end_mobile"), "end_address", o.get("end_address"),
                "end_sub_address", o.get("end_sub_address"), "end_location", o.get("end_location"),
                "content", o.get("content"),
                "quick_order_type", o.get("quick_order_type"), "quick_order_text", o.get("quick_order_text"),
                "order_weight", o.get("weight"), "order_bulkd", o.get("bulkd"),
                "order_weight_price", money(o.price.weightPrice), "order_bulkd_price", money(0),
                "first_fee", o.get("first_fee"), "card_id", o.coupon == null ? "0" : String.valueOf(o.coupon.id),
                "discount", money(o.coupon == null ? 0 : o.coupon.amount), "order_amount", money(o.amount()),
                "amount_payable", money(o.amount()), "distance_text", HomeRoutes.km(o.price.distanceKm),
                "service_time", String.valueOf(seconds(o.get("service_time"), o.created)),
                "create_time", String.valueOf(o.created), "order_img_ids", OrderRoutes.images(s, o.get("order_img_ids")));
    }

    /** The category of a merchant or major order: 143 one-key, else 136, a send order to a filled-in receiver. */
    static String cateId(Order o) {
        return o.type.equals("143") ? "143" : "136";
    }

    /** A posted "yyyy-MM-dd H:mm" time (spaces as the app sends them) in seconds, else the fallback. */
    static long seconds(String time, long fallback) {
        Matcher m = Pattern.compile("(\\d{4}-\\d{1,2}-\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})").matcher(time);
        if (!m.find()) {
            return fallback;
        }
        try {
            return new SimpleDateFormat("yyyy-M-d H:m").parse(m.group(1) + " " + m.group(2) + ":" + m.group(3)).getTime() / 1000;
        } catch (ParseException e) {
            return fallback;
        }
    }
}
