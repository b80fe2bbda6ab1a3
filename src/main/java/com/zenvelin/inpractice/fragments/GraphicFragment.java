/*
 * Shows one graphic content item: an image with an optional HTML title and caption, looked up by
 * the "GUID" argument. loadContent first tries the object stored by AppUtils and otherwise starts
 * the ContentManager service, with GraphicReceiver registered for its broadcasts. On success the
 * receiver stores the item in contentItem and posts a GraphicUpdateRunnable to the UI thread,
 * which calls showContent. The loading layout stays visible until showContent hides it, and the
 * runnable only renders while it is still visible.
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
import android.widget.ImageView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.ImageLoader;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

public class GraphicFragment extends BaseFragment {
    ContentItem contentItem;
    /**
     * A single receiver instance is used for every request, so unregistering it in one place also
     * cancels any pending request started elsewhere.
     */
    private BroadcastReceiver contentReceiver = new GraphicReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.graphic_fragment, null);

        loadContent(view);

        return view;
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    public void onDestroy() {
        // Unregisters in case a request is still pending; if the receiver is not registered, the
        // exception is swallowed.
        try {
            getActivity().unregisterReceiver(contentReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * A null view means the fragment's current view is used, so this can also be called to reload
     * after onCreateView.
     */
    public void loadContent(View view) {
        if (view == null)
            view = getView();

        try {
            // Removes any registration left by an earlier request before a new lookup may register
            // again.
            getActivity().unregisterReceiver(contentReceiver);
        } catch (Exception e) {
        }

        // The loading state is set before the lookup, so both the cached path and the service path
        // start from it.
        view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);

        // Reads a locally stored object under the GUID; if nothing is stored, the content is
        // fetched through the service instead.
        Object o = AppUtils.loadObject(getActivity(), getArguments().getString("inpractice.String.GUID"));

        if (o != null) {
            contentItem = (ContentItem) o;
            showContent(view);
        }
        else {
            requestContentUpdate(true);
        }
    }

    private void requestContentUpdate(boolean retry) {
        // The receiver is registered before the service starts, so a result broadcast that arrives
        // quickly is not missed.
        getActivity().registerReceiver(contentReceiver, ContentManager.buildContentFilter());

        Intent intent = new Intent(getActivity(), ContentManager.class);
        intent.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
        intent.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUID"));
        getActivity().startService(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void showContent(View view) {
        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        // The image is fetched from the item's asset URL into the view.
        ImageLoader.load(contentItem.getAssetUrl(), imageView, null);
        imageView.setVisibility(View.VISIBLE);

        EmbedsWebView titleText = (EmbedsWebView)view.findViewById(R.id.titleText);
        // A null or empty title hides its web view entirely rather than leaving an empty space.
        if (contentItem.Title != null && contentItem.Title.length() > 0) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setHTMLData(contentItem.Title);
        }
        else {
            titleText.setVisibility(View.GONE);
        }

        EmbedsWebView captionText = (EmbedsWebView)view.findViewById(R.id.captionText);
        if (contentItem.Caption != null && contentItem.Caption.length() > 0) {
            captionText.setVisibility(View.VISIBLE);
            captionText.setHTMLData(contentItem.Caption);
        }
        else {
            captionText.setVisibility(View.GONE);
        }

        // Hiding the loading layout also marks the content as shown, and GraphicUpdateRunnable
        // checks that flag.
        view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);

        AppUtils.setScreenOrientation(getActivity(), true);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getContentId() {
        // Before the content has loaded, the id falls back to the requested GUID, so callers still
        // get an id.
        return contentItem != null ? contentItem.Id : getArguments().getString("inpractice.String.GUID");
    }

    @Override
    public String getContentUrl() {
        // No URL is available until contentItem is set.
        return contentItem != null ? contentItem.ItemUrl : null;
    }

    @Override
    public void onLeave() {
        AppUtils.setScreenOrientation(getActivity(), true);
    }
}
