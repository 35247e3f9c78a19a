package com.tortenia.comwirelite2;

import android.os.SystemClock;
import android.util.Log;

/**
 * JNI bridge to the native ComWireLite2 library. If loading fails, this only logs, so later calls
 * to the native methods throw UnsatisfiedLinkError.
 */
public class ComWireLite2Wrapper {
    private static final  String TAG = "ComWireLite2Wrapper";
    static
    {
        try
        {
            Log.i(TAG,"Trying to load Comwirelite2.so ...");
            System.loadLibrary("ComWireLite2");
        }
        catch(UnsatisfiedLinkError Ule)
        {
            Log.e(TAG,"Cannot load Comwirelite2.so ...");
            Ule.printStackTrace();

        }
    }
    public static final int MAX_COMMAND_QUEUE_SIZE = 256;
    private static ComWireLite2Wrapper m_Instance = null;

    public ComWireLite2Wrapper()
    {
        // Each construction replaces the shared instance. getInstance returns null until one has
        // been built.
        m_Instance = this;
    }

    public static ComWireLite2Wrapper getInstance() {
    	
        return m_Instance;
    }

    /**
     * Sends each command word on its own. On a nonzero result it retries up to 5 times. The size
     * must not exceed the array length. It returns 0, or the last code of a word that every retry
     * failed to send; the logged result is that of the first attempt.
     */
    public int SendCommandWrapper(int[] CommandAry, int i32ArryCmdSize)
    {
    	
    	int failed = 0;
    	for (int i=0;i<i32ArryCmdSize;i++ ) {
			int result = SendCommand(new int[]{CommandAry[i]},1);
			
			if(result != 0){
				int retryResult = result;
				for (int j = 0; j < 5 ; j++) {
					int queuedCount = GetQueuedCount();
					// Waits 12 ms per queued command, e.g. 10 queued gives 120 ms. An empty queue
					// means an immediate retry.
					long delay4SendCommand = queuedCount * 12;
					SystemClock.sleep(delay4SendCommand);
					retryResult = SendCommand(new int[]{CommandAry[i]},1);
					if(retryResult == 0){
						 Log.e("pelderex"," retry success pos:"+i+" times:"+j+"delaytime:"+delay4SendCommand);
						break;
					}
				}
				if(retryResult != 0){
					failed = retryResult;
				}
			}
		   
		    Log.d("pelderex"," sendCommandwrapper singgle result:"+result+" value:"+CommandAry[i]);
		}
		return failed;
  		
    }

    public static abstract class DisplayCommandValueHelper{
        public abstract void getCommand(int cmdValue);
    }

    public static enum E_ComWireLite2PropertyTarget{
        eComWireLite2PropertyTarget_Tx,
        eComWireLite2PropertyTarget_Rx
    }

    public static enum eComWireLite2Property
    {
        eComWireLite2Property_CmdCallBack,
        eComWireLite2Property_TxChannelMode,
        eComWireLite2Property_SaveRawToFile,
        eComWireLite2Property_Enable,
        eComWireLite2Property_ToneMode,
        eComWireLite2Property_TxCenterFrequency,
        eComWireLite2Property_TxToneTimePercentage,
    };

    public static enum E_ComWireLite2TxChannelMode
    {
        eComWireLite2TxChannelMode_Default,
        eComWireLite2TxChannelMode_Left,
        eComWireLite2TxChannelMode_Right
    };

    public static enum E_ComWireLite2ToneMode
    {
        eComWireLite2ToneMode_Normal,
        eComWireLite2ToneMode_HalfSpeed
    };

    public static enum eComWireLite2ErrCode
    {
        COMWIRELITE2_NOERR,                    //!<[ ] Indicate no any error code generated.
        COMWIRELITE2_AUIDOUINTFAILED,          //!<[-] Indicate AudioInterface failed to initiate
        COMWIRELITE2_ENABLEIORECFAILED,        //!<[-] Indicate IoRec failed to enable.
        COMWIRELITE2_SETFORMATFAILED,          //!<[-] Indicate PCM parameter setup failed
        COMWIRELITE2_AUDIONOTINIT,		        //!<[-] Indicate PCM not initialized
        COMWIRELITE2_SENDCMDQUEUEBUSY,         //!<[-] Indicate send command queue is busy
        COMWIRELITE2_SENDCMDSIZELIMIT,         //!<[-] Indicate command queue size is greater than maximal size
        COMWIRELITE2_PROPERTYNOTFOUND,         //!<[-] Indicate property does not exist in driver
        COMWIRELITE2_PROPERTYOPERATIONFAILED,  //!<[-] Indicate property operation is failed
        COMWIRELITE2_PROPERTYSIZEMISSMATCH,    //!<[-] Indicate given property size is not match with actual size in driver
    };
    /**
     * Static, so one helper is shared by every instance.
     */
    private static DisplayCommandValueHelper displayCmdHelper;

    /**
     * Values arriving with no helper set are dropped.
     */
    public void CommandDecoded(int cmdValue){
        if(displayCmdHelper != null){
            displayCmdHelper.getCommand(cmdValue);
        }

    }
    public void SetDisplayCommandValueHelper(DisplayCommandValueHelper helper){
         displayCmdHelper = helper;
    }

    public native int GetQueuedCount();
    public native int SendCommand(int[] CommandAry, int i32ArryCmdSize);
    public native int GetLastCommand();
    public native int ClearCommandQueue();
    public native int InitComWireLite2();
    public native int UnitComWireLite2();
    public native int StartComWireLite2();
    public native int StopComWireLite2();
    public native int GetComWireLite2Property(int propertyKey, int Value);
    public native int SetComWireLite2Property(int propertyKey, int Value, Object obj);
    public native int SetAudioHWProperty(int propertyKey, int Value);


}
