/*
 * Device-vendor checks built on one private helper. The helper compares a fixed lowercase name
 * with both Build.MANUFACTURER and Build.BRAND, ignoring case. A match in either field counts, so
 * a device whose brand differs from its maker still matches on either name. Each public method
 * only supplies a different name.
 */
package com.teltator.carhelper.utils;

import android.os.Build;

/**
 * 按 Build.MANUFACTURER / Build.BRAND 判断手机厂商
 */
public class ManufacturerUtil {

    /**
     * The literal is the receiver of equalsIgnoreCase, so a null Build field gives false instead
     * of an exception. For example, a brand of "ACME" matches is("acme").
     */
    private static boolean is(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHuawei() {
        return is("huawei");
    }

    public static boolean isHONOR() {
        return is("honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isRealme() {
        return is("realme");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isIqoo() {
        return is("iqoo");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isOnePlus() {
        return is("oneplus");
    }

    public static boolean isNubia() {
        return is("nubia");
    }

    public static boolean isSamSung() {
        return is("samsung");
    }
}
