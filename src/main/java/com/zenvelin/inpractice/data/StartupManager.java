/*
 * Runs the app's startup sync as an IntentService: a chain of network requests, one for each
 * StartupSteps value. Each response or failure callback picks the next step and enqueues its
 * request on RequestManager. The chain starts at VersionCheck, skips content steps whose stored
 * data is current, and ends at GetUserState, which saves the server's bookmarks and records the
 * sync time. A start within 20 minutes of that time only broadcasts success. currentStep and
 * pendingPianoFiles are shared by all callbacks, so each callback interprets a response as
 * belonging to whatever step currentStep holds.
 */
package com.zenvelin.inpractice.data;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.objects.Calculators;
import com.zenvelin.inpractice.data.objects.DrugReference;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.TextHolder;
import com.zenvelin.inpractice.data.requests.GetContentRequest;
import com.zenvelin.inpractice.data.requests.MarketVersionRequest;
import com.zenvelin.inpractice.data.requests.SubmitPlayerRequest;
import com.zenvelin.inpractice.data.requests.UserStateRequest;
import com.zenvelin.inpractice.data.requests.VerifyApplicationRequest;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.StatusLine;

public class StartupManager extends IntentService implements RequestListener {

	/**
	 * Static, so it outlives each service instance within the process. Its value 0 means no sync
	 * has finished yet.
	 */
	private static long lastSyncTime = 0;
	private StartupSteps currentStep;
	/**
	 * Session id to piano files, as returned by PlayerPianoManager.rotateSessions. The upload step
	 * sends and then removes one key per round trip.
	 */
	private Hashtable<String, ArrayList<PlayerPianoManager.PianoFile>> pendingPianoFiles;

	public StartupManager() {
		super("StartupManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		beginStartup();

		// Read only after beginStartup has built and enqueued its request. A step passed here
		// replaces currentStep for the callbacks that follow, not for the request already queued.
		StartupSteps restartStep = (StartupSteps) intent.getSerializableExtra("inpractice.StartupManager.STARTING_STEP");
		if (restartStep != null) {
			currentStep = restartStep;
		}
	}

	public void beginStartup() {
		// The window is 20 * 60 * 1000 = 1200000 ms. While lastSyncTime is still 0, the difference
		// is the whole clock value, so a sync always runs.
		if (System.currentTimeMillis() - lastSyncTime > 1000 * 60 * 20) {// 20 minute window for syncing again.
			ContentManager.resetSession();
			this.currentStep = StartupSteps.VersionCheck;
			pendingPianoFiles = PlayerPianoManager.rotateSessions();
			RequestManager.getInstance().enqueue(createRequest());
		} else {
			this.sendBroadcast(new Intent("inpractice.StartupManager.ACTION_SUCCESS"));
			stopSelf();
		}
	}

	public NetworkRequest createRequest() {
		Log.d("StartupManager", "getRequest: " + currentStep.toString());
		NetworkRequest request = null;
		switch (currentStep) {
			case VersionCheck:
				request = new MarketVersionRequest(this);
				break;
	
			case ApplicationVerification:
				request = new VerifyApplicationRequest(this);
				break;
	
			case GetUserState:
				request = new UserStateRequest(this);
				break;
	
			case UploadPlayerPiano:
				// Uploads whichever session id the Hashtable enumerates first. onResponse removes
				// the first key again, so the two match as long as the table is not changed in
				// between.
				String sessionId = pendingPianoFiles.keys().nextElement();
				// Stays empty if the package lookup throws.
				String versionName = "";
				try {
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (Exception e) {
				}
				request = new SubmitPlayerRequest(this, sessionId, "", versionName, PlayerPianoManager.encodeSessions(pendingPianoFiles.get(sessionId)));
				break;
	
			case GetAutoCompleteContent:
				
				request = new GetContentRequest(this, ContentManager.getAutoCompleteId());
				break;
				
			case GetCalculatorDatabase:
				
				// Flags any stored calculators with setUpdateIsNeeded before requesting fresh
				// data; the drug step below does the same for its reference.
				if (ContentManager.getCalculators(this) != null)
				{
					ContentManager.getCalculators(this).setUpdateIsNeeded();
				}
				
				request = new GetContentRequest(this, ContentManager.getCalculatorToolsId());
				break;
				
			case GetDrugDatabase:
				
				if (ContentManager.getDrugReference(this) != null)
				{
					ContentManager.getDrugReference(this).setUpdateIsNeeded();
				}
				
				request = new GetContentRequest(this, ContentManager.getDrugDatabaseId());
				break;
		}

		return request;
	}

	@Override
	public void onStatus(StatusLine status) {
		Log.d("StartupManager", "failedWithStatus: " + currentStep.toString());
		handleFailure();
	}

	@Override
	public void onError(Exception exception) {
		Log.d("StartupManager", "failedWithException: " + currentStep.toString());
		handleFailure();
	}
	
	private void handleFailure()
	{
		// Any other failing step ends the whole startup with ACTION_FAILURE. An upload failure
		// moves on to the next step and leaves that session in pendingPianoFiles.
		if (currentStep == StartupSteps.UploadPlayerPiano) { // a failed upload does not stop startup
			currentStep = nextStep();
			RequestManager.getInstance().enqueue(createRequest());
		} else {
			this.sendBroadcast(new Intent("inpractice.StartupManager.ACTION_FAILURE"));
			stopSelf();
		}
	}

	@Override
	public void onResponse(ResponseObject response) {
		boolean hasVersion;
		Log.d("StartupManager", "receivedResponse: " + currentStep.toString());
		
		// An error the server reports in Status follows the same path as a transport failure,
		// including the exception for uploads.
		if (response.Status.hasError())
		{
			Log.d(StartupManager.class.getSimpleName(), "Server error: " + response.Status.Code + " : " +  response.Status.Description + " : " +  response.Status.Message);
			handleFailure();
		}
		else
		{
			switch (currentStep) {
				case VersionCheck:
					hasVersion = true;
					MarketVersionRequest.MarketVersionResponseObject ro = (MarketVersionRequest.MarketVersionResponseObject) response;
					try {
						// Example: device 2.3.1 against web 2.4.0 first differs at part 1. Since 3
						// < 4, hasVersion becomes false and ACTION_APP_OUTDATED is broadcast.
						String[] fromWeb = ro.AppVersion.split("\\.");
						String[] fromDevice = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
						// the first differing part decides; equal versions count as current
						for (int part = 0; part < 3; part++) {
							int devicePart = Integer.parseInt(fromDevice[part]);
							int webPart = Integer.parseInt(fromWeb[part]);
							if (devicePart != webPart) {
								hasVersion = devicePart > webPart;
								break;
							}
						}
					} catch (Exception e) {
						// Fewer than three parts, a non-numeric part or a null version all throw,
						// and the app is then treated as current.
						hasVersion = true;
					}
					
					if (hasVersion)
					{
						currentStep = nextStep();
						RequestManager.getInstance().enqueue(createRequest());
					}
					else
					{
						this.sendBroadcast(new Intent("inpractice.StartupManager.ACTION_APP_OUTDATED"));
						stopSelf();
					}
					break;
		
				case ApplicationVerification:
					VerifyApplicationRequest.VerifyApplicationResponseObject appVerification = (VerifyApplicationRequest.VerifyApplicationResponseObject) response;
					ContentManager.saveVerification(this, appVerification);
									
					// The upgrade flag wins over a EULA URL, and either one ends startup with its
					// broadcast. Only when neither applies does the table-of-contents update start
					// and the chain go on.
					if (appVerification.InpBySpecialtyFlag) {
						this.sendBroadcast(new Intent("inpractice.StartupManager.ACTION_SHOW_UPGRADE"));
						stopSelf();
					}
					else if (appVerification.EulaUrl != null && appVerification.EulaUrl.length() > 0)
					{
						this.sendBroadcast(new Intent("inpractice.StartupManager.ACTION_SHOW_EULA"));
						stopSelf();
					}
					else
					{
						// Hands the verification to ContentManager as a started service, so the
						// table-of-contents update runs separately from the rest of this chain.
						Intent update = new Intent(this, ContentManager.class);
						update.setAction("inpractice.ContentManager.ACTION_UPDATE_TOC");
						update.putExtra("inpractice.VerifyApplicationResponseObject.EXTRA_APP_VERIFICATION", appVerification);
						startService(update);
						
						currentStep = nextStep();
						RequestManager.getInstance().enqueue(createRequest());
					}
					break;
		
				case GetUserState:
					UserStateRequest.UserStateResponseObject userState = (UserStateRequest.UserStateResponseObject) response;
					ArrayList<String> bookmarks = new ArrayList<String>();
					// Replaces the local bookmark list with the server's values;
					// userState.Bookmarks must be non-null here.
					for (TextHolder th : userState.Bookmarks) {
						bookmarks.add(th.value);
					}
					Bookmarks.saveBookmarks(this, bookmarks);
					// store updated time;
					lastSyncTime = System.currentTimeMillis();
					this.sendBroadcast(new Intent("inpractice.StartupManager.ACTION_SUCCESS"));
					stopSelf();
					break;
		
				case UploadPlayerPiano:
					// Each upload response removes the session just sent, both from the table and
					// through PlayerPianoManager.removeSession. The step advances only once the
					// table is empty. Example: with two sessions, two UploadPlayerPiano requests
					// go out before nextStep.
					if (pendingPianoFiles.size() > 0) {
						String sessionId = pendingPianoFiles.keys().nextElement();
						pendingPianoFiles.remove(sessionId);
						PlayerPianoManager.removeSession(this, sessionId);
		
						if (pendingPianoFiles.size() == 0) {
							currentStep = nextStep();
						}
					} else {
						currentStep = nextStep();
					}
					RequestManager.getInstance().enqueue(createRequest());
					break;
					
				case GetAutoCompleteContent:
					// Only the first manifest item's JsonContent is read.
					String rawAutoCompleteJson = ((GetContentRequest.GetContentResponseObject) response).ManifestItems.get(0).JsonContent;
					// Extracts the terms by text matching, not JSON parsing. The text between the
					// first SearchTerm":[" and the next "] is split on ",". Example:
					// {"SearchTerm":["a","b"]} gives a and b.
					String parseString = "SearchTerm\":[\"";
					int start = rawAutoCompleteJson.indexOf(parseString)+parseString.length();
					rawAutoCompleteJson = rawAutoCompleteJson.substring(start, rawAutoCompleteJson.indexOf("\"]", start));
					AppUtils.saveAutoCompleteStrings(this, rawAutoCompleteJson.split("\",\""));
					currentStep = nextStep();
					RequestManager.getInstance().enqueue(createRequest());
					break;
					
				case GetCalculatorDatabase:
					
					// The parsed object is flagged with setUpdateIsNeeded and saved in the
					// background under the same id used to request it; the drug step does the
					// same.
					Calculators calculators = (Calculators) AppUtils.parseJson(((GetContentRequest.GetContentResponseObject) response).ManifestItems.get(0).JsonContent, Calculators.class);
					calculators.setUpdateIsNeeded();
					AppUtils.saveObjectInBackground(this, ContentManager.getCalculatorToolsId(), calculators);
					
					currentStep = nextStep();
					RequestManager.getInstance().enqueue(createRequest());
					break;
					
				case GetDrugDatabase:
					
					DrugReference drugReference = (DrugReference) AppUtils.parseJson(((GetContentRequest.GetContentResponseObject) response).ManifestItems.get(0).JsonContent, DrugReference.class);
					drugReference.setUpdateIsNeeded();
					AppUtils.saveObjectInBackground(this, ContentManager.getDrugDatabaseId(), drugReference);
					
					currentStep = nextStep();
					RequestManager.getInstance().enqueue(createRequest());
					break;
					
				case PopupStep:
					// Leaving PopupStep also starts the table-of-contents update inside nextStep.
					currentStep = nextStep();
					RequestManager.getInstance().enqueue(createRequest());
					break;
			}
		}
	}

	/**
	 * Steps advance by enum ordinal, so the declared order of StartupSteps is the run order.
	 * PopupStep needs its own branch because it is the last constant; it starts the
	 * table-of-contents update with the stored verification and goes back to UploadPlayerPiano.
	 * Each content step is skipped when ContentManager reports its data as current. The checks
	 * follow declaration order, so several can be skipped in a row. Example: from
	 * UploadPlayerPiano, with autocomplete and drugs current but calculators outdated, next goes
	 * 3, 4, 5 and GetCalculatorDatabase is returned.
	 */
	private StartupSteps nextStep() {
		StartupSteps result = null;
		if (currentStep.ordinal() == StartupSteps.PopupStep.ordinal())
		{
			Intent update = new Intent(this, ContentManager.class);
			update.setAction("inpractice.ContentManager.ACTION_UPDATE_TOC");
			update.putExtra("inpractice.VerifyApplicationResponseObject.EXTRA_APP_VERIFICATION", ContentManager.getVerification());
			startService(update);
			
			result = StartupSteps.UploadPlayerPiano;
		}
		else
		{
			int next = currentStep.ordinal();
			next++;
	
			if (next == StartupSteps.GetAutoCompleteContent.ordinal()) {
				if (!ContentManager.isAutoCompleteOutdated(this))
					next++;
			}
			if (next == StartupSteps.GetDrugDatabase.ordinal()) {
				if (!ContentManager.isDrugReferenceOutdated(this))
					next++;
			}
			if (next == StartupSteps.GetCalculatorDatabase.ordinal()) {
				if (!ContentManager.isCalculatorsOutdated(this))
					next++;
			}
			result = StartupSteps.values()[next];
		}
		return result;
	}

	/**
	 * Covers all five actions this class broadcasts plus three table-of-contents actions, so one
	 * receiver can follow the whole startup.
	 */
	public static IntentFilter buildActionFilter() {
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("inpractice.StartupManager.ACTION_APP_OUTDATED");
		actionFilter.addAction("inpractice.StartupManager.ACTION_FAILURE");
		actionFilter.addAction("inpractice.StartupManager.ACTION_SHOW_EULA");
		actionFilter.addAction("inpractice.StartupManager.ACTION_SHOW_UPGRADE");
		actionFilter.addAction("inpractice.StartupManager.ACTION_SUCCESS");
		actionFilter.addAction("inpractice.ContentManager.ACTION_TOC_FAILURE");
		actionFilter.addAction("inpractice.String.ACTION_LOST_TOC");
		actionFilter.addAction("inpractice.ContentManager.ACTION_TOC_SUCCESS");
		return actionFilter;
	}

	/**
	 * nextStep relies on this declaration order; inserting or moving a constant changes the run
	 * sequence.
	 */
	public enum StartupSteps {
		VersionCheck, ApplicationVerification, UploadPlayerPiano, GetAutoCompleteContent, GetDrugDatabase, GetCalculatorDatabase, GetUserState, PopupStep
	}
}
