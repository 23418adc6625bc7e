/*
 * Adapts a list of sections to list rows that show each section's name in its own colour, at a
 * text size read once from shared preferences. getView inflates a row only when no recycled view
 * is given, and keeps the row's text view and original colours in a ViewHolder tag, so recycled
 * rows skip the lookup.
 */
package com.dorlezo.medicapp.sections;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.models.Section;

import java.util.List;

public class SectionListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Section> sections;
	private final int textSize;

	public SectionListAdapter(Context context, List<Section> sections) {

		this.sections = sections;
		this.context = context;

		SharedPreferences sharedPref = context.getSharedPreferences(
				"prefrerences", Context.MODE_PRIVATE);
		// Read once here, so a changed text size shows only in adapters built afterwards; 17 is
		// used when none was saved.
		textSize = sharedPref.getInt("text_size", 17);

	}

	static class ViewHolder {
		public TextView tvSection;
		public ColorStateList defaultColors;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			ViewHolder viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.section_list_item, parent,
					false);
			viewHolder.tvSection = (TextView) rowView
					.findViewById(R.id.tv_section_item_text);
			// Saved before any section colour is applied, so a recycled row can get the layout's
			// colour back.
			viewHolder.defaultColors = viewHolder.tvSection.getTextColors();
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.tvSection.setText(sections.get(position).name);
		holder.tvSection.setTextSize(textSize);

		// A row whose section has no colour takes the layout's colour back from a recycled view.
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		if (!TextUtils.isEmpty(sections.get(position).getColor()))

			holder.tvSection.setTextColor(Color.parseColor(sections
					.get(position).getColor()));
		else
			holder.tvSection.setTextColor(holder.defaultColors);

		return rowView;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		if (sections == null)
			return 0;
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they change whenever the list does.
		return position;
	}

}
