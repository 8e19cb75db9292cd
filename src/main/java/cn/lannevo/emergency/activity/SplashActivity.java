/*
 * Shows a splash screen for at least three seconds while trying to sign in again with stored
 * credentials, then opens MainActivity or LoginActivity. A delayed timer and checkUserInfo each
 * set their own flag and call jump. jump goes on only when both flags are true, so whichever
 * finishes last makes the choice. The destination depends on what UserModel.hasUserNameAndPwd()
 * returns at that moment.
 */
package cn.lannevo.emergency.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.BaseActivity;
import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.network.Api;
import cn.lannevo.emergency.network.ErrorResult;
import cn.lannevo.emergency.network.MyDisposableSubscriber;
import cn.lannevo.emergency.network.result.UserInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {
    private static final int WAITTIME = 3;
    /**
     * Set once the timer has fired or failed; isLoginRequestBack plays the same role for the
     * sign-in side.
     */
    private volatile boolean isOntime = false;
    private volatile boolean isLoginRequestBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Emits after WAITTIME seconds on a new thread and delivers on the main thread. Both
        // success and error set isOntime, so a failing timer cannot leave the screen stuck.
        addToList(Single.just(1).subscribeOn(Schedulers.newThread())
                .delay(WAITTIME, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<Integer>() {
            @Override
            public void onSuccess(@io.reactivex.annotations.NonNull Integer integer) {
                isOntime = true;
                jump();
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                isOntime = true;
                jump();
            }
        }));

        checkUserInfo();
    }

    private void checkUserInfo() {
        if (UserModel.getInstance().hasUserNameAndPwd()) {
            addToList(Api.login(UserModel.getInstance().getPhoneNum(), UserModel.getInstance().getPwd())
                    .subscribeWith(new MyDisposableSubscriber<UserInfo>() {
                        @Override
                        public void onServerFail(ErrorResult result) {
                            // A failed re-login calls logout before jump, while a successful one
                            // saves the refreshed user info first.
                            isLoginRequestBack = true;
                            UserModel.getInstance().logout();
                            jump();
                        }

                        @Override
                        public void onSuccess(UserInfo data) {
                            isLoginRequestBack = true;
                            UserModel.getInstance().saveUserInfo(data);
                            jump();
                        }
                    }));
        } else {
            // With no stored credentials there is nothing to wait for, so the sign-in side counts
            // as done at once; jump still waits for the timer.
            isLoginRequestBack = true;
            jump();
        }

    }

    private void jump() {
        // The first of the two callers finds one flag still false and returns; only the second
        // caller navigates, and then finishes the splash screen.
        if (isLoginRequestBack && isOntime) {
            if (UserModel.getInstance().hasUserNameAndPwd()) {
                toMain();
            } else {
                toLogin();
            }
        }
    }


    private void toMain() {
        startActivity(new Intent(getHostActivity(), MainActivity.class));
        finish();

    }

    private void toLogin() {
        startActivity(new Intent(getHostActivity(), LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        //锁定返回键
    }
}
