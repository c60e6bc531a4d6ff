package com.cylalix.miaozhao.util;

/**
 * Callback fired by MaxDurationListener with a saved video's path, name and duration.
 */
public interface VideoSavedListener {
	void onVideoSaved(String path, String fileName,
			long duration);
	
}
