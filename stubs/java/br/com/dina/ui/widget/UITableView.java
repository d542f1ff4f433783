/*
 * Stand-in for android-uitableview's UITableView (published in no registry): a vertical list of
 * rows (icon, title, subtitle). Rows are added, then shown by commit(); a tap on a clickable row
 * calls the ClickListener with the row's index.
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.com.dina.ui.model.BasicItem;

/**
 * Each commit() discards all child views and rebuilds one row per stored item, leaving out the
 * subtitle view when the subtitle is empty. The listener is read at tap time, so a listener set
 * after commit() still receives clicks.
 */
public class UITableView extends LinearLayout {

    public interface ClickListener {
        void onClick(int index);
    }

    private final List<BasicItem> items = new ArrayList<>();

    private ClickListener clickListener;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addBasicItem(int drawable, String title, String subtitle) {
        addBasicItem(new BasicItem(drawable, title, subtitle, true));
    }

    public void addBasicItem(BasicItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
        removeAllViews();
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void commit() {
        removeAllViews();
        Context context = getContext();
        for (int i = 0; i < items.size(); i++) {
            BasicItem item = items.get(i);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(16, 16, 16, 16);
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.getDrawable());
            row.addView(icon);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(16, 0, 0, 0);
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            texts.addView(title);
            if (item.getSubtitle().length() > 0) {
                TextView subtitle = new TextView(context);
                subtitle.setText(item.getSubtitle());
                texts.addView(subtitle);
            }
            row.addView(texts);
            if (item.isClickable()) {
                final int index = i;
                row.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(index);
                        }
                    }
                });
            }
            addView(row);
        }
    }
}
