/*
 * Runs the device transfer as a state machine: the current constant, held in ProtocolMgmt's
 * mDeviceState, receives each code from the device and picks the next step. The order is
 * StartTransfer, SendHeader, SendSequnce when a sequence exists, and SendFrame. Then comes either
 * PlayAnimation, or SaveAnimation followed by PlayAnimation, ending in Playing. In each transfer
 * state, CONNECTION_TIMEOUT calls retryStartAnimation, and a code the state does not expect goes
 * to receiveErrorCode. Init and Playing only log.
 */
package com.tortenia.comwirelite2;

import android.os.SystemClock;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public enum  DeviceState {
    Init,
    StartTransfer(){


        @Override
        public void receiveCmd(String value) {
            // The base call logs every code before the state acts on it.
            super.receiveCmd(value);
            if(CommandReceive.TRANSFER_ANIMATION_ACK.equalsIgnoreCase(value)){
                ProtocolMgmt.getInstance().mDeviceState = SendHeader;
                ProtocolMgmt.getInstance().startSendHeader();
            }else if(CommandReceive.CONNECTION_TIMEOUT.equalsIgnoreCase(value)){
                ProtocolMgmt.getInstance().retryStartAnimation();

            }else {
                // Any other code, including acks meant for later states, goes to receiveErrorCode.
                ProtocolMgmt.getInstance().receiveErrorCode(value);
            }

        }
    },
    SendHeader(){


        @Override
        public void receiveCmd(String value) {
            super.receiveCmd(value);

            if(CommandReceive.HEADER_RCVD_ACK.equalsIgnoreCase(value)){

                // The sequence step is skipped when there is no data or the sequence length is 0,
                // as for a single-frame AbcDataDto record.
                if(ProtocolMgmt.getInstance().mComWireData == null || ProtocolMgmt.getInstance().mComWireData.getLength_of_seq_list() == 0){
                    ProtocolMgmt.getInstance().mDeviceState = SendFrame;
                    ProtocolMgmt.getInstance().startSendFrame();
                     }else {
                    ProtocolMgmt.getInstance().mDeviceState = SendSequnce;
                    ProtocolMgmt.getInstance().startSendSequnce();
                }

            }else if(CommandReceive.CONNECTION_TIMEOUT.equalsIgnoreCase(value)){
                ProtocolMgmt.getInstance().retryStartAnimation();

            } else {
                ProtocolMgmt.getInstance().receiveErrorCode(value);
            }
        }
    },
    SendSequnce(){

        @Override
        public void receiveCmd(String value) {
            super.receiveCmd(value);
            if(CommandReceive.SEQUENCE_RCVD_ACK.equalsIgnoreCase(value)){

                ProtocolMgmt.getInstance().mDeviceState = SendFrame;
                ProtocolMgmt.getInstance().startSendFrame();

            }else if(CommandReceive.CONNECTION_TIMEOUT.equalsIgnoreCase(value)){
                ProtocolMgmt.getInstance().retryStartAnimation();

            }else {
                ProtocolMgmt.getInstance().receiveErrorCode(value);
            }
        }
    },
    SendFrame(){

        @Override
        public void receiveCmd(String value) {
            super.receiveCmd(value);
            if(CommandReceive.Checksum_Result_PASS.equalsIgnoreCase(value)) {
                // Preview plays at once; otherwise the animation is saved first and then played
                // from SaveAnimation.
                if (ProtocolMgmt.getInstance().isPreview) {
                    // Blocks the calling thread for 500 ms before the play command.
                    SystemClock.sleep(500);
                    ProtocolMgmt.getInstance().mDeviceState = PlayAnimation;
                    ProtocolMgmt.getInstance().playAnimation();
                } else {
                    ProtocolMgmt.getInstance().mDeviceState = SaveAnimation;
                    ProtocolMgmt.getInstance().saveAnimation();
                }
            } else if(CommandReceive.Checksum_Result_FAIL.equalsIgnoreCase(value)) {
                // A failed checksum and a negative ack restart the transfer, like a timeout.
                ProtocolMgmt.getInstance().retryStartAnimation();
            }else
            if(CommandReceive.NEGATIVE_ACK.equalsIgnoreCase(value)){
                ProtocolMgmt.getInstance().retryStartAnimation();

            }else if(CommandReceive.CONNECTION_TIMEOUT.equalsIgnoreCase(value)){
                ProtocolMgmt.getInstance().retryStartAnimation();

            }else {
                ProtocolMgmt.getInstance().receiveErrorCode(value);
            }
        }
    },

    PlayAnimation(){
        @Override
        public void receiveCmd(String value) {
            super.receiveCmd(value);
            if(CommandReceive.PLAY_ANIMATION_ACK.equalsIgnoreCase(value)){
                ProtocolMgmt.getInstance().mDeviceState = Playing;
                // This is the only place here that posts Success, after the play ack.
                EventBus.getDefault().post(new ProtocolEvent.Success());
            }else if(CommandReceive.CONNECTION_TIMEOUT.equalsIgnoreCase(value)){
                ProtocolMgmt.getInstance().retryStartAnimation();

            }else {
                ProtocolMgmt.getInstance().receiveErrorCode(value);
            }
        }
    },
    SaveAnimation(){

        @Override
        public void receiveCmd(String value) {
            super.receiveCmd(value);
          if(CommandReceive.SAVE_ANIMATION_ACK.equalsIgnoreCase(value)){
              // The state is set before playAnimation is called, so PLAY_ANIMATION_ACK is handled
              // by PlayAnimation. Every step sets the next state before it sends, for the same
              // reason.
              ProtocolMgmt.getInstance().mDeviceState = PlayAnimation;
              ProtocolMgmt.getInstance().playAnimation();

          } else if(CommandReceive.CONNECTION_TIMEOUT.equalsIgnoreCase(value)){
              ProtocolMgmt.getInstance().retryStartAnimation();

            }else {
                ProtocolMgmt.getInstance().receiveErrorCode(value);
            }
        }
    },
    Playing(){

        @Override
        public void receiveCmd(String value) {
            super.receiveCmd(value);

        }
    };

    public static final String LOG_TAG = "zzzz";
    /**
     * Logs the state name and the code; Init uses it unchanged, and every override calls it first.
     */
    public void receiveCmd(String value){
        Log.d(LOG_TAG, "Device Status:" + this.name() + " receive value:" + value );

    };

}
