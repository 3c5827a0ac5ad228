/*
 * Builds and sends POST requests to the one app server address held by BasicAppInfo, with one
 * static method per server operation and no instance state. Each method makes its own HttpRequest,
 * adds "controller" and "action" text params that pick the operation on the server, adds that
 * operation's own params, then the shared app info params, and passes the caller's listener to
 * send, so results reach the caller only through that listener. aboutUs and help follow the same
 * steps but never send; they return the built full URL instead. The only shared state is the
 * static fields at the top: pay reads PMCC to decide whether card fields go out, and the two URL
 * strings are public and writable from anywhere.
 */
package io.influx.proxima.service;

import android.text.TextUtils;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.model.FBUserInfo;
import io.influx.proxima.model.RegisterBean;

public class CerseApi {

    /**
     * Payment mode codes. Inside this class only PMCC is compared, in pay, where it switches on
     * the card fields; any other mode value is sent under "mode" with no extra fields.
     */
    public static final String PMPP = "PP";
    public static final String PMCC = "CC";
    public static final String PMCCW = "CCW";
    public static final String PMIAP = "IAP";

    /**
     * These are not final and start empty; the start-up answer (fb_like, fb_page) fills them.
     */
    public static String SHAREDOWNLOAD_URL = "";
    public static String LIKEFB_URL = "";

    /**
     * 注册
     * @param fbUserInfo
     */
    public static void register(FBUserInfo fbUserInfo, StringHttpRequestListener stringHttpRequestListener) {
        // A new request per call, so no params leak between calls; the server address is read at
        // call time, so a change made in BasicAppInfo applies to the next call.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);

        // Shares controller "profile" and action "active" with the email register overload; the
        // server tells the two apart by the "opentype" value, "FB" here and "IN" there.
        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "active");

        httpRequest.addTextParam("openid", fbUserInfo.getOpenid());
        httpRequest.addTextParam("token", fbUserInfo.getToken());
        httpRequest.addTextParam("nickname", fbUserInfo.getNickName());
        httpRequest.addTextParam("avator", fbUserInfo.getPic());
        httpRequest.addTextParam("opentype", "FB");

        // Added after the operation params, the same order every method in this class uses before
        // sending or reading the URL.
        httpRequest.addAppInfoParams();

        // the full url carries the access token, so only the server url is logged
        LogUtils.i("register url=" + BasicAppInfo.getInstance().getAppServerUrl());

        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 注册--->Inherently
     * @param rb
     */
    public static void register(RegisterBean rb, StringHttpRequestListener stringHttpRequestListener) {
        // Sends email, password and repassword exactly as the bean holds them; this method does
        // not check that the two passwords match or that the email is present.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);

        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "active");

        httpRequest.addTextParam("email", rb.getEmail());
        httpRequest.addTextParam("password", rb.getPassword());
        httpRequest.addTextParam("repassword", rb.getRepassword());
        httpRequest.addTextParam("opentype", "IN");

        httpRequest.addAppInfoParams();

        // the full url carries the password, so only the server url is logged
        LogUtils.i("register url=" + BasicAppInfo.getInstance().getAppServerUrl());

        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 登录
     * @param rb
     */
    public static void login(RegisterBean rb, StringHttpRequestListener stringHttpRequestListener) {
        // Uses the same "IN" opentype as the email register, but action "auth" and no repassword
        // field.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);

        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "auth");
        httpRequest.addTextParam("email", rb.getEmail());
        httpRequest.addTextParam("password", rb.getPassword());
        httpRequest.addTextParam("opentype", "IN");

        httpRequest.addAppInfoParams();

        // the full url carries the password, so only the server url is logged
        LogUtils.i("login url=" + BasicAppInfo.getInstance().getAppServerUrl());
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 初始化
     * @param udid
     */
    public static void splash(String udid, StringHttpRequestListener stringHttpRequestListener) {
        // The udid argument goes out under the param name "auid".
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "getstart");
        httpRequest.addTextParam("auid", udid);
        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        // The URL is read after send, but every param was added before send, so the logged text
        // covers the whole request.
        LogUtils.i("splash url=" + httpRequest.getFullUrl());
    }

    /**
     * 获取填写收货信息
     */
    public static void profile(StringHttpRequestListener stringHttpRequestListener) {
        // Takes no arguments beyond the listener; which user's data comes back depends only on the
        // app info params.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "index");
        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("profile url=" + httpRequest.getFullUrl());
    }

    /**
     * 获取商品目录
     */
    public static void catalogs(StringHttpRequestListener stringHttpRequestListener) {
        // No paging params, unlike the list calls below; the server decides how much comes back.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "catalogs");
        httpRequest.addAppInfoParams();

        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 获取featured详情
     * @param stringHttpRequestListener
     */
    public static void getFeaturedInfoList(StringHttpRequestListener stringHttpRequestListener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "featured");
        httpRequest.addAppInfoParams();

        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 获取首页Focus
     */
    public static void initFocus(StringHttpRequestListener stringHttpRequestListener) {
        // Asks for the focus data with no ids or page; getFocusList below is the paged call that
        // takes ids and a page.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "focus");

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("initFocus url=" + httpRequest.getFullUrl());

    }

    /**
     * 获取Focus列表
     * @param ids
     * @param page
     * @param stringHttpRequestListener
     */
    public static void getFocusList(String ids, String page, StringHttpRequestListener stringHttpRequestListener) {
        // Unlike initIndex, the page is always sent under "index", including page "1".
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "focuslist");
        httpRequest.addTextParam("ids", ids);
        httpRequest.addTextParam("index", page);
        httpRequest.addAppInfoParams();

        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("getFocusList url=" + httpRequest.getFullUrl());
    }

    /**
     * 获取Featured列表
     * @param ids
     * @param page
     * @param stringHttpRequestListener
     */
    public static void getFeaturedList(String ids, String page, StringHttpRequestListener stringHttpRequestListener) {
        // Same shape as getFocusList with action "featuredlist": ids and page go out unchanged.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "featuredlist");
        httpRequest.addTextParam("ids", ids);
        httpRequest.addTextParam("index", page);

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("getFeaturedList url=" + httpRequest.getFullUrl());
    }

    /**
     * 获取详情
     * @param cid
     * @param page
     */
    public static void initIndex(String cid, String page, StringHttpRequestListener stringHttpRequestListener) {
        // Loads the product list for one catalog id, one page per call.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);

        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "index");
        httpRequest.addTextParam("cid", cid);
        // The first page is sent with no "index" param at all. Trace: page "1" gives only cid;
        // page "3" adds index=3. The test compares text, so "01" is not equal to "1" and is sent
        // as index=01.
        if(!TextUtils.equals(page, "1")){
            httpRequest.addTextParam("index", ""+page);
        }
        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("initIndex url=" + httpRequest.getFullUrl());
    }

    /**
     * 详情
     * @param id
     */
    public static void detailInfo(String id, StringHttpRequestListener stringHttpRequestListener) {
        // The product id goes out under "id", a single value, while the list calls use "ids".
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "detail");
        httpRequest.addTextParam("id", id);

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 退货换货
     */
    public static void returnsInfo(StringHttpRequestListener stringHttpRequestListener) {
        // Returns and shipping info both sit under the "mobile" controller and take no params
        // beyond app info.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "mobile");
        httpRequest.addTextParam("action", "returns");

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 配送与付款信息
     */
    public static void shippingInfo(StringHttpRequestListener stringHttpRequestListener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "mobile");
        httpRequest.addTextParam("action", "shipping");

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 关于我们
     *
     * return url
     */
    public static String aboutUs() {
        // Builds the request but never sends it; the method is "POST", yet the caller only gets
        // back the string from getFullUrl to use as it sees fit.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "mobile");
        httpRequest.addTextParam("action", "about");

        httpRequest.addAppInfoParams();
        return httpRequest.getFullUrl();
    }

    /**
     * 使用帮助
     */
    public static String help() {
        // Same as aboutUs with action "help": nothing is sent and the full URL is returned.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "mobile");
        httpRequest.addTextParam("action", "help");

        httpRequest.addAppInfoParams();
        return httpRequest.getFullUrl();
    }

    /**
     * 广告墙开关
     *
     */
    public static void adWallSwitch(StringHttpRequestListener stringHttpRequestListener) {
        // Controller "tasker", action "initial", with no params of its own; the listener must read
        // the on/off state from the response.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "tasker");
        httpRequest.addTextParam("action", "initial");

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }


    /**
     * 生成订单
     */
    public static void checkOut(String cartJson, StringHttpRequestListener stringHttpRequestListener) {
        // Sends the cart as one JSON string under "cart". confirm below sends the same field to
        // action "confirm", so the two differ only by the server step they trigger.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);

        httpRequest.addTextParam("controller", "orders");
        httpRequest.addTextParam("action", "checkout");

        httpRequest.addTextParam("cart", cartJson);

        httpRequest.addAppInfoParams();

        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 获取我的订单
     * @param page
     */
    public static void myOrder(String page, StringHttpRequestListener stringHttpRequestListener) {
        // Paging is passed straight through as "index" with no special case for the first page.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);

        httpRequest.addTextParam("controller", "orders");
        httpRequest.addTextParam("action", "my");

        httpRequest.addTextParam("index", page);

        httpRequest.addAppInfoParams();

        httpRequest.send(stringHttpRequestListener);
        // Uses the two-argument log form, tag first, message second.
        LogUtils.i("myOrder", "url = " + httpRequest.getFullUrl());
    }

    /**
     * 生成订单(确认订单)
     * @param stringHttpRequestListener
     */
    public static void confirm(String cartJson, StringHttpRequestListener stringHttpRequestListener) {
        // Same request as checkOut with a different action, and the URL is logged after sending.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);

        httpRequest.addTextParam("controller", "orders");
        httpRequest.addTextParam("action", "confirm");

        httpRequest.addTextParam("cart", cartJson);

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("confirm.url", ""+httpRequest.getFullUrl());
    }

    /**
     * 支付方式
     */
    public static void payMode(StringHttpRequestListener stringHttpRequestListener) {
        // Fetches the payment modes the server offers; pay below sends the chosen one back under
        // "mode".
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "payment");
        httpRequest.addTextParam("action", "mode");
        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("payMode url=" + httpRequest.getFullUrl());
    }

    /**
     * 参数 oid-订单ID,当使用信用卡付款时，cc_no,cc_cvv-安全码,cc_exp_y-年,cc_exp_m-月
     * @param oid
     * @param ccArray
     */
    public static void pay(String oid, String[] ccArray, StringHttpRequestListener stringHttpRequestListener) {
        // The array layout is fixed: index 0 is the mode and, for card payments only, 1 is the
        // card number, 2 the security code, 3 the expiry year and 4 the expiry month. For any
        // other mode only index 0 is read, so a one-element array is enough.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);

        httpRequest.addTextParam("controller", "payment");
        httpRequest.addTextParam("action", "submit");

        httpRequest.addTextParam("oid", oid);
        // The mode is always sent, even when it matches none of the constants above.
        httpRequest.addTextParam("mode", ccArray[0]);

        //使用信用卡
        if(TextUtils.equals(PMCC, ccArray[0])){
            // The card number is added without any emptiness check, unlike the three fields after
            // it.
            httpRequest.addTextParam("cc_no", ccArray[1]);

            // Each optional card field is left out when it is null or empty, so the server may
            // receive a card number with no security code or expiry.
            if( !TextUtils.isEmpty(ccArray[2]) ){
                httpRequest.addTextParam("cc_cvv", ccArray[2]);
            }
            if( !TextUtils.isEmpty(ccArray[3]) ){
                httpRequest.addTextParam("cc_exp_y", ccArray[3]);
            }
            if( !TextUtils.isEmpty(ccArray[4]) ){
                // Pads a one-digit month to two digits: "7" is sent as "07", while "12" or "07"
                // are sent unchanged.
                if(ccArray[4].length()==1){
                    httpRequest.addTextParam("cc_exp_m", "0"+ccArray[4]);
                }else{
                    httpRequest.addTextParam("cc_exp_m", ccArray[4]);
                }
            }
        }

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 统计事件
     * @param event
     */
    public static void eventSet(int event, String id, String name, StringHttpRequestListener stringHttpRequestListener) {
        // The int picks which event name and fields are sent. 0 sends ADDTOCART with id; 1 sends
        // CHECKOUT with neither id nor name; 2 sends CATALOG with name and id. Any other value
        // sends no "event" param at all, only controller, action and app info.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "event");
        httpRequest.addTextParam("action", "set");

        if(event==0){//ADDTOCART
            httpRequest.addTextParam("event", "ADDTOCART");
            httpRequest.addTextParam("id", id);
        }else if(event==1){//CHECKOUT
            httpRequest.addTextParam("event", "CHECKOUT");
        }else if(event==2){//CATALOG
            httpRequest.addTextParam("event", "CATALOG");
            httpRequest.addTextParam("name", name);
            httpRequest.addTextParam("id", id);
        }

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }
    /**
     * Passes an empty name, which is only read when event is 2, so this overload fits events 0 and
     * 1 and a CATALOG event with no name.
     */
    public static void eventSet(int event, String id, StringHttpRequestListener stringHttpRequestListener) {
        eventSet(event, id, "", stringHttpRequestListener);
    }

    /**
     * 获取地址
     * @param stringHttpRequestListener
     */
    public static void getAddress(StringHttpRequestListener stringHttpRequestListener) {
        // Location data comes from the "mobile" controller, not "profile" like the saved-address
        // calls below.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "mobile");
        httpRequest.addTextParam("action", "location");

        httpRequest.addAppInfoParams();

        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 提交地址信息
     * @param firstName
     * @param lastName
     * @param company
     * @param email
     * @param address
     * @param city
     * @param country
     * @param state
     * @param code
     * @param phone
     * @param stringHttpRequestListener
     */
    public static void requestAddress(String firstName, String lastName, String company, String email, String address, String city, String country, String state, String code, String phone, String address_type, StringHttpRequestListener stringHttpRequestListener) {
        // Maps the arguments onto server field names: code becomes "zipcode" and address_type
        // becomes "type". Every value is sent as given, with no checks, and the same call serves
        // shipping and billing addresses depending on type.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);

        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "saveaddress");

        httpRequest.addTextParam("first_name", firstName);
        httpRequest.addTextParam("last_name", lastName);
        httpRequest.addTextParam("company", company);
        httpRequest.addTextParam("email", email);
        httpRequest.addTextParam("address", address);
        httpRequest.addTextParam("city", city);
        httpRequest.addTextParam("country", country);
        httpRequest.addTextParam("state", state);
        httpRequest.addTextParam("zipcode", code);
        httpRequest.addTextParam("phone", phone);
        httpRequest.addTextParam("type", address_type);

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("requestAddress", "requestAddress url = " + httpRequest.getFullUrl());
    }

    /**
     * 获取收货
     * @param stringHttpRequestListener
     */
    public static void requestShippingAddress(StringHttpRequestListener stringHttpRequestListener) {
        // Reads the saved shipping address; requestBillAddress below reads the billing one. Both
        // take no arguments and rely on the app info params to find the user.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "shippingaddress");

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 获取账单
     * @param stringHttpRequestListener
     */
    public static void requestBillAddress(StringHttpRequestListener stringHttpRequestListener) {
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "billaddress");

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 支付成功跳转
     * @param inapp_data_signature
     * @param receipt
     */
    public static void payPurchase(String inapp_data_signature, String receipt, String mode, String trade_no, String oid, StringHttpRequestListener stringHttpRequestListener) {
        // Reports a finished payment to the server's "callback" action: the signature, receipt,
        // mode, trade number and order id all go out unchanged. The listener decides what to do
        // with the server's verdict.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "payment");
        httpRequest.addTextParam("action", "callback");
        httpRequest.addTextParam("inapp_data_signature", inapp_data_signature);
        httpRequest.addTextParam("receipt", receipt);
        httpRequest.addTextParam("mode", mode);
        httpRequest.addTextParam("trade_no", trade_no);
        httpRequest.addTextParam("oid", oid);
        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("payPurchaseUrl", "inapp_data_signature = " + inapp_data_signature);
        LogUtils.i("payPurchaseUrl", "receipt = " + receipt );
        LogUtils.i("payPurchaseUrl", "payPurchase url = " + httpRequest.getFullUrl());
    }

    /**
     * 支付完成，获取订单详细地址，展示支付信息
     * @param stringHttpRequestListener
     */
    public static void orderDetails(String oid, StringHttpRequestListener stringHttpRequestListener) {
        // Takes the order id alone; the shared log tag groups this line with the payPurchase logs.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "orders");
        httpRequest.addTextParam("action", "orderdetail");
        httpRequest.addTextParam("oid", oid);

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("payPurchaseUrl", "orderDetails url = " + httpRequest.getFullUrl());
    }

    /**
     * 同步购物车
     * @param productid
     * @param stringHttpRequestListener
     */
    public static void updateProducts(String productid,  StringHttpRequestListener stringHttpRequestListener) {
        // A single product id string is sent under the plural name "ids"; any joining of several
        // ids is left to the caller.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "update");
        httpRequest.addTextParam("ids", productid);

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 判断是否是首单用户
     * @param stringHttpRequestListener
     */
    public static void checkFirstTimeShopping(StringHttpRequestListener stringHttpRequestListener) {
        // The server answer under action "checkpaymented" is passed to the listener as is; this
        // method does not interpret it.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "checkpaymented");

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 将本地购物车信息同步到web服务器
     * @param cartList JSON格式
     * @param stringHttpRequestListener
     */
    public static void updataCartToService(String cartList, StringHttpRequestListener stringHttpRequestListener) {
        // Pushes the local cart to the server as one JSON string; syncCart below pulls the server
        // cart the other way and sends no cart.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "orders");
        httpRequest.addTextParam("action", "updatecart");
        httpRequest.addTextParam("cart", cartList);

        httpRequest.addAppInfoParams();
        // Logged after app info is added but before send, so the logged URL holds every param the
        // request carries.
        LogUtils.i("updataCartToService url", "url = " + httpRequest.getFullUrl());
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 获取web服务器上的购物车
     * @param stringHttpRequestListener
     */
    public static void syncCart(StringHttpRequestListener stringHttpRequestListener) {
        // Takes no cart argument; the response carries the server's copy, which the listener must
        // merge or replace.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "orders");
        httpRequest.addTextParam("action", "synccart");

        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 返回某个订单的消息
     * @param oid
     * @param page
     * @param stringHttpRequestListener
     */
    public static void getMsgBoard(String oid, String page, StringHttpRequestListener stringHttpRequestListener) {
        // Message board reads are per order and paged: oid picks the order and page goes out as
        // "index".
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "msgboard");
        httpRequest.addTextParam("action", "getboard");
        httpRequest.addTextParam("oid", oid);
        httpRequest.addTextParam("index", ""+page);
        httpRequest.addAppInfoParams();

        LogUtils.i("getMsgBoard url=" + httpRequest.getFullUrl());
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     * 留言
     * @param oid
     * @param msg
     * @param stringHttpRequestListener
     */
    public static void sendMsgBoard(String oid, String msg, StringHttpRequestListener stringHttpRequestListener) {
        // Posts one message for an order; the text goes out unchanged under "msg".
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "msgboard");
        httpRequest.addTextParam("action", "sendmsg");

        httpRequest.addTextParam("oid", oid);
        httpRequest.addTextParam("msg", msg);

        httpRequest.addAppInfoParams();

        LogUtils.i("sendMsgBoard url=" + httpRequest.getFullUrl());
        httpRequest.send(stringHttpRequestListener);
    }

    /**
     *FAQ列表
     */
    public static void getFAQList(StringHttpRequestListener listener) {
        // Same no-argument "mobile" pattern as returnsInfo and shippingInfo.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "mobile");
        httpRequest.addTextParam("action", "faqlist");

        httpRequest.addAppInfoParams();

        httpRequest.send(listener);
    }

    /**
     * 重置密码
     * @param email
     * @param listener
     */
    public static void resetPassword(String email,StringHttpRequestListener listener) {
        // Sends only the email under action "forgot"; whether a reset happens is told in the
        // response.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "profile");
        httpRequest.addTextParam("action", "forgot");
        httpRequest.addTextParam("email", email);

        httpRequest.addAppInfoParams();

        httpRequest.send(listener);
    }

    /**
     * 获取Appsee key
     */
    public static void getAppsee(StringHttpRequestListener stringHttpRequestListener) {
        // Fetches a key through the "products" controller with no params; the URL is logged after
        // send.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "products");
        httpRequest.addTextParam("action", "getappsee");
        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
        LogUtils.i("getAppsee url=" + httpRequest.getFullUrl());
    }

    /**
     * 记录坐标和屏幕分辨率
     */
    public static void reportPoints(String jsonData, StringHttpRequestListener stringHttpRequestListener) {
        // The points and screen size come in as one prebuilt JSON string sent under "data"; this
        // method does not build or check it.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "heatmap");
        httpRequest.addTextParam("action", "savedata");
        httpRequest.addTextParam("data", jsonData);
        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }
    /**
     * 获取坐标和屏幕分辨率
     */
    public static void getPoints(StringHttpRequestListener stringHttpRequestListener) {
        // Reads back the stored heatmap data with no filter params; it is the read side of
        // reportPoints.
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "heatmap");
        httpRequest.addTextParam("action", "getdata");
        httpRequest.addAppInfoParams();
        httpRequest.send(stringHttpRequestListener);
    }

}
