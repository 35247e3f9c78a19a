/*
 * Checks LitePalUtils against real saves: text records are saved through a copy, listed newest
 * first, and a repeated text updates its existing row. Drawing data is saved through
 * DrawingBoardMgmt and then listed, counted and deleted by a type code, which is the ordinal of a
 * STORE_TYPE value. Every test expects the store to be empty when it starts, so the sizes and
 * counts it asserts are exact.
 */
package com.pelderex.pixelpurse.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.dto.TextRecordDto;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface.STORE_TYPE;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardMgmt;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LitePalUtilsTest {
    /**
     * Type code of rows written by saveCurrentFrame (one frame each); CLIPS is the code of rows
     * written by saveAllFrame (all frames in one row).
     */
    private static final int FRAMES = STORE_TYPE.A_FRAME.ordinal();
    private static final int CLIPS = STORE_TYPE.ALL_FRAME.ordinal();

    /** The drawing board holding a 3-frame drawing whose cells differ in every frame. */
    private static DrawingBoardMgmt board() {
        // 16 rows of 96 columns, which the saved clip reports as 3 frames, so each frame is 32
        // columns wide.
        int[][] cells = new int[16][96];
        for (int r = 0; r < 16; r++) {
            for (int c = 0; c < 96; c++) {
                // Values stay within colour indexes 0 to 7; for example r=1, c=2 gives (7+2)%8 =
                // 1, and r=2, c=3 gives 17%8 = 1.
                cells[r][c] = (r * 7 + c) % 8;
            }
        }
        // The manager is given a real DrawingBoardView, built on the Robolectric application, and
        // null as its second argument.
        DrawingBoardMgmt board = new DrawingBoardMgmt(new DrawingBoardView(RuntimeEnvironment.getApplication()), null);
        board.initDrawingBoard(new DrawingBoardDataDto(cells));
        return board;
    }

    /** Saves a message as the text screen's save button does: a copy of the live record. */
    private static void saveMessage(String text, int textColor) {
        TextRecordDto live = new TextRecordDto();
        live.setText(text);
        live.setTextColor(textColor);
        live.setFontStyle("FontStyle2");
        live.setBgColor(3);
        live.setSpeed(13);
        // The row is written from a copy made with copy(), never from the live object that the
        // settings were put on.
        TextRecordDto temp = new TextRecordDto();
        temp.copy(live);
        LitePalUtils.saveTextRecordDto(temp);
    }

    @Test
    public void savedMessageIsListedFirstWithAllItsSettings() {
        saveMessage("Hello", 1);
        saveMessage("Bye", 2);
        // Newest first: "Bye", saved second, comes back at index 0.
        List<TextRecordDto> history = LitePalUtils.getAllTextRecordDtos();
        assertEquals(2, history.size());
        TextRecordDto first = history.get(0);
        assertEquals("Bye", first.getText());
        assertEquals(2, first.getTextColor());
        assertEquals("FontStyle2", first.getFontStyle());
        assertEquals(3, first.getBgColor());
        assertEquals(13, first.getSpeed());
        assertEquals("Hello", history.get(1).getText());
    }

    @Test
    public void savingTheSameTextAgainUpdatesItsRow() {
        saveMessage("Hello", 1);
        saveMessage("Bye", 2);
        // Saving "Hello" again with colour 5 leaves two rows; "Hello" keeps its place at index 1
        // behind "Bye", so an update does not move a row to the front, and its colour now reads 5.
        saveMessage("Hello", 5);
        List<TextRecordDto> history = LitePalUtils.getAllTextRecordDtos();
        assertEquals(2, history.size());
        assertEquals("Hello", history.get(1).getText());
        assertEquals(5, history.get(1).getTextColor());
    }

    @Test
    public void savedClipComesBackWithItsFrames() {
        DrawingBoardMgmt board = board();
        // The whole 3-frame drawing goes into one CLIPS row, whose frame data must equal the
        // board's.
        board.saveAllFrame();
        List<DrawingBoardDataDto> clips = LitePalUtils.getAllDrawingBoardDataDtos(CLIPS);
        assertEquals(1, clips.size());
        assertEquals(3, clips.get(0).getFrameCount());
        assertArrayEquals(board.getDrawingData().getFrameData(), clips.get(0).getFrameData());

        // A one-frame 16x32 object takes on 3 frames once it is given the saved clip's frame
        // string, so the frame count follows the data that is loaded.
        DrawingBoardDataDto one = new DrawingBoardDataDto(new int[16][32]);
        one.setFrameDataString(clips.get(0).getFrameDataString());
        assertEquals(3, one.getFrameCount());
        assertArrayEquals(clips.get(0).getFrameData(), one.getFrameData());
        one.setType(CLIPS);
        // An empty id stores a new row instead of replacing one, which brings the CLIPS count to
        // 2.
        LitePalUtils.saveDrawingBoardDataDtosById("", one);
        assertEquals(2, LitePalUtils.getAllDrawingBoardDataDtosCount(CLIPS));
    }

    @Test
    public void storageIsListedAndCountedByTypeNewestFirst() {
        DrawingBoardMgmt board = board();
        // Frame 0 is saved first, then frame 2, then the whole clip; the two single frames count
        // only under FRAMES and the clip only under CLIPS.
        board.saveCurrentFrame();
        board.getDrawingData().setCurrentFrame(2);
        board.saveCurrentFrame();
        board.saveAllFrame();
        assertEquals(2, LitePalUtils.getAllDrawingBoardDataDtosCount(FRAMES));
        assertEquals(1, LitePalUtils.getAllDrawingBoardDataDtosCount(CLIPS));
        List<DrawingBoardDataDto> frames = LitePalUtils.getAllDrawingBoardDataDtos(FRAMES);
        assertEquals(1, frames.get(0).getFrameCount());
        // Newest first, so the frame 2 row is at index 0 and the frame 0 row is at index 1.
        assertArrayEquals(board.getFrameDataCopy(2), frames.get(0).getFrameData());
        assertArrayEquals(board.getFrameDataCopy(0), frames.get(1).getFrameData());
    }

    @Test
    public void deletingRemovesOnlyThatRow() {
        DrawingBoardMgmt board = board();
        board.saveAllFrame();
        board.saveAllFrame();
        List<DrawingBoardDataDto> clips = LitePalUtils.getAllDrawingBoardDataDtos(CLIPS);
        // Two identical clips are told apart only by their ids; the older one, at index 1, must be
        // the one that survives.
        String kept = clips.get(1).getDataId();
        LitePalUtils.deleteDrawingBoardDataDtoById(clips.get(0).getDataId());
        clips = LitePalUtils.getAllDrawingBoardDataDtos(CLIPS);
        assertEquals(1, clips.size());
        assertEquals(kept, clips.get(0).getDataId());

        saveMessage("Hello", 1);
        saveMessage("Bye", 2);
        // Index 0 is the newest message, "Bye", so only "Hello" should remain.
        LitePalUtils.deleteTextRecordDto(LitePalUtils.getAllTextRecordDtos().get(0));
        List<TextRecordDto> history = LitePalUtils.getAllTextRecordDtos();
        assertEquals(1, history.size());
        assertEquals("Hello", history.get(0).getText());
    }
}
