/*
 * Plain holder for one earn-coin task button: id, thumbnail, title, subtitle, action and type
 * strings, exposed only through getters.
 */
package app.eltalin.android.inc.model;

public class EarnCoinTaskButton {
    private String id,thumbnail,title,subtitle,action,type;

    public String getId() {
        return id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }
}
