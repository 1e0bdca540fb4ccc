/* Stand-in for the platform's two-pane fragment container: a plain LinearLayout with a left and a
 * right pane, each holding one fragment; with one column only the selected pane is shown. */
package huawei.com.android.internal.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.android.notepad.util.Utils;

public class HwFragmentContainer {
    private static final int SELECT_LEFT = 0;
    private static final int SELECT_RIGHT = 1;

    private final Activity mActivity;
    private final FragmentManager mFragmentManager;
    private final LinearLayout mFragmentLayout;
    private final FrameLayout mLeftLayout;
    private final FrameLayout mRightLayout;
    private int mSelected = SELECT_LEFT;

    public HwFragmentContainer(Activity activity, float leftRatio, FragmentManager fragmentManager) {
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mFragmentLayout = new LinearLayout(activity) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                showPanes();
            }
        };
        mFragmentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // no baseline pass: it would measure the panes' DrawerLayouts unbounded
        mFragmentLayout.setBaselineAligned(false);
        mFragmentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLeftLayout = new FrameLayout(activity);
        mLeftLayout.setId(View.generateViewId());
        mRightLayout = new FrameLayout(activity);
        mRightLayout.setId(View.generateViewId());
        mFragmentLayout.addView(mLeftLayout, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, leftRatio));
        mFragmentLayout.addView(mRightLayout, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f - leftRatio));
        showPanes();
    }

    public View getFragmentLayout() {
        return mFragmentLayout;
    }

    public View getLeftLayout() {
        return mLeftLayout;
    }

    public View getRightLayout() {
        return mRightLayout;
    }

    /** Columns follow the app's split rule for the current configuration. */
    public int getColumnsNumber() {
        return Utils.getColumnsNumber(mActivity);
    }

    public void setSelectedContainer(int selected) {
        mSelected = selected;
    }

    public void openLeftClearStack(Fragment fragment) {
        replace(mLeftLayout, fragment);
        mSelected = SELECT_LEFT;
        showPanes();
    }

    /** Puts the fragment into the right pane without selecting it. */
    public void initRightContainer(Fragment fragment) {
        replace(mRightLayout, fragment);
        showPanes();
    }

    public void openRightClearStack(Fragment fragment) {
        replace(mRightLayout, fragment);
        mSelected = SELECT_RIGHT;
        showPanes();
    }

    /**
     * Back from the right pane in one column returns to the left pane (false); otherwise the
     * container is at its root and the caller may finish (true).
     */
    public boolean isBackPressed() {
        if (getColumnsNumber() == 1 && mSelected == SELECT_RIGHT) {
            mSelected = SELECT_LEFT;
            showPanes();
            return false;
        }
        return true;
    }

    private void replace(FrameLayout pane, Fragment fragment) {
        mFragmentManager.beginTransaction().replace(pane.getId(), fragment).commitAllowingStateLoss();
    }

    private void showPanes() {
        boolean two = getColumnsNumber() == 2;
        mLeftLayout.setVisibility(two || mSelected == SELECT_LEFT ? View.VISIBLE : View.GONE);
        mRightLayout.setVisibility(two || mSelected == SELECT_RIGHT ? View.VISIBLE : View.GONE);
    }
}
