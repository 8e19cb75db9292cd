/*
 * Collects phone, name and a password typed twice, checks them locally, then submits. submit trims
 * every field, stops at the first problem with a toast, shows the progress dialog and sends
 * request(...). Either outcome closes the dialog; success toasts getSuccessText() and finishes the
 * host activity. getTitle, getSuccessText and request are the hooks a subclass overrides to reuse
 * this flow for another endpoint.
 */
package cn.lannevo.emergency.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.BaseFragment;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;

import io.reactivex.Flowable;

/**
 * 注册: 手机号、姓名、密码
 */
public class RegisterStep1Fragment extends BaseFragment {
    private EditText etPhone;
    private EditText etName;
    private EditText etPwd;
    private EditText etPwdAgain;

    public static RegisterStep1Fragment newInstance() {
        Bundle args = new Bundle();
        RegisterStep1Fragment fragment = new RegisterStep1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_register;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPhone = findViewById(R.id.et_phone);
        etName = findViewById(R.id.et_name);
        etPwd = findViewById(R.id.et_pwd);
        etPwdAgain = findViewById(R.id.et_pwd_again);
        setPopOrFinish();
        // getTitle is called here, so a subclass override takes effect without changing this
        // method.
        setTitleStr(getTitle());
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    protected String getTitle() {
        return "注册";
    }

    protected String getSuccessText() {
        return "注册成功，请登录";
    }

    protected Flowable<String> request(String phone, String name, String pwd) {
        return Api.register(phone, name, pwd);
    }

    private void submit() {
        // Trimming makes a field of only spaces count as empty, and spaces around the password are
        // dropped before it is sent.
        String phone = etPhone.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // Checks run in screen order and the first failure returns, so only one message shows.
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast("请输入密码");
            return;
        }
        // The second field is compared after trimming too, so "abc " matches "abc"; it is never
        // sent itself.
        if (!pwd.equals(etPwdAgain.getText().toString().trim())) {
            toast("两次输入的密码不一致");
            return;
        }
        startProgressBar("提交中...");
        // The Flowable comes from the overridable request(), so registration and password reset
        // share this handling.
        addToList(request(phone, name, pwd).subscribeWith(new MyDisposableSubscriber<String>() {
            @Override
            public void onServerFail(ErrorResult result) {
                closePrograssBar();
                toast(result.message);
            }

            @Override
            public void onSuccess(String s) {
                closePrograssBar();
                toast(getSuccessText());
                // 回到登录页
                getHostActivity().finish();
            }
        }));
    }
}
