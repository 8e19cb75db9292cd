/*
 * Shows the help page in a WebViewFragment, using a URL made by appending help_path to server_url.
 */
package cn.lannevo.emergency.fragment;

import cn.lannevo.emergency.App;
import cn.lannevo.emergency.R;
import cn.lannevo.emergency.core.WebViewFragment;

/**
 * 帮助: 服务器上的司机帮助页面
 */
public class HelpFragment extends WebViewFragment {

    public static HelpFragment newInstance() {
        App app = App.getInstance();
        String url = app.getString(R.string.server_url) + app.getString(R.string.help_path);
        HelpFragment fragment = new HelpFragment();
        // Arguments are copied from a throwaway WebViewFragment, so this subclass reads its URL
        // and title the same way.
        fragment.setArguments(WebViewFragment.newInstance(url, "帮助").getArguments());
        return fragment;
    }
}
