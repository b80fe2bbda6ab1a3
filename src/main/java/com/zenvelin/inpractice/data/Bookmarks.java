package com.zenvelin.inpractice.data;

import android.content.Context;

import com.zenvelin.inpractice.AppUtils;

import java.util.ArrayList;

/**
 * Manages the bookmarks and their player piano entries
 */
public class Bookmarks {

	/**
	 * Null until loadBookmarks or saveBookmarks runs. isBookmarked and toggleBookmark need the
	 * list loaded first.
	 */
	private static ArrayList<String> bookmarks;

	/**
	 * loads the bookmarks if it is not loaded already
	 * @param context
	 */
	public static void loadBookmarks(Context context) {
		if (bookmarks == null){ 
			bookmarks = (ArrayList<String>) AppUtils.loadObject(context, "bookmarks.strings");
		}
		if (bookmarks == null) {
			bookmarks = new ArrayList<String>();
		}
	}

	/**
	 * Replaces the in-memory list and writes it to the same file that loadBookmarks reads.
	 */
	protected static void saveBookmarks(Context context, ArrayList<String> list) {
		bookmarks = list;
		AppUtils.saveObjectInBackground(context, "bookmarks.strings", bookmarks);
	}

	/**
	 * Check if a pageId is bookmarked
	 * @param pageId
	 */
	public static boolean isBookmarked(String pageId) {
		return pageId == null ? false : bookmarks.contains(pageId);
	}

	/**
	 * Toggles a bookmark locally and records the change in the player piano
	 * @param context
	 * @param pageId
	 */
	public static void toggleBookmark(Context context, String pageId) {
		
		// Toggling changes only the in-memory list. The file is written through saveBookmarks.
		if (isBookmarked(pageId)) {
			bookmarks.remove(pageId);
			PlayerPianoManager.addBookmarkEntry(context, pageId);
		} else {
			bookmarks.add(pageId);
			PlayerPianoManager.addBookmark(context, pageId);
		}
	}
}
