// Stand-in for the AMap search SDK's route.DrivePath, under the obfuscated name the app calls
// (com.amap.api.c.j.f); its members are RoutePath's. Not the real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

public final class f extends RoutePath {
	public static final Parcelable.Creator<f> CREATOR = new Parcelable.Creator<f>() {
		@Override
		public f createFromParcel(Parcel in) {
			f path = new f();
			path.readFrom(in);
			return path;
		}

		@Override
		public f[] newArray(int size) {
			return new f[size];
		}
	};
}
