/*
 * Keeps the signed-in driver's phone number, password, driver id and profile JSON in shared
 * preferences through SPUtils, behind one lazily created shared instance. On API 23 and later,
 * savePwd seals the password with an AES-GCM key held in the Android key store under a fixed
 * alias, and getPwd opens it again. Any failure to seal or open is treated as no password. logout
 * empties all four stored values and calls App to remove Umeng push and stop tracing.
 */
package cn.lannevo.emergency.model;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import cn.lannevo.emergency.App;
import cn.lannevo.emergency.core.SPUtils;
import cn.lannevo.emergency.core.SpConstant;
import cn.lannevo.emergency.network.RetrofitHolder;
import cn.lannevo.emergency.network.result.UserInfo;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class UserModel {
    private static final int STATUSOK = 200;
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String PWD_KEY = "password";
    private static final String PWD_CIPHER = "AES/GCM/NoPadding";

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * take the unlocked first check in getInstance.
     */
    private static
    volatile UserModel instance;

    public static UserModel getInstance() {
        if (instance == null)
            synchronized (UserModel.class) {
                // The second check runs under the lock, so two threads that both saw null still
                // create only one instance.
                if (instance == null)
                    instance = new UserModel();
            }
        return instance;
    }

    /**
     * Checks only that the raw stored strings are non-empty. On API 23 and later this can be true
     * while getPwd returns an empty string, because the stored value cannot be decrypted.
     */
    public boolean hasUserNameAndPwd() {
        return !TextUtils.isEmpty(SPUtils.getString(SpConstant.phoneNum)) &&
                !TextUtils.isEmpty(SPUtils.getString(SpConstant.password));
    }

    //退出登录，清空SP中数据，关闭定位服务，移除umeng推送
    public void logout() {
        App.getInstance().removeUmengPush();//移除友盟推送
        // Values are overwritten with empty strings rather than removed, so the getters then
        // return empty strings and getUserInfo returns null.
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
        String stored = SPUtils.getString(SpConstant.password);
        if (Build.VERSION.SDK_INT < 23) {
            return stored;
        }
        try {
            // An empty stored value also ends in the catch: splitting it gives a single element,
            // so parts[1] throws and the result is an empty string.
            return open(stored);
        } catch (Exception e) {
            // 解不开(如升级前存的明文)就当没有密码,需重新登录
            return "";
        }
    }

    public void savePhoneNum(String phoneNum) {
        SPUtils.putString(SpConstant.phoneNum, phoneNum);
    }

    // 密码用Android密钥库里的AES密钥加密后再存; 6.0以下的密钥库没有AES密钥,照旧存
    public void savePwd(String pwd) {
        if (Build.VERSION.SDK_INT < 23) {
            SPUtils.putString(SpConstant.password, pwd);
            return;
        }
        try {
            SPUtils.putString(SpConstant.password, seal(pwd));
        } catch (Exception e) {
            // If sealing fails, the previous password is overwritten with an empty string, so
            // getPwd and hasUserNameAndPwd both report no password.
            SPUtils.putString(SpConstant.password, "");
        }
    }

    private static SecretKey pwdKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        // The key is created once under this alias and then reused, so values sealed earlier stay
        // readable. If the alias is gone, a new key is made, and older values then fail to open.
        if (keyStore.containsAlias(PWD_KEY)) {
            return (SecretKey) keyStore.getKey(PWD_KEY, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(PWD_KEY,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    // 存的是 iv:密文, 都用Base64
    private static String seal(String pwd) throws Exception {
        Cipher cipher = Cipher.getInstance(PWD_CIPHER);
        // No IV is passed, so the cipher picks one on init and getIV reads it back. It must be
        // stored because decryption needs the same IV.
        cipher.init(Cipher.ENCRYPT_MODE, pwdKey());
        // Base64 without wrapping never emits a colon, so the colon separates the two parts
        // unambiguously. doFinal's output includes the GCM tag.
        return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                + Base64.encodeToString(cipher.doFinal(pwd.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static String open(String sealed) throws Exception {
        String[] parts = sealed.split(":");
        Cipher cipher = Cipher.getInstance(PWD_CIPHER);
        // 128 is the tag length in bits. doFinal verifies the tag and throws if the IV, ciphertext
        // or key do not match.
        cipher.init(Cipher.DECRYPT_MODE, pwdKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
        return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
    }

    public void saveUserInfo(UserInfo userInfo) {
        // The stored driver id is only replaced when the new info carries one, so an info without
        // DRIVER_ID keeps the previous id.
        if (!TextUtils.isEmpty(userInfo.DRIVER_ID))
            SPUtils.putString(SpConstant.userId, userInfo.DRIVER_ID);
        String json = RetrofitHolder.getGsonInstance().toJson(userInfo);
        SPUtils.putString(SpConstant.userInfo, json);
    }

    public UserInfo getUserInfo() {
        String json = SPUtils.getString(SpConstant.userInfo);
        // Empty after logout or before the first saveUserInfo, and then callers get null.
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
