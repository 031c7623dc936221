/*
 * A shared Kalle callback that turns the server's JSON envelope into onSuccess or onFailed, with a
 * loading dialog shown while the request runs. onStart opens the dialog over the top activity, and
 * onEnd dismisses it if one was opened. Callers must create it as a subclass with a concrete T,
 * because onResponse reads T from the generic superclass at runtime.
 */
package com.teltator.carhelper.http;

import android.app.Activity;
import android.app.ProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求期间在最上层界面显示加载框；返回 {code, msg, data}，code 为 200 时把 data 转成 T 交给
 * onSuccess（T 为 String 时是 data 的原文），否则把 msg 交给 onFailed
 */
public abstract class DialogCallback<T> extends SimpleCallback<String> {

    private ProgressDialog loadingDialog;

    @Override
    public void onStart() {
        // With no top activity no dialog is shown, and onEnd's null check covers that case.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            loadingDialog = ProgressDialog.show(activity, null, "加载中...");
        }
    }

    @Override
    public void onResponse(SimpleResponse<String, String> response) {
        // A transport-level failure passes Kalle's failure text straight to onFailed, without any
        // JSON parsing.
        if (!response.isSucceed()) {
            onFailed(response.failed());
            return;
        }
        JSONObject result = JSON.parseObject(response.succeed());
        // getIntValue reads a missing code as 0, so that also fails. For example,
        // {"code":401,"msg":"密钥无效"} reaches onFailed with 密钥无效.
        if (result.getIntValue("code") != 200) {
            onFailed(result.getString("msg"));
            return;
        }
        // For new DialogCallback<String>() {...} this resolves to String.class, because it reads
        // the direct superclass of the anonymous subclass.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        String data = result.getString("data");
        // For String, data is passed as its raw JSON text, so a token string arrives unchanged and
        // an object arrives as its JSON source. Any other type is parsed into T.
        onSuccess(type == String.class ? (T) data : JSON.parseObject(data, type));
    }

    @Override
    public void onException(Exception e) {
        // Callers receive only the exception's message, which may be null.
        onFailed(e.getMessage());
    }

    @Override
    public void onEnd() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected abstract void onSuccess(T succeed);

    protected abstract void onFailed(String message);
}
