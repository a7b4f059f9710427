package com.almebex.usay.malls.widegt;

import android.view.ViewGroup;

/**
 * Click callback that a list or pager adapter hands its items' clicks to.
 */
public interface ListItemClickHelp {
    /**
     * @param viewId   id of the clicked view
     * @param level    the container that holds the item
     * @param position the item's position in the adapter
     * @param tag      a text that tells the item apart, such as its name
     */
    void onClick(int viewId, ViewGroup level, int position, String tag);
}
