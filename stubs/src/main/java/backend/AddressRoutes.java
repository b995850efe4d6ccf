// Stand-in for the app's server (part of backend.Backend): the saved addresses (also the emergency
// contacts), the address history of past orders and the recognition of a pasted address.
package backend;

import backend.Backend.Call;
import backend.Backend.Failure;
import backend.Store.Account;
import backend.Store.Address;
import backend.Store.Order;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Store.object;

class AddressRoutes {

    static void register(Backend b) {
        Store s = b.store;
        b.route("user-address/address-list", call -> {
            JSONArray list = new JSONArray();
            for (Address a : call.user().addresses) {
                list.add(json(a));
            }
            return list;
        });
        b.route("user-address/add-address", call -> {
            Account account = call.user();
            fill(account, s.newAddress(account), call);
            call.message = "添加成功";
            return object();
        });
        b.route("user-address/update-address", call -> {
            Account account = call.user();
            fill(account, find(account, call), call);
            call.message = "修改成功";
            return object();
        });
        b.route("user-address/delete-address", call -> {
            Account account = call.user();
            account.addresses.remove(find(account, call));
            call.message = "删除成功";
            return object();
        });
        b.route("user-address/get-default-address", call -> {
            for (Address a : call.user().addresses) {
                if (a.isDefault.equals("1")) {
                    return json(a);
                }
            }
            throw new Failure(30002, "暂无默认地址");
        });
        // The receiving addresses of the user's past orders, newest first, each once.
        b.route("order/history-address", call -> {
            Account account = call.user();
            List<Order> mine = new ArrayList<>();
            for (Order o : s.orders.values()) {
                if (o.owner == account && !o.get("end_address").isEmpty()) {
                    mine.add(0, o);
                }
            }
            JSONArray list = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (Order o : mine) {
                if (!seen.contains(o.get("end_address"))) {
                    seen.add(o.get("end_address"));
                    list.add(object("addr_id", o.id, "address", o.get("end_address"), "ext_address", "",
                            "history_location", o.get("end_location")));
                }
            }
            return object("list", list);
        });
        // Splits pasted text into a phone (11 digits from 1), a name (a short word) and the address.
        b.route("user-address/discern-address", call -> {
            call.user();
            String text = call.get("address_info").trim();
            Matcher phone = Pattern.compile("1\\d{10}").matcher(text);
            String mobile = phone.find() ? phone.group() : "";
            String name = "";
            StringBuilder address = new StringBuilder();
            for (String word : (mobile.isEmpty() ? text : text.replace(mobile, " ")).split("[\\s,，;；:：]+")) {
                if (word.isEmpty()) {
                    continue;
                }
                if (name.isEmpty() && word.length() <= 4) {
                    name = word;
                } else {
                    address.append(word);
                }
            }
            if (address.length() == 0) {
                throw new Failure(30003, "收货地址无法识别，请手动搜索！");
            }
            return object("f_name", name, "mobile", mobile, "address", address.toString(),
                    "location_address", address.toString(), "location", "", "sub_address", "");
        });
    }

    private static Address find(Account account, Call call) {
        for (Address a : account.addresses) {
            if (String.valueOf(a.id).equals(call.get("id"))) {
                return a;
            }
        }
        throw new Failure(30001, "地址不存在");
    }

    private static void fill(Account account, Address a, Call call) {
        if (call.get("is_default").equals("1")) {
            for (Address other : account.addresses) {
                other.isDefault = "0";
            }
        }
        a.linkman = call.get("linkman");
        a.mobile = call.get("mobile");
        a.address = call.get("address");
        a.subAddress = call.get("sub_address");
        a.location = call.get("location");
        a.city = call.get("city");
        a.cityId = call.get("city_id");
        a.isDefault = call.get("is_default").equals("1") ? "1" : "0";
    }

    static JSONObject json(Address a) {
        return object("id", String.valueOf(a.id), "linkman", a.linkman, "mobile", a.mobile,
                "address", a.address, "sub_address", a.subAddress, "location", a.location, "city", a.city,
                "city_id", a.cityId, "is_default", a.isDefault, "create_time", Store.time(a.created));
    }
}
