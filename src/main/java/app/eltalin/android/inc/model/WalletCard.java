/*
 * Describes one wallet card: title, subtitle, balance text, a background colour string and a list
 * of action Buttons. Every field, on the card and on each Button, has a getter and a setter, so a
 * card can be built or edited field by field.
 */
package app.eltalin.android.inc.model;

import java.util.ArrayList;

public class WalletCard {
    /**
     * Balance and colours are Strings, unlike Pill's int colour. A caller must parse
     * backgroundColor into a colour before drawing with it.
     */
    private String title,subtitle,balance,backgroundColor;
    private ArrayList<Button> buttons;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns the stored list itself, so adding or removing buttons through it changes this card;
     * the list is null until setButtons is called.
     */
    public ArrayList<Button> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<Button> buttons) {
        this.buttons = buttons;
    }

    /**
     * One action button on a card: its label, background and text colour strings, an action string
     * and a type, each with a getter and setter.
     */
    public static class Button {
        String text,backgroundColor,color,action,type;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
