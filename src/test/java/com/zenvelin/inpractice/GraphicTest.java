/*
 * Opens one graphic through HomeActivity.showGraphic with a resource id and a null second
 * argument. It then checks that the title and caption WebViews of the GraphicFragment got that
 * text as data with a base URL, and that its image view shows a drawable.
 */
package com.zenvelin.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.fragments.GraphicFragment;

import org.junit.Test;

/** Graphics: a resource's image, title and caption. */
public class GraphicTest extends ContentBase {
	@Test
	public void graphicShowsImageTitleAndCaption() {
		AppDriver app = loginSubscribed();
		((HomeActivity) app.current).showGraphic("res-hcv-algorithm", null);
		app.settle();
		GraphicFragment graphic = top(app, GraphicFragment.class);
		// The title and caption are read from the last loadDataWithBaseURL call on each WebView,
		// not from a loaded URL.
		assertEquals("HCV treatment algorithm", shadowOf(webView(graphic, R.id.titleText)).getLastLoadDataWithBaseURL().data);
		assertEquals("Simplified treatment pathway for adults without cirrhosis.", shadowOf(webView(graphic, R.id.captionText)).getLastLoadDataWithBaseURL().data);
		ImageView image = (ImageView) graphic.getView().findViewById(R.id.imageView);
		// isShown holds only if the image view and all of its parents are visible.
		assertTrue(image.isShown());
		assertNotNull(image.getDrawable());
	}
}
