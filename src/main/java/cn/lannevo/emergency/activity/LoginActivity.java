/*
 * Signs a user in with a phone number and password, then hands off to the main screen. The login
 * button runs login(). It checks both fields and calls Api.login. When the server accepts, it
 * stores the returned user info and the typed credentials in UserModel, sets up tracing and starts
 * MainActivity. The two text links open the forgot-password and registration flows inside
 * FragmentHolderActivity. A finishLogin event posted elsewhere closes this screen.
 */
package cn.lannevo.emergency.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannevo.emergency.App;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.BaseActivity;
import cn.lannevo.emergency.core.FragmentHolderActivity;
import cn.lannevo.emergency.core.MyEvent;
import cn.lannevo.emergency.fragment.user.ForgetPwdStep1Fragment;
import cn.lannevo.emergency.fragment.user.RegisterStep1Fragment;
import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.UserInfo;

public class LoginActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etPwd;
    private TextView tvForgetPwd;
    private Button btLogin;
    private TextView tvRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_login);
        etPhone = findViewById(R.id.et_phone);
        etPwd = findViewById(R.id.et_pwd);
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);
        btLogin = findViewById(R.id.bt_login);
        tvRegister = findViewById(R.id.tv_register);
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the first forgot-password step in a fragment host activity for result,
                // using request code 1011; the result arrives through onActivityResult.
                FragmentHolderActivity.startFragmentActivityForResult(getHostActivity(), ForgetPwdStep1Fragment.newInstance(), 1011);
            }
        });
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same pattern as the forgot-password link, opening the first
                // registration step with request code 1010.
                FragmentHolderActivity.startFragmentActivityForResult(getHostActivity(), RegisterStep1Fragment.newInstance(), 1010);
            }
        });

        requestPermissions();
    }

    private void login() {
        // Both inputs are trimmed before the checks, so a field of only spaces counts as empty and
        // the saved password never has leading or trailing spaces.
        final String phoneNum = etPhone.getText().toString().trim();
        final String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            toast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast("请输入密码!");
            return;
        }
        // Both callbacks below close this progress bar, so any new exit path from the request must
        // also call closePrograssBar.
        startProgressBar("登录中...");
        Api.login(phoneNum, pwd).subscribeWith(new MyDisposableSubscriber<UserInfo>() {
            @Override
            public void onServerFail(ErrorResult result) {
                toast(result.message);
                closePrograssBar();
            }

            @Override
            public void onSuccess(UserInfo data) {
                closePrograssBar();
                // SplashActivity later reads back the phone number and password saved here to sign
                // in again without showing this form.
                UserModel.getInstance().saveUserInfo(data);
                UserModel.getInstance().savePhoneNum(phoneNum);
                UserModel.getInstance().savePwd(pwd);
                // initBaiduTrace runs only after the user info is saved. MainActivity then starts
                // and this activity finishes, so pressing back does not return to the login form.
                App.getInstance().initBaiduTrace();
                startActivity(new Intent(getHostActivity(), MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onMainTheadEvent(MyEvent myEvent) {
        super.onMainTheadEvent(myEvent);
        switch (myEvent.getTag()) {
            // Lets code elsewhere close the login screen by posting a finishLogin event.
            case finishLogin:
                finish();
                break;
        }

    }

}
