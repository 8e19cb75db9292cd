/*
 * Wraps each server endpoint in a static method that builds a Retrofit proxy of RequestInterFace
 * and fills the {PF} path segment with the fixed value OtmsDataResources. Each wrapper returns a
 * Flowable that runs the request on the RxJava io scheduler and delivers results on the Android
 * main thread. Calls whose reply is parsed into a result type get their Retrofit from
 * RetrofitHolder.getGosnInstance, while every call answered with a plain String uses
 * getStringInstance. Several wrappers read the driver id from UserModel, so they depend on
 * saveUserInfo having stored one and send an empty id after logout. md5 is a standalone hex digest
 * helper.
 */
package cn.lannevo.emergency.network;

import android.text.TextUtils;

import cn.lannevo.emergency.model.UserModel;
import cn.lannevo.emergency.network.result.AuthState;
import cn.lannevo.emergency.network.result.AuthenResult;
import cn.lannevo.emergency.network.result.BankResult;
import cn.lannevo.emergency.network.result.CarResult;
import cn.lannevo.emergency.network.result.CityBean;
import cn.lannevo.emergency.network.result.OrderResult;
import cn.lannevo.emergency.network.result.ProBean;
import cn.lannevo.emergency.network.result.TransDetailResult;
import cn.lannevo.emergency.network.result.TransResult;
import cn.lannevo.emergency.network.result.TruckTypeBean;
import cn.lannevo.emergency.network.result.UserInfo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 提供各个接口的实现类实例
 */

public final class Api {

    /**
     * Returns the lowercase hexadecimal MD5 digest of the text's bytes: 32 characters for the
     * 16-byte digest. Null or empty input returns an empty string without hashing.
     */
    public static String md5(String inputText) {
        if (TextUtils.isEmpty(inputText))
            return "";

        MessageDigest messageDigest = null;
        try {
            // MD5 is a standard algorithm of the Java platform, so the catch below runs only if
            // the provider lacks it, and the method then also returns an empty string.
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = messageDigest.digest(inputText.getBytes());
            String md5Hash = "";
            for (byte b : buffer) {
                // Masking with 0xff maps the signed byte onto 0 to 255. Without it, a byte of -5
                // would print as fffffffb instead of fb.
                int bi = b & 0xff;
                String s = Integer.toHexString(bi);
                // Values below 16 give a single digit, for example 10 gives a, which is padded to
                // 0a so every byte adds exactly two characters.
                if (s.length() == 1)
                    s = "0" + s;
                md5Hash += s;
            }
            return md5Hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    //登录
    public static Flowable<UserInfo> login(String phoneNum, String pwd) {
        // Sends the phone number and password as the driverMobile and password form fields exactly
        // as passed in. The reply is parsed into a UserInfo, the type UserModel.saveUserInfo
        // stores to make the driver id available to the other wrappers.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .login("OtmsDataResources", phoneNum, pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //状态
    public static Flowable<AuthState> driverInfo() {
        // The driver id is read from UserModel when this method is called, not when the Flowable
        // is subscribed. A request built before login therefore keeps the empty id it was built
        // with.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .driverInfo("OtmsDataResources", UserModel.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //车辆认证信息
    public static Flowable<CarResult> getMyCar() {
        // Same id-based pattern as driverInfo; only the endpoint and the parsed result type,
        // CarResult, differ.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .getMyCar("OtmsDataResources", UserModel.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //银行卡认证信息
    public static Flowable<BankResult> getMyBankCard() {
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .getMyBankCard("OtmsDataResources", UserModel.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //身份认证信息
    public static Flowable<AuthenResult> getMyAuthentication() {
        // Same id-based pattern, parsed into AuthenResult.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .getMyAuthentication("OtmsDataResources", UserModel.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //注册
    public static Flowable<String> register(String driverMobile, String driverName, String password) {
        // Registration and the password reset below post mobile, name and password, and hand back
        // the server's raw String reply for the caller to interpret.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .register("OtmsDataResources", driverMobile, driverName, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //忘记密码
    public static Flowable<String> forgetPassword(String driverMobile, String driverName, String password) {
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .forgetPassword("OtmsDataResources", driverMobile, driverName, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //订单
    public static Flowable<List<OrderResult>> dispatchSearch() {
        // Returns the whole order list for the stored driver id in one reply. Unlike transSearch,
        // there is no paging.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .dispatchSearch("OtmsDataResources", UserModel.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //省
    public static Flowable<List<ProBean>> findProvince() {
        // The province lookup sends the stored driver id, while findCity sends the province chosen
        // by the caller.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .findProvince("OtmsDataResources", UserModel.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //市
    public static Flowable<List<CityBean>> findCity(String province) {
        // The province string goes out unchanged as the province form field.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .findCity("OtmsDataResources", province)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //车辆类型接口
    public static Flowable<List<TruckTypeBean>> findTruckType() {
        // Truck types are keyed by the stored driver id. findTruckLengthOrLoad returns the same
        // TruckTypeBean list type but sends a caller-supplied type string instead.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .findTruckType("OtmsDataResources", UserModel.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //车长车载接口
    public static Flowable<List<TruckTypeBean>> findTruckLengthOrLoad(String type) {
        // The caller's type string is the only value sent besides the platform segment.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .findTruckLengthOrLoad("OtmsDataResources", type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //行程列表
    public static Flowable<List<TransResult>> dispatchTransSearch(String dispatchId) {
        // Keyed by the dispatch id the caller passes, not by the stored driver id.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .dispatchTransSearch("OtmsDataResources", dispatchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //首页列表
    public static Flowable<List<TransResult>> transSearch(String orderCode, int pageNum) {
        // Pages the home list. pageNum is sent as its decimal text, so page 3 becomes "3", and the
        // page size is the fixed literal "10" in the pageCount field. orderCode and the stored
        // driver id are sent with it.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .transSearch("OtmsDataResources", orderCode, UserModel.getInstance().getUserId(), pageNum + "", "10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //行程详情
    public static Flowable<TransDetailResult> transDetailSearch(String transId) {
        // Keyed only by the trip id; the reply is parsed into a single TransDetailResult.
        return RetrofitHolder.getGosnInstance().create(RequestInterFace.class)
                .transDetailSearch("OtmsDataResources", transId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //文件上传
    public static Flowable<String> insertPhotoData(String transId, String photoUrl, String driverId, String driverName, String comId) {
        // Posts only the photo URL together with trip, driver and comId fields. No file content is
        // part of this request.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .insertPhotoData("OtmsDataResources", transId, photoUrl, driverId, driverName, comId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //文件删除
    public static Flowable<String> deletePhotoData(String id) {
        // Removes a record by the id the caller passes and returns the raw String reply.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .deletePhotoData("OtmsDataResources", id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //安保区校验
    public static Flowable<String> checkEncloure( String dispatchId, String type, String longitude, String latitude) {
        // Coordinates travel as strings, so their formatting is up to the caller. The type
        // argument is passed through here, while checkEncloureToSign fixes it.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .checkEncloure("OtmsDataResources", dispatchId, type, longitude, latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //到达签收安保区校验
    public static Flowable<String> checkEncloureToSign( String transId, String longitude, String latitude) {
        // type is always TRANS_REACH here, and the check is keyed by transId instead of
        // dispatchId.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .checkEncloureToSign("OtmsDataResources", transId, "TRANS_REACH", longitude, latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //到达
    public static Flowable<String> bePresent(String dispatchId, String longitude, String latitude, String addr) {
        // bePresent sends no encloureIsCall field, unlike beDepart and beArrival, which otherwise
        // take the same dispatch id, coordinates and address.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .bePresent("OtmsDataResources", dispatchId, longitude, latitude, addr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //发车
    public static Flowable<String> beDepart(String dispatchId, String longitude, String latitude, String addr, String encloureIsCall) {
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .beDepart("OtmsDataResources", dispatchId, longitude, latitude, addr, encloureIsCall)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //到达签收
    public static Flowable<String> beArrival(String dispatchId, String longitude, String latitude, String addr, String encloureIsCall) {
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .beArrival("OtmsDataResources", dispatchId, longitude, latitude, addr, encloureIsCall)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //行程签收
    public static Flowable<String> beSign(String transId, String dispatchId, String excetionText, String longitude, String latitude, String addr, String encloureIsCall) {
        // Carries both the trip id and the dispatch id, plus excetionText, alongside the position
        // fields used by the other status calls.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .beSign("OtmsDataResources", transId, dispatchId, excetionText, longitude, latitude, addr, encloureIsCall)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //身份认证
    public static Flowable<String> saveMyAuthentication(String driverId, String driverName, String driverSfz, String driverJszNo, String jszUrl, String xszUrl) {
        // The three save calls take the driver id as an explicit argument instead of reading it
        // from UserModel as the query wrappers do.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .saveMyAuthentication("OtmsDataResources", driverId, driverName, driverSfz, driverJszNo, jszUrl, xszUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //银行卡认证
    public static Flowable<String> saveMyBankCard(String driverId, String openBankName, String cardNumber, String openBank, String province, String city) {
        // Province and city go out as plain strings, as the caller picked them.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .saveMyBankCard("OtmsDataResources", driverId, openBankName, cardNumber, openBank, province, city)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //车辆认证
    public static Flowable<String> saveMyCarMessage(String driverId, String carNumber, String carType, String carLength, String carWeight, String carPictureUrl) {
        // Vehicle fields, including the picture URL, are sent as form strings. carLength and
        // carWeight are not converted to numbers.
        return RetrofitHolder.getStringInstance().create(RequestInterFace.class)
                .saveMyCarMessage("OtmsDataResources", driverId, carNumber, carType, carLength, carWeight, carPictureUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public interface RequestInterFace {
        //登录
        @POST("/driverBaseController/{PF}/login")
        @FormUrlEncoded
        Flowable<UserInfo> login(@Path("PF") String platform, @Field("driverMobile") String phoneNum, @Field("password") String pwd);

        //状态
        @POST("/driverBaseController/{PF}/driverInfo")
        @FormUrlEncoded
        Flowable<AuthState> driverInfo(@Path("PF") String platform, @Field("driverId") String driverId);

        //车辆认证信息
        @POST("/driverBaseController/{PF}/getMyCar")
        @FormUrlEncoded
        Flowable<CarResult> getMyCar(@Path("PF") String platform, @Field("driverId") String driverId);

        //银行卡认证信息
        @POST("/driverBaseController/{PF}/getMyBankCard")
        @FormUrlEncoded
        Flowable<BankResult> getMyBankCard(@Path("PF") String platform, @Field("driverId") String driverId);

        //身份认证信息
        @POST("/driverBaseController/{PF}/getMyAuthentication")
        @FormUrlEncoded
        Flowable<AuthenResult> getMyAuthentication(@Path("PF") String platform, @Field("driverId") String driverId);

        //注册
        @POST("/driverBaseController/{PF}/register")
        @FormUrlEncoded
        Flowable<String> register(@Path("PF") String platform, @Field("driverMobile") String driverMobile, @Field("driverName") String driverName, @Field("password") String password);

        //忘记密码
        @POST("/driverBaseController/{PF}/forgetPassword")
        @FormUrlEncoded
        Flowable<String> forgetPassword(@Path("PF") String platform, @Field("driverMobile") String driverMobile, @Field("driverName") String driverName, @Field("password") String password);

        //订单列表
        @POST("/driverTransController/{PF}/dispatchSearch")
        @FormUrlEncoded
        Flowable<List<OrderResult>> dispatchSearch(@Path("PF") String platform, @Field("driverId") String driverId);

        //省
        @POST("/driverDictController/{PF}/findProvince")
        @FormUrlEncoded
        Flowable<List<ProBean>> findProvince(@Path("PF") String platform, @Field("driverId") String driverId);

        //市
        @POST("/driverDictController/{PF}/findCity")
        @FormUrlEncoded
        Flowable<List<CityBean>> findCity(@Path("PF") String platform, @Field("province") String province);

        //车辆类型接口
        @POST("/driverDictController/{PF}/findTruckType")
        @FormUrlEncoded
        Flowable<List<TruckTypeBean>> findTruckType(@Path("PF") String platform, @Field("driverId") String driverId);

        //车长车载接口
        @POST("/driverDictController/{PF}/findTruckLengthOrLoad")
        @FormUrlEncoded
        Flowable<List<TruckTypeBean>> findTruckLengthOrLoad(@Path("PF") String platform, @Field("type") String type);

        //行程列表
        @POST("/driverTransController/{PF}/dispatchTransSearch")
        @FormUrlEncoded
        Flowable<List<TransResult>> dispatchTransSearch(@Path("PF") String platform, @Field("dispatchId") String dispatchId);

        //首页列表
        @POST("/driverTransController/{PF}/transSearch")
        @FormUrlEncoded
        Flowable<List<TransResult>> transSearch(@Path("PF") String platform, @Field("orderCode") String orderCode, @Field("driverId") String driverId, @Field("pageNum") String pageNum, @Field("pageCount") String pageCount);

        //行程详情
        @POST("/driverTransController/{PF}/transDetailSearch")
        @FormUrlEncoded
        Flowable<TransDetailResult> transDetailSearch(@Path("PF") String platform, @Field("transId") String transId);

        //凭证上传
        @POST("/driverTransController/{PF}/insertPhotoData")
        @FormUrlEncoded
        Flowable<String> insertPhotoData(@Path("PF") String platform, @Field("transId") String transId, @Field("photoUrl") String photoUrl, @Field("driverId") String driverId, @Field("driverName") String driverName, @Field("comId") String comId);

        //凭证删除
        @POST("/driverTransController/{PF}/deletePhotoData")
        @FormUrlEncoded
        Flowable<String> deletePhotoData(@Path("PF") String platform, @Field("id") String id);

        //安保区校验
        @POST("/driverTransController/{PF}/checkEncloure")
        @FormUrlEncoded
        Flowable<String> checkEncloure(@Path("PF") String platform, @Field("dispatchId") String dispatchId, @Field("type") String type, @Field("longitude") String longitude, @Field("latitude") String latitude);

        //到达签收安保区校验
        @POST("/driverTransController/{PF}/checkEncloureToSign")
        @FormUrlEncoded
        Flowable<String> checkEncloureToSign(@Path("PF") String platform, @Field("transId") String transId, @Field("type") String type, @Field("longitude") String longitude, @Field("latitude") String latitude);

        //到达
        @POST("/driverTransController/{PF}/bePresent")
        @FormUrlEncoded
        Flowable<String> bePresent(@Path("PF") String platform, @Field("dispatchId") String dispatchId, @Field("longitude") String longitude, @Field("latitude") String latitude, @Field("addr") String addr);

        //发车
        @POST("/driverTransController/{PF}/beDepart")
        @FormUrlEncoded
        Flowable<String> beDepart(@Path("PF") String platform, @Field("dispatchId") String dispatchId, @Field("longitude") String longitude, @Field("latitude") String latitude, @Field("addr") String addr, @Field("encloureIsCall") String encloureIsCall);

        //到达签收
        @POST("/driverTransController/{PF}/beArrival")
        @FormUrlEncoded
        Flowable<String> beArrival(@Path("PF") String platform, @Field("dispatchId") String dispatchId, @Field("longitude") String longitude, @Field("latitude") String latitude, @Field("addr") String addr, @Field("encloureIsCall") String encloureIsCall);

        //行程签收
        @POST("/driverTransController/{PF}/beSign")
        @FormUrlEncoded
        Flowable<String> beSign(@Path("PF") String platform, @Field("transId") String transId, @Field("dispatchId") String dispatchId, @Field("excetionText") String excetionText, @Field("longitude") String longitude, @Field("latitude") String latitude, @Field("addr") String addr, @Field("encloureIsCall") String encloureIsCall);

        //身份认证
        @POST("/driverBaseController/{PF}/saveMyAuthentication")
        @FormUrlEncoded
        Flowable<String> saveMyAuthentication(@Path("PF") String platform, @Field("driverId") String driverId, @Field("driverName") String driverName, @Field("driverSfz") String driverSfz, @Field("driverJszNo") String driverJszNo, @Field("jszUrl") String jszUrl, @Field("xszUrl") String xszUrl);

        //银行卡认证
        @POST("/driverBaseController/{PF}/saveMyBankCard")
        @FormUrlEncoded
        Flowable<String> saveMyBankCard(@Path("PF") String platform, @Field("driverId") String driverId, @Field("openBankName") String openBankName, @Field("cardNumber") String cardNumber, @Field("openBank") String openBank, @Field("province") String province, @Field("city") String city);

        //车辆认证
        @POST("/driverBaseController/{PF}/saveMyCarMessage")
        @FormUrlEncoded
        Flowable<String> saveMyCarMessage(@Path("PF") String platform, @Field("driverId") String driverId, @Field("carNumber") String carNumber, @Field("carType") String carType, @Field("carLength") String carLength, @Field("carWeight") String carWeight, @Field("carPictureUrl") String carPictureUrl);
    }
}
