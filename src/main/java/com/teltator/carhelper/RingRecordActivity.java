/*
 * Shows a paged list of reminder records fetched from the server, with a header holding the
 * remaining days and the reminder count. initView binds the views, attaches an adapter to the
 * shared data list and requests the first page. Each pull-up raises page and calls getData again.
 * A successful response appends its records to that list, and a failed one steps page back.
 * getType turns a numeric key type into the label shown both in the header and on each row.
 */
package com.teltator.carhelper;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.allen.library.SuperTextView;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.teltator.carhelper.adapter.CommonAdapter;
import com.teltator.carhelper.adapter.ViewHolder;
import com.teltator.carhelper.bean.RingRecordBean;
import com.teltator.carhelper.http.DialogCallback;

import java.util.ArrayList;
import java.util.List;

public class RingRecordActivity extends AppCompatActivity {

    private AppCompatImageView ivBack;
    private RecyclerView rvRecord;

    private SuperTextView stvDays, stvCount;

    /**
     * Page numbers start at 1. The value is raised before each load-more request and lowered again
     * when a request fails, so after a failure it names the last page that loaded.
     */
    private int page = 1;

    private CommonAdapter commonAdapter;

    /**
     * The adapter holds this same list instance. Pages are only ever appended to it and it is
     * never cleared, so the list grows with each page that loads successfully.
     */
    private List<RingRecordBean.ReminderRecordListDTO> data = new ArrayList<>();

    private SmartRefreshLayout smart_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ring_record);

        StatusBarUtil.setTranslucent(this, 0);
        StatusBarUtil.setLightMode(this);

        initView();


    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        rvRecord = findViewById(R.id.rv_record);
        stvDays = findViewById(R.id.stv_remain_days);
        stvCount = findViewById(R.id.stv_ring_count);
        smart_refresh = findViewById(R.id.smart_refresh);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pull-up is the only thing that advances paging here; it stops once onSuccess has called
        // setNoMoreData(true).
        smart_refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                getData();

            }
        });
        // Each row shows the record's createTime and the label that getType gives for its keyType;
        // a key type outside 0 to 3 leaves the label text empty.
        commonAdapter = new CommonAdapter<RingRecordBean.ReminderRecordListDTO>(this, R.layout.item_ring_record, data) {
            @Override
            public void convert(ViewHolder holder, RingRecordBean.ReminderRecordListDTO ringRecordListDTO, int position) {
                holder.setText(R.id.tv_ringtime, ringRecordListDTO.getCreateTime());
                holder.setText(R.id.tv_keytype, getType(ringRecordListDTO.getKeyType()));
            }

        };

        rvRecord.setAdapter(commonAdapter);
        rvRecord.setLayoutManager(new LinearLayoutManager(this));

        // The first request goes out with page still 1, before any pull-up.
        getData();
    }


    /**
     * Posts {"page": page} as a JSON body. The callback runs after the response arrives and
     * updates both the header and the list.
     */
    private void getData() {
        JSONObject params = new JSONObject();
        params.put("page", page);
        Kalle.post("http://api.example/carApp/app/reminderRecordList")
                .body(new JsonBody(params.toJSONString()))
                .perform(new DialogCallback<RingRecordBean>() {
                    @Override
                    protected void onSuccess(RingRecordBean result) {
                        // The header label comes from the "keyType" value stored in SPUtils, not
                        // from this response. Only the right-hand strings come from the server.
                        stvDays.setLeftString(getType(SPUtils.getInstance().getInt("keyType"))).setRightString("到期天数：" + result.getRemainingTime());
                        stvCount.setRightString("提醒次数：" + result.getReminderCount());
                        // The new records are appended after the existing ones, and
                        // notifyDataSetChanged redraws the whole list.
                        data.addAll(result.getReminderRecordList());
                        commonAdapter.notifyDataSetChanged();
                        smart_refresh.finishLoadMore();

                        // A page with fewer than 10 records is treated as the last one. For
                        // example, a page of 7 items turns off further pull-ups, while a page of
                        // exactly 10 leaves them on.
                        if (result.getReminderRecordList().size() < 10) {
                            smart_refresh.setNoMoreData(true);
                        }
                    }

                    @Override
                    protected void onFailed(String message) {
                        ToastUtils.showShort(message);
                        // This page was not loaded: the next pull-up asks for it again.
                        page--;
                        // Passing false ends the load-more animation with a failed state. With
                        // page already lowered, the next pull-up requests the same page again.
                        smart_refresh.finishLoadMore(false);
                    }
                });
    }


    /**
     * Maps 0 to 3 to their labels; any other value falls through the switch and returns the empty
     * string.
     */
    private String getType(int keyType) {
        String type = "";
        switch (keyType) {
            case 0:
                type = "体验版";
                break;
            case 1:
                type = "一年期版";
                break;
            case 2:
                type = "两年期版";
                break;
            case 3:
                type = "续约版";
        }

        return type;
    }

}
