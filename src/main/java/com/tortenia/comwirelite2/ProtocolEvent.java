/*
 * Event types for EventBus subscribers; the subclasses add nothing, so receivers tell them apart
 * by class, and each carries a code string that starts empty.
 */
package com.tortenia.comwirelite2;

public class ProtocolEvent {
    public String code = "";
    public static class Error extends ProtocolEvent {
    }
    public static class Success extends ProtocolEvent {

    }
    public static class DialogTimeOut extends ProtocolEvent {

    }
    public static class HeadSetOut extends ProtocolEvent {

    }
    public static class HeadSetOn extends ProtocolEvent {

    }
    public static class CommandTimeout extends ProtocolEvent {

    }
    public static class TimeOutError extends ProtocolEvent {

    }


}
