package cn.lannevo.emergency.model;

import android.text.TextUtils;

import cn.lannevo.emergency.App;
import cn.lannevo.emergency.core.SPUtils;
import cn.lannevo.emergency.core.SpConstant;
import cn.lannevo.emergency.network.RetrofitHolder;
import cn.lannevo.emergency.network.result.UserInfo;

public class UserModel {
    private static final int STATUSOK = 200;

    private static
    volatile UserModel instance;

    public static UserModel getInstance() {
        if (instance == null)
            synchronized (UserModel.class) {
                if (instance == null)
                    instance = new UserModel();
            }
        return instance;
    }

    public boolean hasUserNameAndPwd() {
        return !TextUtils.isEmpty(SPUtils.getString(SpConstant.phoneNum)) &&
                !TextUtils.isEmpty(SPUtils.getString(SpConstant.password));
    }

    //退出登录，清空SP中数据，关闭定位服务，移除umeng推送
    public void logout() {
        App.getInstance().removeUmengPush();//移除友盟推送
        SPUtils.putString(SpConstant.phoneNum, "");
        SPUtils.putString(SpConstant.password, "");
        SPUtils.putString(SpConstant.userId, "");
        SPUtils.putString(SpConstant.userInfo, "");
        App.getInstance().stopTrace();//关闭定位服务
    }

    public String getPhoneNum() {
        return SPUtils.getString(SpConstant.phoneNum);
    }

    public String getPwd() {
        return SPUtils.getString(SpConstant.password);
    }

    public void savePhoneNum(String phoneNum) {
        SPUtils.putString(SpConstant.phoneNum, phoneNum);
    }

    public void savePwd(String pwd) {
        SPUtils.putString(SpConstant.password, pwd);
    }

    public void saveUserInfo(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.DRIVER_ID))
            SPUtils.putString(SpConstant.userId, userInfo.DRIVER_ID);
        String json = RetrofitHolder.getGsonInstance().toJson(userInfo);
        SPUtils.putString(SpConstant.userInfo, json);
    }

    public UserInfo getUserInfo() {
        String json = SPUtils.getString(SpConstant.userInfo);
        if (!TextUtils.isEmpty(json)) {
            UserInfo res = RetrofitHolder.getGsonInstance().fromJson(json, UserInfo.class);
            return res;
        } else {
            return null;
        }
    }

    public String getUserId() {
        return SPUtils.getString(SpConstant.userId);
    }
}
