package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.VideoActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.PlayerPianoManager.PianoFile;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.fragments.CaptiveBrowserFragment2;
import com.zenvelin.inpractice.fragments.ContentFragment;
import com.zenvelin.inpractice.fragments.GraphicFragment;
import com.zenvelin.inpractice.fragments.GuidelineFragment;
import com.zenvelin.inpractice.fragments.PageFragment;
import com.zenvelin.inpractice.fragments.Resources;
import com.zenvelin.inpractice.fragments.SpecialtiesFragment;
import com.zenvelin.inpractice.fragments.SpecialtiesFragment2;
import com.zenvelin.inpractice.fragments.WhatsNewFragment;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

public class Issue5SpecialtiesTest extends Issue5Test {
	@Test
	public void specialtiesExpandAndCollapse() {
		AppDriver app = loginSubscribed();
		openResource(app, Resources.Specialties);
		View list = top(app, SpecialtiesFragment2.class).getView();
		assertEquals("Hepatology\nEndorsed by the Liver Society\n", text(list));

		tap(app, list, "Hepatology");
		assertEquals("Hepatology\nEndorsed by the Liver Society\nChronic Liver Disease\nQuick Reference\n", text(list));
		tap(app, list, "Chronic Liver Disease");
		assertTrue(text(list).contains("Chronic Liver Disease\nCirrhosis\nHepatitis C\nQuick Reference"));
		tap(app, list, "Cirrhosis");
		assertTrue(text(list), text(list).contains("Cirrhosis\nOverview\nDiagnosis\nSeverity Scores\nManagement of Complications\nAscites\nVarices\n"));
		tap(app, list, "Management of Complications");
		assertTrue(text(list).contains("Management of Complications\nEvidence Ratings\nHepatitis C"));
		tap(app, list, "Cirrhosis");
		assertTrue(text(list).contains("Chronic Liver Disease\nCirrhosis\nHepatitis C\nQuick Reference"));
		tap(app, list, "Hepatology");
		assertEquals("Hepatology\nEndorsed by the Liver Society\n", text(list));

		// the page's up link opens the tree at its page, and a page opens from there
		((HomeActivity) app.current).showChapter("pg-hcv-screening");
		app.settle();
		list = top(app, SpecialtiesFragment2.class).getView();
		assertTrue(text(list), text(list).contains("Hepatitis C\nOverview\nScreening\nTreatment\n"));
		tap(app, list, "Treatment");
		assertEquals("pg-hcv-treatment", top(app, PageFragment.class).getContentId());
	}
}
