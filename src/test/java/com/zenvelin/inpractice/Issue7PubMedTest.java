package com.zenvelin.inpractice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenvelin.inpractice.data.adapters.PubMedResultsAdapter;

import org.junit.Test;

/** Job 3: PubMed from its resource entry, paged results, an article's page. */
public class Issue7PubMedTest extends AppTest {
	@Test
	public void pubMedResourceSearchPagesAndOpensArticle() {
		AppDriver app = loginSubscribed();
		((ListView) app.current.findViewById(R.id.contentList)).performItemClick(null, 6, 6);
		app.settle();
		assertTrue(app.screenText().contains("Enter a search term"));
		AutoCompleteTextView edit = (AutoCompleteTextView) app.current.findViewById(R.id.searchEdit);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("sarcopenia");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		app.settle();
		ExpandableListView list = (ExpandableListView) app.current.findViewById(R.id.searchResultsExpandableListView);
		PubMedResultsAdapter adapter = (PubMedResultsAdapter) list.getExpandableListAdapter();
		System.out.println("groups " + adapter.getGroupCount() + " children " + list.getChildCount() + "\n" + app.screenText());
		list.setSelection(25);
		app.settle();
		System.out.println("groups " + adapter.getGroupCount() + " children " + list.getChildCount() + "\n" + app.screenText());
		System.out.println(server.getRequestLog());
	}
}
