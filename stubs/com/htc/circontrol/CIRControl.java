package com.htc.circontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.htc.htcircontrol.HtcIrData;

import java.util.UUID;

/**
 * Stand-in for the HTC IR SDK's control module, a device that is not here. It answers on the
 * caller's handler as the module does: 1 for a learning result, 2 for a transmit result, 6 for a
 * cancel. A learning request reports the code held in {@link #learnable} (the code pointed at
 * the phone), or a timeout (20) when there is none. Sent codes are kept in {@link #lastSent}.
 */
public class CIRControl {
    public static HtcIrData learnable;
    public static HtcIrData lastSent;

    private final Handler handler;

    public CIRControl(Context context, Handler handler) {
        this.handler = handler;
    }

    public void start() {
    }

    public void reset() {
    }

    public UUID learnIRCmd(int timeout) {
        return answer(1, learnable == null ? 20 : 0, learnable);
    }

    public UUID transmitIRCmd(HtcIrData data, boolean dropIfBusy) {
        lastSent = data;
        return answer(2, 0, null);
    }

    public UUID cancelCommand() {
        return answer(6, 0, null);
    }

    private UUID answer(int what, int error, HtcIrData result) {
        UUID id = UUID.randomUUID();
        Message message = handler.obtainMessage(what, error, 0);
        Bundle data = new Bundle();
        data.putSerializable("RID", id);
        data.putSerializable("Result", result);
        message.setData(data);
        handler.sendMessage(message);
        return id;
    }
}
