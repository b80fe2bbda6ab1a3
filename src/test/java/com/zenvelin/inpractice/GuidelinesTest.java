/*
 * Walks the guidelines resource. The list first shows categories; a tap on a category shows its
 * guidelines in the same list view, and a tap on a guideline opens GuidelineFragment. The up
 * control returns to the list opened at that guideline's category. The web link then sends an
 * ACTION_VIEW intent, and the PDF link sends a viewer address wrapping the PDF address; both are
 * caught in app.external.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zenvelin.inpractice.fragments.GuidelineFragment;
import com.zenvelin.inpractice.fragments.GuidelineListFragment;
import com.zenvelin.inpractice.fragments.Resources;

import org.junit.Test;

/** Guidelines: the list from the resources menu, one guideline's text, up, its web and PDF links. */
public class GuidelinesTest extends ContentBase {
	@Test
	public void guidelinesListTextAndLinks() {
		AppDriver app = loginSubscribed();
		openResource(app, Resources.Guidelines);
		View list = top(app, GuidelineListFragment.class).getView();
		// Before any tap, only the heading and its two categories show.
		assertEquals("Hepatology\nLiver Society Guidance\nScreening Recommendations\n", text(list));
		tap(app, list, "Liver Society Guidance");
		// The same list view is read again, so the category tap changed it in place instead of
		// pushing a screen.
		assertTrue(text(list).contains("Liver Society Guidance\nTesting, managing and treating hepatitis C\nManagement of ascites and hepatorenal syndrome\nScreening"));
		tap(app, list, "Testing, managing and treating hepatitis C");
		GuidelineFragment guideline = top(app, GuidelineFragment.class);
		String shown = text(guideline.getView());
		assertTrue(shown, shown.contains("Testing, managing and treating hepatitis C\nSource: Liver Society (sample)\nPublished: 10/24/2023\n"));
		assertTrue(shown.contains("Recommends one-time screening of all adults"));
		// up: the list opens at the guideline's category
		guideline.getView().findViewById(R.id.upClickable).performClick();
		app.settle();
		list = top(app, GuidelineListFragment.class).getView();
		shown = text(list);
		assertTrue(shown, shown.contains("Liver Society Guidance\nTesting, managing and treating hepatitis C\nManagement of ascites and hepatorenal syndrome\nScreening"));
		tap(app, list, "Testing, managing and treating hepatitis C");
		guideline = top(app, GuidelineFragment.class);
		app.click(R.id.urlLinkText);
		// The last captured external intent is the one the link just sent.
		Intent browser = app.external.get(app.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.getBaseUrl().replace("mobileservice/", "") + "guidelines/hcv-2023.aspx", browser.getDataString());
		guideline.getView().findViewById(R.id.pdfLinkText).performClick();
		settleLoad(app);
		// The PDF address is passed as the url parameter of a viewer address, so the intent opens
		// a viewer page and not the file itself.
		assertEquals("http://docs.google.com/gview?url=" + server.getBaseUrl().replace("mobileservice/", "") + "guidelines/hcv-2023.pdf",
				app.external.get(app.external.size() - 1).getDataString());
	}
}
