// Stand-in for the app's server (part of backend.Backend): the wallet (balance, bills, recharge),
// coupons and the payment password. Recharge goes only by WeChat or Alipay, so it never completes
// here; the balance moves only by order payments and refunds.
package backend;

import backend.Backend.Failure;
import backend.Store.Account;
import backend.Store.Bill;
import backend.Store.Coupon;
import backend.Store.Order;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static backend.Store.money;
import static backend.Store.object;

/**
 * Registers the wallet, coupon and payment-password handlers on Backend b, all reading and
 * changing the shared Store accounts, bills, coupons and orders. Bill routes count positive
 * amounts as income and negated negative amounts as expend. The bill list keeps a bill only if it
 * passes each filter that is sent: type 1 keeps incomes, type 2 keeps expenses, and type2, year
 * and month must match. It then pages the result, e.g. pagesize 10 and page 2 take indexes 10 to
 * 19. Recharge takes the package amount when recharge_id is sent, else money, demands 10 to 10000
 * and passes a trade number to OrderRoutes.payload, so no balance changes here. In card-list a
 * coupon is 1 if used, 2 if expired, else 0, or 3 when a price is sent and falls under its
 * threshold. use-card frees any coupon the unpaid order held before taking the new one. Setting a
 * pay password needs the code sent to the bound phone first. Payment/index and Setup/index find
 * the account by the body's key and answer through state().
 */
class WalletRoutes {

    static void register(Backend b) {
        Store s = b.store;
        b.route("wallet/biz-wallet", call -> {
            Account account = call.user();
            double income = 0, expend = 0;
            for (Bill bill : account.bills) {
                income += Math.max(0, bill.amount);
                expend += Math.max(0, -bill.amount);
            }
            return object("info", object("money", money(account.balance), "income", money(income),
                    "expend", money(expend)), "extend", object("html", "", "total", object("num", 0)),
                    "user_special", new JSONArray(), "special", new JSONArray(), "major_special", new JSONArray());
        });
        b.route("wallet/biz-bill-list", call -> {
            Account account = call.user();
            List<Bill> found = new ArrayList<>();
            double income = 0, expend = 0;
            for (Bill bill : account.bills) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(bill.time * 1000);
                if ((call.get("type").equals("1") && bill.amount < 0) || (call.get("type").equals("2") && bill.amount > 0)
                        || (!call.get("type2").isEmpty() && !call.get("type2").equals(String.valueOf(bill.type)))
                        || (!call.get("year").isEmpty() && Store.number(call.get("year")) != time.get(Calendar.YEAR))
                        || (!call.get("month").isEmpty() && Store.number(call.get("month")) != time.get(Calendar.MONTH) + 1)) {
                    continue;
                }
                found.add(bill);
                income += Math.max(0, bill.amount);
                expend += Math.max(0, -bill.amount);
            }
            int size = Math.max(1, (int) Store.number(call.get("pagesize")));
            int page = Math.max(1, (int) Store.number(call.get("page")));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                Bill bill = found.get(i);
                list.add(object("id", String.valueOf(bill.id), "title", bill.title, "type2", String.valueOf(bill.type),
                        "show_time", Store.time(bill.time), "create_time", String.valueOf(bill.time),
                        "show_money", (bill.amount > 0 ? "+" : "") + money(bill.amount)));
            }
            return object("income", money(income), "expend", money(expend), "list", list,
                    "pagination", object("pageCount", (found.size() + size - 1) / size, "totalCount", found.size()));
        });
        b.route("wallet/biz-bill-detail", call -> {
            Account account = call.user();
            for (Bill bill : account.bills) {
                if (String.valueOf(bill.id).equals(call.get("b_id"))) {
                    JSONObject data = object("income", object("title", bill.title, "icon", String.valueOf(bill.type),
                            "money", money(bill.amount), "create_time", Store.time(bill.time),
                            "current_satus", bill.amount > 0 ? "收入" : "支出", "transaction_no", String.valueOf(bill.id)));
                    Order o = s.order(bill.orderNo == null ? "" : bill.orderNo);
                    if (o != null) {
                        data.put("order", object("order_no", o.no, "order_id", String.valueOf(o.id), "cate_id", o.type,
                                "order_name", o.get("content"), "order_time", Store.time(o.created),
                                "order_amount", money(o.amount()), "amount_payable", money(o.amount()),
                                "discount", money(o.coupon == null ? 0 : o.coupon.amount), "tips_fee", money(o.tip)));
                    }
                    return data;
                }
            }
            throw new Failure(64001, "账单不存在");
        });
        // Recharge packages: those the platform is set to offer (Store.recharges), else the amount is typed.
        for (String path : new String[] {"wallet/recharge-index", "wallet/biz-recharge-index", "wallet/major-recharge-index"}) {
            b.route(path, call -> {
                call.user();
                JSONArray list = new JSONArray();
                for (String[] r : s.recharges) {
                    list.add(object("recharge_id", r[0], "amount", r[1], "discount", r[2], "content", r[3]));
                }
                return object("list", list);
            });
        }
        for (String path : new String[] {"wallet/balance-recharge", "wallet/user-coupon-recharge",
                "wallet/major-coupon-recharge", "wallet/biz-coupon-recharge"}) {
            b.route(path, call -> {
                Account account = call.user();
                double money = Store.number(call.get("money"));
                if (call.params.containsKey("recharge_id")) {
                    money = 0;
                    for (String[] r : s.recharges) {
                        money = r[0].equals(call.get("recharge_id")) ? Store.number(r[1]) : money;
                    }
                    if (money == 0) {
                        throw new Failure(64002, "充值套餐不存在");
                    }
                }
                if (money < 10 || money > 10000) {
                    throw new Failure(64002, "充值金额不正确");
                }
                String tradeNo = "recharge-" + account.id + "-" + Store.now();
                return object("success_content", "", "data", OrderRoutes.payload(s, tradeNo, money, call.get("payment_id")));
            });
        }

        b.route("coupon/card-list", call -> {
            Account account = call.user();
            double price = Store.number(call.get("price"));
            JSONArray list = new JSONArray();
            for (Coupon c : account.coupons) {
                boolean expired = c.expire <= Store.now();
                String status = c.used ? "1" : expired ? "2" : "0";
                if (call.params.containsKey("price") && !c.used && !expired) {
                    status = price >= c.least ? "0" : "3";
                }
                if (status.equals(call.get("status"))) {
                    list.add(card(c));
                }
            }
            return object("list", list);
        });
        // The user's coupons, page by page (10 a page unless page_size says otherwise).
        b.route("coupon/index", call -> {
            Account account = call.user();
            int size = call.params.containsKey("page_size") ? Math.max(1, (int) Store.number(call.get("page_size"))) : 10;
            int page = Math.max(1, (int) Store.number(call.get("page")));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(account.coupons.size(), page * size); i++) {
                list.add(card(account.coupons.get(i)));
            }
            return object("list", list, "pagination", object("pageCount", (account.coupons.size() + size - 1) / size,
                    "totalCount", account.coupons.size()));
        });
        b.route("coupon/order-card", call -> {
            Order o = OrderRoutes.mine(s, call);
            JSONArray list = new JSONArray();
            for (Coupon c : o.owner.coupons) {
                if (OrderRoutes.coupon(o.owner, String.valueOf(c.id), o.price.total) != null) {
                    list.add(card(c));
                }
            }
            return list;
        });
        b.route("coupon/use-card", call -> {
            Order o = OrderRoutes.mine(s, call);
            Coupon c = OrderRoutes.coupon(o.owner, call.get("card_id"), o.price.total);
            if (o.state != Store.UNPAID || c == null) {
                throw new Failure(64003, "优惠券不可用");
            }
            if (o.coupon != null) {
                o.coupon.used = false;
            }
            o.coupon = c;
            c.used = true;
            return object("discount", money(c.amount), "amount_payable", money(o.amount()));
        });

        b.route("security/pay-password-code", call -> {
            Account account = call.user();
            if (!call.get("mobile").equals(account.phone)) {
                throw new Failure(10009, "请输入本账号绑定的手机号");
            }
            s.sendCode(account.phone);
            call.message = "验证码已发送";
            return object();
        });
        b.route("security/pay-password", call -> {
            Account account = call.user();
            if (!s.useCode(account.phone, call.get("code"))) {
                throw new Failure(10003, "验证码错误");
            }
            if (!call.get("pay_password").matches("\\d{6}")) {
                throw new Failure(10010, "支付密码为6位数字");
            }
            account.payPassword = call.get("pay_password");
            call.message = "设置成功";
            return object("is_pay", 1);
        });
        // The method-dispatched JSON paths: {"method", "body"} in, {"statecode", "stateinfo"} out.
        b.route("Payment/index", call -> {
            JSONObject body = JSONObject.parseObject(call.get("body"));
            Account account = body == null ? null : s.byToken(body.getString("key"));
            if (!call.get("method").equals("validate.paypasswd") || account == null) {
                return state("20000", "账号异常,请重新登录");
            }
            if (account.payPassword.isEmpty() || !account.payPassword.equals(body.getString("paypasswd"))) {
                return state("14000", "支付密码错误");
            }
            return state("200", "验证成功");
        });
        b.route("Setup/index", call -> {
            JSONObject body = JSONObject.parseObject(call.get("body"));
            Account account = body == null ? null : s.byToken(body.getString("key"));
            if (!call.get("method").equals("setup.modifypaypasswd") || account == null) {
                return state("20000", "账号异常,请重新登录");
            }
            if (!account.payPassword.equals(body.getString("oldpasswd"))) {
                return state("14000", "原支付密码错误");
            }
            String password = body.getString("password1");
            if (password == null || !password.equals(body.getString("password2")) || !password.matches("\\d{6}")) {
                return state("14001", "两次输入的支付密码不一致");
            }
            account.payPassword = password;
            return state("200", "修改成功");
        });
    }

    static Backend.Whole state(String code, String info) {
        Backend.Whole reply = new Backend.Whole();
        reply.put("statecode", code);
        reply.put("stateinfo", info);
        reply.put("data", object());
        return reply;
    }

    static JSONObject card(Coupon c) {
        String rule = c.least > 0 ? "满" + money(c.least) + "元可用" : "无门槛";
        return object("user_card_id", String.valueOf(c.id), "card_id", String.valueOf(c.id), "card_name", c.name,
                "name", c.name, "card_money", money(c.amount), "card_limit", money(c.least), "card_rule", rule,
                "rule", rule, "start_time", "", "end_time", Store.time(c.expire).substring(0, 10), "type", "1",
                "typeid", "1", "num", "1", "card_count", "1", "selected", "0", "parent_id", String.valueOf(c.id));
    }
}
