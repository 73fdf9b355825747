package app.eltalin.android.inc.model;

import java.io.Serializable;

/**
 * Describes one offer: id, title, thumbnail, description, rules, payout text, button label, offer
 * url, an intro text and optional help content (url, button label, text and a show flag). Every
 * field has both a getter and a setter, and the class is Serializable, so an offer can be passed
 * whole in an Intent or Bundle. All values are Strings apart from the help flag, so no parsing or
 * checking happens here.
 */
public class offerInfo implements Serializable {
    private String title,offerId,thumbnail,description,rule,payout,buttonText,offerUrl,helpUrl,helpButton,helpText;
    /**
     * A boxed Boolean, so it can be null when never set. Unboxing null throws
     * NullPointerException, so callers must check it before using it as a condition.
     */
    private Boolean showHelpButton;
    private String intro;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Returns null, not false, when the flag was never set.
     */
    public Boolean getShowHelpButton() {
        return showHelpButton;
    }

    public void setShowHelpButton(Boolean showHelpButton) {
        this.showHelpButton = showHelpButton;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getHelpButton() {
        return helpButton;
    }

    public void setHelpButton(String helpButton) {
        this.helpButton = helpButton;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public void setOfferUrl(String offerUrl) {
        this.offerUrl = offerUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getTitle() {
        return title;
    }

    public String getOfferId() {
        return offerId;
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

    public String getPayout() {
        return payout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }
}
