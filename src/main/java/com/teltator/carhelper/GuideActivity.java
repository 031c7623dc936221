/*
 * A login screen that exchanges a typed secret key for a token. The get-key link opens
 * HttpUtils.KEY_URL in any app that handles a view intent. The login button trims the key and
 * rejects an empty one with a toast before any request is made. Otherwise it posts the key as JSON
 * through DialogCallback, whose String result is the raw data field. On success the token is saved
 * in SPUtils, MainActivity starts and this screen finishes. On failure the server or transport
 * message is toasted and no token is written.
 */
package com.teltator.carhelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.teltator.carhelper.http.DialogCallback;
import com.teltator.carhelper.http.HttpUtils;

/**
 * 输入密钥登录
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        EditText etKey = findViewById(R.id.et_key);
        findViewById(R.id.tv_get_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If startActivity throws, for example because no app can open the address, the
                // exception is swallowed and the tap does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUtils.KEY_URL)));
                } catch (Exception e) {
                }
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String secretKey = etKey.getText().toString().trim();
                // Input of only spaces trims to empty, so it is rejected here as well, and no
                // request or loading dialog happens.
                if (StringUtils.isEmpty(secretKey)) {
                    ToastUtils.showShort("请输入密钥");
                    return;
                }
                JSONObject params = new JSONObject();
                params.put("secretKey", secretKey);
                Kalle.post("https://carhelper.example/carApp/app/login")
                        .body(new JsonBody(params.toJSONString()))
                        .perform(new DialogCallback<String>() {
                            @Override
                            protected void onSuccess(String token) {
                                // Only reached when the server answered with code 200, so a
                                // refused key never writes a "token" entry.
                                SPUtils.getInstance().put("token", token);
                                ActivityUtils.startActivity(MainActivity.class);
                                // Finishing removes the login screen from the back stack, so
                                // pressing back in MainActivity does not return here.
                                finish();
                            }

                            @Override
                            protected void onFailed(String message) {
                                ToastUtils.showShort(message);
                            }
                        });
            }
        });
    }
}
