/*
 * Holds checkout state in static fields shared by the app, along with checks for card numbers,
 * shipping addresses and the pay mode. checkCreditCard classifies a card number with regexes, and
 * checkCreditCardPay and getEncryptedCardNo build on it. clearCache resets the checkout fields to
 * their first values, but leaves APPSEE_KEY and IMMEDIATELY_BUY as they are.
 */
package io.influx.proxima.utils;

import android.text.TextUtils;

import io.influx.proxima.model.IndexProducts;
import io.influx.proxima.model.ShippingAddress;

import java.util.ArrayList;
import java.util.List;

public class StaticDeclare {
    /*Checkout. 会临时保存 direct buy 的商品*/
    public static List<IndexProducts> directIndexProducts = new ArrayList<>();
    public static String GOOGLE_INIT_KEY = null;   //谷歌支付密钥
    public static boolean IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING = false;   //检测是否第一次购物的标记
    public static boolean IS_FIRST_TIME_SHOPPING = true;//是否第一次购买 true 是 ； false 不是。
    /**
     * checkCreditCardPay reads slot 0 as the pay mode and slot 1 as the card number.
     */
    public static String[] MOD = new String[5];//创建订单所需信息
    public static ShippingAddress SHIPPING_ADDRESS;//地址信息，编辑完后得清空
    public static boolean IMMEDIATELY_BUY = false;//立即购买标记
    public static String APPSEE_KEY = "";//热力图秘钥
    /**
     * 检测信用卡
     */
    private static String visa = "^4[0-9]{12}(?:[0-9]{3})?$";
    /**
     * A 5 followed by 1 to 5, then 14 more digits: 16 digits in all.
     */
    private static String master = "^5[1-5][0-9]{14}$";
    /**
     * The prefix 2131, 1800, or 35 plus three digits, followed by at least three more digits.
     */
    private static String jcb = "^(?:2131|1800|35[0-9]{3})[0-9]{3,}$";

    /**
     * Returns null unless the input is at least four digits with nothing else. After that the
     * first match wins, in the order visa, master, jcb. Examples: "4111111111111111" (4 then 15
     * digits) gives "visa", and "1234" gives "other". The visa pattern accepts 13 or 16 digits.
     */
    public static String checkCreditCard(String cardNo) {
        if (cardNo == null || !cardNo.matches("[0-9]{4,}")) {
            return null;
        }
        if (cardNo.matches(visa)) {
            return "visa";
        }
        if (cardNo.matches(master)) {
            return "master";
        }
        if (cardNo.matches(jcb)) {
            return "jcb";
        }
        return "other";
    }


    /**
     * 地址信息检测
     */
    public static String checkShippingAddress(ShippingAddress shippingAddress) {
        // Returns the label of the first empty field in this fixed order, "all" for a null
        // address, and null when every field is filled.
        if (shippingAddress == null) return "all";
        if (TextUtils.isEmpty(shippingAddress.getFirst_name())) return "First Name";
        if (TextUtils.isEmpty(shippingAddress.getLast_name())) return "Last Name";
        if (TextUtils.isEmpty(shippingAddress.getAddress())) return "Address";
        if (TextUtils.isEmpty(shippingAddress.getCity())) return "City";
        if (TextUtils.isEmpty(shippingAddress.getCountry())) return "Country";
        if (TextUtils.isEmpty(shippingAddress.getState())) return "State";
        if (TextUtils.isEmpty(shippingAddress.getZipcode())) return "Zip code";
        if (TextUtils.isEmpty(shippingAddress.getPhone())) return "Phone";
        if (TextUtils.isEmpty(shippingAddress.getEmail())) return "Email";
        return null;
    }

    /**
     * 检测支付方式信息
     */
    public static String checkCreditCardPay(String[] payMode) {
        // Only the "CC" mode reads the card in slot 1, and a card that checkCreditCard rejects
        // gives "card". Any other non-empty mode passes.
        if (payMode == null || TextUtils.isEmpty(payMode[0])) return "mode";
        if (payMode[0].equals("CC")) {
            if (TextUtils.isEmpty(checkCreditCard(payMode[1]))) return "card";
        }
        return null;
    }

    /**
     * 获取加密信用卡信息
     */
    public static String getEncryptedCardNo(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) return "Credit card number is null";
        // A card that passes has at least four digits, so the substring is in range. Example:
        // "4111111111111111" gives "**** 1111".
        if (checkCreditCard(cardNo) != null) {
            return "**** " + cardNo.substring(cardNo.length() - 4, cardNo.length());
        } else {
            return "Invalid credit card number";
        }
    }

    //清除缓存数据
    public static void clearCache() {
        directIndexProducts = new ArrayList<>();
        GOOGLE_INIT_KEY = null;
        IS_COMPLETE_CHECK_FIRST_TIME_SHOPPING = false;
        IS_FIRST_TIME_SHOPPING = true;
        MOD = new String[5];
        SHIPPING_ADDRESS = null;
    }

}
