// Stand-in for the app's server (part of backend.Backend): login, registration, passwords, the
// profile, the side menu, documents, feedback and the uploaded-image callback.
package backend;

import backend.Backend.Failure;
import backend.Store.Account;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static backend.Store.object;

class AccountRoutes {

    static void register(Backend b) {
        Store s = b.store;
        b.route("site/user-login", call -> {
            Account account;
            if (call.get("type").equals("2")) {
                // A WeChat code is exchanged with WeChat, which this server can't reach.
                throw new Failure(10001, "微信登录失败,请使用手机号登录");
            } else if (call.get("type").equals("3")) {
                account = s.account(call.get("mobile"));
                if (account == null) {
                    throw new Failure(10002, "该手机号未注册");
                }
                if (!s.useCode(call.get("mobile"), call.get("code"))) {
                    throw new Failure(10003, "验证码错误");
                }
            } else {
                account = s.account(call.get("account"));
                if (account == null) {
                    throw new Failure(10002, "该手机号未注册");
                }
                if (!account.password.equals(call.get("password"))) {
                    throw new Failure(10004, "密码错误");
                }
            }
            account.device.put("client_id", call.get("client_id"));
            s.login(account);
            return loginData(account);
        });
        b.route("site/sign-up-code", call -> {
            if (s.account(call.get("mobile")) != null) {
                throw new Failure(10005, "该手机号已注册");
            }
            s.sendCode(call.get("mobile"));
            return object();
        });
        b.route("site/sign-up", call -> {
            if (s.account(call.get("mobile")) != null) {
                throw new Failure(10005, "该手机号已注册");
            }
            if (!s.useCode(call.get("mobile"), call.get("code"))) {
                throw new Failure(10003, "验证码错误");
            }
            Account account = s.register(call.get("mobile"), call.get("password"));
            s.login(account);
            return loginData(account);
        });
        b.route("site/get-login-code", call -> {
            if (s.account(call.get("mobile")) == null) {
                throw new Failure(10002, "该手机号未注册");
            }
            s.sendCode(call.get("mobile"));
            return object();
        });
        b.route("site/find-password-code", call -> {
            if (s.account(call.get("mobile")) == null) {
                throw new Failure(10002, "该手机号未注册");
            }
            s.sendCode(call.get("mobile"));
            return object();
        });
        b.route("site/find-password", call -> {
            Account account = s.account(call.get("mobile"));
            if (account == null) {
                throw new Failure(10002, "该手机号未注册");
            }
            if (!s.useCode(call.get("mobile"), call.get("code"))) {
                throw new Failure(10003, "验证码错误");
            }
            account.password = call.get("new_password");
            return object();
        });
        b.route("security/login-password", call -> {
            Account account = call.user();
            if (!account.password.equals(call.get("past_password"))) {
                throw new Failure(10006, "当前密码错误");
            }
            account.password = call.get("new_password");
            account.token = "";
            return object();
        });
        // Binding a phone to a WeChat openid; the openid comes from a WeChat login.
        b.route("site/get-band-code", call -> {
            s.sendCode(call.get("mobile"));
            return object();
        });
        b.route("site/wechat-bind-mobile-validate", call -> {
            if (!call.get("code").equals(s.smsCode(call.get("mobile")))) {
                throw new Failure(10003, "验证码错误");
            }
            return object("need_setting_pwd", s.account(call.get("mobile")) == null ? 1 : 0);
        });
        b.route("site/wechat-band-mobile", call -> {
            if (!s.useCode(call.get("mobile"), call.get("code"))) {
                throw new Failure(10003, "验证码错误");
            }
            Account account = s.account(call.get("mobile"));
            if (account == null) {
                account = s.register(call.get("mobile"), call.get("password"));
            }
            account.openid = call.get("openid");
            s.login(account);
            JSONObject data = loginData(account);
            data.put("openid", account.openid);
            return data;
        });

        b.route("user/side-bar", call -> {
            Account account = call.user();
            JSONArray links = new JSONArray();
            for (String[] link : s.sideLinks) {
                links.add(object("link_name", link[0], "link_url", link[1], "link_img", link[2]));
            }
            return object("is_biz", account.biz ? "1" : "0", "is_major", account.major ? "1" : "0",
                    "is_driver", account.driver ? "1" : "0", "user_balance", Store.money(account.balance),
                    "link", links);
        });
        b.route("user/get-user-info", call -> {
            Account account = call.user();
            return object("user_id", String.valueOf(account.id), "mobile", account.phone,
                    "nickname", account.nickname, "avatar", account.avatar, "sex", account.sex,
                    "birthday", account.birthday, "user_balance", Store.money(account.balance));
        });
        b.route("user/update-user-info", call -> {
            Account account = call.user();
            account.nickname = call.get("nickname");
            account.birthday = LocalDate.parse(call.get("birthday"), DateTimeFormatter.ofPattern("y-M-d")).toString();
            if (call.params.containsKey("sex")) {
                account.sex = call.get("sex");
            }
            String key = s.images.get(call.get("image_id"));
            if (key != null) {
                account.avatar = key;
            }
            call.message = "修改成功";
            return object("image_url", account.avatar, "nickname", account.nickname,
                    "birthday", account.birthday, "sex", account.sex);
        });
        b.route("user/record-phone-info", call -> {
            Account account = call.user();
            for (String name : new String[] {"app_type", "app_version", "device_brand", "system_model", "system_version"}) {
                account.device.put(name, call.get(name));
            }
            return object();
        });
        b.route("user/feed-back", call -> {
            if (call.get("content").isEmpty()) {
                throw new Failure(10007, "请填写内容");
            }
            call.user().feedback.add(call.get("content"));
            call.message = "提交成功";
            return object();
        });
        // The share dialog: no QR image is drawn here; the download link is the app's.
        b.route("user/get-code", call -> {
            call.user();
            return object("show_code", "", "download_code", s.downloadUrl);
        });
        b.route("document/get-new", call -> {
            String id = call.params.containsKey("doc_id") ? call.get("doc_id") : call.get("type");
            String[] doc = s.documents.get(id);
            if (doc == null) {
                throw new Failure(10008, "文档不存在");
            }
            return object("title", doc[0], "html", "<h3>" + doc[0] + "</h3>" + doc[1]);
        });
        b.route("site/check-version", call -> {
            boolean newer = !s.latestVersion.isEmpty() && !s.latestVersion.equals(call.get("version"));
            return object("update", newer ? (s.latestForced ? 1 : 2) : 0, "url", s.downloadUrl, "title", s.latestVersion,
                    "content", "");
        });
        // Temporary upload credentials for OSS, valid for an hour.
        b.route("utils/sts-token", call -> {
            call.user();
            String expiration = java.time.Instant.ofEpochSecond(Store.now() + 3600).toString();
            // The keys and token are random UUIDs made here and never issued by Alibaba Cloud STS,
            // so OSS would reject a request signed with them, unlike the real server's temporary
            // credentials; only the one-hour expiry follows the STS shape.
            return object("AccessKeyId", "STS." + java.util.UUID.randomUUID().toString().replace("-", ""),
                    "AccessKeySecret", java.util.UUID.randomUUID().toString().replace("-", ""),
                    "SecurityToken", java.util.UUID.randomUUID().toString(), "Expiration", expiration);
        });
        // OSS posts "filename" (the object key) and "size" here once an upload is stored.
        b.route("utils/image-callback", call -> {
            Backend.Whole reply = new Backend.Whole();
            reply.put("status", "200");
            reply.put("data", s.addImage(call.get("filename")));
            return reply;
        });
    }

    /** The login reply: the fields ShopLoginData takes, with the new session key. */
    static JSONObject loginData(Account account) {
        return object("user_id", String.valueOf(account.id), "access_token", account.token,
                "mobile", account.phone, "nickname", account.nickname, "avatar", account.avatar,
                "sex", account.sex, "birthday", account.birthday, "expire", "0",
                "is_pay", account.isPay(), "is_pay_password", account.isPay(),
                "is_shops", account.biz ? "1" : "0", "shops_status", String.valueOf(account.bizStatus),
                "shops_message", "", "score", "0");
    }
}
