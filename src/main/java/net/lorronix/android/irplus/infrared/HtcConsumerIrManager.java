package net.lorronix.android.irplus.infrared;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;
import java.util.UUID;

/**
 * Wraps the HTC CIR API; all callbacks and transmit tasks run on the main looper through one
 * Handler, so results arrive on the UI thread.
 */
public class HtcConsumerIrManager {

	private static final String TAG = "HTCConsumerIrManager";

	protected int flags;

	/**
	 * handles the api callbacks and runs the transmit tasks
	 */
	Handler handler;

	/**
	 * HTC IR control api
	 */
	private CIRControl cirControl;

	/**
	 * service that receives the status text and the learned results
	 */
	private HtcLearningIrService owner;

	/**
	 * stores the learned data before it is passed to owner
	 */
	public HtcIrData lastResult;

	public HtcConsumerIrManager(HtcLearningIrService owner) {
		// The Handler must exist before CIRControl is built, because it is passed to the
		// CIRControl constructor below.
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				String errMessage = "";

				// Message codes: 1 is a learning result, 2 a transmit result, 6 a cancel result;
				// anything else goes to the default Handler and leaves status unchanged.
				switch (msg.what) {
				// learning result
				case 1: {
					Log.i(TAG, "Receive IR Returned UUID: " + ((UUID)msg.getData().getSerializable("RID")));
					// A null Result means learning failed, and arg1 then holds the error code.
					lastResult = (HtcIrData) msg.getData().getSerializable("Result");

					if(lastResult != null) {
						errMessage = "Repeat:" + lastResult.getRepeatCount() + " Freq:" + lastResult.getFrequency() + " Frame length:" + lastResult.getFrame().length + " Frame= "+Arrays.toString(lastResult.getFrame());

						// Resets the module after a successful capture.
						cirControl.reset();
					} else {
						switch (msg.arg1) {
							case 23:
								errMessage = "Learn IR Error: ERR_OUT_OF_FREQ";
								break;
							case 25:
								errMessage = "Learn IR Error: ERR_PULSE_ERROR";
								break;
							case 20:
								errMessage = "Learn IR Error: ERR_LEARNING_TIMEOUT";
								break;
							case 4:
								errMessage = "Learn IR Error: ERR_IO_ERROR";
								break;

							default:
								errMessage = "";
						}

						// Cleared so that stopLearning below hands no stale frame to the activity.
						lastResult = null;
					}

					// Status is set before stopLearning, so the service already holds the message
					// when learned pulses go to the activity.
					HtcConsumerIrManager.this.owner.status = errMessage;
					HtcConsumerIrManager.this.owner.stopLearning(HtcConsumerIrManager.this.owner.activity);

					return;
				}
				// transmit result
				case 2: {
					Log.i(TAG, "Send IR Returned UUID: "+((UUID)msg.getData().getSerializable("RID")));
					switch (msg.arg1) {
						case 5:
							errMessage = "Send IR Error=ERR_CMD_DROPPED";
							break;
						case 4:
							errMessage = "Send IR Error=ERR_IO_ERROR";
							break;
						case 19:
							errMessage = "Send IR Error=ERR_INVALID_VALUE";
							break;
						default:
							errMessage = "";
					}
					break;
				}

				// cancel result
				case 6: {
					switch (msg.arg1) {
						case 4:
							errMessage = "Cancel Error: ERR_IO_ERROR";
							break;
						case 21:
							errMessage = "Cancel Error: ERR_CANCEL_FAIL";
							break;
						default:
							errMessage = "";
					}
					break;				
				}

				default:
					super.handleMessage(msg);
					return;
				}
				// Only transmit and cancel results reach here; a code with no matching case sets
				// status to an empty string.
				HtcConsumerIrManager.this.owner.status = errMessage;
			}

		};

		this.owner = owner;

		cirControl = new CIRControl(owner.context, handler);

		// AND with 1 on a field that is still 0 leaves flags at 0.
		flags &= 1;
	}

	/**
	 * Cancels proccessing of the current IR command
	 */
	public UUID cancelIrCommand() {
        // cirControl is set in the constructor, so it is null only if that constructor threw
        // first.
        if (cirControl != null) {
            return cirControl.cancelCommand();
        }else{
            Log.w(TAG, "There is no CIRModule in this device , can't do "
					+ "cancelCommand!");
            return null;
        }
	}

	/**
	 * Start learning IR
	 */
	public UUID learnIr(int timeout) {
		if(cirControl != null){
			return cirControl.learnIRCmd(timeout);
		}
		return null;
	}

	/**
	 * Starts the IR control module
	 */
	public void start(){
		if(cirControl != null){
			cirControl.start();
		}else{
			Log.w(TAG, "There is no CIRModule in this device , can't do "
					+ "start!");
		}
	}

	/**
	 * perform transmission from Handler thread
	 */
	public void transmit(int frequency, int[] pattern) {
		// The task is posted to the main looper, so transmission never runs on the caller's
		// thread.
		handler.post(new TransmitTask(frequency, pattern));
	}

	/**
	 * custom task to perform transmission from Handler thread
	 */
	private class TransmitTask implements Runnable {

		private int frequency;

		private int[] pattern;

		public TransmitTask(int frequency, int[] pattern) {
			this.frequency = frequency;
			this.pattern = pattern;
		}

		@Override
		public void run() {
			try {
				// HtcIrData is built with a repeat count of 1; a bad frequency or pattern throws
				// IllegalArgumentException, which is logged and added to the owner's errors.
				HtcIrData htcIrData = new HtcIrData(1, frequency, pattern);

				cirControl.transmitIRCmd(htcIrData, false);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "new HtcIrData: " + e);
				owner.errors.add("Error while sending IR code: " + e.getMessage());
			}
		}
	}

}
