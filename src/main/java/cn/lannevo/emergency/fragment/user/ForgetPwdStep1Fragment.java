/*
 * Reuses the whole RegisterStep1Fragment form, validation and submit flow. Only the title, the
 * success toast and the request change; the request goes to Api.forgetPassword with the same
 * phone, name and new password.
 */
package cn.lannevo.emergency.fragment.user;

import android.os.Bundle;

import cn.lannevo.emergency.network.Api;

import io.reactivex.Flowable;

/**
 * 忘记密码: 手机号和姓名对得上时设置新密码
 */
public class ForgetPwdStep1Fragment extends RegisterStep1Fragment {

    public static ForgetPwdStep1Fragment newInstance() {
        Bundle args = new Bundle();
        ForgetPwdStep1Fragment fragment = new ForgetPwdStep1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "忘记密码";
    }

    @Override
    protected String getSuccessText() {
        return "密码已重置，请登录";
    }

    @Override
    protected Flowable<String> request(String phone, String name, String pwd) {
        return Api.forgetPassword(phone, name, pwd);
    }
}
