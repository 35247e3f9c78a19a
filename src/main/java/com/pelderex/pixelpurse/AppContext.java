/*
 * Sets up the tone-based data link when the app starts and starts or stops it as a wired headset
 * is plugged in or removed. onCreate keeps a static reference to the app and registers the headset
 * receiver. It then configures the ComWireLite2 wrapper and starts the ProtocolMgmt heartbeat. The
 * receiver reconfigures and starts the link only when the headset has a microphone. Every other
 * plug broadcast stops the link, tells subscribers through EventBus and stops the heartbeat.
 * Static flags share headset and preview state with other classes.
 */
package com.pelderex.pixelpurse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.tortenia.comwirelite2.ComWireLite2Wrapper;
import com.tortenia.comwirelite2.ProtocolEvent;
import com.tortenia.comwirelite2.ProtocolMgmt;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

public class AppContext extends LitePalApplication {
    public static final String LOG_TAG = "pelderex";
    /**
     * Set in onCreate, so it is null before the application is created.
     */
    public static AppContext mAppContext;

    public static boolean isTextPreViewActivate=false;
    private AudioManager audioManager;
    /**
     * Volatile because the headset receiver writes it while ProtocolMgmt's retry thread reads it.
     */
    public static volatile boolean isInsertHeadset=false;


    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //注册广播
        registerReceiver(headSetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        // An instance is constructed before intiComWire calls getInstance(), and the reference is
        // discarded.
        new ComWireLite2Wrapper();
        intiComWire();
        // The first getInstance() call creates the ProtocolMgmt singleton, which installs its
        // display helper and registers on EventBus. The heartbeat starts here whether or not a
        // headset is plugged in.
        ProtocolMgmt.getInstance().startHeartBeat();
    }
    //初始化comWire
    public void intiComWire() {
        ComWireLite2Wrapper.E_ComWireLite2ToneMode eMode = ComWireLite2Wrapper.E_ComWireLite2ToneMode.eComWireLite2ToneMode_Normal;
        // 5000 + 1000 = 6000, passed below as the transmit centre frequency.
        int i32FC = 5000 + 1000;//6000
        int i32TimePer = 75;//默认75
        // Init must run before the property calls. Those calls pass enum ordinals as plain ints,
        // so a reordered enum would change the values sent.
        ComWireLite2Wrapper.getInstance().InitComWireLite2();
        //设置发送频率
        ComWireLite2Wrapper.getInstance().SetComWireLite2Property(ComWireLite2Wrapper.E_ComWireLite2PropertyTarget.eComWireLite2PropertyTarget_Tx.ordinal(),
                ComWireLite2Wrapper.eComWireLite2Property.eComWireLite2Property_TxCenterFrequency.ordinal(), i32FC);
        //设置发送音调的时间百分比
        ComWireLite2Wrapper.getInstance().SetComWireLite2Property(ComWireLite2Wrapper.E_ComWireLite2PropertyTarget.eComWireLite2PropertyTarget_Tx.ordinal(),
                ComWireLite2Wrapper.eComWireLite2Property.eComWireLite2Property_TxToneTimePercentage.ordinal(), i32TimePer);
        //设置音调模式
        ComWireLite2Wrapper.getInstance().SetComWireLite2Property(ComWireLite2Wrapper.E_ComWireLite2PropertyTarget.eComWireLite2PropertyTarget_Tx.ordinal(),
                ComWireLite2Wrapper.eComWireLite2Property.eComWireLite2Property_ToneMode.ordinal(), eMode.ordinal());
        // Turns off saving of raw received audio to a file.
        ComWireLite2Wrapper.getInstance().SetComWireLite2Property(ComWireLite2Wrapper.E_ComWireLite2PropertyTarget.eComWireLite2PropertyTarget_Rx.ordinal(),
                ComWireLite2Wrapper.eComWireLite2Property.eComWireLite2Property_SaveRawToFile.ordinal(), false);

        // API 18 and above pass the device's native output sample rate and frames per buffer to
        // the wrapper, parsed from the string properties. Older devices skip this.
        if (Build.VERSION.SDK_INT > 17) {
            String sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            String framesPerBuffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            ComWireLite2Wrapper.getInstance().SetAudioHWProperty(Integer.parseInt(sampleRate), Integer.parseInt(framesPerBuffer));
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the wrapper that was set up in onCreate.
        ComWireLite2Wrapper.getInstance().UnitComWireLite2();
    }

    //耳机是否插入广播
    private BroadcastReceiver headSetReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the same action string that was registered in onCreate.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {//耳机插入广播的action
                Log.d(AppContext.LOG_TAG,"receive broadcast");
                //初始化耳机模式
                audioManager.setMode(AudioManager.MODE_NORMAL);
                // 停止使用蓝牙
                audioManager.setBluetoothScoOn(false);
                // Resets the audio mode and turns Bluetooth SCO off before either branch, so audio
                // routing does not stay on Bluetooth.
                audioManager.stopBluetoothSco();

                //插入耳机
                if(intent.getIntExtra("state",0)==1&&intent.getIntExtra("microphone",0)==1){
                    isInsertHeadset=true;
                    // Re-initialises because the unplug branch calls UnitComWireLite2, so every
                    // new plug-in needs a fresh init before Start.
                    intiComWire();
                    ComWireLite2Wrapper.getInstance().StartComWireLite2();
                    Log.d(AppContext.LOG_TAG,"StartComWireLite2");
                    // Music stream set to its maximum with flags 0, so no volume UI is shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    //开始接收数据
                    EventBus.getDefault().post(new ProtocolEvent.HeadSetOn());
                    //开始发送心跳
                    ProtocolMgmt.getInstance().startHeartBeat();
                    //停止任何正在播放的音乐
                    //暂停idle音乐
                    MediaPlayerManager.getInstance(mAppContext).stop();
                    ProtocolMgmt.getInstance().startHeartBeat();
                }else {//拔出耳机
                    isInsertHeadset=false;

                    // Order matters: stop the link, notify subscribers, stop the heartbeat, then
                    // release the wrapper that the next plug-in re-initialises.
                    ComWireLite2Wrapper.getInstance().StopComWireLite2();
                    Log.d(AppContext.LOG_TAG,"StopComWireLite2");
                    //断开耳机，停止接入数据
                    EventBus.getDefault().post(new ProtocolEvent.HeadSetOut());
                    //断开心跳
                    ProtocolMgmt.getInstance().stopHeartBeat();
                    ComWireLite2Wrapper.getInstance().UnitComWireLite2();
                }
            }
        }
    };


    public static boolean isTablet(Context context){
        // Masks out the screen-size bits of screenLayout, so both large and xlarge layouts count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    //获取屏幕分辨率的信息
    public static void getAndroiodScreenProperty(Context context) {
        // Only logs the values and returns nothing.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        // dp = pixels / density, truncated by the cast. For example, 1080 px at density 3.0 gives
        // 360 dp.
        int screenHeight = (int) (height / density);// 屏幕高度(dp)
        Log.d(AppContext.LOG_TAG, "屏幕宽度（像素）：" + width);
        Log.d(AppContext.LOG_TAG, "屏幕高度（像素）：" + height);
        Log.d(AppContext.LOG_TAG, "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Log.d(AppContext.LOG_TAG, "屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        Log.d(AppContext.LOG_TAG, "屏幕宽度（dp）：" + screenWidth);
        Log.d(AppContext.LOG_TAG, "屏幕高度（dp）：" + screenHeight);
    }
}
