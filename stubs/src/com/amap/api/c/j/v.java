// Stand-in for the AMap search SDK's route.WalkPath, under the obfuscated name the app calls
// (com.amap.api.c.j.v; a() getDistance in metres, d() getDuration in seconds, b() getSteps).
// Parcelable, as the app passes it in an Intent. Not the real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class v implements Parcelable {
	public float distance;
	public long duration;
	public final List<WalkStep> steps = new ArrayList<WalkStep>();

	public v() {
	}

	public final float a() {
		return distance;
	}

	public final long d() {
		return duration;
	}

	public final List<WalkStep> b() {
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
		for (WalkStep step : steps) {
			instructions.add(step.instruction);
		}
		out.writeStringList(instructions);
	}

	public static final Parcelable.Creator<v> CREATOR = new Parcelable.Creator<v>() {
		@Override
		public v createFromParcel(Parcel in) {
			v path = new v();
			path.distance = in.readFloat();
			path.duration = in.readLong();
			List<String> instructions = new ArrayList<String>();
			in.readStringList(instructions);
			for (String instruction : instructions) {
				path.steps.add(new WalkStep(instruction));
			}
			return path;
		}

		@Override
		public v[] newArray(int size) {
			return new v[size];
		}
	};
}
