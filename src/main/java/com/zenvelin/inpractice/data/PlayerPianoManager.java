/*
 * Keeps usage-tracking entries for page views and bookmarks in sessions, each a list keyed by a
 * random UUID string, and saves the whole table through AppUtils under one fixed key. loadSessions
 * must run before any other call, since every method reads the static table. Each add method
 * appends to the current session and saves. rotateSessions hands back the existing sessions and
 * opens a new one, encodeSessions turns one session's entries into text lines, and removeSession
 * drops a session and saves.
 */
package com.zenvelin.inpractice.data;

import android.content.Context;
import android.util.Base64;

import com.zenvelin.inpractice.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public class PlayerPianoManager {
    /**
     * A single tracked action within a session. Encoded as Base64 JSON holding
     * the member, page, session and optional search ids.
     */
    public static class PianoFile implements Serializable {
		private static final long serialVersionUID = 5314938603932109121L;
		public String mMemberCentralID;
        public String mPagedID;
        public String mSearchID;
        public String mAction;
        public String mSessionID;

        /**
         * The session id is read from ContentManager when the entry is created, so each entry
         * keeps the session in effect at that moment.
         */
        public PianoFile(String mcId, String pageId, String action, String searchId) {
            mMemberCentralID = mcId;
            mPagedID = pageId;
            mAction = action;
            mSearchID = searchId;
            mSessionID = ContentManager.getSessionId();
        }

        /**
         * The action is left out of the JSON; encodeSessions writes it as a separate field beside
         * this text.
         */
        public String encode() {
        	JSONObject json = new JSONObject();
        	try {
            json.put("memberId", mMemberCentralID);
            json.put("pageId", mPagedID);
            json.put("sessionId", mSessionID);
            if (mSearchID!= null && mSearchID.length()>0)
				json.put("searchId", mSearchID);            
        	} catch (Exception e) {
        		e.printStackTrace();
			}
        	 // Base64.DEFAULT breaks its output into lines, so the newlines are stripped to keep
        	 // each entry on one line of encodeSessions output.
        	 return Base64.encodeToString(json.toString().getBytes(),Base64.DEFAULT).replace("\n", "");

        }
    }

    private static Hashtable <String, ArrayList<PianoFile>> sessions;
    /**
     * The session rotateSessions added last, which new entries go to. A Hashtable keeps no order,
     * so its last value is not the newest session.
     */
    private static ArrayList<PianoFile> current;

    /**
     * Reads the saved table only when none is in memory; if nothing was saved, it starts a table
     * with one empty session so that currentSession has a list to return.
     */
    public final static void loadSessions(Context context) {
        if (sessions == null) {
            sessions = (Hashtable<String, ArrayList<PianoFile>>) AppUtils
                    .loadObject(context, "zenvelin.inpractice.PlayerPianoManager");
        }
        if (sessions == null) {
            sessions = new Hashtable<String, ArrayList<PianoFile>>();
            sessions.put(UUID.randomUUID().toString(), new ArrayList<PianoFile>());
        }
    }
    
    /**
     * Until rotateSessions has run, this falls back to the last value the table yields.
     */
    private final static ArrayList<PianoFile> currentSession() {
        if (current != null)
            return current;
        Collection<ArrayList<PianoFile>> values = sessions.values();
        return (ArrayList<PianoFile>)values.toArray()[values.size() - 1];
    }

    public final static void addPageView(Context context, String pageId) {
        currentSession().add(new PianoFile(ContentManager.getMcId(), pageId, "Pageview", ContentManager.getSearchId()));
        // Saves the whole table, not just the new entry, under the key that loadSessions reads.
        AppUtils.saveObjectInBackground(context, "zenvelin.inpractice.PlayerPianoManager", sessions);
    }

    public final static void addBookmark(Context context, String pageId) {
        currentSession().add(new PianoFile(ContentManager.getMcId(), pageId, "BOOKMARKS", ContentManager.getSearchId()));
        AppUtils.saveObjectInBackground(context, "zenvelin.inpractice.PlayerPianoManager", sessions);
    }
 
    public final static void addBookmarkEntry(Context context, String pageId) {
        currentSession().add(new PianoFile(ContentManager.getMcId(), pageId, "BOOKMARKS", ContentManager.getSearchId()));
        AppUtils.saveObjectInBackground(context, "zenvelin.inpractice.PlayerPianoManager", sessions);
    }

    /**
     * The copy shares its lists with the table but lacks the new empty session, so the caller gets
     * every earlier session while later adds go to current. The old sessions stay in the table
     * until removeSession drops them, and nothing is saved here.
     */
    public final static Hashtable<String, ArrayList<PianoFile>> rotateSessions() {
        Hashtable<String, ArrayList<PianoFile>> returnSessions = new Hashtable<String, ArrayList<PianoFile>>(sessions);
        current = new ArrayList<PianoFile>();
        sessions.put(UUID.randomUUID().toString(), current);
        return returnSessions;
    }

    public final static void removeSession(Context context, String key) {
        sessions.remove(key);
        AppUtils.saveObjectInBackground(context, "zenvelin.inpractice.PlayerPianoManager", sessions);
    }

    public static String encodeSessions(ArrayList<PianoFile> sessionEntries) {
        String memberCentralId = ContentManager.getLocalUserId();
        String timestamp = "" + Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        // Whole hours from the raw offset, which ignores daylight saving; for example 19800000 ms
        // gives 5 and -18000000 gives -5.
        String timezoneOffset = "" + (TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60);
        String myBuildString = "";
        for (PianoFile entry: sessionEntries) {
            // One line per entry in the form "timestamp offset userId action base64", all with the
            // same timestamp; an empty list gives "".
            String line = myBuildString + timestamp + " " + timezoneOffset + " " + memberCentralId + " " + entry.mAction + " " + entry.encode();
            myBuildString = line + "\n";
        }

        return myBuildString;
    }
}
