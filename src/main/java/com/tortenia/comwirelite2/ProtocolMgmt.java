/*
 * Runs a singleton protocol that sends animation data over the tone link and sends a heartbeat
 * between transfers. A start call stops the heartbeat, builds a ComWireData from the frame or text
 * DTO, sets the state to StartTransfer and sends the transfer command. Codes received by the
 * wrapper come back through displayHelper as MessageEvents and are handed to whichever DeviceState
 * is current. The protected steps send header, sequence and frame blocks from mComWireData, each
 * framed by start and end tokens. Errors trigger delayed resends from the saved DTO, up to
 * MAX_RETRY_TIME, and then a TimeOutError event.
 */
package com.tortenia.comwirelite2;

import android.os.SystemClock;
import android.util.Log;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.dto.AbcDataDto;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.utils.ByteHexHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//java的协议管理类
public class ProtocolMgmt {

	static public final int COMMAND_TIMEOUT = 5000;
	//当前重试的次数
	public static  int currentRetryTime=0;
	//最大的重试次数，这里是3
	public static int MAX_RETRY_TIME=3;

	/**
	 * Created on the first getInstance() call.
	 */
	private static ProtocolMgmt mProtocalMgmt;
	//状态机管理，用于，接收和发送命令
	protected DeviceState mDeviceState = DeviceState.Init;
	//ComWireData分为16进制数据和序列号，接下来直接发送他们的16进制数组就好
	protected ComWireData mComWireData;
	protected boolean isPreview=false;
	/**
	 * Static, true after a frame start and false after a text start.
	 */
	public static boolean isFramAnimation=true;
	private DrawingBoardDataDto mDrawingBoardDataDto;
	/**
	 * Each start call keeps its own DTO and sets the other to null, so a retry resends only the
	 * most recent kind.
	 */
	private AbcDataDto mAbcDataDto;
	/**
	 * The display helper is installed before registering for MessageEvents.
	 */
	private ProtocolMgmt() {
		init();
		EventBus.getDefault().register(this);
	}

	public static ProtocolMgmt getInstance() {
		if (mProtocalMgmt == null) {
			mProtocalMgmt = new ProtocolMgmt();
		}
		return mProtocalMgmt;
	}

	private void init() {
		ComWireLite2Wrapper.getInstance().SetDisplayCommandValueHelper(displayHelper);
	}

	/**
	 * Blocks the calling thread for 200 ms after stopping the heartbeat. The heartbeat is not
	 * restarted here; reset(true) can restart it.
	 */
	public  void startFrameAnimation(DrawingBoardDataDto dto,boolean isPreView) {
		//先停止心跳
		stopHeartBeat();
		SystemClock.sleep(200);
		isFramAnimation=true;
		mComWireData = new ComWireData(dto);
		// The state is switched before BE is sent. Replies arrive on the EventBus background
		// thread and go to whatever state is current then, which may be at once.
		mDeviceState = DeviceState.StartTransfer;
		this.mDrawingBoardDataDto=dto;
		this.isPreview=isPreView;
		this.mAbcDataDto=null;
		currentRetryTime=0;
		sendCommand(CommandSend.TRANSFER_ANIMATION_CMD);
    }

	public void startTextAnimation(AbcDataDto abcDataDto,boolean isPreView) {
		//先停止心跳
		stopHeartBeat();
		SystemClock.sleep(200);
		isFramAnimation=false;
		mComWireData = new ComWireData(abcDataDto);
		currentRetryTime=0;
		this.isPreview=isPreView;
		mDeviceState = DeviceState.StartTransfer;
		this.mAbcDataDto=abcDataDto;
		this.mDrawingBoardDataDto=null;
		sendCommand(CommandSend.TRANSFER_ANIMATION_CMD);
	}

	/**
	 * Sends the stop command without changing the state.
	 */
	public void stopAnimation() {
		sendCommand(CommandSend.STOP_ANIMATION_CMD);
	}

	/**
	 * 将状态重置为初始状态
	 * @param isStartHeartBeat 是否启动心跳
	 */
	public void reset (boolean isStartHeartBeat) {
		// Puts the state back to Init, discarding any transfer in progress.
		mDeviceState = DeviceState.Init;
		if (isStartHeartBeat)
			ProtocolMgmt.getInstance().startHeartBeat();
	}

	protected void startSendHeader() {
		sendCommand(CommandSend.START_HEADER_TOKEN);
		int[] command = mComWireData.getHeader();
		// The data array goes out in one wrapper call with its full length, between single-code
		// tokens.
		ComWireLite2Wrapper.getInstance().SendCommandWrapper(command, command.length);
		sendCommand(CommandSend.END_HEADER_TOKEN);
	}

	protected void startSendSequnce() {
		// The sequence block, tokens included, is skipped when the sequence list is empty.
		if (mComWireData.getLength_of_seq_list() != 0) {
			sendCommand(CommandSend.START_SEQUENCE_TOKEN);
			int[] command = mComWireData.getSequenceList();
			ComWireLite2Wrapper.getInstance().SendCommandWrapper(command, command.length);
			sendCommand(CommandSend.END_SEQUENCE_TOKEN);
		}
	}

	protected void startSendFrame() {
		sendCommand(CommandSend.START_FRAME_TOKEN);
		int[] command = mComWireData.getPixeldData();
		ComWireLite2Wrapper.getInstance().SendCommandWrapper(command, command.length);
		sendCommand(CommandSend.END_FRAME_TOKEN);
	}

	protected void playAnimation() {
		sendCommand(CommandSend.PLAY_ANIMATION_CMD);
	}

	protected void saveAnimation() {
		sendCommand(CommandSend.SAVE_ANIMATION_CMD);
	}

	public void heartBeat() {
		sendCommand(CommandSend.HEART_BEAT_CMD);
	}

	/**
	 * Converts the hex string to one int code, sends it as a one-element array and returns the
	 * wrapper's result.
	 */
	public int sendCommand(String command) {
		int code = ByteHexHelper.convertHexToint(command);
		Log.d("pelderex", " sencCommand:" + command);
		return ComWireLite2Wrapper.getInstance().SendCommandWrapper(new int[]{code}, 1);
	}
	/**
	 *每隔两秒发送心跳
	 */
	Thread heartThread;
	boolean heartFlag = false;

	public void startHeartBeat() {
		// Stopping any earlier thread first leaves only one beat loop. The first beat comes 2 s
		// after start.
		stopHeartBeat();
		heartFlag = true;
		heartThread = new Thread() {
			public void run() {
				try {
					while (heartFlag) {
						Thread.sleep(2000);
						heartBeat();
					}
				} catch (Exception e) {
				}
			}
		};
		heartThread.start();
	}

	/**
	 * An interrupt during sleep raises an exception that ends the loop at once. Otherwise the loop
	 * ends at its next flag check.
	 */
	public void stopHeartBeat() {
		heartFlag = false;
		if (heartThread != null) {
			heartThread.interrupt();
			heartThread = null;
		}
	}
	/**
	 * 接收命令，交给当前状态处理
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEvent(MessageEvent event) {
		// Runs on an EventBus background thread, and the current state decides what the code
		// means.
		String command = ByteHexHelper.convertIntToHex(event.getCmd());
		mDeviceState.receiveCmd(command);
	}

	//如果发送的命令有错误，重试;这种直接重试
	public void receiveErrorCode (String errorcode) {
		retryStartAnimation(errorcode);
	}

	//当有发送命令错误的时候，需要重试,用来设置重试次数，如果超过次数，通知错误
	public void retryStartAnimation(String errocode) {
		// With MAX_RETRY_TIME 3, errors one to three each schedule a resend 1 s later, leaving the
		// count at 1, 2 and 3. A fourth error finds 3 not below 3, resets the count and posts a
		// TimeOutError.
		if(currentRetryTime<MAX_RETRY_TIME){
			// Counted at once, so errors arriving within the delay cannot pass the limit together.
			currentRetryTime++;
			new Thread(){
				public void run() {
					SystemClock.sleep(1000);//延时一秒再发送起始命令
					//耳机已插入则重发，否则通知耳机拔出
					if(AppContext.isInsertHeadset){
						// Calls the private resend, which, unlike the public starts, neither
						// resets the retry count nor stops the heartbeat.
						getInstance().startFrameAnimation();
					}else{
						currentRetryTime=0;
						EventBus.getDefault().post(new ProtocolEvent.HeadSetOut());
					}
				};
			}.start();
		}else{
			//重试次数大于指定数字，通知错误
			currentRetryTime=0;
            ProtocolEvent.TimeOutError error = new ProtocolEvent.TimeOutError();
            error.code = errocode;
            EventBus.getDefault().post(error);
		}
	}

    public void retryStartAnimation() {
		// The TimeOutError then carries an empty code.
		retryStartAnimation("");
    }

	//用保存的数据重新发送起始命令
	private  void startFrameAnimation() {
		// The frame DTO is checked first. If neither DTO is set, nothing is sent and the state is
		// unchanged.
		if(mDrawingBoardDataDto!=null){
			mComWireData = new ComWireData(mDrawingBoardDataDto);
			mDeviceState = DeviceState.StartTransfer;
			sendCommand(CommandSend.TRANSFER_ANIMATION_CMD);
		}else if(mAbcDataDto!=null){
			mComWireData = new ComWireData(mAbcDataDto);
			mDeviceState = DeviceState.StartTransfer;
			sendCommand(CommandSend.TRANSFER_ANIMATION_CMD);
		}
	

	}


	/**
	 * 以下是接收事件状态处理
	 */
	ComWireLite2Wrapper.DisplayCommandValueHelper displayHelper = new ComWireLite2Wrapper.DisplayCommandValueHelper() {
		@Override
		public void getCommand(int nCommand) {
			// Wraps the code the wrapper reports in a MessageEvent so that onMessageEvent receives
			// it through EventBus.
			EventBus.getDefault().post(new MessageEvent(nCommand));
		}
	};
}
