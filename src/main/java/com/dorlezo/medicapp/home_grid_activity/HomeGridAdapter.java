/*
 * Supplies the home grid with one cell per Section in the given list, inflating a cell layout once
 * and then reusing it through a ViewHolder stored as the view's tag. Whether the eGuide uses the
 * white icon set decides two things: which layout is inflated, and whether titles are tinted with
 * the section's colour. Icons are loaded through a SectionIconManager built at construction from
 * the same context and eGuide, so icon loading and cell styling read the same eGuide.
 */
package com.dorlezo.medicapp.home_grid_activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.custom_views.CustomRectangleView;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.util.SectionIconManager;

import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

    /**
     * Cell shape values handled by the switch in getView.
     */
    public static final int ITEM_SHAPE_CIRCLE = 0;
    public static final int ITEM_SHAPE_SQUARE = 1;
    public static final int ITEM_SHAPE_TILE = 2;

    private Context context;
    private List<Section> sectionsList;
    private final SectionIconManager sectionIconManager;
    private final Eguide eGuide;

    public HomeGridAdapter(Context c, List<Section> sectionsList, Eguide eGuide) {
        this.context = c;
        // The list is stored as given, not copied, so count and items follow later changes to it
        // once the grid is refreshed.
        this.sectionsList = sectionsList;
        sectionIconManager = new SectionIconManager(c, eGuide);
        this.eGuide = eGuide;
    }

    public int getCount() {
        return sectionsList.size();
    }

    public Object getItem(int position) {
        return sectionsList.get(position);
    }

    /**
     * The position serves as the id, so an id stays tied to an item only while the list order does
     * not change.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Section section = sectionsList.get(position);
        // A new cell is inflated only when no recycled view is offered; otherwise the holder saved
        // in its tag gives the child views without another lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (ITEM_SHAPE_CIRCLE) {
            case ITEM_SHAPE_CIRCLE:
                // White icon sets use grid_item and any other set uses grid_item_colored;
                // attachToRoot is false because the grid adds the cell itself.
                convertView = inflater.inflate(
                        eGuide.isWhiteIconset() ? R.layout.grid_item : R.layout.grid_item_colored,
                        parent, false);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.grid_item_text);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.grid_item_image);

                holder.ivImage.setAdjustViewBounds(true);
                break;
            case ITEM_SHAPE_SQUARE:
                convertView = inflater.inflate(R.layout.grid_item_square, parent, false);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.grid_item_text);
                holder.imgBackground = (CustomRectangleView) convertView
                        .findViewById(R.id.grid_item_background);
                holder.imgBackground.setColor(section.getColor());

                break;
            case ITEM_SHAPE_TILE:
                convertView = inflater.inflate(R.layout.grid_item_tile, parent, false);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.grid_item_text);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.grid_item_image);
                holder.ivImage.setAdjustViewBounds(true);
                break;
            }

            // The tag must be set here, because the else branch casts it back to ViewHolder when
            // the view is reused.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Title, its color and icon are bound on every call, because recycled cells still hold the
        // previous section's content.
        holder.tvTitle.setText(section.name);
        // Only white icon sets tint the title with the section colour. Recycled cells cannot mix
        // colours, because eGuide is final and this check gives the same answer for every cell.
        if (eGuide.isWhiteIconset()) {
            holder.tvTitle.setTextColor(section.getColorInt());
        }
        sectionIconManager.loadSectionIcon(section, holder.ivImage);

        return convertView;
    }

    /**
     * Caches the child views of one inflated cell; fields that the inflated layout does not use
     * stay null.
     */
    static class ViewHolder {
        public TextView tvTitle;
        public ImageView ivImage;
        public CustomRectangleView imgBackground;
    }
}
