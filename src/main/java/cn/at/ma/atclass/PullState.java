package cn.at.ma.atclass;

/**
 * Drag direction of PullScrollView's current touch.
 */
final class PullState {
    static final int NORMAL = 0;
    static final int UP = 1;
    static final int DOWN = 2;

    private PullState() {
    }
}
