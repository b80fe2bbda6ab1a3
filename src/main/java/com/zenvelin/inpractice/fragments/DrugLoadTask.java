/*
 * Loads a DrugFragment's saved drug off the UI thread and then wires up its detail view. The
 * background step reads the object stored under the fragment's GUID into fragment.drug; if reading
 * fails it shows an error, deletes that file and leaves drug as it was. The post step, run on the
 * UI thread, makes every section row call back into the fragment, shows the loading layout, and
 * then either binds the drug and requests page details or shows the empty state.
 */
package com.zenvelin.inpractice.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.objects.Drug;

class DrugLoadTask extends AsyncTask<Object,Object,Object> {

    final DrugFragment fragment;

    DrugLoadTask(DrugFragment owner) {
        this.fragment = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // A stored object of another type fails the cast and takes the same delete-and-report
            // path as an unreadable file.
            fragment.drug = (Drug) AppUtils.loadObject(
                    fragment.getHostActivity(),
                    fragment.getArgs().getString("inpractice.String.GUID"));
        } catch (Exception e) {
            DialogHelper.showDialog(
                    fragment.getHostActivity(),
                    fragment.getLocalizedString(R.string.network_error),
                    fragment.getLocalizedString(R.string.network_error_updating_content),
                    fragment.getLocalizedString(R.string.ok)
            );
            AppUtils.deleteFile(
                    fragment.getHostActivity(),
                    fragment.getArgs().getString("inpractice.String.GUID")
            );
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        View view = fragment.currentView();
        if (view != null) {
            // The fragment itself is the click listener for each section row, so it implements
            // View.OnClickListener and must tell rows apart by view id.
            view.findViewById(R.id.brandNamesClickable).setOnClickListener(fragment);
            view.findViewById(R.id.classificationsClickable).setOnClickListener(fragment);
            view.findViewById(R.id.dosageClickable).setOnClickListener(fragment);
            view.findViewById(R.id.formulationsClickable).setOnClickListener(fragment);
            view.findViewById(R.id.indicationsClickable).setOnClickListener(fragment);
            view.findViewById(R.id.pharmacologyClickable).setOnClickListener(fragment);
            view.findViewById(R.id.pregLactClickable).setOnClickListener(fragment);
            view.findViewById(R.id.referencesClickable).setOnClickListener(fragment);
            view.findViewById(R.id.sideEffectsClickable).setOnClickListener(fragment);
            view.findViewById(R.id.warningsClickable).setOnClickListener(fragment);
            view.findViewById(R.id.comorbidityClickable).setOnClickListener(fragment);
            view.findViewById(R.id.interactionsClickable).setOnClickListener(fragment);
            view.findViewById(R.id.drugFoodClickable).setOnClickListener(fragment);
            view.findViewById(R.id.educationsClickable).setOnClickListener(fragment);
            view.findViewById(R.id.imagesClickable).setOnClickListener(fragment);

            // Loading stays visible and the scroll view hidden at this point; DrugViewRefresher
            // binds a new drug only while loading is still visible.
            view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.drugScrollView).setVisibility(View.INVISIBLE);

            if (fragment.drug != null) {
                fragment.bindDrug(view);

                // Load page details.
                fragment.requestPageDetails();
            } else {
                fragment.showEmptyState();
            }

        }
    }

}
