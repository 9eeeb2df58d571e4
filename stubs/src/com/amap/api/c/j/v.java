// Stand-in for the AMap search SDK's route.WalkPath, under the obfuscated name the app calls
// (com.amap.api.c.j.v); its members are RoutePath's. Not the real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

public final class v extends RoutePath {
	public static final Parcelable.Creator<v> CREATOR = new Parcelable.Creator<v>() {
		@Override
		public v createFromParcel(Parcel in) {
			v path = new v();
			path.readFrom(in);
			return path;
		}

		@Override
		public v[] newArray(int size) {
			return new v[size];
		}
	};
}
