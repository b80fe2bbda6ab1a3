/*
 * Grants the user two products, then checks that the specialties list puts Cardiology before
 * Hepatology and that guidelines within a category appear newest first.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvelin.inpractice.fragments.GuidelineListFragment;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.SpecialtyListFragment;

import java.util.Date;

import org.junit.Test;

/** With two products, the specialties come by title and each category's guidelines newest first. */
public class OrderingTest extends ContentBase {
	@Test
	public void tocsByTitleGuidelinesNewestFirst() {
		// One day ahead, 24 × 3600 × 1000 = 86,400,000 ms, so both subscriptions are active at
		// login. The L suffix keeps the product a long.
		Date end = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
		server.grantSubscription(USER, PRODUCT, end);
		server.grantSubscription(USER, "prod-cardiology", end);
		AppDriver app = login(USER, PASSWORD);
		openResource(app, Resources.Specialties);
		String shown = text(top(app, SpecialtyListFragment.class).getView());
		// With (?s), .* spans line breaks, so only the relative order of the two titles matters.
		assertTrue(shown, shown.matches("(?s)Cardiology\n.*Hepatology\n.*"));
		openResource(app, Resources.Guidelines);
		View list = top(app, GuidelineListFragment.class).getView();
		tap(app, list, "Hepatology");
		tap(app, list, "Liver Society Guidance");
		shown = text(list);
		assertTrue(shown, shown.contains("Liver Society Guidance\nTesting, managing and treating hepatitis C\nManagement of ascites and hepatorenal syndrome\n"));
	}
}
