/*
 * Static helpers shared across the app: cached app identifiers, serialized files in internal
 * storage, one private preferences file, date strings in one fixed pattern, screen and navigation
 * helpers, a connectivity check and lenient JSON binding. initialize stores identifiers in static
 * fields that the getters read, so it has to run first. Objects written by saveObjectInBackground
 * (through SerializeRunnable), read by loadObject or removed by deleteFile all have their names
 * upper-cased, so one name maps to one file. The auto-complete list uses its own fixed file name
 * and an in-memory cache. Most failures are printed or swallowed and turned into a null, zero,
 * false or unchanged value rather than thrown.
 */
package com.zenvelin.inpractice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.widget.TextView;

import com.zenvelin.inpractice.activities.HomeActivity;
import com.zenvelin.inpractice.data.ContentManager;
import com.zenvelin.inpractice.fragments.Resources;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * Set by initialize; each stays null until it has run.
     */
    private static String packageName;
    private static String appId;
    private static String productId;
    /**
     * Shared cache for the auto-complete list. Null means it is not loaded yet or the last load
     * found nothing, so the next load tries the disk again.
     */
    private static String[] autoCompleteStrings;

    /**
     * Must run before the three getters below, which otherwise return null.
     */
    public static void initialize(Context context) {
        packageName = context.getPackageName();
        appId = context.getString(R.string.network_app_id);
        productId = context.getString(R.string.network_product_id);
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getProductId() {
        return productId;
    }

    /**
     * File.lastModified gives 0 when the file does not exist, so 0 means no list has been saved
     * yet.
     */
    public static long getAutoCompleteLastModified(Context context) {
        return new File(context.getFilesDir(), "auto.complete.strings").lastModified();
    }

    /**
     * Returns null when the file is missing or cannot be read as a String array. Callers receive
     * the cached array field itself.
     */
    public static String[] loadAutoCompleteStrings(Context context) {
        // Loaded from disk only once, then served from memory
        if (autoCompleteStrings == null) {
            File autoCompleteFile = new File(context.getFilesDir(), "auto.complete.strings");
            if (autoCompleteFile.exists()) {
                try (FileInputStream fis = new FileInputStream(autoCompleteFile);
                        ObjectInputStream ois = new ObjectInputStream(fis)) {
                    autoCompleteStrings = (String[]) ois.readObject();
                } catch (Exception e) {
                    // A failed read leaves the cache null, so the next call retries the file.
                    e.printStackTrace();
                }
            }
        }
        return autoCompleteStrings;
    }

    public static void saveAutoCompleteStrings(Context context, String[] strings) {
        try {
            File autoCompleteFile = new File(context.getFilesDir(), "auto.complete.strings");
            try (FileOutputStream fos = new FileOutputStream(autoCompleteFile);
                    ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(strings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is updated even when the write failed. This process then sees the new list
        // while the file may still hold the older one.
        autoCompleteStrings = strings;
    }

    /**
     * Returns false both when the file is absent and when deletion fails. The name is upper-cased
     * to match SerializeRunnable and loadObject.
     */
    public static final boolean deleteFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName.toUpperCase());
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Each call starts its own thread and returns at once. Two saves under one name may finish in
     * either order, and a loadObject right after may still see the previous contents.
     */
    public static final void saveObjectInBackground(Context context, String fileName, Serializable object) {
        new Thread(new SerializeRunnable(context, fileName, object)).start();
    }

    public static final boolean getBooleanPreference(Context context, String preference) {
        // All preferences share one private file. A missing key reads as false, or 0 for
        // ints.
        return context.getSharedPreferences("zenvelin.inpractice.SHARED_PREF_NAME", Context.MODE_PRIVATE).getBoolean(preference, false);
    }

    public static final void setBooleanPreference(Context context, String preference, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("zenvelin.inpractice.SHARED_PREF_NAME", Context.MODE_PRIVATE).edit();
        editor.putBoolean(preference, value);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public static final int getIntPreference(Context context, String preference) {
        return context.getSharedPreferences("zenvelin.inpractice.SHARED_PREF_NAME", Context.MODE_PRIVATE).getInt(preference, 0);
    }

    public static final void setIntPreference(Context context, String preference, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("zenvelin.inpractice.SHARED_PREF_NAME", Context.MODE_PRIVATE).edit();
        editor.putInt(preference, value);
        editor.commit();
    }

    /**
     * Returns null for a null context or name, a missing file, or any read or deserialization
     * failure. The failure is swallowed without a trace, and the caller must cast the result.
     */
    public static final Object loadObject(Context context, String fileName) {
        if (!(context == null || fileName == null)) {
            File file = new File(context.getFilesDir(), fileName.toUpperCase());
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file);
                        ObjectInputStream ois = new ObjectInputStream(fis)) {
                    return ois.readObject();
                } catch (Exception e) {
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static final void setScreenOrientation(Activity activity, boolean isFullscreen) {
        // Tablets follow the sensor freely, phones stay in portrait
        if (activity.getResources().getBoolean(R.bool.isTablet)) {
            // isFullscreen does not affect the choice.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // Sensor portrait turns to either portrait direction.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * A null string shows as empty text instead of reaching Html.fromHtml.
     */
    public static final void setHtmlText(TextView textView, String htmlText) {
        if (htmlText == null) {
            textView.setText("");
        } else {
            textView.setText(Html.fromHtml(htmlText));
        }
    }

    public static final void openPage(HomeActivity activity, String url) {
        activity.openContentPage(url, false, true);
    }

    public static final void openUrl(Context context, String url) {
        // Any failure is printed and ignored, such as a null url, no app that handles the link, or
        // starting from a non-Activity context without a new-task flag.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resource must not be null, since switching on a null enum throws. The header is refreshed
     * for every value, so a value with no case ends after only that refresh.
     */
    public static final void openResourceSection(HomeActivity activity, Resources resource) {
        activity.refreshHeader();
        switch (resource) {
            case Guidelines:
                activity.showGuidelines(null);
                return;
            case PubMed:
                activity.showSearchOption(R.id.pubmedLayout);
                // new Handler() binds to the calling thread's Looper, so this needs a thread that
                // has one, normally the UI thread. The runnable runs 150 ms after the search
                // layout is shown.
                new Handler().postDelayed(new PubMedShowSearchRunnable(activity), 150L);
                return;
            case ClinicalTrials:
                activity.showSearchOption(R.id.clinicalTrialsLayout);
                new Handler().postDelayed(new ClinicalTrialsShowSearchRunnable(activity), 150L);
                return;
            case DecisionTools:
                activity.openWebPage(ContentManager.getToolsIndexUrl(), true, true, true);
                return;
            case Specialties:
                activity.showSpecialties();
                return;
            case Calculators:
                activity.showCalculators();
                return;
            case DrugReference:
                activity.showDrugReference();
                return;
            default:
                return;
        }
    }

    /**
     * All four date helpers use MM/dd/yyyy kk:mm:ss in the US locale, where kk is the hour from 1
     * to 24, so formatting midnight writes 24 rather than 00. On a bad or null string this returns
     * the epoch, Date(0).
     */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy kk:mm:ss", Locale.US).parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            return new Date(0);
        }
    }

    /**
     * Parses the full timestamp and keeps only its date part. If parsing fails, the input comes
     * back unchanged.
     */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new SimpleDateFormat("MM/dd/yyyy kk:mm:ss", Locale.US).parse(date));
        } catch (Exception e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Gives 0 on failure, the same instant that parseDate falls back to.
     */
    public static long parseTimestamp(String timestamp) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy kk:mm:ss", Locale.US).parse(timestamp).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatTimestamp(long timestamp) {
        return new SimpleDateFormat("MM/dd/yyyy kk:mm:ss", Locale.US).format(new Date(timestamp));
    }

    /**
     * Only mobile and Wi-Fi are checked, mobile first. Any other network type, a missing service
     * or an exception counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unknown JSON fields are skipped, and JSON arrays bound to untyped targets become Object[]
     * instead of List. Malformed input or a mismatched type gives null, so the caller must cast
     * and check.
     */
    public static Object parseJson(String json, Class<?> type) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY, true);
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
