/*
 * Reads the stored drug reference off the UI thread, then on the UI thread either hands it to the
 * fragment for display or, when nothing is stored, starts a content update.
 */
package com.zenvelin.inpractice.fragments;

import android.os.AsyncTask;
import android.widget.EditText;

import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.DrugReference;

class DrugReferenceLoadTask extends AsyncTask<Object,Object,Object> {

    final DrugReferenceFragment fragment;

    DrugReferenceLoadTask(DrugReferenceFragment owner) {
        this.fragment = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return ContentManager.getDrugReference(fragment.getHostActivity());
    }

    @Override
    protected void onPostExecute(Object result) {
        // A screen left meanwhile is skipped; its next view loads again.
        if (fragment.currentView() == null)
            return;
        if (result != null) {
            fragment.reference = (DrugReference) result;
            DrugReferenceFragment.callShowReference(fragment, fragment.currentView());
            EditText search = (EditText) fragment.currentView().findViewById(R.id.editText);
            // Setting the search text to itself fires afterTextChanged again, so a query typed
            // during loading is applied to the newly loaded list.
            if (search.getText().length() > 0) {
                search.setText(search.getText());
            }
        } else {
            fragment.requestContentUpdate();
        }
    }

}
