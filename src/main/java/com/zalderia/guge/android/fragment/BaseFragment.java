/*
 * Supplies empty hooks for the main screen's tab fragments to override. initDefine receives the
 * inflated view so widgets can be looked up, initOperation wires them together, and onClick
 * handles clicks. onClick works because the class is itself a View.OnClickListener, so subclasses
 * can pass themselves to setOnClickListener.
 */
package com.zalderia.guge.android.fragment;

import android.app.Fragment;
import android.view.View;

/**
 * Base of the main screen's tabs. Subclasses call initDefine and initOperation themselves from
 * onCreateView.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * 定义组件
	 */
	protected void initDefine(View view) {
	}

	/**
	 * 实现组件之间的操作
	 */
	protected void initOperation() {
	}

	@Override
	public void onClick(View v) {
	}
}
