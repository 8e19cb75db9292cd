/*
 * Turns each request result into one of two callbacks. onNext forwards the value to onSuccess, and
 * onError builds an ErrorResult for onServerFail. HTTP errors try the response body as ErrorResult
 * JSON and fall back to a message with the status code. Other failures get a network or a parsing
 * message.
 */
package cn.lannevo.emergency.network;

import com.google.gson.stream.MalformedJsonException;

import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * 请求结果: 成功交给onSuccess,服务器报错、连不上或数据读不懂都变成ErrorResult交给onServerFail
 */
public abstract class MyDisposableSubscriber<T> extends DisposableSubscriber<T> {

    public abstract void onSuccess(T data);

    public abstract void onServerFail(ErrorResult result);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        ErrorResult result = null;
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            try {
                result = RetrofitHolder.getGsonInstance().fromJson(http.response().errorBody().string(), ErrorResult.class);
            } catch (Exception ignored) {
                // 错误内容不是ErrorResult
            }
            // For example, a 502 whose body is HTML fails to parse, so the message becomes the
            // server-error text containing (502).
            if (result == null || result.message == null) {
                result = new ErrorResult();
                result.message = "服务器异常(" + http.code() + ")，请稍后再试";
            }
            // status is filled only for HTTP errors, always from the response code, overriding any
            // status in the body.
            result.status = http.code();
        } else {
            result = new ErrorResult();
            // MalformedJsonException is an IOException, so it is excluded here to get the parsing
            // message instead of the network one.
            result.message = e instanceof IOException && !(e instanceof MalformedJsonException) ? "网络连接失败，请检查网络" : "数据解析失败，请稍后再试";
        }
        onServerFail(result);
    }

    @Override
    public void onComplete() {
    }
}
