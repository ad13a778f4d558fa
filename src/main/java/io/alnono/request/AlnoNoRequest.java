/*
 * Constructing an instance is the request: the constructor builds a form, signs it and posts it to
 * domain + "/dis/download_api". It reads the app key from manifest meta-data and the stored
 * install id from the "config" preferences. It then picks the action, reply class and callback
 * from the name, and appends the versions and the token last. The static helpers keep the install
 * id and unsent statistics records in SharedPreferences; SendingFailureDomainCallback reads
 * client.context, appKey and apiVersionNo from an instance.
 */
package io.alnono.request;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.project.codeinstallsdk.inter.ConfigCallBack;
import com.project.codeinstallsdk.model.ConfigInfo;
import com.project.codeinstallsdk.model.Transfer;

import io.alnono.http.HttpRequest;
import io.alnono.response.LivelyResponse;
import io.alnono.util.MapUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the vendor's server, sent at once; a name that is no action is a wake-up URI.
 */
public class AlnoNoRequest {
    // The vendor's server; tests and the example point it at the stand-in.
    public static String domain = "https://api.vendor.example";
    /**
     * Kept so that helpers such as handleInstallId and saveFailureToFile can reach its preferences
     * later.
     */
    public Context context;
    /**
     * Both stay "" when the context is null or the lookup fails, and they are sent that way.
     */
    public String appKey = "";
    public String installId = "";
    /**
     * The device's SDK level as text, e.g. "34", sent as api_version_no.
     */
    public String apiVersionNo = String.valueOf(Build.VERSION.SDK_INT);

    /**
     * Without a callback, a reply is dropped unless the chosen branch installs its own callback.
     */
    public AlnoNoRequest(Context context, String name) {
        this(context, name, null);
    }

    public AlnoNoRequest(Context context, String name, final ConfigCallBack callBack) {
        this.context = context;
        if (context != null) {
            try {
                // A missing meta-data bundle or an unknown package throws and lands in the catch,
                // leaving appKey as ""; a bundle without the key also gives "".
                appKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("ALNONO_APPKEY", "");
            } catch (Exception e) {
                Log.e("dfdsfd", "no ALNONO_APPKEY ::" + e.getMessage());
            }
            // The same file and key that handleInstallId writes, so a saved id is reused on later
            // requests.
            installId = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("config", "");
        }
        // Default Gson target; the get_config, register and wake-up replies are read as Transfer.
        Class cls = Transfer.class;
        // Default handling: success forwards the Transfer to the caller, and failure is only
        // logged, with no retry or saving.
        HttpRequest.Callback callback = new HttpRequest.Callback() {
            @Override
            public void onSuccess(Object obj) {
                if (callBack != null) {
                    callBack.onResponse((Transfer) obj);
                }
            }

            @Override
            public void onFailure(int i, Exception exc) {
                Log.e("dfdsfd", "request error ::" + i + "::" + exc.getMessage());
            }
        };
        // Each branch below sets "action" again, which keeps its first place in the map.
        Map map = MapUtils.newMap();
        map.put("action", "wakeup");
        map.put("app_key", appKey);
        map.put("install_id", installId);
        if (name.equals("Installation_with_parameters")) {
            map.put("action", "install");
            cls = ConfigInfo.class;
            // Install replies are parsed as ConfigInfo and go to InstallIdCallback along with the
            // request name, key and action.
            callback = new InstallIdCallback(this, name, appKey, "install");
        } else if (name.equals("Get_config")) {
            map.put("action", "get_config");
        } else if (name.equals("register")) {
            map.put("action", "register");
        } else if (name.equals("statistics")) {
            // Saved records leave storage here, so from now on they exist only in this map until a
            // callback saves them again.
            LinkedHashMap records = recordFailure(this, context, "SendingFailure", "recordSendingFailure");
            // This event is added under the current time in milliseconds, next to any records
            // carried over.
            records.put(String.valueOf(System.currentTimeMillis()), "statistics");
            map.put("action", "lively");
            map.put("event", name);
            map.put("records", new Gson().toJson(records));
            cls = LivelyResponse.class;
            // The callback gets the records map itself and a tag chosen by SDK level: 35 and above
            // gives "thirtyfive".
            callback = new SendingFailureCallback(this, records, Build.VERSION.SDK_INT >= 35 ? "thirtyfive" : "beforethirtyfive", appKey, name);
        } else {
            // Any other name is treated as a link: it is sent as scheme, and the action stays
            // "wakeup".
            map.put("scheme", name);
        }
        map.put("sdk_version_no", "1.5.0");
        map.put("api_version_no", apiVersionNo);
        // Added last, so the token is never part of its own hash; every earlier field is covered.
        map.put("token", createToken(map));
        HttpRequest.send("POST", domain + "/dis/download_api", map, cls, callback);
    }

    /**
     * Hashes the raw, unencoded "key=value" pairs joined by "&" in map order, e.g.
     * "action=register&app_key=k&install_id=&sdk_version_no=1.5.0&api_version_no=34". Any change
     * to field order changes the token.
     */
    public String createToken(Map map) {
        String text = "";
        for (Object key : map.keySet()) {
            text += (text.isEmpty() ? "" : "&") + key + "=" + map.get(key);
        }
        try {
            // %032x restores the leading zeros that BigInteger drops, so the hex is always 32
            // characters.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity. A context that is not a wrapper
     * ends the loop, and null is returned.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void handleInstallId(AlnoNoRequest client) {
        // apply() updates the in-memory value at once and writes to disk later, so the next
        // constructor sees the id.
        client.context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("config", client.installId).apply();
    }

    // The records saved in the file leave it here, as they are being sent now.
    public static LinkedHashMap recordFailure(AlnoNoRequest client, Context context, String file, String key) {
        // Records are stored as one JSON object under the key; a missing key reads as "{}", which
        // gives an empty map.
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        LinkedHashMap records = new Gson().fromJson(preferences.getString(key, "{}"), LinkedHashMap.class);
        // Removed before sending; if the send fails, saveFailureToFile puts them back.
        preferences.edit().remove(key).apply();
        return records;
    }

    public static void saveFailureToFile(AlnoNoRequest client, Context context, String file, String key, LinkedHashMap records) {
        // Replaces whatever is stored under the key with this map as JSON, e.g.
        // {"1":"statistics"}.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, new Gson().toJson(records)).apply();
    }
}
