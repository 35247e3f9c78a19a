/*
 * Eight-digit hex strings the device returns, which DeviceState matches case-insensitively to pick
 * each transfer step's next state.
 */
package com.tortenia.comwirelite2;

public class CommandReceive {

    /**
     * In every transfer state this code triggers retryStartAnimation instead of receiveErrorCode.
     */
    public static final String CONNECTION_TIMEOUT = "000000D1";
    public static final String SAVE_ANIMATION_NACK = "000000A4";
    public static final String PLAY_ANIMATION_NACK = "000000A3";
    public static final String UNKNOWN_COMMAND = "000000A5";

    public static final String HEADER_RCVD_ACK = "000000A6";
    public static final String HEADER_RCVD_NACK = "000000A7";

    public static final String SEQUENCE_RCVD_ACK = "000000A8";
    public static final String SEQUENCE_RCVD_NACK = "000000A9";

    /**
     * Only SendFrame checks these; a fail restarts the transfer, as NEGATIVE_ACK and a timeout
     * also do there.
     */
    public static final String Checksum_Result_PASS = "000000A1";
    public static final String Checksum_Result_FAIL = "000000A2";

    public static final String HEART_BEAT_ACK = "000000AA";
    public static final String PLAY_ANIMATION_ACK = "000000AB";
    public static final String SAVE_ANIMATION_ACK = "000000AC";
    public static final String STOP_ANIMATION_ACK = "000000AD";
    public static final String TRANSFER_ANIMATION_ACK = "000000AE";
    public static final String NEGATIVE_ACK = "000000AF";
}
