/*
 * Builds a paged InpMobile_GetWhatsNew query in one of two modes, chosen by the constructor: by
 * member id, or by product, textbook and chapter. Each mode writes all six keys and sets the
 * unused ids to empty strings, so the body always has the same shape. StartAt and NumberOfItems
 * page through the results, and the reply unwraps to a list of WhatsNewObject items.
 */
package com.zenvelin.inpractice.data.requests;

import com.zenvelin.inpractice.data.NetworkRequest;
import com.zenvelin.inpractice.data.RequestListener;
import com.zenvelin.inpractice.data.objects.ResponseContainer;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.objects.WhatsNewObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetWhatsNewRequest extends NetworkRequest {

	/**
	 * Member mode fills only MemberId. For example, start 20 and limit 10 asks for ten items
	 * beginning at position 20.
	 */
	public GetWhatsNewRequest(RequestListener listener, String memberId, int start, int limit) {
		this.listener = listener;
		
		endpoint = "InpMobile_GetWhatsNew";
		
		JSONObject json = new JSONObject();
		try {
			json.put("MemberId", memberId);
			json.put("ProductId", "");
			json.put("TextbookId", "");
			json.put("ChapterId", "");
			json.put("StartAt", start);
			json.put("NumberOfItems", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		body = json.toString();
		
	}
	
	/**
	 * Content mode leaves MemberId empty and sends the three content ids as given.
	 */
	public GetWhatsNewRequest(RequestListener listener, String productId, 
			String textbookId, String chapterId, int start, int limit) {
		this.listener = listener;
		
		endpoint = "InpMobile_GetWhatsNew";
		
		JSONObject json = new JSONObject();
		try {
			json.put("MemberId", "");
			json.put("ProductId", productId);
			json.put("TextbookId", textbookId);
			json.put("ChapterId", chapterId);
			json.put("StartAt", start);
			json.put("NumberOfItems", limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		body = json.toString();
	}

	@Override
	public Class getResponseType() {
		return GetWhatsNewObject.class;
	}
	
	public static class GetWhatsNewObject extends ResponseContainer {
		public GetWhatsNewResponseObject InpMobile_GetWhatsNewResult;

		@Override
		public ResponseObject getResponse() {
			return InpMobile_GetWhatsNewResult;
		}
	}
	
	public static class GetWhatsNewResponseObject extends ResponseObject {
		private static final long serialVersionUID = 6982039050403749101L;
		public ArrayList<WhatsNewObject> Items;
	}

}
