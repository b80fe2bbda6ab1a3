/*
 * Shows the mobile information screen, using a locally saved object when one exists and otherwise
 * requesting it from the server. onCreateView looks up the saved object by the mobile information
 * URL. On a hit it casts the object to AboutResponse and starts the list load at once; on a miss
 * it enqueues GetInfoRequest with this fragment as listener. The reply arrives in onResponse,
 * which parses the first manifest item's JSON, saves the result and then starts the same list
 * load. The status and error callbacks open the network error dialog instead.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.DialogHelper;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.RequestManager;
import com.zenvelin.inpractice.data.objects.AboutResponse;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.GetInfoRequest;

import org.apache.http.StatusLine;

public class AboutFragment extends BaseFragment implements RequestListener
{
	/**
	 * Set either from the saved object or from a parsed reply, and always before startAsyncLoad
	 * runs.
	 */
	AboutResponse aboutResponse;

	@Override
	public String getContentId()
	{
		return null;
	}

	@Override
	public String getContentUrl()
	{
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.about_fragment, null);

		String id = ContentManager.getMobileInformationUrl();
		Object object = AppUtils.loadObject(getActivity(), id);

		if (getActivity() instanceof HomeActivity)
		{
			view.findViewById(R.id.headerText).setVisibility(View.GONE);
		}

		if (object != null)
		{
			aboutResponse = (AboutResponse) object;
			startAsyncLoad();
		}
		else
		{
			// Execute request
			RequestManager.getInstance().enqueue(new GetInfoRequest(this, id));
		}

		return view;
	}

	@Override
	public String getSubtitle()
	{
		return null;
	}

	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.mobile_information);
	}

	@Override
	public boolean isTitleVisible()
	{
		return false;
	}

	@Override
	public void onStatus(StatusLine status)
	{
		// Any status callback opens the dialog with no message text.
		showError(null);
	}

	@Override
	public void onError(Exception e)
	{
		showError(e.toString());
	}

	@Override
	public void onResponse(ResponseObject object)
	{
		// Save the object
		try
		{
			FragmentActivity activity = getActivity();

			// If the fragment is detached, the reply is dropped and nothing is parsed or saved.
			if (activity != null)
			{
				// Only the first manifest item is read. An empty list throws here, and the catch
				// below turns that into the error dialog.
				String json = ((GetInfoRequest.GetInfoResponseObject) object).ManifestItems.get(0).JsonContent;

				aboutResponse = (AboutResponse) AppUtils.parseJson(json, AboutResponse.class);

				// Each sub item is also stored on its own, keyed by its own Id, in addition to the
				// whole response.
				for (ContentItem subItem : aboutResponse.SubItems)
				{
					AppUtils.saveObjectInBackground(activity, subItem.Id, subItem);
				}

				AppUtils.saveObjectInBackground(activity, aboutResponse.Id, aboutResponse);
				startAsyncLoad();
			}
		}
		catch (Exception e)
		{
			showError(e.toString());
			e.printStackTrace();
		}
	}

	private void showError(String message)
	{
		DialogHelper.showNetworkErrorDialog(getActivity(), message, false);
	}

	private void startAsyncLoad()
	{
		new ListLoadTask(this).execute(null, null);
	}

	@Override
	public void onLeave()
	{
		AppUtils.setScreenOrientation(getActivity(), false);
	}
}
