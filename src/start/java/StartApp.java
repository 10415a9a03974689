import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvalor.FileInfo;
import com.norvalor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app in Robolectric, its host's stand-in. It saves the service address
 * (-Dwcfurl, by default the stand-in service on this machine) as the Parameter screen does,
 * launches the launcher activity, follows it to the main menu, lets the start-up upload run and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		FileInfo.saveFileWcfAddress(RuntimeEnvironment.getApplication(),
				System.getProperty("wcfurl", "http://127.0.0.1:8081/Service/"));
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		Class<? extends Activity> menuClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity menu = Robolectric.buildActivity(menuClass, next).setup().visible().get();
		for (int i = 0; i < 50; i++) { // the start-up upload runs on its own threads
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("== " + menu.getActionBar().getTitle() + " (" + menuClass.getSimpleName() + ")");
		print(menu.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String kind = view.getClass().getSimpleName();
			System.out.println("[" + kind + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
