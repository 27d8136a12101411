/*
 * Walks a view tree depth first, dropping backgrounds, click listeners and ImageView drawables,
 * and then detaching each ViewGroup's children. A null root does nothing.
 */
package com.igaworks.adpopcorn.cores.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/** Lets a finished screen's views go: images, backgrounds, listeners and children, down the tree. */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackground(null);
		root.setOnClickListener(null);
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// An AdapterView's removeAllViews throws UnsupportedOperationException, so its
			// children are cleared but stay attached.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
