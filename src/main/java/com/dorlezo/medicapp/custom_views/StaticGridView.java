/*
 * Grid view that grows to the height of all its rows rather than scrolling, by measuring against a
 * huge height limit and fixing its layout height to the result.
 */
package com.dorlezo.medicapp.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StaticGridView extends GridView {

    public StaticGridView(Context context) {
        super(context);
    }

    public StaticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure with a very large height limit so all rows are laid out.
        int heightMeasureChange = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 7 is 16777215, small enough to fit the size bits of a measure spec.
        super.onMeasure(widthMeasureSpec, heightMeasureChange);

        getLayoutParams().height = getMeasuredHeight();
    }
}
