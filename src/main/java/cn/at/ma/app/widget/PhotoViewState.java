/*
 * Parcelable snapshot of a PhotoView's geometry: base, visible, display, image and view
 * rectangles, the center point, scale, rotation and scale type. The public constructor copies
 * every rect and the point into new objects, so later changes to the caller's instances do not
 * alter the snapshot. writeToParcel and the Parcel constructor must list the fields in the same
 * order. CREATOR is the static field Android's Parcelable mechanism needs to rebuild instances.
 */
package cn.at.ma.app.widget;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

public final class PhotoViewState implements Parcelable {
    RectF baseRect;
    RectF visibleRect;
    RectF displayRect;
    RectF imageRect;
    float scale;
    ImageView.ScaleType scaleType;
    float rotation;
    RectF viewRect;
    PointF center;

    public PhotoViewState(RectF baseRect, RectF visibleRect, RectF displayRect,
                          RectF imageRect, RectF viewRect, PointF center, float scale, float rotation,
                          ImageView.ScaleType scaleType) {
        this.baseRect = new RectF();
        this.visibleRect = new RectF();
        this.displayRect = new RectF();
        this.imageRect = new RectF();
        this.viewRect = new RectF();
        this.center = new PointF();
        this.baseRect.set(baseRect);
        this.visibleRect.set(visibleRect);
        this.displayRect.set(displayRect);
        this.imageRect.set(imageRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
        this.viewRect.set(viewRect);
        this.center.set(center);
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // This order must match the reads in the Parcel constructor exactly: four rects, scale,
        // rotation, viewRect, center and then scaleType.
        out.writeParcelable(baseRect, flags);
        out.writeParcelable(visibleRect, flags);
        out.writeParcelable(displayRect, flags);
        out.writeParcelable(imageRect, flags);
        out.writeFloat(scale);
        out.writeFloat(rotation);
        out.writeParcelable(viewRect, flags);
        out.writeParcelable(center, flags);
        out.writeSerializable(scaleType);
    }

    protected PhotoViewState(Parcel in) {
        this.baseRect = new RectF();
        this.visibleRect = new RectF();
        this.displayRect = new RectF();
        this.imageRect = new RectF();
        this.viewRect = new RectF();
        this.center = new PointF();
        // Each read assigns the object taken from the parcel, in the same order as writeToParcel.
        this.baseRect = in.readParcelable(RectF.class.getClassLoader());
        this.visibleRect = in.readParcelable(RectF.class.getClassLoader());
        this.displayRect = in.readParcelable(RectF.class.getClassLoader());
        this.imageRect = in.readParcelable(RectF.class.getClassLoader());
        this.scale = in.readFloat();
        this.rotation = in.readFloat();
        this.viewRect = in.readParcelable(RectF.class.getClassLoader());
        this.center = in.readParcelable(PointF.class.getClassLoader());
        // The scale type is an enum written with writeSerializable, so it is read back the same
        // way and cast.
        this.scaleType = (ImageView.ScaleType) in.readSerializable();
    }

    public static final Parcelable.Creator<PhotoViewState> CREATOR = new PhotoViewStateCreator();
}
