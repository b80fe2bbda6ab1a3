/*
 * Shows a server page in a web view. onCreateView reads the redirect URL and the back-key and
 * tools flags, then either restores saved web state or posts a delayed loadContent. loadContent
 * turns on JavaScript, adds the HtmlViewer bridge, installs the shared client and loads the URL
 * with device parameters appended, or sends a PDF to an outside viewer. loadItem opens a linked
 * item through openItem when a ContentItem is cached, and otherwise registers loadReceiver and
 * asks ContentManager for it. onDestroyView drops that receiver and, for the EULA, chooses between
 * starting StartupManager and finishing the activity.
 */
package com.zenvelin.inpractice.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.activities.VideoActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.StartupManager;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.widgets.EmbedsWebView;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * In-app browser for server pages such as the EULA. It intercepts app link schemes and the EULA
 * redirect, and opens linked items by GUID.
 */
public class BrowserFragment extends BaseFragment implements DialogInterface.OnClickListener {

    /**
     * Static, so it is shared by every instance. It is reset each time a view is created.
     */
    public static boolean pageOpened = false;
    /**
     * An empty redirect URL turns off redirect detection in the web view client.
     */
    String redirectUrl = "";
    /**
     * Read only in onDestroyView, which starts StartupManager when this is true after the EULA
     * page was opened, and finishes the activity when it is false.
     */
    boolean redirectedBack = false;

    /**
     * Written by loadItem on a cache miss; it names the item still being downloaded.
     */
    String pendingGuid;

    /**
     * A single client instance, given this fragment, is built with the fragment and installed
     * again by each loadContent call.
     */
    WebViewClient webViewClient = new CaptiveWebViewClient(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.captive_browser_fragment, null);
        // A redirect URL passed in the arguments takes precedence over the ContentManager default.
        redirectUrl = getArguments().getString("inpractice.String.EXTRA_OVERRIDE_REDIRECT_URL");
        // Bundle.getString returns null only when the key is absent, so a caller that passes an
        // empty string keeps it and turns redirect detection off.
        if (redirectUrl == null)
            redirectUrl = ContentManager.getRedirectUrl();
        // Reset before any page loads, so a value left by an earlier instance cannot make
        // onDestroyView treat the EULA as opened.
        pageOpened = false;
        EmbedsWebView webView = (EmbedsWebView)view.findViewById(R.id.webView);
        // A missing flag reads as false, so both behaviours stay off unless the caller asks for
        // them.
        webView.setHandleBackKey(getArguments().getBoolean("inpractice.String.EXTRA_HANDLE_BACK_KEY"));
        webView.setHandleTools(getArguments().getBoolean("inpractice.String.EXTRA_HANDLE_TOOLS"));
        // On recreation the saved web state is restored and shown at once instead of loading
        // again.
        if (null != savedInstanceState) {
            webView.restoreState(savedInstanceState);
            view.findViewById(R.id.webView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        } else {
            // The first load is delayed 250 ms. loadContent returns early if the view is gone by
            // then.
            new Handler().postDelayed(new LoadContentRunnable(this), 250L);
        }

        return view;
    }

    /**
     * Saves the web view history, while there is a view, into the bundle before passing the
     * bundle on.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Without a view, only the base class state is written.
        if (getView() != null) {
            WebView webView = (WebView)getView().findViewById(R.id.webView);
            webView.saveState(savedInstanceState);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadContent(){
        if (getView() == null) return;
        WebView webView = (WebView)getView().findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript has to be on for page scripts to reach the HtmlViewer object added below.
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this object to page scripts as HtmlViewer. onPageFinished calls showHTML through
        // it.
        webView.addJavascriptInterface(new HtmlBridge(), "HtmlViewer");
        webView.setWebViewClient(webViewClient);

        // The query string from appendDeviceParams is part of every URL used below, including the
        // one handed to the external viewer.
        String url = appendDeviceParams(getArguments().getString("inpractice.String.EXTRA_URL"));
        // PDFs are not rendered in place. A URL ending in PDF in any case, or flagged as PDF,
        // opens in an external viewer, and the web view loads nothing.
        if (url.toUpperCase(Locale.US).endsWith("PDF") || getArguments().getBoolean("inpractice.String.EXTRA_IS_PDF")) {
            // The full address is placed after url= in a document viewer page, and ACTION_VIEW
            // leaves the choice of app to the system.
            String googleDocs = "http://docs.google.com/gview?url=" + url;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googleDocs)));
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Adds product, application and device query parameters, but only when the package name
     * contains "android".
     */
    private String appendDeviceParams(String url){
        String newUrl = url;
        // append device and application parameters to the URL
        if (AppUtils.getPackageName().contains("android")) {
            // Example: "page" becomes "page?ProductId=…", while "page?a=1" becomes
            // "page?a=1&ProductId=…".
            if (newUrl.contains("?")){
                newUrl += "&";
            } else {
                newUrl += "?";
            }
            try {
                // Product and application ids are lowercased before encoding, while the device
                // model and OS release keep their case.
                newUrl += "ProductId=" + URLEncoder.encode(AppUtils.getProductId().toLowerCase(), "UTF-8");
                newUrl += "&ApplicationId=" + URLEncoder.encode(AppUtils.getAppId().toLowerCase(), "UTF-8");
                newUrl += "&DeviceModel=" + URLEncoder.encode(Build.MODEL, "UTF-8");
                // A fixed value, so it needs no encoding.
                newUrl += "&DeviceType=Android";
                newUrl += "&OSVersion=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            } catch (Exception ex) {
                // If encoding fails partway, the URL keeps whatever was appended before the
                // failure.
                ex.printStackTrace();
            }
        }
        return newUrl;
    }

    @Override
    public boolean isTitleVisible() {

        return false;
    }

    @Override
    public String getTitle(Context context) {

        // The title is always the app name, even though isTitleVisible returns false.
        return context.getString(R.string.app_name);
    }

    @Override
    public String getSubtitle() {
        // This page reports no subtitle, content id or URL; all three getters return null.
        return null;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getContentUrl() {
        return null;
    }

    public class HtmlBridge {
    }

    @Override
    public void onDestroyView() {
        // Stops waiting for a linked item download. The exception when nothing is registered is
        // ignored.
        try {
            // loadReceiver is registered only by loadItem on a cache miss, so on other pages this
            // call lands in the catch.
            getActivity().unregisterReceiver(loadReceiver);
        } catch(Exception e) {}
        // Only for the EULA page once it was opened: coming back through the redirect starts the
        // startup service, and leaving any other way closes the activity.
        if (pageOpened && getArguments().getString("inpractice.String.EXTRA_URL").equals(ContentManager.getEulaUrl())) {
            if (redirectedBack){
                Intent intent = new Intent(getActivity(), StartupManager.class);
                getActivity().startService(intent);
            } else {
                getActivity().finish();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Click listener for the web view's error dialogs: closing the dialog also goes back.
        dialog.dismiss();
        // After detach getActivity() is null, and then only the dismissal takes effect.
        Activity activity = getActivity();
        if (activity != null)
            activity.onBackPressed();
    }

    // region Item open methods

    private BroadcastReceiver loadReceiver = new BrowserContentReceiver(this);

    /**
     * Opens a linked item by GUID from the local cache, or requests it from the content service
     * and waits for the broadcast.
     */
    void loadItem(String guid) {
        // A detached fragment neither shows loading nor starts a request.
        Activity activity = getActivity();
        if (activity == null)
            return;

        // Loading is shown before the cache lookup; on a hit openItem hides it again, and on a
        // miss it stays up while the request is outstanding.
        showLoading();
        Object object = AppUtils.loadObject(activity, guid);
        // A cached object of any type other than ContentItem is treated as missing and downloaded
        // again.
        if (object != null && object instanceof ContentItem) {
            openItem((ContentItem)object);
        } else {
            // Only the latest GUID is kept; a second request before the first arrives replaces it.
            pendingGuid = guid;
            try {
                // Unregistering first ensures repeated loads never register the receiver twice.
                activity.unregisterReceiver(loadReceiver);
            } catch(Exception e) {}
            // Registered before startService, so a quick reply cannot be broadcast before the
            // receiver is listening.
            activity.registerReceiver(loadReceiver, ContentManager.buildContentFilter());

            // This is the same action and EXTRA_GUID extra that ContentFragment sends for its own
            // item.
            Intent intent = new Intent(activity, ContentManager.class);
            intent.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
            intent.putExtra("inpractice.String.EXTRA_GUID", guid);
            activity.startService(intent);
        }
    }

    private void openItem(ContentItem item) {
        Activity _activity = getActivity();
        if (_activity != null) {
            // The host must be a HomeActivity; any other activity makes this cast throw
            // ClassCastException.
            HomeActivity activity = (HomeActivity)_activity;
            // Each content type maps to its own HomeActivity screen. Provider, Supporter and
            // Undefined show a network error dialog instead.
            switch (item.getType()) {
                case Reference:
                case HtmlContent:
                case Calculator:
                case ExpertInsight:
                case AlgorithmInsight:
                    // These five types share showContent with false as its last argument, while
                    // Page and Table go to showPage with true.
                    activity.showContent(item.Id, item.ItemUrl, false);
                    break;
                case Drug:
                    activity.showDrug(item.Id, item.ItemUrl);
                    break;
				case DrugReference:
					// Only DrugReference opens a screen without the item's Id or URL.
					activity.showDrugReference();
					break;
                case Guideline:
                    activity.showGuideline(item.Id, item.ItemUrl);
                    break;
                case Figure:
                case Resource:
                    activity.showGraphic(item.Id, item.ItemUrl);
                    break;
                case Page:
                case Table:
                    activity.showPage(item.Id, item.ItemUrl, true);
                    break;
                case EvidenceRating:
                    // EvidenceRating passes just the Id.
                    activity.showPageDirect(item.Id);
                    break;
                case Video:
                    // This extra uses the "ip." prefix, unlike the "inpractice." keys used
                    // elsewhere.
                    Intent i = new Intent(getActivity(), VideoActivity.class);
                    // Videos use AssetUrl rather than ItemUrl.
                    i.putExtra("ip.String.EXTRA_VIDEO_URL", item.AssetUrl);
                    startActivity(i);
                    break;
                case Provider:
                case Supporter:
                case Undefined:
                    // The raw Type field is logged, while the switch reads getType().
                    Log.d("Unknown Type", "" + item.Type);
                    DialogHelper.showNetworkErrorDialog(activity, null, false);
                    break;
                default:
                    // Constants not named above fall here and open nothing, yet onContentLoaded
                    // still runs.
                    break;
            }
            // The loading view is hidden after every type, unknown ones included.
            onContentLoaded();
        }
    }

    /**
     * Posted to the UI thread. Does nothing if the fragment is detached.
     */
    private void showLoading() {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so showLoading and onContentLoaded may be called from any thread.
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new LoadingShowRunnable(this));
    }

    private void onContentLoaded() {
        Activity activity = getActivity();
        // Uses the same detach check as showLoading.
        if (activity != null)
            activity.runOnUiThread(new LoadingHideRunnable(this));
    }

    // endregion

    @Override
    public void onLeave() {
        // ContentFragment and GuidelineListFragment make the same call with false when left.
        AppUtils.setScreenOrientation(getActivity(), false);
    }
}
