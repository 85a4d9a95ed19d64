/*
 * Helpers that release UI and collection references: they detach Drawables from their views by
 * clearing each drawable's callback, and they empty layouts, lists and maps. Every method accepts
 * null and then does nothing. getInstance lazily creates one shared instance in the public static
 * field. The methods keep no state, so any instance behaves the same.
 */
package com.zalderia.guge.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Map;

public class Release {

	public static Release release;

	public static Release getInstance() {

		if (release == null) {
			release = new Release();
		}

		return release;

	}

	public void clearLinearLayout(LinearLayout ll_lay) {
		if (ll_lay != null) {
			if (ll_lay.getBackground() != null)
				ll_lay.getBackground().setCallback(null);
			ll_lay.removeAllViews();
		}
	}

	public void clearRelativeLayout(RelativeLayout relativeLayout) {
		if (relativeLayout != null) {
			if (relativeLayout.getBackground() != null)
				relativeLayout.getBackground().setCallback(null);
			relativeLayout.removeAllViews();
		}
	}

	public void clearFrameLayout(FrameLayout frameLayout) {
		if (frameLayout != null) {
			if (frameLayout.getBackground() != null)
				frameLayout.getBackground().setCallback(null);
			frameLayout.removeAllViews();
		}
	}

	public void clearList(List list) {
		if (list != null)
			list.removeAll(list);
	}

	public void clearMap(Map map) {
		if (map != null)
			map.clear();
	}

	public void clearView(View view) {
		// Only the background is detached; unlike the layout methods, children are not removed.
		if (view != null) {
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);
		}
	}
	
	public void clearProgressBar(ProgressBar progressBar) {
		if (progressBar != null) {
			if (progressBar.getIndeterminateDrawable() != null)
				progressBar.getIndeterminateDrawable().setCallback(null);

			if (progressBar.getBackground() != null)
				progressBar.getBackground().setCallback(null);
		}
	}
	public void clearAbsListView(ViewGroup viewGroup) {
		if (viewGroup != null) {
			// removeAllViewsInLayout removes the children without requesting a new layout pass.
			viewGroup.removeAllViewsInLayout();
		}
		if (viewGroup != null) {
			if (viewGroup.getBackground() != null) {
				viewGroup.getBackground().setCallback(null);
			}
		}
	}
}
