/*
 * Supplies the image's vertical midpoint as the clip pivot y; for example, top 100 and bottom 500
 * give 300.
 */
package cn.at.ma.app.widget;

public final class MiddleEdgeProvider implements EdgeProvider {
    final PhotoView photoView;

    public MiddleEdgeProvider(PhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    public final float getEdge() {
        return (photoView.imgRect.top + photoView.imgRect.bottom) / 2.0F;
    }
}
