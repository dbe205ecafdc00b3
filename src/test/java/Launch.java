import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.app.TabActivity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;


/**
 * Starts an activity under Robolectric as Android starts it, follows the activities it starts,
 * lets its work finish, prints the texts that the screen shows and saves a screenshot under
 * target/. Run: mvn -q test -Dtest=Launch -Dlaunch=<activity class>[ -Dextras=key=value;key=value]
 * (or -Dpage=<page id> for a page of the bundled app)
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		String name = System.getProperty("launch", "com.wellario.seattleclouds.AppStarterActivity");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		if (System.getProperty("page") != null) {
			// -Dpage=<page id>: the bundled app's page, opened by App.getPageIntent once the app has loaded its config
			shadowOf(Robolectric.buildActivity(com.wellario.seattleclouds.AppStarterActivity.class).setup().get()).getNextStartedActivity();
			intent = com.wellario.seattleclouds.App.getPageIntent(System.getProperty("page"), RuntimeEnvironment.getApplication(), false);
		}
		for (String extra : System.getProperty("extras", "").split(";")) {
			if (extra.contains("=")) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		Activity activity = start(intent);
		for (int i = 0; i < 10; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
			activity = start(next);
		}
		System.out.println("Activity: " + activity.getClass().getName());
		if (activity instanceof TabActivity) {
			// the tabs as Robolectric holds them; then the current tab's screen, as Android shows it
			TabHost tabHost = ((TabActivity) activity).getTabHost();
			int current = tabHost.getCurrentTab();
			for (int i = 0; ; i++) {
				tabHost.setCurrentTab(i);
				try {
					ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabHost).getCurrentTabSpec());
					System.out.println("  Tab: " + tab.getIndicatorLabel() + (tab.getIndicatorIcon() != null ? " (icon)" : ""));
				} catch (IndexOutOfBoundsException e) {
					break;
				}
			}
			tabHost.setCurrentTab(current);
			Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			if (content != null) {
				activity = start(content);
				System.out.println("Current tab: " + activity.getClass().getName());
			}
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/launch-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getPath());
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			if (log.type >= android.util.Log.WARN && !log.tag.equals("OverlayConfig")) {
				System.out.println("Log " + log.tag + ": " + log.msg + (log.throwable != null ? " " + log.throwable : ""));
			}
		}
	}

	private static Activity start(Intent intent) throws Exception {
		System.out.println("Starting " + intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof WebView) {
			System.out.println("  WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
