/*
 * Declares the two setup hooks that BaseActivity implements as empty methods.
 */
package com.zalderia.guge.android.activity;

public interface BaseInterface {
	void initDefine();
	void initOperation();
}
