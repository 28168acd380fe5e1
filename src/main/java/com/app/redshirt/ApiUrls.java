/*
 * Keeps the app's server endpoint addresses as static strings. Each is built once at class load by
 * appending an endpoint path to one of two prefixes, baseUrl or rootUrl. Only those two prefixes
 * pass through server(), which lets the JVM system property redshirt.server replace the host.
 * Every other address is concatenated from them afterwards, so the replacement carries through to
 * all of them. The strings are fixed when the class initializes, so setting the property or
 * reassigning a prefix later leaves the built addresses unchanged. The class also holds a few
 * global boolean flags and string keys with fixed starting values.
 */
package com.app.redshirt;

/**
 * Every member is static, so all values are shared across the process and read through the class
 * name.
 */
public class ApiUrls {

    /**
     * Static fields initialize in textual order, so baseUrl and rootUrl must stay above every
     * field that concatenates them; a field moved above this line would read null and build a
     * string such as "nullappLogin". With redshirt.server set to a value P, baseUrl becomes P
     * followed by "app/api/", and loginUrl becomes P followed by "app/api/appLogin".
     */
    public static String baseUrl = server("https://www.service-host.example/app/api/");
    /**
     * Goes through the same host replacement as baseUrl, but addresses built on it lack the
     * "app/api/" segment, so checkAppUpdateUrl, for example, is the root plus
     * "userApp/checkAPPIsUpdate".
     */
    public static String rootUrl = server("https://www.service-host.example/");


    /**
     * Has no initializer, so it holds null until some code assigns it, and unlike the fields below
     * it is not derived from baseUrl.
     */
    public static String pendingBaseUrl;

    //绑定微信
    public static String bindWeChatUrl = baseUrl + "appBindingWeChat";
    //发送验证码
    public static String sendMobileCodeUrl = baseUrl + "sendMobileCode";
    //登录
    public static String loginUrl = baseUrl + "appLogin";
    //注册
    public static String registerUrl = baseUrl + "appRegister";
    //校验店铺信息
    public static String checkShopInfoAuthUrl = baseUrl + "checkShopInfoAuth";
    //用户中心、取标签数量
    public static String userCenterUrl = baseUrl + "userCenter";
    //获取店铺信息（个人信息）
    public static String getShopDetailInfoUrl = baseUrl + "getShopDetailInfo";
    //修改手机号
    public static String modifyMobileUrl = baseUrl + "modifyMobile";
    //修改登录密码
    public static String modifyPasswordUrl = baseUrl + "modifyPassword";
    //新增店铺子账号
    public static String installOtherPhoneUrl = baseUrl + "installOtherPhone";
    //注销操作
    public static String cancellationUrl = baseUrl + "cancellation";

    //修改红卡密码
    public static String modifyRedCardPasswordUrl = baseUrl + "modifyRedCardPassword";


    //学习中心
    public static String userLearningCenterUrl = baseUrl + "userLearningCenter";
    //查询题目
    public static String findQuestionListUrl = baseUrl + "findQuestionList";
    //添加考试记录
    public static String insertExamRecordUrl = baseUrl + "insertExamRecord";


    //查询APP 首页滚动信息
    public static String findBannerListUrl = baseUrl + "findBannerList";
    //待报价、分派列表
    public static String findOrderListByPageUrl = baseUrl + "findOrderListByPage";
    //历史报价列表
    public static String findHistoryQuoteOrderByPageUrl = baseUrl + "findHistoryQuoteOrderByPage";
    //企业内容详情
    public static String findEntreOrderDetailUrl = baseUrl + "findEntreOrderDetail";
    //订单报价
    public static String orderQuoteUrl = baseUrl + "orderQuote";

    //查询机构下所有维修工列表
    public static String findWorkerListUrl = baseUrl + "findWorkerList";
    //订单预约分派
    public static String orderAppointmentDispatchUrl = baseUrl + "orderAppointmentDispatch";
    //订单预约失败
    public static String orderAppointmentFailUrl = baseUrl + "orderAppointmentFail";

    /*************************
     * 订单模块 start
     *************************/
    //订单提货
    public static String orderPickupUrl = baseUrl + "orderPickup";
    //发送验证码
    public static String sendOrderCheckCodeUrl = baseUrl + "sendOrderCheckCode";
    //发送电子签名邀请链接
    public static String sendElectronicsSignUrl = baseUrl + "sendElectronicsSign";
    //订单店内维修完成
    public static String orderCustomerFinishUrl = baseUrl + "orderCustomerFinish";
    //订单客户已完成
    public static String orderDotFinishUrl = baseUrl + "orderDotFinish";
    //提醒客户服务完成
    public static String customerSayUrl = baseUrl + "customerSay";


    /*************************
     * 订单模块 end
     *************************/

    //查询服务进度统计数据
    public static String findEntreOrderStatisticsByStatusUrl = baseUrl + "findEntreOrderStatisticsByStatus";
    //订单月结算总数据查询
    public static String findEntreOrderStatisticsByMonthUrl = baseUrl + "findEntreOrderStatisticsByMonth";
    //订单日完结汇总
    public static String findEntreOrderStatisticsByDateUrl = baseUrl + "findEntreOrderStatisticsByDate";
    //首页待报价数量
    public static String findQuoteOrderByPageUrl = baseUrl + "findQuoteOrderByPage";
    //首页待分派数量
    public static String findWaitDispatchStatisticsByArrivalUrl = baseUrl + "findWaitDispatchStatisticsByArrival";
    //未读取消息统计
    public static String unreadMessageStatisticsUrl = baseUrl + "unreadMessageStatistics";
    //信息列表
    public static String findMessageListByPageUrl = baseUrl + "findMessageListByPage";

    //积分商城
    public static String findIntegralGoodsByPageUrl = baseUrl + "findIntegralGoodsByPage";

    //提交申述
    public static String submitAppealUrl = baseUrl + "submitAppeal";
    //查询申述详情
    public static String findAppealDetailUrl = baseUrl + "findAppealDetail";

    //上传图片到OSS
    public static String uploadImgUrl = baseUrl + "uploadImg";
    /**
     * Adds a "batch/" path segment under baseUrl, so it yields baseUrl plus "batch/uploadImg"
     * rather than a sibling of uploadImgUrl's path.
     */
    public static String batchUploadImgUrl = baseUrl + "batch/uploadImg";

    //帮助中心
    public static String helpCenterUrl = baseUrl + "helpCenter";

    //查询帮助列表
    public static String findProblemListUrl = baseUrl + "findProblemList";
    //查询问题详细描述
    public static String findProblemDetailUrl = baseUrl + "findProblemDetail";
    //问题帮助计算
    public static String updateProblemHelpCountUrl = baseUrl + "updateProblemHelpCount";


    /****************************************
     * 异常订单模块 start
     ****************************************/
    //异常待分派订单查询
    public static String findWaitDispatchOrderListsByPageUrl = baseUrl + "findWaitDispatchOrderListsByPage";
    //退款订单统计查询
    public static String findRefundOrderByPageUrl = baseUrl + "findRefundOrderByPage";
    //退款订单统计
    public static String findRefundOrderStatisticsUrl = baseUrl + "findRefundOrderStatistics";
    //理赔订单列表查询
    public static String findClaimsOrderListByPageUrl = baseUrl + "findClaimsOrderListByPage";
    //理赔订单统计
    public static String findClaimsOrderStatisticsUrl = baseUrl + "findClaimsOrderStatistics";
    //查询问题订单数据列表
    public static String findProblemOrderListByPageUrl = baseUrl + "findProblemOrderListByPage";
    //异常统计查询
    public static String findExceptionStatisticsUrl = baseUrl + "findExceptionStatistics";
    //查询订单完结统计
    public static String findFinishedOrderStatisticsUrl = baseUrl + "findFinishedOrderStatistics";
    //查询订单完结列表
    public static String findFinishedOrderByPageUrl = baseUrl + "findFinishedOrderByPage";
    //查询已结款订单列表
    public static String findSettledOrderByPageUrl = baseUrl + "findSettledOrderByPage";
    /****************************************
     * 异常订单模块 end
     ****************************************/

    //维修工平台抢单
    public static String orderGrabUrl = baseUrl + "orderGrab";
    //维修工订单备注
    public static String orderRemarksUrl = baseUrl + "orderRemarks";
    //异常订单操作-放弃服务
    public static String orderAbandonUrl = baseUrl + "orderAbandon";


    //店铺消息设置查询
    public static String findShopMessageInfoUrl = baseUrl + "findShopMessageInfo";
    //店铺消息设置修改
    public static String setShopMessageInfoUrl = baseUrl + "setShopMessageInfo";


    //快递公司查询
    public static String findLogisticsCompanyUrl = baseUrl + "findLogisticsCompany";

    //根据订单id查询聊天记录
    public static String findChatRecordByPageUrl = baseUrl + "findChatRecordByPage";

    //退款订单确认
    public static String handleRefundOrderConfirmUrl = baseUrl + "handleRefundOrderConfirm";
    //退款订单拒绝
    public static String handleRefundOrderRefuseUrl = baseUrl + "handleRefundOrderRefuse";
    //退款订单详情
    public static String findRefundOrderDetailUrl = baseUrl + "findRefundOrderDetail";
    //查询待操作服务单数
    public static String findWaitServiceStatisticsUrl = baseUrl + "findWaitServiceStatistics";
    //投诉订单统计
    public static String findComplainOrderStatisticsUrl = baseUrl + "findComplainOrderStatistics";


    //请求刷脸单据
    public static final String getRPBasicTokenUrl = baseUrl + "getRPBasicToken";
    //请求刷脸结果
    public static final String getStatusCodeUrl = baseUrl + "getStatusCode";
    //刷脸确认投诉订单（支付保证金）
    public static final String confirmComplainUrl = baseUrl + "confirmComplain";
    //退出登录
    public static final String appLoginOutUrl = baseUrl + "appLoginOut";
    //根据订单id维修工列表
    public static final String findWorkerListByPageUrl = baseUrl + "findWorkerListByPage";
    //根据申诉订单
    public static final String findComplainOrderListByPageUrl = baseUrl + "findComplainOrderListByPage";
    //获取账户设置信息
    public static final String findShopAccountInfoUrl = baseUrl + "findShopAccountInfo";
    //修改账户信息
    public static final String saveShopAccountInfoUrl = baseUrl + "saveShopAccountInfo";
    //查询签到信息
    public static final String findUserSignInfoUrl = baseUrl + "findUserSignInfo";
    //查询签到月记录
    public static final String findUserSignListUrl = baseUrl + "findUserSignList";
    //维修工签到
    public static final String userSignUrl = baseUrl + "userSign";

    //获取首页信息（未读订单历史，未读消息，维修工等几个数量）
    public static final String indexMessageUrl = baseUrl + "indexMessage";
    //查询店铺站内信信息
    public static final String findShopStationInfoUrl = baseUrl + "findShopStationInfo";
    //根据维修工id查询对应的未读对话信息
    public static final String findChatUnreadListByPageUrl = baseUrl + "findChatUnreadListByPage";
    //修改对话为已读
    public static final String updateMessageReadUrl = baseUrl + "updateMessageRead";
    //红卡订单核对
    public static final String checkEntreOrderInfoUrl = baseUrl + "checkEntreOrderInfo";
    //设置到店
    public static final String setArrivalUrl = baseUrl + "setArrival";
    //修改子账户(或修改自己信息)
    public static final String updateShopUserInfoUrl = baseUrl + "updateShopUserInfo";

    //APP版本检查
    public static final String checkAppUpdateUrl = rootUrl + "userApp/checkAPPIsUpdate";

    //查看预约记录和修改预约记录
    public static final String findAppointmentRecordUrl = baseUrl + "findAppointmentRecord";

    //查询退款记录
    public static final String findRefundOrderRecordListUrl = baseUrl + "findRefundOrderRecordList";

    //重置密码
    public static final String modifyResetPasswordUrl = baseUrl + "modifyResetPassword";

    /**
     * Final, like the fields around it, so the address is fixed at class load and cannot be
     * reassigned; the non-final fields elsewhere can be overwritten, but any field already built
     * from them keeps the old value.
     */
    public static final String updateMessageReadAllUrl = baseUrl + "updateMessageReadAll";

    /**
     * Built the same way as its neighbour, baseUrl plus the endpoint name with no separator added,
     * because baseUrl ends in "/" whether or not the host was replaced.
     */
    public static final String updateAlreadyReadUrl = baseUrl + "updateAlreadyRead";

    //查询退货单及退货底单
    public static final String orderReturnInfoUrl = baseUrl + "orderReturnInfo";
    //工单维修工退货
    public static final String orderModifyWorkerUrl = baseUrl + "orderModifyWorker";

    //查询返修工单
    public static final String workOrderRecordsUrl = rootUrl + "appOrder/wo/records";
    //查询已发送工单
    public static final String workOrderRecordsSendUrl = rootUrl + "appOrder/wo/records/send";
    //查询待处理返修单(待处理、待结算、修回、异常订单)
    public static final String workOrderListUrl = rootUrl + "appOrder/wo/getWorkOrderList";
    //完结工单
    public static final String finishWorkOrderUrl = rootUrl + "appOrder/finish/work/order";

    //    添加返修单（给订单填坑）
    public static final String addWorkOrderUrl = rootUrl + "appOrder/addWorkOrder";

    //查看扣款后的保证金
    public static final String retreatGuaranteeMoneyUrl = rootUrl + "paymentApp/retreatGuaranteeMoney";

    //服务保证金
    public static String serveEarnestMoneyUrl = rootUrl + "appOrder/servearnestmoney";

    //查看我的钱包
    public static String checkMyWalletUrl = rootUrl.concat("walletApp/checkMyWallet");
    //查看钱包尾号详情
    public static String checkMyWalletTailUrl = rootUrl.concat("walletApp/checkMyWalletTail");

    //查看红豆尾号详情
    public static String checkMyRedBeanTailUrl = rootUrl.concat("walletApp/checkMyRedBeantail");

    //查询红卡信息
    public static String findRedcardMessageUrl = rootUrl.concat("walletApp/findRedcardMessage");
    /**
     * String.concat gives the same result here as the + operator used elsewhere, because rootUrl
     * is set above before this field initializes; concat would throw if rootUrl were null at that
     * point, where + would produce "null" text instead.
     */
    public static String startMentionNowUrl = rootUrl.concat("walletApp/startMentionNow");


    /**
     * Sits next to the rootUrl-based wallet addresses but is built on baseUrl, so its path
     * includes the "app/api/" segment.
     */
    public static String findEntreComplainRecordByPageUrl = baseUrl + "findEntreComplainRecordByPage";

    /**
     * A plain string key, not an address; it does not go through server() and is unaffected by the
     * host property.
     */
    public static String tabMsgKey = "tab_msg";
    /**
     * The boolean flags start as false and are non-final, so any code can switch them at runtime;
     * as plain static fields without volatile or locking, a change made on one thread is not
     * guaranteed to be seen promptly by another.
     */
    public static boolean debugLogEnabled = false;
    public static boolean updateChecked = false;
    public static boolean forceUpdateEnabled = false;
    public static boolean offlineModeEnabled = false;
    /**
     * Another fixed string key, held as a non-final field like tabMsgKey.
     */
    public static String currentPageKey = "current_page";
    public static boolean showGuideEnabled = false;

    /**
     * With the system property redshirt.server set (e.g. "http://127.0.0.1:8080/"), puts its value
     * in place of the API host and of the WeChat API host in url; otherwise returns url as given.
     */
    public static String server(String url) {
        // Read on every call, but the class only calls this while initializing, so the property
        // must be set before ApiUrls is first used for it to take effect.
        String server = System.getProperty("redshirt.server");
        // String.replace swaps every occurrence of the literal host prefix, trailing slash
        // included, and keeps the path after it, so P is glued straight onto "app/api/". P
        // therefore needs its own trailing slash: a P ending in ":8080" would give
        // ":8080app/api/". The second replace changes a url only if it contains that other host,
        // which neither url passed at class load does.
        return server == null ? url : url.replace("https://www.service-host.example/", server).replace("https://api.weixin.qq.com/", server);
    }
}
