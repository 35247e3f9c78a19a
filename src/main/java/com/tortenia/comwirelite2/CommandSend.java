/*
 * Two-digit hex codes for commands sent to the device, and the start and end tokens that bracket
 * the header, frame and sequence sections.
 */
package com.tortenia.comwirelite2;

public class CommandSend {
    public static final String HEART_BEAT_CMD = "BA";
    /**
     * Shares its code with the last byte of CommandReceive.CONNECTION_TIMEOUT.
     */
    public static final String HEART_TIMEOUT_CMD = "D1";
    public static final String PLAY_ANIMATION_CMD = "BB";
    public static final String SAVE_ANIMATION_CMD = "BC";
    public static final String STOP_ANIMATION_CMD = "BD";
    public static final String TRANSFER_ANIMATION_CMD = "BE";


    public static final String START_HEADER_TOKEN = "C0";
    public static final String END_HEADER_TOKEN = "C1";
    public static final String START_FRAME_TOKEN = "C2";
    public static final String END_FRAME_TOKEN = "C3";
    public static final String START_SEQUENCE_TOKEN = "C4";
    public static final String END_SEQUENCE_TOKEN = "C5";


}
