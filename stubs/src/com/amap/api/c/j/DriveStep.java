// Stand-in for the AMap search SDK's route.DriveStep (one step of a drive path); the app's code
// never names this class, so it keeps the SDK's own name. Not the real SDK.
package com.amap.api.c.j;

public final class DriveStep {
	public String instruction;

	public DriveStep(String instruction) {
		this.instruction = instruction;
	}

	public final String getInstruction() {
		return instruction;
	}
}
