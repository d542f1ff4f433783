/*
 * Stand-in for android-uitableview's BasicItem (published in no registry): one row of a
 * UITableView, with its icon, title and subtitle.
 */
package br.com.dina.ui.model;

public class BasicItem {
    private final int drawable;
    private final String title;
    private final String subtitle;
    private final boolean clickable;

    public BasicItem(int drawable, String title, String subtitle, boolean clickable) {
        this.drawable = drawable;
        this.title = title;
        this.subtitle = subtitle;
        this.clickable = clickable;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isClickable() {
        return clickable;
    }
}
