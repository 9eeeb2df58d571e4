// Stand-in for the AMap search SDK's route.RouteResult, the base of DriveRouteResult (g) and
// WalkRouteResult (w): its paths, c() getStartPos, d() getTargetPos. Parcelable, as the app passes
// a result in an Intent; each subclass keeps its own CREATOR. Not the real SDK.
package com.amap.api.c.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteResult<P extends RoutePath> implements Parcelable {
	public final List<P> paths = new ArrayList<P>();
	public com.amap.api.c.b.b_2 startPos;
	public com.amap.api.c.b.b_2 targetPos;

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

	/** Reads back what writeToParcel wrote, the paths through their class's CREATOR. */
	final void readFrom(Parcel in, Parcelable.Creator<P> pathCreator) {
		in.readTypedList(paths, pathCreator);
		startPos = (com.amap.api.c.b.b_2) in.readSerializable();
		targetPos = (com.amap.api.c.b.b_2) in.readSerializable();
	}
}
