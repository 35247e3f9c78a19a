/*
 * Robolectric tests for the frame and clip storage tabs of the drawing activity, and for their
 * adapter and swipe callback, which check the lists against the LitePal store. Frames are grids 16
 * rows tall and 32 cells wide; frames(...) lays them side by side and marks each by its top left
 * cell, so board, list and stored data compare with assertArrayEquals. open builds the activity,
 * keeps its controller for tearDown and sets activity. Helpers find fragments by class, tap tabs
 * and scroll rows into view before reading the DrawingBoardView preview inside them. The static
 * tutorial-mode flag is restored after each test.
 */
package com.pelderex.pixelpurse.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.adapter.StoreFrameItemTouchHelperCallback;
import com.pelderex.pixelpurse.adapter.StoreFramesAdapter;
import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.ui.aitivity.MainDrawingActivity;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface.STORE_TYPE;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardView;
import com.pelderex.pixelpurse.utils.DesignTurorialData;
import com.pelderex.pixelpurse.utils.PreLoadDataUtil;
import com.pelderex.pixelpurse.utils.PreferencesUtils;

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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Frame and clip storage tabs of the drawing screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class StorageTabsTest {
    /**
     * Index the tab helpers and the swiped array alike.
     */
    private static final int FRAMES = 0, CLIPS = 1;
    private final List<ActivityController<MainDrawingActivity>> opened = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so this holds the flag's value from before the
     * current test.
     */
    private final boolean tutorialModeBefore = MainDrawingActivity.isTutorialMode;
    private MainDrawingActivity activity;

    @Before
    public void setUp() {
        // Keeps the design tutorial from opening; only the tutorial test clears the flag.
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isReadDesignTutorial", true);
    }

    @After
    public void tearDown() {
        for (ActivityController<MainDrawingActivity> c : opened) {
            // Each controller is stepped through pause, stop and destroy so the activities end
            // before the next test.
            c.pause().stop().destroy();
        }
        MainDrawingActivity.isTutorialMode = tutorialModeBefore;
    }

    @Test
    public void savedFrameShowsOnTopAndTapPutsItAfterCurrentFrame() {
        store(frames(7));
        open();
        // The board holds frames 1 and 2 with frame 0 current, while storage holds only the
        // earlier frames(7).
        board().initDrawingBoardWithData(new DrawingBoardDataDto(frames(1, 2), 0), false);
        RecyclerView list = tab(FRAMES);
        assertEquals(1, list.getAdapter().getItemCount());

        click(view(FRAMES, R.id.iv_frame_storage));
        assertEquals(2, list.getAdapter().getItemCount());
        // Storing puts only the current frame (value 1) into the list, at the top.
        assertArrayEquals(frames(1), row(list, 0).getFrameData());

        click(item(list, 0));
        DrawingBoardDataDto data = board().getData();
        // The tapped frame goes in right after current frame 0 and becomes current, so 1,2 becomes
        // 1,1,2 with current 1.
        assertArrayEquals(frames(1, 1, 2), data.getFrameData());
        assertEquals(1, data.getCurrentFrame());
    }

    @Test
    public void savedClipShowsOnTopAndLoadsBackAsThreeFrames_firstRunSamplesLoadToo() {
        // Loads the first-run samples, which make up the nine clips the clip tab lists.
        new PreLoadDataUtil(RuntimeEnvironment.getApplication()).initData();
        open();
        board().initDrawingBoardWithData(new DrawingBoardDataDto(frames(1, 2, 3), 0), false);
        RecyclerView list = tab(CLIPS);
        assertEquals(9, list.getAdapter().getItemCount());

        click(view(CLIPS, R.id.iv_video_clip_storage));
        assertEquals(10, list.getAdapter().getItemCount());
        // The stored clip keeps all three board frames and is listed first.
        assertEquals(3, row(list, 0).getFrameCount());

        click(item(list, 1));
        assertFalse("a loaded clip starts a new undo history", activity.findViewById(R.id.iv_btn_back).isEnabled());
        int[][] sample = stored(CLIPS).get(1).getFrameData();
        assertEquals(1, board().getData().getFrameCount());
        // Loading the first sample replaces the board with its single frame.
        assertArrayEquals(sample, board().getData().getFrameData());

        click(item(list, 0));
        assertArrayEquals(frames(1, 2, 3), board().getData().getFrameData());
        // Writing into the board's data after loading must leave the listed clip unchanged, so a
        // load copies the frame data rather than sharing it.
        board().getData().getFrameData()[0][0] = 5;
        assertArrayEquals("drawing leaves the stored clip as it is", frames(1, 2, 3), row(list, 0).getFrameData());
    }

    @Test
    public void swipedRowGoesWithItsDatabaseRowAndStaysGone() throws Exception {
        new PreLoadDataUtil(RuntimeEnvironment.getApplication()).initData();
        store(frames(1));
        store(frames(2));
        open();
        String[] swiped = new String[2];
        for (int type : new int[]{FRAMES, CLIPS}) {
            RecyclerView list = tab(type);
            int count = list.getAdapter().getItemCount();
            swiped[type] = row(list, 0).getDataId();
            ItemTouchHelper.Callback callback = attachedCallback(list);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(item(list, 0));
            // Swipe only, left or right, with no drag.
            assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT),
                    callback.getMovementFlags(list, holder));
            // Frames are swiped left and clips right, so both directions are covered.
            callback.onSwiped(holder, type == FRAMES ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
            idle();
            assertEquals(count - 1, list.getAdapter().getItemCount());
            assertFalse(LitePalUtils.isHasSaveDrawingBoardDataDto(swiped[type]));
        }
        // Closing the first activity and opening a fresh one rebuilds both lists from the
        // database.
        opened.remove(0).pause().stop().destroy();
        open();
        // Nine samples less the swiped one.
        assertEquals(8, tab(CLIPS).getAdapter().getItemCount());
        assertFalse(swiped[CLIPS].equals(row(list(CLIPS), 0).getDataId()));
        RecyclerView frameList = tab(FRAMES);
        assertEquals(1, frameList.getAdapter().getItemCount());
        // frames(2) was newest and was swiped away, leaving only frames(1).
        assertArrayEquals(frames(1), row(frameList, 0).getFrameData());
    }

    @Test
    public void tutorialShowsSampleListsThenStoredListsWhenItEnds() {
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isReadDesignTutorial", false);
        new PreLoadDataUtil(RuntimeEnvironment.getApplication()).initData();
        store(frames(4));
        open();
        assertTrue(MainDrawingActivity.isTutorialMode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(activity.findViewById(R.id.iv_tab_frame_storage).isSelected());
        RecyclerView frameList = list(FRAMES);
        // During the tutorial the frame list hides what is stored and shows the tutorial image.
        assertEquals(0, frameList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(FRAMES, R.id.iv_frame_toturial).getVisibility());

        click(dialog.findViewById(R.id.iv_btn_next));
        assertEquals(1, frameList.getAdapter().getItemCount());
        assertArrayEquals(DesignTurorialData.getSampleData(), row(frameList, 0).getFrameData());
        assertEquals(View.GONE, view(FRAMES, R.id.iv_frame_toturial).getVisibility());

        // fragment(CLIPS) is null until the clip tab has been created. The loop stops at eight
        // pages, so a tutorial that never reaches the clip page fails the asserts below instead of
        // looping for ever.
        for (int i = 0; i < 8 && (fragment(CLIPS) == null || list(CLIPS).getAdapter().getItemCount() == 0); i++) {
            click(dialog.findViewById(R.id.iv_btn_next));
        }
        assertTrue(activity.findViewById(R.id.iv_tab_video_clip_storage).isSelected());
        RecyclerView clipList = list(CLIPS);
        assertEquals(1, clipList.getAdapter().getItemCount());
        int[][] sample = DesignTurorialData.getSampleData();
        // The clip sample is the frame sample repeated as two frames.
        assertArrayEquals(frames(sample, sample), row(clipList, 0).getFrameData());

        click(dialog.findViewById(R.id.iv_btn_preview));
        assertEquals(0, clipList.getAdapter().getItemCount());
        // Stepping back empties the clip list and shows the image again.
        assertEquals(View.VISIBLE, view(CLIPS, R.id.iv_frame_toturial).getVisibility());

        dialog.dismiss();
        idle();
        assertFalse(MainDrawingActivity.isTutorialMode);
        // Once the dialog is dismissed, tutorial mode ends and both lists show what is really
        // stored.
        assertEquals(9, clipList.getAdapter().getItemCount());
        assertEquals(View.GONE, view(CLIPS, R.id.iv_frame_toturial).getVisibility());
        assertEquals(1, tab(FRAMES).getAdapter().getItemCount());
        assertArrayEquals(frames(4), row(frameList, 0).getFrameData());
    }

    @Test
    public void assignedFrameGoesRightAfterTheCurrentFrame() {
        DrawingBoardDataDto dto = new DrawingBoardDataDto(frames(1, 2, 3), 0);
        // With frame 0 current, 9 goes between 1 and 2; with the last frame current, it is
        // appended.
        dto.createNewFrameFromAssignFrame(frames(9));
        assertArrayEquals(frames(1, 9, 2, 3), dto.getFrameData());
        assertEquals(4, dto.getFrameCount());

        dto = new DrawingBoardDataDto(frames(1, 2, 3), 2);
        dto.createNewFrameFromAssignFrame(frames(9));
        assertArrayEquals("after the last frame", frames(1, 2, 3, 9), dto.getFrameData());
    }

    @Test
    public void storedFrameTapsWithinOneSecondAddOneFrame() throws Exception {
        store(frames(5));
        open();
        RecyclerView list = tab(FRAMES);
        View row = item(list, 0);
        click(row);
        click(row);
        // The board starts with one blank frame, and the second tap within a second adds nothing.
        assertEquals(2, board().getData().getFrameCount());
        // The app's System.currentTimeMillis is the real clock here (app classes are not instrumented).
        Thread.sleep(1100);
        click(row);
        // After the pause a third tap adds another 5 after the current frame, giving 0,5,5.
        assertArrayEquals(frames(0, 5, 5), board().getData().getFrameData());
    }

    @Test
    public void adapterSwipeDeletesDatabaseRowTellsDeleteListenerAndRebindsTaps() {
        // The activity is opened first because it is the adapter's context; the three frames
        // stored after it are listed newest first as 3,2,1.
        open();
        store(frames(1));
        store(frames(2));
        store(frames(3));
        final List<DrawingBoardDataDto> selected = new ArrayList<>();
        final int[] deleted = {0};
        // selected gathers what a tap picks and deleted counts delete-listener calls.
        StoreFramesAdapter adapter = new StoreFramesAdapter(activity, stored(FRAMES), selected::add, () -> deleted[0]++, false);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        layout(list);
        // More rows than the list shows, then fewer: the list follows them without an inconsistency.
        adapter.setDataDtoList(new ArrayList<>(Collections.nCopies(12, stored(FRAMES).get(0))));
        layout(list);
        adapter.setDataDtoList(stored(FRAMES));
        layout(list);
        // At 1000 px tall the list lays out all three rows.
        assertEquals(3, list.getLayoutManager().getChildCount());
        StoreFrameItemTouchHelperCallback callback = new StoreFrameItemTouchHelperCallback(adapter);

        // Swiping position 1 removes frames(2) from the database and calls the delete listener
        // once.
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        layout(list);
        assertEquals(1, deleted[0]);
        assertEquals(2, adapter.getItemCount());
        List<DrawingBoardDataDto> left = stored(FRAMES);
        assertArrayEquals(frames(3), left.get(0).getFrameData());
        assertArrayEquals(frames(1), left.get(1).getFrameData());

        click(item(list, 1));
        // After the removal, a tap on position 1 must deliver the row now at that position.
        assertArrayEquals("the row below the removed one", frames(1), selected.get(0).getFrameData());

        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        layout(list);
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        layout(list);
        assertEquals("the store may become empty", 0, adapter.getItemCount());
        assertEquals(0, stored(FRAMES).size());
        assertEquals(3, deleted[0]);
    }

    // ---- helpers ----

    private void open() {
        ActivityController<MainDrawingActivity> c = Robolectric.buildActivity(MainDrawingActivity.class).setup();
        opened.add(c);
        activity = c.get();
        idle();
    }

    /** Runs what is due and the next frame's layout. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void click(View view) {
        // Fails if the view has no click listener, since performClick then returns false.
        assertTrue(view.performClick());
        idle();
    }

    private static void layout(RecyclerView list) {
        // The list is not attached to a window, so it is measured and laid out by hand at 400 by
        // 1000 px to create its view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);
    }

    private DrawingBoardView board() {
        return activity.findViewById(R.id.drawingBoardView);
    }

    private Fragment fragment(int type) {
        // The storage fragments are matched by class; fragment returns null until that tab has
        // been created.
        Class<?> kind = type == FRAMES ? FrameStorageFragment.class : VideoClipStorageFragment.class;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private View view(int type, int id) {
        // Throws if the fragment has no view yet.
        return fragment(type).getView().findViewById(id);
    }

    private RecyclerView list(int type) {
        return (RecyclerView) view(type, R.id.recycleView);
    }

    /** Taps the tab of the frame or clip storage and returns its list. */
    private RecyclerView tab(int type) {
        click(activity.findViewById(type == FRAMES ? R.id.iv_tab_frame_storage : R.id.iv_tab_video_clip_storage));
        return list(type);
    }

    /** The row at position, scrolled into view (the list is shorter than two rows). */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The idle lets layout place the scrolled-to row; the assert gives a clear failure when it
        // is still missing.
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", holder);
        return holder.itemView;
    }

    /** What the row at position shows. */
    private static DrawingBoardDataDto row(RecyclerView list, int position) {
        // Reads the data off the preview board inside the row, which is what the row shows.
        return ((DrawingBoardView) item(list, position).findViewById(R.id.drawboard_preview)).getData();
    }

    private static ItemTouchHelper.Callback attachedCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // ItemTouchHelper attaches as an item decoration and keeps its callback in the
                // private mCallback field, read here by reflection.
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper attached");
    }

    /** Puts a frame into frame storage, as saving does. */
    private static void store(int[][] frame) {
        LitePalUtils.saveDrawingBoardDataDtos(frame, STORE_TYPE.A_FRAME.ordinal());
    }

    /** The stored frames or clips, newest first. */
    private static List<DrawingBoardDataDto> stored(int type) {
        // A_FRAME selects single frames and ALL_FRAME selects clips, each by its ordinal.
        return LitePalUtils.getAllDrawingBoardDataDtos((type == FRAMES ? STORE_TYPE.A_FRAME : STORE_TYPE.ALL_FRAME).ordinal());
    }

    /** Frames side by side, frame i holding colour values[i] in its top left cell. */
    private static int[][] frames(int... values) {
        // For example, frames(1, 2) gives 16 rows of 64 with data[0][0] = 1 and data[0][32] = 2;
        // frames() gives 16 rows of length 0.
        int[][] data = new int[16][32 * values.length];
        for (int i = 0; i < values.length; i++) {
            data[0][32 * i] = values[i];
        }
        return data;
    }

    private static int[][] frames(int[][] first, int[][] second) {
        // Joins two single frames into a two-frame clip 16 by 64; each input needs at least 32
        // columns in every row.
        int[][] data = new int[16][64];
        for (int r = 0; r < 16; r++) {
            System.arraycopy(first[r], 0, data[r], 0, 32);
            System.arraycopy(second[r], 0, data[r], 32, 32);
        }
        return data;
    }
}
