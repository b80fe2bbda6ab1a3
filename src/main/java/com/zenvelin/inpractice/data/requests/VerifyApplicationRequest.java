/*
 * Builds the request that posts the app's stored identifiers and the device clock to the
 * InpMobile_VerifyApplication endpoint, and names the container class its reply is parsed into.
 * The constructor sets the listener, the endpoint and the JSON body, so the request is complete
 * before it is enqueued. The nested container hands its single result field to callers through
 * getResponse, and that result holds the URLs, texts, content items and subscriptions sent back.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ContentItem;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.SubscriptionObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class VerifyApplicationRequest extends NetworkRequest
{
	public static class VerifyApplicationObject extends ResponseContainer
	{
		public VerifyApplicationResponseObject InpMobile_VerifyApplicationResult;

		@Override
		public ResponseObject getResponse()
		{
			// The result field is the container's only payload, and callers reach it through the
			// generic ResponseObject type.
			return InpMobile_VerifyApplicationResult;
		}
	}

	public static class VerifyApplicationResponseObject extends ResponseObject
	{
		/**
		 * A fixed serialVersionUID keeps the serialized form's version id stable when fields here
		 * change.
		 */
		private static final long serialVersionUID = 1118166541051977622L;

		public String GetMostFromApp;
		public String ProviderIntroText;
		public String SupporterIntroText;
		public String ForgotPasswordUrl;
		public String DrugInteractionUrl;
		public String PubMedBaseUrl;
		public String MoreInfoUrl;
		public String EulaUrl;
		public String MyFolderUrl;
		public String MyCmeUrl;
		public String MySubcriptionsUrl;
		public String TestUrl;
		public String ProductionUrl;
		public String ToolsIndexUrl;
		public String ClinicalTrialBaseUrl;
		public ContentItem DrugDatabase;
		public ContentItem CalculatorTools;
		public ContentItem AutoComplete;
		public String InpBySpecialtyMessage;
		public boolean InpBySpecialtyFlag;
		public ArrayList<SubscriptionObject> SubscriptionObject;
		public String DrugsContentFileSize;
		public String CalculatorFileSize;
		public String PocEvaluation;
		public String MobileAboutUs;
		public String MobileInformation;
		public String DrugCopyRights;
		public String RedirectUrl;
	}

	public VerifyApplicationRequest(RequestListener listener)
	{
		this.listener = listener;
		this.endpoint = "InpMobile_VerifyApplication";

		JSONObject object = new JSONObject();

		try
		{
			object.put("McId", ContentManager.getMcId());
			object.put("sessionId", ContentManager.getSessionId());
			object.put("LocalId", ContentManager.getLocalUserId());
			// getTimeInMillis returns epoch milliseconds, so the UTC zone passed here does not
			// change the value sent.
			object.put("CurrentDateTime", Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
			// Integer division cuts the raw offset to whole hours, and the raw offset leaves out
			// daylight saving: 19800000 ms gives 5, and -12600000 ms gives -3.
			object.put("Timeoffset", Calendar.getInstance().getTimeZone().getRawOffset() / 1000 / 60 / 60);
		}
		catch (Exception ex)
		{
			// If a put fails, the body still holds the keys that were added before the failure.
			ex.printStackTrace();
		}

		this.body = object.toString();
	}

	@Override
	public Class getResponseType()
	{
		return VerifyApplicationObject.class;
	}
}
