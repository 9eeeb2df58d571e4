/*
 * Callback that receives a clicked view along with its AskDraft item.
 */
package cn.at.ma.app;

import android.view.View;

import cn.at.ma.model.AskDraft;

interface ItemClickListener {
    void onItemClick(View view, AskDraft item);
}
