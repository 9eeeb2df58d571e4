// Stand-in for SwipeBackLayout of the swipe-back library me.imid.swipebacklayout (not served here).
// It keeps the settings the app makes (tracked edges, edge width in pixels, enabled); it draws and
// drags nothing.
package me.imid.swipebacklayout.lib;

public class SwipeBackLayout {
    public static final int EDGE_LEFT = 1;

    private int edgeFlags = EDGE_LEFT;
    private int edgeSize;
    private boolean enabled = true;

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public int getEdgeTrackingEnabled() {
        return edgeFlags;
    }

    public void setEdgeSize(int size) {
        this.edgeSize = size;
    }

    public int getEdgeSize() {
        return edgeSize;
    }

    public void setEnableGesture(boolean enable) {
        this.enabled = enable;
    }

    public boolean isEnableGesture() {
        return enabled;
    }
}
