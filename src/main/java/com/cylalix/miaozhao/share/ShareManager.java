package com.cylalix.miaozhao.share;

import android.content.Context;
import android.content.Intent;

import com.cylalix.miaozhao.model.ContentInfo;

/**
 * Shows the share board: Android's own share chooser for a plain text message.
 */
public class ShareManager {

	private static ShareManager instance = null;
	private Context context;
	private Intent shareIntent;

	private ShareManager(Context context) {
		this.context = context;
	}

	public static ShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new ShareManager(context);
		}
		return instance;
	}

	public void init() {
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
	}

	/**
	 * The title goes in the subject; the description, link and image URL, where given, form the
	 * text one per line.
	 */
	public void showShareBoard(ContentInfo info) {
		String text = "";
		String[] parts = new String[] { info.getDescription(), info.getLink(),
				info.getImageUrl() };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null && !parts[i].equals("")) {
				text += parts[i] + "\n";
			}
		}
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
		shareIntent.putExtra(Intent.EXTRA_TITLE, info.getTitle());
		shareIntent.putExtra(Intent.EXTRA_TEXT, text.trim());
		context.startActivity(Intent.createChooser(shareIntent, info.getTitle()));
	}

	public void reset() {
		instance = null;
	}
}
