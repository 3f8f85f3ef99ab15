/*
 * Each click builds a view intent for a URI read from a string resource and starts whichever
 * activity handles it.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page from the About dialog's logo and banner.
 */
final class AboutClickListener implements View.OnClickListener {
    final Context context;

    AboutClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.about_developer_url)));
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
