/*
 * Shows the logged-in driver's name and phone from UserModel, plus three verification states from
 * the server. onViewCreated binds the views and click handlers, each row opening its own page,
 * then calls fetchData. fetchData requests driverInfo and writes the three state strings into the
 * text views, or toasts the server message on failure. A personcenterNeedRefresh event reloads
 * them. Logout clears UserModel and restarts at the login screen in a fresh task.
 */
package cn.lannevo.emergency.fragment.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.activity.LoginActivity;
import cn.lannevo.emergency.core.BaseFragment;
import cn.lannevo.emergency.core.EventTag;
import cn.lannevo.emergency.core.MyEvent;
import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.AuthState;
import cn.lannevo.emergency.network.result.UserInfo;

/**
 * 个人中心: 司机信息,三项认证的状态,退出登录
 */
public class PersonalCenterFragment extends BaseFragment {
    /**
     * Bound in onViewCreated and rewritten by every successful fetchData response.
     */
    private TextView tvAuthenState;
    private TextView tvBankState;
    private TextView tvCarState;

    public static PersonalCenterFragment newInstance() {
        Bundle args = new Bundle();
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_personal_center;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAuthenState = findViewById(R.id.tv_authen_state);
        tvBankState = findViewById(R.id.tv_bank_state);
        tvCarState = findViewById(R.id.tv_car_state);
        setPopOrFinish();
        setTitleStr("个人中心");
        UserInfo userInfo = UserModel.getInstance().getUserInfo();
        // Without cached user info, the name and phone keep whatever the layout shows.
        if (userInfo != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(userInfo.DRIVER_NAME);
            ((TextView) findViewById(R.id.tv_phone)).setText(userInfo.DRIVER_MOBILE);
        }
        findViewById(R.id.rl_authen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentAcitivty(MyAuthenFragment.newInstance());
            }
        });
        findViewById(R.id.rl_bank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentAcitivty(MyBankCardFragment.newInstance());
            }
        });
        findViewById(R.id.rl_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentAcitivty(MyCarFragment.newInstance());
            }
        });
        findViewById(R.id.bt_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UserModel is cleared before navigating, so the login page starts from the
                // logged-out state.
                UserModel.getInstance().logout();
                Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from login
                // cannot return here; finish also ends the host explicitly.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getHostActivity().finish();
            }
        });
        fetchData();
    }

    private void fetchData() {
        // Each call sends a new request, so every refresh event adds one more subscription to the
        // list.
        addToList(Api.driverInfo().subscribeWith(new MyDisposableSubscriber<AuthState>() {
            @Override
            public void onServerFail(ErrorResult result) {
                toast(result.message);
            }

            @Override
            public void onSuccess(AuthState state) {
                // The state texts are shown exactly as the server sends them, with no mapping in
                // the client.
                tvAuthenState.setText(state.AUTHEN_STATE);
                tvBankState.setText(state.BANK_STATE);
                tvCarState.setText(state.CAR_STATE);
            }
        }));
    }

    @Override
    public void onMainThreadEvent(MyEvent event) {
        super.onMainThreadEvent(event);
        // Any other tag is ignored; super runs first so base handling still happens.
        if (event.getTag() == EventTag.personcenterNeedRefresh) {
            fetchData();
        }
    }
}
