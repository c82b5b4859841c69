/*
 * Drives a live camera broadcast through the KSY streamer kit: it sets up capture, preview and
 * beauty filtering, configures encoding and the push URL, and reacts to the kit's info and error
 * codes. Camera-ready info starts the stream, and a successful start draws the watermark and
 * notifies the StreamListener. A publish failure retries once with the host part removed from the
 * push URL, and reports failure if nothing can be removed. The camera, filter and exposure setters
 * act directly on the kit's camera and filter objects.
 */
package com.ralvalor.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import logging.core.Logger;

import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyProFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySpecialEffectsFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyToneCurveFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.publisher.RtmpPublisher;
import com.ksyun.media.streamer.util.device.DeviceInfo;
import com.ksyun.media.streamer.util.device.DeviceInfoTools;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.live.filter.FilterType;
import com.ralvalor.live.widgets.CameraHintView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KsyLiveStreamer extends StreamerBase {
  private KSYStreamer streamer;
  ImgFilterBase beautyFilter = null;
  private int ruddyProgress = 0;
  private boolean urlChanged = false;
  StreamListener listener;
  private int logoPosition;
  private RtmpPublisher publisher;

  /**
   * Runs setupStreamer but not configureStreamer, so this class sets no encoder settings, push URL
   * or info and error listeners on an instance built this way.
   */
  public KsyLiveStreamer(StreamProfile config, Context context, View preview) {
    super(config, context, preview, null);
    setupStreamer(config, context, preview);
  }

  public void setLogoPosition(int logoPosition) {
    this.logoPosition = logoPosition;
  }

  public KsyLiveStreamer(
      final StreamProfile config, final Context context, View preview, Handler handler) {
    super(config, context, preview, handler);
    setupStreamer(config, context, preview);
    configureStreamer();
  }

  /**
   * The streamer must exist before setupBeautyFilter runs, because that method and the
   * setFilterType call inside it use the streamer's GL render and filter manager.
   */
  private void setupStreamer(final StreamProfile config, Context context, View preview) {
    streamer = new KSYStreamer(context);
    previewView = preview;
    streamer.setEnableImgBufBeauty(true);
    setupBeautyFilter();

    // Facing follows the frontCamera flag: 1 when true (front), 0 otherwise. Mirroring below is
    // applied only to that front case.
    streamer.setCameraFacing(config.frontCamera ? 1 : 0);

    if (config.frontCamera) {
      streamer.setFrontCameraMirror(config.frontMirror);

      // 设置 preview 的镜像
      streamer.getImgTexPreviewMixer().setMirror(0, config.frontMirror);
    }

    streamer.setDisplayPreview((GLSurfaceView) preview);
    streamer.setPreviewResolution(3);
    streamer.setCameraCaptureResolution(3);
    streamer.setPreviewFps(25);

    // Rotation comes from config.landscape: 0 degrees in landscape, 90 in portrait.
    if (config.landscape) {
      streamer.setRotateDegrees(0);
    } else {
      streamer.setRotateDegrees(90);
    }
  }

  /**
   * A null device record takes the soft-encode branch, the same as one whose encode_h264 is not 1.
   * The audio bitrate is 96 * 1024 = 98304. The info and error listeners pass the kit's codes on
   * to handleInfo and handleError.
   */
  private void configureStreamer() {
    DeviceInfo device = DeviceInfoTools.getInstance().getDeviceInfo();
    if (device != null && device.encode_h264 == 1) {
      Logger.info("use hard encode");
      streamer.setEncodeMethod(2);
      streamer.setVideoEncodeProfile(1);
    } else {
      Logger.info("use soft encode");
      streamer.setEncodeMethod(3);
      streamer.setVideoEncodeProfile(2);
    }

    streamer.setVideoCodecId(1);
    streamer.setIFrameInterval(3);
    streamer.setTargetFps(25);
    streamer.setTargetResolution(config.getHeight(), config.getWidth());
    streamer.setVideoBitrate(config.getBitrate());
    streamer.setAudioSampleRate(44100);
    streamer.setAudioBitrate(96 * 1024);
    streamer.setEnableAutoRestart(true, 3000);
    streamer.setMuteAudio(false);
    streamer.setAudioChannels(2);

    streamer.setEnableAutoRestart(true, 3000);
    streamer.setUrl(config.pushUrl);

    streamer.setOnInfoListener(new KSYStreamer.OnInfoListener() {
      @Override public void onInfo(int what, int msg1, int msg2) {
        handleInfo(what, msg1, msg2);
      }
    });

    streamer.setOnErrorListener(new KSYStreamer.OnErrorListener() {
      @Override public void onError(int what, int msg1, int msg2) {
        handleError(what, msg1, msg2);
      }
    });

    streamer.setEnableRepeatLastFrame(false);
  }

  /**
   * Only startLive calls this, and setStreamKey calls startLive, so the metadata options are added
   * again on every key change.
   */
  private void setupPublisher() {
    publisher = streamer.getRtmpPublisher();
    publisher.addMetaOption("anchorTool", "ZQAnchorTool for Android v " + AppConfig.getVersionName(context));
    publisher.addMetaOption("emlogo",String.valueOf(1));
  }

  /**
   * If a filter reports an error, the manager falls back to filter 0. The cast binds to
   * getRuddyRatio() before the multiply, so the ratio is truncated toward zero first: a ratio of
   * -1 gives 0, a ratio of 1 gives 100, and any ratio strictly between them gives 50. filterType
   * is static, so the last filter chosen on any instance is applied here too.
   */
  private void setupBeautyFilter() {
    // filter error callback
    streamer.getImgTexFilterMgt().setOnErrorListener(new ImgFilterBase.OnErrorListener() {
      @Override
      public void onError(ImgTexFilterBase filter, int error) {
        // set default filter
        streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
      }
    });
    beautyFilter = new ImgBeautyProFilter(streamer.getGLRender(), context, 3);
    ruddyProgress = (int) beautyFilter.getRuddyRatio() * 50 + 50;
    streamer.getImgTexFilterMgt().setFilter(beautyFilter);

    setFilterType(filterType);
  }

  /**
   * Positions and sizes are passed as fractions of the target size, scaled against a 1280x720
   * reference whose sides swap with the landscape field. Example: a non-landscape 640x360 target
   * gives scales of 0.5 and 0.5. At logoPosition 0, x is 10 * 0.5 / 640 ≈ 0.0078, and a
   * 100-pixel-wide bitmap spans 100 * 0.5 / 640 ≈ 0.078 of the width. The alpha is 0.8.
   */
  private void drawWatermark(Context context) {
    int textureWidth = streamer.getTargetWidth();
    int textureHeight = streamer.getTargetHeight();

    float widthScale;
    float heightScale;

    if(!landscape){
      widthScale = (float)textureWidth / (float) 1280;
      heightScale = (float)textureHeight / (float)720;
    }else{
      widthScale = (float)textureWidth / (float) 720;
      heightScale = (float)textureHeight / (float)1280;
    }
    float simpleScale = Math.min(widthScale, heightScale);


    Bitmap watermark = BitmapFactory.decodeResource(context.getResources(),
        R.drawable.watermark);
    // logo position 0 puts the logo at the left edge, any other value at the right edge
    if(logoPosition==0){
      streamer.showWaterMarkLogo(watermark,(float)10 *  simpleScale / textureWidth,
          (float)10 * heightScale / textureHeight,
          watermark.getWidth() * simpleScale / textureWidth,
          watermark.getHeight() * simpleScale / textureHeight, 0.8f);
    }else {
      streamer.showWaterMarkLogo(watermark,1 - (float)(watermark.getWidth() + 10 * simpleScale) / textureWidth,
          (float)10 * heightScale / textureHeight,
          watermark.getWidth() * simpleScale / textureWidth,
          watermark.getHeight() * simpleScale / textureHeight, 0.8f);
    }



  }

  /**
   * Info 0 means the stream has started, and every such event redraws the watermark. urlChanged is
   * never cleared in this class, so after the first setStreamKey every later start also reports
   * status 1. Info 1000 starts streaming as soon as the camera is ready, and 1002 resets exposure
   * compensation to 0.
   */
  private void handleInfo(int what, int msg1, int msg2) {
    Logger.info("OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);

    Log.v("liveTrace","金山上报事件类型"+what);
    switch (what) {
      case 0:
        Log.v("liveTrace","金山推流成功");
        drawWatermark(context);
        if (listener != null) {
          listener.onStreamStarted();
          if (urlChanged) {
            listener.onStatus(1, streamKey);
          }
        }
        break;
      case 3001:
        Logger.info("KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
        break;
      case 3002:
        Logger.info("BW raise to " + msg1 / 1000 + "kbps");
        break;
      case 3003:
        Logger.info("BW drop to " + msg1 / 1000 + "kpbs");
        break;
      case 1000:
        Log.v("liveTrace","摄像头初始化完成");
        Logger.info("KSY_STREAMER_CAMERA_INIT_DONE");
        streamer.startStream();
        break;
      case 1002:
        resetExposure();
        break;
      default:
        break;
    }
  }

  /**
   * Errors -2001, -2002, -2006 and -2007 only stop the camera preview.
   */
  private void handleError(int what, int msg1, int msg2) {
    Logger.error("streaming error: what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
    switch (what) {
      case -2007:
      case -2006:
      case -2002:
      case -2001:
        streamer.stopCameraPreview();
        break;
      case RtmpPublisher.ERROR_PUBLISH_FAILED:
        Log.v("liveTrace","金山上报推流失败");
        streamer.stopStream();

        // retry with the host part (and its port) removed from an address routed through an IP
        // (rtmp://ip[:port]/push.domain/app/stream), which leaves the push domain's own address
        Pattern urlPattern =
                Pattern.compile("^rtmp://([^/:]+)(:(\\d+))*/([^/]+)(/(.*))*$");
        Matcher matcher = urlPattern.matcher(config.pushUrl);
        String domainString = "";
        if (matcher.matches() && matcher.group(4).contains(".")) {
          domainString = matcher.group(1) + (matcher.group(2) != null ? matcher.group(2) : "");
        }
        if(!TextUtils.isEmpty(domainString)) {
          config.pushUrl = config.pushUrl.replace(domainString + "/", "");
          streamer.setUrl(config.pushUrl);
          Log.v("liveTrace","金山上报推流失败qq");
          streamer.startStream();
        }else{
          if(listener !=null){
            listener.onStreamFailed();
          }
        }

        break;
      default:
        break;
    }
  }

  /**
   * Touches on the preview go to the touch helper, which drives the camera capture and shows
   * feedback on the hint view. The view is made visible here.
   */
  public void attachCameraHint(CameraHintView hintView) {
    CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
    cameraTouchHelper.setCameraCapture(streamer.getCameraCapture());
    if (previewView != null) {
      previewView.setOnTouchListener(cameraTouchHelper);
    }
    hintView.setVisibility(View.VISIBLE);
    cameraTouchHelper.setCameraHintView(hintView);
  }

  /**
   * Only prepares the publisher metadata. The stream itself starts on the camera-ready info or in
   * setStreamKey.
   */
  public void startLive() {
    Log.v("liveTrace","开始直播5");
    setupPublisher();
  }

  /**
   * The facing flag is flipped first, so isFrontCamera reports the new camera while the switch
   * runs.
   */
  @Override public void toggleFacing() {
    super.toggleFacing();
    streamer.switchCamera();
  }

  @Override public void setMuted(boolean muted) {
    streamer.setMuteAudio(muted);
  }

  @Override public void setFrontMirror(boolean mirror) {
    streamer.setFrontCameraMirror(mirror);
    // The preview is mirrored when the camera facing and the requested mirror differ. A front
    // camera with mirror true leaves the preview unmirrored.
    streamer.getImgTexPreviewMixer().setMirror(0, isFrontCamera() != mirror);
  }

  /**
   * Maps 0..100 linearly onto the filter's ratio: 0 gives -1, 50 gives 0 and 100 gives 1. With no
   * beauty filter, the call does nothing.
   */
  public void setRuddy(final int ruddy) {
    if (beautyFilter != null) {
      beautyFilter.setRuddyRatio((ruddy / 50.f) - 1.f);
    }
  }

  @Override public void setFilterType(FilterType filterType) {
    super.setFilterType(filterType);

    ImgTexFilter extraFilter = null;
    switch (filterType) {
      case NOSTALGIA:
        extraFilter = new ImgBeautySpecialEffectsFilter(streamer.getGLRender(), context, 4);
        break;
      case ANTIQUE:
        ImgBeautyToneCurveFilter toneCurveFilter =
            new ImgBeautyToneCurveFilter(streamer.getGLRender());
        toneCurveFilter.setFromCurveFileInputStream(
            context.getResources().openRawResource(R.raw.fugu));
        extraFilter = toneCurveFilter;
        break;
      case WHITECAT:
        extraFilter = new ImgBeautySpecialEffectsFilter(streamer.getGLRender(), context, 5);
        break;
      case SAKURA:
        extraFilter = new ImgBeautySpecialEffectsFilter(streamer.getGLRender(), context, 7);
        break;
      case HEALTHY:
        extraFilter = new ImgBeautySpecialEffectsFilter(streamer.getGLRender(), context, 11);
        break;
      case SUNSET:
        extraFilter = new ImgBeautySpecialEffectsFilter(streamer.getGLRender(), context, 12);
        break;
      case NONE:
      default:
        break;
    }

    streamer.getImgTexFilterMgt().setExtraFilter(extraFilter);
  }

  @Override public void setTorch(boolean on) {
    super.setTorch(on);
    streamer.toggleTorch(on);
  }

  /**
   * The argument is an offset from the device minimum, not an absolute value. Example: with a
   * minimum of -4, an input of 6 sets 2, and with a 0.5 step the log shows 1.0ev. Nothing happens
   * when the camera parameters are unavailable.
   */
  @Override
  public void setExposureCompensation(int exposureCompensation) {
    Camera.Parameters parameters = streamer.getCameraCapture().getCameraParameters();
    if (parameters != null) {
      int min = parameters.getMinExposureCompensation();
      float step = parameters.getExposureCompensationStep();
      exposureCompensation += min;
      parameters.setExposureCompensation(exposureCompensation);
      streamer.getCameraCapture().setCameraParameters(parameters);
      Logger.info("set exposure compensation to " + (exposureCompensation * step) + "ev");
    }
  }

  /**
   * The real audio capture is used only while resumed. onPause switches to dummy audio capture and
   * stops the camera preview.
   */
  @Override
  public void onResume() {
    Log.v("liveTrace","开始直播2");
   streamer.onResume();
    streamer.startCameraPreview();
    streamer.setUseDummyAudioCapture(false);
  }

  @Override
  public void onPause() {
    streamer.onPause();
    streamer.stopCameraPreview();
    streamer.setUseDummyAudioCapture(true);
  }

  /**
   * Status 2 is reported before the switch. The push restarts on the new URL right away, but
   * config.pushUrl is left unchanged, and that is the URL a later publish-failure retry rewrites.
   */
  @Override public void setStreamKey(String streamUrl, String streamKey) {
    super.setStreamKey(streamUrl, streamKey);
    if (listener != null) listener.onStatus(2, streamKey);
    urlChanged = true;
    streamer.stopStream();
    streamer.setUrl(streamUrl);
    startLive();
    streamer.startStream();
  }

  public void setListener(StreamListener listener) {
    this.listener = listener;
  }

  /**
   * Index 0 holds the maximum and index 1 the minimum. Both stay 0 when the camera parameters are
   * unavailable. For the offset that setExposureCompensation takes, the device's exposure range
   * corresponds to 0 up to max minus min.
   */
  public int[] getExposureRange() {
    Camera.Parameters parameters = streamer.getCameraCapture().getCameraParameters();
    int[] range = new int[2];
    if (parameters != null) {
      range[1] = parameters.getMinExposureCompensation();
      range[0] = parameters.getMaxExposureCompensation();
    }
    return range;
  }

  protected void resetExposure() {
    Camera.Parameters parameters = streamer.getCameraCapture().getCameraParameters();
    if (parameters != null) {
      parameters.setExposureCompensation(0);
      streamer.getCameraCapture().setCameraParameters(parameters);
    }
  }

  /**
   * previewView must be non-null here, and it is hidden after the kit releases.
   */
  @Override public void release() {
    super.release();
    streamer.release();
    previewView.setVisibility(View.GONE);
  }

  public void stop() {
    streamer.stopStream();
  }

  /**
   * onStatus receives 2 when a new stream key is applied, and 1 on each start after that, along
   * with the current stream key.
   */
  public interface StreamListener {
    void onStreamStarted();

    void onStatus(int statusChange, String data);

    void onStreamFailed();
  }
}
