/*
 * Holds the footer view for FeedAdapter, together with the adapter that created it.
 */
package cn.at.ma.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/* 
 * footer void view holder
 */
final class FooterHolder extends RecyclerView.ViewHolder {
	final FeedAdapter adapter;
	
	public FooterHolder(FeedAdapter adapter, View itemView) {
		super(itemView);
		
		this.adapter = adapter;
	}
		
}
