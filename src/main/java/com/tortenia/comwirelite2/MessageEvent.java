/*
 * Holds one int command, set once in the constructor and read back through getCmd.
 */
package com.tortenia.comwirelite2;

/**
 * EventBus event carrying one command value decoded by the modem.
 */
public class MessageEvent {
    private int cmd;

    public MessageEvent(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }
}
