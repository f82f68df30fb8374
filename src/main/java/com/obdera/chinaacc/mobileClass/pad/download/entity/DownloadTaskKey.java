/*
 * Immutable value key of one list row, sent as the "index" extra and used to find rows and remove
 * tasks.
 */
package com.obdera.chinaacc.mobileClass.pad.download.entity;

import java.io.Serializable;

/**
 * A row of the download list: chapter (group) and video (child) position.
 */
public class DownloadTaskKey implements Serializable {
	private final int groupPosition;
	private final int childPosition;

	public DownloadTaskKey(int groupPosition, int childPosition) {
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	/**
	 * Equality on both positions lets a copy deserialized from a broadcast match the original.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadTaskKey)) {
			return false;
		}
		DownloadTaskKey k = (DownloadTaskKey) o;
		return k.groupPosition == groupPosition && k.childPosition == childPosition;
	}

	@Override
	public int hashCode() {
		// For example, (1, 2) hashes to 33, while (0, 31) and (1, 0) share 31 but stay unequal.
		return groupPosition * 31 + childPosition;
	}
}
