// Stand-in for the AMap search SDK's route.WalkRouteResult, under the obfuscated name the app calls
// (com.amap.api.c.j.w; a() getPaths; the rest is RouteResult's). Not the real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class w extends RouteResult<v> {

	public final List<v> a() {
		return paths;
	}

	public static final Parcelable.Creator<w> CREATOR = new Parcelable.Creator<w>() {
		@Override
		public w createFromParcel(Parcel in) {
			w result = new w();
			result.readFrom(in, v.CREATOR);
			return result;
		}

		@Override
		public w[] newArray(int size) {
			return new w[size];
		}
	};
}
