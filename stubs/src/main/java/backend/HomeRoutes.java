// Stand-in for the app's server (part of backend.Backend): the start and the home screens: the
// platform settings, ads, the place of a point, weather, unread counts, riders nearby, place search
// and the rider cards.
package backend;

import backend.Backend.Failure;
import backend.Store.Account;
import backend.Store.Address;
import backend.Store.Order;
import backend.Store.Rider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.object;

class HomeRoutes {

    /** Riders within this many km of the user show on the map. */
    static final double NEARBY_KM = 5;

    static void register(Backend b) {
        Store s = b.store;
        b.route("site/user-config", call -> {
            // Splash keeps hot_city; CityActivity lists city_list (own objects: fastjson would
            // write a shared one as a "$ref").
            JSONArray hot = new JSONArray(), cities = new JSONArray();
            for (String city : s.hotCities) {
                hot.add(object("city_name", city));
                cities.add(object("city_name", city));
            }
            return object("platform_phone", s.platformPhone, "service_time", s.serviceTime,
                    "web_view_domain", s.webViewDomain, "chat_link", s.chatLink,
                    "check_evaluate_share", "0", "is_invited", "0", "hot_city", hot, "city_list", cities);
        });
        b.route("site/ad-list", call -> {
            JSONArray ads = s.ads.get(call.get("ad_position"));
            return ads == null ? new JSONArray() : ads;
        });
        // The home carousel is kept with the ads, under "home-carousel".
        b.route("site/home-carousel", call -> s.ads.getOrDefault("home-carousel", new JSONArray()));
        b.route("utils/suspend-ad", call -> {
            throw new Failure(90008, "暂无活动");
        });
        b.route("utils/popup-ad", call -> {
            throw new Failure(90008, "暂无活动");
        });
        // Weather surcharges: this server has no weather, so there is no notice.
        b.route("site/get-approval-info20", call -> null);
        b.route("site/get-regeo", call -> regeo(s));
        b.route("user/get-regeo", call -> regeo(s));
        b.route("user/get-message-sum", call -> call.user().unread);
        b.route("user/get-message-list", call -> {
            Account account = call.user();
            JSONArray list = new JSONArray();
            for (String[] m : account.messages) {
                list.add(object("title", m[0], "content", m[1], "create_time", m[2]));
            }
            account.unread = 0;
            return list;
        });
        b.route("order/get-underway-order", call -> underway(call.user(), s));
        b.route("map/provider-nearby", call -> {
            double[] user = Store.point(call.get("user_location"));
            JSONArray list = new JSONArray();
            double nearest = -1;
            for (Rider rider : s.riders) {
                double km = Store.distanceKm(call.get("user_location"), rider.location);
                if (user == null || km > NEARBY_KM) {
                    continue;
                }
                nearest = nearest < 0 ? km : Math.min(nearest, km);
                list.add(object("provider_id", String.valueOf(rider.id), "name", rider.name,
                        "mobile", rider.mobile, "sex", Integer.parseInt(rider.sex), "cate_id", "",
                        "location", rider.location, "shop_icon", rider.photo,
                        "distance", String.valueOf(Math.round(km * 1000)), "distance_text", km(km)));
            }
            String minTime = nearest < 0 ? "" : "最快" + (int) Math.ceil(nearest * 4 + 5) + "分钟接单";
            return object("list", list, "min_time_text", minTime, "shop_icon", "");
        });
        b.route("map/get-shops-location", call -> {
            Rider rider = s.rider(call.get("shops_id"));
            if (rider == null) {
                throw new Failure(40001, "蜂骑不存在");
            }
            return object("provider_location", rider.location, "provider_address", rider.address);
        });
        b.route("order/get-shops-detail", call -> {
            Order order = s.order(call.get("order_no"));
            if (order == null || order.rider == null) {
                throw new Failure(40001, "暂无蜂骑信息");
            }
            return riderCard(s, order.rider);
        });
        // Place search over the places this server knows: saved addresses and order addresses.
        b.route("map/search", call -> {
            String words = call.get("keywords");
            JSONArray pois = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (Account account : s.accounts.values()) {
                for (Address a : account.addresses) {
                    place(pois, seen, words, a.address, a.subAddress, a.city, a.location);
                }
            }
            for (Order order : s.orders.values()) {
                place(pois, seen, words, order.get("start_address"), "", order.get("city_name"), order.get("start_location"));
                place(pois, seen, words, order.get("end_address"), "", order.get("city_name"), order.get("end_location"));
            }
            return object("pois", pois);
        });
    }

    private static void place(JSONArray pois, List<String> seen, String words, String name, String address,
                              String city, String location) {
        double[] point = Store.point(location);
        if (name.isEmpty() || point == null || !(name + address).contains(words) || seen.contains(name)) {
            return;
        }
        seen.add(name);
        pois.add(object("name", name, "address", address, "cityname", city, "location", point[0] + "," + point[1]));
    }

    /** The place of any point: the city and district this server is set to serve, else those amap.location names. */
    static JSONArray regeo(Store s) {
        String city = s.city.isEmpty() ? System.getProperty("amap.location.city", "") : s.city;
        String district = s.city.isEmpty() ? System.getProperty("amap.location.district", "") : s.district;
        JSONObject component = object("city", city, "district", district);
        JSONArray data = new JSONArray();
        data.add(object("addressComponent", component, "formatted_address", city + district,
                "area_info", object("is_open", "1"), "city_info", object("city_name", city),
                "join_banner", "", "join_url", ""));
        return data;
    }

    /** Counts of the user's unfinished orders, as the home marquee and side menus show them. */
    static JSONObject underway(Account account, Store s) {
        String[][] groups = {{"truck", "144"}, {"drive", "139"}, {"errand", ""}};
        JSONArray show = new JSONArray();
        boolean any = false;
        for (String[] group : groups) {
            int unpaid = 0, waiting = 0, going = 0, confirm = 0;
            for (Order o : s.orders.values()) {
                boolean inGroup = group[1].isEmpty() ? !o.type.equals("144") && !o.type.equals("139") : o.type.equals(group[1]);
                if (o.owner != account || o.deleted || !inGroup) {
                    continue;
                }
                unpaid += o.state == Store.UNPAID ? 1 : 0;
                waiting += o.state == Store.PUBLISHED ? 1 : 0;
                going += o.state == Store.TAKEN || o.state == Store.STARTED ? 1 : 0;
                confirm += o.state == Store.DELIVERED ? 1 : 0;
            }
            any |= unpaid + waiting + going + confirm > 0;
            show.add(count("待支付", group[0], 0, unpaid));
            show.add(count("发布中", group[0], 1, waiting));
            show.add(count("进行中", group[0], 1, going));
            show.add(count("待确认", group[0], 2, confirm));
        }
        return object("show_status", any, "show_data", show);
    }

    private static JSONObject count(String name, String orderType, int typeType, int sum) {
        return object("name", name, "order_type", orderType, "type_type", typeType, "sum", String.valueOf(sum));
    }

    /** The rider card: counts from the orders this rider has delivered here. */
    static JSONObject riderCard(Store s, Rider rider) {
        int done = 0, onTime = 0, stars = 0, rated = 0;
        double km = 0;
        for (Order o : s.orders.values()) {
            if (o.rider == rider && (o.state == Store.DELIVERED || o.state == Store.FINISHED)) {
                done++;
                km += o.price.distanceKm;
                onTime += o.get("service_time").isEmpty() || Store.time(o.finished).compareTo(o.get("service_time")) <= 0 ? 1 : 0;
                if (o.star > 0) {
                    stars += o.star;
                    rated++;
                }
            }
        }
        int star = rated == 0 ? 0 : Math.round((float) stars / rated);
        return object("provider_name", rider.name, "provider_photo", rider.photo,
                "provider_level", String.valueOf(star), "sex", Integer.parseInt(rider.sex), "age", rider.age,
                "order_sum", String.valueOf(done), "distance_total", Store.round(km),
                "punctual_rate", String.valueOf(done == 0 ? 0 : onTime * 100 / done), "star_score", star,
                "is_health_cert_verify", rider.certificates.isEmpty() ? 0 : 1,
                "certInfo", new JSONArray(new ArrayList<>(rider.certificates)));
    }

    static String km(double km) {
        return km < 1 ? Math.round(km * 1000) + "米" : String.format("%.1f公里", km);
    }
}
