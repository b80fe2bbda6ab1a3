/*
 * Focuses the EditText in DrugReferenceFragment's current view and forces the soft keyboard open
 * for it.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenvelin.inpractice.R;

class ShowKeyboardRunnable implements Runnable
{
	final DrugReferenceFragment fragment;

	ShowKeyboardRunnable(DrugReferenceFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		EditText text = (EditText) fragment.currentView().findViewById(R.id.editText);
		text.requestFocus();
		// The fragment must still be attached, because getActivity is dereferenced directly here.
		InputMethodManager mgr = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		mgr.showSoftInput(text, InputMethodManager.SHOW_FORCED);
	}
}
