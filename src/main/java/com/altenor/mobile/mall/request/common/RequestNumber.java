/*
 * Catalogue of backend requests, in which each constant pairs a number with the endpoint URL and
 * the method string sent to it. Endpoints are grouped by host and path, and many constants share
 * one URL, so within a group only method() tells requests apart. Constructors chain from one to
 * three arguments and fill whatever is left out with null, so number-only constants carry no
 * endpoint at all. The accessors return these three stored values; nothing here maps a number back
 * to its constant.
 */
package com.altenor.mobile.mall.request.common;

/**
 * Constants are listed in ascending number order, but number() is separate from ordinal():
 * ordinals run from zero without gaps, while numbers start at 1 and skip values such as 71, 77 and
 * 210.
 */
public enum RequestNumber {
    // 首页信息请求topicType: 0首页页面，1默认页面(删除)
    HOME_INFO(1, "http://api.broker.shop.example/home/0/index", "com.sofagou.mall.home.info.get"),
    /**
     * Shares its URL with HOME_INFO, and the two differ only in the method string, as do the other
     * home entries at 6 and 50.
     */
    HOME_ADS(2, "http://api.broker.shop.example/home/0/index", "com.sofagou.mall.home.ads.get"),
    /**
     * Opens the category group on the catelogy path; entries 10, 11 and 12 reuse this same URL.
     */
    CATELOGY_LIST(3, "http://api.broker.shop.example/catelogy/0/index", "com.sofagou.mall.catelogy.list.get"),
    /**
     * Points at a static JSON file on a CDN host instead of an index endpoint; CATEGORY_GET at 101
     * repeats this method string with a different host.
     */
    @Deprecated
    CATELOGY_ALL(4, "http://cdn.ftp.tvmall.example/json/category.json", "com.sofagou.mall.catelogy.all.get"),
    /**
     * Topic path URL, shared with entries 13, 14, 15 and 45.
     */
    TOPIC_LIST(5, "http://api.broker.shop.example/topic/0/index", "com.sofagou.mall.topic.list.get"),
    HOME_PRODUCT_LIST(6, "http://api.broker.shop.example/home/0/index", "com.sofagou.mall.home.product.list.get"),
    VIDEO_RECOMMEND_LIST(7, "http://api.broker.shop.example/video/0/index", "com.sofagou.mall.video.recommend.list.get"),//删除
    VIDEO_LIST(8, "http://api.broker.shop.example/video/0/index", "com.sofagou.mall.video.list.get"),//删除
    /**
     * System path URL, also used by SYS_TIME_STAMP at 59 and START_INIT at 70.
     */
    SYS_INIT(9, "http://api.broker.shop.example/sys/0/index", "com.sofagou.mall.sys.init"),//APK更新
    CATELOGY_ADS_LIST(10, "http://api.broker.shop.example/catelogy/0/index", "com.sofagou.mall.catelogy.ads.list.get"),
    @Deprecated
    CATELOGY_PRODUCT_LIST(11, "http://api.broker.shop.example/catelogy/0/index", "com.sofagou.mall.catelogy.product.list.get"),
    CATELOGY_FILTER_CONDITIONS_LIST(12, "http://api.broker.shop.example/catelogy/0/index", "com.sofagou.mall.catelogy.filterConditions.list.get"),
    TOPIC_RECOMMEND_LIST(13, "http://api.broker.shop.example/topic/0/index", "com.sofagou.mall.topic.recommend.list.get"),
    TOPIC_CATALOG_LIST(14, "http://api.broker.shop.example/topic/0/index", "com.sofagou.mall.topic.catalog.list.get"),
    @Deprecated
    TOPIC_PRODUCT_LIST(15, "http://api.broker.shop.example/topic/0/index", "com.sofagou.mall.topic.product.list.get"),
    /**
     * Built with the one-argument constructor, so url() and method() both return null; code that
     * builds a request from a constant has to check for that first.
     */
    @Deprecated
    PRODUCT(16),//搜索
    @Deprecated
    PRODUCT_DETAIL(17, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.detail.get"),
    /**
     * Number-only as well, so its url() and method() are null.
     */
    PRODUCT_RECOMMEND_LIST(18),//删除
    /**
     * Every later product-path entry (20, 35, 46, 58, 60, 62, 63, 66) shares this URL, as
     * PRODUCT_DETAIL at 17 does.
     */
    PRODUCT_COLLECT_SET(19, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.collect.set"),
    PRODUCT_COLLECT_IS_COLLECT(20, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.collect.isCollect"),
    /**
     * User path URL, shared by 22, 28, 29, 49, 52, 56, 57, 72 and 73.
     */
    USER_INFO(21, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.info.get"),
    USER_MEMBER(22, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.member.get"),
    @Deprecated
    COLLECT_LIST(23, "http://api.broker.shop.example/collect/0/index", "com.sofagou.mall.collect.list.get"),
    /**
     * Order path URL, shared by 25, 26, 27, 34, 53, 55, 75, 76 and 78.
     */
    ORDER_LIST(24, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.list.get"),
    ORDER_INFO(25, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.info.get"),
    ORDER_DETAIL(26, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.detail.get"),
    ORDER_SUBMIT(27, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.handle.submit"),
    USER_ADDRESS_LIST_GET(28, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.address.list.get"),
    USER_ADDRESS_SET(29, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.address.set"),
    MESSAGE_LIST(30, "http://api.broker.shop.example/message/0/index", "com.sofagou.mall.message.list.get"),
    MESSAGE_READ(31, "http://api.broker.shop.example/message/0/index", "com.sofagou.mall.message.read"),
    /**
     * Host lacks the api. prefix, unlike SMS_SERVICE_CODE at 48, which uses the same sms-service
     * path on the api host.
     */
    SMS_SUBMIT(32, "http://broker.shop.example/sms-service/0/index", "com.sofagou.mall.sms-service.submit"),//已过期
    /**
     * Number-only: url() and method() are null.
     */
    SMS_DELIVER(33),//已过期com.sofagou.mall.sms-service.deliver
    ORDER_STATUS_POST(34, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.status.post"),
    PRODUCT_IS_EXIST(35, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.isExist"),
    /**
     * Built with the two-argument constructor, so url() is set but method() returns null; the
     * three pay-online entries differ by their last path segment (index, confirm, callback)
     * instead.
     */
    PAY_ONLINE_INDEX(36, "http://api.broker.shop.example/pay-online/0/index"),//已过期com.sofagou.mall.pay-online.index.get
    PAY_ONLINE_CONFIRM(37, "http://api.broker.shop.example/pay-online/0/confirm"),//已过期com.sofagou.mall.pay-online.calling.confirm
    PAY_ONLINE_CALLBACK(38, "http://api.broker.shop.example/pay-online/0/callback"),//已过期com.sofagou.mall.pay-online.alipay.callback
    /**
     * Entries 39 to 41 are number-only, with null url() and method().
     */
    @Deprecated
    USER_GUESS_SUBMIT(39),//已过期com.sofagou.mall.user.xinfu.guess
    @Deprecated
    GAME_INFO_LIST(40),//已过期com.sofagou.mall.game.info.list.get
    @Deprecated
    USER_PRIZE(41),//已过期com.sofagou.mall.user.prize.get
    /**
     * Also on the broker host without the api. prefix, under a qr-code path.
     */
    GENERATE_SERVICE(42,"http://broker.shop.example/qr-code/0/index","com.sofagou.mall.qr-code.generate"),//电子码已过期com.sofagou.mall.code.generate
    /**
     * Entries 43 and 44 are number-only; both the URL and method accessors return null.
     */
    ADS_PUSH_CHANNEL(43),//IPTV登录已过期com.uni360.mall.ads.push.channel.login
    ADS_PUSH_ADS_INFO(44),//IPTV消息列表已过期com.sofagou.mall.message.list.get
    TOPIC_RECOMMEND_PAGE(45, "http://api.broker.shop.example/topic/0/index", "com.sofagou.mall.topic.recommend.page.get"),
    PRODUCT_STOCK_GET(46, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.stock.get"),
    ACTIVITY_GLOBAL(47),//全局弹出对话框已过期 com.sofagou.mall.activity.global.get
    SMS_SERVICE_CODE(48, "http://api.broker.shop.example/sms-service/0/index", "com.sofagou.mall.sms-service.code"),
    USER_BIND_PHONE(49, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.bind.phone"),
    /**
     * Fourth constant on the home URL, alongside 1, 2 and 6.
     */
    HOME_INIT_ALL(50, "http://api.broker.shop.example/home/0/index", "com.sofagou.mall.home.init.all"),//加载首页，弹出对话框
    USER_PREPAID_CARD_ACTIVATE(51),
    USER_BALANCE(52, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.balance"),
    ORDER_CHANGE_PAYTYPE(53, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.change.paytype"),
    ORDER_BALANCE_PAY(54),//余额支付已过期com.sofagou.mall.user.balance
    ORDER_HANDLE_POST(55, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.handle.post"),//确认收货
    USER_ADDRESS_DEFAULT_SET(56, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.address.default.set"),//设置默认地址
    USER_BIND_NEW_PHONE(57, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.bind.new.phone"),//更换手机号码
    PRODUCT_VIRTUAL_PRODUCT(58, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.virtualproduct.get"),//获取虚拟商品信息
    SYS_TIME_STAMP(59, "http://api.broker.shop.example/sys/0/index", "com.sofagou.mall.sys.timestamp.get"),//获取系统时间
    PRODUCT_COUPONCODE_CHECK(60, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.couponcode.check"),//检查代金券代码是否可用
    /**
     * Layout path URL, shared with LAYOUT_VIEW_PAGE at 67.
     */
    LAYOUT_PAGE(61, "http://api.broker.shop.example/layout/0/index", "com.sofagou.mall.layout.page.get"),//获取首页主题列表
    PRODUCT_BROWSE_REPORTED(62, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.browse.reported"),//创建用户足迹
    PRODUCT_BROWSE_INFO(63, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.browse.info.get"),//获取用户足迹列表
    ADS_POPUPVIEW(64, "http://api.broker.shop.example/ads/0/index", "com.sofagou.mall.ads.popupview.get"),//获取弹出视图
    GLOBAL_INTER_URL(65, "http://api.broker.shop.example/global/0/index", "com.sofagou.mall.global.inter.url"),//全局布局URL生成器
    COUPONCODE_CHECK_SERVICE(66, "http://api.broker.shop.example/product/0/index", "com.sofagou.mall.product.couponcode.check.service"),//检查服务代金券代码是否可用
    LAYOUT_VIEW_PAGE(67, "http://api.broker.shop.example/layout/0/index", "com.sofagou.mall.layout.view.page.get"),//获取页面
    //promotionType促销类型（SINGLIE 单品折扣 FULFIL 满件优惠 FULLCUT 满减优惠FULLFREE 包邮  ）
    PROMOTION_PRODUCT_LIST(68, "http://api.broker.shop.example/promotion/0/index", "com.sofagou.mall.promotion.product.list.get"),
    /**
     * Shares the promotion URL with PROMOTION_PRODUCT_LIST at 68 and differs only by method
     * string.
     */
    PROMOTION_INFO(69, "http://api.broker.shop.example/promotion/0/index", "com.sofagou.mall.promotion.info.list.get"),
    /**
     * Its method string lacks the mall segment that SYS_INIT and SYS_TIME_STAMP carry, though all
     * three use the same system URL.
     */
    START_INIT(70, "http://api.broker.shop.example/sys/0/index", "com.sofagou.sys.start.init"),//加载头像和界面启动时的请求
    /**
     * Number 71 is assigned to no constant; numbering jumps from 70 to 72.
     */
    ADD_NEW_ADDRESS(72, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.add.new.address"),//添加地址
    AREA_LIST(73, "http://api.broker.shop.example/user/0/index", "com.sofagou.mall.user.area-info.get"),//获取省市地区列表
    PHONE_TOPIC_INFO(74),
    UBIT_ORDER_SUBMIT(75, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.ubit.submit"),//优币商品下单
    WX_ID(76, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.pay.wechat.app.prepayid.get"),//获取微信预支付ID
    /**
     * Number 77 is not assigned; numbering goes from 76 to 78.
     */
    ORDER_DELETE(78, "http://api.broker.shop.example/order/0/index", "com.sofagou.mall.order.delete"),//订单删除
    //云存储地址
    CATEGORY_GET(101, "http://blob.shop.example/json/category.json", "com.sofagou.mall.catelogy.all.get"),

    /**
     * 新SKU接口
     */
    PRODUCT_LIST_GET(102,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.list.get"),//获取全部商品
    /**
     * Entries 102 to 113 all share one open index URL on the sku host and are told apart by method
     * string alone.
     */
    PRODUCT_AREA_STOCK(103,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.area.stock.get"),//获取商品区域化库存
    PRODUCT_STOCK_LIST(104,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.stock.list.get"),//全国库存及全部省级库存
    CATEGORY_PRODUCT_PAGE(105,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.category.product.page.get"),//商品列表
    CATEGORY_PRODUCT_FILTER_LIST(106,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.category.filter.list.get"),//分类分页筛选菜单列表
    PRODUCT_PRICE_LIST(107,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.price.list.get"),//全部商品sku信息，所有渠道价格信息
    PRODUCT_SKU_SIZE(108,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.sku.size.get"),//商品大小列表
    PRODUCT_SKU_COLOR(109,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.sku.color.get"),//商品颜色列表
    PRODUCT_DETAIL_GET(110,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.detail.get"),//获取商品详情，适用于整个购买路径
    PRODUCT_SYNCHRO_INFO(111,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.synchro.info.get"),//商品同步信息
    PRODUCT_PRICE_REPORT(112,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.price.report"),//商品已上报价格列表
    PRODUCT_STOCK_REPORT(113,"http://api.skubase.shop.example/open/0/index","com.sofagou.skubase.product.area.stock.report"),//商品已上报库存列表

    /**
     * 新CRM接口
     */
    CRM_USER_ADDRESS_GET(201,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.address.get"),//获取用户地址列表
    /**
     * Entries 201 to 219 share one open index URL on the CRM host.
     */
    CRM_USER_ADDRESS_SET(202,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.address.set"),//请求新增或更新收货地址
    CRM_USER_DEFAULT_ADDRESS_SET(203,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.default.address.set"),//设置默认地址

    CRM_USER_BALANCE_GET(204,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.balance.get"),//获取用户余额
    CRM_USER_MACHINE_GET(205,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.userMachine.get"),//获取用户机卡对列表

    CRM_USER_MESSAGE_PAGE(206,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.message.page.get"),//消息列表分页获取
    CRM_USER_COLLECT_PAGE(207,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.collect.page.get"),//获取用户收藏列表分页
    CRM_USER_COLLECT_SET(208,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.collect.set"),//修改收藏状态
    CRM_USER_LOCATION_GET(209,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.location.get"),//用户位置查询

    CRM_USER_UBIT_GET(211,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.ubit.account.get"),//优币账户信息查询
    CRM_USER_REGISTER(215,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.register"),//用户注册
    CRM_USER_RESET_PASSWORD(216,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.reset"),//重置用户密码

    CRM_USER_LOGIN(217,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.login"),//用户登录
    CRM_USER_LOGOUT(218,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.user.logout"),//用户登出
    UBIT_RECHARGE(219,"http://api.crm.shop.example/open/0/index","com.sofagou.crm.ubit.code.recharge"),//充值

    /**
     * 门店接口
     */
    STORE_BASE_INFO(301,"http://api.broker.shop.example/store/0/index","com.sofagou.store.base.info.get"),//获取门店基本信息接口
    /**
     * Entries 301 to 303 share the store path on the broker api host.
     */
    STORE_GOODS_PAGE(302,"http://api.broker.shop.example/store/0/index","com.sofagou.store.goods.page.get"),//根据门店id获取产品列表
    STORE_CATEGORY_ALL(303,"http://api.broker.shop.example/store/0/index","com.sofagou.store.category.all.get"),//获取店铺全部分类

    /**
     * 公共接口（短信验证码）
     */
    SMS_CODE_GET(310,"http://sms.shop.example/open/0/index","com.sofagou.sms.valicode"),//获取验证码
    /**
     * Sentinel built with Integer.MAX_VALUE and null url() and method(); its number exceeds every
     * other number here, and as the last constant it has the highest ordinal.
     */
    MAX(Integer.MAX_VALUE);

    /**
     * Request identifier set once at construction; no code checks uniqueness, though each value
     * declared here differs.
     */
    private final int number;
    /**
     * Endpoint address; null for constants built with the one-argument constructor.
     */
    private final String url;
    /**
     * Method string sent with the request; null for constants built with one or two arguments.
     */
    private final String method;

    /**
     * Passes a null URL to the two-argument constructor, which in turn passes a null method.
     */
    RequestNumber(int number) {
        this(number, null);
    }

    /**
     * Passes a null method on to the three-argument constructor.
     */
    RequestNumber(int number, String url) {
        this(number, url, null);
    }

    /**
     * Only constructor that assigns fields; the other two funnel into it, so each field is set
     * exactly once and then fixed by final.
     */
    RequestNumber(int number, String url, String method) {
        this.number = number;
        this.url = url;
        this.method = method;
    }

    public int number() {
        return number;
    }

    public String url() {
        return url;
    }

    /**
     * Null for number-only entries and for URL-only ones such as PAY_ONLINE_CONFIRM.
     */
    public String method() {
        return method;
    }
}
