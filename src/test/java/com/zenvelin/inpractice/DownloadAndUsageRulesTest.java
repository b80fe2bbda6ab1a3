package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.PlayerPianoManager.PianoFile;
import com.zenvelin.inpractice.data.adapters.DownloadableItemsAdapter;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.DownloadableItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules under the jobs: a product's download state, usage-log session rotation and encoding. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndUsageRulesTest {
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Renders a one-row adapter for the item and names the visible layouts in a fixed order,
	 * joined by spaces; for example, downloaded and remove visible gives "downloaded remove".
	 */
	String state(DownloadableItem item) {
		ListView list = new ListView(context);
		View row = new DownloadableItemsAdapter(new ArrayList<DownloadableItem>(Arrays.asList(item)), null).getView(0, null, list);
		String out = "";
		int[] ids = { R.id.downloadLayout, R.id.updateLayout, R.id.downloadedLayout, R.id.removeLayout };
		String[] names = { "download", "update", "downloaded", "remove" };
		for (int i = 0; i < ids.length; i++)
			if (row.findViewById(ids[i]).getVisibility() == View.VISIBLE)
				out += (out.isEmpty() ? "" : " ") + names[i];
		return out;
	}

	@Test
	public void productStateFollowsCachedAndUpdateFlags() {
		Calculators item = new Calculators();
		item.Title = "Calculators";
		// A new item with no flags set offers only download.
		assertEquals("download", state(item));
		item.setUpdateIsNeeded(); // a newer index came in before any download
		item.setDataCached();
		assertEquals("update remove", state(item));
		// With the download-update flag cleared, the cached item reads as downloaded.
		item.setDownloadUpdateIsNeeded(false);
		assertEquals("downloaded remove", state(item));
		// Setting the update flag again brings update back, even after the item was shown as
		// downloaded.
		item.setUpdateIsNeeded();
		assertEquals("update remove", state(item));
	}

	@Test
	public void sessionsRotateAndEncodeOneLineAnEntry() throws Exception {
		PlayerPianoManager.loadSessions(context);
		// The search id is set only around the page view and cleared before the bookmark, so only
		// the first entry's payload carries searchId.
		ContentManager.setSearchId("search-7");
		PlayerPianoManager.addPageView(context, "pg-a");
		ContentManager.clearSearchId();
		PlayerPianoManager.addBookmark(context, "pg-b");
		// Each pass rotates, adds a new page view, and checks that the new entry is in none of the
		// rotated sessions, then removes them. Only the first pass checks the encoding, because
		// later rotated sessions hold pg-new entries.
		for (int i = 0; i < 6; i++) {
			Hashtable<String, ArrayList<PianoFile>> rotated = PlayerPianoManager.rotateSessions();
			PlayerPianoManager.addPageView(context, "pg-new-" + i);
			for (ArrayList<PianoFile> session : rotated.values())
				for (PianoFile entry : session)
					assertFalse("entry after the rotation went to a rotated session", entry.mPagedID.equals("pg-new-" + i));
			for (String key : rotated.keySet())
				PlayerPianoManager.removeSession(context, key);
			if (i > 0)
				continue;
			// The first rotated session must hold exactly the two entries added above, one line
			// each, with the page view first and then the bookmark.
			String[] lines = PlayerPianoManager.encodeSessions(rotated.values().iterator().next()).split("\n");
			assertEquals(2, lines.length);
			// Each line has five space-separated fields: the fourth is the event name and the
			// fifth is the Base64 JSON payload.
			String[] view = lines[0].split(" ");
			assertEquals(5, view.length);
			assertEquals("Pageview", view[3]);
			JSONObject json = new JSONObject(new String(Base64.decode(view[4], Base64.DEFAULT)));
			assertEquals("pg-a", json.getString("pageId"));
			assertEquals("search-7", json.getString("searchId"));
			assertEquals(ContentManager.getSessionId(), json.getString("sessionId"));
			String[] bookmark = lines[1].split(" ");
			assertEquals("BOOKMARKS", bookmark[3]);
			assertFalse(new JSONObject(new String(Base64.decode(bookmark[4], Base64.DEFAULT))).has("searchId"));
		}
	}
}
