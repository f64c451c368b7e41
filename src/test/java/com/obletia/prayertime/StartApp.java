/*
 * Starts the whole app once inside Robolectric, against a separate weather server process on a
 * local port, and reports what the screens show. A location is handed to the location service,
 * MainActivity is launched, and the run waits for the temperature text, which arrives from an HTTP
 * call. It then prints the tab titles, the header fields and the rows of both prayer lists, and
 * saves screenshots of the times and qibla tabs. startWeatherStandIn and waitForText are public
 * and static so other tests can reuse the same server and waiting loop. The private text helpers
 * flatten a view tree into one line.
 */
package com.obletia.prayertime;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of a start: Robolectric plays the phone. Starts the weather stand-in, hands the
 * app a location fix (-Dlat, -Dlon), launches MainActivity, prints both tabs and writes
 * target/times.png and target/qibla.png. Run: mvn -q test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {

	/**
	 * Robolectric's own TabHost shadows leave the tab bar empty; these run the real TabHost
	 * (robolectric.properties names them for every test).
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	public void start() throws Exception {
		// The server is started first so its URL is already in the preferences when the activity
		// reads "weather_url"; the finally block kills the process even if a step throws.
		Process weather = startWeatherStandIn();
		try {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// Without -Dlat or -Dlon the default coordinates are used; a value that is not a
			// number throws before the activity is built.
			fix.setLatitude(Double.parseDouble(System.getProperty("lat", "48.8566")));
			fix.setLongitude(Double.parseDouble(System.getProperty("lon", "2.3522")));
			fix.setTime(System.currentTimeMillis());
			// The simulated location is set on the location service before the activity exists.
			shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location")).simulateLocation(fix);

			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The weather text is filled asynchronously from the HTTP response, so printing
			// straight away would show an empty field.
			waitForText(activity, R.id.CurrentTemperatureText);
			TabWidget tabs = ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
			System.out.println("== Tabs: " + text(tabs.getChildTabViewAt(0)) + " | " + text(tabs.getChildTabViewAt(1)));
			System.out.println("== Times: " + text(activity, R.id.location) + " | " + text(activity, R.id.europe_date) + " | "
					+ text(activity, R.id.hijri_date) + " | " + text(activity, R.id.CurrentTemperatureText));
			System.out.println(text(activity, R.id.txtPrayerTimes).trim());
			System.out.println("-- today");
			// Only rows already laid out are printed, because printRows walks the child views and
			// not the adapter.
			printRows((ListView) activity.findViewById(R.id.prayer_list));
			save(activity, "times.png");
			((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
			// The page change posts its work, so the looper is drained before the tomorrow list is
			// read; the tab switch below needs the same.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("-- tomorrow");
			printRows((ListView) activity.findViewById(R.id.prayer_list_tomorrow));

			((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== Qibla: " + text(activity, R.id.mecque_azimuth));
			save(activity, "qibla.png");
		} finally {
			weather.destroy();
		}
	}

	/**
	 * Port 0 lets the OS pick an unused port; the socket closes on return so the server process
	 * can bind that port.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Runs stubs/WeatherServer.java with those options on a free port, once it answers, and points
	 * the app's "weather_url" preference at it.
	 */
	public static Process startWeatherStandIn(String... options) throws Exception {
		int port = freePort();
		// The preference is written before the process starts, so the app never sees an older URL.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("weather_url", "http://127.0.0.1:" + port + "/data/2.5/weather").commit();
		// Runs a single Java source file through the java launcher, which needs a JDK with
		// source-file mode, from the current working directory.
		List<String> command = new ArrayList<>(Arrays.asList("java", "stubs/WeatherServer.java", "--port", "" + port));
		command.addAll(Arrays.asList(options));
		Process server = new ProcessBuilder(command).inheritIO().start();
		// Polls with a TCP connect up to 150 times, 200 ms apart (about 30 s); if the server never
		// answers, the loop just ends and the process is returned anyway.
		for (int i = 0; i < 150; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception notYet) {
				Thread.sleep(200);
			}
		}
		return server;
	}

	/**
	 * Lets the main looper run, for up to 10 s, until the text view has text; returns that text.
	 */
	public static String waitForText(MainActivity activity, int id) throws InterruptedException {
		// Up to 100 rounds of a 100 ms sleep followed by draining the main looper; the sleep gives
		// the background thread time to post its result before the drain runs it.
		for (int i = 0; i < 100 && text(activity, id).isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Can still be empty when the limit is reached.
		return text(activity, id);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void printRows(ListView list) {
		// getChildCount counts only laid-out rows.
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println(text(list.getChildAt(i)));
	}

	/**
	 * Text of every TextView under view, depth first, each followed by two spaces, with the outer
	 * spaces trimmed.
	 */
	private static String text(View view) {
		StringBuilder row = new StringBuilder();
		collect(view, row);
		return row.toString().trim();
	}

	private static void collect(View view, StringBuilder row) {
		if (view instanceof TextView)
			row.append(((TextView) view).getText()).append("  ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), row);
	}

	private static void save(MainActivity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be measured and laid out; a zero width or height makes
		// createBitmap throw, and the class's NATIVE graphics mode makes draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory is relative to the working directory and must exist, or the stream
		// cannot be opened.
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
