/*
 * Drives DrawingBoardMgmt through turns, moves, swaps and deletions and checks single pixels, then
 * measures and draws a DrawingBoardView on a large screen. board() builds a fresh manager whose
 * listener ignores every callback, so state is read only through the getters. Frames sit side by
 * side, 32 columns each, which px and blank index by frame * 32.
 */
package com.pelderex.pixelpurse.ui.widget;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The frame and rotation rules that the drawing screen rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingBoardMgmtTest {
    private DrawingBoardMgmt m;

    /** Frame f gets a dot outside the centre square that rotations turn (0,0) and one inside it (1,12). */
    private void board(int frames, int current, int f) {
        m = new DrawingBoardMgmt(new DrawingBoardView(RuntimeEnvironment.getApplication()), new DrawingBoardMgmt.DataListener() {
            public void dataChanged(DrawingBoardDataDto dto) {
            }

            public void historyStepsChanged(DrawingBoardDataDto dto, boolean canBack) {
            }

            public void currFramedataChanged(int position) {
            }
        });
        // board(2, 0, 0) gives 16 x 64 cells, with frame 1 starting at column 32.
        int[][] data = new int[16][32 * frames];
        data[0][f * 32] = 1;
        data[1][f * 32 + 12] = 2;
        m.initDrawingBoard(new DrawingBoardDataDto(data, current));
    }

    private int px(int frame, int row, int col) {
        return m.getDrawingData().getFrameData()[row][frame * 32 + col];
    }

    private boolean blank(int frame) {
        return Arrays.deepEquals(new int[16][32], m.getDrawingData().getFrameDataCopy(frame));
    }

    @Test
    public void rotationsAddUpFollowSwapsAndStartAfreshAfterEdits() {
        board(2, 0, 0);
        m.leftRotate90Degree();
        assertEquals(0, px(0, 0, 0));
        m.leftRotate90Degree();
        // Turns are summed and redone from the untouched dots. One turn lost the corner dot, yet
        // 180 degrees puts it at (15,31) and puts (1,12) at (15-1, 31-12) = (14,19).
        assertEquals(1, px(0, 15, 31));
        assertEquals(2, px(0, 14, 19));
        m.leftRotate90Degree();
        DrawingBoardDataDto dto = m.getDrawingData();
        dto.swap(0, 2);
        dto.swap(0, 1);
        // The rotation count is swapped apart from the data and must follow the dots into frame 1.
        // There, three left turns and one right turn net 180 degrees.
        m.swapFrameRotateStatusDto(0, 1);
        m.setCurrentFrame(1);
        m.rightRotate90Degree();
        assertEquals(1, px(1, 15, 31));
        m.rightRotate90Degree();
        m.rightRotate90Degree();
        // Three left and three right turns net zero, so the corner dot lost along the way comes
        // back.
        assertEquals(1, px(1, 0, 0));
        assertEquals(2, px(1, 1, 12));
        assertTrue(blank(0));
        m.rightRotate90Degree();
        // A move is an edit, so the next left turn starts from the right-turned picture and the
        // corner dot stays lost.
        m.moveRight();
        m.moveLeft();
        m.leftRotate90Degree();
        assertEquals(0, px(1, 0, 0));
        assertEquals(2, px(1, 1, 12));
    }

    @Test
    public void deletingFramesMovesTheSelectionKeepsTheLastAndKeepsRotationsInStep() {
        board(3, 2, 2);
        m.rightRotate90Degree();
        // The selection follows its frame from 2 to 1, and so does the right turn, which the next
        // left turn cancels.
        m.deleteFrame(0);
        assertEquals(1, m.getCurrentFrame());
        m.leftRotate90Degree();
        assertEquals(1, px(1, 0, 0));
        m.createFrame();
        m.rightRotate90Degree();
        assertTrue(blank(2));
        m.deleteFrame(2);
        assertEquals(1, m.getCurrentFrame());
        m.setCurrentFrame(0);
        m.deleteFrame(0);
        assertEquals(0, m.getCurrentFrame());
        assertEquals(1, px(0, 0, 0));
        // The single remaining frame is kept.
        m.deleteFrame(0);
        assertEquals(1, m.getFramesCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletBoardFitsTheSizeItIsGivenAndDrawsFromItsOwnCorner() {
        DrawingBoardView v = new DrawingBoardView(RuntimeEnvironment.getApplication());
        v.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
        assertEquals(600, v.getMeasuredWidth());
        // (600 - 20) / 32 * 16 + 20 = 18.125 * 16 + 20 = 310, under the 400 limit.
        assertEquals(580 / 32f * 16 + 20, v.getMeasuredHeight(), 1);
        // Laid out at (100, 50), the view must still draw from its own corner, so bitmap pixel
        // (1,1) holds the frame colour.
        v.layout(100, 50, 700, 50 + v.getMeasuredHeight());
        v.setSelected(true);
        Bitmap b = Bitmap.createBitmap(600, v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        assertEquals("the selection frame", 0xFFF350AD, b.getPixel(1, 1));
    }
}
