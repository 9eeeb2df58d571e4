// Stand-in for the AMap search SDK's route.DriveStep and route.WalkStep (one step of a drive or
// walk path, here one class for both); the app's code never names them. Not the real SDK.
package com.amap.api.c.j;

public final class RouteStep {
	public String instruction;

	public RouteStep(String instruction) {
		this.instruction = instruction;
	}

	public final String getInstruction() {
		return instruction;
	}
}
