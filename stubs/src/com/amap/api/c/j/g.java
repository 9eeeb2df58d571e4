// Stand-in for the AMap search SDK's route.DriveRouteResult, under the obfuscated name the app
// calls (com.amap.api.c.j.g; a() getTaxiCost, b() getPaths, c() getStartPos, d() getTargetPos).
// Parcelable, as the app passes it in an Intent. Not the real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class g implements Parcelable {
	public float taxiCost;
	public final List<f> paths = new ArrayList<f>();
	public com.amap.api.c.b.b_2 startPos;
	public com.amap.api.c.b.b_2 targetPos;

	public g() {
	}

	public final float a() {
		return taxiCost;
	}

	public final List<f> b() {
		return paths;
	}

	public final com.amap.api.c.b.b_2 c() {
		return startPos;
	}

	public final com.amap.api.c.b.b_2 d() {
		return targetPos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeFloat(taxiCost);
		out.writeTypedList(paths);
		out.writeSerializable(startPos);
		out.writeSerializable(targetPos);
	}

	public static final Parcelable.Creator<g> CREATOR = new Parcelable.Creator<g>() {
		@Override
		public g createFromParcel(Parcel in) {
			g result = new g();
			result.taxiCost = in.readFloat();
			in.readTypedList(result.paths, f.CREATOR);
			result.startPos = (com.amap.api.c.b.b_2) in.readSerializable();
			result.targetPos = (com.amap.api.c.b.b_2) in.readSerializable();
			return result;
		}

		@Override
		public g[] newArray(int size) {
			return new g[size];
		}
	};
}
