/*
 * Stand-in for the SupportFragment of the fragment library me.yokeyword.fragmentation, which
 * can't be had here: only the members this app calls. start() puts a fragment on top of this one
 * in the same container, pop() goes back to the one below.
 */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class SupportFragment extends Fragment {

    public void start(SupportFragment toFragment) {
        getFragmentManager().beginTransaction()
                .hide(this)
                .add(getId(), toFragment)
                .addToBackStack(toFragment.getClass().getName())
                .commit();
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    /** The fragment below this one in the stack, or null when this is the bottom one. */
    public SupportFragment getPreFragment() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        for (int i = fragments.indexOf(this) - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof SupportFragment) {
                return (SupportFragment) fragments.get(i);
            }
        }
        return null;
    }

    public void hideSoftInput() {
        Activity activity = getActivity();
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** True when this fragment has handled the back press itself. */
    public boolean onBackPressedSupport() {
        return false;
    }
}
