/*
 * Keeps up to four favourite contacts in the private "ContactStore" SharedPreferences. Each
 * contact is stored as Gson JSON under its own slot key, PREF_KEY_FAVOURITE_1 to
 * PREF_KEY_FAVOURITE_4. The slots are independent, and saving one never touches another. Loads
 * return null for an empty slot or JSON that fails to parse, so callers must check for null.
 */
package com.quanelix.row.calls.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanelix.row.calls.model2.FavouriteContact;
import com.google.gson.Gson;

/**
 * SharedPreferences store for the four favourite contacts, kept as JSON.
 */
public final class FavouriteStore {

    /**
     * This field is public, so other code can read or edit the slot keys directly.
     */
    public final SharedPreferences prefs;

    public FavouriteStore(Context context) {
        this.prefs = context.getSharedPreferences("ContactStore", Context.MODE_PRIVATE);
    }

    /* ── Typed convenience wrappers ── */

    public void saveFavourite1(FavouriteContact f) {
        String json = new Gson().toJson(f);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString("PREF_KEY_FAVOURITE_1", json).apply();
    }
    public void saveFavourite2(FavouriteContact f) {
        String json = new Gson().toJson(f);
        prefs.edit().putString("PREF_KEY_FAVOURITE_2", json).apply();
    }
    public void saveFavourite3(FavouriteContact f) {
        String json = new Gson().toJson(f);
        prefs.edit().putString("PREF_KEY_FAVOURITE_3", json).apply();
    }
    public void saveFavourite4(FavouriteContact f) {
        String json = new Gson().toJson(f);
        prefs.edit().putString("PREF_KEY_FAVOURITE_4", json).apply();
    }
    /**
     * Returns null when the slot was never saved or its JSON cannot be parsed into cls.
     */
    public FavouriteContact loadFavourite1(Class<FavouriteContact> cls) {
        String json = prefs.getString("PREF_KEY_FAVOURITE_1", null);
        Gson gson = new Gson();
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception ignored) {
            return null;
        }
    }
    /**
     * Same null rules as loadFavourite1, for slot 2.
     */
    public FavouriteContact loadFavourite2(Class<FavouriteContact> cls) {
        String json = prefs.getString("PREF_KEY_FAVOURITE_2", null);
        Gson gson = new Gson();
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception ignored) {
            return null;
        }
    }
    /**
     * Same null rules as loadFavourite1, for slot 3.
     */
    public FavouriteContact loadFavourite3(Class<FavouriteContact> cls) {
        String json = prefs.getString("PREF_KEY_FAVOURITE_3", null);
        Gson gson = new Gson();
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception ignored) {
            return null;
        }
    }
    /**
     * Same null rules as loadFavourite1, for slot 4.
     */
    public FavouriteContact loadFavourite4(Class<FavouriteContact> cls) {
        String json = prefs.getString("PREF_KEY_FAVOURITE_4", null);
        Gson gson = new Gson();
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception ignored) {
            return null;
        }
    }
}
