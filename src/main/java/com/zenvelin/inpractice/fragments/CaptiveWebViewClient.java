/*
 * Intercepts navigation inside the BrowserFragment's WebView. A URL matching the fragment's
 * redirect prefix sends the activity back. Otherwise the fragment's arguments and the URL's scheme
 * prefix decide whether the link opens externally, loads as a tool or routes to a HomeActivity
 * screen; unmatched URLs are left to the WebView. A finished page pushes its HTML to a JavaScript
 * bridge and is revealed, and load errors raise a dialog whose button the fragment handles.
 */
package com.zenvelin.inpractice.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.BaseActivity;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;

import java.net.URLDecoder;

class CaptiveWebViewClient extends WebViewClient {
    final BrowserFragment fragment;

    CaptiveWebViewClient(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean result = false;
        try {
            // Handle EULA redirects
            if (fragment.redirectUrl.length() > 0) {
                //NB: URLs need to be aligned when checking for redirect
                if (URLDecoder.decode(url, "UTF-8").startsWith(URLDecoder.decode(fragment.redirectUrl, "UTF-8"))) {
                    // The flag is set before goBack pops the screen, and returning true stops the
                    // WebView from loading the redirect itself.
                    fragment.redirectedBack = true;
                    ((BaseActivity) fragment.getActivity()).goBack();
                    result = true;
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        if (!result) {
            // With external navigation on, every URL is consumed here and the scheme checks below
            // are skipped. tool: links are reloaded in this view when tool handling is also on,
            // and all other URLs go to AppUtils.openUrl.
            if (fragment.getArguments().getBoolean("inpractice.String.EXTRA_GOTO_EXTERNAL")) {
                if (fragment.getArguments().getBoolean("inpractice.String.EXTRA_HANDLE_TOOLS") && url.startsWith("tool:")) {
                    // load new URL into existing web view
                    webView.loadUrl(ContentManager.getProductionAddress(url.substring("tool:".length())));
                } else {
                    AppUtils.openUrl(fragment.getActivity(), url);
                }
                result = true;
            } else if (url.startsWith("search:")) {
                ((HomeActivity)fragment.getActivity()).showSearchResults(url.substring("search:".length()));
                result = true;
            } else if (url.startsWith("bookmark:")) {
                // Each prefix is stripped to leave its payload, so bookmark:abc loads item abc in
                // this same fragment; the first matching prefix wins.
                String guid = url.substring("bookmark:".length());
                fragment.loadItem(guid);
                result = true;
            } else if (url.startsWith("drug:")) {
                String guid = url.substring("drug:".length());
                ((HomeActivity)fragment.getActivity()).showDrug(guid, null);
                result = true;
            } else if (url.startsWith("guideline:")) {
                String guid = url.substring("guideline:".length());
                ((HomeActivity)fragment.getActivity()).showGuideline(guid, null);
                result = true;
            } else if (url.startsWith("tool:")) {
                ((HomeActivity)fragment.getActivity()).openLink(ContentManager.getUrlWithSearch(ContentManager.getProductionUrl() + url.substring("tool:".length())), false);
                result = true;
            } else if (url.startsWith("calculator:")) {
                String guid = url.substring("calculator:".length());
                ((HomeActivity)fragment.getActivity()).showContent(guid, null, false);
                result = true;
            }
        }

        // Unmatched URLs fall to the base WebViewClient, which returns false so the WebView loads
        // them itself.
        if (!result)
            result = super.shouldOverrideUrlLoading(webView, url);

        return result;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The view is null once the fragment's view is gone, so a page that finishes after that
        // updates nothing.
        View view = fragment.getView();
        if (view != null) {
            // Sends the document's inner HTML, wrapped in a head tag, to
            // window.HtmlViewer.showHTML. This reaches Java only if a JavaScript interface named
            // HtmlViewer was added to this WebView.
            webView.loadUrl("javascript:window.HtmlViewer.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            view.findViewById(R.id.webView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Deprecated overload that takes an int code. A 404 or a failed host lookup gets the
     * network-required dialog, and any other code gets the update-failed one; both use the
     * fragment as the button listener.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Handle the error
        if (errorCode == 404 || errorCode == ERROR_HOST_LOOKUP) {
            DialogHelper.showDialogWithButton(fragment.getActivity(), fragment.getString(R.string.error_network_required_title),
                    fragment.getString(R.string.error_network_required_body), fragment.getString(R.string.ok), fragment);
        } else {
            DialogHelper.showDialogWithButton(fragment.getActivity(), fragment.getString(R.string.network_error),
                    fragment.getString(R.string.network_error_updating_content), fragment.getString(R.string.ok), fragment);
        }
    }
}
