/* Stand-in for the vendor's ActionBar extension: the start (cancel) and end (confirm) icons are two
 * image buttons in a custom view of the framework ActionBar, with the ids android.R.id.icon1 and
 * android.R.id.icon2. */
package com.huawei.android.app;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public final class ActionBarEx {
    private static final float DISABLED_ALPHA = 0.4f;

    private ActionBarEx() {
    }

    public static void setStartIcon(ActionBar actionBar, boolean enabled, Drawable icon,
            View.OnClickListener listener) {
        setIcon(actionBar, android.R.id.icon1, enabled, icon, listener);
    }

    public static void setEndIcon(ActionBar actionBar, boolean enabled, Drawable icon,
            View.OnClickListener listener) {
        setIcon(actionBar, android.R.id.icon2, enabled, icon, listener);
    }

    private static void setIcon(ActionBar actionBar, int id, boolean enabled, Drawable icon,
            View.OnClickListener listener) {
        if (actionBar == null) {
            return;
        }
        ImageButton button = (ImageButton) getIconBar(actionBar).findViewById(id);
        if (icon != null) {
            button.setImageDrawable(icon);
        }
        button.setOnClickListener(listener);
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    private static View getIconBar(ActionBar actionBar) {
        View custom = actionBar.getCustomView();
        if (custom != null && custom.findViewById(android.R.id.icon1) != null) {
            return custom;
        }
        Context context = actionBar.getThemedContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(newButton(context, android.R.id.icon1, android.R.drawable.ic_menu_close_clear_cancel,
                android.R.string.cancel));
        View space = new View(context);
        bar.addView(space, new LinearLayout.LayoutParams(0, 0, 1f));
        bar.addView(newButton(context, android.R.id.icon2, android.R.drawable.ic_menu_save, android.R.string.ok));
        actionBar.setCustomView(bar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        return bar;
    }

    private static ImageButton newButton(Context context, int id, int drawable, int description) {
        ImageButton button = new ImageButton(context, null, android.R.attr.actionButtonStyle);
        button.setId(id);
        button.setImageResource(drawable);
        button.setContentDescription(context.getString(description));
        return button;
    }
}
