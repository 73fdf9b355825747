package app.eltalin.android.inc.model;

import java.io.Serializable;

/**
 * Describes one tournament for display and participation. It holds texts (title, rules, button and
 * help labels), a gallery of image strings, a cost breakdown, start and end times as longs, and
 * state flags such as live and participated. It implements Serializable so a whole Tournament,
 * nested CostBreakup entries included, can be written into an Intent or Bundle. Only the
 * allowed-to-participate flag and participateText can be changed through setters.
 */
public class Tournament implements Serializable {
    /**
     * Counts and money such as cost, participantLimit, participant and maxWinner are kept as
     * Strings, so callers must parse them before doing arithmetic.
     */
    private String tournamentId,title,thumbnail,description,rule,cost,participantLimit,participant,offerId,helpUrl,maxWinner;
    /**
     * CostBreakup must itself be Serializable. Otherwise serializing a Tournament with a non-null
     * costBreakup throws NotSerializableException.
     */
    private CostBreakup[] costBreakup;
    private String[] gallery;
    private long startDate,endDate;
    private String actionBtnText,participationText,startText,participateText,helpBtnText,helpText;
    private boolean showHelp;
    private String status;
    private boolean isParticipated,isAllowedToParticipate,live,isTaskCompleted;

    public boolean isLive() {
        return live;
    }

    public String getHelpBtnText() {
        return helpBtnText;
    }

    public String getHelpText() {
        return helpText;
    }

    public boolean isShowHelp() {
        return showHelp;
    }


    public boolean isParticipated() {
        return isParticipated;
    }

    public boolean isAllowedToParticipate() {
        return isAllowedToParticipate;
    }

    /**
     * Together with setParticipateText, this is the only setter, so these two values are the ones
     * a caller can update locally after a participation attempt.
     */
    public void setAllowedToParticipate(boolean allowedToParticipate) {
        isAllowedToParticipate = allowedToParticipate;
    }

    public String getParticipateText() {
        return participateText;
    }

    public void setParticipateText(String participateText) {
        this.participateText = participateText;
    }

    public String getActionBtnText() {
        return actionBtnText;
    }

    public String getParticipationText() {
        return participationText;
    }

    public String getStartText() {
        return startText;
    }


    public String getTournamentId() {
        return tournamentId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public String getRule() {
        return rule;
    }

    public String getCost() {
        return cost;
    }

    /**
     * Returns the stored array, not a copy, so writes into it change this Tournament; getGallery
     * behaves the same way.
     */
    public CostBreakup[] getCostBreakup() {
        return costBreakup;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getParticipantLimit() {
        return participantLimit;
    }

    public String getParticipant() {
        return participant;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getMaxWinner() {
        return maxWinner;
    }

    public String[] getGallery() {
        return gallery;
    }

    /**
     * One labelled line of the cost breakdown: label, amount text and help text, all
     * package-private strings read through getters.
     */
    public static class CostBreakup implements Serializable {
        String label,amount,helpText;

        public String getLabel() {
            return label;
        }

        public String getAmount() {
            return amount;
        }

        public String getHelpText() {
            return helpText;
        }
    }
}
