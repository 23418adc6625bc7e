/*
 * Lists the user's favourite sections and assets, which the hosting SectionActivity's database
 * resolves against the full section and asset lists held by the app's eguide manager. Tapping an
 * entry opens it in the same activity, as an asset screen or as a section screen. A long press
 * asks for confirmation, then deletes the favourite from the database and from the list the
 * adapter shows. The fragment must be hosted by a SectionActivity, whose section header it hides
 * while resumed.
 */
package com.dorlezo.medicapp.favourites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.AssetFragment;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.section.SectionFragment;
import com.dorlezo.medicapp.sections.SectionListAdapter;

import java.util.List;

public class FavouritesListFragment extends BaseFragment {
    public static final String FAVOURITES = "com.dorlezo.medicapp.favourites";
    private ListView lvSections;

    /**
     * Takes no parameters: the arguments bundle stays empty because the list is read from the
     * database each time the view is created.
     */
    public static FavouritesListFragment newInstance(){
        FavouritesListFragment frag = new FavouritesListFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.lvSections = (ListView)findViewById(R.id.lvSections);

        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than SectionActivity.
        final SectionActivity sectionActivity = ((SectionActivity)getActivity());
        // Both listeners below index into this same list by the clicked position, so its order
        // must match the order the adapter displays.
        final List<Section> subSections = sectionActivity.getDatabase().getFavouriteSections(medicApplication.getEguideManager().allSections, medicApplication.getEguideManager().allAssets);
        final SectionListAdapter adapter = new SectionListAdapter(sectionActivity, subSections);

        lvSections.setAdapter(adapter);
        // The empty view replaces the list whenever the adapter reports no items, including after
        // the last favourite is removed.
        lvSections.setEmptyView(findViewById(android.R.id.empty));

        // Setup long click event as remove from favourites
        lvSections.setLongClickable(true);
        lvSections.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {

                Log.v("index, removing", index + " " + subSections.get(index).name);
                AlertDialog.Builder builder = new AlertDialog.Builder(FavouritesListFragment.this.getActivity());
                builder.setMessage("Remove this item from favourites?")
                        .setCancelable(true)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The item is read for the database delete before it
                                        // leaves the local list; swapping these two lines would
                                        // delete the following favourite, or throw when the last
                                        // row was chosen.
                                        sectionActivity.getDatabase().removeFavouriteSection(subSections.get(index));
                                        subSections.remove(index);
                                        // Re-setting the adapter and then notifying it redraws the
                                        // list from the shortened data.
                                        lvSections.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();

                // Returning true consumes the long press, so the item click listener does not also
                // open the entry.
                return true;
            }
        });

        lvSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sectionSlug = subSections.get(position).slug;

                // Any asset type above ASSET_TYPE_NONE opens the asset screen with the slug;
                // anything else opens it as a section with an empty second argument.
                if(subSections.get(position).isAsset > Asset.ASSET_TYPE_NONE){
                    sectionActivity.showFragment(AssetFragment.newInstance(sectionSlug, null), true);
                }else{
                    sectionActivity.showFragment(SectionFragment.newInstance(sectionSlug, ""), true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SectionActivity)getActivity()).setSectionHeaderVisibility(false);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_section_list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the fragment does not hold the destroyed ListView after its view
        // is torn down.
        this.lvSections = null;
    }
}
