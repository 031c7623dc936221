/*
 * Home screen fragment: each time it starts with a stored login token, it loads banners, scrolling
 * notices and the user's account from the server, fills the car-number boxes and phone label, and
 * raises dialogs that ask the user to complete the profile, warn before or after the key expires,
 * or force a logout. Taps on the parking, fuel and charging labels open a nearby search in a map
 * app or the browser, using coordinates read from MainActivity. The reminder label walks the user
 * through granting notification and notification-listener access. EventBus events keep the car
 * number and phone in step with edits made elsewhere, while the remind and expiry dialogs are
 * built once and reused, and a renewal number entered from either is posted to the server to
 * reactivate the account.
 */
package com.teltator.carhelper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleBodyRequest;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.teltator.carhelper.bean.BannerBean;
import com.teltator.carhelper.bean.BusEvent;
import com.teltator.carhelper.bean.NoticeBean;
import com.teltator.carhelper.bean.UserInfoBean;
import com.teltator.carhelper.http.DialogCallback;
import com.teltator.carhelper.http.HttpUtils;
import com.teltator.carhelper.service.NotificationService;
import com.teltator.carhelper.viewmodel.ShareViewModel;
import com.teltator.carhelper.widget.VerifyCodeEditText;
import com.teltator.carhelper.widget.VerticalTextview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeFragment extends Fragment {

    private Banner banner;
    //高德地图包名
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";
    //百度地图包名
    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    //Banner点击地址
    private List<String> imgLinkUrls = new ArrayList<>();
    /**
     * Built on first use by remindDialog and then kept, so later calls only swap in new text; null
     * until a reminder is first needed.
     */
    private MaterialDialog remindDialog;
    /**
     * Built on first use by validDialog and kept; showSecretEditDialog dismisses it when a renewal
     * succeeds.
     */
    private MaterialDialog validDialog;
    private AppCompatImageView ivAd;
    private AppCompatTextView tvPhone;
    private AppCompatTextView tvParking;
    private AppCompatTextView tvOil;
    private AppCompatTextView tvBattery;
    /**
     * Stays empty until getUserInfo names the plan, and its click handler uses that emptiness as a
     * gate.
     */
    private AppCompatTextView tvUserType;
    /**
     * Car-number input drawn as one box per character; its box count is reset from the string
     * length every time it is filled.
     */
    private VerifyCodeEditText vcetCarNum;
    private ShareViewModel shareViewModel;
    private VerticalTextview tvNotice;
    private AppCompatTextView tvOpenNotification;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Scoped to the host activity, so other fragments of the same activity that request
        // ShareViewModel get the instance that getUserInfo saves the profile into.
        shareViewModel = new ViewModelProvider(getActivity()).get(ShareViewModel.class);
        initView(view);
        initEvent();
        // Paired with the unregister in onDestroy; while registered, matching events reach onEvent
        // on the main thread.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView(View view) {
        tvOpenNotification = view.findViewById(R.id.tv_open_notification);
        banner = view.findViewById(R.id.banner);
        tvPhone = view.findViewById(R.id.tv_phone);
        vcetCarNum = view.findViewById(R.id.vcet_car_num);
        tvParking = view.findViewById(R.id.tv_parking);
        tvOil = view.findViewById(R.id.tv_oil);
        tvBattery = view.findViewById(R.id.tv_battery);
        ivAd = view.findViewById(R.id.iv_ad);
        tvUserType = view.findViewById(R.id.tv_user_type);
        tvNotice = view.findViewById(R.id.tv_notice);
        tvNotice.setText(14, 5, Color.parseColor("#333333"));//设置属性
        tvNotice.setTextStillTime(3000);//设置停留时长间隔
        tvNotice.setAnimTime(500);//设置进入和退出的时间间隔
        // Scrolling starts before any text exists; getNotice supplies the title list once the
        // server answers.
        tvNotice.startAutoScroll();//开始滚动
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("MainFragonStart");
        // onStart runs every time the fragment becomes visible again, so banners, notices and
        // account data are fetched afresh on each return; with no stored token the user is logged
        // out instead.
        if (!StringUtils.isEmpty(SPUtils.getInstance().getString("token")))
        {
            getBanner();
            getNotice();
            getUserInfo();
        } else {
            ToastUtils.showShort("请重新登录");
            exitLogin();
        }
        // The reminder counts as on only when app notifications and notification-listener access
        // are both granted; rechecking here picks up changes made in the settings screens opened
        // from showAttentionDialog.
        if (isNotificationEnabled(getActivity()) && isNotificationListenerEnabled(getActivity())) {
            tvOpenNotification.setBackgroundResource(R.drawable.bg_notice_reminder_open);
            tvOpenNotification.setText("已开启智能呼叫提醒");
        } else {
            tvOpenNotification.setBackgroundResource(R.drawable.bg_notice_reminder);
            tvOpenNotification.setText("点击开启呼叫提醒");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        // Only the names updateCar and updatePhone are handled; others are ignored. For updateCar
        // the string is split into one-character strings, e.g. "AB123" gives 5 boxes holding A, B,
        // 1, 2, 3, with the box count set from the length before the text.
        if (event.getName().equals("updateCar")) {
            String str = event.getData();
            String[] arr = new String[str.length()];
            for (int i = 0; i < str.length(); i++) {
                arr[i] = String.valueOf(str.charAt(i));
            }
            vcetCarNum.setEtNumber(str.length() );
            vcetCarNum.setText(arr);
        }else if(event.getName().equals("updatePhone")){
            tvPhone.setText("电话:"+event.getData());
        }
    }

    private void initEvent() {
        // Enlarges the tappable area around the small plan label by 20 on each side.
        ClickUtils.expandClickArea(tvUserType, 20);
        tvUserType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plan label is filled only once getUserInfo finds a complete profile, so
                // until then the tap does nothing.
                if(!StringUtils.isEmpty(tvUserType.getText().toString())){
                    ActivityUtils.startActivity(RingRecordActivity.class);
                }
            }
        });
        tvOpenNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both permissions already granted the label is simply marked as on;
                // otherwise the explanation dialog leads to whichever setting is still missing.
                if (isNotificationEnabled(getActivity()) && isNotificationListenerEnabled(getActivity())) {
                    tvOpenNotification.setBackgroundResource(R.drawable.bg_notice_reminder_open);
                    tvOpenNotification.setText("已开启智能呼叫提醒");
                    ToastUtils.showShort("已开启", 0);
                } else {
                    showAttentionDialog();
                }
            }
        });
        tvParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location permission is only checked here, not requested; without it the dialog
                // explains the use, and its button hands off to MainActivity.initGPS.
                if(checkLocationPermission()){
                    // Coordinates come from the host activity, so this fragment must be hosted by
                    // MainActivity or the cast throws.
                    double longitude = ((MainActivity) getActivity()).getLongitude();
                    double latitude = ((MainActivity) getActivity()).getLatitude();
                    // The place-search link is used when the PN_BAIDU_MAP app is installed, and
                    // the other service's search link otherwise. The first takes
                    // latitude,longitude while the second takes longitude,latitude, so swapping
                    // the order moves the search center.
                    if (AppUtils.isAppInstalled(PN_BAIDU_MAP)) {
                        Uri baiduUri = Uri.parse("http://api.map.baidu.com/place/search?query=停车场&location="+latitude+","+longitude+"&radius=1000&region=上海&output=html&src=webapp.baidu.openAPIdemo");
                        Intent intent = new Intent(Intent.ACTION_VIEW, baiduUri);
                        startActivity(intent);
                    } else {
                        Uri amapUri = Uri.parse("https://uri.amap.com/search?keyword=停车场&center="+longitude+","+latitude+"&view=list&src=mypage&coordinate=gaode&callnative=1");
                        Intent intent = new Intent(Intent.ACTION_VIEW, amapUri);
                        startActivity(intent);
                    }
                }else{
                    new MaterialDialog.Builder(getContext())
                            .content("定位权限使用说明：\n通过您的当前位置,显示周围停车场")
                            .title("提示")
                            .positiveText("好的")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ((MainActivity)getActivity()).initGPS();
                                }
                            })
                            .build()
                            .show();
                }
            }
        });
        tvOil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the parking label with a different search keyword and explanation;
                // a change to one of the three handlers usually belongs in all three.
                if(checkLocationPermission()){
                    double longitude = ((MainActivity) getActivity()).getLongitude();
                    double latitude = ((MainActivity) getActivity()).getLatitude();
                    if (AppUtils.isAppInstalled(PN_BAIDU_MAP)) {
                        Uri baiduUri = Uri.parse("http://api.map.baidu.com/place/search?query=加油站&location="+latitude+","+longitude+"&radius=1000&region=上海&output=html&src=webapp.baidu.openAPIdemo");
                        Intent intent = new Intent(Intent.ACTION_VIEW, baiduUri);
                        startActivity(intent);
                    } else {
                        Uri amapUri = Uri.parse("https://uri.amap.com/search?keyword=加油站&center="+longitude+","+latitude+"&view=list&src=mypage&coordinate=gaode&callnative=1");
                        Intent intent = new Intent(Intent.ACTION_VIEW, amapUri);
                        startActivity(intent);
                    }
                }else{
                    new MaterialDialog.Builder(getContext())
                            .content("定位权限使用说明：\n通过您的当前位置,显示周围加油站")
                            .title("提示")
                            .positiveText("好的")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ((MainActivity)getActivity()).initGPS();
                                }
                            })
                            .build()
                            .show();
                }
            }
        });
        tvBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow again, searching for charging points.
                if(checkLocationPermission()){
                    double longitude = ((MainActivity) getActivity()).getLongitude();
                    double latitude = ((MainActivity) getActivity()).getLatitude();
                    if (AppUtils.isAppInstalled(PN_BAIDU_MAP)) {
                        Uri baiduUri = Uri.parse("http://api.map.baidu.com/place/search?query=充电桩&location="+latitude+","+longitude+"&radius=1000&region=上海&output=html&src=webapp.baidu.openAPIdemo");
                        Intent intent = new Intent(Intent.ACTION_VIEW, baiduUri);
                        startActivity(intent);
                    } else {
                        Uri amapUri = Uri.parse("https://uri.amap.com/search?keyword=充电桩&center="+longitude+","+latitude+"&view=list&src=mypage&coordinate=gaode&callnative=1");
                        Intent intent = new Intent(Intent.ACTION_VIEW, amapUri);
                        startActivity(intent);
                    }
                }else{
                    new MaterialDialog.Builder(getContext())
                            .content("定位权限使用说明：\n通过您的当前位置,显示周围充电站")
                            .title("提示")
                            .positiveText("好的")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ((MainActivity)getActivity()).initGPS();
                                }
                            })
                            .build()
                            .show();
                }
            }
        });
        ivAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link comes from the share_link preference; a link that no app can open
                // throws, the exception is caught, and the tap does nothing.
                try {
                    Uri uri = Uri.parse(SPUtils.getInstance().getString("share_link"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    private void getBanner() {
        // Picture URLs and click targets arrive together in one list; a null or empty result
        // leaves the banner as it was.
        Kalle.post("http://carhelper.example/carApp/app/bannerList")
                .perform(new DialogCallback<List<BannerBean>>() {
                    @Override
                    protected void onSuccess(List<BannerBean> succeed) {
                        if (succeed != null && succeed.size() > 0) {
                            List<String> imgUrls = new ArrayList<>();
                            // imgLinkUrls is cleared and refilled in the same loop as imgUrls, so
                            // banner position i always maps to link i.
                            imgLinkUrls.clear();
                            for (int i = 0; i < succeed.size(); i++) {
                                imgUrls.add(succeed.get(i).getPicUrl());
                                imgLinkUrls.add(succeed.get(i).getLinkUrl());
                            }
                            initBanner(imgUrls);
                        }
                    }

                    @Override
                    protected void onFailed(String message) {
                    }
                });
    }
    //获取系统公告
    private void getNotice() {
        Kalle.post("http://carhelper.example/carApp/app/noticeList")
                .perform(new DialogCallback<List<NoticeBean>>() {
                    @Override
                    protected void onSuccess(List<NoticeBean> succeed) {
                        if (succeed != null && succeed.size() > 0) {
                            // Titles keep the server order, so the position given to the click
                            // listener picks the same element of succeed for content, title and
                            // time.
                            ArrayList<String> titles = new ArrayList<>();
                            for(int i=0;i<succeed.size();i++){
                                titles.add(succeed.get(i).getTitle());
                            }
                            tvNotice.setTextList(titles);
                            tvNotice.setOnItemClickListener(new VerticalTextview.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                                    intent.putExtra("content",succeed.get(position).getContent());
                                    intent.putExtra("title",succeed.get(position).getTitle());
                                    intent.putExtra("time",succeed.get(position).getCreateTime());
                                    startActivity(intent);
                                }
                            });
                        }
                    }

                    @Override
                    protected void onFailed(String message) {
                    }
                });
    }

    private void getUserInfo(){
        // The profile response drives most of the screen. It is shared through the view model,
        // cached in preferences, and then checked in a fixed order: account status 3 first, then a
        // missing car number, then a missing phone, and finally the key type.
        Kalle.post("https://carhelper.example/carApp/app/userInfo")
                .perform(new DialogCallback<UserInfoBean>() {
                    @Override
                    protected void onSuccess(UserInfoBean succeed) {
                        shareViewModel.save(succeed);
                        // exitLogin wipes these cached values together with the rest of the
                        // preferences.
                        SPUtils.getInstance().put("phoneId", succeed.getPhoneId());
                        SPUtils.getInstance().put("phoneNum", succeed.getPhoneNum());
                        SPUtils.getInstance().put("carNum",succeed.getCarNum());
                        SPUtils.getInstance().put("secretKey",succeed.getSecretKey());
                        SPUtils.getInstance().put("accountStatus",succeed.getAccountStatus());
                        SPUtils.getInstance().put("phoneNumEncryption",succeed.getPhoneNumEncryption());
                        SPUtils.getInstance().put("carNumEncryption",succeed.getCarNumEncryption());
                        SPUtils.getInstance().put("keyType",succeed.getKeyType());
                        String secretKey= succeed.getSecretKey();
                        String renewalNumber=succeed.getRenewalNumber();
                        //全部信息录入之后才最后呈现密钥弹窗
                        if(succeed.getAccountStatus()== 3){
                            secretInValid();
                        } else{
                            String message="";
                            int actionType=1;
                            // A missing field picks the guide dialog. actionType 1 sends the user
                            // to edit the car number and 2 to edit the phone, while 0 means the
                            // profile is complete and no guide dialog is shown.
                            if(StringUtils.isEmpty(succeed.getCarNum())){
                                message="请先到我的设置中完善车牌号";
                                actionType=1;
                            }else{
                                // Same one-character split as in onEvent, so the boxes match the
                                // stored car number.
                                String str=succeed.getCarNum();
                                String[] arr = new String[str.length()];
                                for (int i = 0; i < str.length(); i++) {
                                    arr[i] = String.valueOf(str.charAt(i));
                                }
                                vcetCarNum.setEtNumber(str.length() );
                                vcetCarNum.setText(arr);
                                if(StringUtils.isEmpty(succeed.getPhoneNum())){
                                    message="请在我的设置中完善手机号";
                                    actionType=2;
                                }else{
                                    tvPhone.setText("电话:"+succeed.getPhoneNum());
                                    message="";
                                    actionType=0;
                                    // Default text, also used for type 3; a key type outside 0 to
                                    // 3 keeps this text and leaves the plan label unchanged, but
                                    // still goes through secretValidDialog.
                                    String remindDialogMsg="续约版序列号："+renewalNumber;
                                    // Key type 0 is the trial. It gets a dialog only when account
                                    // status is 2, shown at once as expired, and never goes
                                    // through the countdown in secretValidDialog.
                                    if(succeed.getKeyType()==0){
                                        tvUserType.setText("体验版用户");
                                        remindDialogMsg="体验版密钥："+secretKey;
                                        //体验版到期后的弹窗
                                        if(succeed.getAccountStatus()==2){
                                            remindDialogMsg="您的"+ remindDialogMsg+"已到期，如需继续使用，请前往第三方平台获取续约号";
                                            validDialog(remindDialogMsg);
                                        }
                                    }else {
                                        if(succeed.getKeyType()==1){
                                            tvUserType.setText("一年期用户");
                                            remindDialogMsg="一年期密钥："+secretKey;
                                        }
                                        if(succeed.getKeyType()==2){
                                            tvUserType.setText("两年期用户");
                                            remindDialogMsg="两年期密钥："+secretKey;
                                        }
                                        if(succeed.getKeyType()==3){
                                            tvUserType.setText("续约版用户");
                                            remindDialogMsg="续约版序列号："+renewalNumber;
                                        }
                                        // Every non-zero key type gets the countdown check against
                                        // the end time sent by the server.
                                        secretValidDialog(remindDialogMsg,succeed.getEndTime());
                                    }
                                }
                            }
                            // A guide dialog appears only when a car number or phone is missing; a
                            // complete profile leaves message empty.
                            if(!StringUtils.isEmpty(message)){
                                guideDialog(message,actionType);
                            }
                        }
                    }
                    @Override
                    protected void onFailed(String message) {
                        ToastUtils.showShort(message);
                    }
                });
    }

    private void initBanner(List<String> imgUrls) {
        // Loader, animation, 3000 ms delay and images are set again on every refresh before
        // start(); click positions index imgLinkUrls as filled by getBanner.
        banner.setImageLoader(new BannerImageLoader())
                .setBannerAnimation(Transformer.Default)//设置轮播动画
                .setDelayTime(3000)//设置轮播时间
                .setImages(imgUrls)//设置轮播图片地址
                .setBannerStyle(0)//设置轮播样式
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // A position with no link, or a link no app can open, throws, and the tap
                        // is ignored.
                        try {
                            Uri uri = Uri.parse(imgLinkUrls.get(position));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }).start();
    }

    /**
     * Glide加载图片
     */
    private static class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Paths given to the banner are the picture URL strings collected in getBanner, so the
            // cast to String holds for them.
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used by openNotificationSettings. Only the background is
        // refreshed here; the label text and the full two-permission check are redone in onStart.
        if (requestCode == 200) {
            if (isNotificationEnabled(getActivity())) {
                tvOpenNotification.setBackgroundResource(R.drawable.bg_notice_reminder_open);
            } else {
                tvOpenNotification.setBackgroundResource(R.drawable.bg_notice_reminder);
                ToastUtils.showShort("请到设置中手动开启通知栏权限", 0);
            }
        }
    }
    private boolean checkLocationPermission(){
        // Checks only fine location, so a coarse-only grant counts as not granted.
        return PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    /**
     * Back and outside taps do not close it, so the user must press the button. actionType 1 opens
     * the car-number editor, 2 the phone editor, and any other value just closes the dialog.
     */
    private void guideDialog(String message,int actionType){
        new MaterialDialog.Builder(getContext())
                .content(message)
                .title("提示")
                .positiveText("好的")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if(actionType==1){
                            Intent intent=new Intent(getActivity(), UpdateCarNumberActivity.class);
                            startActivity(intent);
                        }else if(actionType==2){
                            Intent intent=new Intent(getActivity(), UpdatePhoneActivity.class);
                            startActivity(intent);
                        }
                    }
                })
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * 密钥到期提醒
     * @param secretName
     * @param endTime
     */
    private void secretValidDialog(String secretName,String endTime){
        // noRemindDay holds the date on which the user ticked the checkbox in remindDialog; when
        // it equals today, neither a reminder nor the expiry dialog is raised from here.
        String noRemindDay=SPUtils.getInstance().getString("noRemindDay");
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Both spans compare endTime with the current time, in whole hours and whole minutes,
        // using one pattern, so endTime must be formatted as yyyy-MM-dd HH:mm:ss.
        long remindHour=TimeUtils.getTimeSpan(endTime,TimeUtils.getNowString(),simpleDateFormat,TimeConstants.HOUR);
        long remindMinute=TimeUtils.getTimeSpan(endTime,TimeUtils.getNowString(),simpleDateFormat,TimeConstants.MIN);
        boolean isSameDay=noRemindDay.equals(TimeUtils.date2String(new Date(),"yyyy-MM-dd"));
        //当天不用再次提醒
        if(remindHour<720&&!isSameDay){
            if(remindHour>=24){
                long day=remindHour/24;
                remindDialog("您的"+secretName+"将在"+day+"天后到期,届时将无法继续使用");
            }else {
                if(remindHour>=1){
                    remindDialog("您的"+secretName+"将在"+remindHour+"小时后到期，届时将无法继续使用");
                }else{
                    if(remindMinute>0){
                        remindDialog("您的"+secretName+"将在"+remindMinute+"分钟后到期，届时将无法继续使用");
                    }else{
                        validDialog("您的"+secretName+"已到期，如需继续使用，请前往第三方平台获取续约号");
                    }
                }
            }
        }
    }
    private void remindDialog(String content) {
        // Built only once, so the checkbox and button callbacks persist and each call just swaps
        // in the text. It cannot be cancelled, so only its buttons close it.
        if(remindDialog==null){
            remindDialog=new MaterialDialog.Builder(getContext())
                    .content(content)
                    .title("提示")
                    .positiveText("前往第三方平台")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Opens the store page defined by HttpUtils.SHOP_URL in whatever app
                            // handles it.
                            Uri uri = Uri.parse(HttpUtils.SHOP_URL);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    })
                    .negativeText("输入续约版序列号")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            showSecretEditDialog();
                        }
                    })
                    .neutralText("知道了")
                    .checkBoxPrompt("今日不再提醒", false, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                SPUtils.getInstance().put("noRemindDay", TimeUtils.date2String(new Date(),"yyyy-MM-dd"));
                            }
                        }
                    })
                    .cancelable(false)
                    .build();
        }
        remindDialog.setContent(content);
        remindDialog.show();
    }
    private void validDialog(String content) {
        // A reminder still on screen is closed first, so only the expiry dialog remains.
        if(remindDialog!=null&&remindDialog.isShowing()){
            remindDialog.dismiss();
        }
        // Built once and reused; the builder sets no button callbacks because both buttons get
        // their own listeners after show().
        if(validDialog==null){
            validDialog=new MaterialDialog.Builder(getContext())
                    .content(content)
                    .title("提示")
                    .positiveText("前往第三方平台")
                    .negativeText("输入续约版序列号")
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .build();
        }
        validDialog.setContent(content);
        validDialog.show();
        // Each button is looked up after show() and given its own click listener in place of the
        // dialog's handling, so a tap does not close this dialog; it stays until a renewal
        // succeeds. The listeners are set again on every call.
        if (validDialog.getActionButton(DialogAction.POSITIVE) != null) {
            validDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(HttpUtils.SHOP_URL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }
        if (validDialog.getActionButton(DialogAction.NEGATIVE) != null) {
            validDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSecretEditDialog();
                }
            });
        }
    }
    private void showSecretEditDialog(){
        // The input callback does nothing; the text is read straight from the input field when the
        // positive button is tapped.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext()).
                input("请输入续约序列号", null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                }).positiveText("确定").cancelable(false).negativeText("取消").build();
        dialog.show();
        if (dialog.getActionButton(DialogAction.POSITIVE) != null) {
            // The same listener replacement as in validDialog keeps this dialog open on blank
            // input or a failed request; it is dismissed only on success.
            dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input is trimmed, so whitespace alone counts as empty and nothing is sent.
                    String renewalNumber = dialog.getInputEditText().getText().toString().trim();
                    if(StringUtils.isEmpty(renewalNumber)){
                        return;
                    }
                    // The request body is a JSON object holding the single field renewalNumber.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("renewalNumber",renewalNumber);
                    SimpleBodyRequest.Api post = Kalle.post("https://carhelper.example/carApp/app/renewalContract").body(new JsonBody(jsonObject.toJSONString()));
                    post.perform(new DialogCallback<String>() {
                        @Override
                        protected void onSuccess(String succeed) {
                            // On success the input dialog and any open expiry dialog close, the
                            // label shows the renewal plan, and accountStatus 1 is stored locally.
                            dialog.dismiss();
                            if(validDialog!=null&&validDialog.isShowing()){
                                validDialog.dismiss();
                            }
                            tvUserType.setText("续约版用户");
                            SPUtils.getInstance().put("accountStatus",1);
                            ToastUtils.showShort("绑定成功");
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
    private void showAttentionDialog() {
        // Each press of the button opens at most one settings screen: notification permission
        // first, and the listener-access screen only once that is granted, so two missing
        // permissions take two rounds.
        new MaterialDialog.Builder(getContext())
                .content("开启智能提醒需要同时开启通知权限和通知栏使用权限，请开启相应权限")
                .title("提示")
                .positiveText("好的")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (!isNotificationEnabled(getActivity())) {
                            openNotificationSettings();
                        } else if (!isNotificationListenerEnabled(getActivity())) {
                            openNotificationListenSettings();
                        }
                    }
                })
                .build()
                .show();
    }
    /**
     * 通知权限是否开启
     *
     * @param context
     * @return
     */
    private boolean isNotificationEnabled(Context context) {
        // False when the user has turned off this app's notifications as a whole.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 通知使用权限
     *
     * @param context
     * @return
     */
    public boolean isNotificationListenerEnabled(Context context) {
        // Access counts as granted when this app's package appears among the packages with an
        // enabled notification listener.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 打开 APP 的通知设置
     */
    private void openNotificationSettings() {
        // Opens this app's notification settings page; the result comes back to onActivityResult
        // with code 200.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.getAppPackageName());
        startActivityForResult(intent, 200);
    }

    public void openNotificationListenSettings() {
        Intent intent = null;
        try {
            // API 22 and later use the platform constant, while earlier versions fall back to the
            // plain action string. It is started without a result, so the state is read again in
            // onStart on return, and a missing settings screen is caught and logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean hasSmsPermission() {
        return PermissionUtils.isGranted("SMS");
    }

    /**
     * 短信权限使用说明
     */
    private void showSmsPermissionDialog() {
        // After an explanation, asks for the SMS permission group through PermissionUtils. A grant
        // marks the reminder label as on, and a denial opens this app's system details page so the
        // user can grant it there.
        new MaterialDialog.Builder(getContext())
                .content("短信权限使用说明：\n为保证软件正常运行，须点击开启")
                .title("提示")
                .positiveText("好的")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PermissionUtils.permission("SMS")
                                .callback(new PermissionUtils.FullCallback() {
                                    @Override
                                    public void onGranted(List<String> permissionsGranted) {
                                        tvOpenNotification.setBackgroundResource(R.drawable.bg_notice_reminder_open);
                                        tvOpenNotification.setText("已开启智能呼叫提醒");
                                        ToastUtils.showShort("已开启，如需关闭，请到设置中手动关闭通知栏和短信权限", 0);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                        ToastUtils.showShort("为保证软件正常运行,需要短信读取以及接收权限");
                                        AppUtils.launchAppDetailsSettings();
                                    }
                                })
                                .request();
                        // The explanation dialog closes right after the request is launched,
                        // without waiting for the user's answer.
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }
    //密钥失效，退出登录
    private void secretInValid(){
        // It cannot be cancelled, so the only way out is the button, which logs the user out.
        new MaterialDialog.Builder(getContext())
                .content("该密钥已经绑定新的设备")
                .title("提示")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        exitLogin();
                    }
                })
                .cancelable(false)
                .build()
                .show();
    }
    private void exitLogin(){
        // The server's answer does not change the local outcome, because onFailed forwards to
        // onSuccess and the same cleanup runs either way.
        SimpleBodyRequest.Api post = Kalle.post("http://carhelper.example/carApp/app/userQuit");
        post.perform(new DialogCallback<String>() {
            @Override
            protected void onSuccess(String succeed) {
                // Local cleanup order: stop NotificationService if it is running, reset the push
                // alias, wipe all preferences, then close every activity and restart at the
                // launcher activity.
                if (ServiceUtils.isServiceRunning(NotificationService.class)) {
                    ServiceUtils.stopService(NotificationService.class);
                }
                Random random=new Random();
                // The alias call takes a sequence number so its result can be told apart; a random
                // one is used here, and the alias is replaced with an empty string.
                int sequence=random.nextInt();
                JPushInterface.setAlias(getContext(),sequence,"");
                // Clearing the preferences removes the token as well, so a later onStart of this
                // fragment would take the logout branch.
                SPUtils.getInstance().clear();
                ActivityUtils.finishAllActivities();
                ActivityUtils.startLauncherActivity();
            }
            @Override
            protected void onFailed(String message) {
                // 服务器退出失败时本地照样退出，回到登录
                onSuccess(null);
            }
        });
    }
}
