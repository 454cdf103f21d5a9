// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served):
// com.google.firebase.remoteconfig.FirebaseRemoteConfig with the calls the app makes
// (getInstance, setConfigSettingsAsync, fetchAndActivate, getString), through the served
// com.google.android.gms.tasks Task API.
//
// The "server" is a local JSON file named by the system property "remote.config.file": one JSON
// object whose keys are the parameter keys; a string value is served as it is, an object, array,
// number or boolean as its JSON text. A fetch reads the file (at most once per minimum fetch
// interval, like Firebase's throttle; reset() clears that), activation makes the fetched values
// the ones getString returns. With no file set, or a file that cannot be read, the fetch task
// fails and the active values stay as they were.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    /** The system property that names the JSON file the stand-in serves. */
    public static final String CONFIG_FILE_PROPERTY = "remote.config.file";
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private long lastFetchTimeMillis;
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Test hook: forgets the instance, its fetched and active values and the fetch throttle. */
    public static synchronized void reset() {
        instance = null;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    /** Fetches (or keeps the values fetched within the minimum interval) and activates them. */
    public Task<Boolean> fetchAndActivate() {
        try {
            synchronized (this) {
                long now = System.currentTimeMillis();
                long intervalMillis = settings.getMinimumFetchIntervalInSeconds() * 1000L;
                if (fetched == null || now - lastFetchTimeMillis >= intervalMillis) {
                    fetched = readConfigFile();
                    lastFetchTimeMillis = now;
                    Log.i(TAG, "fetched " + fetched.size() + " parameters from " + System.getProperty(CONFIG_FILE_PROPERTY));
                }
                boolean changed = !fetched.equals(active);
                active.clear();
                active.putAll(fetched);
                return Tasks.forResult(changed);
            }
        } catch (Exception e) {
            Log.w(TAG, "fetch failed: " + e);
            return Tasks.forException(e);
        }
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    private static Map<String, String> readConfigFile() throws Exception {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IOException("No remote config file: the system property " + CONFIG_FILE_PROPERTY + " is not set");
        }
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        JSONObject json = new JSONObject(text);
        Map<String, String> values = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            values.put(key, value instanceof String ? (String) value : String.valueOf(value));
        }
        return values;
    }
}
