/*
 * Handles only the network-style codes of BaseIrService and reports a missing emitter for
 * everything else.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import net.lorronix.android.irpluslan.R;

public class NoEmitterIrService extends BaseIrService {

	public NoEmitterIrService(Context context) {
		this.context = context;

	}

	@Override
	protected boolean sendCode(int freq, String command, int frameCount) {
		if (super.sendCode(freq, command, frameCount)) {
			return true;
		}
		errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
		// Unlike the other overrides, reports false for unhandled codes.
		return false;
	}

}
