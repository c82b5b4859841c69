/*
 * Builds the anchor's profile screen. Navigation icons open other activities and log analytics
 * events, the header shows the cached user's avatar and nickname, and a level bar is filled from
 * the LiveRoomInfo passed in the intent. Tapping the avatar offers camera or gallery through
 * ImagePicker, which receives forwarded activity results. A picked image is uploaded as multipart
 * while uploadDialog is shown, and the returned avatar is written to the view, to SessionManager
 * and announced with an EventBus post. Weekly statistics are fetched separately and shown as
 * formatted counts.
 */
package com.ralvalor.anchortool.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.teltaria.framework.common.NumberUtil
import com.teltaria.framework.common.DisplayUtil
import com.teltaria.framework.net.ApiSubscriber
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.activity.setting.NetworkConsoleActivity
import com.ralvalor.anchortool.activity.setting.SettingActivity
import com.ralvalor.anchortool.service.AppApi.AppApiFactory
import com.ralvalor.anchortool.service.LetterApi.LetterApiFactory
import com.ralvalor.anchortool.widgets.BottomDialog
import com.ralvalor.basic.SessionManager
import com.ralvalor.basic.activity.BaseActivityKt
import com.ralvalor.basic.adapter.HeaderFooterAdapter
import com.ralvalor.basic.event.EventMarker
import com.ralvalor.basic.util.AnalyticsUtil
import com.ralvalor.basic.util.ImagePicker
import com.ralvalor.basic.util.ViewBackgroundHelper
import com.ralvalor.live.bean.LiveRoomInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_profile.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File

class MyProfileActivity : BaseActivityKt() {
    /**
     * Created in onCreate; other classes can read it, but only this class assigns it.
     */
    var imagePicker: ImagePicker? = null
        private set
    /**
     * Assigned in showUploadingDialog and dismissed on upload success or error; it stays null
     * until an upload has been subscribed.
     */
    var uploadDialog: ProgressDialog? = null
    override fun isStatusBarLightMode(): Boolean {
        return false
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.my_profile_background)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        iv_back.setOnClickListener { finish() }

        ViewBackgroundHelper.setRoundedBackground(cl_income, R.drawable.bg_my_profile_income,
                DisplayUtil.dpToPx(4.0f).toFloat(), DisplayUtil.dpToPx(4.0f).toFloat(), DisplayUtil.dpToPx(8.0f).toFloat())

        iv_income.setOnClickListener {
            val intent = Intent(this, MyIncomeActivity::class.java)
            startActivity(intent)
            AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_my_earnings",null)
        }

        iv_message.setOnClickListener {
            val intent = Intent(this, LetterActivity::class.java)
            startActivity(intent)
        }

        iv_network_check.setOnClickListener {
            val intent = Intent(this, NetworkConsoleActivity::class.java)
            startActivity(intent)
            AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_smy_diagnosis",null)
        }

        iv_help.setOnClickListener {
            val intent = Intent(this, HelpCenterActivity::class.java)
            startActivity(intent)
            AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_my_helpcenter",null)
        }

        iv_settings.setOnClickListener {
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
            AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_my_set",null)
        }

        val userManager = SessionManager.getInstance()
        val userInfo = userManager.userInfo
        fi_avatar.setImageURI(userInfo.avatar)

        imagePicker = ImagePicker(this)
        // A 7:7 ratio is 1:1, so the avatar is square.
        imagePicker?.setAspectRatio(7, 7)

        imagePicker?.setCallback(object : ImagePicker.ImagePickCallback {
            override fun onImagePicked(imagePath: String) {
                val file = File(imagePath)
                // The upload sends two form parts: "type" with the value anchor_cover, and "file"
                // with the image bytes under the file's own name. The file is declared as
                // image/jpeg whatever its real format.
                val fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
                val type = MultipartBody.Part.createFormData("type", "anchor_cover")
                val filePart = MultipartBody.Part.createFormData("file", file.name, fileBody)
                // The network call runs on the io scheduler and results come back on the main
                // thread. Because doOnSubscribe sits above subscribeOn, its callback runs on an io
                // thread, which is why showUploadingDialog posts its work to the UI thread.
                AppApiFactory.create().uploadAvatar(type, filePart)
                        // show the progress dialog as soon as the upload is subscribed
                        .doOnSubscribe { showUploadingDialog(it) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(lifecycle())
                        .subscribe(object : ApiSubscriber<JSONObject>() {
                            override fun onNext(t: JSONObject) {
                                super.onNext(t)
                                showToast("上传成功")
                                // The returned "show" value updates both the visible avatar and
                                // the cached user, so screens reading SessionManager see the new
                                // image.
                                val show = t.optString("show")
                                fi_avatar.setImageURI(show)
                                SessionManager.getInstance().updateAvatar(show)
                                uploadDialog?.dismiss()
                                // Posted after the cached avatar is updated, so receivers reading
                                // SessionManager get the new value.
                                EventBus.getDefault().post(EventMarker())
                            }

                            // The dialog is closed on failure as well, so a failed upload does not
                            // leave the non-cancelable progress dialog on screen.
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                showToast("上传失败")
                                uploadDialog?.dismiss()
                            }
                        })
            }
        })

        // A new BottomDialog is built on every avatar tap, unlike the cached dialog in
        // MyIncomeActivity.
        fi_avatar.setOnClickListener {
            val bottomDialog = BottomDialog(this)
            bottomDialog.setTitle("上传头像")
                    .setData(arrayOf("拍照", "从手机相册").asList())
                    .setListener(object : HeaderFooterAdapter.OnItemClickListener {
                        override fun onItemClick(pos: Int) {
                            // Row 0 takes a photo; any other row opens the gallery.
                            if (pos == 0) {
                                imagePicker?.takePhoto()
                            } else {
                                imagePicker?.pickFromGallery()
                            }
                            bottomDialog.dismiss()
                        }

                    })
            bottomDialog.show()
        }

        tv_name.text = userInfo.nickname
        // The activity must be started with a "liveRoomInfo" extra; if it is absent, the !! throws
        // and onCreate fails.
        val roomInfo = intent.getParcelableExtra<LiveRoomInfo>("liveRoomInfo")!!
        val level = roomInfo.anchorAttr.hots.level
        tv_current_level.text = level.toString()
        tv_next_level.text = (level + 1).toString()

        // Percent of the way through the current level. With nowLevelStart 100, fight 150 and
        // nextLevelFight 300 it is 50 / 200 * 100 = 25. toInt truncates, so 2.5 becomes 2.
        var percent = ((roomInfo.anchorAttr.hots.fight - roomInfo.anchorAttr.hots.nowLevelStart).toFloat() /
                (roomInfo.anchorAttr.hots.nextLevelFight - roomInfo.anchorAttr.hots.nowLevelStart).toFloat() * 100).toInt()
        // always show a small part of the bar
        if (percent < 5) {
            // Example: fight 105 in the case above gives 2, which is raised to 5.
            percent = 5
        }

        pb_level.progress = percent

        loadIncomeStats()
    }

    /**
     * Every result is handed to the picker, which is how camera and gallery results can reach it
     * after takePhoto or pickFromGallery.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker?.handleActivityResult(requestCode, resultCode, data)
    }


    /**
     * Requests the weekly figures for the logged-in uid. Only onNext is overridden, so failures go
     * to ApiSubscriber's own handling and the stats views keep what they already showed.
     */
    private fun loadIncomeStats() {
        val uid = SessionManager.getInstance().userInfo.uid
        LetterApiFactory.create().getWeeklyIncrease(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(object : ApiSubscriber<JSONObject>() {
                    override fun onNext(t: JSONObject) {
                        showStats(t)
                    }
                })
    }

    private fun showUploadingDialog(disposable: io.reactivex.disposables.Disposable) {
        // The caller runs on the thread where the upload is subscribed, which is off the main
        // thread, so creating the dialog is posted to the UI thread.
        runOnUiThread {
            uploadDialog = ProgressDialog.show(this, "头像上传中", "", false, false)
        }
    }

    /**
     * optInt yields 0 for a missing or non-numeric key, so an incomplete response shows zero
     * counts instead of failing.
     */
    private fun showStats(stats: JSONObject) {
        val incrbean = stats.optInt("incrbean")
        val incrfans = stats.optInt("incrfans")
        val incrguard = stats.optInt("incrguard")
        val totalfans = stats.optInt("totalfans")

        tv_bean_count.text = NumberUtil.formatCount(incrbean)
        tv_fans_count.text = NumberUtil.formatCount(incrfans)
        tv_guard_count.text = NumberUtil.formatCount(incrguard)
        tv_total_fans_count.text = NumberUtil.formatCount(totalfans)
    }
}
