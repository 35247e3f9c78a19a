/*
 * Drives the drawing screen the way a user does: it goes through the splash screen's Start button,
 * touches the board at computed dot positions, and reads the current frame back as "row,col" text
 * for the lit dots. Every activity built is kept in controllers and destroyed in reverse order
 * after each test. The simulated headset and the static tutorial flag outlive a single activity,
 * so tearDown also puts them back. The main looper is idled after each click so that posted work
 * runs before the assertions; playback tests move the looper clock forward with frames() or
 * idleFor.
 */
package com.pelderex.pixelpurse.ui.aitivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.adapter.ItemTouchHelperAdapter;
import com.pelderex.pixelpurse.adapter.SimpleItemTouchHelperCallback;
import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.model.PixelModel;
import com.pelderex.pixelpurse.model.PixelModelMgmt;
import com.pelderex.pixelpurse.ui.fragment.FrameStorageFragment;
import com.pelderex.pixelpurse.ui.fragment.VideoClipStorageFragment;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardView;
import com.pelderex.pixelpurse.ui.widget.ToolsBarView;
import com.pelderex.pixelpurse.utils.PreferencesUtils;
import com.pelderex.pixelpurse.utils.ProgressUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The drawing screen, from the start screen's Start button on (a phone held sideways). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainDrawingActivityTest {
    /**
     * Holds controllers in build order: after start(), index 0 is the splash screen and index 1 is
     * the drawing screen.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The drawing screen that view(), data() and lit() read; it is replaced whenever a test
     * rebuilds or recreates the screen.
     */
    private MainDrawingActivity a;

    @Before
    public void setUp() {
        // Marks the sample data as stored and both tutorials as read, so the storage lists start
        // empty and no tutorial dialog opens unless a test clears one of these keys.
        for (String key : new String[]{"isInitData", "isReadDesignTutorial", "isReadTextTutorial"}) {
            PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), key, true);
        }
    }

    @After
    public void tearDown() {
        // The headset state is held in a static field of AppContext, so a headset left plugged in
        // would carry over into the next test.
        if (AppContext.isInsertHeadset) {
            headset(0);
        }
        // Reverse order destroys the drawing screen before the splash screen that started it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        // A static field that outlives the activity, so it is reset by hand.
        MainDrawingActivity.isTutorialMode = false;
    }

    @Test
    public void drawsInTheEightColoursAndErases() {
        start();
        for (int c = 0; c < 8; c++) {
            colour(c);
            // Colour index c is stored as the cell value; colour 0 therefore leaves cell 0,0 at 0,
            // which is why 0,0 never appears among the lit dots.
            tap(0, c);
            assertEquals(c, data().getFrameData()[0][c]);
        }
        click(R.id.iv_tool_eraser);
        tap(0, 5);
        // Erasing 0,5 clears only that dot: colours 1 to 4, 6 and 7 stay lit.
        assertEquals("0,1 0,2 0,3 0,4 0,6 0,7", lit());
        click(R.id.iv_tool_draw);
        tap(1, 0);
        // Switching back to the draw tool keeps the last colour picked, 7.
        assertEquals(7, data().getFrameData()[1][0]);
    }

    @Test
    public void undoesOneEditAtATimeAndClears() {
        start();
        // Nothing has been done yet, so there is nothing to undo.
        assertFalse(view(R.id.iv_btn_back).isEnabled());
        tap(1, 12);
        click(R.id.iv_tool_flip_horizontal);
        tap(2, 3);
        int back = R.id.iv_btn_back;
        click(R.id.iv_btn_stop);
        assertTrue("stop before any playback", view(back).isEnabled());
        // Trace: the taps and flip leave 1,19 and 2,3; back removes 2,3; clear empties the board;
        // back restores 1,19; back undoes the flip to 1,12; and back undoes the first tap, leaving
        // an empty board and nothing more to undo.
        check(new int[]{back, R.id.iv_tool_clear, back, back, back}, "1,19", "", "1,19", "1,12", "");
        assertFalse(view(back).isEnabled());
    }

    @Test
    public void flipsRotatesAndMoves() {
        start();
        tap(1, 12);
        // Horizontal flip maps column 12 to 31-12 = 19, and vertical flip maps row 1 to 15-1 = 14;
        // rotating right and then left returns to 14,19, and a second left rotation gives 4,22.
        check(new int[]{R.id.iv_tool_flip_horizontal, R.id.iv_tool_flip_vertical, R.id.iv_tool_rotate_right,
                R.id.iv_tool_rotate_left, R.id.iv_tool_rotate_left}, "1,19", "14,19", "11,9", "14,19", "4,22");
        click(R.id.iv_tool_clear);
        tap(0, 0);
        // Moves wrap around the edges: up from row 0 lands on row 15, left from column 0 lands on
        // column 31, and down and right bring the dot back to 0,0.
        check(new int[]{R.id.iv_displacement_up, R.id.iv_displacement_left, R.id.iv_displacement_down,
                R.id.iv_displacement_right}, "15,0", "15,31", "0,31", "0,0");
    }

    @Test
    public void rotatesTheFrameAsShownAfterAChange() {
        start();
        tap(1, 12);
        // Rotating 1,12 right gives 4,22 here; the next steps check that a rotation after new
        // drawing works on the frame as it now looks.
        check(new int[]{R.id.iv_tool_rotate_right, R.id.iv_tool_clear}, "4,22", "");
        tap(5, 12);
        click(R.id.iv_tool_rotate_right);
        assertEquals("4,18", lit());
        tap(0, 8);
        // Back restores the frame as it was before the last right rotation, and the left rotation
        // then works on that restored frame.
        check(new int[]{R.id.iv_tool_rotate_right, R.id.iv_btn_back, R.id.iv_tool_rotate_left},
                "0,23 10,19", "0,8 4,18", "5,12 15,8");
    }

    @Test
    public void stampsAHeartAndTappingItAgainDraws() {
        start();
        click(R.id.iv_tab_stamp);
        click(R.id.iv_stamp4);
        dot(8, 16, MotionEvent.ACTION_DOWN);
        // The stamp is not placed on the finger-down event alone.
        assertEquals("", lit());
        dot(8, 16, MotionEvent.ACTION_UP);
        PixelModel heart = PixelModelMgmt.getInstance(a).getPixelModel(PixelModel.ModelStyle.StampStyle, '4');
        // After the finger lifts at 8,16, the heart's own dots show up shifted by 2 rows and 10
        // columns.
        String stamped = lit(heart.getData(), 2, 10);
        assertEquals(stamped, lit());
        // Clicking the selected stamp a second time switches back to the draw tool, so the next
        // tap draws a single dot.
        click(R.id.iv_stamp4);
        assertTrue(view(R.id.iv_tool_draw).isSelected());
        tap(15, 0);
        assertEquals(stamped + " 15,0", lit());
    }

    @Test
    public void addsSelectsDuplicatesReordersAndDeletesFrames() {
        start();
        tap(0, 0);
        // The added frame becomes current and receives the dot 1,1, so frame 0 holds 0,0 and frame
        // 1 holds 1,1.
        click(R.id.rl_add_frame);
        tap(1, 1);
        RecyclerView strip = view(R.id.frame_navigation_view).findViewById(R.id.recycleView);
        row(strip, 0).itemView.performClick();
        assertEquals("0,0", lit());
        // The copy of frame 0 is put at index 1 and becomes current, which pushes the 1,1 frame to
        // index 2.
        click(R.id.iv_btn_new_copy);
        assertEquals(1, data().getCurrentFrame());
        assertEquals("0,0", lit());
        View bar = view(R.id.sb_frames);
        // A touch at five sixths of the bar's width selects the last of the three frames, the one
        // holding 1,1.
        touch(bar, bar.getWidth() * 5 / 6f, bar.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals("1,1", lit());
        // The strip's ItemTouchHelper: frame 2 dragged onto frame 3, then swipes.
        ItemTouchHelper.Callback helper = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) strip.getAdapter());
        RecyclerView.ViewHolder dragged = row(strip, 1);
        helper.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        helper.onMove(strip, dragged, row(strip, 2));
        helper.clearView(strip, dragged);
        // After the drag, the 1,1 frame sits at index 1, and cell 1,1 there holds the value 4.
        assertEquals(4, data().getFrameDataCopy(1)[1][1]);
        // Three swipes on three frames leave one frame, so the last remaining frame is not
        // deleted; the frame left is the copy holding 0,0.
        for (int i = 0; i < 3; i++) {
            helper.onSwiped(row(strip, 0), ItemTouchHelper.UP);
        }
        assertEquals(1, data().getFrameCount());
        assertEquals("0,0", lit());
    }

    @Test
    public void playsPausesAndStops() {
        start();
        // Adding a frame and then copying gives three frames for playback.
        click(R.id.rl_add_frame);
        click(R.id.iv_btn_new_copy);
        ToolsBarView bar = (ToolsBarView) view(R.id.tools_bar_view);
        View play = view(R.id.iv_btn_play);
        play.performClick();
        // After 1100 ms of clock, playback has moved from frame 0 to frame 1.
        frames(1100);
        assertTrue(bar.isPlaying());
        assertEquals(1, data().getCurrentFrame());
        play.performClick();
        // Two seconds of clock while paused leave the screen on frame 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bar.isPlaying());
        assertEquals(1, data().getCurrentFrame());
        play.performClick();
        frames(1000);
        assertEquals(2, data().getCurrentFrame());
        view(R.id.iv_btn_stop).performClick();
        assertFalse(bar.isPlaying());
        // Stop ends playback and returns to frame 0.
        assertEquals(0, data().getCurrentFrame());
    }

    @Test
    public void undoCopyAndAddStayOffWhilePlaying() {
        start();
        ShadowChoreographer.setPaused(true); // the animation runs only as the clock is moved on
        click(R.id.iv_btn_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // While playing, each of these buttons is disabled and a real finger press on it must not
        // add a frame.
        for (int id : new int[]{R.id.iv_btn_back, R.id.iv_btn_new_copy, R.id.rl_add_frame}) {
            assertFalse(view(id).isEnabled());
            press(view(id));
        }
        assertEquals(1, data().getFrameCount());
        click(R.id.iv_btn_stop);
        // After stop, a press on copy takes effect again and gives 2 frames.
        press(view(R.id.iv_btn_new_copy));
        assertEquals(2, data().getFrameCount());
        click(R.id.iv_btn_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With 3 seconds of clock moved on after play was clicked again, a press on add takes
        // effect and gives 3 frames.
        press(view(R.id.rl_add_frame));
        assertEquals(3, data().getFrameCount());
    }

    @Test
    public void recreatedScreenShowsOneTab() {
        start();
        click(R.id.iv_tab_stamp);
        // The drawing screen is rebuilt with the stamp tab selected; a count of one fragment means
        // no restored tab is left behind next to a newly made one.
        ActivityController<?> c = controllers.get(1).recreate();
        a = (MainDrawingActivity) c.get();
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void abcButtonOpensTextMode() {
        start();
        click(R.id.iv_btn_abc);
        // getNextStartedActivity takes the intent recorded when the activity was started, so it
        // can be built as the next screen.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TextPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Building the text screen sets the static flag AppContext.isTextPreViewActivate.
        build(TextPreviewActivity.class, intent);
        assertTrue(AppContext.isTextPreViewActivate);
    }

    @Test
    public void sendsTheAnimationWithTheHeadsetIn() throws InterruptedException {
        start();
        View save = view(R.id.iv_btn_preview_save);
        assertFalse(save.isEnabled());
        // state 1 means plugged in, and the send button is enabled only while the headset is in.
        headset(1);
        assertTrue(save.isEnabled());
        tap(3, 3);
        save.performClick();
        // The dialog's save button starts sending, and a progress dialog stays up while the
        // sending runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_save).performClick();
        assertTrue(ProgressUtil.isDialogShow());
        // Polls for at most 500 rounds of 20 ms, about 10 s; the real sleep gives any background
        // work time to run between idles.
        for (int i = 0; i < 500 && ProgressUtil.isDialogShow(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertFalse(ProgressUtil.isDialogShow());
        // No toast means the sending ended without a message to the user.
        assertNull(ShadowToast.getLatestToast());
        headset(0);
        assertFalse(save.isEnabled());
    }

    @Test
    public void refusesMoreThanFifteenDifferentFrames() {
        // 16 frames of 32 columns; frame f lights row 0, column f%15, so frames 0 and 15 are the
        // same and there are 15 different frames.
        int[][] clip = new int[16][16 * 32];
        for (int f = 0; f < 16; f++) {
            clip[0][f * 32 + f % 15] = 1;
        }
        LitePalUtils.saveDrawingBoardDataDtos(clip, DrawingBoardInterface.STORE_TYPE.ALL_FRAME.ordinal());
        start();
        headset(1);
        click(R.id.iv_tab_video_clip_storage);
        row(list(VideoClipStorageFragment.class), 0).itemView.performClick();
        assertEquals(16, data().getFrameCount());
        // With 15 different frames the send dialog opens.
        click(R.id.iv_btn_preview_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // After one more frame is added, the same button shows the exceed_model_numbers toast and
        // opens no new dialog.
        click(R.id.rl_add_frame);
        click(R.id.iv_btn_preview_save);
        assertEquals(a.getString(R.string.exceed_model_numbers), ShadowToast.getTextOfLatestToast());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void designTutorialRunsOnTheFirstVisitAndFromHelp() {
        // Marked unread, so the drawing tutorial starts on this visit.
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isReadDesignTutorial", false);
        start();
        assertEquals(0, list(FrameStorageFragment.class).getAdapter().getItemCount());
        // Each next() moves the tutorial one step; these steps save a frame, draw on the board,
        // open the tool bar, add a frame, switch to the clip tab and save a clip.
        next();
        assertEquals(1, list(FrameStorageFragment.class).getAdapter().getItemCount());
        assertNotEquals("", lit());
        next();
        next();
        assertTrue(((ToolsBarView) view(R.id.tools_bar_view)).isOpenToolsBar());
        next();
        assertEquals(2, data().getFrameCount());
        next();
        assertTrue(view(R.id.iv_tab_video_clip_storage).isSelected());
        assertEquals(0, list(VideoClipStorageFragment.class).getAdapter().getItemCount());
        next();
        assertEquals(1, list(VideoClipStorageFragment.class).getAdapter().getItemCount());
        next();
        // The last step marks the tutorial as read.
        assertTrue(PreferencesUtils.getBoolean(a, "isReadDesignTutorial"));
        dismiss();
        assertFalse(MainDrawingActivity.isTutorialMode);
        // Closing the tutorial leaves tutorial mode and gives back an empty board.
        assertEquals("", lit());
        tap(5, 5);
        click(R.id.iv_btn_help);
        assertTrue(MainDrawingActivity.isTutorialMode);
        // Help enters tutorial mode on an empty board; closing it must bring back the 5,5 dot that
        // was drawn before.
        assertEquals("", lit());
        dismiss();
        assertEquals("5,5", lit());
    }

    @Test
    public void helpGivesBackTheCurrentFrame() {
        start();
        // The help test starts from frame 1 with a dot drawn on it, and closing help must return
        // to that frame and its drawing.
        click(R.id.rl_add_frame);
        tap(1, 1);
        click(R.id.iv_btn_help);
        dismiss();
        assertEquals(1, data().getCurrentFrame());
        assertEquals("1,1", lit());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void fitsA1920x1080PhoneHeldSideways() {
        // One stored frame gives the frame storage list a row whose size can be measured.
        LitePalUtils.saveDrawingBoardDataDtos(new int[16][32], DrawingBoardInterface.STORE_TYPE.A_FRAME.ordinal());
        start();
        View bar = view(R.id.tools_bar_view);
        Rect closed = new Rect();
        bar.getGlobalVisibleRect(closed);
        // The board and the storage row must lie wholly above the top of the closed tool bar.
        whole(view(R.id.drawingBoardView), closed.top);
        click(R.id.iv_tab_frame_storage);
        whole(row(list(FrameStorageFragment.class), 0).itemView, closed.top);
        bar.performClick();
        // Clicking the bar opens it, and one second of clock lets it finish opening; every control
        // inside must then end above the closed bar's bottom edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : new int[]{R.id.recycleView, R.id.rl_add_frame, R.id.iv_btn_back, R.id.iv_btn_play,
                R.id.iv_btn_stop, R.id.iv_btn_new_copy, R.id.iv_btn_preview_save, R.id.iv_btn_help, R.id.iv_btn_abc}) {
            whole(bar.findViewById(id), closed.bottom);
        }
    }

    @Test
    public void designTutorialOpensFromTheTipsScreen() {
        SplashActivity splash = build(SplashActivity.class, null);
        // From the splash screen, Tutorials and then the drawing tutorial open the drawing screen
        // in tutorial mode with its dialog showing.
        press(splash, R.string.tutorials);
        press(splash, R.string.drawing_tutorial);
        a = build(MainDrawingActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(MainDrawingActivity.isTutorialMode);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reaches the drawing screen the way the user does, through the splash screen's Start button
     * and the intent that it starts.
     */
    private void start() {
        SplashActivity splash = build(SplashActivity.class, null);
        press(splash, R.string.start);
        a = build(MainDrawingActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() runs the lifecycle up to a visible, resumed screen; keeping the controller lets
        // tearDown destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Clicks the shown button with that text. */
    private static void press(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT can match several views, so only a shown Button is clicked; if none
        // is found, the test fails with the string as its message.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && v.isShown()) {
                v.performClick();
                idle();
                return;
            }
        }
        fail(activity.getString(textId));
    }

    private static void headset(int state) {
        // state 1 plugs the headset in and state 0 takes it out; the looper is idled so the
        // receiver has run before the test goes on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", state).putExtra("microphone", 1));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper frame by frame until ms have passed on its clock (idle() plays animations out). */
    private static void frames(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        // Each task can move the clock to its own scheduled time; the limit of 1000 tasks ends the
        // loop even if the clock never reaches the end time.
        for (int i = 0; i < 1000 && SystemClock.uptimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void check(int[] ids, String... lit) {
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertEquals(lit[i], lit());
        }
    }

    private static void dismiss() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    private void next() {
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_btn_next).performClick();
        idle();
    }

    /** The laid-out row of a list, scrolled into view. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // Scrolling and idling first lays out the row, so findViewHolderForAdapterPosition has a
        // holder to return.
        return list.findViewHolderForAdapterPosition(position);
    }

    /** A touch on the swatch of colour c: swatches start 15 px in, 10 px apart (mdpi). */
    private void colour(int c) {
        View plate = view(R.id.select_color);
        // Eight swatches share the width left after 100 px of margins and gaps; for example, a
        // width of 900 gives w = 100, and colour 2 is then touched at x = 15 + 110*2 + 50 = 285.
        int w = (plate.getWidth() - 100) / 8;
        touch(plate, 15 + (w + 10) * c + w / 2f, 15, MotionEvent.ACTION_DOWN);
    }

    /** Touches the dot at row, col of the board (boardPadding 4 in the layout). */
    private void dot(int row, int col, int... actions) {
        View board = view(R.id.drawingBoardView);
        // d is the size of one cell; for example, a width of 648 gives d = 20, so dot 1,2 is
        // touched at x = 4 + 2.5*20 = 54, y = 4 + 1.5*20 = 34.
        float d = (board.getWidth() - 8) / 32f;
        touch(board, 4 + (col + .5f) * d, 4 + (row + .5f) * d, actions);
    }

    private void tap(int row, int col) {
        dot(row, col, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** A tap in the middle of a view, as a finger gives it (its click comes a moment later). */
    private static void press(View v) {
        // Unlike click(), this goes through touch dispatch, so a disabled view ignores it; the 200
        // ms idle lets the posted click run.
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Fails unless the whole view is on screen, above y. */
    private static void whole(View v, int y) {
        Rect r = new Rect();
        assertTrue(v.getGlobalVisibleRect(r));
        // Equal areas mean no part of the view is clipped away.
        assertEquals(v.getWidth() * v.getHeight(), r.width() * r.height());
        // The message shows the view's bottom edge against the limit y.
        assertTrue(r.bottom + " > " + y, r.bottom <= y);
    }

    private static void touch(View v, float x, float y, int... actions) {
        for (int action : actions) {
            // Down time and event time are both 0; each action is sent to the view as a separate
            // event at the same point.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** The list of the tab's fragment of that type. */
    private RecyclerView list(Class<?> type) {
        // Returns null if no fragment of that type is attached; a matching fragment must already
        // have its view created.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.recycleView);
            }
        }
        return null;
    }

    private DrawingBoardDataDto data() {
        return ((DrawingBoardView) view(R.id.drawingBoardView)).getData();
    }

    /** The lit dots of the current frame, "row,col" in reading order. */
    private String lit() {
        // Reads a copy of the current frame, so reading it cannot change the board.
        return lit(data().getFrameDataCopy(data().getCurrentFrame()), 0, 0);
    }

    private static String lit(int[][] dots, int dRow, int dCol) {
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < dots.length; r++) {
            for (int c = 0; c < dots[r].length; c++) {
                if (dots[r][c] != 0) {
                    // dRow and dCol are added to every coordinate, which lets a stamp's own data
                    // be compared with where it landed on the board.
                    s.append(' ').append(r + dRow).append(',').append(c + dCol);
                }
            }
        }
        // trim drops the leading space, so an empty frame gives "".
        return s.toString().trim();
    }
}
