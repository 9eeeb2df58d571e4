/*
 * Feeds MainActivity's pages list to a FragmentPagerAdapter, reading it on every call, so page
 * count and order follow whatever that list holds.
 */
package cn.at.ma.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class MainPagerAdapter extends FragmentPagerAdapter {
  final MainActivity activity;

  public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
    super(fm);
    this.activity = activity;
  }

  @Override
  public Fragment getItem(int position) {
    return activity.pages.get(position);
  }

  @Override
  public int getCount() {
    return activity.pages.size();
  }
}
