// Stand-in for the AMap search SDK's route.WalkRouteResult, under the obfuscated name the app calls
// (com.amap.api.c.j.w; a() getPaths, c() getStartPos, d() getTargetPos). Parcelable, as the app
// passes it in an Intent. Not the real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class w implements Parcelable {
	public final List<v> paths = new ArrayList<v>();
	public com.amap.api.c.b.b_2 startPos;
	public com.amap.api.c.b.b_2 targetPos;

	public w() {
	}

	public final List<v> a() {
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
		out.writeTypedList(paths);
		out.writeSerializable(startPos);
		out.writeSerializable(targetPos);
	}

	public static final Parcelable.Creator<w> CREATOR = new Parcelable.Creator<w>() {
		@Override
		public w createFromParcel(Parcel in) {
			w result = new w();
			in.readTypedList(result.paths, v.CREATOR);
			result.startPos = (com.amap.api.c.b.b_2) in.readSerializable();
			result.targetPos = (com.amap.api.c.b.b_2) in.readSerializable();
			return result;
		}

		@Override
		public w[] newArray(int size) {
			return new w[size];
		}
	};
}
