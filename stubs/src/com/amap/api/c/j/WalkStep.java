// Stand-in for the AMap search SDK's route.WalkStep (one step of a walk path); the app's code
// never names this class, so it keeps the SDK's own name. Not the real SDK.
package com.amap.api.c.j;

public final class WalkStep {
	public String instruction;

	public WalkStep(String instruction) {
		this.instruction = instruction;
	}

	public final String getInstruction() {
		return instruction;
	}
}
