// Stand-in for the JPush client (cn.jpush.android.api, not served here): a plain stand-in for the
// push service. It keeps the alias; nothing is sent.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }
}
