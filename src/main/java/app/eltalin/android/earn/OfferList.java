/*
 * Holds only a callback type: a host implements onOfferSelected to receive the OfferLinkItem a
 * user tapped.
 */
package app.eltalin.android.earn;

import app.eltalin.android.earn.offers.OfferLinks;

/**
 * Lists of offer links hand the tapped link to their host.
 */
public class OfferList {

    public interface OfferLinkListener {
        void onOfferSelected(OfferLinks.OfferLinkItem offerLink);
    }
}
