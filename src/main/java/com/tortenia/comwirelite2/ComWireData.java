/*
 * Turns an animation into the values sent to the device: a header, a frame sequence and packed
 * pixel words. The AbcDataDto constructor makes a type-2 record from one frame with no sequence.
 * The DrawingBoardDataDto constructor makes a type-1 record from the distinct frames, plus a
 * sequence that maps each original frame to one of them. getHeader packs the numeric fields into
 * eight ints and splits the checksum in two.
 */
package com.tortenia.comwirelite2;

import com.pelderex.pixelpurse.dto.AbcDataDto;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;
import com.pelderex.pixelpurse.utils.ArraysUtil;

import java.util.List;

public class ComWireData {
    private int animation_type = 1;
    private int frame_rate = 1;
    private int no_of_frames;
    private int frame_height;
    private int frame_width;
    private int length_of_seq_list;

    private int checksum;
    private int[] sequenceList;
    private int[] pixeldData;

    public ComWireData(AbcDataDto data) {
        animation_type = 2;
        frame_height = DrawingBoardInterface.BOARD_ROW;
        int[] frameData = ComWireUtils.getFrameDataFromAbcDataDto(data);
        no_of_frames = 0;
        length_of_seq_list = 0;
        checksum = ComWireUtils.getCheckSum(frameData);
        pixeldData = frameData;
        // The list holds a single 0 while length_of_seq_list stays 0, which DeviceState reads to
        // skip the sequence step.
        sequenceList = new int[]{0};
        // Width is a quarter of the packed word count; for example, 32 words give a width of 8.
        frame_width = frameData.length / 4;
        // Integer division truncates: a speed of 3 gives 750 / 1000 = 0, and a speed of 4 gives 1.
        frame_rate = data.getSpeed() * 250 / 1000;
    }

    public ComWireData(DrawingBoardDataDto data) {
        animation_type = 1;
        frame_height = DrawingBoardInterface.BOARD_ROW;
        frame_width = DrawingBoardInterface.BOARD_COLUMN;
        frame_rate = 1;

        List<int[]> framseData = ComWireUtils.getFramesDataFromDto(data);
        List<int[]> modeData = ComWireUtils.getNoSameFramesData(framseData);
        no_of_frames = modeData.size();
        // The sequence is built from all frames, not just the distinct ones: frames A, B, A give
        // two distinct frames and the sequence 1, 2, 1.
        sequenceList = ComWireUtils.getFrameSequnce(framseData);

        length_of_seq_list = sequenceList.length;
        // The checksum covers only the distinct frames, the same words that pixeldData holds.
        checksum = ComWireUtils.getCheckSum(modeData);
        pixeldData = ArraysUtil.contactArrays(modeData);
    }



    /**
     * Shift binds tighter than &, so the last two entries are the low and high 16 bits; a checksum
     * of 0x00120034 gives 0x0034 then 0x0012.
     */
    public int[] getHeader() {
        return new int[]{animation_type, frame_rate, no_of_frames, length_of_seq_list, frame_height, frame_width,
                checksum & 0xffff, checksum >> 16 & 0xffff};
    }

    public int getAnimation_type() {
        return animation_type;
    }

    public void setAnimation_type(int animation_type) {
        this.animation_type = animation_type;
    }

    public int getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(int frame_rate) {
        this.frame_rate = frame_rate;
    }

    public int getFrame_height() {
        return frame_height;
    }

    public void setFrame_height(int frame_height) {
        this.frame_height = frame_height;
    }

    public int getFrame_width() {
        return frame_width;
    }

    public void setFrame_width(int frame_width) {
        this.frame_width = frame_width;
    }

    public int getLength_of_seq_list() {
        return length_of_seq_list;
    }

    public void setLength_of_seq_list(int length_of_seq_list) {
        this.length_of_seq_list = length_of_seq_list;
    }

    public int getNo_of_frames() {
        return no_of_frames;
    }

    public void setNo_of_frames(int no_of_frames) {
        this.no_of_frames = no_of_frames;
    }

    public int getChecksum() {
        return checksum;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public int[] getSequenceList() {
        return sequenceList;
    }

    public void setSequenceList(int[] sequenceList) {
        this.sequenceList = sequenceList;
    }

    public int[] getPixeldData() {
        return pixeldData;
    }

    public void setPixeldData(int[] pixeldData) {
        this.pixeldData = pixeldData;
    }
}
