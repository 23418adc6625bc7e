/*
 * Hosts the institution list screen and hands its views to a WrapperViewManager, which does the
 * loading and click handling. onCreate builds an InstitutionGroupController for the host activity.
 * onViewCreated finds the list, error text, progress bar and retry button in the inflated layout,
 * registers each one, and only then starts the load, so the task's callbacks find every view in
 * place.
 */
package com.dorlezo.medicapp.institution_group_activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlezo.medicapp.BuildConfig;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.api.ApiConstants;

public class InstitutionGroupFragment extends Fragment {

    /**
     * Attaches an empty arguments Bundle; the fragment reads no arguments.
     */
    public static InstitutionGroupFragment newInstance() {
        InstitutionGroupFragment fragment = new InstitutionGroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onCreate, which the fragment lifecycle runs before onViewCreated uses it.
     */
    public WrapperViewManager delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate = new InstitutionGroupController(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_institution_group, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ExpandableListView list = (ExpandableListView) view
                .findViewById(R.id.expandable_list_view_institutions);
        delegate.registerInstitutionList(list);

        TextView error = (TextView) view.findViewById(R.id.error);
        delegate.registerErrorView(error);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        delegate.registerProgressBar(progressBar);

        Button retry = (Button) view.findViewById(R.id.btnRetry);
        delegate.registerRetryButton(retry);

        // Called last because the load touches the views registered above.
        delegate.getInstitutionList(ApiConstants.getInstitutionGroupUrl(BuildConfig.INSTITUTION_SLUG));
    }

    /**
     * Contract between the fragment and its controller: the four register calls hand over views,
     * and getInstitutionList starts a load that depends on them.
     */
    public interface WrapperViewManager {

        public void registerInstitutionList(ExpandableListView list);

        public void registerErrorView(TextView error);

        public void registerProgressBar(ProgressBar progressBar);

        public void registerRetryButton(Button retry);

        public void getInstitutionList(String url);
    }
}
