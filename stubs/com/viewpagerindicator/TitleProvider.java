/*
 * Stand-in for ViewPagerIndicator's TitleProvider (the library's versions that have it are not
 * served as a jar): a pager adapter that gives each page a title.
 */
package com.viewpagerindicator;

public interface TitleProvider {

	/** The title of the page at the position. */
	String getTitle(int position);
}
