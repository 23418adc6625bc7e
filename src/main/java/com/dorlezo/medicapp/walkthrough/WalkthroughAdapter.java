/*
 * Supplies the walkthrough pager with one inflated image page for each listed drawable, followed
 * by a blank page of the same layout that the activity uses as its signal to close.
 */
package com.dorlezo.medicapp.walkthrough;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlezo.medicapp.R;

public class WalkthroughAdapter extends PagerAdapter {

    /**
     * The array order is the page order, and its length decides which positions the activity
     * treats as the last image and the blank page.
     */
    public static final int[] pages = {R.drawable.walkthrough_1, R.drawable.walkthrough_2, R.drawable.walkthrough_3, R.drawable.walkthrough_4, R.drawable.walkthrough_5};

    @Override
    public int getCount() {
        // One extra empty page after the images
        return pages.length + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        final View view = inflater.inflate(R.layout.page_walkthrough, container, false);

        // At position pages.length (5), the layout is added with no image or tag, which makes the
        // blank page.
        if (position < pages.length) {
            final int imageRes = pages[position];
            view.setTag(imageRes);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setImageResource(imageRes);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key object.
        return view == object;
    }

}
