package cn.at.ma.atclass;

/**
 * Marks a listener of PullScrollView's scrolling; PullScrollView keeps it but reports nothing
 * through it.
 */
public interface ScrollListener {
}
