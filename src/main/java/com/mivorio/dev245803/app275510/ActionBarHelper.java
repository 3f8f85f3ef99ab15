package com.mivorio.dev245803.app275510;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The radio screen's action bar. A theme index selects the title and colour from the
 * radio_action_bar_titles and radio_action_bar_colors arrays; the app ships one theme.
 */
final class ActionBarHelper {

    /** Dialog id 0 of Radio34096.onCreateDialog, the About dialog. */
    static final int DIALOG_ABOUT = 0;

    /**
     * Always 0, the one theme. Any index used must exist in both the titles and the colours
     * arrays, or the lookups throw.
     */
    static int getThemeIndex(Context context) {
        return 0;
    }

    static String getTitle(Context context, int themeIndex) {
        return context.getResources().getStringArray(R.array.radio_action_bar_titles)[themeIndex];
    }

    static void setHomeButton(ActionBar actionBar, boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    static void applyTheme(ActionBar actionBar, int themeIndex) {
        Context context = actionBar.getThemedContext();
        actionBar.setTitle(getTitle(context, themeIndex));
        // The title and the colour use the same index, so the two arrays must stay the same
        // length.
        int[] colors = context.getResources().getIntArray(R.array.radio_action_bar_colors);
        actionBar.setBackgroundDrawable(new ColorDrawable(colors[themeIndex]));
    }

    /** Applies the theme again, as a started screen may come back from another one. */
    static void refresh(ActionBar actionBar, int themeIndex) {
        // Null when the screen has no action bar; then nothing is applied.
        if (actionBar != null) {
            applyTheme(actionBar, themeIndex);
        }
    }

    /**
     * Handles the items of default_options_menu; false leaves the item to the activity.
     */
    @SuppressWarnings("deprecation")
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            // showDialog is deprecated, hence the suppression. The activity's onCreateDialog
            // builds the dialog for this id.
            activity.showDialog(DIALOG_ABOUT);
            return true;
        }
        return false;
    }
}
