/*
 * Holds constants only: the full class names of the pages a push can open, one broadcast action,
 * and the endpoint addresses the screens post to. Page names are built from one shared package
 * prefix, and endpoints from ApiConfig.apiV1 or ApiConfig.userApiDefault. Many constants are
 * second names for the same value, so both names open the same page or hit the same endpoint.
 * Because pushes compare and load pages by full class name, changing a page string changes what a
 * push opens and which screen counts as current. The class is never instantiated.
 */
package app.config;

/**
 * 接口地址、广播 action 和推送跳转的页面类名。
 * 页面类名是完整类名：推送按 Class.forName 打开页面，也按类名判断当前页面。
 */
public final class ApiUrls {

    /**
     * Private so the class is only used through its static constants.
     */
    private ApiUrls() {
    }

    // ===== 推送跳转的页面 =====
    private static final String ACTIVITY = "com.dalvera.user.activity.";

    // 帮买
    public static final String errandBuyWorkerTask = ACTIVITY + "dispatchOrder.HelpBuyOrderTaskActivity";
    /**
     * Paired with the task page above: a push about one errand order picks the task page while it
     * runs and the detail page otherwise, by class name.
     */
    public static final String errandBuyWorkerDetail = ACTIVITY + "dispatchOrder.HelpBuyOrderDetailActivity";
    /**
     * Alias: buyOrderActivity and errandBuyWorkerTask hold the same string, so a class-name
     * comparison against either one matches the same page.
     */
    public static final String buyOrderActivity = errandBuyWorkerTask;
    public static final String buyDetailActivity = errandBuyWorkerDetail;
    // 帮送
    public static final String errandSendWorkerTask = ACTIVITY + "dispatchOrder.HelpSendOrderTaskActivity";
    /**
     * Both send page names get aliases on the next two lines, so senders and receivers may use
     * either spelling.
     */
    public static final String errandSendWorkerDetail = ACTIVITY + "dispatchOrder.HelpSendOrderDetailActivity";
    public static final String sendTaskActivity = errandSendWorkerTask;
    public static final String sendDetailActivity = errandSendWorkerDetail;
    // 帮办
    public static final String errandHelperWorkerTask = ACTIVITY + "dispatchOrder.UserWorkOrderActivity";
    /**
     * The helper task page has an alias, but the detail page on the next line has only one name.
     */
    public static final String helperOrderActivity = errandHelperWorkerTask;
    /**
     * This is the only detail page whose name does not also appear as a worker constant.
     */
    public static final String helperDetailActivity = ACTIVITY + "dispatchOrder.UserWorkOrderDetails";
    // 商家：叫人取货的批次、订单进行中、详情、取消
    public static final String galraNixTmpWorker = ACTIVITY + "GalraNix.SearchShopActivity";
    /**
     * The batch page is the shop-search screen; both names hold the same class string.
     */
    public static final String batchActivity = galraNixTmpWorker;
    public static final String galraNixWorkerTask = ACTIVITY + "GalraNix.GalraNixOrderTaskActivity";
    /**
     * Alias of galraNixWorkerTask. The photo-order constant also points to this same page.
     */
    public static final String galraNixTaskActivity = galraNixWorkerTask;
    public static final String galraNixDetailActivity = ACTIVITY + "GalraNix.GalraNixOrderDetailActivity";
    /**
     * galraNixWorkerCancel, galraNixCancelActivity and galraNixPlatformCancel all resolve to this
     * one class.
     */
    public static final String galraNixWorkerCancel = ACTIVITY + "GalraNix.GalraNixOneKeyCancelActivity";
    public static final String galraNixCancelActivity = galraNixWorkerCancel;
    public static final String galraNixPlatformCancel = galraNixWorkerCancel;
    // 商家拍照下单
    public static final String bizPhotoWorker = galraNixWorkerTask;
    // 货车
    public static final String truckWorker = ACTIVITY + "trucks.trucksOrder.TrucksSendOrderTaskActivity";
    // 大客户
    public static final String majorWorker = ACTIVITY + "majorclient.order.MajorOrderTaskActivity";

    // ===== 广播 =====
    /** 商家、大客户批量支付用微信付款成功（WXPayEntryActivity 在 App.startCount == 8 时发出） */
    public static final String PAY_SUCCESS_ACTION = "DISPATCH_BATCH_PAID_WX";
    /**
     * Alias of PAY_SUCCESS_ACTION. Sender and receiver must use the identical string or the
     * broadcast is not delivered.
     */
    public static final String broadcastAction = PAY_SUCCESS_ACTION;

    // ===== 商家 =====
    public static final String GALRANIX_USER_INFO = ApiConfig.apiV1 + "user/get-biz-info";
    /** 是否看过引导页（guide）和当前叫人取货的状态（status：0 无，1 未支付，2 进行中） */
    public static final String GALRANIX_ORDER_STATUS = ApiConfig.apiV1 + "biz-send/order-status";
    /** 叫人取货：按数量生成批次，返回 batch_no */
    public static final String GALRANIX_CREATE_ORDER = ApiConfig.apiV1 + "biz-send/create-batch";
    public static final String BATCH_INFO = ApiConfig.apiV1 + "biz-send/batch-info";
    /**
     * Polled while a pickup batch is under way, alongside BATCH_INFO for the batch contents.
     */
    public static final String BATCH_STATUS = ApiConfig.apiV1 + "biz-send/batch-status";
    public static final String FINISH_GUIDE = ApiConfig.apiV1 + "biz-send/finish-guide";
    public static final String AGREE_ORDER = ApiConfig.apiV1 + "biz-send/user-cancel-flow";
    public static final String BIZ_SEND_ORDER_DETAIL = ApiConfig.apiV1 + "biz-send/user-detail";
    public static final String orderStatusUrl = ApiConfig.apiV1 + "biz-send/user-task";
    /**
     * Same endpoint as BIZ_SEND_ORDER_DETAIL under a second name.
     */
    public static final String orderDetailUrl = BIZ_SEND_ORDER_DETAIL;
    public static final String payOrderUrl = ApiConfig.apiV1 + "biz-send/pre-payment20";
    public static final String payByCardUrl = ApiConfig.apiV1 + "biz-send/card-payment";
    /**
     * Queried after a payment to read whether the order became paid.
     */
    public static final String fetchOrderStatusUrl = ApiConfig.apiV1 + "biz-send/pay-status";
    /** 商家店铺分类（type 1）；大客户（type 2）走 user/major-tag-index */
    public static final String majorTagIndexUrl = ApiConfig.apiV1 + "user/biz-tag-index";
    /**
     * Pairs with the tag index above: one reads the shop categories, this one saves the chosen
     * one.
     */
    public static final String majorUpdateTagUrl = ApiConfig.apiV1 + "user/biz-update-tag";
    /** 商家充值优惠套餐 */
    public static final String confirmRechargeUrl = ApiConfig.apiV1 + "wallet/biz-coupon-recharge";

    // ===== 保存的订单批量支付 =====
    public static final String PAY_INFO_URL = ApiConfig.apiV1 + "extra-order/pay-info";
    /**
     * The ORDER_ names on the next two lines are aliases of PAY_INFO_URL and PAY_SUBMIT_URL.
     */
    public static final String PAY_SUBMIT_URL = ApiConfig.apiV1 + "extra-order/pre-payment20";
    public static final String ORDER_PAY_INFO_URL = PAY_INFO_URL;
    public static final String ORDER_PAY_URL = PAY_SUBMIT_URL;
    public static final String MAJOR_PAY_INFO_URL = ApiConfig.apiV1 + "extra-order/pay-info-by-major";
    /**
     * Major-client counterparts of the pay-info and pre-payment endpoints, with their own paths.
     */
    public static final String MAJOR_PAY_URL = ApiConfig.apiV1 + "extra-order/pre-payment-by-major";
    /** 批量支付可用的卡券和选卡 */
    public static final String CARD_LIST = ApiConfig.apiV1 + "extra-order/card-list";
    /**
     * Used after CARD_LIST: the list offers the cards and this endpoint records the one picked.
     */
    public static final String SELECT_CARD = ApiConfig.apiV1 + "extra-order/select-card";

    // ===== 订单卡券 =====
    public static final String COUPON_LIST = ApiConfig.apiV1 + "coupon/order-card";
    /**
     * Applies a card returned by COUPON_LIST to an order.
     */
    public static final String APPLY_COUPON = ApiConfig.apiV1 + "coupon/use-card";

    // ===== 支付密码 =====
    public static final String SEND_SMS_CODE = ApiConfig.apiV1 + "security/pay-password-code";
    /**
     * Takes the code sent through SEND_SMS_CODE, so that request comes first.
     */
    public static final String SET_PAY_PWD = ApiConfig.apiV1 + "security/pay-password";

    // ===== 按 method 分发的 JSON 接口（同 ApiPaths） =====
    /** setup.modifypaypasswd */
    public static final String MODIFY_PAY_PWD = ApiConfig.userApiDefault + "Setup/index";
    /** validate.paypasswd */
    public static final String serviceUrl = ApiConfig.userApiDefault + "Payment/index";
    /** show.errand.subsidiary */
    public static final String errandSubsidiaryUrl = ApiConfig.userApiDefault + "Errand/index";
    /** get.protocol */
    public static final String baseUrl = ApiConfig.userApiDefault + "Document/index";
}
