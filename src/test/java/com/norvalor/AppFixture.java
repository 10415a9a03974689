package com.norvalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import stub.WebService;

/** What the app's tests share: the launcher's start, the stand-in service, the camera, the date password, waiting, reading back. */
final class AppFixture {

	private AppFixture() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the launcher, as a start of the app does, and opens the app's database. */
	static SQLiteDatabase launch() {
		Robolectric.buildActivity(MainActivity.class).setup();
		return SQLiteDatabase.openDatabase(app().getFilesDir() + "/uesrs.db", null, 0);
	}

	/** Starts the stand-in service with its data files; uploads go to uploadDir. */
	static WebService startService(File uploadDir) throws IOException {
		return WebService.start(0, new File("stubs/service/data"), uploadDir);
	}

	/** Saves the service address as the Parameter screen does and puts it into Global. */
	static String pointAt(WebService service) {
		return pointAt(service.port());
	}

	/** Saves the address of a service on this machine's port as the Parameter screen does and puts it into Global. */
	static String pointAt(int port) {
		String url = "http://127.0.0.1:" + port + "/Service/";
		FileInfo.saveFileWcfAddress(app(), url);
		((Global) app()).set_wcfurl(url);
		return url;
	}

	/** A service of the test's own on this machine, pointed at as pointAt does: keeps each UpReportInfo body, answers reply[0]. */
	static HttpServer recordingService(List<String> reports, String[] reply) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Service/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (exchange.getRequestURI().getPath().endsWith("UpReportInfo")) {
				reports.add(body);
			}
			byte[] answer = reply[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		pointAt(server.getAddress().getPort());
		return server;
	}

	/** Plays the camera for the activity's last request: writes a small JPEG at EXTRA_OUTPUT. */
	static File takePhoto(Activity activity) throws IOException {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(uri.getPath());
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		return file;
	}

	/** Today as the date password of the delete and save dialogs. */
	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** Types the password into the open password dialog and confirms it. */
	static void answer(String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.wifi_pwd_edit)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (worker threads post to it), at most 20 s. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** The text that a screen's TextView shows. */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The first column of the query's first row, or null when it has none. */
	static String value(SQLiteDatabase db, String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/** Searches a list screen (editSearch, then buttonSearch). */
	static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.editSearch)).setText(text);
		screen.findViewById(R.id.buttonSearch).performClick();
	}

	/** A column of a list screen's grid row; row 0 is the header. */
	static String cell(GridView grid, int position, String column) {
		return String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(position)).get(column));
	}

	/** The single number that the query answers. */
	static int count(SQLiteDatabase db, String sql) {
		return Integer.parseInt(value(db, sql));
	}
}
