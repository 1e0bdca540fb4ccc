package com.example.android.notepad.util;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Action bar helpers: a start icon with its own click listener, and a custom title after it.
 * Both do nothing without an action bar.
 */
public final class ActionBarUtils {
    private ActionBarUtils() {
    }

    /**
     * The framework's up button reports to onOptionsItemSelected, not to a listener, so the start
     * icon is a button at the front of a custom view row; setCustomTitle adds the title after it.
     * A null icon shows the platform's close icon.
     */
    public static void setStartIcon(ActionBar actionBar, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        if (actionBar == null) {
            return;
        }
        LinearLayout row = getRow(actionBar);
        // Child 0 is always the start button: getRow adds it first and setCustomTitle only removes
        // children from index 1 on.
        ImageButton button = (ImageButton) row.getChildAt(0);
        if (icon != null) {
            button.setImageDrawable(icon);
        } else {
            button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        }
        button.setOnClickListener(listener);
        // GONE rather than INVISIBLE, so a hidden icon takes no room and the title starts at the
        // edge.
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the title with the view, after the start icon.
     */
    public static void setCustomTitle(ActionBar actionBar, View view) {
        if (actionBar == null) {
            return;
        }
        LinearLayout row = getRow(actionBar);
        // Clears every earlier title, so repeated calls replace the title instead of stacking
        // views.
        while (row.getChildCount() > 1) {
            row.removeViewAt(1);
        }
        if (view != null) {
            // A view may have only one parent; addView throws if the view is still attached
            // elsewhere.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Width 0 with weight 1 gives the title all the room the icon leaves.
            row.addView(view, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private static LinearLayout getRow(ActionBar actionBar) {
        View custom = actionBar.getCustomView();
        // The tag marks a row built here; any other custom view is replaced by a new row.
        if (custom instanceof LinearLayout && custom.getTag() == ActionBarUtils.class) {
            return (LinearLayout) custom;
        }
        LinearLayout row = new LinearLayout(actionBar.getThemedContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setTag(ActionBarUtils.class);
        ImageButton button = new ImageButton(actionBar.getThemedContext());
        button.setBackground(null);
        button.setVisibility(View.GONE);
        row.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The framework up button and title are turned off so only the row shows.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(row, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        return row;
    }
}
