/*
 * Runs the app's start as a device would, under native graphics so that AppRun.screen can draw
 * each screen to an image. The first test goes splash, introduction pages, then each main tab.
 * Within the same test, a second splash goes straight to the main screen because the first run has
 * already been completed, and two back presses leave. The other tests check that a recreated main
 * screen holds one tab's content, and that a destroyed main screen leaves no receiver registered
 * by its tabs.
 */
package com.zalderia.guge.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.zalderia.guge.android.R;
import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start, as a device runs it: the launcher's splash, the introduction on a first run, the
 * main screen with its tabs, a later start straight to the main screen, and back twice to leave.
 * Each screen reached is drawn to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void firstStartShowsIntroductionThenMainScreen() throws Exception {

		Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		AppRun.screen(splash, "1-splash");
		// 2.1 s of looper time lets the splash's delayed move run; the splash must then be
		// finishing.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		Activity intro = AppRun.next(splash);
		assertEquals(IntroductionActivity.class, intro.getClass());
		ViewPager pager = intro.findViewById(R.id.inroduction);
		// Three introduction pages, each set without animation and idled before it is drawn.
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page, false);
			ShadowLooper.idleMainLooper();
			AppRun.screen(intro, "2-introduction-" + (page + 1));
		}
		intro.findViewById(R.id.to_main).performClick();
		MainActivity main = AppRun.next(intro);
		// The five tab ids, clicked in turn with each drawn after its content settles.
		int[] tabs = { R.id.buy_stock_view, R.id.quick_report_view, R.id.analyst_view, R.id.money_management, R.id.myinfo_view };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			AppRun.settle();
			AppRun.screen(main, "3-main-tab-" + (i + 1));
		}

		// A later start goes from the splash straight to the main screen.
		splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// A second splash in the same test, after the introduction was left, starts MainActivity
		// directly.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Back twice leaves the app.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press does not finish the screen; only a second one does.
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aRecreatedMainScreenShowsOneTab() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle();
		// recreate destroys and rebuilds the activity; the restored tab content and the new one
		// must not stack, so exactly one child remains.
		main.recreate();
		AppRun.settle();
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.relative_fragment)).getChildCount());
	}

	@Test
	public void theTabsLetGoOfTheirReceiversWithTheScreen() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The first tab is shown at start; visiting the other four makes each tab's fragment
		// register its receivers.
		for (int tab : new int[] { R.id.quick_report_view, R.id.analyst_view, R.id.money_management, R.id.myinfo_view }) {
			main.get().findViewById(tab).performClick();
			AppRun.settle();
		}
		main.destroy();
		// No receiver class from the fragment package may stay registered once the screen is
		// destroyed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.broadcastReceiver.getClass().getName().startsWith("com.zalderia.guge.android.fragment.")));
	}
}
