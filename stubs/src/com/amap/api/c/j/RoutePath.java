// Stand-in for the AMap search SDK's route.Path, the base of DrivePath (f) and WalkPath (v):
// a() getDistance in metres, d() getDuration in seconds, b() getSteps. Parcelable, as the app
// passes a path in an Intent; each subclass keeps its own CREATOR. Not the real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class RoutePath implements Parcelable {
	public float distance;
	public long duration;
	public final List<RouteStep> steps = new ArrayList<RouteStep>();

	public final float a() {
		return distance;
	}

	public final long d() {
		return duration;
	}

	public final List<RouteStep> b() {
		return steps;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeFloat(distance);
		out.writeLong(duration);
		List<String> instructions = new ArrayList<String>();
		for (RouteStep step : steps) {
			instructions.add(step.instruction);
		}
		out.writeStringList(instructions);
	}

	/** Reads back what writeToParcel wrote. */
	final void readFrom(Parcel in) {
		distance = in.readFloat();
		duration = in.readLong();
		List<String> instructions = new ArrayList<String>();
		in.readStringList(instructions);
		for (String instruction : instructions) {
			steps.add(new RouteStep(instruction));
		}
	}
}
