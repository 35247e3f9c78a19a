/*
 * Launches the splash screen from the launcher intent and checks, across launches, that the tip
 * position stored under TIP_INDEX moves forward. It also checks the tutorials panel with its
 * version line, a recreate, the routes to the drawing and text screens, the one-time storing of
 * sample data, the start music reacting to the headset, and that every sound names an asset.
 * Static flags are captured when the test object is made and put back in tearDown, along with
 * unplugging the headset.
 */
package com.pelderex.pixelpurse.ui.aitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.widget.DesignTutorialDialog;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;
import com.pelderex.pixelpurse.ui.widget.TextTutorialDialog;
import com.pelderex.pixelpurse.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {
    /**
     * state 0 is the broadcast for a headset taken out.
     */
    private static final Intent UNPLUG = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> built = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so these hold the static flags as they were before
     * the test ran.
     */
    private final boolean tutorialMode = MainDrawingActivity.isTutorialMode;
    private final boolean textPreview = AppContext.isTextPreViewActivate;

    @Before
    public void setUp() {
        PreferencesUtils.putBoolean(app, "isInitData", true);
        PreferencesUtils.putBoolean(app, "isReadDesignTutorial", true);
        PreferencesUtils.putBoolean(app, "isReadTextTutorial", true);
    }

    @After
    public void tearDown() {
        // Every activity built in this test is destroyed so it cannot keep receiving broadcasts in
        // later tests.
        for (ActivityController<?> c : built) {
            c.pause().stop().destroy();
        }
        MainDrawingActivity.isTutorialMode = tutorialMode;
        AppContext.isTextPreViewActivate = textPreview;
        // Unplugging resets the static AppContext.isInsertHeadset for the next test.
        if (AppContext.isInsertHeadset) {
            app.sendBroadcast(UNPLUG);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        return c.get();
    }

    private SplashActivity launch() {
        // The intent comes from the package manager, so the splash screen must be the manifest's
        // launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(SplashActivity.class, intent);
    }

    /** Clicks the shown button labelled with the string textId. */
    private void click(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && v.isShown()) {
                // performClick returns false when the view has no click listener, which fails the
                // test.
                assertTrue(v.performClick());
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + activity.getString(textId));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 500 rounds of 20 ms, about 10 s, idling the looper between checks; the
        // final assert fails if the condition never came true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void eachLaunchShowsTheNextTipAndNoneAfterTheLast() {
        String[] tips = app.getResources().getStringArray(R.array.splash_tips);
        TextView tip = launch().findViewById(R.id.tv_splash_tip);
        assertEquals(tips[0], tip.getText().toString());
        // A second launch shows the next tip, tips[1].
        tip = launch().findViewById(R.id.tv_splash_tip);
        assertEquals(tips[1], tip.getText().toString());

        // With TIP_INDEX set to the last tip's index, the next launch shows no tip at all.
        PreferencesUtils.putInt(app, "TIP_INDEX", tips.length - 1);
        assertEquals(View.GONE, launch().findViewById(R.id.tv_splash_tip).getVisibility());
    }

    @Test
    public void tutorialsShowsTheVersionAndBackReturns() throws Exception {
        SplashActivity splash = launch();
        click(splash, R.string.tutorials);
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version line is built from the package's versionName, so that value must be present
        // for the exact text check.
        assertTrue(versionName != null && !versionName.isEmpty());
        TextView version = splash.findViewById(R.id.tv_version);
        assertTrue(version.isShown());
        assertEquals("Version:" + versionName, version.getText().toString());
        assertFalse(splash.findViewById(R.id.tv_splash_tip).isShown());

        // Back hides the version line and shows the tip again.
        click(splash, R.string.back);
        assertTrue(splash.findViewById(R.id.tv_splash_tip).isShown());
        assertFalse(version.isShown());
    }

    @Test
    public void recreatedStartScreenShowsItOnce() {
        launch();
        ActivityController<?> c = built.get(0);
        click((Activity) c.get(), R.string.tutorials);
        // Recreating while the tutorials panel is open must leave a single fragment and the tip
        // shown.
        c.recreate();
        SplashActivity splash = (SplashActivity) c.get();
        assertEquals(1, splash.getSupportFragmentManager().getFragments().size());
        assertTrue(splash.findViewById(R.id.tv_splash_tip).isShown());
    }

    @Test
    public void startOpensTheDrawingScreen() {
        SplashActivity splash = launch();
        click(splash, R.string.start);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainDrawingActivity.class.getName(), next.getComponent().getClassName());
        launch(MainDrawingActivity.class, next);
        // A plain Start leaves tutorial mode off.
        assertFalse(MainDrawingActivity.isTutorialMode);
    }

    @Test
    public void tipsEntriesOpenTheTutorials() {
        SplashActivity splash = launch();
        click(splash, R.string.tutorials);
        click(splash, R.string.drawing_tutorial);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainDrawingActivity.class.getName(), next.getComponent().getClassName());
        launch(MainDrawingActivity.class, next);
        assertTrue(MainDrawingActivity.isTutorialMode);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DesignTutorialDialog);

        // The splash screen is still alive in built, so its text tutorial button can be clicked
        // after the drawing screen was launched.
        click(splash, R.string.text_tutorial);
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TextPreviewActivity.class.getName(), next.getComponent().getClassName());
        launch(TextPreviewActivity.class, next);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TextTutorialDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstLaunchStoresTheSamplesOnce() throws Exception {
        // Clearing isInitData makes the launch store the samples; the flag is set again once
        // storing has finished.
        PreferencesUtils.putBoolean(app, "isInitData", false);
        launch();
        waitFor(() -> PreferencesUtils.getBoolean(app, "isInitData"));
        int clips = DrawingBoardInterface.STORE_TYPE.ALL_FRAME.ordinal();
        Set<String> samples = new HashSet<>();
        for (DrawingBoardDataDto clip : LitePalUtils.getAllDrawingBoardDataDtos(clips)) {
            samples.add(clip.getFrameDataString());
        }
        // Counting distinct frame strings checks for 9 different sample clips; the later count of
        // all rows also rules out duplicate rows.
        assertEquals(9, samples.size());
        assertEquals(5, LitePalUtils.getAllTextRecordDtos().size());

        // A second launch must start no preload: wait for any thread it starts, then count again.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        launch();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        for (Thread t : started) {
            t.join(10000);
        }
        assertEquals(9, LitePalUtils.getAllDrawingBoardDataDtos(clips).size());
        assertEquals(5, LitePalUtils.getAllTextRecordDtos().size());
    }

    @Test
    public void unplugPlaysTheStartMusicAgain() throws Exception {
        // Every data source is given default media info, so ShadowMediaPlayer can prepare and
        // start the music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        launch();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(startMusic()).getState());

        // Plugging the headset in stops the start music.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(startMusic()).getState());

        app.sendBroadcast(UNPLUG);
        // After unplugging, the music has to reach STARTED again; waitFor allows for it taking
        // several looper passes.
        waitFor(() -> shadowOf(startMusic()).getState() == ShadowMediaPlayer.State.STARTED);
    }

    private static MediaPlayer startMusic() {
        try {
            // Reads the private static field mBgMeidaPlayer of MediaPlayerManager, which holds the
            // start music player.
            Field f = MediaPlayerManager.class.getDeclaredField("mBgMeidaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(null);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void everySoundNamesAnAsset() throws Exception {
        for (SoundEnum sound : SoundEnum.values()) {
            // openFd, as MediaPlayerManager opens them (the asset must be stored uncompressed).
            assertNotNull(app.getAssets().openFd(sound.getName()));
        }
    }
}
