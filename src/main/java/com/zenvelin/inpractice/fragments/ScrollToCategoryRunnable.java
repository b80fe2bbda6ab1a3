/*
 * Scrolls the horizontal category strip so the chosen category is fully in view, then shows that
 * category's highlight. highlightCategory() posts it with a short delay after hiding all
 * highlights.
 */
package com.zenvelin.inpractice.fragments;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.zenvelin.inpractice.R;

class ScrollToCategoryRunnable implements Runnable {
	
	final SearchFragment fragment;
	final int categoryId;
	
	ScrollToCategoryRunnable(SearchFragment fragment, int categoryId) {
		this.fragment = fragment;
		this.categoryId = categoryId;
	}

	@Override
	public void run() {
		HorizontalScrollView scrollView = (HorizontalScrollView) fragment.getView().findViewById(R.id.categoryScrollView);
		View highlightView = fragment.getView().findViewById(categoryId);
		// The highlight sits inside its category layout, so the parent supplies the bounds to
		// scroll to.
		View selectedView = (View) highlightView.getParent();
		
		// Example: with scrollX 300 and width 400, a left edge of 200 scrolls to 200. A right edge
		// of 800 is past 700, so it scrolls to 400.
		if (selectedView.getLeft() < scrollView.getScrollX()) {
			scrollView.smoothScrollTo(selectedView.getLeft(), 0);
		} else if (selectedView.getRight() > scrollView.getScrollX() + scrollView.getWidth()) {
			scrollView.smoothScrollTo(selectedView.getRight() - scrollView.getWidth(), 0);
		}
		
		highlightView.setVisibility(View.VISIBLE);
	}
}
