/*
 * Holds the current user id in one static field, which DownloadUI sets and CourseDataManager
 * reads.
 */
package com.obdera.chinaacc.mobileClass.pad.app.entity;

/**
 * 当前页面共享的信息：当前用户
 */
public class PageExtra {
	private static String userId;

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String id) {
		userId = id;
	}
}
