/*
 * Opens a Cirrhosis page, taps What's New and checks that the fragment lists that chapter's update
 * notes.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertTrue;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.fragments.WhatsNewFragment;

import org.junit.Test;

/** Chapter What's New from a page. */
public class WhatsNewTest extends ContentBase {
	@Test
	public void chapterWhatsNew() {
		AppDriver app = loginSubscribed();
		((HomeActivity) app.current).showPage("pg-cirrhosis-ascites", null, false);
		app.settle();
		app.click(R.id.whatsNewText);
		// The text is read from the WhatsNewFragment on top. The full text is the failure message,
		// so a mismatch shows what was listed.
		String shown = text(top(app, WhatsNewFragment.class).getView());
		assertTrue(shown, shown.contains("Cirrhosis: Updated advice on albumin after large-volume paracentesis."));
		assertTrue(shown.contains("Cirrhosis: Severity score table now explains MELD."));
	}
}
