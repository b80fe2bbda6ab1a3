/*
 * Checks that the header's credit button reads CE or CME according to the page shown. It opens
 * Test.aspx for a CE page and Eval.aspx for a CME page, each with the session parameters and that
 * page's AccreditationId.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.fragments.MyCmeFragment;

import org.junit.Test;

/** The header's CME button: the test page for a CE item, the evaluation otherwise. */
public class CmeCreditTest extends SettingsBase {
	@Test
	public void cmeButtonOpensTestForCeAndEvaluationForCme() {
		AppDriver app = loginSubscribed();
		HomeActivity home = (HomeActivity) app.current;
		home.showPage("pg-cirrhosis-varices", null, false);
		app.settle();
		assertEquals("CE", ((TextView) home.findViewById(R.id.cmeText)).getText().toString());
		app.click(R.id.cmeLayout);
		// The expected address is the page with an empty SearchId, then sessionParams() without
		// its first nine characters, then the page's AccreditationId.
		assertEquals(page("Test.aspx?App=true&SearchId=&") + sessionParams().substring(9) + "&AccreditationId=acc-cirrhosis-varices",
				lastUrl(app, MyCmeFragment.class));

		home.showPage("pg-cirrhosis-overview", null, true);
		app.settle();
		assertEquals("CME", ((TextView) home.findViewById(R.id.cmeText)).getText().toString());
		app.click(R.id.cmeLayout);
		assertEquals(page("Eval.aspx?App=true&SearchId=&") + sessionParams().substring(9) + "&AccreditationId=acc-cirrhosis-overview",
				lastUrl(app, MyCmeFragment.class));
	}
}
