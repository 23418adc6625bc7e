/*
 * Backs the information menu with one text row per InfoMenuItem. Rows are reused through a
 * ViewHolder kept in the view's tag, and the text is rebound on every call so recycled rows show
 * the current item.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.models.InfoMenuItem;

import java.util.List;

class InformationListAdapter extends BaseAdapter {

    private final Context context;
    private final List<InfoMenuItem> menuItems;

    public InformationListAdapter(Context context, List<InfoMenuItem> menuItems) {
        this.menuItems = menuItems;
        this.context = context;
    }

    public int getCount() {
        return menuItems.size();
    }

    public Object getItem(int position) {
        return menuItems.get(position);
    }

    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh row is inflated and looked up; a recycled row gives its holder back from
        // the tag.
        if(convertView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.section_list_item, parent, false);
            holder.tvSection = (TextView) convertView.findViewById(R.id.tv_section_item_text);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvSection.setText(menuItems.get(position).text);

        return convertView;
    }

    static class ViewHolder {
        public TextView tvSection;
    }
}
