package com.teltator.carhelper.http;

/**
 * 链接地址，getConfig 返回的 keyLink1、keyLink2 会覆盖默认值
 */
public class HttpUtils {

    /**
     * 获取密钥的链接
     */
    public static String KEY_URL = "http://carhelper.example/carApp/key.html";

    /**
     * 第三方平台（获取续约号）的链接
     */
    public static String SHOP_URL = "http://carhelper.example/carApp/shop.html";
}
