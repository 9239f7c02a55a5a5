/*
 * Keeps DRM offline key set ids in the private OfflineKeys preferences, so the id stored for a
 * given session key can be read back until it expires. Each entry is named by the Base64 of the
 * session key and holds a JSON OfflineKeySet with the AES-encrypted id and an expiry time. Loading
 * returns null for missing, expired or unreadable entries, and cleanUpOfflineKeys deletes the
 * expired ones. Failures are logged and swallowed rather than thrown.
 */
package com.caldelio.player.player.exo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class OfflineKeyManager {

    private static final String TAG = OfflineKeyManager.class.getName();

    /**
     * Stays null if the preferences cannot be opened; store and load then fail inside their own
     * try blocks.
     */
    private SharedPreferences mCacheKeys = null;
    /**
     * Built on first use by generateKey and reused afterwards.
     */
    private SecretKey mSecretKey;

    public OfflineKeyManager(Context context) {
        try {
            mCacheKeys = context.getSharedPreferences("OfflineKeys", Context.MODE_PRIVATE);
        } catch (Exception e) {
            Log.d(TAG, "fail to load offline keys", e);
        }
    }

    public void storeKeySetId(byte[] sessionKey, byte[] keySetId, Pair<Long, Long> validity) {
        // Without validity nothing is written, so a load for that session key finds no new entry.
        if (validity == null) {
            //no validity information for keySetId, discard.
            return;
        }

        try {
            // NO_WRAP keeps the name on one line with no trailing newline, so store and load
            // derive the same name.
            String hashKey = Base64.encodeToString(sessionKey, Base64.NO_WRAP);

            OfflineKeySet offlineKeySet = new OfflineKeySet(validity, encrypt(keySetId));
            Gson gson = new Gson();
            String value = gson.toJson(offlineKeySet);

            Log.d(TAG, "storeKeySetId expiry " + new Date(offlineKeySet.expireTimeStamp));
            // apply() writes to disk asynchronously, but the in-memory preferences hold the new
            // value at once.
            mCacheKeys.edit().putString(hashKey, value).apply();
        } catch (Exception e) {
            Log.e(TAG, "fail to save drm key", e);
        }
    }

    public byte[] loadKeySetId(byte[] sessionKey) {
        try {
            String hashKey = Base64.encodeToString(sessionKey, Base64.NO_WRAP);

            String value = mCacheKeys.getString(hashKey, null);
            if (value == null) {
                return null;
            }

            Gson gson = new Gson();
            OfflineKeySet offlineKeySet = gson.fromJson(value, OfflineKeySet.class);
            // Expired entries read as absent here but stay stored until cleanUpOfflineKeys removes
            // them.
            if (offlineKeySet == null || offlineKeySet.isExpired()) {
                return null;
            }

            Log.d(TAG, "loadKeySetId expiry " + new Date(offlineKeySet.expireTimeStamp));
            // decrypt returns null on failure, so a corrupt entry also reads as absent.
            return decrypt(offlineKeySet.encryptedKeySetId);
        } catch (Exception e) {
            Log.e(TAG, "fail to load drm key", e);
            return null;
        }
    }

    public void cleanUpOfflineKeys() {
        try {
            Gson gson = new Gson();
            Map<String, ?> all = mCacheKeys.getAll();
            ArrayList<String> keyToDelete = new ArrayList<>();

            for (Map.Entry<String, ?> entry : all.entrySet()) {
                // A non-string value makes this cast throw, and any cast or parse failure lands in
                // the catch, which clears the whole store.
                String value = (String) entry.getValue();
                if (value == null) {
                    continue;
                }

                OfflineKeySet offlineKeySet = gson.fromJson(value, OfflineKeySet.class);
                if (offlineKeySet.isExpired()) {
                    keyToDelete.add(entry.getKey());
                }
            }
            
            if (keyToDelete.size() > 0) {
                Log.e(TAG, "cleaning up " + keyToDelete.size() + " drm keys");
                for (String key : keyToDelete) {
                    // Each removal is its own edit and apply.
                    mCacheKeys.edit().remove(key).apply();
                }
            } else {
                Log.e(TAG, "no expired drm keys found");
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to cleanup old drm keys", e);
            //in case of error, reset cache.
            mCacheKeys.edit().clear().apply();
        }
    }

    public SecretKey generateKey() {
        // Caches the key spec on first call so encrypt and decrypt share one key object.
        if (mSecretKey != null) {
            return mSecretKey;
        }
        final String key = "YOUR_AES_KEY_PLACEHOLDER_32BYTES";
        mSecretKey = new SecretKeySpec(key.getBytes(), "AES");
        return mSecretKey;
    }

    private byte[] encrypt(byte[] data) {
        try {
            // Same transformation as decrypt, so stored ids can be read back; failures return null
            // instead of throwing.
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, generateKey());
            return c.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "fail to encrypt String " + data, e);
        }
        return null;
    }

    private byte[] decrypt(byte[] encryptedData) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, generateKey());
            return c.doFinal(encryptedData);
        } catch (Exception e) {
            Log.e(TAG, "fail to descrypt String " + encryptedData, e);
        }
        return null;
    }

    public class OfflineKeySet {
        public byte[] encryptedKeySetId;
        public long expireTimeStamp;

        public OfflineKeySet(Pair<Long, Long> validity, byte[] encryptedKeySetId) {
            // Expiry is the shorter of the two validity values, in seconds, less one hour.
            // Example: (86,400, 7,200) gives now + 7,200 s - 3,600 s, one hour from now; any
            // validity under 3,600 s yields an entry that is already expired.
            this.expireTimeStamp = System.currentTimeMillis() +
                    TimeUnit.SECONDS.toMillis(Math.min(validity.first, validity.second)) -
                    TimeUnit.MINUTES.toMillis(60);
            this.encryptedKeySetId = encryptedKeySetId;
        }

        boolean isExpired() {
            // Expired only strictly after the expiry time.
            return System.currentTimeMillis() > this.expireTimeStamp;
        }
    }
}
