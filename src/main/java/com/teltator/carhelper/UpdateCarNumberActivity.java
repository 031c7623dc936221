/*
 * An edit screen for one account field, driven by four protected settings that a subclass
 * overwrites in its constructor before onCreate runs. Save trims the input and repeats the hint as
 * a toast when the input is empty. Otherwise it posts {key: value} as JSON to the endpoint named
 * by api through DialogCallback. On success the value is stored in SPUtils under the same key and
 * a BusEvent named eventName carries it to subscribers, then the screen finishes. On failure the
 * message is toasted and nothing is stored.
 */
package com.teltator.carhelper;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.teltator.carhelper.bean.BusEvent;
import com.teltator.carhelper.http.DialogCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改车牌号；UpdatePhoneActivity 换成手机号的接口、字段和事件
 */
public class UpdateCarNumberActivity extends AppCompatActivity {

    /**
     * The hint doubles as the empty-input toast. api is the endpoint path segment, key is both the
     * JSON field and the SPUtils key, and eventName is the BusEvent name. Field initializers run
     * before a subclass constructor body, so a subclass's values win.
     */
    protected String hint = "请输入车牌号";
    protected String api = "updateCarNum";
    protected String key = "carNum";
    protected String eventName = "updateCar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        EditText etValue = findViewById(R.id.et_value);
        etValue.setHint(hint);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = etValue.getText().toString().trim();
                if (StringUtils.isEmpty(value)) {
                    ToastUtils.showShort(hint);
                    return;
                }
                JSONObject params = new JSONObject();
                // The raw text is sent as typed after trimming. Masking for display happens on the
                // server side, e.g. 京B67890 comes back as 京B***90.
                params.put(key, value);
                Kalle.post("https://carhelper.example/carApp/app/" + api)
                        .body(new JsonBody(params.toJSONString()))
                        .perform(new DialogCallback<String>() {
                            @Override
                            protected void onSuccess(String succeed) {
                                // Stored only after the server confirmed with code 200, so the
                                // local copy never runs ahead of the backend.
                                SPUtils.getInstance().put(key, value);
                                // Posted after storing, and it carries the unmasked value, e.g.
                                // "updateCar" with 京B67890.
                                EventBus.getDefault().post(new BusEvent(eventName, value));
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
