/*
 * End-to-end checks of the home screen and everything reachable from its drawer and header; each
 * test starts from a subscribed login. Taps go through the HomeBase helpers, which idle the main
 * looper so delayed posts run. Results are read from the header title, the visible fragments, the
 * intents caught in app.external, and the server's request log and bookmarks. Two tests restart
 * the app to show that history and bookmarks are kept and synced, and one holds back the server's
 * answers to catch the header mid-batch.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.inpractice.data.objects.WhatsNewObject;
import com.zenvelin.inpractice.fragments.AboutFragment;
import com.zenvelin.inpractice.fragments.BrowserFragment;
import com.zenvelin.inpractice.fragments.CalculatorsFragment;
import com.zenvelin.inpractice.fragments.ContentFragment;
import com.zenvelin.inpractice.fragments.DrugFragment;
import com.zenvelin.inpractice.fragments.DrugReferenceFragment;
import com.zenvelin.inpractice.fragments.GuidelineListFragment;
import com.zenvelin.inpractice.fragments.MyContentFragment;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.SearchFragment;
import com.zenvelin.inpractice.fragments.SettingsFragment;
import com.zenvelin.inpractice.fragments.SpecialtyListFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

/** Home, drawer, resources menu, history, bookmarks, share, About and the header. */
public class HomeJobsTest extends HomeBase {
	@Test
	public void homeShowsNameResourcesWhatsNewSponsorsAndGuide() {
		AppDriver app = loginSubscribed();
		assertEquals("Jane Smith", ((TextView) app.current.findViewById(R.id.userText)).getText().toString());
		ListView list = (ListView) app.current.findViewById(R.id.contentList);
		String rows = "";
		// Each of the first nine rows is built straight from the adapter, so it is read whether or
		// not the list has laid it out.
		for (int i = 0; i < 9; i++)
			rows += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemText)).getText() + "|";
		assertEquals("Resources|Specialties|Decision Tools|Calculators|Drug Reference|Guidelines|PubMed|Clinical Trials|What's New|", rows);
		// What's New for the member's products (hepatology: 4 items), newest first.
		assertEquals(8 + 1 + 4, list.getAdapter().getCount());
		// Row 9 is the first What's New item, after eight resource rows and the What's New
		// heading: 8 + 1 + 4 = 13 rows.
		assertTrue(list.getAdapter().getItem(9) instanceof WhatsNewObject);
		assertEquals("03/01/24 - Cirrhosis: Updated advice on albumin after large-volume paracentesis.",
				((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.webText)).getText().toString());

		// Partner, funder, endorser, then supporter and provider, 3 s each, with their images
		// (two turns are watched, as the first may have begun before).
		String shown = "";
		// 110 steps of 250 ms give 27.5 s of looper time, enough to see a whole turn and the start
		// of the next, whichever sponsor was showing first.
		for (int i = 0; i < 110; i++) {
			String now = "";
			// Of the three texts, the one whose parent is shown is taken; if several are shown,
			// the last in this order wins.
			for (int id : new int[] { R.id.endorserText, R.id.funderText, R.id.supporterNameText }) {
				if (((View) app.current.findViewById(id).getParent()).isShown())
					now = ((TextView) app.current.findViewById(id)).getText() + "|";
			}
			// A text is added only when it differs from the last one added, so each showing is
			// logged once; when nothing is shown, now is empty and endsWith("") keeps the log
			// unchanged.
			if (!shown.endsWith(now))
				shown += now;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		app.settle();
		assertTrue(shown, shown.contains("In partnership with the Liver Nurses Network|Funded by|Endorsed by|Supported by an educational grant from the Hepatic Research Fund|"
				+ "In partnership with the Liver Nurses Network|"));
		// Each sponsor view must hold a drawable. In the cache check below, file names keep only
		// the part after the first hyphen and are sorted, since the directory listing has no set
		// order.
		assertNotNull(((ImageView) app.current.findViewById(R.id.providerView)).getDrawable());
		assertNotNull(((ImageView) app.current.findViewById(R.id.funderView)).getDrawable());
		assertNotNull(((ImageView) app.current.findViewById(R.id.endorserImage)).getDrawable());
		// Each image is cached under its URL's hash and its file name.
		assertEquals(Arrays.asList("endorser-liver-society.png", "funder-hepatic-fund.png", "partner-liver-nurses.png", "provider-liver-academy.png"),
				sorted(Arrays.stream(app.current.getCacheDir().list()).map(name -> name.substring(name.indexOf('-') + 1)).toArray(String[]::new)));

		app.click(R.id.getMostLayout);
		idle(app, 500);
		Intent guide = app.external.get(app.external.size() - 1);
		// The user guide opens as a viewer address wrapping the guide's address on the server
		// root.
		assertEquals("http://docs.google.com/gview?url=http://127.0.0.1:" + server.getPort() + "/UsersGuide.pdf", guide.getDataString());
	}

	private static java.util.List<String> sorted(String[] names) {
		// Sorts the array in place; asList then wraps that sorted array as a list.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void resourcesMenuOpensEachSection() {
		AppDriver app = loginSubscribed();
		// Entry i belongs to Resources.values()[i]: the fragment class that must be visible and
		// the header title it must show.
		Object[][] expected = {
			{ SpecialtyListFragment.class, "Specialties" }, { BrowserFragment.class, "InPractice" },
			{ CalculatorsFragment.class, "Calculators" }, { DrugReferenceFragment.class, "Drug Reference" },
			{ GuidelineListFragment.class, "Guidelines" }, { SearchFragment.class, "Search" }, { SearchFragment.class, "Search" } };
		// The nonzero entries are the PubMed and Clinical Trials tab highlights; both rows open
		// SearchFragment, with the search box showing.
		int[] tabs = { 0, 0, 0, 0, 0, R.id.pubmedHighlight, R.id.clinicalTrialsHighlight };
		for (int i = 0; i < 7; i++) {
			ListView list = (ListView) app.current.findViewById(R.id.contentList);
			// Position i + 1 skips the Resources heading in row 0.
			list.performItemClick(null, i + 1, i + 1);
			idle(app, 1000);
			// The failure message is the Resources value, so a failing row is named; the raw Class
			// cast lets an Object entry reach findFragment.
			assertTrue(Resources.values()[i] + "", home(app).findFragment((Class) expected[i][0]).isVisible());
			assertEquals(expected[i][1], title(app));
			if (tabs[i] != 0) {
				assertEquals(View.VISIBLE, app.current.findViewById(tabs[i]).getVisibility());
				assertEquals(View.VISIBLE, app.current.findViewById(R.id.searchEdit).getVisibility());
			}
			// Only the Decision Tools row is also checked by the URL its WebView loaded.
			if (Resources.values()[i] == Resources.DecisionTools)
				assertTrue(shadowOf(webView(app.current.getWindow().getDecorView())).getLastLoadedUrl().startsWith("http://127.0.0.1:" + server.getPort() + "/Tools.aspx?"));
			// After two Back presses the header must show the home title again before the next row
			// is tapped.
			home(app).onBackPressed();
			app.settle();
			home(app).onBackPressed();
			app.settle();
			assertEquals("InPractice", title(app));
		}
		// The drawer's rows open the same screens.
		clickNavRow(app, Resources.Guidelines);
		assertEquals("Guidelines", title(app));
	}

	@Test
	public void drawerOpensClosesAndLeadsToItsScreens() {
		AppDriver app = loginSubscribed();
		app.click(R.id.menuImage);
		// drawerOpen runs the slide to its end before reading the state; a plain settle would
		// leave the drawer mid-slide.
		assertTrue(drawerOpen(app));
		// Back closes the open drawer first and leaves the home screen in place, as the title
		// check shows.
		home(app).onBackPressed();
		assertFalse(drawerOpen(app));
		assertEquals("InPractice", title(app));

		app.click(R.id.menuImage);
		assertTrue(drawerOpen(app));
		// The drawer's own menu image closes it.
		nav(app).findViewById(R.id.menuImage).performClick();
		assertFalse(drawerOpen(app));

		app.click(R.id.menuImage);
		nav(app).findViewById(R.id.infoImage).performClick();
		idle(app, 1000);
		assertFalse(drawerOpen(app));
		assertEquals("Mobile Information", title(app));
		nav(app).findViewById(R.id.homeImage).performClick();
		app.settle();
		// The home icon empties the back stack.
		assertEquals(0, home(app).getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("InPractice", title(app));

		nav(app).findViewById(R.id.myFolderLayout).performClick();
		idle(app, 1000);
		MyContentFragment folder = (MyContentFragment) home(app).findFragment(MyContentFragment.class);
		assertTrue(shadowOf(webView(folder.getView())).getLastLoadedUrl().startsWith("http://127.0.0.1:" + server.getPort() + "/MyFolder"));
		nav(app).findViewById(R.id.myCMELayout).performClick();
		idle(app, 1000);
		// The fragment is looked up again after each tap, so the check reads the folder screen now
		// showing.
		folder = (MyContentFragment) home(app).findFragment(MyContentFragment.class);
		assertTrue(shadowOf(webView(folder.getView())).getLastLoadedUrl().startsWith("http://127.0.0.1:" + server.getPort() + "/MyCME"));
		nav(app).findViewById(R.id.settingsLayout).performClick();
		idle(app, 1000);
		assertTrue(home(app).findFragment(SettingsFragment.class).isVisible());
		assertEquals("Settings", title(app));

		// The tips show one by one; once done, the tips row starts them again.
		View tutorial = nav(app).findViewById(R.id.tutorialLayout);
		// Each click moves on one tip; at most 10 clicks bound the loop.
		for (int i = 0; i < 10 && tutorial.getVisibility() == View.VISIBLE; i++)
			tutorial.performClick();
		assertEquals(View.GONE, tutorial.getVisibility());
		nav(app).findViewById(R.id.tipBubblesLayout).performClick();
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		// Restarted tips begin with the bookmark tip.
		assertEquals(app.current.getString(R.string.tutorial_bookmark), ((TextView) nav(app).findViewById(R.id.topTutorialText)).getText().toString());
	}

	@Test
	public void historyListsOpenedItemsNewestFirstAndReopensThem() throws Exception {
		AppDriver app = loginSubscribed();
		openDrug(app, "Amiodarone");
		openCirrhosisPage(app, "Overview");
		openDrug(app, "Warfarin");
		// Newest first: Warfarin was opened last.
		assertEquals(Arrays.asList("Warfarin", "Cirrhosis - Overview", "Amiodarone"), history(app));

		clickNavRow(app, "pg-cirrhosis-overview");
		PageFragment page = (PageFragment) home(app).findFragment(PageFragment.class);
		assertEquals("pg-cirrhosis-overview", page.getContentId());
		// Reopening an item from the drawer moves it to the top of the history.
		assertEquals(Arrays.asList("Cirrhosis - Overview", "Warfarin", "Amiodarone"), history(app));
		clickNavRow(app, "drug-amiodarone");
		assertEquals("drug-amiodarone", ((DrugFragment) home(app).findFragment(DrugFragment.class)).getContentId());

		app = restart(app);
		// After the restart, Amiodarone, reopened last, is still first, so the history order is
		// saved.
		assertEquals(Arrays.asList("Amiodarone", "Cirrhosis - Overview", "Warfarin"), history(app));
	}

	@Test
	public void bookmarkIsUploadedAndComesBackOnTheNextSync() throws Exception {
		AppDriver app = loginSubscribed();
		openDrug(app, "Propranolol");
		// An empty star means the drug is not bookmarked yet.
		assertEquals(R.drawable.star_empty, star(app));
		nav(app).findViewById(R.id.bookmarkImage).performClick();
		app.settle();
		assertEquals(R.drawable.star, star(app));
		// The bookmark is kept on the device only; the server has none until the next sync.
		assertTrue(server.getBookmarks(USER).isEmpty());

		app = restart(app);
		// The restart's sync uploaded the bookmark, and reopening the drug shows it as starred.
		assertTrue(server.getBookmarks(USER).contains("drug-propranolol"));
		openDrug(app, "Propranolol");
		assertEquals(R.drawable.star, star(app));
	}

	@Test
	public void shareOffersTheItemUrlThroughAChooser() {
		AppDriver app = loginSubscribed();
		openDrug(app, "Amiodarone");
		nav(app).findViewById(R.id.shareImage).performClick();
		app.settle();
		Intent chooser = app.external.get(app.external.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent as its EXTRA_INTENT extra, and the item URL is in
		// that intent's text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + server.getPort() + "/drugs/amiodarone"));
	}

	@Test
	public void aboutLeftBeforeItsListShows() throws Exception {
		AppDriver app = loginSubscribed();
		// Reflection reads the private aboutResponse field, which is set once the answer arrives
		// and before the list shows.
		Field response = AboutFragment.class.getDeclaredField("aboutResponse");
		response.setAccessible(true);
		nav(app).findViewById(R.id.infoImage).performClick();
		// The list shows a moment after the answer; Back comes first.
		runUntil(app, () -> {
			try {
				// Field.get on a missing fragment throws NullPointerException, so both "no
				// fragment yet" and other reflection failures count as not ready.
				return response.get(home(app).findFragment(AboutFragment.class)) != null;
			} catch (Exception e) {
				return false;
			}
		});
		// Back comes while the list is still pending; the screen must be gone afterwards, even
		// though the delayed list step is still due.
		app.current.onBackPressed();
		idle(app, 1000);
		assertEquals(null, home(app).findFragment(AboutFragment.class));
	}

	@Test
	public void aboutListsMobileInformationAndOpensAnItem() {
		AppDriver app = loginSubscribed();
		nav(app).findViewById(R.id.infoImage).performClick();
		idle(app, 1000);
		assertTrue(home(app).findFragment(AboutFragment.class).isVisible());
		assertTrue(app.screenText().contains("Terms of Use\nPrivacy Policy\nSupport\nAcknowledgements\n"));
		clickText(app, "Privacy Policy");
		ContentFragment content = (ContentFragment) home(app).findFragment(ContentFragment.class);
		// The privacy page is loaded into the WebView as data, not by URL.
		assertTrue(shadowOf(webView(content.getView())).getLastLoadDataWithBaseURL().data.contains("The stand-in keeps page views"));
	}

	@Test
	public void headerShowsTheLoaderWhileABatchRunsAndCancelsIt() throws Exception {
		AppDriver app = loginSubscribed();
		// One turn of the sponsors caches their images, so no image load waits on the stand-in below.
		idle(app, 13000);
		nav(app).findViewById(R.id.settingsLayout).performClick();
		idle(app, 1000);
		View loader = app.current.findViewById(R.id.headerLayout).findViewById(R.id.loadingLayout);
		assertEquals(View.GONE, loader.getVisibility());
		// The stand-in answers nothing while its lock is held, so the batch stays running.
		synchronized (server) {
			// The download is started while the server lock is held, so its batch requests get no
			// answer.
			app.current.findViewById(R.id.downloadLayout).performClick();
			// Waits until the header loader shows and the last service started is the batch
			// update.
			runUntil(app, () -> loader.getVisibility() == View.VISIBLE && last(app).equals("inpractice.ContentManager.ACTION_UPDATE_BATCH_CONTENT"));
			loader.performClick();
			// Tapping the loader opens a dialog, and button1 is its positive button, which
			// confirms the cancel.
			app.dialog().findViewById(android.R.id.button1).performClick();
			// The loader must hide while the lock is still held, so the cancel does not wait on
			// any server answer.
			runUntil(app, () -> loader.getVisibility() == View.GONE);
		}
		// Once the lock is released the held requests can finish; the loader must stay hidden and
		// the last service must be the cancel.
		app.settle();
		assertEquals(View.GONE, loader.getVisibility());
		assertEquals("inpractice.ContentManager.ACTION_CANCEL_BATCH_CONTENT", last(app));
	}

	private static String last(AppDriver app) {
		// Empty when no service was started; a null action becomes "null" through String.valueOf.
		return app.services.isEmpty() ? "" : String.valueOf(app.services.get(app.services.size() - 1).getAction());
	}
}
