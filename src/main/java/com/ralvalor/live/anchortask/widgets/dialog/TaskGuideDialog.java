/*
 * Shows guide images in a ViewPager and starts the task flow when the user skips or finishes.
 * onCreate reads the "isAnchor" argument, which picks the image list: anchor mode gets two images,
 * and otherwise the adapter is empty. Selecting page 0 shows only the jump button; any later page
 * shows back, next and start. Jump and start both dismiss and then notify the GuideStartListener
 * if one is set; back returns to page 0.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvalor.live.R;

public class TaskGuideDialog extends BaseDialogFragment {

  @BindView(R.id.vp_guide_image) ViewPager vpGuideImage;

  @BindView(R.id.ib_jump) ImageButton ibJump;
  @BindView(R.id.ib_back) ImageButton ibBack;
  @BindView(R.id.ib_next) ImageButton ibNext;
  @BindView(R.id.ib_start) ImageButton ibStart;

  boolean anchorMode = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // A missing key or missing arguments leaves anchorMode false, which gives an empty pager.
      anchorMode = getArguments().getBoolean("isAnchor", false);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_fragment_task_guide;
  }

  @Override
  public void initViews() {
    GuidePagerAdapter adapter = new GuidePagerAdapter(anchorMode);
    vpGuideImage.setAdapter(adapter);
    // With two pages at most, a limit of two keeps every page instantiated.
    vpGuideImage.setOffscreenPageLimit(2);
    vpGuideImage.setCurrentItem(0);
    vpGuideImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // The listener is added after setCurrentItem(0), so the buttons shown on the first page
        // come from the layout, not from this callback.
        if(position == 0){
          ibJump.setVisibility(View.VISIBLE);
          ibBack.setVisibility(View.GONE);
          ibNext.setVisibility(View.GONE);
          ibStart.setVisibility(View.GONE);
        } else {
          ibJump.setVisibility(View.GONE);
          ibBack.setVisibility(View.VISIBLE);
          ibNext.setVisibility(View.VISIBLE);
          ibStart.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @OnClick({R.id.ib_jump, R.id.ib_start})
  public void start() {
    dismiss();
    // The listener is optional; without one, jump and start only close the guide.
    if (listener != null) {
      listener.onGuideStart();
    }
  }

  @OnClick(R.id.ib_back)
  public void back(){
    vpGuideImage.setCurrentItem(0);
  }

  private GuideStartListener listener;

  public void setListener(GuideStartListener listener) {
    this.listener = listener;
  }

  class GuidePagerAdapter extends PagerAdapter {
    /**
     * Stays empty unless isAnchor is true, making getCount return 0.
     */
    public int[] imageResIds= new int[]{};

    GuidePagerAdapter(boolean isAnchor){
      if (isAnchor) {
        imageResIds = new int[]{R.drawable.ic_anchor_guide_1, R.drawable.ic_anchor_guide_2};
      }
    }

    @Override
    public int getCount() {
      return imageResIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      ImageView imageView = new ImageView(getActivity());
      imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
      // position is always below getCount, so it indexes imageResIds in range.
      imageView.setImageResource(imageResIds[position]);
      container.addView(imageView);
      return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the ImageView itself as the page key, so identity comparison
      // matches each page to its view.
      return view == object;
    }
  }

  public interface GuideStartListener {
    void onGuideStart();
  }
}
