/*
 * Builds the About dialog by inflating the about layout under a themed context and filling the
 * version and developer text from HTML string resources. It also hides the separator and analytics
 * notice and wires the logo and banner to one shared click listener. The version comes from the
 * package manager through getAppVersion. Each view lookup is null-checked, so a layout lacking any
 * of these ids still yields a dialog.
 */
package com.mivorio.dev245803.app275510;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory
{
	static AlertDialog createAboutDialog(Context context)
	{
		String title = String.format("About %s", context.getString(R.string.app_name));
		
		// Both the inflated content and the AlertDialog.Builder use this wrapper, so the
		// AboutDialog style applies to the content and to the dialog frame.
		final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);

		View aboutDialog = View.inflate(contextWrapper, R.layout.about_dialog, null);

		// Set our version
		TextView appVersion = ((TextView)aboutDialog.findViewById(R.id.app_version));
		if(appVersion != null) {
			// The version resource takes the version name as its format argument; when the package
			// lookup fails, an empty name is passed.
			appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
		}
		
		// Set developer
		TextView appDeveloper = ((TextView)aboutDialog.findViewById(R.id.app_developer));
		if(appDeveloper != null) {
			// Without LinkMovementMethod, anchors in the HTML text would display but taps on them
			// would not open the links.
			appDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
			appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));	
			appDeveloper.setVisibility(View.VISIBLE);
		}
		
		// One listener instance serves both the logo and the banner below.
		final AboutClickListener onClick = new AboutClickListener(context);
		View aboutSeparator = aboutDialog.findViewById(R.id.about_separator);
		if(aboutSeparator != null) {
			aboutSeparator.setVisibility(View.GONE);
		}
		TextView mivorioAbout = ((TextView)aboutDialog.findViewById(R.id.about_mivorio));
		if(mivorioAbout != null) {
			mivorioAbout.setMovementMethod(LinkMovementMethod.getInstance());
			mivorioAbout.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
		}
		
		View mivorioButton = aboutDialog.findViewById(R.id.mivorio_logo);
		if(mivorioButton != null) {
			mivorioButton.setOnClickListener(onClick);
		}
		
		View mivorioBanner = aboutDialog.findViewById(R.id.mivorio_banner);
		if(mivorioBanner != null) {
			mivorioBanner.setOnClickListener(onClick);
		}
		
		View analyticsNotice = aboutDialog.findViewById(R.id.analytics_notice);
		if(analyticsNotice != null) {
			analyticsNotice.setVisibility(View.GONE);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper)
				.setTitle(title)
				.setView(aboutDialog)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon);

		return builder.create();
	}

	/**
	 * Returns the versionName of this app's own package, or an empty string if the package manager
	 * throws NameNotFoundException.
	 */
	private static String getAppVersion(Context context) {
		String appVersionName = "";
		try {
			appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {}

		return appVersionName;
	}
}
