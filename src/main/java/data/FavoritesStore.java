/*
 * Keeps the favourite stop ids as one comma-joined string under "favstops". Each change reads the
 * string back into a list, alters it and writes the whole list again, so instances from
 * getInstance share state only through the preferences file. For example, adding stops 59, 1 and
 * 44 stores "59,1,44".
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrolia.minibus.model.Stop;

import java.util.ArrayList;

/**
 * The favourite stops: their ids, in the order they were added, kept in "MBPrefsFile".
 */
public class FavoritesStore {
    private final SharedPreferences prefs;

    private FavoritesStore(Context context) {
        prefs = context.getSharedPreferences("MBPrefsFile", Context.MODE_PRIVATE);
    }

    public static FavoritesStore getInstance(Context context) {
        return new FavoritesStore(context);
    }

    public ArrayList<Integer> getFavoriteIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        // An empty or missing value splits to no ids; a part that is not a number throws
        // NumberFormatException.
        for (String id : TextUtils.split(prefs.getString("favstops", ""), ",")) {
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    private void save(ArrayList<Integer> ids) {
        prefs.edit().putString("favstops", TextUtils.join(",", ids)).apply();
    }

    public int getCount() {
        return getFavoriteIds().size();
    }

    public boolean isFavorite(Stop stop) {
        return getFavoriteIds().contains(stop.getId());
    }

    public void addFavorite(Stop stop) {
        ArrayList<Integer> ids = getFavoriteIds();
        // Duplicates are skipped, so each id is stored at most once and keeps its first position.
        if (!ids.contains(stop.getId())) {
            ids.add(stop.getId());
            save(ids);
        }
    }

    public void removeFavorite(Stop stop) {
        ArrayList<Integer> ids = getFavoriteIds();
        // The boxed argument selects remove(Object), so the id is removed by value and not taken
        // as an index; an absent id leaves the list as it was.
        ids.remove(Integer.valueOf(stop.getId()));
        save(ids);
    }

    public void removeAll() {
        save(new ArrayList<>());
    }
}
