/*
 * Turns telephony call-state changes into IPlugListener calls: an idle line calls plugIn, while
 * ringing or off-hook calls plugOut. An answered incoming call therefore gives two plugOut calls
 * before plugIn. Other states, or no listener, do nothing.
 */
package com.obdera.baseplayer.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallListener extends PhoneStateListener {
	
	private IPlugListener plugListener;
	
	public void setPlugListenr(IPlugListener plugListener) {
		this.plugListener = plugListener;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE: // 闲置用
			if (plugListener != null) {
				plugListener.plugIn();
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING: // 响铃
			if (plugListener != null) {
				plugListener.plugOut();
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK: // 接听电话后，拨打电话时
			if (plugListener != null) {
				plugListener.plugOut();
			}
			break;
		default:
			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
