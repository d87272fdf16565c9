/*
 * One process-wide SearchState, obtained through getInstance and filled by load from a topic
 * reply. load replaces each field from the JSON; app_id and url keep their current values when
 * absent, while the other scalars reset to their defaults. Static helpers turn reply arrays into
 * FieldInfo maps and Listing rows, and the point-based parseListings uses the loaded title and
 * image specs and adds distances. getFilters builds new filter objects from the stored filter JSON
 * on each call.
 */
package com.elmevia.android.model;

import android.location.Location;

import com.elmevia.android.ui.filter.BaseFilter;
import com.elmevia.android.ui.filter.RangeFilter;
import com.elmevia.android.ui.filter.TextFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The topic being searched, shared by the results screen: its app, title and url, sort options,
 * the grid specs that lay out a result row, its fields and its filters. load() fills it from the
 * topic reply (request 1).
 */
public class SearchState {

    /**
     * Created lazily under the class lock and never reset, so the state lasts across screens until
     * the next load.
     */
    private static SearchState instance;

    private boolean loaded;
    private int appId;
    private String appName;
    private String title;
    private String url;
    private boolean searchEnabled;
    private boolean canCompare;
    private boolean loggedIn;
    private double latitude;
    private double longitude;

    private List<SortOption> sortOptions = new ArrayList<>();
    private int sortIndex;
    private boolean sortAscending;

    private int gridLayoutId;
    private String titleSpec;
    private String imageSpec;
    private String[][] primarySpec = new String[0][];
    private String[] secondarySpec = new String[0];
    private HashMap<String, FieldInfo> tertiarySpec = new HashMap<>();

    private JSONArray filters = new JSONArray();

    public static synchronized SearchState getInstance() {
        if (instance == null) {
            instance = new SearchState();
        }
        return instance;
    }

    public void load(JSONObject data) throws JSONException {
        // The current appId is the fallback, so an id set through setAppId survives a reply
        // without app_id.
        appId = data.optInt("app_id", appId);
        appName = data.optString("app_name");
        title = data.optString("title");
        url = data.optString("url", url);
        searchEnabled = data.optBoolean("search_enabled");
        canCompare = data.optBoolean("can_compare");
        loggedIn = data.optBoolean("logged_in");
        latitude = data.optDouble("lat", 0);
        longitude = data.optDouble("lng", 0);

        List<SortOption> sorts = new ArrayList<>();
        JSONArray sortsJson = data.optJSONArray("sort_options");
        for (int i = 0; sortsJson != null && i < sortsJson.length(); i++) {
            sorts.add(new SortOption(sortsJson.getJSONObject(i)));
        }
        // A new list is assigned rather than the old one cleared, so a collection obtained earlier
        // from getSortOptions keeps the previous options.
        sortOptions = sorts;
        sortIndex = data.optInt("sort_index");
        sortAscending = data.optBoolean("sort_ascending");

        // grid and its keylines are required. If either is missing, load throws here, leaving the
        // fields above already replaced and loaded unchanged.
        JSONObject grid = data.getJSONObject("grid");
        // The layout id falls back to the app id, so app 7 with no layout_id gives 7.
        gridLayoutId = grid.optInt("layout_id", appId);
        titleSpec = grid.optString("title_field", null);
        // isNull is checked so an explicit JSON null gives null rather than the text "null".
        imageSpec = grid.isNull("image_field") ? null : grid.optString("image_field", null);
        JSONArray keylines = grid.getJSONArray("keylines");
        primarySpec = new String[keylines.length()][];
        for (int i = 0; i < keylines.length(); i++) {
            // Each keyline becomes a row of field keys. For example, [["a","b"],["c"]] gives
            // {{"a","b"},{"c"}}.
            primarySpec[i] = toStrings(keylines.getJSONArray(i));
        }
        secondarySpec = toStrings(grid.optJSONArray("titles"));
        tertiarySpec = parseFieldMap(data.optJSONArray("fields"));

        // A missing filters array becomes an empty one, so getFilters then returns none.
        filters = data.optJSONArray("filters") != null ? data.optJSONArray("filters") : new JSONArray();
        // Set last, so the flag becomes true only once a load gets past every required key.
        loaded = true;
    }

    private static String[] toStrings(JSONArray array) {
        // A null array yields an empty array. Entries go through optString, so the number 5
        // becomes "5".
        String[] strings = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    /**
     * New filter objects, in the topic's order; unknown types are left out.
     */
    public BaseFilter[] getFilters() {
        List<BaseFilter> result = new ArrayList<>();
        for (int i = 0; i < filters.length(); i++) {
            JSONObject params = filters.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (params == null) {
                continue;
            }
            String type = params.optString("type");
            if (type.equals("range")) {
                result.add(new RangeFilter(params));
            } else if (type.equals("text")) {
                result.add(new TextFilter(params));
            }
        }
        // Each call builds new filter objects from the stored JSON.
        return result.toArray(new BaseFilter[result.size()]);
    }

    public static HashMap<String, FieldInfo> parseFieldMap(JSONArray array) {
        HashMap<String, FieldInfo> fields = new HashMap<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                FieldInfo field = new FieldInfo(json);
                // Keyed by field.key. A later entry with the same key replaces the earlier one,
                // and an entry with no key maps under "".
                fields.put(field.key, field);
            }
        }
        return fields;
    }

    public static Listing[] parseListings(JSONArray array, String titleField, String imageField) {
        Listing[] listings = new Listing[array == null ? 0 : array.length()];
        for (int i = 0; i < listings.length; i++) {
            JSONObject json = array.optJSONObject(i);
            // A non-object entry becomes an empty listing, so indexes stay aligned with the JSON
            // array.
            listings[i] = new Listing(json != null ? json : new JSONObject(), titleField, imageField);
        }
        return listings;
    }

    /**
     * Rows with a location get values["distance"] in miles from the given point, unless it is 0,0.
     */
    public static Listing[] parseListings(JSONArray array, double latitude, double longitude) {
        SearchState state = getInstance();
        // Uses the title and image specs from the last load. Before any load both are null, so
        // names and images come only from each row's own name and img keys.
        Listing[] listings = parseListings(array, state.titleSpec, state.imageSpec);
        for (int i = 0; i < listings.length; i++) {
            JSONObject json = array.optJSONObject(i);
            // The point 0,0 is treated as no origin. Only rows that have both lat and lng get a
            // distance.
            if ((latitude != 0 || longitude != 0) && json != null && json.has("lat") && json.has("lng")) {
                float[] meters = new float[1];
                Location.distanceBetween(latitude, longitude, json.optDouble("lat"), json.optDouble("lng"), meters);
                // Meters divided by 1609.34 give miles to one decimal, so 3218.68 m gives "2.0".
                // String.format uses the default locale, which can produce a comma as the decimal
                // separator.
                listings[i].values.put("distance", String.format("%.1f", meters[0] / 1609.34f));
            }
        }
        return listings;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * load keeps this id when a reply lacks app_id, and the grid layout id falls back to it.
     */
    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A url set here survives a load whose reply has no url.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean canCompare() {
        return canCompare;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Reads the same flag as isLoaded.
     */
    public boolean hasSearchData() {
        return loaded;
    }

    /**
     * The loaded topic's url, reported with the search screen.
     */
    public String getSearchData() {
        return url;
    }

    public Collection<SortOption> getSortOptions() {
        // Returns the live list; a later load replaces the list rather than editing it.
        return sortOptions;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public int getGridLayoutId() {
        return gridLayoutId;
    }

    public String getTitleSpec() {
        return titleSpec;
    }

    public String getImageSpec() {
        return imageSpec;
    }

    /**
     * The arrays and the map are returned without copying, so changes made by callers alter the
     * shared state.
     */
    public String[][] getPrimarySpec() {
        return primarySpec;
    }

    public String[] getSecondarySpec() {
        return secondarySpec;
    }

    public HashMap<String, FieldInfo> getTertiarySpec() {
        return tertiarySpec;
    }
}
