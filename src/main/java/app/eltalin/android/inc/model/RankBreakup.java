package app.eltalin.android.inc.model;

/**
 * Pairs a rank string with its payout text and an int payout type. The fields are package-private
 * and are only read here.
 */
public class RankBreakup {
    int payout_type;
    String rank,payout;

    public int getPayoutType() {
        return payout_type;
    }

    public String getRank() {
        return rank;
    }

    public String getPayout() {
        return payout;
    }

}
