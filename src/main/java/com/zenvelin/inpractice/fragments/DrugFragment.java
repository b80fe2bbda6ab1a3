/*
 * Shows one drug's monograph as a column of collapsible sections inside a HomeActivity fragment.
 * Loading starts in onCreateView. requestPageDetails and requestContentUpdate ask the
 * ContentManager service for the drug by the fragment's GUID argument, and the replies come back
 * through two broadcast receivers built around this fragment. Once the drug field is set, bindDrug
 * fills each section, hides the empty ones, builds the interaction, education and image rows,
 * collapses everything and swaps the loading layout for the scroll view. onClick then runs an
 * accordion that keeps at most one section body open, and a click on a row opens either its own
 * URL or a built interaction URL through HomeActivity.
 */
package com.zenvelin.inpractice.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.R;
import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.PlayerPianoManager;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.Drug;
import com.zenvelin.inpractice.data.objects.DrugInteraction;
import com.zenvelin.inpractice.data.objects.ImageItem;
import com.zenvelin.inpractice.widgets.EmbedsTextView;

import java.util.ArrayList;
import java.util.Collections;

public class DrugFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The loaded drug, and the state every other method reads. This class never assigns it, so it
	 * is package-private for collaborators to set. While it is null, getContentId and
	 * getContentUrl fall back; bindDrug and the default branch of onClick dereference it without a
	 * check, so they may only run once it is assigned.
	 */
	Drug drug;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the root's layout_* attributes are not resolved against
		// the container. The fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.drug_fragment, null);

		// The load is started with a reference to this fragment and runs apart from view creation.
		// The view is returned at once; bindDrug later hides loadingLayout and shows
		// drugScrollView.
		new DrugLoadTask(this).execute(null, null);
		
		return view;
	}
	
	@Override
	public boolean isTitleVisible() {
		return true;
	}
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.drugs);
	}
	
	@Override
	public String getSubtitle() {
		return null;
	}
	
	@Override
	public String getContentId() {
		// Before the drug is loaded, the id comes from the "inpractice.String.GUID" argument, so
		// it is known as soon as the fragment is created. This requires arguments to have been set
		// with that key.
		return drug != null ? drug.Id : getArguments().getString("inpractice.String.GUID");
	}
	
	@Override
	public String getContentUrl() {
		// No URL is known until the drug is loaded, so callers must handle null here.
		return drug != null ? drug.ItemUrl : null;
	}
	
	@Override
	public void onLeave() {
		AppUtils.setScreenOrientation(getActivity(), false);
	}
	
	final void requestPageDetails() {
		// The receiver is registered before the service is started, so it is already listening
		// when the reply is broadcast. Each call registers pageDetailsReceiver again with
		// ContentManager's details filter.
		getActivity().registerReceiver(pageDetailsReceiver, ContentManager.buildDetailsFilter());
		Intent i = new Intent(getActivity(), ContentManager.class);
		i.setAction("inpractice.ContentManager.ACTION_PAGE_DETAILS");
		// The GUID is read from the arguments under one key and sent to the service under the
		// EXTRA_GUID key, which is the key ContentManager reads.
		i.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUID"));
		getActivity().startService(i);
	}
	
	/**
	 * Created once at field initialisation with a reference to this fragment. The same instance is
	 * reused for every registration in requestPageDetails.
	 */
	private BroadcastReceiver pageDetailsReceiver = new DrugDetailsReceiver(this);
	
	final void requestContentUpdate() {
		// Same register-then-start pattern as requestPageDetails, but with the content filter, the
		// ACTION_UPDATE_CONTENT action and updateReceiver.
		getActivity().registerReceiver(updateReceiver, ContentManager.buildContentFilter());
		Intent i = new Intent(getActivity(), ContentManager.class);
		i.setAction("inpractice.ContentManager.ACTION_UPDATE_CONTENT");
		i.putExtra("inpractice.String.EXTRA_GUID", getArguments().getString("inpractice.String.GUID"));
		getActivity().startService(i);
	}

	/**
	 * Puts the loading overlay back up and fetches the drug again; DrugViewRefresher binds it.
	 */
	final void showEmptyState() {
		View view = getView();
		// getView() is used without a null check, so this may only be called while the fragment's
		// view exists. The overlay stays up until bindDrug hides it again.
		view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.drugScrollView).setVisibility(View.INVISIBLE);
		requestContentUpdate();
	}

	/**
	 * Receiver for the content-update reply, built once with a reference to this fragment and
	 * reused for every requestContentUpdate call.
	 */
	private BroadcastReceiver updateReceiver = new DrugContentReceiver(this);
	
	void bindDrug(View view) {
		// The page view is recorded and the drug is stored in HomeActivity (with the flag true)
		// before any view work. Both happen on every bind, so a re-bind records the page again.
		PlayerPianoManager.addPageView(getActivity(), drug.Id);
		
		((HomeActivity)getActivity()).storeContent(drug.Id, drug.Title, drug.ItemUrl, true);
		
		TextView drugTitleText = (TextView)view.findViewById(R.id.drugTitleText);
		drugTitleText.setText(drug.Title);                                                            
		
		// Each of the ten Drugsections strings follows one rule: if it is null or has length zero,
		// the whole container is hidden; otherwise the HTML goes into the section's EmbedsTextView
		// and the container is shown. Whether the body inside is shown is left to
		// collapseSections. drug.Drugsections must be non-null.
		if (drug.Drugsections.BrandNames != null && drug.Drugsections.BrandNames.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.brandNamesWebView)).setHTMLData(drug.Drugsections.BrandNames);
			view.findViewById(R.id.brandNamesContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.brandNamesContainer).setVisibility(View.GONE);
		if (drug.Drugsections.Classifications != null && drug.Drugsections.Classifications.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.classificationsWebView)).setHTMLData(drug.Drugsections.Classifications);
			view.findViewById(R.id.classificationsContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.classificationsContainer).setVisibility(View.GONE);
		if (drug.Drugsections.Dosage != null && drug.Drugsections.Dosage.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.dosageWebView)).setHTMLData(drug.Drugsections.Dosage);
			view.findViewById(R.id.dosageContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.dosageContainer).setVisibility(View.GONE);
		if (drug.Drugsections.Formulations != null && drug.Drugsections.Formulations.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.formulationsWebView)).setHTMLData(drug.Drugsections.Formulations);
			view.findViewById(R.id.formulationsContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.formulationsContainer).setVisibility(View.GONE);
		if (drug.Drugsections.Indications != null && drug.Drugsections.Indications.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.indicationsWebView)).setHTMLData(drug.Drugsections.Indications);
			view.findViewById(R.id.indicationsContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.indicationsContainer).setVisibility(View.GONE);
		if (drug.Drugsections.Pharmacology != null && drug.Drugsections.Pharmacology.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.pharmacologyWebView)).setHTMLData(drug.Drugsections.Pharmacology);
			view.findViewById(R.id.pharmacologyContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.pharmacologyContainer).setVisibility(View.GONE);
		if (drug.Drugsections.PregLacConsiderations != null && drug.Drugsections.PregLacConsiderations.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.pregLactWebView)).setHTMLData(drug.Drugsections.PregLacConsiderations);
			view.findViewById(R.id.pregLactContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.pregLactContainer).setVisibility(View.GONE);
		
		if (drug.Drugsections.References != null && drug.Drugsections.References.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.referencesWebView)).setHTMLData(drug.Drugsections.References);
			view.findViewById(R.id.referencesContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.referencesContainer).setVisibility(View.GONE);
		
		if (drug.Drugsections.SideEffects != null && drug.Drugsections.SideEffects.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.sideEffectsWebView)).setHTMLData(drug.Drugsections.SideEffects);
			view.findViewById(R.id.sideEffectsContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.sideEffectsContainer).setVisibility(View.GONE);
		if (drug.Drugsections.Warnings != null && drug.Drugsections.Warnings.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.warningsWebView)).setHTMLData(drug.Drugsections.Warnings);
			view.findViewById(R.id.warningsContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.warningsContainer).setVisibility(View.GONE);
		
		// The disease and food sections are generated by the drug as HTML instead of being read
		// from Drugsections. They follow the same rule that empty means hidden, and the html
		// variable is reused for both.
		String html = drug.generateDiseaseInteractionHTML();
		if (html != null && html.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.comorbidityWebView)).setHTMLData(html);
			view.findViewById(R.id.comorbidityContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.comorbidityContainer).setVisibility(View.GONE);
		
		html = drug.generateFoodInteractionHTML();
		if (html != null && html.length() != 0) {
			((EmbedsTextView)view.findViewById(R.id.drugFoodWebView)).setHTMLData(html);
			view.findViewById(R.id.drugFoodContainer).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.drugFoodContainer).setVisibility(View.GONE);
		
		TextView copyrightText = (TextView)view.findViewById(R.id.copyrightText);
		
		AppUtils.setHtmlText(copyrightText, ContentManager.getDrugCopyRights());
		
		// Display interactions
		LinearLayout interactionsLayout = (LinearLayout)view.findViewById(R.id.interactionsLayout);
		// Clearing the old rows first means a second bind, for example after showEmptyState,
		// replaces the rows instead of appending duplicates. The educations and images lists below
		// do the same.
		interactionsLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// With no interactions, both the header container and the row layout are hidden. With
		// some, only the container is made visible here; the layout stays for collapseSections and
		// onClick to manage.
		if (drug.DrugInteraction == null || drug.DrugInteraction.size() == 0) {
			view.findViewById(R.id.interactionsContainer).setVisibility(View.GONE);
			interactionsLayout.setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.interactionsContainer).setVisibility(View.VISIBLE);
			// The sort works in place, so it reorders the drug's own DrugInteraction list, not a
			// copy.
			Collections.sort(drug.DrugInteraction, new ContentItemTitleComparator(this));
			for (int i = 0; i < drug.DrugInteraction.size(); i++) {
				DrugInteraction interaction = drug.DrugInteraction.get(i);
				View itemView = inflater.inflate(R.layout.drug_interaction_item, null);
				String title;
				// The Risk text is appended in parentheses only when it is non-empty. For example,
				// Title "X" with Risk "Major" shows "X (Major)", and Title "X" with an empty Risk
				// shows just "X".
				if (interaction.Risk != null && interaction.Risk.length() > 0)
					title = interaction.Title + " (" + interaction.Risk + ")";
				else
					title = interaction.Title;
				((TextView)itemView.findViewById(R.id.textView)).setTag(interaction.Title);
				((TextView)itemView.findViewById(R.id.textView)).setText(title);
				// The row's tag holds the interaction id, and its TextView's tag holds the bare
				// title without the risk suffix. onClick's default branch reads both to build the
				// interaction URL.
				itemView.setTag(interaction.Id);
				itemView.setOnClickListener(this);
				// Only the last row loses its separator. With three rows, i == 2 hides the
				// separator, so no line is drawn below the final row.
				if (i == drug.DrugInteraction.size() - 1)
					itemView.findViewById(R.id.drugSeperator).setVisibility(View.GONE);
				interactionsLayout.addView(itemView);
			}
		}
		
		// Display educations
		LinearLayout educationsLayout = (LinearLayout)view.findViewById(R.id.educationsLayout);
		educationsLayout.removeAllViews();
		if (drug.DrugPatientEducations == null || drug.DrugPatientEducations.size() == 0) {
			view.findViewById(R.id.educationsContainer).setVisibility(View.GONE);
			educationsLayout.setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.educationsContainer).setVisibility(View.VISIBLE);
			// Educations use a different comparator from interactions and are also sorted in place
			// on the drug's list.
			Collections.sort(drug.DrugPatientEducations, new ContentItemTitleOrderComparator(this));
			for (int i = 0; i < drug.DrugPatientEducations.size(); i++) {
				ContentItem drugPatientEducation = drug.DrugPatientEducations.get(i);
				View itemView = inflater.inflate(R.layout.drug_interaction_item, null);
				((TextView)itemView.findViewById(R.id.textView)).setText(drugPatientEducation.Title);
				// The row tag is the asset URL. onClick opens it directly only when it starts with
				// "http"; any other value goes down the interaction-URL path.
				itemView.setTag(drugPatientEducation.AssetUrl);
				itemView.setOnClickListener(this);
				if (i == drug.DrugPatientEducations.size() - 1)
					itemView.findViewById(R.id.drugSeperator).setVisibility(View.GONE);
				educationsLayout.addView(itemView);
			}
		}
		
		// Display images
		LinearLayout imagesLayout = (LinearLayout)view.findViewById(R.id.imagesLayout);
		imagesLayout.removeAllViews();
		if (drug.Images == null || drug.Images.size() == 0) {
			view.findViewById(R.id.imagesContainer).setVisibility(View.GONE);
			imagesLayout.setVisibility(View.GONE);
		} else {
			// Removes duplicate images
			ArrayList<ImageItem> images = new ArrayList<ImageItem>();
			// Duplicates are found with List.contains, so ImageItem.equals decides what counts as
			// equal. The first occurrence is kept in its original position; for example, [A, B, A]
			// becomes [A, B] before sorting.
			for (ImageItem imageItem : drug.Images) {
				if (!images.contains(imageItem))
					images.add(imageItem);
			}
			// The deduplicated list replaces drug.Images. The drug object keeps it, and the sort
			// below reorders that new list.
			drug.Images = images;
			// Sorts and displays images
			Collections.sort(drug.Images, new ImageItemNameComparator(this));
			for (int i = 0; i < drug.Images.size(); i++) {
				ImageItem image = drug.Images.get(i);
				// The label is the images_label_format resource filled with Name and then
				// Description. The row tag is ImageUrl, which onClick opens directly when it
				// starts with "http".
				View itemView = inflater.inflate(R.layout.drug_interaction_item, null);
				((TextView)itemView.findViewById(R.id.textView)).setText(
					String.format(getString(R.string.images_label_format), image.Name, image.Description));
				itemView.setTag(image.ImageUrl);
				itemView.setOnClickListener(this);
				if (i == drug.Images.size() - 1)
					itemView.findViewById(R.id.drugSeperator).setVisibility(View.GONE);
				imagesLayout.addView(itemView);
			}
			// Unlike the interactions and educations containers, the images container is shown
			// only after all rows are added. The final result is the same.
			view.findViewById(R.id.imagesContainer).setVisibility(View.VISIBLE);
		}
		
		// Every body starts collapsed with a right arrow, so a re-bind also closes whichever
		// section was open.
		collapseSections(view);
		
		// The overlay is swapped for the content only after all sections are filled and collapsed,
		// so partly bound content is never shown.
		view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
		view.findViewById(R.id.drugScrollView).setVisibility(View.VISIBLE);
	}

	/**
	 * Resets all fifteen section arrows to arrow_right and hides all fifteen bodies. It leaves the
	 * containers alone, so sections that bindDrug hid for having no content stay hidden.
	 */
	private void collapseSections(View v) {
		((ImageView)v.findViewById(R.id.brandNamesImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.classificationsImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.dosageImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.formulationsImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.indicationsImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.pharmacologyImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.pregLactImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.referencesImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.sideEffectsImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.warningsImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.comorbidityImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.drugFoodImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.interactionsImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.educationsImageView)).setImageResource(R.drawable.arrow_right);
		((ImageView)v.findViewById(R.id.imagesImageView)).setImageResource(R.drawable.arrow_right);
		
		v.findViewById(R.id.brandNamesWebView).setVisibility(View.GONE);
		v.findViewById(R.id.classificationsWebView).setVisibility(View.GONE);
		v.findViewById(R.id.dosageWebView).setVisibility(View.GONE);
		v.findViewById(R.id.formulationsWebView).setVisibility(View.GONE);
		v.findViewById(R.id.indicationsWebView).setVisibility(View.GONE);
		v.findViewById(R.id.pharmacologyWebView).setVisibility(View.GONE);
		v.findViewById(R.id.pregLactWebView).setVisibility(View.GONE);
		v.findViewById(R.id.referencesWebView).setVisibility(View.GONE);
		v.findViewById(R.id.sideEffectsWebView).setVisibility(View.GONE);
		v.findViewById(R.id.warningsWebView).setVisibility(View.GONE);
		v.findViewById(R.id.comorbidityWebView).setVisibility(View.GONE);
		v.findViewById(R.id.drugFoodWebView).setVisibility(View.GONE);
		v.findViewById(R.id.interactionsLayout).setVisibility(View.GONE);
		v.findViewById(R.id.educationsLayout).setVisibility(View.GONE);
		v.findViewById(R.id.imagesLayout).setVisibility(View.GONE);
	}
	
	// Returns the id of the header of the expanded section, or -1 if none is expanded
	private int getVisibleSectionId() {
		// The checks run in a fixed order and the first visible body wins. onClick opens at most
		// one body after collapsing them all, so normally only one can match.
		View v = getView();
		if (v.findViewById(R.id.brandNamesWebView).getVisibility() == View.VISIBLE)
			return R.id.brandNamesClickable;
		if (v.findViewById(R.id.classificationsWebView).getVisibility() == View.VISIBLE)
			return R.id.classificationsClickable;
		if (v.findViewById(R.id.dosageWebView).getVisibility() == View.VISIBLE)
			return R.id.dosageClickable;
		if (v.findViewById(R.id.formulationsWebView).getVisibility() == View.VISIBLE)
			return R.id.formulationsClickable;
		if (v.findViewById(R.id.indicationsWebView).getVisibility() == View.VISIBLE)
			return R.id.indicationsClickable;
		if (v.findViewById(R.id.pharmacologyWebView).getVisibility() == View.VISIBLE)
			return R.id.pharmacologyClickable;
		if (v.findViewById(R.id.pregLactWebView).getVisibility() == View.VISIBLE)
			return R.id.pregLactClickable;
		if (v.findViewById(R.id.referencesWebView).getVisibility() == View.VISIBLE)
			return R.id.referencesClickable;
		if (v.findViewById(R.id.sideEffectsWebView).getVisibility() == View.VISIBLE)
			return R.id.sideEffectsClickable;
		if (v.findViewById(R.id.warningsWebView).getVisibility() == View.VISIBLE)
			return R.id.warningsClickable;
		if (v.findViewById(R.id.comorbidityWebView).getVisibility() == View.VISIBLE)
			return R.id.comorbidityClickable;
		if (v.findViewById(R.id.interactionsLayout).getVisibility() == View.VISIBLE)
			return R.id.interactionsClickable;
		if (v.findViewById(R.id.drugFoodWebView).getVisibility() == View.VISIBLE)
			return R.id.drugFoodClickable;
		if (v.findViewById(R.id.educationsLayout).getVisibility() == View.VISIBLE)
			return R.id.educationsClickable;
		if (v.findViewById(R.id.imagesLayout).getVisibility() == View.VISIBLE)
			return R.id.imagesClickable;
		return -1;
	}

	@Override
	public void onClick(View v) {
		// This must be read before collapseSections runs. Afterwards every body is hidden, the
		// result would always be -1, and clicking an open header could never close it.
		int visibleSectionId = getVisibleSectionId();
		View view = getView();
		if (view != null) {
			// Everything is collapsed before the switch, including for row clicks, so clicking a
			// row also closes the list it sits in while its content opens.
			collapseSections(view);
			// Clicking the header of the expanded section only collapses it
			if (visibleSectionId != v.getId()) {
				// Each header case sets its arrow to arrow_down and shows its body, and together
				// with the collapse above this leaves exactly that section open. Any view whose id
				// is not a header id, such as the rows built in bindDrug, falls to default.
				switch(v.getId()) {
				case R.id.brandNamesClickable:
					((ImageView)view.findViewById(R.id.brandNamesImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.brandNamesWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.classificationsClickable:
					((ImageView)view.findViewById(R.id.classificationsImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.classificationsWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.formulationsClickable:
					((ImageView)view.findViewById(R.id.formulationsImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.formulationsWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.indicationsClickable:
					((ImageView)view.findViewById(R.id.indicationsImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.indicationsWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.dosageClickable:
					((ImageView)view.findViewById(R.id.dosageImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.dosageWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.sideEffectsClickable:
					((ImageView)view.findViewById(R.id.sideEffectsImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.sideEffectsWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.warningsClickable:
					((ImageView)view.findViewById(R.id.warningsImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.warningsWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.comorbidityClickable:
					((ImageView)view.findViewById(R.id.comorbidityImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.comorbidityWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.pregLactClickable:
					((ImageView)view.findViewById(R.id.pregLactImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.pregLactWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.interactionsClickable:
					((ImageView)view.findViewById(R.id.interactionsImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.interactionsLayout).setVisibility(View.VISIBLE);
					break;
				case R.id.drugFoodClickable:
					((ImageView)view.findViewById(R.id.drugFoodImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.drugFoodWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.pharmacologyClickable:
					((ImageView)view.findViewById(R.id.pharmacologyImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.pharmacologyWebView).setVisibility(View.VISIBLE);
					break;
				case R.id.imagesClickable:
					((ImageView)view.findViewById(R.id.imagesImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.imagesLayout).setVisibility(View.VISIBLE);
					break;
				case R.id.educationsClickable:
					((ImageView)view.findViewById(R.id.educationsImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.educationsLayout).setVisibility(View.VISIBLE);
					break;
				case R.id.referencesClickable:
					((ImageView)view.findViewById(R.id.referencesImageView)).setImageResource(R.drawable.arrow_down);
					view.findViewById(R.id.referencesWebView).setVisibility(View.VISIBLE);
					break;
				default:
					// A list item was clicked; its tag holds a URL or an id
					HomeActivity activity = (HomeActivity)getActivity();
					// Row tags set in bindDrug are read back as String: an interaction id, an
					// education AssetUrl or an ImageUrl.
					String id = (String)v.getTag();
					
					// The prefix test matches both "http" and "https" values, which are opened
					// directly in HomeActivity.
					if (id.startsWith("http"))
						activity.openWebContent(id, true);
					else {
						// For an interaction row, the URL is built from the drug's ItemUrl, the
						// row's id tag and the title kept in its TextView's tag, and then opened
						// through the same HomeActivity call.
						activity.openWebContent(ContentManager.getDrugInteractionUrl(
							drug.ItemUrl,
							id, (String)((TextView)v.findViewById(R.id.textView)).getTag()),
						true);
					}
				}
			}
		}
	}
	
	
}
