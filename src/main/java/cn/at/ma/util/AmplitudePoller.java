/*
 * Runnable that AudioUtils reposts to take each recorder loudness sample.
 */
package cn.at.ma.util;

final class AmplitudePoller implements Runnable {

	@Override
	public final void run() {
		AudioUtils.updateAmplitude();
	}

}
