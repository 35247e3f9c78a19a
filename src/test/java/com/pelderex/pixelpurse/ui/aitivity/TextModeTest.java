/*
 * Robolectric tests drive the text screen through its preview, editor and history activities, and
 * check what it shows by drawing the board into a pixel array and looking for exact palette
 * colours. Each screen comes from build, which records its controller in built so that tearDown
 * can close it. open and back pass startActivityForResult requests and their results between
 * activities the way the framework would. The choreographer is paused, so animation frames run
 * only as idle moves the looper clock in 10 ms steps. Headset state is a broadcast that plug sends
 * and tearDown resets.
 */
package com.pelderex.pixelpurse.ui.aitivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.TextRecordDto;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;
import com.pelderex.pixelpurse.ui.widget.HelpDialog;
import com.pelderex.pixelpurse.ui.widget.TextTutorialDialog;
import com.pelderex.pixelpurse.utils.PreferencesUtils;
import com.pelderex.pixelpurse.utils.ProgressUtil;
import com.tortenia.comwirelite2.ProtocolEvent;

import org.greenrobot.eventbus.EventBus;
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
import java.util.Arrays;
import java.util.List;

/** Text mode: preview board, editor, history, sending, tutorial and help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class TextModeTest {
    /**
     * Holds every controller made by build, plus any a test recreates itself, so tearDown can
     * close them all and no activity outlives its test.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Marks the text tutorial as read so preview() opens without the tutorial dialog over the
        // board; tests that need the tutorial set the flag back to false before building.
        PreferencesUtils.putBoolean(app, "isReadTextTutorial", true);
        ShadowChoreographer.setPaused(true); // frames as the clock advances (reset after each test)
    }

    @After
    public void tearDown() {
        // Progress dialog state is reached through static calls, so it is dismissed here to keep
        // one send test from leaking into the next test's isDialogShow checks.
        ProgressUtil.dismissProgressDialog();
        // Unplugs only when a test left the headset flag set, so every test starts with the
        // headset out.
        if (AppContext.isInsertHeadset) {
            plug(0);
        }
        built.forEach(ActivityController::close);
    }

    @Test
    public void recreatedScreenShowsOneTab() {
        preview();
        Bundle state = new Bundle();
        // The state saved from the first preview seeds a second preview; the single-fragment
        // assert checks that restoring does not add a tab on top of the restored one.
        built.get(0).saveInstanceState(state);
        ActivityController<TextPreviewActivity> again = Robolectric.buildActivity(TextPreviewActivity.class).setup(state);
        built.add(again);
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void typedMessageScrollsInEachFontStyle() {
        TextPreviewActivity p = preview();
        // The empty board has no pixel of palette index 4 and the typed text brings one in, so
        // later checks use index 4 to find the text.
        assertFalse(has(board(p), 4));
        write(p, "Hi there!");
        int[] shown = board(p);
        assertTrue(has(shown, 4));
        // After a second of frames the pixels differ, which shows that the message scrolls rather
        // than standing still.
        idle(1000);
        assertFalse(Arrays.equals(shown, board(p)));

        RadioGroup styles = p.findViewById(R.id.radio_group);
        List<int[]> seen = new ArrayList<>();
        seen.add(shown);
        // Styles 1 to 3 are clicked in turn and each board is compared with all earlier ones, so
        // no two styles may draw alike; reselecting style 0 afterwards must reproduce the very
        // first board pixel for pixel.
        for (int i = 1; i < 4; i++) {
            idle(1000); // a change restarts the scroll: each board is the first window of a style
            styles.getChildAt(i).performClick();
            int[] b = board(p);
            for (int[] other : seen) {
                assertFalse(Arrays.equals(other, b));
            }
            seen.add(b);
        }
        idle(1000);
        styles.getChildAt(0).performClick();
        assertArrayEquals(seen.get(0), board(p));
    }

    @Test
    public void backgroundColourAndSpeedChangeTheBoard() {
        TextPreviewActivity p = preview();
        write(p, "Hi there!");
        p.findViewById(R.id.btn_text_color).performClick();
        // The short idle lets the colour tab show and lay out its plate before the swatch is
        // tapped.
        idle(20);
        assertFalse(has(board(p), 3));
        tap(p.findViewById(R.id.select_color), 3);
        // After the tap the board shows palette index 3, which it did not show before.
        assertTrue(has(board(p), 3));

        View speed = p.findViewById(R.id.seek_bar);
        int normal = scrolls(p);
        // Three steps left from the start, then six right, so the last reading is three steps
        // above where the test began; scrolls must rise across the three readings.
        slide(speed, KeyEvent.KEYCODE_DPAD_LEFT, 3);
        int slower = scrolls(p);
        slide(speed, KeyEvent.KEYCODE_DPAD_RIGHT, 6);
        int faster = scrolls(p);
        assertTrue(slower + " < " + normal + " < " + faster, slower < normal && normal < faster);
    }

    @Test
    public void editorTakesColourFromPlateAndRefusesEmptyInput() {
        TextPreviewActivity p = preview();
        // Tapping the board area starts the editor for a result; open picks up that request.
        p.findViewById(R.id.ll_drawingBoardView).performClick();
        TextEditorActivity e = open(p, TextEditorActivity.class);
        EditText et = e.findViewById(R.id.et);
        // Enter on an empty field must be refused with the toast and must leave the editor open.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("input empty", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());

        tap(e.findViewById(R.id.select_color), 5);
        // The swatch sets the editor's own text colour, and after the result comes back the board
        // must show that same palette colour.
        assertEquals(color(5), et.getCurrentTextColor());
        et.setText("Hi there!");
        built.get(built.size() - 1).pause().resume(); // the user leaves the app a moment
        assertEquals("Hi there!", et.getText().toString());
        // The IME done action finishes the editor; back asserts that it is finishing before
        // handing on its result.
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        back(e, p);
        assertTrue(has(board(p), 5));
    }

    @Test
    public void savedMessageIsListedFirstAndHistoryPlaysEditsDeletes() {
        TextPreviewActivity p = preview();
        View save = p.findViewById(R.id.btn_save);
        write(p, "Old one");
        save.performClick();
        write(p, "Hi there!");
        int[] hi = board(p);
        save.performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        write(p, "Bye");

        TextHistoryActivity h = history(p);
        // Only the two saved messages are listed, and "Bye" is not among them because it was
        // written but never saved. Newest is first.
        assertEquals(2, ((RecyclerView) h.findViewById(R.id.lv_text_history)).getAdapter().getItemCount());
        assertEquals("Hi there!", ((TextView) row(h, 0).findViewById(R.id.tv_text_history)).getText().toString());
        View play = h.findViewById(R.id.iv_text_play);
        // Play stays disabled until a row is selected.
        assertFalse(play.isEnabled());
        row(h, 0).performClick();
        assertTrue(play.isEnabled());
        // The scroll moves on first, so the board can match hi only if playing restarts the
        // message from its first window.
        idle(1000);
        play.performClick();
        back(h, p);
        assertArrayEquals(hi, board(p));

        h = history(p);
        row(h, 0).performClick();
        h.findViewById(R.id.iv_text_history_delete).performClick();
        idle(20);
        // Deleting the selected top row ("Hi there!") removes it from the database as well,
        // leaving only "Old one".
        assertEquals(1, LitePalUtils.getAllTextRecordDtos().size());
        row(h, 0).performClick();
        h.findViewById(R.id.iv_text_history_edit).performClick();
        TextEditorActivity e = open(h, TextEditorActivity.class);
        assertEquals("Old one", ((EditText) e.findViewById(R.id.et)).getText().toString());
        // Editing a history entry and returning through history to the preview makes the edited
        // text the one the editor shows next from the preview.
        enter(e, "Old two");
        back(e, h);
        back(h, p);
        p.findViewById(R.id.ll_drawingBoardView).performClick();
        assertEquals("Old two", ((EditText) open(p, TextEditorActivity.class).findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void sendEndsWithProgressDismissed() throws Exception {
        // The headset is plugged first, since a send without it is refused with a toast.
        plug(1);
        TextPreviewActivity p = preview();
        write(p, "Hi there!");
        // Both send-dialog buttons are tried in turn, each one starting a fresh send from the send
        // button.
        for (int button : new int[]{R.id.iv_preivew, R.id.iv_save}) {
            p.findViewById(R.id.btn_load).performClick();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertTrue(ProgressUtil.isDialogShow());
            // Polls at most 500 times, idling the looper and sleeping 20 ms each time, so a
            // transfer gets about ten seconds of real time before the assert fails.
            for (int i = 0; i < 500 && ProgressUtil.isDialogShow(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertFalse(ProgressUtil.isDialogShow());
            // No toast at all, so neither send showed an error or a refusal.
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void firstVisitRunsElevenPageTutorial() {
        // With the flag cleared, building the preview shows the tutorial dialog at once.
        PreferencesUtils.putBoolean(app, "isReadTextTutorial", false);
        TextPreviewActivity p = preview();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        for (int page = 1; page < 11; page++) {
            d.findViewById(R.id.iv_btn_next).performClick();
            if (page == 3) { // page 4: sample text on green, colour tab shown
                // On that page the board must show palette colours 1 and 2 together.
                assertTrue(has(board(p), 1) && has(board(p), 2));
                assertTrue(p.findViewById(R.id.btn_text_color).isSelected());
            }
        }
        // On the last page the next button is gone from the dialog, and finishing the pages has
        // already stored the flag as read.
        assertNull(d.findViewById(R.id.iv_btn_next));
        assertTrue(PreferencesUtils.getBoolean(app, "isReadTextTutorial"));
        d.findViewById(R.id.iv_btn_preview).performClick(); // back to page 10
        assertNotNull(d.findViewById(R.id.iv_btn_next));
        ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(d.isShowing());
        // A second preview shows no new dialog, since the flag is now set; the latest dialog is
        // still d.
        preview();
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tutorialEntryShowsTutorialAndHelpShowsImage() {
        PreferencesUtils.putBoolean(app, "isInitData", true);
        Activity splash = build(SplashActivity.class, new Intent(app, SplashActivity.class));
        // Menu entries are found by their visible label; the preview is then built from the intent
        // the splash screen started.
        click(splash, R.string.tutorials);
        click(splash, R.string.text_tutorial);
        TextPreviewActivity p = build(TextPreviewActivity.class, shadowOf(splash).getNextStartedActivity());
        Dialog tutorial = ShadowDialog.getLatestDialog();
        // The tutorial shows even though setUp marked it read, so entry from the tutorial menu
        // opens it anyway.
        assertTrue(tutorial instanceof TextTutorialDialog && tutorial.isShowing());
        tutorial.dismiss();

        p.findViewById(R.id.btn_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(help.isShowing());
    }

    // ---- rules ----

    @Test
    public void saveFollowsTextAndStopsAtFifteen() {
        TextPreviewActivity p = preview();
        View save = p.findViewById(R.id.btn_save);
        // Save starts disabled while there is no text.
        assertFalse(save.isEnabled());
        // Fourteen records go straight into the database, one short of the limit the test checks.
        for (int i = 0; i < 14; i++) {
            TextRecordDto r = new TextRecordDto();
            r.setText("m" + i);
            LitePalUtils.saveTextRecordDto(r);
        }
        write(p, "m0");
        assertTrue(save.isEnabled());
        // Text equal to a stored record updates it, so the count and the enabled state stay as
        // they were.
        save.performClick(); // same text: updated, not added
        assertEquals(14, LitePalUtils.getAllTextRecordDtos().size());
        assertTrue(save.isEnabled());
        write(p, "Hi there!");
        save.performClick();
        assertEquals(15, LitePalUtils.getAllTextRecordDtos().size());
        // The fifteenth record disables save, and new text does not enable it again.
        assertFalse(save.isEnabled());
        write(p, "Other");
        assertFalse(save.isEnabled());
    }

    @Test
    public void sendIsRefusedWithoutHeadsetOrText() {
        TextPreviewActivity p = preview();
        View send = p.findViewById(R.id.btn_load);
        plug(1);
        // Plugged in but with no text gives the empty-text toast; with text but unplugged gives
        // the headset toast.
        send.performClick();
        assertEquals(app.getString(R.string.text_empty), ShadowToast.getTextOfLatestToast());
        plug(0);
        write(p, "Hi there!");
        send.performClick();
        assertEquals(app.getString(R.string.headerset_out), ShadowToast.getTextOfLatestToast());
        // No dialog appears in either case: the send dialog opens only with both text and headset.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void transferErrorEndsProgressWithToast() {
        TextPreviewActivity p = preview();
        ProtocolEvent.Error error = new ProtocolEvent.Error();
        // The error code is appended to the toast text, as the last assert shows.
        error.code = "A2";
        EventBus.getDefault().post(error); // no transfer running: ignored
        assertNull(ShadowToast.getTextOfLatestToast());
        // A shown progress dialog stands for a running transfer, so the next error closes it and
        // toasts.
        ProgressUtil.showProgressDialog(p, null);
        EventBus.getDefault().post(error);
        assertFalse(ProgressUtil.isDialogShow());
        assertEquals(app.getString(R.string.data_transfer_error) + "A2", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private TextPreviewActivity preview() {
        return build(TextPreviewActivity.class, new Intent(app, TextPreviewActivity.class));
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup runs create through resume; the idle lets posted work and the first frames run so
        // the board has a size before board draws it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        built.add(c);
        idle(20);
        return c.get();
    }

    /** Follows from's startActivityForResult. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // Checks the target class, so a wrong launch fails here rather than later.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return build(cls, intent);
    }

    /** Hands from's result back to to. */
    private void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // Passing from's own intent lets Robolectric match the request code recorded when the
        // activity was started for a result.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private void enter(TextEditorActivity editor, String text) {
        EditText et = editor.findViewById(R.id.et);
        et.setText(text);
        // Enter submits the text the same way a typed entry would.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void write(TextPreviewActivity p, String text) {
        idle(1000); // the scroll has moved on: the new text then shows from its start at once
        p.findViewById(R.id.ll_drawingBoardView).performClick();
        TextEditorActivity editor = open(p, TextEditorActivity.class);
        enter(editor, text);
        back(editor, p);
    }

    private TextHistoryActivity history(TextPreviewActivity p) {
        p.findViewById(R.id.btn_edit).performClick();
        return open(p, TextHistoryActivity.class);
    }

    private static View row(Activity h, int i) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // throw here.
        return ((RecyclerView) h.findViewById(R.id.lv_text_history)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static void click(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, and only the first
        // match is clicked.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle(20);
    }

    private static void slide(View seekBar, int key, int steps) {
        for (int i = 0; i < steps; i++) {
            // Each DPAD press moves the seek bar one key step in that direction.
            seekBar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    /** How often the board changes in a second. */
    private static int scrolls(Activity p) {
        int n = 0;
        int[] last = board(p);
        // Takes 50 samples 20 ms apart, so the result runs from 0 to 50 and counts frames that
        // changed, not how far the text moved.
        for (int t = 0; t < 1000; t += 20) {
            idle(20);
            int[] b = board(p);
            n += Arrays.equals(b, last) ? 0 : 1;
            last = b;
        }
        return n;
    }

    /** Taps swatch i of eight. */
    private void tap(View plate, int i) {
        // Centres the touch in column i of eight; on a plate 800 px wide, i = 3 gives x = 800 ×
        // 3.5 / 8 = 350, at half the plate's height.
        float x = plate.getWidth() * (i + 0.5f) / 8, y = plate.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, so the plate must pick its colour on touch down.
        plate.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** What the board shows: its pixels. */
    private static int[] board(Activity p) {
        View v = p.findViewById(R.id.drawingBoardView);
        int w = v.getWidth(), h = v.getHeight();
        // The view must already be laid out: with a width or height of 0, createBitmap throws.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private int color(int index) {
        // Resolves the palette entry's colour resource to an ARGB int, so it can be compared with
        // exact pixel values.
        return app.getResources().getColor(DrawingBoardInterface.colors[index]);
    }

    /** Whether the board shows palette colour index. */
    private boolean has(int[] board, int index) {
        // Needs one exactly equal pixel; pixels blended at edges do not count.
        return Arrays.stream(board).anyMatch(px -> px == color(index));
    }

    /** Frame by frame: one long jump runs no animation frames. */
    private static void idle(long ms) {
        // Rounds up to whole 10 ms steps: idle(20) runs two steps and idle(1000) runs one hundred.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private void plug(int state) {
        // State 1 means plugged in and 0 unplugged; the idle delivers the broadcast before the
        // test goes on.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
