/*
 * Receives each rotation step in degrees and the midpoint between both pointers.
 */
package cn.at.ma.app.widget;

interface OnRotateListener {
    void onRotate(float degrees, float focusX, float focusY);
}
