/*
 * Holds one game's thumbnail, title, type and url, and can be flattened into an Android Parcel so
 * a Game can travel inside Intents or Bundles. writeToParcel and the Parcel constructor must
 * handle the four fields in the same order.
 */
package app.eltalin.android.inc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Game implements Parcelable {
    /**
     * Public static but not final, so an assignment anywhere changes the value for every reader.
     */
    public static String TYPE_UPCOMING = "upcoming";
    private String thumbnail,title,type,url;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A Parcel stores values by position, not by name. The constructor below reads thumbnail,
        // title, type, url back in exactly this order, so reordering either side swaps fields.
        parcel.writeString(this.thumbnail);
        parcel.writeString(this.title);
        parcel.writeString(this.type);
        parcel.writeString(this.url);
    }

    public Game(){}

    public Game(Parcel parcel){
        this.thumbnail = parcel.readString();
        this.title = parcel.readString();
        this.type = parcel.readString();
        this.url = parcel.readString();
    }

    /**
     * Android looks up this public static final field named CREATOR to rebuild a Game, or an empty
     * array of them, from a Parcel.
     */
    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {return new Game(source);}

        @Override
        public Game[] newArray(int size) {return new Game[size];}
    };
}
