/*
 * Unlike the beauty fragment, this one rebuilds the list on every onCreateView. The inflated view
 * is kept, but each call binds it again and sets a new horizontal adapter seeded with filterType.
 * A pick does not write back to filterType, so a rebuilt list preselects the configured filter,
 * and the picked one travels only in the posted event.
 */
package com.ralvalor.live.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.teltaria.framework.ui.BaseFragment;
import com.ralvalor.live.R;
import com.ralvalor.live.adapter.FilterAdapter;
import com.ralvalor.live.filter.FilterType;
import com.ralvalor.live.params.FilterParams;

import org.greenrobot.eventbus.EventBus;

/**
 * Horizontal filter picker that posts FilterParams with param type 1 on EventBus when a filter is
 * chosen.
 */
public class FilterFragment extends BaseFragment {

  public static FilterFragment newInstance() {
    return new FilterFragment();
  }

  @BindView(R.id.filter_listView)
  RecyclerView filterListView;

  /**
   * Preselected in the adapter; NONE unless setFilterType ran before the view was built.
   */
  private FilterType filterType = FilterType.NONE;

  private View rootView;

  Unbinder unbinder;

  public FilterFragment setFilterType(FilterType filterType) {
    this.filterType = filterType;
    return this;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = getLayoutInflater().inflate(R.layout.filter_layout, null);
    }
    unbinder = ButterKnife.bind(this, rootView);
    setupList();
    return rootView;
  }

  private void setupList() {
    filterListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    FilterAdapter adapter = new FilterAdapter(getContext());
    adapter.setSelectedFilter(filterType);
    filterListView.setAdapter(adapter);

    adapter.setOnFilterSelectedListener(new FilterAdapter.OnFilterSelectedListener() {
      @Override
      public void onFilterSelected(FilterType filterType) {
        FilterParams params = new FilterParams();
        params.setFilterType(filterType);
        params.setParamType(1);
        EventBus.getDefault().post(params);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears filterListView; the kept rootView is bound again on the next onCreateView.
    unbinder.unbind();
  }
}
