package com.elmevia.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.DetailSection;
import com.elmevia.android.ui.component.SectionComponentView;

public class DetailSectionFragment extends Fragment {

    private ViewGroup container;
    private SectionComponentView sectionView;
    private DetailSection section;

    /**
     * Retained, so section survives activity recreation; sectionView is built again for each view.
     */
    public DetailSectionFragment() {
        super();
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_detail_section, container, false);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView();
    }

    /**
     * An existing sectionView is detached from its parent before being added here, because a view
     * can belong to only one parent.
     */
    private void refreshView() {
        if (section != null) {
            if (getActivity() != null) {
                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar()
                        .setTitle(section.title);
            }
            if (sectionView != null) {
                ((ViewGroup)sectionView.getParent()).removeView(sectionView);
            } else {
                sectionView = new SectionComponentView(getContext(), section);
            }
            container.removeAllViews();
            container.addView(sectionView);
            // Runs after every attach, not only after creation.
            sectionView.init();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the activity's views; refreshView builds it again with the next activity.
        sectionView = null;
    }

    /**
     * Before the view exists, the section is only stored; onViewCreated applies it.
     */
    public void setSection(DetailSection section) {
        this.section = section;
        if (getView() != null) {
            refreshView();
        }
    }
}
