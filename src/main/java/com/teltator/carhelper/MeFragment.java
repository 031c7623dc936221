/*
 * The me tab shows the account's masked phone and car numbers and sends its rows to other screens.
 * It fetches nothing itself. It observes the user info held in the host activity's ShareViewModel,
 * so the text fills in whenever a bean is saved there, and also from a value saved before this
 * view existed. Three rows start update or guide screens by class. The instructions row opens an
 * address read from SPUtils.
 */
package com.teltator.carhelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.teltator.carhelper.bean.UserInfoBean;
import com.teltator.carhelper.viewmodel.ShareViewModel;

/**
 * 我的
 */
public class MeFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        TextView tvPhone = view.findViewById(R.id.tv_phone);
        TextView tvCarNum = view.findViewById(R.id.tv_car_num);
        // The provider is scoped to the host activity, so this is the same ShareViewModel any
        // other component of that activity gets. Observing with the view lifecycle owner stops
        // updates once this fragment's view is destroyed.
        new ViewModelProvider(getActivity()).get(ShareViewModel.class).getUserInfo()
                .observe(getViewLifecycleOwner(), new Observer<UserInfoBean>() {
                    @Override
                    public void onChanged(UserInfoBean userInfo) {
                        // Only the masked forms are shown here, e.g. 138****5678, never the raw
                        // phoneNum or carNum.
                        tvPhone.setText(userInfo.getPhoneNumEncryption());
                        tvCarNum.setText(userInfo.getCarNumEncryption());
                    }
                });
        view.findViewById(R.id.tv_update_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(UpdateCarNumberActivity.class);
            }
        });
        view.findViewById(R.id.tv_update_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(UpdatePhoneActivity.class);
            }
        });
        view.findViewById(R.id.tv_setting_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(SettingTipsActivity.class);
            }
        });
        view.findViewById(R.id.tv_instructions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The address is read at click time under the key "instructions". Any
                    // exception from parsing or starting it is swallowed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SPUtils.getInstance().getString("instructions"))));
                } catch (Exception e) {
                }
            }
        });
        return view;
    }
}
