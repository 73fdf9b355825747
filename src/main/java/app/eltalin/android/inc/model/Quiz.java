package app.eltalin.android.inc.model;

/**
 * Read-only view of one quiz listing. It carries timing (duration, expiry), money (fee, payout and
 * the int payout type), the participant count, title, thumbnail and a live flag. participateId is
 * the only value that a setter can change.
 */
public class Quiz {
    private int duration,payout,participant,fee,expiry,quizId,payout_type;
    private String title,thumbnail;
    private boolean live,isAllowedToParticipate;
    private int participateId;

    public int getPayoutType() {
        return payout_type;
    }

    public int getParticipateId() {
        return participateId;
    }

    public void setParticipateId(int participateId) {
        this.participateId = participateId;
    }

    public int getDuration() {
        return duration;
    }

    public int getExpiry() {
        return expiry;
    }

    public int getQuizId() {
        return quizId;
    }

    public String getTitle() {
        return title;
    }

    public int getPayout() {
        return payout;
    }

    public int getParticipant() {
        return participant;
    }

    public int getFee() {
        return fee;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isLive() {
        return live;
    }


}
