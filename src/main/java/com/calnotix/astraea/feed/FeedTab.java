/*
 * Holds a tab's fixed key and title plus a mutable count, which the two-argument constructor
 * leaves at 0.
 */
package com.calnotix.astraea.feed;

public class FeedTab {

	public final int key;
	public final String title;
	public int count;

	public FeedTab(int key, String title, int count) {
		this.key = key;
		this.title = title;
		this.count = count;
	}

	public FeedTab(int key, String title) {
		this.key = key;
		this.title = title;
	}

}
