/*
 * Exercises the avatar flow of the me tab under Robolectric. A logged-in user picks a gallery
 * image, passes it through the crop step, sees it in the header view and gets the upload toast. A
 * guest who taps the avatar is sent to the login screen instead. Both tests start from myPage, and
 * the picture test feeds each activity result back by hand, in the order the intents were started.
 */
package com.zalderia.guge.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zalderia.guge.android.AppRun;
import com.zalderia.guge.android.AppTest;
import com.zalderia.guge.android.R;
import com.zalderia.guge.android.activity.LoginActivity;
import com.zalderia.guge.android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My page's avatar: pick a photo, the device's crop, the upload, the avatar shown. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInformationFragmentTest extends AppTest {

	private static MainActivity myPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myinfo_view).performClick();
		// Runs the tasks that the tab switch queued on the main looper before headview is tapped,
		// so the tap reaches the me tab's view.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.headview).performClick();
		return main;
	}

	@Test
	public void uploadsACroppedPhotoAndShowsIt() throws Exception {
		AppRun.logIn("13800000001", "abc123");
		MainActivity main = myPage();
		// The picture option is found in the popup that the avatar tap opened, which is taken from
		// the application shadow and not from the activity's view tree.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.picture).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivity();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// getNextStartedActivity returns the gallery intent, and receiveResult answers it with the
		// picked URI as its data. The next started intent must then be the crop, and it must carry
		// that same URI.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(picked, crop.getData());

		// The device's crop hands back the "data" bitmap.
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.headview)).getDrawable()).getBitmap();
		// Pixel (75, 75) is the centre of the 150x150 bitmap, which eraseColor filled with red.
		assertEquals(Color.RED, shown.getPixel(75, 75));
		// The server says so only once it holds the photo.
		AppRun.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		AppRun.screen(main, "avatar-my-page");
	}

	@Test
	public void aGuestIsAskedToLogIn() throws Exception {
		assertEquals(LoginActivity.class, AppRun.next(myPage()).getClass());
	}
}
