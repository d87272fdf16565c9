/*
 * Holds a listing picked for comparison and builds the query string that names every picked
 * listing for a compare request.
 */
package com.elmevia.android.model;

/**
 * A listing queued for comparison. id/listingId and name/label hold the same values.
 */
public class CompareEntry {
    public int id;
    public int listingId;
    public String name;
    public String label;
    public String imageUrl;

    public CompareEntry(int id, String name, String imageUrl) {
        this.id = id;
        this.listingId = id;
        this.name = name;
        this.label = name;
        this.imageUrl = imageUrl;
    }

    public static CompareEntry fromListing(Listing listing) {
        // An empty listing image URL is stored as null.
        return new CompareEntry(listing.id, listing.getProductName(),
                listing.imageUrl.length() > 0 ? listing.imageUrl : null);
    }

    /**
     * "listing_id1=..&listing_id2=.." over all entries.
     */
    public static String toQueryString(CompareEntry[] entries) {
        // Numbering starts at 1 and no leading "&" is added. Ids 12 and 40 give
        // listing_id1=12&listing_id2=40; an empty array gives "".
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < entries.length; i++) {
            query.append(i > 0 ? "&" : "").append("listing_id").append(i + 1).append('=').append(entries[i].id);
        }
        return query.toString();
    }
}
