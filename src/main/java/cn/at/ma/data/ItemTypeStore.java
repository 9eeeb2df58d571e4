/*
 * Builds one store of post types lazily and keeps it for every caller. The first getInstance()
 * fills it from the answer cached in AppPrefs, and save() swaps in a store built from a fresh
 * array. load() fills parallel arrays: index i means the same type in every array, and [i][j] is
 * subtype j of that type.
 */
package cn.at.ma.data;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.at.ma.util.AppPrefs;

/**
 * Post types and their subtypes as the server's /itemtype lists them (one wheel each in
 * TypeChooseActivity). ConfigUpdater hands the answer's array to save(); between runs the array
 * is read back from AppPrefs.getItemType(), where ConfigUpdater keeps the whole answer.
 * Array form: [{"tid":1,"name":"...","desc":"...","subs":[{"sid":101,"name":"...","desc":"..."}, ...]}, ...]
 * ("desc" optional: a type's summary, a subtype's description).
 */
public final class ItemTypeStore {

    /**
     * Stays null until the first getInstance() or save().
     */
    private static ItemTypeStore instance = null;

    /**
     * The empty arrays stand until a load succeeds, so readers never meet null arrays.
     */
    public String[] typeNames = new String[0];
    public Integer[] typeIds = new Integer[0];
    public String[][] subtypeNames = new String[0][];
    public Integer[][] subtypeIds = new Integer[0][];
    public String[] typeSummaries = new String[0];
    public String[][] subtypeDescriptions = new String[0][];

    /**
     * The instance is set before parsing, so a cache that fails to parse leaves an empty store,
     * and later calls do not try again.
     */
    public static synchronized ItemTypeStore getInstance() {
        if (instance == null) {
            instance = new ItemTypeStore();
            try {
                String cached = AppPrefs.getItemType();
                if (cached != null && cached.length() > 0) {
                    // The cached object holds the array under "INTERNAL_JSONARRAY"; if that key is
                    // missing, load() gets null and the store stays empty.
                    instance.load(new JSONObject(cached).optJSONArray("INTERNAL_JSONARRAY"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static synchronized void save(JSONArray array) {
        // The new store is filled first and then swapped in, so a store already handed out keeps
        // its old arrays unchanged.
        ItemTypeStore store = new ItemTypeStore();
        store.load(array);
        instance = store;
    }

    private void load(JSONArray array) {
        // A null array keeps the empty defaults.
        if (array == null) {
            return;
        }
        int n = array.length();
        typeNames = new String[n];
        typeIds = new Integer[n];
        subtypeNames = new String[n][];
        subtypeIds = new Integer[n][];
        typeSummaries = new String[n];
        subtypeDescriptions = new String[n][];
        for (int i = 0; i < n; i++) {
            JSONObject type = array.optJSONObject(i);
            // An entry that is not an object still takes its slot, with tid 0 and empty strings,
            // so the arrays stay aligned.
            if (type == null) {
                type = new JSONObject();
            }
            typeIds[i] = type.optInt("tid");
            typeNames[i] = type.optString("name");
            typeSummaries[i] = type.optString("desc");
            JSONArray subs = type.optJSONArray("subs");
            // A type without "subs" gets zero-length subtype arrays, never null.
            int m = subs == null ? 0 : subs.length();
            subtypeNames[i] = new String[m];
            subtypeIds[i] = new Integer[m];
            subtypeDescriptions[i] = new String[m];
            for (int j = 0; j < m; j++) {
                JSONObject sub = subs.optJSONObject(j);
                if (sub == null) {
                    sub = new JSONObject();
                }
                subtypeIds[i][j] = sub.optInt("sid");
                subtypeNames[i][j] = sub.optString("name");
                subtypeDescriptions[i][j] = sub.optString("desc");
            }
        }
    }
}
