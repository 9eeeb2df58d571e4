/*
 * Vertical staggered grid layout manager whose smooth scrolls run at a speed tuned by the scroll
 * distance. setScaleByDistance stores a factor, and calculateSpeedPerPixel divides that factor by
 * baseDistance on each later smooth scroll.
 */
package cn.at.ma.app;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;

import cn.at.ma.AppConfig;

public class AtStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
   final HomeListView homeView;
   float scrollFactor;
   float baseDistance;

   public AtStaggeredGridLayoutManager(HomeListView homeView, int spanCount, int orientation) {
      super(spanCount, orientation);
      this.scrollFactor = 30.0F;
      this.baseDistance = AppConfig.defaultScrollDistance;
      this.homeView = homeView;
   }

   // the longer the distance, the less time the smooth scroll spends per pixel
   public final void setScaleByDistance(double distance) {
      // Once divided by baseDistance this gives 0.3 / sqrt(distance) ms per pixel: distance 100
      // gives 0.03 ms, distance 400 gives 0.015 ms.
      this.scrollFactor = (float)(this.baseDistance * 0.3F / Math.sqrt(distance));
   }

   @Override
   public final void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
      android.support.v7.widget.LinearSmoothScroller scroller = new android.support.v7.widget.LinearSmoothScroller(view.getContext()) {
         @Override
         public final PointF computeScrollVectorForPosition(int targetPosition) {
            // Points up only when the target is position 0; any other target is treated as lying
            // below.
            byte direction = -1;
            if(targetPosition != 0) {
               direction = 1;
            }

            return new PointF(0.0F, direction);
         }

         @Override
         protected final float calculateSpeedPerPixel(DisplayMetrics metrics) {
            return AtStaggeredGridLayoutManager.this.scrollFactor / AtStaggeredGridLayoutManager.this.baseDistance;
         }
      };
      scroller.setTargetPosition(position);
      this.startSmoothScroll(scroller);
   }
}
