/*
 * Holds the full detail of one truck order: contacts, addresses and locations for both ends, the
 * assigned provider, timestamps, and prices and distance as raw values beside display text. It
 * also holds the signing requirements, the status, an evaluation and three image lists. Fields are
 * public, and each accessor reads or writes its field directly, so getters return the same list
 * and object references that were stored, without copying. Three nested classes with the same
 * private id and url shape hold the order, signing and receipt images, and EvaluateBean holds the
 * rating. Int fields read 0 until set; object and list fields read null.
 */
package com.dalvera.user.bean;

import java.util.List;

public class TrucksOrderDetailBean {
    /**
     * A list of strings here, where the create-order bean keeps added services as one string.
     */
    public List<String> added_service;
    public String amount_payable;
    /**
     * Marked deprecated, so uses outside this class draw a compiler warning, yet getBegin_time and
     * setBegin_time still expose it.
     */
    @Deprecated
    public String begin_time;
    /**
     * An int, so an absent value reads as 0; which values allow calling is not fixed in this
     * class.
     */
    public int can_call;
    public String can_evaluate;
    public String cancel_time;
    public String cancel_type;
    public String card_id;
    public String card_price;
    /**
     * Typed as Object, so it can hold a string or a nested structure; callers must check the type
     * before casting.
     */
    public Object content;
    public String create_time;
    public String end_address;
    public String end_linkman;
    public String end_location;
    public String end_mobile;
    /**
     * Null until set; getEvaluate returns this same instance, so edits made through it change the
     * order's evaluation.
     */
    public EvaluateBean evaluate;
    public String finish_time;
    public String km_price;
    public String km_price_text;
    /**
     * The three must_ flags are ints here, while the create-order bean sends them as strings.
     */
    public int must_photo_receipt;
    public int must_photo_signing;
    public int must_sms_signing;
    public String order_amount;
    /**
     * Raw distance as an int, paired with order_distance_text for display; an unset value reads 0.
     */
    public int order_distance;
    public String order_distance_text;
    /**
     * Each entry carries an image id and url; the list stays null, not empty, until it is set.
     */
    public List<OrderImgIdsBean> order_img_ids;
    public String order_no;
    public String order_remark;
    public String order_sms_code;
    /**
     * An int status that reads 0 when unset, so this field alone cannot tell a status of 0 from a
     * missing value.
     */
    public int order_status;
    public String order_time;
    public String order_type;
    public String payment_time;
    public String payment_type;
    /**
     * Signing images as id and url pairs, handled the same way as photo_receipt_img_ids further
     * down.
     */
    public List<PhotoSingingImgIdsBean> photo_signing_img_ids;
    public String premium_price;
    public String premium_type_text;
    /**
     * Provider address and location are Object, unlike the String start and end locations, so
     * their runtime type depends on what was stored.
     */
    public Object provider_address;
    public String provider_id;
    public Object provider_location;
    public String provider_mobile;
    public String provider_name;
    public String provider_photo;
    public String provider_sex;
    public String provider_star;
    public String range_init_price;
    public String range_init_text;
    public String robbed_time;
    /**
     * Spend time as an int, reading 0 when unset; this class does not fix its unit.
     */
    public int spend_time;
    public String start_address;
    public String start_linkman;
    public String start_location;
    public String start_mobile;
    /**
     * An int strategy with strategy_text beside it for display, whereas the create-order bean
     * stores strategy as a string.
     */
    public int strategy;
    public String strategy_text;
    public String total_fee;
    public String truck_status;
    public String truck_type;
    public String use_time;
    /**
     * Receipt images as id and url pairs; null until setPhoto_receipt_img_ids is called.
     */
    public List<PhotoReceiptIdsBean> photo_receipt_img_ids;

    /**
     * Rating data for an order: content text, a star value and its text, and a tag typed Object
     * whose shape is left to the stored value. Being static, it can be built without an outer
     * TrucksOrderDetailBean.
     */
    public static class EvaluateBean {
        public String eval_content;
        public String eval_star;
        public String eval_star_content;
        /**
         * Object, so the tag can be a single value or a collection; callers cast after checking.
         */
        public Object eval_tag;

        public String getEval_content() {
            return eval_content;
        }

        public String getEval_star() {
            return eval_star;
        }

        public String getEval_star_content() {
            return eval_star_content;
        }

        public Object getEval_tag() {
            return eval_tag;
        }

        public void setEval_content(String eval_content) {
            this.eval_content = eval_content;
        }

        public void setEval_star(String eval_star) {
            this.eval_star = eval_star;
        }

        public void setEval_star_content(String eval_star_content) {
            this.eval_star_content = eval_star_content;
        }

        public void setEval_tag(Object eval_tag) {
            this.eval_tag = eval_tag;
        }
    }

    /**
     * Static nested holder for one order image; its fields are private, so only the getter and
     * setter pair reaches them.
     */
    public static class OrderImgIdsBean {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Has the same id and url shape as OrderImgIdsBean but is a separate type, so a list of one
     * cannot be assigned to the field typed for the other.
     */
    public static class PhotoSingingImgIdsBean {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Third id and url holder, used by photo_receipt_img_ids; like the other two it declares no
     * constructor, so both fields start null.
     */
    public static class PhotoReceiptIdsBean {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Returns the stored list itself, so adding to or clearing it changes this bean's services.
     */
    public List<String> getAdded_service() {
        return added_service;
    }

    public String getAmount_payable() {
        return amount_payable;
    }

    /**
     * Reads the deprecated begin_time; no warning arises here because the access is inside the
     * declaring class.
     */
    public String getBegin_time() {
        return begin_time;
    }

    /**
     * Returns 0 when can_call was never set.
     */
    public int getCan_call() {
        return can_call;
    }

    public String getCan_evaluate() {
        return can_evaluate;
    }

    public String getCancel_time() {
        return cancel_time;
    }

    public String getCancel_type() {
        return cancel_type;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCard_price() {
        return card_price;
    }

    public Object getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getEnd_linkman() {
        return end_linkman;
    }

    public String getEnd_location() {
        return end_location;
    }

    public String getEnd_mobile() {
        return end_mobile;
    }

    /**
     * Returns null when the order carries no evaluation, so callers check before reading eval
     * fields.
     */
    public EvaluateBean getEvaluate() {
        return evaluate;
    }

    public String getFinish_time() {
        return finish_time;
    }

    public String getKm_price() {
        return km_price;
    }

    public String getKm_price_text() {
        return km_price_text;
    }

    public int getMust_photo_receipt() {
        return must_photo_receipt;
    }

    public int getMust_photo_signing() {
        return must_photo_signing;
    }

    public int getMust_sms_signing() {
        return must_sms_signing;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    /**
     * Returns the int distance; the matching display text is kept separately in
     * getOrder_distance_text.
     */
    public int getOrder_distance() {
        return order_distance;
    }

    public String getOrder_distance_text() {
        return order_distance_text;
    }

    /**
     * Returns the stored list reference, or null if none was set; its entries are OrderImgIdsBean.
     */
    public List<OrderImgIdsBean> getOrder_img_ids() {
        return order_img_ids;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_remark() {
        return order_remark;
    }

    public String getOrder_sms_code() {
        return order_sms_code;
    }

    /**
     * Returns 0 for an order whose status was never set.
     */
    public int getOrder_status() {
        return order_status;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public String getPayment_type() {
        return payment_type;
    }

    /**
     * Null until set, like the other image lists; the list is not copied.
     */
    public List<PhotoReceiptIdsBean> getPhoto_receipt_img_ids() {
        return photo_receipt_img_ids;
    }

    public List<PhotoSingingImgIdsBean> getPhoto_signing_img_ids() {
        return photo_signing_img_ids;
    }

    public String getPremium_price() {
        return premium_price;
    }

    public String getPremium_type_text() {
        return premium_type_text;
    }

    /**
     * Returns the stored Object unchanged; its runtime type is whatever the setter received.
     */
    public Object getProvider_address() {
        return provider_address;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public Object getProvider_location() {
        return provider_location;
    }

    public String getProvider_mobile() {
        return provider_mobile;
    }

    public String getProvider_name() {
        return provider_name;
    }

    public String getProvider_photo() {
        return provider_photo;
    }

    public String getProvider_star() {
        return provider_star;
    }

    public String getRange_init_price() {
        return range_init_price;
    }

    public String getRange_init_text() {
        return range_init_text;
    }

    public String getRobbed_time() {
        return robbed_time;
    }

    public int getSpend_time() {
        return spend_time;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getStart_linkman() {
        return start_linkman;
    }

    public String getStart_location() {
        return start_location;
    }

    public String getStart_mobile() {
        return start_mobile;
    }

    /**
     * Returns the int strategy; read getStrategy_text for the label shown with it.
     */
    public int getStrategy() {
        return strategy;
    }

    public String getStrategy_text() {
        return strategy_text;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getTruck_status() {
        return truck_status;
    }

    public String getTruck_type() {
        return truck_type;
    }

    public String getUse_time() {
        return use_time;
    }

    /**
     * Keeps the caller's list, so later changes to that list show through this bean.
     */
    public void setAdded_service(List<String> added_service) {
        this.added_service = added_service;
    }

    public void setAmount_payable(String amount_payable) {
        this.amount_payable = amount_payable;
    }

    /**
     * Writes the deprecated begin_time; use_time is a separate field and is not updated.
     */
    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public void setCan_call(int can_call) {
        this.can_call = can_call;
    }

    public void setCan_evaluate(String can_evaluate) {
        this.can_evaluate = can_evaluate;
    }

    public void setCancel_time(String cancel_time) {
        this.cancel_time = cancel_time;
    }

    public void setCancel_type(String cancel_type) {
        this.cancel_type = cancel_type;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCard_price(String card_price) {
        this.card_price = card_price;
    }

    /**
     * Accepts any object, including null, with no type check.
     */
    public void setContent(Object content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public void setEnd_linkman(String end_linkman) {
        this.end_linkman = end_linkman;
    }

    public void setEnd_location(String end_location) {
        this.end_location = end_location;
    }

    public void setEnd_mobile(String end_mobile) {
        this.end_mobile = end_mobile;
    }

    /**
     * Stores the given evaluation instance; passing null clears it.
     */
    public void setEvaluate(EvaluateBean evaluate) {
        this.evaluate = evaluate;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }

    public void setKm_price(String km_price) {
        this.km_price = km_price;
    }

    public void setKm_price_text(String km_price_text) {
        this.km_price_text = km_price_text;
    }

    public void setMust_photo_receipt(int must_photo_receipt) {
        this.must_photo_receipt = must_photo_receipt;
    }

    public void setMust_photo_signing(int must_photo_signing) {
        this.must_photo_signing = must_photo_signing;
    }

    public void setMust_sms_signing(int must_sms_signing) {
        this.must_sms_signing = must_sms_signing;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public void setOrder_distance(int order_distance) {
        this.order_distance = order_distance;
    }

    public void setOrder_distance_text(String order_distance_text) {
        this.order_distance_text = order_distance_text;
    }

    public void setOrder_img_ids(List<OrderImgIdsBean> order_img_ids) {
        this.order_img_ids = order_img_ids;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_remark(String order_remark) {
        this.order_remark = order_remark;
    }

    public void setOrder_sms_code(String order_sms_code) {
        this.order_sms_code = order_sms_code;
    }

    /**
     * Stores any int; no range of valid statuses is checked here.
     */
    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setPayment_time(String payment_time) {
        this.payment_time = payment_time;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    /**
     * Stores the list reference as given; a null argument leaves the field null.
     */
    public void setPhoto_receipt_img_ids(List<PhotoReceiptIdsBean> photo_receipt_img_ids) {
        this.photo_receipt_img_ids = photo_receipt_img_ids;
    }

    public void setPhoto_signing_img_ids(List<PhotoSingingImgIdsBean> photo_signing_img_ids) {
        this.photo_signing_img_ids = photo_signing_img_ids;
    }

    public void setPremium_price(String premium_price) {
        this.premium_price = premium_price;
    }

    public void setPremium_type_text(String premium_type_text) {
        this.premium_type_text = premium_type_text;
    }

    public void setProvider_address(Object provider_address) {
        this.provider_address = provider_address;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public void setProvider_location(Object provider_location) {
        this.provider_location = provider_location;
    }

    public void setProvider_mobile(String provider_mobile) {
        this.provider_mobile = provider_mobile;
    }

    public void setProvider_name(String provider_name) {
        this.provider_name = provider_name;
    }

    public void setProvider_photo(String provider_photo) {
        this.provider_photo = provider_photo;
    }

    public void setProvider_star(String provider_star) {
        this.provider_star = provider_star;
    }

    public void setRange_init_price(String range_init_price) {
        this.range_init_price = range_init_price;
    }

    public void setRange_init_text(String range_init_text) {
        this.range_init_text = range_init_text;
    }

    public void setRobbed_time(String robbed_time) {
        this.robbed_time = robbed_time;
    }

    public void setSpend_time(int spend_time) {
        this.spend_time = spend_time;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public void setStart_linkman(String start_linkman) {
        this.start_linkman = start_linkman;
    }

    public void setStart_location(String start_location) {
        this.start_location = start_location;
    }

    public void setStart_mobile(String start_mobile) {
        this.start_mobile = start_mobile;
    }

    /**
     * Takes an int, so a string strategy from the create-order bean would have to be parsed before
     * it could be stored here.
     */
    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public void setStrategy_text(String strategy_text) {
        this.strategy_text = strategy_text;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public void setTruck_status(String truck_status) {
        this.truck_status = truck_status;
    }

    public void setTruck_type(String truck_type) {
        this.truck_type = truck_type;
    }

    /**
     * Writes use_time, the same field that the create-order bean reaches through its service_time
     * accessors.
     */
    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }
}
