package com.obdera.lib.widget;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the maker's toast helper. */
public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
