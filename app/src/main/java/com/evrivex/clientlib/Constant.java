/*
 * Gathers the client library's shared values in one holder: integer result, operation and entity
 * codes, slash-separated label strings grouped by a leading path segment, parameter key names, a
 * pair of language codes, a port and a message delimiter. Nothing here computes anything, so each
 * value matters only as an exact spelling or number. Every member except the AES key is static
 * final, and the final String and int members are compile-time constants that javac copies into
 * every class that uses them.
 */
package com.evrivex.clientlib;

public class Constant {

    //AES固定密钥
    public static String AES_KEY = "AES_KEY_16_CHARS";

    /**
     * Because the port is a compile-time constant, a changed value reaches only classes that are
     * recompiled. It fits within the 16-bit port range of 0 to 65535.
     */
    public static final int SERVER_PORT = 35908;

    /**
     * The key name here is "label", while PARAM_LABEL below holds "label_keep", so the two
     * constants are not interchangeable.
     */
    public static final String LABEL = "label";
    /**
     * Result codes are 0 for failure and 1 for success. Neither equals an operation code (91–96)
     * or an entity code (21–28), so the three groups never collide by value.
     */
    public static final int INT_FAIL = 0;
    public static final int INT_SUCCESS = 1;
    /**
     * The operation codes run consecutively from 91 to 96, so a value v is one of these six
     * exactly when 91 <= v <= 96. Adding a seventh at 97 would widen that range.
     */
    public static final int INT_ADD = 91;
    public static final int INT_DELETE = 92;
    public static final int INT_QUERY = 93;
    public static final int INT_MODIFY = 94;
    public static final int INT_SORT = 95;
    public static final int INT_STATISTICS = 96;

    /**
     * Label values are slash-separated, with no leading or trailing slash. Strings compare by
     * exact characters, so an extra slash or a change of case yields a different label.
     */
    public static final String LABEL_CHECK_SERVER = "check/server";

    public static final String LABEL_CHECK_USER = "shop/check/user";
    /**
     * The language codes are lowercase, and the Chinese one carries the script subtag "hans", so
     * its value is "zh-hans" rather than the bare "zh".
     */
    public static final String LAN_EN = "en";
    public static final String LAN_ZH = "zh-hans";
    public static final String LABEL_SHOP_GET_LANGUAGE_SETTINGS = "shop/get/languageSettings";//获取语言设置列表
    public static final String LABEL_SHOP_GET_LANGUAGE_DETAILS = "shop/get/languageDetails";//获取语言设置详情
    public static final String LABEL_SHOP_GET_PRINTER_LIST = "shop/get/printerList";// 获取打印机列表
    public static final String LABEL_SHOP_UPDATE_PAYMENT_DEVICE = "shop/update/paymentDevice";// 更新支付设备
    public static final String PRINTER_CASE_CREATE = "print/case/create";//打印预览
    public static final String PRINTER_CASE_QUERY = "print/case/query";// 查询打印模板列表

    /**
     * The request and response labels share the "crossDevice/" prefix and differ only in their
     * final segment.
     */
    public static final String LABEL_CROSS_REQUEST = "crossDevice/request";//跨设备请求开始
    public static final String LABEL_CROSS_RESPONSE = "crossDevice/response";//跨设备请求结束

    /**
     * The entity codes run from 21 to 28 with no gaps, one per kind of item, and sit below the
     * operation codes 91–96.
     */
    public static final int LABEL_GOODS = 21;
    public static final int LABEL_CATEGORY = 22;
    public static final int LABEL_TAG = 23;
    public static final int LABEL_ATTR = 24;
    public static final int LABEL_FILE = 25;
    public static final int LABEL_ORDER = 26;
    public static final int LABEL_UPLOAD = 27;
    public static final int LABEL_DOWNLOAD = 28;


    /**
     * Category labels all begin with "category/". The query variants add a third segment
     * ("topMenu", "all", "id"), except for the plain "category/query".
     */
    public static final String LABEL_QUERY_TOP_MENU = "category/query/topMenu";//顶级目录查询
    public static final String LABEL_QUERY_CATEGORY = "category/query";//二级目录查询
    public static final String LABEL_QUERY_CATEGORY_ALL = "category/query/all";//查询全部目录
    public static final String LABEL_QUERY_CATEGORY_ID = "category/query/id";//查询单个目录数据
    public static final String LABEL_MODIFY_CATEGORY_NAME = "category/modify/name";//修改二级目录名称
    public static final String LABEL_CREATE_CATEGORY = "category/create";//创建二级目录
    public static final String LABEL_DELETE_CATEGORY = "category/delete";//删除二级目录
    public static final String LABEL_SORT_CATEGORY = "category/sort";//二级目录排序

    /**
     * Goods labels share the "goods/" prefix, including the sale statistics label, which continues
     * as "goods/sale/statistics/time" rather than starting with "goods/statistics".
     */
    public static final String LABEL_QUERY_GOODS = "goods/query";//查询商品信息
    public static final String LABEL_SORT_GOODS = "goods/sort";//商品排序
    public static final String LABEL_MODIFY_GOODS_STATUS = "goods/modify/status";//商品上下架状态修改
    public static final String LABEL_STATISTICS_GOODS = "goods/statistics";//某个日期有库存商品数量
    public static final String LABEL_STATISTICS_GOODS_TIME = "goods/statistics/time";//选择某段时间有库存商品数量-查所有
    public static final String LABEL_STATISTICS_GOODS_SALE_TIME = "goods/sale/statistics/time";//某段时间商品销售情况
    public static final String LABEL_CREATE_GOODS = "goods/create";//创建商品
    public static final String LABEL_MODIFY_GOODS = "goods/modify";//修改商品
    public static final String LABEL_DELETE_GOODS = "goods/delete";//删除商品
    public static final String LABEL_UPLOAD_GOODS = "goods/upload/img";//商品图片上传
    public static final String LABEL_DOWNLOAD_GOODS = "goods/download/img";//商品图片下载
    /**
     * The tag group starts here and continues after the blank line with create, modify-name,
     * delete and sort, all under "tag/".
     */
    public static final String LABEL_QUERY_TAG = "tag/query";//标签查询

    public static final String LABEL_CREATE_TAG = "tag/create";//创建标签
    public static final String LABEL_MODIFY_TAG_NAME = "tag/modify/name";//标签修改名称
    public static final String LABEL_DELETE_TAG = "tag/delete";//删除标签
    public static final String LABEL_SORT_TAG = "tag/sort";//标签排序

    public static final String LABEL_CREATE_ATTR = "attr/create";//创建属性
    public static final String LABEL_DELETE_ATTR = "attr/delete";//删除属性

    public static final String LABEL_CREATE_ORDER = "order/create";//订单创建
    public static final String LABEL_QUERY_ORDER_TIME = "order/query/time";//订单时间查询
    public static final String LABEL_QUERY_ORDER_ID = "order/query/id";//订单ID查询
    public static final String LABEL_QUERY_TABLE_ORDER = "order/query/tableId";//订单桌号查询
    /**
     * The job labels are interleaved with order labels but carry their own "job/" prefix, so
     * grouping by value separates them from the "order/" entries.
     */
    public static final String LABEL_QUERY_JOB_HISTORY = "job/query/history";//历史班次查询
    public static final String LABEL_QUERY_JOB_STATUS = "job/query/status";//班次状态查询
    public static final String LABEL_CREATE_JOB_ON = "job/create/on";//上班打卡
    public static final String LABEL_CREATE_JOB_OFF = "job/create/off";//下班打卡
    public static final String LABEL_STATISTICS_JOB = "job/statistics";//当前班次统计
    public static final String LABEL_MODIFY_ORDER = "order/modify";//订单修改
    public static final String LABEL_DELETE_ORDER = "order/delete";//订单删除
    public static final String LABEL_STATISTICS_ORDER_ALL = "order/statistics/all";//时间段所有订单统计
    public static final String LABEL_STATISTICS_ORDER_PAY = "order/statistics/pay";//时间段支付订单统计
    public static final String LABEL_QUERY_AREA = "dinner/query/area";//区域查询
    public static final String LABEL_QUERY_DINNER_AREA = "dinner/query/area";//桌号区域查询
    public static final String LABEL_CREATE_DINNER_AREA = "dinner/create/area";//桌号区域创建
    public static final String LABEL_MODIFY_DINNER_AREA = "dinner/modify/area";//桌号区域修改
    public static final String LABEL_DELETE_DINNER_AREA = "dinner/delete/area";//桌号区域删除
    public static final String LABEL_MODIFY_DINNER_AREA_SORT = "dinner/delete/area/sort";//修改桌号区域排序
    public static final String LABEL_QUERY_DINNER_TABLE = "dinner/query/area";//桌号信息查询
    /**
     * Table labels use "table" as their second segment, and some add a further segment (area,
     * sort, status).
     */
    public static final String LABEL_CREATE_DINNER_TABLE = "dinner/create/table";//桌号信息创建
    public static final String LABEL_MODIFY_DINNER_TABLE = "dinner/modify/table";//桌号信息修改
    public static final String LABEL_DELETE_DINNER_TABLE = "dinner/delete/table";//桌号信息删除
    public static final String LABEL_MODIFY_DINNER_TABLE_AREA = "dinner/modify/table/area";//桌号信息组修改
    public static final String LABEL_MODIFY_DINNER_TABLE_SORT = "dinner/modify/table/sort";//桌号信息排序
    public static final String LABEL_MODIFY_DINNER_TABLE_STATUS = "dinner/modify/table/status";//桌号信息状态修改

    /**
     * This label puts the verb first ("update/shop"), while the shop labels after it put "shop/"
     * first.
     */
    public static final String LABEL_UPDATE_SHOP = "update/shop";
    public static final String LABEL_SHOP_CHECK_ORDER_HOLDER = "shop/check/orderHolder";//检查饭店设备权限
    public static final String LABEL_SHOP_UPDATE_ORDER_HOLDER = "shop/update/orderHolder";//更新店铺点单设备
    public static final String LABEL_QUERY_TIP = "shop/query/tip";//查询打赏设置

    /**
     * The ack label extends the push label by one segment ("message/push/ack"), so a prefix test
     * for "message/push" also matches the ack label.
     */
    public static final String LABEL_MESSAGE_SUB = "message/sub";//消息订阅
    public static final String LABEL_MESSAGE_PUSH = "message/push";//推送
    public static final String LABEL_MESSAGE_PUSH_ACK = "message/push/ack";//推送成功回调
    public static final String LABEL_KDS_PRINTER_SCHEMES = "shop/kds/print/schemes";// 查询店铺打印方案列表
    public static final String LABEL_KDS_PRINT_RANGES = "shop/kds/print/ranges";// 修改/设置店铺打印方案 范围

    //order kds
    public static final String LABEL_KDS_LIST_PROCESSING = "order/kds/list/processing";// Kds 订单列表-进行中
    /**
     * KDS order labels sit under "order/kds/". The undo label's last segment is the single
     * camelCase word "undoProcess", not the two segments "undo/process".
     */
    public static final String LABEL_KDS_LIST_HISTORY = "order/kds/list/history";// Kds 订单列表-历史记录
    public static final String LABEL_ORDER_KDS_PROCESS = "order/kds/process";// Kds 处理订单
    public static final String LABEL_ORDER_KDS_UNDO_PROCESS = "order/kds/undoProcess";// Kds 撤销处理订单
    public static final String LABEL_ORDER_KDS_ORDER_RECALL = "order/kds/order/recall";//Kds一键叫号
    // PICKUP
    public static final String LABEL_ORDER_PICK_UP_LIST = "order/pickup/list"; // PICKUP Screen 获取到店自取订单
    /**
     * The pickup-screen settings labels use the "settings/" prefix and differ only in their final
     * load or save segment.
     */
    public static final String LABEL_SETTINGS_PICKUP_SCREEN_LOAD = "settings/pickup/screen/load"; // PICKUP Screen 获取到店自取订单 设置信息
    public static final String LABEL_SETTINGS_PICKUP_SCREEN_SAVE = "settings/pickup/screen/save"; // PICKUP Screen 获取到店自取订单 保存设置信息
    public static final String LABEL_SHOP_GET_DEVICE_LIST = "shop/get/deviceList"; // 拍照设备列表(公告机摄像头等)

    public static final String TOKEN = "token";


    /**
     * Parameter keys are lowercase snake_case strings that mirror the constant's name, except for
     * the isKeep and label_keep entries noted below.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_GOODS_ATTR_ID = "goods_attr_id";
    public static final String PARAM_GOODS_SKU_ID = "goods_sku_id";
    public static final String PARAM_ORDER_ITEM_ATTR_ID = "order_item_attr_id";
    public static final String PARAM_ORDER_ITEM_OP_ID = "order_item_op_id";
    public static final String PARAM_MENU_TYPE = "menu_type";
    public static final String PARAM_PRINT_SCHEME_ID = "print_scheme_id";

    public static final String PARAM_ALL = "all";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_USER_ID = "user_id";

    public static final String PARAM_START_TIME = "start_time";
    public static final String PARAM_END_TIME = "end_time";
    public static final String PARAM_APP_ID = "app_id";
    public static final String PARAM_SHOP_ID = "shop_id";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_TABLE_ID = "table_id";
    public static final String PARAM_ORDER_ID = "order_id";
    /**
     * Unlike the snake_case keys around it, this value is the camelCase "isKeep".
     */
    public static final String PARAM_IS_KEEP = "isKeep";
    /**
     * The value is "label_keep", not "label"; the plain "label" key is LABEL.
     */
    public static final String PARAM_LABEL = "label_keep";
    public static final String PARAM_OFFSET = "offset";
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_UID = "uid";
    public static final String PARAM_CASH = "cash";
    public static final String PARAM_MONEY = "money";
    public static final String PARAM_SHOP_NAME = "shop_name";
    public static final String PARAM_FILE = "file";
    public static final String PARAM_ID_LIST = "id_list";
    public static final String PARAM_KEY_LIST = "key_list";
    public static final String PARAM_SN = "sn";
    public static final String PARAM_MSN = "msn";
    public static final String PARAM_OP_ID = "op_id";
    public static final String PARAM_NUM = "num";
    public static final String PARAM_REMARK = "remark";


    /**
     * Because this constant is private, only code inside Constant can read it, and its value has
     * no slash, unlike the other string labels.
     */
    private static final String LABEL_MESSAGE = "message";
    /**
     * 用来与数据包分割.以免出现乱码
     */
    public static final String MSG_DELIMITER = "$-&";

    /**
     * This KDS device-group key is placed apart from the other PARAM_ keys but follows the same
     * snake_case form.
     */
    public static final String PARAM_KDS_DEVICE_GROUP_ID = "device_group_id";

}
