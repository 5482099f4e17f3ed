/*
 * Home-screen fragment with shortcut buttons, a volume slider, a picture-in-picture checkbox and a
 * swappable media card in the hotseat. Each change of MainModel.appId cancels any pending swap and
 * schedules a new one 500 ms later. When it runs, that swap waits until the view lifecycle is
 * resumed and then replaces the child fragment in hotseat_media_widget with the card mapped to the
 * current id. Volume moves from SoundModel.mCurrentVol into the slider, and back to AutoManager's
 * sound controller only on user drags. The checkbox mirrors StyleModel.isMediaWidgetClose and
 * writes its changes back into StyleModel.
 */
package com.valdetra.launcher.style

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.style.media.hotseat.StyleHotseatBtMusicWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatMediaWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatMusicWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatOnlineWidget
import com.valdetra.launcher.style.media.hotseat.StyleHotseatRadioWidget
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.sound.SoundModel
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.Utils

import java.util.Calendar

import syu.base.BaseFragment

class StyleHome : BaseFragment(R.layout.auto_style_host_home), View.OnClickListener {

    val mainModel: MainModel by lazy { MainModel() }
    private val soundModel: SoundModel by lazy { SoundModel() }
    private var soundSeekbar: SeekBar?=null
    private var soundSeekValue: TextView? = null
    private var pipDisplayCheck: CheckBox?= null
    /**
     * Each run sets the system clock to the current time plus ten minutes, then removes and
     * reposts itself with a 10000 ms delay, so at most one pending copy stays queued on mh.
     */
    var fixTime: Runnable = object : Runnable {
        override fun run() {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, 10)
            Log.e("Jme3", " =====>>>> set Time !!!")
            val mAlarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            mAlarmManager.setTime(calendar.time.time)
            mh?.removeCallbacks(this)
            mh?.postDelayed(this, 10000L)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a sidebar, the top padding comes from the system property
        // sys.lsec.status_bar_height, falling back to 60 when it is not set.
        val hasSidebar = resources.getBoolean(R.bool.host_has_sidebar)
        if (!hasSidebar) {//没有侧边栏的时候
            val pt: Int = Utils.getPropForInt("sys.lsec.status_bar_height", 60);
            view.setPadding(view.paddingLeft, pt, view.paddingRight, view.paddingBottom)
        }
        soundSeekbar = view.findViewById(R.id.auto_style_host_sound_seekbar)
        soundSeekValue =  view.findViewById(R.id.auto_style_host_sound_value)
        pipDisplayCheck =   view.findViewById(R.id.btn_pip_check)
        view.findViewById<View>(R.id.btn_wifi)?.setOnClickListener(this)
        view.findViewById<View>(R.id.btn_bt)?.setOnClickListener(this)
        view.findViewById<View>(R.id.btn_carlink)?.setOnClickListener(this)
        // Returning true consumes the long press even when the host activity is not MainActivity
        // and nothing opens.
        view.setOnLongClickListener {
            val activity = requireActivity()
            if (activity is MainActivity){
                activity.startWallpaperActivity()
            }
            true
        }
        view.findViewById<View>(R.id.btn_allapps)?.setOnClickListener {
            val intent = Intent("com.valdetra.home")
            intent.component = ComponentName(requireContext().packageName, "com.valdetra.launcher.MainActivity")
            startActivity(intent);
        }
        // Removing before reposting debounces the swap: three appId changes within 500 ms produce
        // a single fixFragment run.
        mainModel.appId.observe(viewLifecycleOwner) {
            mh?.removeCallbacks(fixFragment)
            mh?.postDelayed(fixFragment,500L)
        }
        soundModel.mCurrentVol.observe(viewLifecycleOwner) {
            soundSeekbar?.progress = it
            soundSeekValue?.text = it.toString()
        }
        pipDisplayCheck?.setOnCheckedChangeListener(onCheckedChangeListener)
        // The listener is detached while isChecked is set, so this programmatic update does not
        // post back into StyleModel and loop.
        StyleModel.isMediaWidgetClose.observe(viewLifecycleOwner){
            pipDisplayCheck?.setOnCheckedChangeListener(null)
            pipDisplayCheck?.isChecked = it
            pipDisplayCheck?.setOnCheckedChangeListener(onCheckedChangeListener)
        }
        soundSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                soundSeekValue?.text =  progress.toString()
                val volume = seekBar?.progress
                // Progress set by the mCurrentVol observer arrives with fromUser false, so only
                // drags reach the controller and the volume is not echoed back.
                if (fromUser && volume!=null){
                    val controller = AutoManager.requestInstance().soundController
                    controller?.volume(volume)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) { }
            override fun onStopTrackingTouch(seekBar: SeekBar?) { }
        })
    }
    /**
     * If the media widget is already closed, the toggle drives pipWindowShowing. Otherwise it only
     * posts isMediaWidgetClose = true, and the observer above later re-syncs the checkbox.
     * postValue delivers asynchronously.
     */
    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener{ _, b ->
            if (StyleModel.isMediaWidgetClose.value == true){
                StyleModel.pipWindowShowing.postValue(b)
            }else{
                StyleModel.isMediaWidgetClose.postValue(true)
            }
        }
    /**
     * Lazy, so each card is created once and the same instance is reused across swaps.
     */
    private val hotseatMusic by lazy {  StyleHotseatMusicWidget() }
    private val hotseatMedia by lazy {  StyleHotseatMediaWidget() }
    private val hotseatBtMusic by lazy {  StyleHotseatBtMusicWidget() }
    private val hotseatRadio by lazy {  StyleHotseatRadioWidget() }
    private val hotseatOnline by lazy {  StyleHotseatOnlineWidget() }

    private val fixFragment  = object : Runnable{
        override fun run() {
            // launchWhenResumed holds the swap until the view lifecycle reaches RESUMED, so no
            // fragment transaction is started while the fragment is paused.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                fixFragment()
            }
        }
    }
    /**
     * The outgoing fragment is looked up only for the log line. The swap itself always replaces
     * the container's content with the chosen card, using fade animations.
     */
    fun fixFragment(){
        val fromF =  currentShowFragment(null,childFragmentManager,R.id.hotseat_media_widget)
        val toF = checkCardFragment()
        Log.e("Home", "fixFragment  from: $fromF  to: $toF")
        replaceContent(R.id.hotseat_media_widget, toF,R.anim.fade_enter , R.anim.fade_exit)
    }
    private fun checkCardFragment(): BaseFragment {
        // For example, appId 3 selects the Bluetooth music card, while null or any unmapped value
        // such as 5 falls through to the default music card.
        when (mainModel.appId.value) {
            3 -> return hotseatBtMusic;
            10 -> return hotseatMedia;
            1 -> return hotseatRadio;
            7 -> return hotseatOnline;
            else -> return hotseatMusic;
        }
    }

    /**
     * Wi-Fi opens the system settings screen by its action; Bluetooth and carlink are launched by
     * package name.
     */
    override fun onClick(v: View?) {
        if (v==null)return
        when (v.id){
            R.id.btn_wifi ->{
                ActivityUtils.startActivitySafely(requireContext(),Intent(Settings.ACTION_WIFI_SETTINGS))
            }
            R.id.btn_bt ->{
                ActivityUtils.startActivitySafely(requireContext(),"com.valdetra.bt")
            }
            R.id.btn_carlink ->{
                ActivityUtils.startActivitySafely(requireContext(),"com.valdetra.carlink")
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
