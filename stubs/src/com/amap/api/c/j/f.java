// Stand-in for the AMap search SDK's route.DrivePath, under the obfuscated name the app calls
// (com.amap.api.c.j.f; a() getDistance in metres, d() getDuration in seconds, b() getSteps).
// Parcelable, as the app passes it in an Intent. Not the real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class f implements Parcelable {
	public float distance;
	public long duration;
	public final List<DriveStep> steps = new ArrayList<DriveStep>();

	public f() {
	}

	public final float a() {
		return distance;
	}

	public final long d() {
		return duration;
	}

	public final List<DriveStep> b() {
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
		for (DriveStep step : steps) {
			instructions.add(step.instruction);
		}
		out.writeStringList(instructions);
	}

	public static final Parcelable.Creator<f> CREATOR = new Parcelable.Creator<f>() {
		@Override
		public f createFromParcel(Parcel in) {
			f path = new f();
			path.distance = in.readFloat();
			path.duration = in.readLong();
			List<String> instructions = new ArrayList<String>();
			in.readStringList(instructions);
			for (String instruction : instructions) {
				path.steps.add(new DriveStep(instruction));
			}
			return path;
		}

		@Override
		public f[] newArray(int size) {
			return new f[size];
		}
	};
}
