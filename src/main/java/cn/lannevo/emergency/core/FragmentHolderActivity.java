/*
 * Hosts one BaseFragment per activity. The static starters put the fragment's class name and
 * arguments into the Intent. onCreate rebuilds a fresh fragment from those extras into a container
 * created in code, so the instance passed in is never shown itself. Results of requests started by
 * the activity are handed on to every fragment it holds.
 */
package cn.lannevo.emergency.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import cn.lannevo.emergency.R;

/**
 * 承载一个Fragment的Activity。Fragment以类名和参数放在Intent里,Activity重建时照样能恢复
 */
public class FragmentHolderActivity extends BaseActivity {
    private static final String FRAGMENT_CLASS = "FRAGMENT_CLASS";
    private static final String FRAGMENT_ARGS = "FRAGMENT_ARGS";

    public static void startFragmentInNewActivity(Activity activity, BaseFragment fragment) {
        activity.startActivity(intentFor(activity, fragment));
    }

    public static void startFragmentActivityForResult(Activity activity, BaseFragment fragment, int requestCode) {
        activity.startActivityForResult(intentFor(activity, fragment), requestCode);
    }

    /**
     * Only the class and its arguments travel; any other state set on the fragment object is lost.
     */
    private static Intent intentFor(Activity activity, BaseFragment fragment) {
        return new Intent(activity, FragmentHolderActivity.class)
                .putExtra(FRAGMENT_CLASS, fragment.getClass().getName())
                .putExtra(FRAGMENT_ARGS, fragment.getArguments());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id so loadRootFragment can place the fragment in it.
        container.setId(R.id.fragment_container);
        setContentView(container);
        // On recreation the fragment manager restores the fragment itself; loading again would add
        // a second copy.
        if (savedInstanceState == null) {
            // Fragment.instantiate uses the public no-argument constructor, which every hosted
            // fragment therefore needs.
            BaseFragment fragment = (BaseFragment) Fragment.instantiate(this,
                    getIntent().getStringExtra(FRAGMENT_CLASS), getIntent().getBundleExtra(FRAGMENT_ARGS));
            loadRootFragment(container.getId(), fragment);
        }
    }

    /** 图片选择等由Activity发起的请求,结果交给其中的Fragment */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library marks requests started from a fragment with nonzero upper 16 bits
        // and routes them in super. A plain code such as 100 shifts to 0 and is passed to every
        // fragment here.
        if ((requestCode >> 16) != 0) {
            return; // 由Fragment自己发起的请求,已经交过了
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
