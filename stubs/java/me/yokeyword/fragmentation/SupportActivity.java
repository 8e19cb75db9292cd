/*
 * Stand-in for the SupportActivity of the fragment library me.yokeyword.fragmentation, which
 * can't be had here: only the members this app calls. Fragments live in one container and stack
 * on top of each other; back goes to the top fragment first, then pops, then finishes.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

public class SupportActivity extends FragmentActivity {

    /** Puts the first fragment of this activity into the container. */
    public void loadRootFragment(int containerId, SupportFragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
    }

    /** The fragment on top of the stack, or null. */
    public SupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof SupportFragment) {
                return (SupportFragment) fragments.get(i);
            }
        }
        return null;
    }

    @Override
    public final void onBackPressed() {
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        SupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
