/*
 * Exercises ProtocolMgmt's transfer state machine from both ends. A Spy wrapper records the words
 * accepted for sending and the replies decoded, and an Events subscriber records what ProtocolMgmt
 * posts on the default EventBus. Some tests plug a headset by broadcast so the modem runs and
 * answers; others leave it silent and push replies straight into onMessageEvent, or force
 * mDeviceState, to reach each branch. Because ProtocolMgmt is a singleton and several flags are
 * static, setUp saves them and tearDown restores them, along with the wrapper instance that
 * constructing a Spy replaces.
 */
package com.tortenia.comwirelite2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.dto.AbcDataDto;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.Adler32;

/** The purse link: plug, transfer of text and drawings through the modem stand-in, retries, unplug. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProtocolMgmtTest {

    /** The app's wrapper, noting the words the modem took and the replies it decoded. */
    static class Spy extends ComWireLite2Wrapper {
        final List<Integer> sent = new CopyOnWriteArrayList<>();
        final List<Integer> replies = new CopyOnWriteArrayList<>();

        @Override
        public int SendCommand(int[] cmd, int size) {
            int result = super.SendCommand(cmd, size);
            // Only an accepted call (result 0) is recorded, word by word, up to size.
            for (int i = 0; result == 0 && i < size; i++) sent.add(cmd[i]);
            return result;
        }

        @Override
        public void CommandDecoded(int value) {
            replies.add(value);
            super.CommandDecoded(value);
        }
    }

    /** A purse that answers each command the moment it is sent, on the sending thread. */
    static class InstantPurse extends Spy {
        /**
         * Counts the words still to be swallowed without a reply: the eight header words that
         * follow C0.
         */
        private int headerWords;

        @Override
        public int SendCommand(int[] cmd, int size) {
            // Records just the first word of each call and never calls super, so no modem takes
            // part.
            sent.add(cmd[0]);
            if (headerWords > 0) {
                headerWords--;
                return 0;
            }
            if (cmd[0] == 0xC0) headerWords = 8;
            // Each command maps to its reply by position; for example, C5 at index 2 gets A8. The
            // reply goes through CommandDecoded synchronously, before SendCommand returns.
            int i = asList(0xBE, 0xC1, 0xC5, 0xC3, 0xBC, 0xBB).indexOf(cmd[0]);
            if (i >= 0) CommandDecoded(new int[]{0xAE, 0xA6, 0xA8, 0xA1, 0xAC, 0xAB}[i]);
            return 0;
        }
    }

    public static class Events {
        final List<ProtocolEvent> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ProtocolEvent e) { got.add(e); }

        boolean has(Class<?> type) { return got.stream().anyMatch(type::isInstance); }
    }

    private final ProtocolMgmt pm = ProtocolMgmt.getInstance();
    private final Events events = new Events();
    private ComWireLite2Wrapper appWrapper;
    private Spy spy;
    private boolean plugged, headset, preview, frames;
    private int retries;
    private DeviceState state;
    private ComWireData data;

    @Before
    public void setUp() {
        appWrapper = ComWireLite2Wrapper.getInstance();
        assertNotNull(appWrapper); // created by AppContext.onCreate, before intiComWire
        headset = AppContext.isInsertHeadset;
        retries = ProtocolMgmt.currentRetryTime;
        frames = ProtocolMgmt.isFramAnimation;
        state = pm.mDeviceState;
        data = pm.mComWireData;
        preview = pm.isPreview;
        pm.mDeviceState = DeviceState.Init;
        spy = new Spy();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Unplugging first lets the heartbeat thread and modem stop before the app's wrapper is
        // put back.
        if (plugged) plug(0);
        EventBus.getDefault().unregister(events);
        ReflectionHelpers.setStaticField(ComWireLite2Wrapper.class, "m_Instance", appWrapper);
        AppContext.isInsertHeadset = headset;
        ProtocolMgmt.currentRetryTime = retries;
        ProtocolMgmt.isFramAnimation = frames;
        pm.mDeviceState = state;
        pm.mComWireData = data;
        pm.isPreview = preview;
    }

    // --- plug and transfers ---

    @Test
    public void plugStartsModemAndHeartbeat_unplugStopsModemAndPostsHeadSetOut() throws Exception {
        plug(1);
        assertTrue(AppContext.isInsertHeadset);
        assertTrue(events.has(ProtocolEvent.HeadSetOn.class));
        await(() -> spy.replies.contains(0xAA)); // the heartbeat's BA, answered by the started modem

        plug(0);
        assertFalse(AppContext.isInsertHeadset);
        assertTrue(events.has(ProtocolEvent.HeadSetOut.class));
        assertNull(pm.heartThread);
        spy.replies.clear();
        // heartBeat is called directly here; once unplugged, nothing may answer it.
        pm.heartBeat();
        Thread.sleep(300); // the stand-in answers after 40 ms while started
        assertEquals(asList(), spy.replies);
    }

    @Test
    public void textAndDrawing_previewAndSave_endInSuccess() throws Exception {
        plug(1);
        AbcDataDto text = text();
        DrawingBoardDataDto drawing = aba();
        for (boolean preview : new boolean[]{true, false}) {
            transfer(() -> pm.startTextAnimation(text, preview), preview);
            List<Integer> s = transfer(() -> pm.startFrameAnimation(drawing, preview), preview);
            // BE, C0, 8 header words, C1, then frames A, B, A as two frames and the sequence 1, 2, 1
            assertEquals(asList(2, 3), s.subList(4, 6));
            assertEquals(asList(0xC1, 0xC4, 1, 2, 1, 0xC5, 0xC2), s.subList(10, 17));
            // C2 sits at index 16, followed by 128 words for each of the two distinct frames, so
            // C3 lands at 17 + 256 = 273.
            assertEquals(17 + 2 * 128, s.indexOf(0xC3));
        }
    }

    /** Starts a transfer, waits for Success; the purse passed the checksum at the first try. */
    private List<Integer> transfer(Runnable start, boolean preview) throws Exception {
        spy.sent.clear();
        spy.replies.clear();
        events.got.clear();
        start.run();
        await(() -> events.has(ProtocolEvent.Success.class));
        List<Integer> s = new ArrayList<>(spy.sent);
        assertEquals(0xBE, (int) s.get(0));
        assertEquals(1, Collections.frequency(s, 0xBE));
        assertTrue(spy.replies.contains(0xA1));
        // From C3 on, a preview goes straight to BB, while a save sends BC before BB.
        assertEquals(preview ? asList(0xC3, 0xBB) : asList(0xC3, 0xBC, 0xBB), s.subList(s.indexOf(0xC3), s.size()));
        return s;
    }

    @Test
    public void unexpectedReply_resendsBE_thenTimeOutErrorAfterThreeRetries() throws Exception {
        AppContext.isInsertHeadset = true; // the purse is in, but the modem stays silent
        pm.startTextAnimation(text(), true);
        for (int i = 1; i <= 4; i++) {
            spy.CommandDecoded(0xAB); // a play ack while StartTransfer waits for AE
            // Three retries are allowed. Passes 1 to 3 each resend BE (totals 2, 3 and 4) and
            // raise the retry count to i. Pass 4 sends nothing more, resets the count to 0 and
            // posts TimeOutError, while the state stays StartTransfer throughout.
            boolean over = i > ProtocolMgmt.MAX_RETRY_TIME;
            int n = over ? 3 : i;
            await(() -> Collections.frequency(spy.sent, 0xBE) == n + 1 && pm.mDeviceState == DeviceState.StartTransfer
                    && ProtocolMgmt.currentRetryTime == (over ? 0 : n)
                    && over == events.has(ProtocolEvent.TimeOutError.class));
        }
        assertEquals(1, events.got.size());
        assertEquals(0, ProtocolMgmt.currentRetryTime);

        AppContext.isInsertHeadset = false; // pulled out while retrying: no resend
        spy.CommandDecoded(0xAB);
        await(() -> events.has(ProtocolEvent.HeadSetOut.class));
        // The total is still four, because the unexpected reply after the headset is pulled ends
        // in HeadSetOut instead of a resend.
        assertEquals(4, Collections.frequency(spy.sent, 0xBE));
    }

    @Test
    public void purseAnsweringAtOnceStillEndsInSuccess() throws Exception {
        AppContext.isInsertHeadset = true;
        // Becomes the wrapper in place of the one from setUp. No plug broadcast is needed, since
        // it answers by itself.
        spy = new InstantPurse();
        for (boolean preview : new boolean[]{true, false}) {
            events.got.clear();
            // Off the main thread, as replies come: EventBus then hands them on before send returns.
            Thread sender = new Thread(() -> pm.startFrameAnimation(aba(), preview));
            sender.start();
            sender.join();
            assertTrue(events.has(ProtocolEvent.Success.class));
            assertEquals(DeviceState.Playing, pm.mDeviceState);
        }
    }

    @Test
    public void wordTheModemKeepsRefusingIsReported() {
        // This wrapper is never assigned; the test relies on the newest wrapper being the one
        // ProtocolMgmt sends through.
        new Spy() {
            @Override
            public int SendCommand(int[] cmd, int size) {
                return 5; // the send queue stays busy
            }
        };
        // sendCommand hands back the refusal code 5 instead of 0.
        assertEquals(5, pm.sendCommand("BA"));
    }

    // --- DeviceState branches (modem silent, replies fed straight to ProtocolMgmt) ---

    @Test
    public void eachStateAdvancesOnItsAck() {
        // No modem is started, so every reply below comes only from onMessageEvent and is handled
        // on this thread before step checks the state.
        pm.startFrameAnimation(aba(), false);
        step(0xAE, DeviceState.SendHeader, 0xC0, 0xC1);
        step(0xA6, DeviceState.SendSequnce, 0xC4, 0xC5);
        step(0xA8, DeviceState.SendFrame, 0xC2, 0xC3);
        step(0xA1, DeviceState.SaveAnimation, 0xBC, 0xBC);
        step(0xAC, DeviceState.PlayAnimation, 0xBB, 0xBB);
        // Success is posted only by the AB that moves PlayAnimation on to Playing.
        assertFalse(events.has(ProtocolEvent.Success.class));
        step(0xAB, DeviceState.Playing);
        assertTrue(events.has(ProtocolEvent.Success.class));
        step(0xA5, DeviceState.Playing);

        pm.startTextAnimation(text(), true);
        step(0xAE, DeviceState.SendHeader, 0xC0, 0xC1);
        step(0xA6, DeviceState.SendFrame, 0xC2, 0xC3); // text has no sequence
        step(0xA1, DeviceState.PlayAnimation, 0xBB, 0xBB); // preview plays without saving
    }

    /**
     * Feeds one reply, then checks the new state and the first and last words sent. One word sent
     * gives the same value twice (BC, BC), and none gives an empty list.
     */
    private void step(int reply, DeviceState next, Integer... firstAndLast) {
        spy.sent.clear();
        pm.onMessageEvent(new MessageEvent(reply));
        assertEquals(next, pm.mDeviceState);
        List<Integer> s = spy.sent;
        assertEquals(asList(firstAndLast), s.isEmpty() ? s : asList(s.get(0), s.get(s.size() - 1)));
    }

    @Test
    public void timeoutAndUnexpectedRepliesRetryInEveryState() throws Exception {
        // Setting the headset flag makes a retry resend BE instead of reporting HeadSetOut.
        AppContext.isInsertHeadset = true;
        pm.startFrameAnimation(aba(), false);
        DeviceState[] states = {DeviceState.StartTransfer, DeviceState.SendHeader, DeviceState.SendSequnce,
                DeviceState.SendFrame, DeviceState.PlayAnimation, DeviceState.SaveAnimation};
        // acks[i] is what states[i] waits for. acks[(i + 1) % 6] is the next state's ack, which
        // wraps to AE for SaveAnimation.
        int[] acks = {0xAE, 0xA6, 0xA8, 0xA1, 0xAB, 0xAC};
        for (int i = 0; i < states.length; i++) {
            retried(states[i], 0xD1);
            retried(states[i], acks[(i + 1) % acks.length]);
        }
        retried(DeviceState.SendFrame, 0xA2);
        retried(DeviceState.SendFrame, 0xAF);
    }

    /**
     * Forces the state with the retry count at 0 and feeds one reply. It then waits until exactly
     * one BE has gone out, the count is 1 and the state is back at StartTransfer.
     */
    private void retried(DeviceState from, int reply) throws Exception {
        ProtocolMgmt.currentRetryTime = 0;
        pm.mDeviceState = from;
        spy.sent.clear();
        pm.onMessageEvent(new MessageEvent(reply));
        await(() -> ProtocolMgmt.currentRetryTime == 1 && spy.sent.equals(asList(0xBE))
                && pm.mDeviceState == DeviceState.StartTransfer);
    }

    // --- ComWireData ---

    @Test
    public void comWireDataHeaderSequenceAndPixelWords() {
        ComWireData d = new ComWireData(aba());
        int[] px = d.getPixeldData();
        // Frames A and C are identical, so only two frames of 16 x 32 cells are packed, four cells
        // to a word: 2 * 512 / 4 = 256 words, with B starting at index 128.
        assertEquals(2 * 128, px.length);
        // B's first cells 1, 2, 3, 5 are purse colours 1, 2, 4, 6, packed fourth first
        assertEquals(0x6421, px[128]);
        // The next four cells of B, all 7, pack to 0x7777.
        assertEquals(0x7777, px[129]);
        assertArrayEquals(header(1, 1, 2, 3, 32, px), d.getHeader());
        assertArrayEquals(new int[]{1, 2, 1}, d.getSequenceList());

        ComWireData t = new ComWireData(text());
        assertArrayEquals(header(2, 1, 0, 0, 32, t.getPixeldData()), t.getHeader());
    }

    /** The header with the purse's checksum: Adler-32 over each word's two low bytes, low first. */
    private static int[] header(int type, int rate, int frames, int seq, int width, int[] words) {
        Adler32 adler = new Adler32();
        for (int w : words) {
            // w >> 8 & 0xff parses as (w >> 8) & 0xff, the second byte. Adler32.update(int) uses
            // only the low eight bits.
            adler.update(w & 0xff);
            adler.update(w >> 8 & 0xff);
        }
        int sum = (int) adler.getValue();
        // Adler-32 keeps its byte sum in the low half and its running total in the high half. The
        // header carries the low half first, after the row count 16.
        return new int[]{type, rate, frames, seq, 16, width, sum & 0xffff, sum >>> 16};
    }

    // --- helpers ---

    private void plug(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", state).putExtra("microphone", 1));
        // The receiver runs on the paused main looper, so it must be idled before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        plugged = state == 1;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round so
        // posted work runs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Dark blue text on grey, 16 x 32, speed 4. */
    private static AbcDataDto text() {
        int[][] rows = new int[16][32];
        // Makes a diagonal pattern: cell (i, j) is 1 when i + j is a multiple of 3, for example
        // (0,0), (0,3) and (1,2).
        for (int i = 0; i < 16; i++) for (int j = 0; j < 32; j++) rows[i][j] = (i + j) % 3 == 0 ? 1 : 0;
        return new AbcDataDto(rows, 1, 0, 4);
    }

    /** Frames A (all grey), B (white, but 1, 2, 3, 5 at the start of row 0), A. */
    private static DrawingBoardDataDto aba() {
        // Lays out three frames of 32 columns side by side. Only columns 32 to 63 (frame B) are
        // set to 7, so A and the third frame stay all 0 and equal.
        int[][] cells = new int[16][96];
        for (int[] row : cells) for (int j = 32; j < 64; j++) row[j] = 7;
        System.arraycopy(new int[]{1, 2, 3, 5}, 0, cells[0], 32, 4);
        return new DrawingBoardDataDto(cells);
    }
}
