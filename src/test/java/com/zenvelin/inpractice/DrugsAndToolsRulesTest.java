/*
 * Checks the rules under the drug and calculator jobs with Robolectric and no app driver. One test
 * parses a Drug from JSON and turns its disease and food interaction strings into HTML. The other
 * saves a verification response and compares its drug database and calculator dates with cached
 * items. The cache is filled by running SerializeRunnable on the test thread, so both outdated
 * checks see each write at once.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.*;

import android.content.Context;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.Drug;
import com.zenvelin.inpractice.data.objects.DrugReference;
import com.zenvelin.inpractice.data.objects.SubscriptionObject;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest.VerifyApplicationResponseObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the drug and calculator jobs: drug parsing and its interaction sections, outdated checks. */
@RunWith(RobolectricTestRunner.class)
public class DrugsAndToolsRulesTest {
	@Test
	public void drugInteractionsAndSections() {
		// The disease list is JSON held as a string inside the drug JSON, so its quotes are
		// escaped twice: the Java text \\\" is \" in the outer JSON, which decodes to a plain
		// quote in the inner string.
		String disease = "[{\\\"Title\\\":\\\"Asthma\\\",\\\"Text\\\":\\\"n/a\\\",\\\"Sections\\\":[{\\\"Title\\\":\\\"N/A\\\",\\\"Text\\\":\\\"Bronchospasm\\\"}]},"
			+ "{\\\"Title\\\":\\\"Gout\\\",\\\"Text\\\":\\\"Raises urate\\\",\\\"Sections\\\":[{\\\"Title\\\":\\\"Monitoring\\\",\\\"Text\\\":\\\"\\\"}]}]";
		// Worked trace for the disease HTML: Asthma keeps its h3 title but its "n/a" text drops,
		// and its "N/A" section title drops while Bronchospasm stays as a paragraph. Gout keeps
		// its text, and its Monitoring section keeps the h2 title even though its text is empty.
		Drug drug = (Drug) AppUtils.parseJson("{\"Id\":\"d\",\"Type\":\"Drug\",\"Title\":\"Propranolol\",\"ItemUrl\":\"drugs/propranolol\","
			+ "\"DrugInteraction\":[{\"Id\":\"ix\",\"Title\":\"Amiodarone\",\"Risk\":\"Moderate\"}],"
			+ "\"DrugPatientEducations\":[{\"Title\":\"Leaflet\",\"Url\":\"http://h/education/p.aspx\"}],"
			+ "\"Drugsections\":{\"Dosage\":\"<p>40 mg</p>\"},\"DrugDiseaseInteraction\":\"" + disease + "\",\"DrugFoodInteraction\":\"[]\"}", Drug.class);
		assertEquals("drugs/propranolol", drug.ItemUrl);
		assertEquals("Moderate", drug.DrugInteraction.get(0).Risk);
		// The JSON key Url is read into AssetUrl.
		assertEquals("http://h/education/p.aspx", drug.DrugPatientEducations.get(0).AssetUrl);
		assertEquals("<p>40 mg</p>", drug.Drugsections.Dosage);
		// n/a and empty entries drop out; nested sections become h2.
		assertEquals("<h3>Asthma</h3><p>Bronchospasm</p><h3>Gout</h3><p>Raises urate</p><h2>Monitoring</h2>", drug.generateDiseaseInteractionHTML());
		// An empty list gives an empty section (hidden); text that is no list gives none.
		assertEquals("", drug.generateFoodInteractionHTML());
		// Changing the field after parsing is enough, since the food HTML is built from it on each
		// call.
		drug.DrugFoodInteraction = "n/a";
		assertNull(drug.generateFoodInteractionHTML());
	}

	/**
	 * Sets the id and the last-updated date in place and returns the same object, so the call can
	 * nest inside cache calls.
	 */
	static ContentItem item(ContentItem item, String id, String date) {
		item.Id = id;
		item.LastUpdatedDate = date;
		return item;
	}

	static void cache(Context context, ContentItem item) {
		// The runnable is run directly on this thread instead of being posted, so the item is
		// cached under its Id before the next assertion reads it.
		new SerializeRunnable(context, item.Id, item).run();
	}

	@Test
	public void outdatedChecks() {
		Context context = RuntimeEnvironment.getApplication();
		VerifyApplicationResponseObject verification = new VerifyApplicationResponseObject();
		verification.SubscriptionObject = new ArrayList<SubscriptionObject>();
		verification.DrugDatabase = item(new ContentItem(), "drug-database", "03/01/2024 08:00:00");
		verification.CalculatorTools = item(new ContentItem(), "calculator-tools", "02/15/2024 08:00:00");
		// The later date changes are made on this same verification object without saving it
		// again, and the outdated checks still see them.
		ContentManager.saveVerification(context, verification);
		// Nothing cached yet.
		assertTrue(ContentManager.isDrugReferenceOutdated(context));
		assertTrue(ContentManager.isCalculatorsOutdated(context));

		// The drug reference is cached with the service's date, and the calculators one day later
		// than the service's date; both count as current, so an equal or older service date is not
		// outdated.
		cache(context, item(new DrugReference(), "drug-database", "03/01/2024 08:00:00"));
		cache(context, item(new Calculators(), "calculator-tools", "02/16/2024 08:00:00"));
		assertFalse(ContentManager.isDrugReferenceOutdated(context));
		assertFalse(ContentManager.isCalculatorsOutdated(context));

		// Only a newer date on the service counts, to the second.
		verification.DrugDatabase.LastUpdatedDate = "03/01/2024 08:00:01";
		// Worked: the drug database is one second newer on the service, so it is outdated; the
		// calculators dates are equal, so they are not; an hour newer then makes the calculators
		// outdated.
		verification.CalculatorTools.LastUpdatedDate = "02/16/2024 08:00:00";
		assertTrue(ContentManager.isDrugReferenceOutdated(context));
		assertFalse(ContentManager.isCalculatorsOutdated(context));
		verification.CalculatorTools.LastUpdatedDate = "02/16/2024 09:00:00";
		assertTrue(ContentManager.isCalculatorsOutdated(context));
	}
}
