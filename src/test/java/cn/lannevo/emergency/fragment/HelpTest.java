/*
 * Checks that the help entry loads the backend's driverHelp.html into the WebView and that the
 * page is really served. It also checks that an https address handed to WebViewFragment is loaded
 * exactly as given.
 */
package cn.lannevo.emergency.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cn.lannevo.emergency.AppTestBase;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.FragmentHolderActivity;
import cn.lannevo.emergency.core.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The help page. */
public class HelpTest extends AppTestBase {

    @Test
    public void helpPageOfTheBackendIsLoaded() throws Exception {
        Activity help = openFromMain(startMain(PHONE), R.id.ll_help);
        // The shadow only records the URL without rendering it, so the page is fetched separately
        // below.
        String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(app.getString(R.string.server_url) + "driverHelp.html", url);
        try (okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("<h1>司机帮助</h1>"));
        }
    }

    @Test
    public void aSecureAddressIsLoadedAsGiven() {
        // A bare Activity serves only as the starter for the fragment holder screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentHolderActivity.startFragmentInNewActivity(host, WebViewFragment.newInstance("https://127.0.0.1/a.html", "帮助"));
        Activity page = startNext(FragmentHolderActivity.class);
        assertEquals("https://127.0.0.1/a.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
