/*
 * Drives the navigation screen: header icons, menu rows, a list of history and resource entries,
 * and a step-by-step tutorial overlay drawn over the icons. onClick switches on the view id and
 * either calls HomeActivity or opens a share chooser. onItemClick branches on the type of the
 * tapped list item. The bookmark and share handlers read the current content id and share code
 * from those icons' tags. The tutorial's progress lives in an int preference that showTutorialStep
 * reads and advances, both when the view is created and on each tap on the overlay.
 */
package com.zenvelin.inpractice.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.Bookmarks;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.adapters.NavigationListAdapter;
import com.zenvelin.inpractice.data.objects.DrugHistoryItem;
import com.zenvelin.inpractice.data.objects.HistoryItem;

public class NavigationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * A new adapter is created with each view, and onItemClick reads its items back by position.
	 */
	NavigationListAdapter adapter;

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
		View view = inflater.inflate(R.layout.navigation_fragment, null);

		view.findViewById(R.id.homeImage).setOnClickListener(this);
		view.findViewById(R.id.bookmarkImage).setOnClickListener(this);
		view.findViewById(R.id.shareImage).setOnClickListener(this);
		view.findViewById(R.id.infoImage).setOnClickListener(this);
		view.findViewById(R.id.menuImage).setOnClickListener(this);

		view.findViewById(R.id.myFolderLayout).setOnClickListener(this);
		view.findViewById(R.id.tipBubblesLayout).setOnClickListener(this);
		view.findViewById(R.id.myCMELayout).setOnClickListener(this);
		view.findViewById(R.id.settingsLayout).setOnClickListener(this);
		view.findViewById(R.id.tutorialLayout).setOnClickListener(this);

		ListView list = (ListView) view.findViewById(R.id.navList);
		list.setOnItemClickListener(this);
		adapter = new NavigationListAdapter();
		list.setAdapter(adapter);

		// Each new view shows the stored tutorial step at once and advances the stored step.
		showTutorialStep(view);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		HomeActivity activity = (HomeActivity) getActivity();

		switch (v.getId())
		{
		case R.id.tutorialLayout:
			// A tap on the overlay moves on to the next tutorial bubble.
			showTutorialStep(currentView());
			break;

		case R.id.tipBubblesLayout:
			// Restart the tutorial from the first step
			AppUtils.setIntPreference(getActivity(), TUTORIAL_VALUE, STEP_ZERO);
			showTutorialStep(currentView());
			break;

		case R.id.infoImage:
			activity.showAbout();
			break;

		case R.id.myFolderLayout:
			activity.openUrl(ContentManager.getMyFolderUrl());
			break;

		case R.id.myCMELayout:
			activity.openUrl(ContentManager.getMyCmeUrl());
			break;

		case R.id.settingsLayout:
			activity.showSettings();
			break;

		case R.id.homeImage:
			FragmentManager fm = activity.getSupportFragmentManager();

			// Pops one entry at a time, synchronously, until the back stack is empty, so the
			// header calls below run against the root screen.
			while (fm.getBackStackEntryCount() != 0)
			{
				fm.popBackStackImmediate();
			}

			activity.refreshHeader();
			activity.restoreHeader();
			break;

		case R.id.bookmarkImage:
			// The tag holds the current content id. A null tag means nothing can be bookmarked,
			// and the tap does nothing.
			String id = (String) v.getTag();

			if (id != null)
			{
				// The share URL is read before the toggle, so the action buttons can be rebuilt
				// with the same share target.
				String shareUrl = (String) currentView().findViewById(R.id.shareImage).getTag();
				Bookmarks.toggleBookmark(activity, id);
				activity.updateActionButtons(((TextView) getActivity().findViewById(R.id.headerLayout).findViewById(R.id.cmeLayout).findViewById(R.id.cmeText)).getText().toString(), id, shareUrl);
				activity.refreshHeader();
			}
			break;

		case R.id.shareImage:
			// A null share code gives the generic message. Otherwise the code is appended to the
			// production URL, so a code x1 becomes productionUrl + "x1" inside the
			// share_message_item format.
			String shareCode = (String) currentView().findViewById(R.id.shareImage).getTag();

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// This flag drops the chosen share app from this task when the task is reset from the
			// launcher.
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));

			if (shareCode == null)
			{
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message_generic));
			}
			else
			{
				share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_message_item), ContentManager.getProductionUrl() + shareCode));
			}

			startActivity(Intent.createChooser(share, getString(R.string.share_dialog_title)));
			break;

		case R.id.menuImage:
			activity.refreshHeader();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Resources resolves to this package's enum, because android.content.res.Resources is not
		// imported. Null items are ignored.
		Object item = parent.getAdapter().getItem(position);

		HomeActivity activity = (HomeActivity) getActivity();

		if (item != null)
		{
			if (item instanceof Resources)
			{
				AppUtils.openResourceSection(activity, (Resources) item);
			}
			else if (item instanceof DrugHistoryItem)
			{
				// Drug history entries open the drug view directly and pass on their share URL.
				HistoryItem topItem = (HistoryItem) item;
				activity.showDrug(topItem.PageId, topItem.ShareUrl);
			}
			else
			{
				// Any other item is cast to HistoryItem, and its chapter is shown before the page
				// with the same PageId.
				HistoryItem topItem = (HistoryItem) item;
				activity.showChapter(topItem.PageId);
				activity.showPage(topItem.PageId, topItem.ShareUrl, false);
			}
		}
	}

	@Override
	public String getSubtitle()
	{
		return null;
	}

	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.app_name);
	}

	@Override
	public boolean isTitleVisible()
	{
		return false;
	}

	private void updateBookmarkVisibility(View view)
	{
		// The icon's tag decides its visibility: a null tag hides it, and any id shows it.
		ImageView bookmarkImage = (ImageView) view.findViewById(R.id.bookmarkImage);
		String id = (String) bookmarkImage.getTag();

		if (id == null)
		{
			bookmarkImage.setVisibility(View.GONE);
		}
		else
		{
			bookmarkImage.setVisibility(View.VISIBLE);
		}

		// This runs only after the tutorial is over, so the overlay is hidden as well.
		view.findViewById(R.id.tutorialLayout).setVisibility(View.GONE);
	}

	/**
	 * Hides every highlight and text of the overlay but leaves tutorialLayout itself as it is.
	 * INVISIBLE keeps the layout space these views take.
	 */
	private void hideTutorialViews(View view)
	{
		view.findViewById(R.id.dummyStar).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.dummyInfo).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.tutorialStar).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.tutorialInfo).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.topTutorialText).setVisibility(View.INVISIBLE);

		view.findViewById(R.id.dummyCME).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.dummySettings).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.dummyFolder).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.dummyTip).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.tutorialFolder).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.tutorialTip).setVisibility(View.INVISIBLE);

		view.findViewById(R.id.bottom2TutorialText).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.tutorialCME).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.tutorialSettings).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.bottom1TutorialText).setVisibility(View.INVISIBLE);
	}

	/**
	 * Each show method makes the overlay visible and shows one icon's pair of highlight views with
	 * one text. The bookmark and info steps use the top text, the folder and tip steps the first
	 * bottom text, and the CME and settings steps the second bottom text.
	 */
	private void showBookmarkTutorial(View view)
	{
		view.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.dummyStar).setVisibility(View.VISIBLE);
		view.findViewById(R.id.tutorialStar).setVisibility(View.VISIBLE);
		TextView text = (TextView) view.findViewById(R.id.topTutorialText);
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.tutorial_bookmark);
	}

	private void showInfoTutorial(View view)
	{
		view.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.dummyInfo).setVisibility(View.VISIBLE);
		view.findViewById(R.id.tutorialInfo).setVisibility(View.VISIBLE);
		TextView text = (TextView) view.findViewById(R.id.topTutorialText);
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.tutorial_info);
	}

	private void showFolderTutorial(View view)
	{
		view.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.dummyFolder).setVisibility(View.VISIBLE);
		view.findViewById(R.id.tutorialFolder).setVisibility(View.VISIBLE);
		TextView text = (TextView) view.findViewById(R.id.bottom1TutorialText);
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.tutorial_folder);
	}

	private void showTipTutorial(View view)
	{
		view.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.dummyTip).setVisibility(View.VISIBLE);
		view.findViewById(R.id.tutorialTip).setVisibility(View.VISIBLE);
		TextView text = (TextView) view.findViewById(R.id.bottom1TutorialText);
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.tutorial_tip);
	}

	private void showCmeTutorial(View view)
	{
		view.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.dummyCME).setVisibility(View.VISIBLE);
		view.findViewById(R.id.tutorialCME).setVisibility(View.VISIBLE);
		TextView text = (TextView) view.findViewById(R.id.bottom2TutorialText);
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.tutorial_cme);
	}

	private void showSettingsTutorial(View view)
	{
		view.findViewById(R.id.tutorialLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.dummySettings).setVisibility(View.VISIBLE);
		view.findViewById(R.id.tutorialSettings).setVisibility(View.VISIBLE);
		TextView text = (TextView) view.findViewById(R.id.bottom2TutorialText);
		text.setVisibility(View.VISIBLE);
		text.setText(R.string.tutorial_settings);
	}

	/**
	 * Preference key that holds the next tutorial step to show.
	 */
	private static final String TUTORIAL_VALUE = "tutStep.pref";
	/**
	 * Steps 0 to 6 each lead to a bubble in showTutorialStep. A stored value above 6 means the
	 * tutorial is over.
	 */
	static final int STEP_ZERO = 0;
	static final int STEP_ONE = 1;
	static final int STEP_TWO = 2;
	static final int STEP_THREE = 3;
	static final int STEP_FOUR = 4;
	static final int STEP_FIVE = 5;
	static final int STEP_SIX = 6;

	public static boolean shouldShowTutorial(Context context)
	{
		// True while the stored step is at most 6. For example, 6 gives true, and 7, which is
		// stored after the settings bubble, gives false.
		return AppUtils.getIntPreference(context, TUTORIAL_VALUE) <= STEP_SIX;
	}

	// Shows the bubble for the stored tutorial step and stores the next step
	private void showTutorialStep(View view)
	{
		// With no view, nothing is shown and the stored step stays unchanged.
		if (view != null)
		{
			int step = AppUtils.getIntPreference(getActivity(), TUTORIAL_VALUE);
			hideTutorialViews(view);
			// The bookmark icon is shown for every step. Only the default branch sets its
			// visibility from its tag again.
			view.findViewById(R.id.bookmarkImage).setVisibility(View.VISIBLE);

			switch (step)
			{
			case STEP_ZERO:
				step++;
				showBookmarkTutorial(view);
				break;
			// Step 1 has no break and falls into step 2, so a stored 1 shows the info bubble and
			// stores 3, the same as a stored 2.
			case STEP_ONE:
				step++;
			case STEP_TWO:
				step++;
				showInfoTutorial(view);
				break;
			case STEP_THREE:
				step++;
				showFolderTutorial(view);
				break;
			case STEP_FOUR:
				step++;
				showTipTutorial(view);
				break;
			case STEP_FIVE:
				step++;
				showCmeTutorial(view);
				break;
			case STEP_SIX:
				step++;
				showSettingsTutorial(view);
				break;
			// Past the last step the value is stored unchanged, so later calls keep landing here.
			default:
				updateBookmarkVisibility(view);
				break;
			}

			// Stores the next step: 0 becomes 1 after the bookmark bubble, and 6 becomes 7 after
			// the settings bubble.
			AppUtils.setIntPreference(getActivity(), TUTORIAL_VALUE, step);
		}
	}

	@Override
	public void onLeave()
	{
		AppUtils.setScreenOrientation(getActivity(), false);
	}
}
