/*
 * Receives content broadcasts for CalculatorsFragment. A matching failure or success ends the
 * registration. A failure hides the loading layout and shows an error dialog, and a success stores
 * the Calculators result on the fragment and schedules RefreshViewRunnable on the UI thread.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.Calculators;

/**
 * Waits for the content service broadcast carrying the calculator tools and hands the result to
 * the fragment.
 */
class CalculatorsReceiver extends BroadcastReceiver {
    /**
     * Every callback reaches the fragment's activity, view and calculators field through this
     * reference.
     */
    final CalculatorsFragment fragment;

    CalculatorsReceiver(CalculatorsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other content downloads share this filter, so only the calculator GUID is handled,
        // compared without case. A broadcast without a GUID extra never matches.
        if (ContentManager.getCalculatorToolsId().equalsIgnoreCase(intent.getStringExtra("inpractice.String.EXTRA_GUID"))) {
            // Other actions carrying the calculator GUID are ignored and leave the receiver
            // registered.
            String action = intent.getAction();
            if ("inpractice.ContentManager.ACTION_CONTENT_FAILURE".equals(action)) {
                try {
                    // Unregistering throws if the receiver was already removed. Either way,
                    // listening ends here.
                    fragment.getActivity().unregisterReceiver(this);
                } catch (Exception e){}
                try {
                    // getView() is null once the view is destroyed; the catch then absorbs the
                    // failure so the dialog still shows.
                    fragment.getView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                } catch (Exception e){}
                // The dialog gets the broadcast's exception text, which may be absent, and true as
                // its last flag, where BrowserFragment passes false.
                DialogHelper.showNetworkErrorDialog(fragment.getActivity(), intent.getStringExtra("inpractice.String.EXTRA_EXCEPTION"), true);
            } else if ("inpractice.ContentManager.ACTION_CONTENT_SUCCESS".equals(action)) {
                try {
                    fragment.getActivity().unregisterReceiver(this);
                } catch (Exception e){}
                // The result is stored on the fragment before the UI thread rebuilds the list from
                // it.
                fragment.calculators = (Calculators) intent.getSerializableExtra("inpractice.Serializable.EXTRA_CONTENT");
                // If detached, calculators is still stored but no refresh is scheduled;
                // RefreshViewRunnable receives this receiver and reaches the fragment through its
                // field.
                if (fragment.getActivity() != null)
                    fragment.getActivity().runOnUiThread(new RefreshViewRunnable(this));
            }
        }
    }
}
