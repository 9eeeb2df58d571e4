/*
 * Builds and drives the home feed: a pull-to-refresh staggered grid backed by DraftList items, a
 * footer that shows the paging state, and an empty-text view toggled by an adapter observer.
 * loadData(true) replaces the list from the first page, sometimes after first waiting for a
 * location fix that arrives through onUpdate. loadData(false) appends the next page when
 * onScrolled sees the end approaching. The loading and loadingMore flags keep refreshes and page
 * loads from overlapping, and totalCount carries the next page's start offset from one response to
 * the next. A refresh response is also cached in AppPrefs, and the constructor shows that cache
 * before its own first request.
 */
package cn.at.ma.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.model.DraftList;
import cn.at.ma.model.ListResponse;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.TimeUtils;
import cn.at.ma.settings.location.LocationCallback;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

public final class HomeListView implements LocationCallback {
   /**
    * Footer state set through setLoadState: 0 offers more, 1 is loading and 2 means no more pages;
    * state 2 stops onScrolled from requesting pages until loadData sets another state.
    */
   int loadState;
   FeedAdapter adapter;
   Handler handler;
   ItemClickListener listener;
   FinishListener finishListener;
   /**
    * Set while a next-page request is pending; each branch of that request's callbacks clears it.
    */
   boolean loadingMore;
   TextView emptyView;
   RecyclerView recyclerView;
   AbsListView.OnScrollListener scrollListener;
   AtStaggeredGridLayoutManager layoutManager;
   int spanCount;
   SwipeRefreshLayout swipeRefresh;
   Context context;
   DraftList items = new DraftList();
   /**
    * True during a refresh; it blocks new refreshes from the swipe gesture and from refresh(), and
    * blocks page loads in onScrolled.
    */
   boolean loading = false;
   private boolean firstLoad = true;
   /**
    * Set by scrollToLast so that pages appended during a first launch keep the grid scrolling to
    * its end.
    */
   boolean scrollPending = false;
   /**
    * Start offset for the next page, taken as beforeCount + count + afterCount of the latest
    * response.
    */
   int totalCount = 0;
   private View rootView;
   private TextView footerText;
   int loadedTotal = 0;
   private RecyclerView.AdapterDataObserver emptyViewObserver = new RecyclerView.AdapterDataObserver() {
      // only the footer left means the list is empty
      private void updateVisibility() {
         if(HomeListView.this.adapter != null && HomeListView.this.emptyView != null) {
            if(HomeListView.this.adapter.getItemCount() == 1) {
               // The hidden view is INVISIBLE, so it keeps its place in the layout.
               HomeListView.this.emptyView.setVisibility(View.VISIBLE);
               HomeListView.this.recyclerView.setVisibility(View.INVISIBLE);
            } else {
               HomeListView.this.emptyView.setVisibility(View.INVISIBLE);
               HomeListView.this.recyclerView.setVisibility(View.VISIBLE);
            }
         }
      }

      @Override
      public final void onItemRangeRemoved(int position, int itemCount) {
         this.updateVisibility();
      }
      @Override
      public final void onChanged() {
         this.updateVisibility();
      }
      @Override
      public final void onItemRangeInserted(int position, int itemCount) {
         this.updateVisibility();
      }
   };

   HomeListView(Context context) {
      this.loadState = 0;
      this.context = context;
      LayoutInflater inflater = LayoutInflater.from(this.context);
      this.rootView = inflater.inflate(R.layout.activity_main_sgv_view, null);
      this.swipeRefresh = (SwipeRefreshLayout)this.rootView.findViewById(R.id.swipe_container);
      this.swipeRefresh.setColorSchemeResources(new int[]{R.color.atred});
      this.emptyView = (TextView)this.rootView.findViewById(android.R.id.empty);
      this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.recycler_view);
      this.recyclerView.setHasFixedSize(true);
      View footer = inflater.inflate(R.layout.item_flow_footer, null);
      this.footerText = (TextView)footer.findViewById(R.id.loadstate_tv);
      this.adapter = new FeedAdapter(this.context, this.items, footer) {
         @Override
         public final void onItemClick(View view, AskDraft item) {
            // Clicks are forwarded only when a listener has been set.
            if(HomeListView.this.listener != null) {
               HomeListView.this.listener.onItemClick(view, item);
            }
         }
      };
      this.adapter.registerAdapterDataObserver(this.emptyViewObserver);
      this.recyclerView.setAdapter(this.adapter);
      this.spanCount = AppConfig.gridColumns;
      this.layoutManager = new AtStaggeredGridLayoutManager(this, this.spanCount, StaggeredGridLayoutManager.VERTICAL);
      this.recyclerView.setLayoutManager(this.layoutManager);
      this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public final void onRefresh() {
            // Ignored while a refresh is already running.
            if(!HomeListView.this.loading) {
               HomeListView.this.loadData(true);
            }
         }
      });
      this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public final void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            int[] startPositions = new int[HomeListView.this.spanCount];
            int[] endPositions = new int[HomeListView.this.spanCount];
            // Each span reports its own first and last visible positions; the loops below take the
            // smallest first and the largest last across spans.
            HomeListView.this.layoutManager.findFirstVisibleItemPositions(startPositions);
            HomeListView.this.layoutManager.findLastVisibleItemPositions(endPositions);
            int total = HomeListView.this.items.size();
            int firstVisibleItem = startPositions[0];

            for(int index = 0; index < startPositions.length; ++index) {
               if(firstVisibleItem > startPositions[index]) {
                  firstVisibleItem = startPositions[index];
               }
            }

            int lastVisibleItem = endPositions[0];

            for(int index = 0; index < endPositions.length; ++index) {
               if(lastVisibleItem < endPositions[index]) {
                  lastVisibleItem = endPositions[index];
               }
            }

            // This is the gap between positions, not the item count: first 3 and last 10 give 7.
            int visibleItemCount = lastVisibleItem - firstVisibleItem;
            // load the next page when the end of the list comes close
            if(total > 0 && !HomeListView.this.loadingMore && !HomeListView.this.loading && HomeListView.this.loadState != 2 && total - lastVisibleItem < AppConfig.loadThreshold) {
               // Set before the request so later scroll events don't start a second one; for
               // example total 40, last visible 36 and threshold 5 give 4 < 5, which loads a page.
               HomeListView.this.loadingMore = true;
               HomeListView.this.loadData(false);
            }

            if(HomeListView.this.scrollListener != null) {
               // The list-style listener receives null for its view, since the events come from a
               // RecyclerView.
               HomeListView.this.scrollListener.onScroll(null, firstVisibleItem, visibleItemCount, total);
            }

         }

         @Override
         public final void onScrollStateChanged(RecyclerView view, int newState) {
            if(HomeListView.this.scrollListener != null) {
               HomeListView.this.scrollListener.onScrollStateChanged(null, newState);
            }

         }
      });
      this.handler = new Handler();
      AppPrefs.getInstance();
      // A first page cached by an earlier refresh is shown at once; a malformed cache is only
      // logged.
      String listCache = AppPrefs.getListCache();
      if(!listCache.equals("")) {
         try {
            JSONObject json = new JSONObject(listCache);
            ListResponse response = ListResponse.parse(json);
            if(response != null && this.items.isEmpty()) {
               this.items.addItems(response.items);
               this.adapter.notifyDataSetChanged();
            }
         } catch (JSONException ex) {
            ex.printStackTrace();
         }
      }

      // Starts the first network refresh; because firstLoad is still true, the footer starts in
      // state 0 rather than loading.
      this.loadData(true);
   }

   /**
    * Updates the footer icon and text; state 1 starts the loading animation, and the cast needs
    * R.drawable.loading to be an AnimationDrawable.
    */
   private void setLoadState(int state) {
      this.loadState = state;
      switch(state) {
      case 0:
         this.footerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         this.footerText.setText(R.string.button_more);
         break;
      case 1:
         this.footerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loading, 0, 0, 0);
         ((AnimationDrawable)this.footerText.getCompoundDrawables()[0]).start();
         this.footerText.setText(R.string.hint_load_ing);
         break;
      case 2:
         this.footerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         this.footerText.setText(R.string.hint_load_no_more);
      }

   }

   public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
      this.scrollListener = listener;
   }

   /**
    * With isRefresh true it reloads from offset 0, otherwise it requests the page after
    * totalCount; the callback replaces or appends items to match.
    */
   private void loadData(final boolean isRefresh) {
      if(!this.firstLoad) {
         this.setLoadState(1);
      } else {
         this.setLoadState(0);
         this.firstLoad = false;
      }

      int ts = TimeUtils.nowSeconds();
      LocationInfo info = LocationHelper.getLocationInfo();
      if(isRefresh) {
         // firstLoad was already cleared above, so every refresh call reaches this assignment and
         // sets loading.
         if(!this.firstLoad) {
            this.loading = true;
         }

         this.emptyView.setText(R.string.hint_load_ing);
         // a stale or missing location is fetched first; onUpdate loads the list afterwards
         if(ts > AppConfig.lastRefreshTime + 30 || info == null) {
            // Stored before the location request, so the repeated call from onUpdate within 30
            // seconds goes straight to the list request when location info is present; for
            // example, a last refresh at 1000 and now 1031 asks for a location, while now 1020
            // does not.
            AppConfig.lastRefreshTime = ts;
            LocationHelper.addCallback(this, false);
            LocationHelper.requestLocation();
            return;
         }
      }

      RequestParams params = new RequestParams();
      int start;
      if(isRefresh) {
         start = 0;
      } else {
         // Continues after the last response's range: beforeCount 0, count 20 and afterCount 0
         // make the next start 20.
         start = this.totalCount;
      }

      params.put("start", start);
      params.put("count", AppConfig.pageSize);
      params.put("ts", ts);
      params.put("lang", AppConfig.lang);
      params.put("area", AppConfig.area);
      // Without location info the request is sent without coordinates.
      if(info != null) {
         params.put("lat", Double.valueOf(info.location.getLatitude()));
         params.put("lng", Double.valueOf(info.location.getLongitude()));
         params.put("y", Double.valueOf(info.point.getY()));
         params.put("x", Double.valueOf(info.point.getX()));
      }

      HttpHelper.asyncGet("https://api.service.example/itemlist", params, new CachedJsonHandler() {
         @Override
         protected final void onError(int code, String message) {
            if(isRefresh) {
               HomeListView.this.loading = false;
               // finishListener must be set before any refresh completes, since both callbacks
               // call it without a null check.
               HomeListView.this.finishListener.onFinish();
               HomeListView.this.emptyView.setText(R.string.msg_load_network_error);
               HomeListView.this.swipeRefresh.setRefreshing(false);
            } else {
               HomeListView.this.setLoadState(0);
               HomeListView.this.loadingMore = false;
            }

            // Requires the context to be a FragmentActivity; request code 1 is the one
            // MainActivity.onActivityResult answers on RESULT_OK by scrolling the list to the top.
            FragmentActivity activity = (FragmentActivity)HomeListView.this.context;
            activity.startActivityForResult(new Intent(activity, ErrorReloadActivity.class), 1);
         }

         @Override
         protected final void onJsonSuccess(JSONObject json) {
            ListResponse response = ListResponse.parse(json);
            if(isRefresh) {
               String jsonStr = json.toString();
               // Only a non-empty body replaces the cache read by the constructor.
               if(!jsonStr.equals("")) {
                  AppPrefs.getInstance().setListCache(jsonStr);
               }

               HomeListView.this.finishListener.onFinish();
               if(response != null) {
                  try {
                     HomeListView.this.items.clear();
                     // The list is cleared and scrolled back to the top before the new first page
                     // goes in.
                     HomeListView.this.scrollToTop(false, 0);
                     HomeListView.this.items.addItems(response.items);
                     HomeListView.this.adapter.notifyDataSetChanged();
                     HomeListView.this.totalCount = response.beforeCount + response.count + response.afterCount;
                     // Keeps the server's total, exposed through getLoadedTotal.
                     HomeListView.this.loadedTotal = response.total;
                     MainActivity.getInstance().sendRefreshMessage(false);
                     if(AppConfig.firstLaunch) {
                        HomeListView.this.scrollToLast();
                     }
                  } catch (Exception e){
                	  e.printStackTrace();
                  }
               }

               // loading is cleared 200 ms later rather than at once, so during that time
               // onScrolled and refresh() still ignore requests.
               HomeListView.this.handler.postDelayed(new Runnable() {
                  @Override
                  public final void run() {
                     HomeListView.this.loading = false;
                  }
               }, 200L);
               HomeListView.this.swipeRefresh.setRefreshing(false);
            } else {
               // A page that arrives while a refresh runs is dropped, and the footer goes back to
               // state 0.
               if(!HomeListView.this.loading) {
                  try {
                	 if(response != null && response.count > 0) {
                        HomeListView.this.items.addItems(response.items);
                        HomeListView.this.adapter.notifyDataSetChanged();
                        HomeListView.this.totalCount = response.beforeCount + response.count + response.afterCount;
                        if(AppConfig.firstLaunch && HomeListView.this.scrollPending) {
                           // During a first launch, once scrollToLast has run, each new page keeps
                           // the grid scrolling toward the footer.
                           HomeListView.this.recyclerView.smoothScrollToPosition(HomeListView.this.adapter.getItemCount() - 1);
                        }
                     }

                     // A page counts as the last one when it comes back short: with pageSize 20
                     // and afterCount 0, a count of 15 sets state 2 and stops further loads.
                     if(response == null || response.count == 0 || response.count < AppConfig.pageSize - response.afterCount) {
                        HomeListView.this.setLoadState(2);
                        HomeListView.this.loadingMore = false;
                        return;
                     }
                  } catch (Exception e){
                 	  e.printStackTrace();
                  }
               }

               HomeListView.this.setLoadState(0);
               HomeListView.this.loadingMore = false;
            }

         }
      });
   }

   /**
    * The item is found by indexOf and must be in the list; the range change after the removal
    * rebinds the items that moved up.
    */
   public final void removeItem(AskDraft item) {
      int position = this.items.indexOf(item);
      this.items.remove(position);
      this.adapter.notifyItemRemoved(position);
      this.adapter.notifyItemRangeChanged(position, this.items.size() - position);
   }

   /**
    * With true, distance must be positive, since setScaleByDistance divides by its square root.
    */
   public final void scrollToTop(boolean smooth, int distance) {
      if(smooth) {
         this.layoutManager.setScaleByDistance(distance);
         this.recyclerView.smoothScrollToPosition(0);
      } else {
         this.recyclerView.scrollToPosition(0);
      }

   }

   public final boolean isLoading() {
      return this.loading;
   }

   /**
    * The jump to top and the swipe spinner apply only when the list is showing; otherwise the
    * empty text shows the loading hint that loadData set.
    */
   public final void refresh() {
      if(!this.loading) {
         this.loadData(true);
         if(!this.isEmptyVisible()) {
            this.scrollToTop(false, 0);
            this.swipeRefresh.setRefreshing(true);
         }
      }

   }

   public final View getRootView() {
      return this.rootView;
   }

   public final View getFirstChild() {
      return this.recyclerView.getChildAt(0);
   }

   @Override
   public final void onUpdate() {
      LocationHelper.removeCallback(this);
      this.loadData(true);
   }

   public final void scrollToLast() {
      // Runs later on the view's message queue, and scrollPending becomes true only when it runs,
      // so loadData's page handler follows the end from then on.
      this.recyclerView.post(new Runnable() {
         @Override
         public final void run() {
            HomeListView.this.recyclerView.smoothScrollToPosition(HomeListView.this.adapter.getItemCount() - 1);
            HomeListView.this.scrollPending = true;
         }
      });
   }

   public final void stopScrolling() {
      this.recyclerView.stopScroll();
   }

   public final int getLoadedTotal() {
      return this.loadedTotal;
   }

   /**
    * True while the observer shows the empty text, meaning the adapter holds only its footer.
    */
   public final boolean isEmptyVisible() {
      return this.emptyView.getVisibility() == View.VISIBLE;
   }
}
