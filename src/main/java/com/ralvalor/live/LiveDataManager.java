/*
 * Wraps the broadcaster's live-streaming backend in one shared instance. It returns Observables
 * for room, chat-server, cover, block-list and publish-address calls. It also runs sync jobs that
 * return nothing; they copy medals, fan medals, emoticon packages and gifts from the API into
 * ObjectBox boxes, starting on the io scheduler. Each sync upserts: a fetched object is matched to
 * the stored one by its business id, and the stored storeId is copied onto it before put. Emoticon
 * sync runs in two stages: versions are compared first, then only missing or newer packages are
 * fetched, stored with their emots and unpacked from a zip into a per-package directory. The
 * instance also keeps mutable state for upload-speed sampling and for the cover file name between
 * the two upload steps.
 */
package com.ralvalor.live;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.teltaria.framework.common.FileUtils;
import com.teltaria.framework.prefs.Prefs;
import com.teltaria.framework.prefs.PrefsManager;
import com.teltaria.framework.net.ApiResponse;
import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.bean.CoverInfo;
import com.ralvalor.basic.bean.PublishInfoBean;
import com.ralvalor.live.bean.BlockUser;
import com.ralvalor.live.bean.ChatServerInfo;
import com.ralvalor.live.bean.DataFlow;
import com.ralvalor.live.bean.Emot;
import com.ralvalor.live.bean.EmotPackage;
import com.ralvalor.live.bean.EmotPackage_;
import com.ralvalor.live.bean.EmotVersion;
import com.ralvalor.live.bean.Emot_;
import com.ralvalor.live.bean.FansMedal;
import com.ralvalor.live.bean.FansMedal_;
import com.ralvalor.live.bean.GiftInfo;
import com.ralvalor.live.bean.IMedal;
import com.ralvalor.live.bean.LiveRoomInfo;
import com.ralvalor.live.bean.Medal;
import com.ralvalor.live.bean.MedalInfo;
import com.ralvalor.live.bean.MedalTag;
import com.ralvalor.live.bean.MedalTag_;
import com.ralvalor.live.bean.Medal_;
import com.ralvalor.live.service.LiveApi;
import com.ralvalor.live.util.Core;
import com.ralvalor.live.util.ObjectBoxHolder;

import io.objectbox.Box;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDataManager {

    private final static Object lock = new Object();
    private static LiveDataManager instance = null;
    private LiveApi service;

    private Prefs settings;

    /**
     * Cover name returned by the upload step of uploadCover and read again by its later map step,
     * so it carries a value between two stages of one call chain.
     */
    String coverFileName;

    /**
     * Lazily builds the singleton on first use. The second null check inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    public static LiveDataManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LiveDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only entry point. Settings are read once here;
     * resolvePublishUrl later consults them for srcIp. The API service is also fetched once here
     * and reused by every call.
     */
    private LiveDataManager() {
        settings = PrefsManager.getSettings();
        service = LiveApi.ApiFactory.getInstance();
    }

    /**
     * Both lookups read the id from SessionManager's current user info at the moment of the call.
     * The returned Observable is not subscribed here, so nothing is requested until the caller
     * subscribes.
     */
    public Observable<LiveRoomInfo> getLiveRoomInfo() {
        return service.getRoomInfo(SessionManager.getInstance().getUserInfo().getRoomId());
    }

    public Observable<ChatServerInfo> getChatServerInfo() {
        return service.getViewerChatServer(SessionManager.getInstance().getUserInfo().getUid());
    }

    /**
     * Downloads medal info and flattens it into one stream with concat, so every medal is emitted
     * before any tag. Each item is then upserted into its own box inside onNext. The method
     * returns nothing, so callers get no signal when the sync finishes or fails.
     */
    public void syncMedals() {
        final Box<Medal> medalBox = ObjectBoxHolder.getBoxStore().boxFor(Medal.class);
        final Box<MedalTag> tagBox = ObjectBoxHolder.getBoxStore().boxFor(MedalTag.class);
        service.getMedalInfo(System.currentTimeMillis())
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<MedalInfo, ObservableSource<? extends IMedal>>() {
                    @Override
                    public ObservableSource<? extends IMedal> apply(MedalInfo info) {
                        return Observable.concat(
                                Observable.fromIterable(info.getMedalList()),
                                Observable.fromIterable(info.getTagList())
                        );
                    }
                })
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        saveMedal((IMedal) o);
                    }

                    // Dispatches on the runtime type. A Medal is matched on medalId and a MedalTag
                    // on id; copying the stored storeId onto the fetched object makes put
                    // overwrite that record instead of adding a second one. An IMedal of any other
                    // type is ignored.
                    public void saveMedal(IMedal medal) {
                        if (medal instanceof Medal) {
                            Medal newMedal = (Medal) medal;
                            Medal old = medalBox.query()
                                    .equal(Medal_.medalId,newMedal.getMedalId())
                                    .build().findFirst();
                            if (old != null) {
                                newMedal.storeId = old.storeId;
                            }
                            medalBox.put(newMedal);
                        }else if (medal instanceof  MedalTag) {
                            MedalTag tag = (MedalTag) medal;
                            MedalTag old = tagBox.query()
                                    .equal(MedalTag_.id,tag.getId())
                                    .build().findFirst();
                            if (old != null) {
                                tag.storeId = old.storeId;
                            }
                            tagBox.put(tag);
                        }
                    }
                });
    }

    /**
     * Same upsert pattern as syncMedals, applied to fan medals. The fetched list is split into
     * single items, and each is matched against the box on id.
     */
    public void syncFansMedals() {
        final Box<FansMedal> fansMedalBox = ObjectBoxHolder.getBoxStore().boxFor(FansMedal.class);
        service.getFansMedals(System.currentTimeMillis())
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<List<FansMedal>, ObservableSource<FansMedal>>() {
                    @Override
                    public ObservableSource<FansMedal> apply(List<FansMedal> list) {
                        return Observable.fromIterable(list);
                    }
                })
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        saveFansMedal((FansMedal) o);
                    }

                    public void saveFansMedal(FansMedal medal) {
                        FansMedal old = fansMedalBox.query()
                                .equal(FansMedal_.id,medal.getId())
                                .build().findFirst();
                        if (old != null) {
                            medal.storeId = old.storeId;
                        }

                        fansMedalBox.put(medal);
                    }
                });
    }

    /**
     * Compares remote emoticon package versions with the stored packages. syncEmotPackages is
     * started only when the package is missing locally or its stored packageVersion is lower. For
     * example, stored 3 against remote 4 triggers a refetch, while equal versions are skipped.
     */
    public void syncEmotVersions() {
        final Box<EmotPackage> packageBox = ObjectBoxHolder.getBoxStore().boxFor(EmotPackage.class);
        service.getEmoticonVersions()
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<List<EmotVersion>, ObservableSource<EmotVersion>>() {
                    @Override
                    public ObservableSource<EmotVersion> apply(List<EmotVersion> list) {
                        return Observable.fromIterable(list);
                    }
                })
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        checkVersion((EmotVersion) o);
                    }

                    public void checkVersion(EmotVersion version) {
                        EmotPackage ep = packageBox.query()
                                .equal(EmotPackage_.id,version.getId())
                                .build().findFirst();
                        if (ep == null || ep.getPackageVersion() < version.getPackageVersion()) {
                            syncEmotPackages(version.getId());
                        }
                    }
                });
    }

    /**
     * Fetches the data for one package id, prepares every package in the response for storage,
     * then saves each one and downloads its zip. Started once per outdated package by
     * syncEmotVersions.
     */
    private void syncEmotPackages(int packageId) {
        final Box<Emot> emotBox = ObjectBoxHolder.getBoxStore().boxFor(Emot.class);
        final Box<EmotPackage> packageBox = ObjectBoxHolder.getBoxStore().boxFor(EmotPackage.class);
        service.getEmoticonPackage(packageId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<List<EmotPackage>, ObservableSource<EmotPackage>>() {
                    @Override
                    public ObservableSource<EmotPackage> apply(List<EmotPackage> list) {
                        return Observable.fromIterable(list);
                    }
                })
                .map(new Function<EmotPackage, EmotPackage>() {
                    @Override
                    public EmotPackage apply(EmotPackage ep) {
                        // Joins the game and room id lists into comma-separated strings; for
                        // example, a list of 5 and 9 becomes "5,9".
                        ep.setGameIds(TextUtils.join(",",ep.getGameIdList()));
                        ep.setRoomIds(TextUtils.join(",",ep.getRoomIdList()));
                        return ep;
                    }
                })
                .map(new Function<EmotPackage, EmotPackage>() {
                    @Override
                    public EmotPackage apply(EmotPackage ep) {
                        // Links every emot to its package and names its file with md5sum of
                        // "[packageId#name]". For package 7 and name smile, the hashed text is
                        // [7#smile], so equal names in different packages get different file
                        // names.
                        for(Emot emot : ep.getEmotList()) {
                            emot.setPackageId(ep.getId());
                            emot.setFileName(Core.md5sum(String.format("[%s#%s]",ep.getId(),emot.getName())));
                        }
                        return ep;
                    }
                })
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        savePackage((EmotPackage) o);
                    }

                    // Upserts the package first. It then deletes every emot stored under that
                    // package id before inserting the new list, so emots dropped upstream
                    // disappear. The zip download runs last, synchronously inside onNext, after
                    // the rows are written.
                    public void savePackage(EmotPackage ep) {
                        EmotPackage old = packageBox.query()
                                .equal(EmotPackage_.id,ep.getId())
                                .build().findFirst();
                        if (old != null) {
                            ep.storeId = old.storeId;
                        }
                        packageBox.put(ep);
                        emotBox.query()
                                .equal(Emot_.packageId,ep.getId())
                                .build().remove();
                        emotBox.put(ep.getEmotList());
                        downloadEmotZip(ep.getId(),ep.getMbZip());
                    }
                });
    }

    /**
     * Unpacks the package zip straight from the HTTP stream into emot/<packageId> obtained from
     * FileUtils.getDir; a null directory ends the method. Both timeouts are 5 seconds, and only an
     * HTTP 200 response is read. Any exception is printed and swallowed, so the caller gets no
     * signal of a failed download.
     */
    private void downloadEmotZip(int packageId,String zipUrl) {
        File dir = FileUtils.getDir("emot" + File.separator + packageId);
        if (dir == null) {
            return;
        }
        dir.delete();
        dir.mkdirs();

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(zipUrl);
            urlConnection = (HttpURLConnection) url
                    .openConnection();

            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ZipInputStream inZip = new ZipInputStream(
                        new BufferedInputStream(urlConnection.getInputStream()));
                ZipEntry zipEntry;
                String szName;
                int size;
                byte[] buffer = new byte[4 * 1024];
                while ((zipEntry = inZip.getNextEntry()) != null) {
                    szName = zipEntry.getName();

                    // An entry whose resolved path is not below dir, such as ../other/x.png, is
                    // skipped, so the archive can only write inside the package directory.
                    if (!isInsideDir(dir, new File(dir, szName))) {
                        inZip.closeEntry();
                        continue;
                    }

                    // Copies the file in chunks the size of the 4 KB buffer. read returns -1 at
                    // the end of the current entry, not of the whole archive, so this loop ends
                    // once per entry.
                    if (!zipEntry.isDirectory()) {
                        String fileDesFullPath = dir + "/" + szName;

                        FileOutputStream fOut = new FileOutputStream(
                                fileDesFullPath);
                        BufferedOutputStream bufOut = new BufferedOutputStream(
                                fOut, buffer.length);
                        while ((size = inZip.read(buffer)) != -1) {
                            bufOut.write(buffer, 0, size);
                        }
                        bufOut.close();
                    } else {
                        // A directory entry becomes a folder; mkdir creates only the last level of
                        // the path.
                        File fileDes = new File(dir + "/" + szName);
                        fileDes.mkdir();
                    }
                    inZip.closeEntry(); // close this zip entry
                }
                inZip.close();
                return;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The appended separator
     * rejects both dir itself and sibling folders that share its prefix. Example: with dir
     * /d/emot/7, the entry ../8/a.png resolves to /d/emot/8/a.png and fails; ../70/a.png gives
     * /d/emot/70/a.png, which also fails because it does not start with /d/emot/7/.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(dirPath + File.separator);
    }

    /**
     * Replaces the whole gift table with the list for the current user's room. removeAll runs
     * before put, so gifts missing from the response are gone afterwards.
     */
    public void syncGifts() {
        final Box<GiftInfo> giftBox = ObjectBoxHolder.getBoxStore().boxFor(GiftInfo.class);
        service.getGifts(SessionManager.getInstance().getUserInfo().getRoomId())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        saveGifts((List<GiftInfo>)o);
                    }

                    public void saveGifts(List<GiftInfo> list) {
                        giftBox.removeAll();
                        giftBox.put(list);
                    }
                });
    }

    /*
     *  上一次采样的时间和发送字节数, 用于计算上传速度
     */
    private long lastSampleTime;
    private long lastTxBytes;

    /**
     * Emits one DataFlow per second, the first one immediately. Each value is computed from the
     * bytes this app's uid has sent, as counted by TrafficStats. The sample fields belong to the
     * instance, so every subscriber moves the same baseline.
     */
    public Observable<DataFlow> getDataFlow() {
        return Observable.interval(0L,1000L, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Long, ObservableSource<DataFlow>>() {
                    @Override
                    public ObservableSource<DataFlow> apply(Long aLong) {
                        long txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                        long currentSampleTime = System.currentTimeMillis();
                        long deltaT = currentSampleTime - lastSampleTime;
                        long deltaS = txBytes - lastTxBytes;
                        // Converts bytes per millisecond interval to KB/s using integer division.
                        // For example, 300000 bytes over 1000 ms gives 300000*1000/1000/1024 =
                        // 292.
                        int speed = (int) (deltaS * 1000 / deltaT / 1024);
                        lastSampleTime = currentSampleTime;
                        lastTxBytes = txBytes;

                        DataFlow dataFlow = new DataFlow();
                        dataFlow.setSpeed(speed + "kb/s");
                        // Quality buckets: 150 and above maps to 1, 100 to 149 maps to 2, and
                        // anything lower maps to 3. For example, a speed of 120 maps to 2.
                        if (speed >= 150){
                            dataFlow.setQuality(1);
                        } else if (speed >= 100) {
                            dataFlow.setQuality(2); //低
                        } else {
                            dataFlow.setQuality(3); //差
                        }

                        return Observable.just(dataFlow);
                    }
                });
    }

    /**
     *
     * @param isLandscape 是否横屏
     * @return 地址$IS_LM
     */
    public Observable<String> getPublishAddress(boolean isLandscape) {
        // verscr is sent as 0 for landscape and 1 for portrait, and source is always web. Each
        // result joins a url and isLM with $; for example, rtmpUrl abc and isLM 1 give "abc$1".
        Map<String,Object> params = new HashMap<>();
        if (isLandscape) {
            params.put("verscr",String.valueOf(0));
        } else {
            params.put("verscr",String.valueOf(1));
        }
        params.put("source","web");
        return service.startLive(params)
                .flatMap(new Function<PublishInfoBean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(PublishInfoBean bean) throws Exception {
                        // Only a publishUrl equal to yfrtmp, ignoring case, with a non-empty
                        // httpDNS url goes through resolvePublishUrl. Every other response yields
                        // the plain rtmpUrl form.
                        if (isYfRtmp(bean.getPublishUrl()) && !TextUtils.isEmpty(bean.getHttpDNSUrl())) {
                            return resolvePublishUrl(bean);
                        } else {
                            return Observable.just(bean.getRtmpUrl() + "$" + bean.getIsLM());
                        }
                    }
                });
    }

    /**
     * A null url gives false, because equalsIgnoreCase returns false for a null argument.
     */
    private boolean isYfRtmp(String url) {
        if ("yfrtmp".equalsIgnoreCase(url)) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the httpDNS response and turns it into the same "url$isLM" string. A body that is
     * not valid JSON falls back to rtmpUrl. IO errors from fetchUrl or response.string are thrown
     * out of apply and surface as an Observable error.
     */
    private Observable<String> resolvePublishUrl(final PublishInfoBean bean) {
        return service.fetchUrl(bean.getHttpDNSUrl())
                .flatMap(new Function<ResponseBody, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ResponseBody response) throws Exception {
                        JSONObject json;
                        try {
                            json = new JSONObject(response.string());
                        } catch (JSONException e) {
                            return Observable.just(bean.getRtmpUrl() + "$" + bean.getIsLM());
                        }
                        String ip = "";
                        // An address is taken from the ips array only for yfrtmp. An absent or
                        // empty array leaves ip empty; when the array has more than one entry, the
                        // index is chosen at random.
                        if ("yfrtmp".equalsIgnoreCase(bean.getPublishUrl())) {
                            JSONArray array = json.optJSONArray("ips");
                            if (array != null && array.length() > 0) {
                                int pos;
                                int len = array.length();
                                if (len > 1) {
                                    Random rand = new Random();
                                    pos = rand.nextInt(len - 1);
                                } else {
                                    pos = 0;
                                }
                                ip = array.optString(pos);
                            }
                        }
                        // An ip is used only when it is non-empty and isIpRoutingEnabled returns
                        // true. A stored srcIp then hands off to buildSrcIpUrl; otherwise addIp
                        // builds the url. In every other case the plain rtmpUrl form is emitted.
                        if (!TextUtils.isEmpty(ip) && isIpRoutingEnabled()) {
                            if (isIpRoutingEnabled() && settings.contains("srcIp")) {
                                String srcIp = settings.getString("srcIp");
                                return buildSrcIpUrl(bean, srcIp, ip);
                            } else {
                                return Observable.just(bean.addIp(ip) + "$" + bean.getIsLM());
                            }
                        } else {
                            return Observable.just(bean.getRtmpUrl() + "$" + bean.getIsLM());
                        }
                    }
                });
    }

    // Source-IP routing is not supported: always emits an empty address
    public Observable<String> buildSrcIpUrl(PublishInfoBean bean, String srcIp, String dstIp) {
        return Observable.just("");
    }

    // IP routing is always disabled
    private boolean isIpRoutingEnabled() {
        return false;
    }

    /**
     * Issues stopLive with source "web".
     */
    public Observable<ApiResponse> stopLive() {
        return service.stopLive("web");
    }

    public Observable<CoverInfo> getCoverInfo() {
        return service.getCoverInfo();
    }

    public Observable<BlockUser.BlockUserInfo> getBlockUserList(int roomId, int start, int count) {
        return service.getBlockUsers(roomId,start,count);
    }

    /**
     * Changes the cover in two requests. First the file is uploaded as a multipart request with
     * the fields type=anchor_cover and file, sent as image/jpeg. The stored name is then passed to
     * changeCover and written back as coverImg on the returned CoverInfo.
     */
    public Observable<CoverInfo> uploadCover(String file, Context context) {
        final File f = new File(file);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"),
                f);

        MultipartBody.Part type =
                MultipartBody.Part.createFormData("type", "anchor_cover");
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", f.getName(), requestBody);

        return service.uploadAnchorImage(type,body)
                .flatMap(new Function<JSONObject, ObservableSource<CoverInfo>>() {
                    @Override
                    public ObservableSource<CoverInfo> apply(JSONObject jsonObject) throws Exception {
                        // optString returns an empty string when the field is missing, so
                        // changeCover then receives "".
                        coverFileName = jsonObject.optString("file");
                        return service.changeCover(coverFileName);
                    }
                })
                .map(new Function<CoverInfo, CoverInfo>() {
                    @Override
                    public CoverInfo apply(CoverInfo info) throws Exception {
                        info.setCoverImg(coverFileName);
                        return info;
                    }
                });
    }

    /**
     * Forwards to editLiveInfo with the given title, game id and live style.
     */
    public Observable<JSONObject> editLiveInfo(String title,int gameId,int liveStyle) {
        return service.editLiveInfo(title,gameId,liveStyle);
    }
}
