package cn.at.ma.app;

import android.support.v4.app.ab;
import android.support.v4.app.o;
import android.support.v4.app.v;

/**
 * Pages come straight from the activity's fragments list, by position, and the page count is that
 * list's size.
 */
final class MainPagerAdapter extends ab {
  final MainActivity activity;

  public MainPagerAdapter(MainActivity activity, v fm) {
    super(fm);
    this.activity = activity;
  }

  @Override
  public o a(int position) {
    return activity.fragments.get(position);
  }

  @Override
  public int b() {
    return activity.fragments.size();
  }
}
