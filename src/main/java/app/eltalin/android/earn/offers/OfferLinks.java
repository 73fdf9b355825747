/*
 * Holds a plain data item: the title shown for a link and its URL.
 */
package app.eltalin.android.earn.offers;

/**
 * Links to outside pages, such as the videos of the video academy.
 */
public class OfferLinks {

    public static class OfferLinkItem {
        public String title;
        public String url;
    }
}
