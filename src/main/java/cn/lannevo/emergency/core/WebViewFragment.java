package cn.lannevo.emergency.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.emergency.R;

public class WebViewFragment extends BaseFragment {
    private static final String URLSTRING = "URLSTRING";
    private static final String TITLESTRING = "TITLESTRING";
    /**
     * Placeholder HTML that onDestroy loads before it clears the history and destroys the WebView.
     */
    protected static final String EMPTY = "<h1>Title</h1><p>This is HTML text<br /><i>Formatted in italics</i><br />Anothor Line</p>";

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private WebView webView;

    private String url;
    private String title;

    /**
     * @param url   网址
     * @param title WebView的标题,当某些网页没有标题时需要手动指定
     * @return
     */
    public static WebViewFragment newInstance(String url, String title) {
        // Values in the arguments survive the system recreating the fragment; constructor
        // parameters would not.
        Bundle bundle = new Bundle();
        bundle.putString(URLSTRING, url);
        bundle.putString(TITLESTRING, title);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null if the fragment was created without newInstance, and this line
        // would then throw.
        url = getArguments().getString(URLSTRING);
        title = getArguments().getString(TITLESTRING);
        // A null or empty url cannot be shown, so the fragment pops itself when a previous
        // fragment exists and otherwise finishes the host activity.
        if (TextUtils.isEmpty(url)) {
            // url为空时不可用,返回
            if (getPreFragment() != null) {
                pop();
            } else {
                getHostActivity().finish();
            }
            return;
        } else {
            if (!url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://" + url;
            }
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化控件
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        ivRight = findViewById(R.id.iv_right);
        webView = findViewById(R.id.webView);

        setPopOrFinish();
        // Shows the passed title, or a loading text when none was given; either is replaced once
        // onReceivedTitle fires while the fragment is showing.
        tvTitle.setText(TextUtils.isEmpty(title) ? "加载中..." : title);
        // Settings and clients are applied before loadUrl so that the first page already gets
        // JavaScript, DOM storage and the callbacks below.
        setWebViewSettings();


        webView.loadUrl(url);
    }


    private void setWebViewSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Geolocation data is stored under the activity's files directory.
        webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // 注册供js调用的接口: 供js调用的方法需加上JavascriptInterface注解
        webView.addJavascriptInterface(new MyJsObject(), "android");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁页面时,利用需要清除的东西
        webView.loadData(EMPTY, "text/html", "utf-8");
        webView.clearHistory();
        webView.destroy();
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    /**
     * 给H5调用的接口
     */
    private class MyJsObject {

        @JavascriptInterface
        public void game(String str) {
            // Dispatches on the string passed from the page's JavaScript; an unmatched value takes
            // no action, and a null string throws in the switch.
            switch (str) {
                case "luck":

                    break;

                case "egg":

                    break;

                case "glod":

                    break;
            }
        }
    }

    /**
     * 重写webview,负责回调Js中的Alert/Confirm/Prompt方法,显示网页加载进度\显示网页icon\获取网页title\多窗口等
     */
    public class MyWebChromeClient extends WebChromeClient {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 加载进度回调
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // 地理位置授权,支持明确地理位置的功能,如: 地图, 由用户确认后授权
            final String requestOrigin = origin;
            final GeolocationPermissions.Callback requestCallback = callback;
            // Without an attached activity no dialog can be built, so the request is denied at
            // once.
            if (getActivity() == null) {
                requestCallback.invoke(requestOrigin, false, false);
                return;
            }
            // Allowing, denying and cancelling the dialog each answer the callback once; the third
            // argument, false, means the choice is not remembered for this origin.
            new AlertDialog.Builder(getActivity())
                    .setMessage(requestOrigin + " 请求获取您的位置信息")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCallback.invoke(requestOrigin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            requestCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // H5的标题
            Log.d(getClass().getSimpleName(), "onReceivedTitle ->" + "title = " + title);
            // The title view is updated only while isShowing() returns true.
            if (isShowing()) {
                tvTitle.setText(title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * 重写webview,负责响应各种请求加载网络事件/拦截
     */
    protected class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("--url--", "url=" + url);
            // Loading each requested url in this same WebView and returning true keeps links from
            // opening in an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 请求失败回调
            Log.d(getClass().getSimpleName(), "onReceivedError ->url = " + errorCode + ", " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 请求开始回调
            Log.d(getClass().getSimpleName(), "onPageStarted ->url = " + url);
            super.onPageStarted(view, url, favicon);
            // Paired with closePrograssBar in onPageFinished and onReceivedSslError.
            startProgressBar("加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 请求结束回调
            Log.d(getClass().getSimpleName(), "onPageFinished ->url = " + url);
            super.onPageFinished(view, url);
            closePrograssBar();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书有误时不继续加载
            handler.cancel();
            closePrograssBar();
        }
    }
}
