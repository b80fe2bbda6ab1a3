/*
 * Keeps a process-wide static cache of the user's login and verification responses, subscribed
 * tables of contents, page history and rotating sponsor lists, and serves it to the app.
 * initCaches fills the cache from local files, and the static getters read from it, mostly
 * building web addresses that carry the user and session identifiers. As an IntentService,
 * onHandleIntent reconciles the held tables of contents with the verification subscriptions, or
 * starts a single-item fetch, a page-details fetch or a batched fetch through RequestManager.
 * Inner listener classes receive the server responses, save parsed items through AppUtils and
 * report each outcome as a broadcast. Clients listen for these broadcasts with the build*Filter
 * methods.
 */
package com.zenvelin.inpractice.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.ChapterContent;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.DownloadableItem;
import com.zenvelin.inpractice.data.objects.Drug;
import com.zenvelin.inpractice.data.objects.DrugHistoryItem;
import com.zenvelin.inpractice.data.objects.DrugReference;
import com.zenvelin.inpractice.data.objects.EndorserItem;
import com.zenvelin.inpractice.data.objects.FunderItem;
import com.zenvelin.inpractice.data.objects.Guideline;
import com.zenvelin.inpractice.data.objects.GuidelineContent;
import com.zenvelin.inpractice.data.objects.HistoryItem;
import com.zenvelin.inpractice.data.objects.ManifestItem;
import com.zenvelin.inpractice.data.objects.PageContent;
import com.zenvelin.inpractice.data.objects.PartnerItem;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.SectionContent;
import com.zenvelin.inpractice.data.objects.SubscriptionObject;
import com.zenvelin.inpractice.data.objects.TableOfContents;
import com.zenvelin.inpractice.data.requests.GetContentRequest;
import com.zenvelin.inpractice.data.requests.GetContentRequest.GetContentResponseObject;
import com.zenvelin.inpractice.data.requests.GetPageDetailsRequest;
import com.zenvelin.inpractice.data.requests.GetPageDetailsRequest.GetPageDetailsResponseObject;
import com.zenvelin.inpractice.data.requests.InitializeRequest.InitializeResponseObject;
import com.zenvelin.inpractice.data.requests.LoginRequest.LoginResponseObject;
import com.zenvelin.inpractice.data.requests.RequestBatch;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest.VerifyApplicationResponseObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.apache.http.StatusLine;

/**
 * The ContentManager class provides the application data needed to construct the user interface and retrieve
 * more content on demand.  A locally cached representation of the content is maintained and privded on request.
 * If the cached data is not up to date, the ContentManager will make requests to the server for any needed
 * content updates and send broadcasts to interested clients when needed items have been loaded.
 */
public class ContentManager extends IntentService
{	
	/**
	 * Last verification response. It supplies the subscriptions, the funders and most addresses.
	 * While it is null, most getters return null and the outdated checks return true. It is set
	 * only by loadVerification and saveVerification.
	 */
	private static VerifyApplicationResponseObject verificationResponse = null;
	/**
	 * Init response, stored as "init.cache". Some address getters fall back to it when no
	 * verification response is held.
	 */
	private static InitializeResponseObject initResponse = null;
	/**
	 * Login response, stored as "login.json". While it is null, the name getters return "" and the
	 * id getters return null.
	 */
	private static LoginResponseObject loginResponse = null;
	
	/**
	 * Tables of contents for the current entitlements. "entitlements.json" stores only their Ids,
	 * in list order. loadEntitlements and TocUpdateHandler re-sort the list by title; the removal
	 * step in ACTION_UPDATE_TOC does not re-sort it.
	 */
	private static ArrayList<TableOfContents> tocs = new ArrayList<TableOfContents>();
	/**
	 * Funders from every subscription in the verification response. Only rebuildFunders refills
	 * it.
	 */
	private static ArrayList<FunderItem> funders = new ArrayList<FunderItem>();
	/**
	 * This list and the provider, partner and supporter lists are gathered from the held tables of
	 * contents. An item is added only when contains finds no equal item already present.
	 */
	private static ArrayList<EndorserItem> endorsers = new ArrayList<EndorserItem>();
	private static ArrayList<PartnerItem> partners = new ArrayList<PartnerItem>();
	private static ArrayList<ContentItem> providers = new ArrayList<ContentItem>();
	private static ArrayList<ContentItem> supporters = new ArrayList<ContentItem>();
	/**
	 * Newest entry first, at most 10 entries after each addHistory.
	 */
	private static ArrayList<HistoryItem> history = new ArrayList<HistoryItem>();
	
	/**
	 * Rotation positions used by the next* methods. Every caller shares them, so two callers
	 * interleave through one sequence.
	 */
	private static int funderIndex = 0;
	private static int providerIndex = 0;
	private static int supporterIndex = 0;
	private static int endorserIndex = 0;
	private static int partnerIndex = 0;
	/**
	 * Empty means no search. getTestUrl and getPocEvaluationUrl always append it. getUrlWithSearch
	 * appends it only when it is non-empty.
	 */
	private static String searchId = "";

	/**
	 * Created on first use by getSessionId and discarded by resetSession.
	 */
	private static String sessionId = null;
	
	/**
	 * Only handler tracked for batch intents. isBatchPending and ACTION_CANCEL_BATCH_CONTENT see
	 * this handler alone. It is null when no tracked batch work is in progress.
	 */
	private static BatchUpdateHandler batchHandler = null;
	/**
	 * This field and calculators are loaded from their files on first request and dropped by
	 * resetSession.
	 */
	private static DrugReference drugReference = null;
	private static Calculators calculators = null;
	
	/**
	 * Initializes the ContentManager caches from the locally stored data.
	 * 
	 * @param context The context for the operation.
	 */
	public final static void initCaches(Context context)
	{
		// Loading entitlements rebuilds tocs and the provider, supporter and endorser lists from
		// disk. The login and verification loads then overwrite their fields with whatever was
		// stored, and the verification load also rebuilds the funders.
		loadEntitlements(context);
		
		loadLogin(context);
		
		loadVerification(context);
		
		// Unlike login and verification, history and init keep their in-memory values when nothing
		// is loaded.
		Object cachedData = AppUtils.loadObject(context, "history.cache");
		if(cachedData != null)
			history = (ArrayList<HistoryItem>)cachedData;
		
		cachedData = AppUtils.loadObject(context, "init.cache");
		if(cachedData != null)
			initResponse = (InitializeResponseObject)cachedData;
	}
	
	/**
	 * Required for use as an IntentService.
	 */
	public ContentManager() 
	{
		// The name is used for the IntentService worker thread.
		super("ContentManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// IntentService runs this on its worker thread, one intent at a time. A null action or an
		// unrecognised action is ignored.
		String action = intent.getAction();
		if(action != null)
		{
			if(action.equals("inpractice.ContentManager.ACTION_UPDATE_TOC"))
			{
				VerifyApplicationResponseObject verification = (VerifyApplicationResponseObject)intent.getSerializableExtra("inpractice.VerifyApplicationResponseObject.EXTRA_APP_VERIFICATION");
				// Without the verification extra, nothing changes and no broadcast is sent.
				if(verification != null)
				{
					// tmpSet collects every table of contents dropped in this pass. removedTitles
					// joins their titles with ", " for the lost-TOC broadcast.
					ArrayList<TableOfContents> tmpSet = new ArrayList<TableOfContents>();
					String removedTitles = "";
					// First pass. A held table of contents whose Id matches no subscription
					// ProductId, compared case-insensitively, is dropped only if its own saved
					// file loads. The title reported is the one in that saved copy.
					for(TableOfContents toc : tocs)
					{
						boolean isValid = false;
						for(SubscriptionObject obj : verification.SubscriptionObject)
						{
							if(toc.Id.equalsIgnoreCase(obj.ProductId))
							{
								isValid = true;
								break;
							}
						}
						
						if(!isValid)
						{
							Object tmp = AppUtils.loadObject(this, toc.Id);
							if(tmp != null)
							{
								if(removedTitles.length() > 0)
									removedTitles += ", ";
								removedTitles += ((TableOfContents)tmp).Title;
								
								deleteTocCache(toc);
								tmpSet.add(toc);
							}
						}
					}
					
					ArrayList<String> updatedItems = new ArrayList<String>();
					ArrayList<String> newItems = new ArrayList<String>();
					// Second pass. Each subscription is classed as expired, as new (no held table
					// of contents matches it) or as outdated. A new subscription keeps isOutdated
					// true, so its id goes into both updatedItems and newItems.
					for(SubscriptionObject obj : verification.SubscriptionObject)
					{
						boolean isNew = true;
						boolean isOutdated = true;
						// An end date earlier than now counts as expired. An expired subscription
						// is neither new nor outdated, and a held copy of it is deleted below.
						boolean isExpired = obj.getEndDate().compareTo(new Date()) == -1;
						
						if(isExpired)
						{
							isOutdated = false;
							isNew = false;
						}
						
						for(TableOfContents toc : tocs)
						{
							if(toc.Id.equalsIgnoreCase(obj.ProductId))
							{
								// since we had it, we lost it; clean it up
								if(isExpired)
								{
									if(removedTitles.length() > 0)
										removedTitles += ", ";
									removedTitles += toc.Title;
									deleteTocCache(toc);
									tmpSet.add(toc);
									break;
								}
								
								isNew = false;
								// A subscription that is not later than the held copy counts as
								// current. Example: subscription updated at 10:00, held copy at
								// 09:00 gives outdated; equal times give current.
								if(!obj.getLastUpdated().after(toc.getLastUpdated()))
								{
									isOutdated = false;
									break;
								}
							}
						}
						
						if(isOutdated)
						{
							updatedItems.add(obj.ProductId);
						}
						
						if(isNew)
						{
							newItems.add(obj.ProductId);
						}
					}
					
					// Only when something was dropped are tocs pruned and entitlements re-saved.
					// collectTocIds also rebuilds the sponsor lists from the tables of contents
					// that remain.
					if(tmpSet.size() > 0)
					{
						tocs.removeAll(tmpSet);

						AppUtils.saveObjectInBackground(this, "entitlements.json", collectTocIds());
					}
				
					// Flags each outdated held table of contents. New ids have no held copy, so
					// they match nothing here.
					for(String toc : updatedItems)
					{
						for(TableOfContents tmp : tocs)
						{
							if(tmp.Id.equalsIgnoreCase(toc))
							{
								tmp.setUpdateIsNeeded();
								tmp.setDownloadUpdateIsNeeded(true);
								break;
							}
						}
					}
					
					// Built only for its side effects. Its constructor requests every id in
					// updatedItems, or broadcasts TOC success at once when the list is empty.
					new TocUpdateHandler(updatedItems);		
					
					// The lost-TOC broadcast goes out only when the HAS_LOGGED_IN preference is
					// set and at least one table of contents was dropped.
					if(AppUtils.getBooleanPreference(this, "HAS_LOGGED_IN") && tmpSet.size() > 0)
					{
						Intent it = new Intent("inpractice.String.ACTION_LOST_TOC");
						it.putExtra("inpractice.String.EXTRA_LOST_TOCS", removedTitles);
						sendBroadcast(it);
					}
					
					// Saving here also rebuilds the funders from the new subscriptions.
					saveVerification(this, verification);				
				}
			}
			else if(action.equals("inpractice.ContentManager.ACTION_UPDATE_CONTENT"))
			{
				String guid = intent.getStringExtra("inpractice.String.EXTRA_GUID");
				// The result comes back as an ACTION_CONTENT_SUCCESS or ACTION_CONTENT_FAILURE
				// broadcast carrying the same GUID.
				new ContentLoader(guid);
			}
			else if(action.equals("inpractice.ContentManager.ACTION_PAGE_DETAILS"))
			{
				String guid = intent.getStringExtra("inpractice.String.EXTRA_GUID");
				// Passes the search id held at the moment the intent is handled.
				new PageDetailsLoader(guid, searchId);
			}
			else if(action.equals("inpractice.ContentManager.ACTION_UPDATE_BATCH_CONTENT"))
			{
				ArrayList<RequestBatch> list = (ArrayList<RequestBatch>)intent.getSerializableExtra("inpractice.RequestBatchArray.EXTRA_BATCH_LIST");
				// New batches join the tracked handler's queue, or a new tracked handler starts
				// fetching them. The success broadcast that follows only acknowledges the
				// queueing, with the pending flag set to true; it does not mean the fetch has
				// finished.
				if(batchHandler != null)
				{
					batchHandler.addBatches(list);
				}
				else
				{
					batchHandler = new BatchUpdateHandler(list);
				}
				Intent i = new Intent("inpractice.ContentManager.ACTION_BATCH_SUCCESS");
				i.putExtra("inpractice.boolean.EXTRA_HAS_PENDING_BATCH", true);
				sendBroadcast(i);
			}
			else if (action.equals("inpractice.ContentManager.ACTION_CANCEL_BATCH_CONTENT")) 
			{
				// Clearing sets the handler's cancelled flag, so a response still in flight takes
				// the cancelled branch. The canceled broadcast is sent even when no handler
				// exists.
				if(batchHandler != null)
				{
					batchHandler.clearBatches();
					batchHandler = null;
				}
				
				Intent i = new Intent("inpractice.ContentManager.ACTION_BATCH_CANCELED");
				i.putExtra("inpractice.boolean.EXTRA_HAS_PENDING_BATCH", false);
				sendBroadcast(i);
			}
		}
	}
	
	/**
	 * Returns one random UUID, reused in every address until resetSession runs.
	 */
	public static String getSessionId()
	{
		if(sessionId == null)
		{
			sessionId = UUID.randomUUID().toString();
		}
		
		return sessionId;
	}
	
	/**
	 * Clears the session id, both lazily loaded objects and the search id. The next getSessionId
	 * call creates a fresh session id.
	 */
	public static void resetSession()
	{
		sessionId = null;
		drugReference = null;
		calculators = null;
		clearSearchId();
	}
			
	/**
	 * Overwrites the field with whatever is stored, even null.
	 */
	private static void loadLogin(Context context)
	{		
		Object cachedData = AppUtils.loadObject(context, "login.json");
		loginResponse = (LoginResponseObject)cachedData;
	}
	
	public static void saveLogin(Context context, LoginResponseObject response)
	{
		// A null response deletes the stored file and clears memory. Otherwise memory is set at
		// once and the file is written in the background.
		if(response == null)
		{
			AppUtils.deleteFile(context, "login.json");
			loginResponse = null;
		}
		else
		{
			AppUtils.saveObjectInBackground(context, "login.json", response);
			loginResponse = response;
		}
	}
	
	private static void loadVerification(Context context)
	{
		Object cachedData = AppUtils.loadObject(context, "appVerification.json");
		verificationResponse = (VerifyApplicationResponseObject)cachedData;
		
		rebuildFunders();
	}
	
	/**
	 * Works like saveLogin. The funders are rebuilt from the new response, so a null response also
	 * empties the funders.
	 */
	public static void saveVerification(Context context, VerifyApplicationResponseObject response)
	{
		if(response == null)
		{
			AppUtils.deleteFile(context, "appVerification.json");
		}
		else
		{
			AppUtils.saveObjectInBackground(context, "appVerification.json", response);
		}
		
		verificationResponse = response;
		
		rebuildFunders();
	}
	
	public static VerifyApplicationResponseObject getVerification()
	{
		return verificationResponse;
	}
	
	/**
	 * Concatenates the Funders of every subscription in order, with no de-duplication.
	 */
	private static void rebuildFunders()
	{
		// re-build the funder list each time
		funders.clear();
		if(verificationResponse != null)
		{
			for(SubscriptionObject sub : verificationResponse.SubscriptionObject)
				funders.addAll(sub.Funders);
		}
	}
	
	/**
	 * Returns the held Ids in list order for "entitlements.json". As a side effect it rebuilds the
	 * provider, supporter, endorser and partner lists, keeping each item's first occurrence. The
	 * rotation indexes are not reset.
	 */
	private static String[] collectTocIds()
	{
		providers.clear();
		endorsers.clear();
		partners.clear();
		supporters.clear();
		
		String[] ids = new String[tocs.size()];
		for(int index = 0; index < tocs.size(); ++index)
		{
			TableOfContents toc = tocs.get(index);
			ids[index] = toc.Id;
			
			if(toc.Providers != null)
			{
				for(ContentItem it : toc.Providers)
				{
					if(!providers.contains(it))
						providers.add(it);
				}
			}
			
			if(toc.Supporters != null)
			{
				for(ContentItem it : toc.Supporters)
				{
					if(!supporters.contains(it))
						supporters.add(it);
				}
			}
			
			if(toc.Endorsers != null)
			{
				for(EndorserItem ed : toc.Endorsers)
				{
					if(!endorsers.contains(ed))
						endorsers.add(ed);
				}
			}
			
			if(toc.Partners != null)
			{
				for(PartnerItem it : toc.Partners)
				{
					if(!partners.contains(it))
						partners.add(it);
				}
			}
		}
		
		return ids;
	}
	
	/**
	 * Saves the InitializeResponseObject to the cache for later use.  You can access
	 * data from the object using the getter methods included here.
	 * 
	 * @param context The context for the save operation.
	 * @param response The InitializeResponseObject containing server data.
	 */
	public static void saveInit(Context context, InitializeResponseObject response)
	{
		// Memory is updated at once. The background save is what initCaches reads on the next
		// start.
		initResponse = response;
		AppUtils.saveObjectInBackground(context, "init.cache", initResponse);
	}
	
	/**
	 * @return The authenticated user's first name.
	 */
	public static String getFirstName() 
	{
		// Returns "" instead of null so the result can be shown directly.
		if(loginResponse != null && loginResponse.FirstName != null)
			return loginResponse.FirstName;
		
		return "";	
	}

	/**
	 * 
	 * @return The authenticated user's last name.
	 */
	public static String getLastName() 
	{
		if(loginResponse != null && loginResponse.LastName != null)
			return loginResponse.LastName;
		
		return "";	
	}

	/**
	 * 
	 * @return The authenticated user's local user GUID.
	 */
	public static String getLocalUserId() 
	{
		// Unlike the name getters, this returns null when there is no login.
		if(loginResponse == null)
			return null;
		return loginResponse.LocalUserId;
	}

	/**
	 * 
	 * @return The authenticated user's McId.
	 */
	public static String getMcId() 
	{
		if(loginResponse == null)
			return null;
		return loginResponse.McId;
	}
	
	public static String getRedirectUrl()
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.RedirectUrl;
	}
	
	public static String getDrugCopyRights()
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.DrugCopyRights;
	}
	
	public static String getDrugsContentFileSize()
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.DrugsContentFileSize;
	}
	
	public static String getCalculatorFileSize()
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.CalculatorFileSize;
	}

	/**
	 * 
	 * @return The supporter intro text.
	 */
	public static String getSupporterIntroText() 
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.SupporterIntroText;
	}

	/**
	 * 
	 * @return The provider intro text.
	 */
	public static String getProviderIntroText() 
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.ProviderIntroText;
	}	
	
	public static String getAutoCompleteId()
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.AutoComplete.Id;
	}
	
	/**
	 * Returns false only when a stored copy exists whose LastUpdatedDate is not older than the
	 * verification's. Example: verification at 10:00 and stored copy at 09:00 returns true; equal
	 * times return false. With no verification or no stored copy, it returns true.
	 */
	public static boolean isAutoCompleteOutdated(Context context)
	{
		if(verificationResponse != null)
		{
			Object obj = AppUtils.loadObject(context, verificationResponse.AutoComplete.Id);
			if(obj != null)
			{
				return AppUtils.parseTimestamp(verificationResponse.AutoComplete.LastUpdatedDate) > AppUtils.parseTimestamp(((ContentItem)obj).LastUpdatedDate);
			}
		}
		return true;
	}
	
	public static String getCalculatorToolsId()
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.CalculatorTools.Id;
	}
	
	public static Calculators getCalculators(Context context)
	{
		if(verificationResponse == null)
			return null;
		
		// A null load leaves the field null, so the next call tries the file again.
		if(calculators == null)
			calculators = (Calculators)AppUtils.loadObject(context, verificationResponse.CalculatorTools.Id);
		
		return calculators;
	}
	
	public static boolean isCalculatorsOutdated(Context context)
	{
		if(verificationResponse != null)
		{
			Object obj = AppUtils.loadObject(context, verificationResponse.CalculatorTools.Id);
			if(obj != null)
			{
				return AppUtils.parseTimestamp(verificationResponse.CalculatorTools.LastUpdatedDate) > 
						AppUtils.parseTimestamp(((ContentItem)obj).LastUpdatedDate);
			}
		}
		return true;
	}
	
	/**
	 * Compares the held table of contents with the same Id against the copy stored under that Id.
	 * It returns true when there is no verification, no stored file or no held entry.
	 */
	public static boolean isTocOutdated(Context context, String id)
	{
		if(verificationResponse != null)
		{
			Object obj = AppUtils.loadObject(context, id);
			if(obj != null)
			{
				TableOfContents toc = null;
				for(TableOfContents tmp : tocs)
				{
					if(tmp.Id.equalsIgnoreCase(id))
					{
						toc = tmp;
						break;
					}
				}
				if(toc != null)
				{
					return AppUtils.parseTimestamp(toc.LastUpdatedDate) > AppUtils.parseTimestamp(((ContentItem)obj).LastUpdatedDate);
				}
			}
		}
		return true;
	}
	
	/**
	 * Joins the base and the path with exactly one slash and adds ".aspx" if missing. Example:
	 * base B with path "/a/b" gives "B/a/b.aspx?App=true&LocalId=…". A missing login puts the text
	 * "null" into LocalId and McId.
	 */
	public static String getClinicalTrialUrl(String relativePath)
	{		
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			String address = verificationResponse.ClinicalTrialBaseUrl;
			if(!address.endsWith("/"))
				address = address + "/";
			
			if(relativePath.startsWith("/"))
				address = address + relativePath.substring(1);
			else
				address = address + relativePath;
			
			if(!address.endsWith(".aspx"))
				address += ".aspx";
			
			address += "?App=true&LocalId=" + ContentManager.getLocalUserId() + "&McId=" + ContentManager.getMcId() + "&SessionId=" + ContentManager.getSessionId();
			return address;
		}
	}
	
	public static String getDrugInteractionUrl(String relativePath, String interactionsGuid, String drugTitle)
	{		
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			String address = verificationResponse.DrugInteractionUrl;
			// Keeps only the part of the address before "/Resources", then appends the relative
			// path in its place. Example: "B/Resources/x" becomes "B/" plus the path.
			address = address.substring(0, address.indexOf("/Resources"));
			
			if(!address.endsWith("/"))
				address = address + "/";
			
			if(relativePath.startsWith("/"))
				address = address + relativePath.substring(1);
			else
				address = address + relativePath;
			
			if(!address.endsWith(".aspx"))
				address += ".aspx";
			
			address += "?App=true";
			address += "&InteractionId=" + interactionsGuid;
			address += "&LocalId=" + ContentManager.getLocalUserId();
			address += "&McId=" + ContentManager.getMcId();
			address += "&SessionId=" + ContentManager.getSessionId();
			try {
				// The title is URL-encoded as UTF-8. If encoding throws, the Title parameter is
				// left off and the rest of the address is still returned.
				address += "&Title=" + URLEncoder.encode(drugTitle, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return address;
		}
	}
	
	public static String getTestUrl(String accreditationId)
	{		
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			String address = verificationResponse.TestUrl;
			// Appends the search id even when it is empty, so the parameter is then present with
			// no value.
			address += "?App=true";
			address += "&SearchId=" + searchId;
			address += "&LocalId=" + ContentManager.getLocalUserId();
			address += "&McId=" + ContentManager.getMcId();
			address += "&SessionId=" + ContentManager.getSessionId();
			address += "&AccreditationId=" + accreditationId;
			return address;
		}
	}
	
	public static String getPocEvaluationUrl(String accreditationId)
	{		
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			String address = verificationResponse.PocEvaluation;
			address += "?App=true";
			address += "&SearchId=" + searchId;
			address += "&LocalId=" + ContentManager.getLocalUserId();
			address += "&McId=" + ContentManager.getMcId();
			address += "&SessionId=" + ContentManager.getSessionId();
			address += "&AccreditationId=" + accreditationId;
			return address;
		}
	}
	
	public static String getToolsIndexUrl()
	{		
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			String address = verificationResponse.ToolsIndexUrl;
			address += "?App=true";
			address += "&LocalId=" + ContentManager.getLocalUserId();
			address += "&McId=" + ContentManager.getMcId();
			address += "&SessionId=" + ContentManager.getSessionId();
			return address;
		}
	}
	
	public static String getDrugDatabaseId()
	{
		if(verificationResponse == null)
			return null;
		
		return verificationResponse.DrugDatabase.Id;
	}
	
	public static DrugReference getDrugReference(Context context)
	{
		if(verificationResponse == null)
			return null;
		
		// Cached after the first successful load until resetSession.
		if(drugReference == null)
			drugReference = (DrugReference)AppUtils.loadObject(context, verificationResponse.DrugDatabase.Id);
		
		return drugReference;
	}
	
	public static String getUsersGuideUrl()
	{
		if(initResponse == null)
			return null;
		return initResponse.UsersGuideUrl;
	}
	
	public static boolean isDrugReferenceOutdated(Context context)
	{
		if(verificationResponse != null)
		{
			Object obj = AppUtils.loadObject(context, verificationResponse.DrugDatabase.Id);
			if(obj != null)
			{
				return AppUtils.parseTimestamp(verificationResponse.DrugDatabase.LastUpdatedDate) > AppUtils.parseTimestamp(((ContentItem)obj).LastUpdatedDate);
			}
		}
		return true;
	}
	
	public static String getMobileInformationUrl()
	{
		// The verification value is preferred. The init value is used only when no verification is
		// held.
		if(verificationResponse == null)
		{
			if(initResponse == null)
				return null;
			else
				return initResponse.MobileInformation;
		}
		else
		{
			return verificationResponse.MobileInformation;
		}
	}
	
	public static String getEulaUrl()
	{
		// Needs both a login and a verification. A null or empty EulaUrl also gives null.
		if(loginResponse == null || verificationResponse == null)
		{	
			return null;
		}
		else
		{
			String address = verificationResponse.EulaUrl;
			if(address == null || address.equals(""))
				return null;
			
			address += "?App=true&LocalId=" + loginResponse.LocalUserId;
			address += "&McId=" + loginResponse.McId;
			address += "&SessionId=" + ContentManager.getSessionId();
			return address;
		}
	}
	
	public static String getInpBySpecialtyMessage()
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.InpBySpecialtyMessage;
	}
	
	public static String getProductionUrl()
	{
		if(verificationResponse == null)
		{
			if(initResponse == null)
				return null;
			else
				return initResponse.ProductionUrl;
		}
		else
		{
			return verificationResponse.ProductionUrl;
		}
	}
	
	/**
	 * 
	 * @return The production page Url for the relative path.
	 */
	public static String getProductionPageUrl(String relativePath) 
	{	
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			// Builds the same address as getProductionAddress.
			String address = verificationResponse.ProductionUrl;
			if(!address.endsWith("/"))
				address = address + "/";
			
			if(relativePath.startsWith("/"))
				address = address + relativePath.substring(1);
			else
				address = address + relativePath;
			
			if(!address.endsWith(".aspx"))
				address += ".aspx";
			
			address += "?App=true&LocalId=" + ContentManager.getLocalUserId() + "&McId=" + ContentManager.getMcId() + "&SessionId=" + ContentManager.getSessionId();
			return address;
		}
	}
	
	/**
	 * 
	 * @return The myCME Url.
	 */
	public static String getMyCmeUrl() 
	{
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			String address = verificationResponse.MyCmeUrl;
			// No slash handling here; only the ".aspx" suffix and the query are added.
			if(!address.endsWith(".aspx"))
				address += ".aspx";
			
			address += "?App=true&LocalId=" + ContentManager.getLocalUserId() + "&McId=" + ContentManager.getMcId() + "&SessionId=" + ContentManager.getSessionId();
			return address;
		}
	}
	
	/**
	 * 
	 * @return The myFolder Url.
	 */
	public static String getMyFolderUrl() 
	{	
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			String address = verificationResponse.MyFolderUrl;
			if(!address.endsWith(".aspx"))
				address += ".aspx";
			
			address += "?App=true&LocalId=" + ContentManager.getLocalUserId() + "&McId=" + ContentManager.getMcId() + "&SessionId=" + ContentManager.getSessionId();
			return address;
		}
	}
	
	/**
	 * 
	 * @return The production Url for the relative path.
	 */
	public static String getProductionAddress(String relativePath) 
	{	
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			String address = verificationResponse.ProductionUrl;
			if(!address.endsWith("/"))
				address = address + "/";
			
			if(relativePath.startsWith("/"))
				address = address + relativePath.substring(1);
			else
				address = address + relativePath;
			
			if(!address.endsWith(".aspx"))
				address += ".aspx";
			
			address += "?App=true&LocalId=" + ContentManager.getLocalUserId() + "&McId=" + ContentManager.getMcId() + "&SessionId=" + ContentManager.getSessionId();
			return address;
		}
	}
	
	/**
	 * 
	 * @return The PubMed Url for the relative path.
	 */
	public static String getPubMedUrl(String relativePath) 
	{	
		if(verificationResponse == null)
		{
			return null;
		}
		else
		{
			String address = verificationResponse.PubMedBaseUrl;
			if(!address.endsWith("/"))
				address = address + "/";
			
			if(relativePath.startsWith("/"))
				address = address + relativePath.substring(1);
			else
				address = address + relativePath;

			// The ".aspx" suffix and the user query are added here as well.
			if(!address.endsWith(".aspx"))
				address += ".aspx";
			
			address += "?App=true&LocalId=" + ContentManager.getLocalUserId() + "&McId=" + ContentManager.getMcId() + "&SessionId=" + ContentManager.getSessionId();
			return address;
		}
	}

	/**
	 * 
	 * @return The authenticated user's subscriptions.
	 */
	public static ArrayList<SubscriptionObject> getSubscriptions()
	{
		if(verificationResponse == null)
			return null;
		return verificationResponse.SubscriptionObject;
	}
	
	public static void setSearchId(String id)
	{
		searchId = id;
	}
	
	public static String getSearchId()
	{
		return searchId;
	}
	
	public static void clearSearchId()
	{
		searchId = "";
	}
	
	public static String getForgotPasswordUrl()
	{
		String initUrl = null;
		String verificationUrl = null;
		if(initResponse != null)
			initUrl = initResponse.ForgotPasswordUrl;
		if(verificationResponse != null)
			verificationUrl = verificationResponse.ForgotPasswordUrl;
		
		// The init value is returned only without a verification. With a verification, its value
		// is returned even when it is null.
		if(verificationResponse == null)
			return initUrl;
		else
			return verificationUrl;
	}
	
	public static String getInitRedirectUrl()
	{
		if(initResponse == null)
			return null;
		return initResponse.RedirectUrl;
	}
	
	/**
	 * The rotation index wraps to 0 after the last entry. On an empty list it also resets to 0.
	 * An index left past the end of a list that has since shrunk gives nothing for that turn.
	 */
	public static ContentItem nextSupporter(Context context)
	{
		// Rotation example: with 3 supporters, a call at index 2 returns entry 2 and moves the
		// index to 3, which is past the end, so it resets to 0. The result is the stored copy
		// loaded by Id, not the list entry.
		String guid = "";
		if(supporterIndex < supporters.size())
			guid = supporters.get(supporterIndex).Id;
		++supporterIndex;
		if(supporterIndex > supporters.size() - 1)
			supporterIndex = 0;
		
		return (ContentItem)AppUtils.loadObject(context, guid);
	}
	
	public static boolean isLastSupporter(ContentItem ci)
	{
		try {
			// Returns true for a null item, for the last supporter by Id, and when the list is
			// empty, because get(-1) throws and the catch returns true.
			return ci == null ? true : ci.Id.equalsIgnoreCase(supporters.get(supporters.size() - 1).Id);
		} catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Same rotation as nextSupporter, but it returns the list entry itself. An empty list gives
	 * null.
	 */
	public static FunderItem nextFunder()
	{
		FunderItem item = null;
		if(funderIndex < funders.size())
			item = funders.get(funderIndex);
		++funderIndex;
		if(funderIndex > funders.size() - 1)
			funderIndex = 0;
		
		return item;
	}
	
	public static EndorserItem nextEndorser(Context context)
	{
		EndorserItem item = null;
		if(endorserIndex < endorsers.size())
			item = endorsers.get(endorserIndex);
		++endorserIndex;
		if(endorserIndex > endorsers.size() - 1)
			endorserIndex = 0;
		
		return item;
	}
	
	public static PartnerItem nextPartner(Context context)
	{
		PartnerItem item = null;
		if(partnerIndex < partners.size())
			item = partners.get(partnerIndex);
		++partnerIndex;
		if(partnerIndex > partners.size() - 1)
			partnerIndex = 0;
		
		return item;
	}
	
	public static String getUrlWithSearch(String url)
	{
		// A null or empty url gives "". Unlike the other builders, this one uses a lowercase "app"
		// parameter.
		if(url == null || url.isEmpty())
			return "";
		
		String address = url + "?app=true&LocalId=" + ContentManager.getLocalUserId() + "&McId=" + ContentManager.getMcId() + "&SessionId=" + ContentManager.getSessionId();
		String searchId = ContentManager.getSearchId();
		// The search parameter is added only for a non-empty search id.
		if(searchId != null && !searchId.isEmpty())
			address += "&SearchId=" + searchId;
		
		return address;
	}
		
	public static ContentItem nextProvider(Context context)
	{
		String guid = "";
		if(providerIndex < providers.size())
			guid = providers.get(providerIndex).Id;
		++providerIndex;
		if(providerIndex > providers.size() - 1)
			providerIndex = 0;
		
		return (ContentItem)AppUtils.loadObject(context, guid);
	}
	
	public static ArrayList<TableOfContents> getTocsCopy()
	{
		// A new list holding the same TableOfContents objects, so callers can iterate while tocs
		// changes.
		return new ArrayList<TableOfContents>(tocs);
	}
	
	public static TableOfContents findToc(String guid)
	{
		// Searches a copy, so a concurrent replacement in tocs cannot disturb the loop. It returns
		// the first table of contents whose findGUID finds the guid.
		ArrayList<TableOfContents> tempList = getTocsCopy();
		for(TableOfContents it : tempList)
		{
			if(it.findGUID(guid) != null)
				return it;
		}
		
		return null;
	}
	
	public static ArrayList<HistoryItem> getHistoryCopy()
	{
		return new ArrayList<HistoryItem>(history);
	}
	
	public static void addHistory(Context context, String guid, String title, String shareUrl, boolean isDrug)
	{
		HistoryItem remove = null;
		
		// An existing entry with the same PageId, compared case-insensitively, is replaced rather
		// than duplicated, so a revisited page moves to the front.
		for(HistoryItem it : history)
		{
			if(it.PageId.equalsIgnoreCase(guid))
			{
				remove = it;
				break;
			}
		}
		
		if(remove != null)
			history.remove(remove);
						
		HistoryItem newItem = null;
		if(isDrug)
			newItem = new DrugHistoryItem(guid, title, shareUrl);
		else
			newItem = new HistoryItem(guid, title, shareUrl);
		history.add(0, newItem);
		
		// Example: a new guid added to 10 entries makes 11, and the oldest entry is dropped.
		while(history.size() > 10)
			history.remove(history.size() - 1);
		
		AppUtils.saveObjectInBackground(context, "history.cache", history);
	}
	
	/**
	 * Deletes the files of every page, recursively, and every supporting asset, both in sections
	 * and in top-level chapters. The table of contents file itself is left; deleteTocCache removes
	 * it.
	 */
	public static void removeTocContent(Context context, TableOfContents toc)
	{
		if(toc.Sections != null)
		{
			for(SectionContent sc : toc.Sections)
			{
				for(ChapterContent cc : sc.Chapters)
				{
					for(PageContent pc : cc.Pages)
					{
						deletePageCache(context, pc);
					}
					for(ContentItem it : cc.SupportingAssets)
					{
						AppUtils.deleteFile(context, it.Id);
					}
				}
			}
		}
		
		if(toc.Chapters != null)
		{
			for(ChapterContent cc : toc.Chapters)
			{
				for(PageContent pc : cc.Pages)
				{
					deletePageCache(context, pc);
				}
				for(ContentItem it : cc.SupportingAssets)
				{
					AppUtils.deleteFile(context, it.Id);
				}
			}
		}
	}
	
	/**
	 * Inner, non-static class, so it broadcasts through the service that created it. Its
	 * constructor sends the request.
	 */
	private class TocUpdateHandler implements RequestListener
	{
		public TocUpdateHandler(ArrayList<String> qualifyingTocs)
		{			
			String guidList = "";
			
			for(String item : qualifyingTocs)
			{
				if(guidList.length() > 0)
					guidList += ",";
				
				guidList += item;
			}
			
			// When no TOC qualifies, no request is made and the TOCs held are reported current.
			if(guidList.length() > 0)
			{		
				GetContentRequest request = new GetContentRequest(this, guidList);
				// TOC requests get priority 1, while batch chunks get 2.
				request.setPriority(1);
				RequestManager.getInstance().enqueue(request);
			}
			else
				sendBroadcast(new Intent("inpractice.ContentManager.ACTION_TOC_SUCCESS"));
		}
		
		@Override
		public void onStatus(StatusLine status) 
		{
			Intent intent = new Intent("inpractice.ContentManager.ACTION_TOC_FAILURE");
			sendBroadcast(intent);
		}

		@Override
		public void onError(Exception e) 
		{
			Intent intent = new Intent("inpractice.ContentManager.ACTION_TOC_FAILURE");
			sendBroadcast(intent);
		}

		@Override
		public void onResponse(ResponseObject response) 
		{
			if(response.Status.hasError())
			{
				Log.d("ContentManager", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
				Intent intent = new Intent("inpractice.ContentManager.ACTION_TOC_FAILURE");
				sendBroadcast(intent);
			}
			else
			{
				GetContentResponseObject resp = (GetContentResponseObject)response;
				if(resp != null)
				{
					// Each manifest item either replaces the held table of contents with the same
					// Id or is appended. Either way it is saved, its page hierarchy is rebuilt and
					// it is flagged as needing an update and a download.
					for(ManifestItem item : resp.ManifestItems)
					{
						boolean contains = false;
						for(TableOfContents tmp : tocs)
						{
							if(tmp.Id.equalsIgnoreCase(item.ItemId))
							{
								TableOfContents content = (TableOfContents)AppUtils.parseJson(item.JsonContent, TableOfContents.class);
								AppUtils.saveObjectInBackground(ContentManager.this, item.ItemId, content);
								content.updateHeirarchyForPage();
								tocs.remove(tmp);
								tocs.add(content);
								// Carries the downloaded-content flag over from the replaced copy.
								content.setHasCachedData(tmp.hasCachedData());
								content.setUpdateIsNeeded();
								content.setDownloadUpdateIsNeeded(true);
	
								contains = true;
								break;
							}
						}
						
						if(!contains)
						{
							TableOfContents content = (TableOfContents)AppUtils.parseJson(item.JsonContent, TableOfContents.class);
							AppUtils.saveObjectInBackground(ContentManager.this, item.ItemId, content);
							content.updateHeirarchyForPage();
							content.setUpdateIsNeeded();
							content.setDownloadUpdateIsNeeded(true);

							tocs.add(content);
						}
					}
				}
					
				// Sorting and rebuilding the sponsor lists before the success broadcast lets
				// receivers see the updated tocs.
				sortTocs();
				
				AppUtils.saveObjectInBackground(ContentManager.this, "entitlements.json", collectTocIds());		
				
				Intent it = new Intent("inpractice.ContentManager.ACTION_TOC_SUCCESS");
				sendBroadcast(it);
				
				// Collects provider and supporter Ids that have no stored copy or an older one.
				// Example: stored 09:00 and current 10:00 gives included; equal times give
				// skipped.
				ArrayList<String> manifest = new ArrayList<String>();
				
				for(ContentItem item : providers)
				{
					Object obj = AppUtils.loadObject(ContentManager.this, item.Id);
					if(obj != null)
					{
						long cached = AppUtils.parseTimestamp(((ContentItem)obj).LastUpdatedDate);
						long current = AppUtils.parseTimestamp(item.LastUpdatedDate);
						if(cached >= current)
							continue;
					}
					manifest.add(item.Id);
				}
				for(ContentItem item : supporters)
				{
					Object obj = AppUtils.loadObject(ContentManager.this, item.Id);
					if(obj != null)
					{
						long cached = AppUtils.parseTimestamp(((ContentItem)obj).LastUpdatedDate);
						long current = AppUtils.parseTimestamp(item.LastUpdatedDate);
						if(cached >= current)
							continue;
					}
					manifest.add(item.Id);
				}
				
				ArrayList<RequestBatch> tmpBatches = new ArrayList<RequestBatch>(1);
				RequestBatch newBatch = new RequestBatch(UUID.randomUUID().toString(), manifest);
				tmpBatches.add(newBatch);
				
				// This handler is not stored in batchHandler, so isBatchPending and batch cancel
				// do not see it.
				new BatchUpdateHandler(tmpBatches);
			}
		}	
	}
	
	private static void sortTocs()
	{
		// Orders the tables of contents by title, then each guideline category's guidelines by
		// date.
		Collections.sort(tocs, new TableOfContentsTitleComparator());
		
		for(TableOfContents it : tocs)
		{
			for(GuidelineContent gc : it.GuidelineCategory)
			{
				Collections.sort(gc.Guidelines, new ContentItemDateComparator());
			}
		}
	}
	
	private static void loadEntitlements(Context context)
	{
		// Reads the stored Id array, loads each table of contents file and skips any that do not
		// load.
		Object obj = AppUtils.loadObject(context, "entitlements.json");
		if(obj == null)
		{
			tocs = new ArrayList<TableOfContents>();
		}
		else
		{
			String[] array = (String[])obj;
			
			tocs = new ArrayList<TableOfContents>();
			// Providers, endorsers and supporters are cleared before the refill.
			providers.clear();
			endorsers.clear();
			supporters.clear();
			for(String it : array)
			{
				obj = AppUtils.loadObject(context, it);
				if(obj != null)
				{
					TableOfContents toc = (TableOfContents)obj;
					toc.updateHeirarchyForPage();
					tocs.add(toc);
					if(toc.Providers != null)
					{
						for(ContentItem ci : toc.Providers)
						{
							if(!providers.contains(ci))
								providers.add(ci);
						}
					}
					if(toc.Supporters != null)
					{
						for(ContentItem ci : toc.Supporters)
						{
							if(!supporters.contains(ci))
								supporters.add(ci);
						}
					}
					if(toc.Endorsers != null)
					{
						for(EndorserItem ei : toc.Endorsers)
						{
							if(!endorsers.contains(ei))
								endorsers.add(ei);
						}
					}
					if(toc.Partners != null)
					{
						for(PartnerItem pi : toc.Partners)
						{
							if(!partners.contains(pi))
								partners.add(pi);
						}
					}
				}
			}
			
			// Sorting runs only when an entitlements file was found.
			sortTocs();
		}
	}
	
	private void deleteTocCache(TableOfContents toc)
	{
		// Content files are removed first, then the table of contents file under its own Id.
		ContentManager.removeTocContent(this, toc);
		
		// remove toc
		AppUtils.deleteFile(this, toc.Id);
	}
	
	private static void deletePageCache(Context context, PageContent pc)
	{		
		// Depth-first: sub-pages are deleted before the page itself.
		if(pc.Pages != null)
		{
			for(PageContent sub : pc.Pages)
				deletePageCache(context, sub);
		}
		
		AppUtils.deleteFile(context, pc.Id);
	}
	
	/**
	 * Determines whether a pending batch of content retrieval requests contains the given item.
	 * 
	 * @return true if a pending batch contains the item.
	 */
	public static boolean isBatchPending(DownloadableItem item)
	{
		if(batchHandler != null && item != null)
		{
			// Checks only the tracked handler's queue, matching through each batch's isGUIDBatch
			// with the item's Id.
			for(RequestBatch batch : batchHandler.batches)
			{
				if(batch.isGUIDBatch(item.Id))
					return true;
			}
		}
		
		return false;
	}
	
	private static ContentItem parseContentItem(String content)
	{
		// Parses once as ContentItem to read its type. Drug reference, drug and guideline items
		// are parsed again into their subclasses. Resource and figure items also start an image
		// load for their asset URL. Unknown types are logged and returned as the base item.
		ContentItem tmp = (ContentItem)AppUtils.parseJson(content, ContentItem.class);
		switch(tmp.getType())
		{
			case Supporter:
			case Provider:
			case Video:
			case EvidenceRating:
			case Table:
			case Page:
			case Reference:
			case Calculator:
			case ExpertInsight:
			case AlgorithmInsight:
			case HtmlContent:
				break;
			case Resource:
			case Figure:
				ImageLoader.load(tmp.getAssetUrl(), null, null);
				break;
			case DrugReference:			
				tmp = (DrugReference)AppUtils.parseJson(content, DrugReference.class);
				break;
			case Drug:
				tmp = (Drug)AppUtils.parseJson(content, Drug.class);
				break;
			case Guideline:
				tmp = (ContentItem)AppUtils.parseJson(content, Guideline.class);
				break;
			default:
				Log.d("loadContent", "Unknown type: " + tmp.Type);
				Log.d("loadContent", "Content: " + content);
				break;
		}
		
		return tmp;
	}
	
	/**
	 * Works through a queue of batches, requesting each batch's GUIDs in chunks. After a batch's
	 * last chunk, it marks the batch's own item as cached, broadcasts success and starts the next
	 * batch. The batches list also serves as the lock for the queue state.
	 */
	private class BatchUpdateHandler implements RequestListener
	{
		/**
		 * Largest number of GUIDs joined into one request.
		 */
		private final int batchSize = 50;			
		
		private ArrayList<RequestBatch> batches;
		private RequestBatch currentBatch;
		private boolean cancelled = false;
		/**
		 * Position in the current batch's GUID list where the next chunk starts.
		 */
		private int offset = 0;
		
		public BatchUpdateHandler(ArrayList<RequestBatch> updateBatches)
		{
			Log.d("Batch Update Handler", "Initilizing with " + updateBatches.size() + " items.");
			// Copies the list, so later changes to the caller's list do not affect the queue.
			batches = new ArrayList<RequestBatch>(updateBatches);
			
			offset = 0;
			currentBatch = batches.get(0);
			cancelled = false;
			
			// Constructing the handler starts the first request at once.
			requestNextBatch();
		}
		
		public void addBatches(ArrayList<RequestBatch> newBatches)
		{
			Log.d("Batch Update Handler", "Attempting to add " + newBatches.size() + " items.");
			
			synchronized(batches)
			{
				Log.d("Batch Update Handler", "Internal list size before add. " + batches.size());
				for(RequestBatch batch : newBatches)
				{
					// Batches equal to one already queued are skipped. New ones run after the
					// current queue.
					if(!batches.contains(batch))
						batches.add(batch);
				}
				Log.d("Batch Update Handler", "Internal list size after add. " + batches.size());
			}
		}
		
		public void clearBatches()
		{
			Log.d("Batch Update Handler", "Attempting to clear list.");
			
			synchronized(batches)
			{
				for(RequestBatch batch : batches)
				{
					// Empties each batch's GUID list and the queue, and sets cancelled. A request
					// already sent still completes, and its response takes the cancelled branch.
					batch.getItemGUIDs().clear();
				}
				batches.clear();
				cancelled = true;
				Log.d("Batch Update Handler", "Internal list cleared.");
			}
		}
		
		private void requestNextBatch()
		{
			Log.d("Batch Update Handler", "Attempting to request next batch.");
			
			String guidList = null;

			synchronized(batches)
			{
				// A null current batch returns without sending a request.
				if(currentBatch == null)
				{
					return;
				}
				
				ArrayList<String> guids = currentBatch.getItemGUIDs();
				Log.d("Batch Update Handler", "Internal list contains " + guids.size() + " items.  Offset is " + offset);
				
				guidList = "";
				int upper = offset + batchSize;
				int lower = offset;
				
				// Example: with 120 GUIDs, chunks start at offsets 0, 50 and 100; the last chunk
				// holds 100 to 119.
				for(int index = lower; index < guids.size() && index < upper; ++index)
				{
					if(index != lower)
						guidList += ",";
					guidList += guids.get(index);
				}
			}
			
			// Advanced before enqueueing, so onResponse compares the offset after the chunk. In
			// the example, 150 is not below 120, so the batch counts as finished.
			offset += batchSize;
			
			GetContentRequest request = new GetContentRequest(this, guidList);
			request.setPriority(2);
			RequestManager.getInstance().enqueue(request);
		}
		
		private void reportBatchFailure(Exception error)
		{
			// Any failure discards the whole handler, including batches not yet started. Those
			// batches must be sent again to be retried. An untracked handler leaves the tracked
			// one alone.
			if(batchHandler == this)
				batchHandler = null;
			
			if(error != null)
				error.printStackTrace();
			
			Intent intent = new Intent("inpractice.ContentManager.ACTION_BATCH_FAILURE");
			if(error != null)
				intent.putExtra("inpractice.String.EXTRA_EXCEPTION", error.toString());
			
			sendBroadcast(intent);
		}

		@Override
		public void onStatus(StatusLine status)
		{
			reportBatchFailure(null);
		}

		@Override
		public void onError(Exception e)
		{
			reportBatchFailure(e);
		}
		
		@Override
		public void onResponse(ResponseObject response)
		{
			// There are three outcomes: a server error fails the handler, a cancelled handler
			// resets the batch item, and otherwise the items are saved and the batch moves on.
			if(response.Status.hasError())
			{
				Log.d("ContentManager", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
				
				reportBatchFailure(null);
			}
			else if(cancelled)
			{
				// On cancel, the current batch's item is marked as not cached and needing an
				// update, then saved.
				Object obj = AppUtils.loadObject(ContentManager.this, currentBatch.getID());
				if(obj instanceof DownloadableItem)
				{
					((DownloadableItem)obj).setHasCachedData(false);
					((DownloadableItem)obj).setUpdateIsNeeded();
				}
				
				AppUtils.saveObjectInBackground(ContentManager.this, currentBatch.getID(), (DownloadableItem)obj);
			}
			else
			{	
				GetContentResponseObject resp = (GetContentResponseObject)response;
				
				for(ManifestItem it : resp.ManifestItems)
				{
					// Parsed items are saved as objects. If parsing gives null, the raw JSON
					// string is saved instead.
					ContentItem tmp = parseContentItem(it.JsonContent);
					if(tmp != null)
						AppUtils.saveObjectInBackground(ContentManager.this, it.ItemId, tmp);
					else
						AppUtils.saveObjectInBackground(ContentManager.this, it.ItemId, it.JsonContent);
				}
				
				Log.d("Batch Update Handler", "Resposne items handled.  Attempting next batch.");

				synchronized(batches)
				{
					Log.d("Batch Update Handler", "Internal list contains " + currentBatch.getItemGUIDs().size() + " items.  Offset is " + offset);					
					// The batch is finished once the offset reaches or passes its GUID count;
					// otherwise the next chunk is requested.
					if(offset >= currentBatch.getItemGUIDs().size())
					{
						// broadcast batch completed
						if(!cancelled)
						{
							Intent intent = new Intent("inpractice.ContentManager.ACTION_BATCH_SUCCESS");
							intent.putExtra("inpractice.RequestBatch.EXTRA_BATCH", currentBatch);
							
							String guid = currentBatch.getID();
							Object obj = AppUtils.loadObject(ContentManager.this, guid);
							if(obj instanceof DownloadableItem)
							{
								// Sets the item's last-updated date from the matching verification
								// source: the drug database, the calculator tools, or the
								// subscription whose ProductId equals the table of contents Id.
								if(obj instanceof DrugReference && verificationResponse != null && verificationResponse.DrugDatabase != null && verificationResponse.DrugDatabase.LastUpdatedDate != null)
									((DownloadableItem)obj).setLastUpdatedDateTime(verificationResponse.DrugDatabase.LastUpdatedDate);
								else if(obj instanceof Calculators && verificationResponse != null && verificationResponse.CalculatorTools != null && verificationResponse.CalculatorTools.LastUpdatedDate != null)
									((DownloadableItem)obj).setLastUpdatedDateTime(verificationResponse.CalculatorTools.LastUpdatedDate);
								else if(obj instanceof TableOfContents && verificationResponse != null && verificationResponse.SubscriptionObject != null)
								{
									for(SubscriptionObject sub : verificationResponse.SubscriptionObject)
									{
										if(sub.ProductId.equalsIgnoreCase(((TableOfContents)obj).Id))
										{
											((DownloadableItem)obj).setLastUpdatedDateTime(sub.LastUpdatedDate);
											break;
										}
									}
								}
								
								((DownloadableItem)obj).setDataCached();
								((DownloadableItem)obj).setDownloadUpdateIsNeeded(false);
								
								AppUtils.saveObjectInBackground(ContentManager.this, guid, (DownloadableItem)obj);
							}
							
							if(!cancelled)
							{
								// The finished batch leaves the queue. The broadcast's pending
								// flag says whether more batches remain, and an empty queue
								// untracks this handler.
								batches.remove(currentBatch);
								if(batches.isEmpty())
								{
									intent.putExtra("inpractice.boolean.EXTRA_HAS_PENDING_BATCH", false);
									
									if(batchHandler == this)
										batchHandler = null;
								}
								else
								{
									intent.putExtra("inpractice.boolean.EXTRA_HAS_PENDING_BATCH", true);
									
									// re-set the current batch
									currentBatch = batches.get(0);
									offset = 0;
									
									// kick off next load
									requestNextBatch();
								}
								
								// The success broadcast is suppressed if a cancel arrived while
								// this response was being handled.
								if(!cancelled)
									sendBroadcast(intent);
							}
						}						
					}
					else
					{
						// kick off next load
						requestNextBatch();
					}
				}
			}
		}	
	}
	
	private class ContentLoader implements RequestListener
	{
		/**
		 * The GUID this loader fetches; it is echoed in every broadcast so receivers can match the
		 * result.
		 */
		String guid = "";
		
		public ContentLoader(String guid)
		{
			this.guid = guid;
			
			GetContentRequest request = new GetContentRequest(this, guid);
			RequestManager.getInstance().enqueue(request);
		}
		
		private void reportContentFailure(Exception error)
		{		
			Intent intent = new Intent("inpractice.ContentManager.ACTION_CONTENT_FAILURE");
			if(error != null)
				intent.putExtra("inpractice.String.EXTRA_EXCEPTION", error.toString());
			intent.putExtra("inpractice.String.EXTRA_GUID", guid);
			
			sendBroadcast(intent);
		}

		@Override
		public void onStatus(StatusLine status)
		{
			reportContentFailure(null);
		}

		@Override
		public void onError(Exception e)
		{
			reportContentFailure(e);
		}
		
		@Override
		public void onResponse(ResponseObject response)
		{
			if(response.Status.hasError())
			{
				Log.d("ContentManager", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
				
				reportContentFailure(null);
			}
			else
			{
				GetContentResponseObject tmp = (GetContentResponseObject)response;
				// Success needs exactly one manifest item. Zero items or several items are
				// reported as a failure.
				if(tmp != null && tmp.ManifestItems.size() == 1)
				{
					ManifestItem mi = tmp.ManifestItems.get(0);
					ContentItem ci = parseContentItem(mi.JsonContent);
					if(ci != null)
					{
						AppUtils.saveObjectInBackground(ContentManager.this, mi.ItemId, ci);
						Intent intent = new Intent("inpractice.ContentManager.ACTION_CONTENT_SUCCESS");
						intent.putExtra("inpractice.Serializable.EXTRA_CONTENT", ci);
						intent.putExtra("inpractice.String.EXTRA_GUID", guid);
						
						sendBroadcast(intent);
					}
					else
					{
						reportContentFailure(null);
					}
				}
				else
				{
					reportContentFailure(null);
				}
			}
		}	
	}
	
	private class PageDetailsLoader implements RequestListener
	{
		String guid = "";
		
		public PageDetailsLoader(String guid, String searchId)
		{
			this.guid = guid;
			long timestamp = 0;
			// Sends the stored copy's LastUpdatedDate, or a formatted timestamp of 0 when no copy
			// is stored.
			ContentItem ci = (ContentItem)AppUtils.loadObject(ContentManager.this, guid);
			String lastUpdateDate = AppUtils.formatTimestamp(timestamp);
			if(ci != null)
				lastUpdateDate = ci.LastUpdatedDate;
			GetPageDetailsRequest request = new GetPageDetailsRequest(this, guid, searchId, lastUpdateDate);
			RequestManager.getInstance().enqueue(request);
		}
		
		private void reportDetailsFailure()
		{		
			Intent intent = new Intent("inpractice.ContentManager.ACTION_DETAILS_FAILURE");
			intent.putExtra("inpractice.String.EXTRA_GUID", guid);
			
			sendBroadcast(intent);
		}

		@Override
		public void onStatus(StatusLine status)
		{
			reportDetailsFailure();
		}

		@Override
		public void onError(Exception e)
		{
			reportDetailsFailure();
		}
		
		@Override
		public void onResponse(ResponseObject response)
		{
			if(response.Status.hasError())
			{
				Log.d("ContentManager", "Server error: " + response.Status.Code + " : " + response.Status.Description + " : " + response.Status.Message);
				
				reportDetailsFailure();
			}
			else
			{
				GetPageDetailsResponseObject tmp = (GetPageDetailsResponseObject)response;
				if(tmp != null)
				{
					// Carries the page's CME label, whether it is the current version, and whether
					// to show the credit button.
					Intent intent = new Intent("inpractice.ContentManager.ACTION_DETAILS_SUCCESS");
					intent.putExtra("inpractice.String.EXTRA_PAGE_CME_LABEL", tmp.CmeLabel);
					intent.putExtra("inpractice.Boolean.EXTRA_PAGE_IS_CURRENT", tmp.CurrentVersion);
					intent.putExtra("inpractice.Boolean.EXTRA_PAGE_SHOULD_SHOW_CREDIT", tmp.ShowCreditButton);
					intent.putExtra("inpractice.String.EXTRA_GUID", guid);
					
					sendBroadcast(intent);
				}
			}
		}	
	}
	
	/**
	 * The content and details filters each match the success and failure actions of their loaders.
	 */
	public static IntentFilter buildContentFilter()
	{		
		IntentFilter filter = new IntentFilter();
		filter.addAction("inpractice.ContentManager.ACTION_CONTENT_FAILURE");
		filter.addAction("inpractice.ContentManager.ACTION_CONTENT_SUCCESS");
		
		return filter;
	}
	
	public static IntentFilter buildDetailsFilter()
	{		
		IntentFilter filter = new IntentFilter();
		filter.addAction("inpractice.ContentManager.ACTION_DETAILS_FAILURE");
		filter.addAction("inpractice.ContentManager.ACTION_DETAILS_SUCCESS");
		
		return filter;
	}
	
	public static IntentFilter buildBatchFilter()
	{		
		IntentFilter filter = new IntentFilter();
		filter.addAction("inpractice.ContentManager.ACTION_BATCH_FAILURE");
		filter.addAction("inpractice.ContentManager.ACTION_BATCH_CANCELED");
		filter.addAction("inpractice.ContentManager.ACTION_BATCH_SUCCESS");
		
		return filter;
	}
}
