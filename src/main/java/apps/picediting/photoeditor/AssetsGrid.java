/*
 * Adapter for the font grids: one cell per asset font name, each a centred TextView showing the
 * sample string in that font.
 */
package apps.picediting.photoeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells that each show a sample text in the asset font of that name.
 */
public class AssetsGrid extends BaseAdapter {
    private final Context ctx;
    private final ArrayList<String> fontNames;

    public AssetsGrid(Context context, ArrayList<String> fontNames) {
        this.ctx = context;
        this.fontNames = fontNames;
    }

    @Override
    public int getCount() {
        return fontNames.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the asset font name itself, and the id is the position.
        return fontNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell, then resets every property, since a recycled TextView still
        // carries the previous position's font.
        TextView textView = convertView == null ? new TextView(ctx) : (TextView) convertView;
        textView.setGravity(Gravity.CENTER);
        // Padding is 8 raw pixels on each side, not dp.
        textView.setPadding(8, 8, 8, 8);
        textView.setText(R.string.sample_text);
        textView.setTypeface(Typeface.createFromAsset(ctx.getAssets(), fontNames.get(position)));
        return textView;
    }
}
