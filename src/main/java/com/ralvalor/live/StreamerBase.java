/*
 * Holds the shared streamer state: profile, context, preview view, handler and stream key. It also
 * supplies no-op defaults that the concrete streamer overrides.
 */
package com.ralvalor.live;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.ralvalor.live.filter.FilterType;

public abstract class StreamerBase {
  protected StreamProfile config;
  protected Context context;
  public boolean landscape;
  public String streamKey;
  /**
   * Static, so the filter chosen on any instance carries over to every other instance and to later
   * ones.
   */
  public static FilterType filterType = FilterType.NONE;
  protected Handler handler;

  protected View previewView;

  public StreamerBase(StreamProfile config, Context context, View previewView, Handler handler) {
    this.previewView = previewView;
    this.config = config;
    this.context = context;
    this.handler = handler;
  }

  /**
   * The frontCamera field holds the camera facing: true means front camera, as isFrontCamera
   * shows.
   */
  public void toggleFacing() {
    config.frontCamera = !config.frontCamera;
  }

  public boolean isFrontCamera() {
    return config.frontCamera;
  }

  public void setStreamKey(String url, String streamKey) {
    this.streamKey = streamKey;
  }

  /**
   * Always returns true, whatever the streaming state.
   */
  public boolean stopPublishing() {
    return true;
  }

  public void setMuted(boolean muted) {}

  public void setFilterType(FilterType filterType) {
    this.filterType = filterType;
  }

  public void setTorch(boolean on) {}

  public void setFrontMirror(boolean mirror) {

  }

  public void release() {}

  public void onResume() {};

  public void onPause() {};

  public void setExposureCompensation(int exposureCompensation) {

  }
}
