// Stand-in for RollViewPager's OnItemClickListener (com.jude.rollviewpager), which no Maven
// registry serves.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    /** position is the item's index in the adapter's real data. */
    void onItemClick(int position);
}
