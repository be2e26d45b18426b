/* Stand-in for RollViewPager's OnItemClickListener (com.jude.rollviewpager, not served): told
 * which page of a RollPagerView was tapped.
 */
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
