// Stand-in for the AMap search SDK's route.DriveRouteResult, under the obfuscated name the app
// calls (com.amap.api.c.j.g; a() getTaxiCost, b() getPaths; the rest is RouteResult's). Not the
// real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class g extends RouteResult<f> {
	public float taxiCost;

	public final float a() {
		return taxiCost;
	}

	public final List<f> b() {
		return paths;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeFloat(taxiCost);
		super.writeToParcel(out, flags);
	}

	public static final Parcelable.Creator<g> CREATOR = new Parcelable.Creator<g>() {
		@Override
		public g createFromParcel(Parcel in) {
			g result = new g();
			result.taxiCost = in.readFloat();
			result.readFrom(in, f.CREATOR);
			return result;
		}

		@Override
		public g[] newArray(int size) {
			return new g[size];
		}
	};
}
