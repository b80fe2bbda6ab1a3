/*
 * Shows one guideline, looked up by the "GUIDELINE_ID" argument: title, body, optional source and
 * publication date, and links to a PDF and an asset URL. loadGuideline uses the object stored by
 * AppUtils when there is one. Otherwise it registers GuidelineReceiver and starts the
 * ContentManager service, and the receiver later fills the guideline field and posts a
 * GuidelineUpdateRunnable that calls showGuideline. The same guideline field is read by the click
 * handlers and the content id and URL getters, so they act only once it is set. The loading layout
 * stays visible until showGuideline hides it.
 */
package com.zenvelin.inpractice.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.objects.Guideline;

public class GuidelineFragment extends BaseFragment implements View.OnClickListener {
    Guideline guideline;
    /**
     * The one receiver instance is unregistered before each load and by the receiver itself once a
     * result arrives.
     */
    private BroadcastReceiver guidelineReceiver = new GuidelineReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guideline_fragment, null);
        // The fragment itself handles all three clicks and tells them apart by view id in onClick.
        view.findViewById(R.id.urlLinkText).setOnClickListener(this);
        view.findViewById(R.id.pdfLinkText).setOnClickListener(this);
        view.findViewById(R.id.upClickable).setOnClickListener(this);

        loadGuideline(view);
        return view;
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.guidelines);
    }

    private void loadGuideline(View view) {
        // Drops any earlier registration; the exception thrown when the receiver is not registered
        // is ignored.
        try {
            getActivity().unregisterReceiver(guidelineReceiver);
        } catch (Exception e) {
        }

        // contentLayout is INVISIBLE rather than GONE, so it keeps its place in the layout while
        // loading.
        view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);

        // A stored object under the guideline id is shown at once; null means it must be fetched.
        Object o = AppUtils.loadObject(getActivity(), getArguments().getString("inpractice.String.GUIDELINE_ID"));

        if (o != null) {
            guideline = (Guideline) o;
            showGuideline(view, guideline);
        }
        else {
            requestGuidelineUpdate(true);
        }
    }

    private void requestGuidelineUpdate(boolean reload) {
        if (reload) {
            // Clearing the field makes the link clicks do nothing until fresh data arrives.
            guideline = null;
        }

        // Registered before startService so the result broadcast cannot arrive unheard.
        getActivity().registerReceiver(guidelineReceiver, ContentManager.buildContentFilter());

        Intent intent = new Intent(getActivity(), ContentManager.class);
        intent.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
        intent.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUIDELINE_ID"));
        getActivity().startService(intent);
    }

    /**
     * Takes the guideline as a parameter, so both the cached path and the receiver path share one
     * renderer.
     */
    void showGuideline(View view, Guideline guideline) {
        AppUtils.setHtmlText((TextView)view.findViewById(R.id.titleText), guideline.Title);

        // A null body clears the text so nothing stays from an earlier render.
        if (guideline.Content != null)
            AppUtils.setHtmlText((TextView)view.findViewById(R.id.bodyText), guideline.Content);
        else
            ((TextView)view.findViewById(R.id.bodyText)).setText("");

        TextView sourceText = (TextView)view.findViewById(R.id.sourceText);
        // Source and date rows are hidden when their value is null or empty; for example, a Source
        // of "" hides sourceText.
        if (guideline.Source != null && guideline.Source.length() != 0) {
            sourceText.setVisibility(View.VISIBLE);
            AppUtils.setHtmlText(sourceText, String.format(getString(R.string.source), guideline.Source));
        }
        else {
            sourceText.setVisibility(View.GONE);
        }

        TextView publicationText = (TextView)view.findViewById(R.id.publicationText);
        if (guideline.PublicationDate != null && guideline.PublicationDate.length() > 0) {
            publicationText.setVisibility(View.VISIBLE);
            publicationText.setText(String.format(getString(R.string.publication_date), AppUtils.formatDate(guideline.PublicationDate)));
        }
        else {
            publicationText.setVisibility(View.GONE);
        }

        // Each link is shown only when its target string is non-empty, so a visible link always
        // has a target.
        if (guideline.Pdf != null && guideline.Pdf.length() > 0)
            ((TextView)view.findViewById(R.id.pdfLinkText)).setVisibility(View.VISIBLE);
        else
            ((TextView)view.findViewById(R.id.pdfLinkText)).setVisibility(View.GONE);

        if (guideline.AssetUrl != null && guideline.AssetUrl.length() > 0)
            ((TextView)view.findViewById(R.id.urlLinkText)).setVisibility(View.VISIBLE);
        else
            ((TextView)view.findViewById(R.id.urlLinkText)).setVisibility(View.GONE);

        // Content is revealed and loading hidden last; GuidelineUpdateRunnable uses the loading
        // layout's visibility to decide whether to render.
        view.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        // Assumes the host activity is a HomeActivity; any other host fails on this cast.
        HomeActivity mainActivity = (HomeActivity)getActivity();

        switch (view.getId()) {
            case R.id.pdfLinkText:
                // Ignores the link taps while guideline is null, that is, before the data has
                // loaded.
                if (guideline != null) {
                    AppUtils.openPage(mainActivity, guideline.Pdf);
                }
                break;

            case R.id.urlLinkText:
                if (guideline != null) {
                    AppUtils.openUrl(getActivity(), guideline.AssetUrl);
                }
                break;

            case R.id.upClickable:
                // Goes back up using the id argument, which works even before the guideline has
                // loaded.
                mainActivity.showGuidelines(getArguments().getString("inpractice.String.GUIDELINE_ID"));
                break;
        }
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getContentId() {
        // Falls back to the requested id until the guideline has loaded.
        return guideline != null ? guideline.Id : getArguments().getString("inpractice.String.GUIDELINE_ID");
    }

    @Override
    public String getContentUrl() {
        return guideline != null ? guideline.ItemUrl : null;
    }

    @Override
    public void onLeave() {
        // Differs from GraphicFragment, which passes true to setScreenOrientation on leave.
        AppUtils.setScreenOrientation(getActivity(), false);
    }
}
