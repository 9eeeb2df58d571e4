/*
 * Supplies the Parcelable.Creator that Android uses to turn parcelled data back into
 * PhotoViewState objects and to allocate typed arrays of them.
 */
package cn.at.ma.app.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds states through the Parcel constructor.
 */
final class PhotoViewStateCreator implements Parcelable.Creator<PhotoViewState> {
    @Override
    public final PhotoViewState createFromParcel(Parcel source) {
        return new PhotoViewState(source);
    }

    @Override
    public final PhotoViewState[] newArray(int size) {
        return new PhotoViewState[size];
    }
}
