/*
 * Base of the app tests: starts the stub servers once per JVM, then before each test clears the
 * login and sets a device id.
 */
package com.zalderia.guge.android;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app on a fresh phone, with the server stand-in and the push broker running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void servers() throws Exception {
		StubServers.start();
	}

	@Before
	public void fresh() {
		AppRun.fresh();
	}
}
