package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The action bar's share item: an ActivityChooserView of the activities that handle the share
 * intent, ranked by a Ranker from the history kept in a file in private storage.
 */
public class ShareActionProvider extends ActionProvider {
	private final Context context;
	/**
	 * Change this before the action view is created or the intent is set, since both look up the
	 * Ranker by this name.
	 */
	private String historyFileName = "share_history.xml";

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		ActivityChooserView chooserView = new ActivityChooserView(context);
		chooserView.provider = this;
		// The chooser and setShareIntent reach the same model only while they pass the same file
		// name.
		chooserView.setDataModel(Ranker.getInstance(context, historyFileName));
		return chooserView;
	}

	/** Sets the name of the share history file. */
	public void setShareHistoryFileName(String historyFileName) {
		this.historyFileName = historyFileName;
	}

	/** Sets the intent whose activities the chooser lists and starts. */
	public void setShareIntent(Intent shareIntent) {
		// Uses the current file name, so set the history file name first.
		Ranker.getInstance(context, historyFileName).setIntent(shareIntent);
	}
}
