/*
 * Covers what MenuActivity does when it starts and what its exit button does. On start it sends
 * each pending report and its photos to the web service and marks them with uploadflag 1. Tests
 * insert pending rows through report and place JPEGs where the camera or screenshots leave them.
 * They then build the menu and either poll the database or join the upload threads. Behind the app
 * stands a stub service, a recording HttpServer, or a port with nothing listening, and
 * stopServices shuts down whichever one a test started.
 */
package com.norvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.WebService;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WebService service;
	/**
	 * The recording server of the one test that inspects request bodies; it stays null in the
	 * others.
	 */
	private HttpServer own;

	@After
	public void stopServices() {
		// Only some tests start a server, so each is checked for null before it is stopped.
		if (service != null) {
			service.stop();
		}
		if (own != null) {
			own.stop(0);
		}
	}

	@Test
	public void startUploadSendsPendingReportsAndPhotosAndMarksThem() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		service = AppFixture.startService(folder.getRoot());
		AppFixture.pointAt(service);
		// An ordinary capture, sktype 1, with its photo in the camera folder.
		report(db, "000001", "1", "KMH-02701002A_1_20240101120000.jpg", null);
		photo("dcim/camera/KMH-02701002A_1_20240101120000.jpg");
		// an inspection (sktype 3) photo found only among the screenshots goes to GpsUpFileXj
		report(db, "000002", "3", "KMH-02701003A_1_20240101120000.jpg", null);
		photo("Pictures/Screenshots/KMH-02701003A_1_20240101120000.jpg");

		// Building the menu is enough to start the upload; no button is clicked.
		Robolectric.buildActivity(MenuActivity.class).setup();
		// Waits until both photo rows are marked, then checks the report rows and the copies the
		// stub wrote into the temporary folder.
		assertTrue(AppFixture.waitFor(() -> "2".equals(AppFixture.value(db, "select count(*) from tab_reportfileInfo where uploadflag=1"))));
		assertEquals("2", AppFixture.value(db, "select count(*) from tab_reportinfo where uploadflag=1"));
		assertTrue(new File(folder.getRoot(), "KMH-02701002A_1_20240101120000.jpg").exists());
		assertTrue(new File(folder.getRoot(), "KMH-02701003A_1_20240101120000.jpg").exists());
	}

	@Test
	public void eachPendingReportIsSentWithItsOwnPhotoAndItemRowsOnly() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		// Synchronized because the server records bodies off the test thread while the test thread
		// later reads them.
		List<String> reports = Collections.synchronizedList(new ArrayList<>());
		// Every request gets the same reply, with Code 0.
		own = AppFixture.recordingService(reports, new String[] { "{\"Code\":0,\"Msg\":\"ok\"}" });
		// The two reports carry different repair flags, so a report sent with the other's item row
		// would show up in sent.
		report(db, "000001", "3", "KMH-02701002A_1_20240101120000.jpg", "1");
		report(db, "000002", "3", "KMH-02701003A_1_20240101120000.jpg", "0");

		Robolectric.buildActivity(MenuActivity.class).setup();
		assertTrue(AppFixture.waitFor(() -> "2".equals(AppFixture.value(db, "select count(*) from tab_reportinfo where uploadflag=1"))));
		// sent reduces each body to its id, file names and flags, so any row going to the wrong
		// report changes these strings.
		assertEquals(List.of("000001 [KMH-02701002A_1_20240101120000.jpg] [1]", "000002 [KMH-02701003A_1_20240101120000.jpg] [0]"),
				List.of(sent(reports.get(0)), sent(reports.get(1))));
	}

	@Test
	public void withoutServiceReportsAndPhotosStayPendingWithTheFailureShown() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		// With nothing listening, every upload step fails.
		pointAtNothing();
		report(db, "000001", "1", "KMH-02701002A_1_20240101120000.jpg", null);
		photo("dcim/camera/KMH-02701002A_1_20240101120000.jpg");
		// without a photo to send only the record step runs, so its text stays on the status line
		db.execSQL("update tab_reportfileInfo set filename=''");

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		joinUploads();
		// TextView01 is the status line; it keeps the record step's failure text because no photo
		// step follows.
		assertEquals("可能通讯问题，抓拍记录上传失败!", ((TextView) menu.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("0", AppFixture.value(db, "select count(*) from tab_reportinfo where uploadflag=1"));

		// Restores the photo name and starts a second menu; with the service still unreachable,
		// the photo row stays unmarked.
		db.execSQL("update tab_reportfileInfo set filename='KMH-02701002A_1_20240101120000.jpg'");
		Robolectric.buildActivity(MenuActivity.class).setup();
		joinUploads();
		assertEquals("0", AppFixture.value(db, "select count(*) from tab_reportfileInfo where uploadflag=1"));
	}

	@Test
	public void exitWarnsOfUnsentPhotosThenCloses() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		pointAtNothing();
		report(db, "000001", "1", "KMH-02701002A_1_20240101120000.jpg", null);
		photo("dcim/camera/KMH-02701002A_1_20240101120000.jpg");

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// button04 exits; a pending photo keeps the activity open behind the warning.
		menu.findViewById(R.id.button04).performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注意：APP里面还有没有上传的照片文件，请不要删除手机相册里面对应的照片！！！！！",
				shadowOf(warning).getMessage().toString());
		assertFalse(menu.isFinishing());
		// The menu finishes only after the positive button is pressed and the main looper has run.
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(menu.isFinishing());
	}

	// ---- helpers ----

	/** Waits for the menu's upload threads to end, then lets their messages reach the screen. */
	private static void joinUploads() throws InterruptedException {
		// getAllStackTraces lists only live threads, so threads that have already ended are
		// skipped; each upload thread gets up to 20 seconds.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof MenuActivity.MyThread1 || thread instanceof MenuActivity.MyThread2) {
				thread.join(20000);
			}
		}
		// Idling afterwards delivers what the threads posted to the main looper, so the status
		// text is final when it is read.
		ShadowLooper.idleMainLooper();
	}

	/** A pending report with one photo row, as a save leaves it; repairflag gives it an item row. */
	private static void report(SQLiteDatabase db, String id, String sktype, String file, String repairflag) {
		// uploadflag 0 marks the report as pending; the mtbh is taken from the file name's first
		// 13 characters, for example KMH-02701002A from KMH-02701002A_1_20240101120000.jpg.
		db.execSQL("insert into tab_reportinfo(reportid,customerid,mtbh,personnelnumber,sknumber,skdate,operatorno,makedatetime,"
				+ "remark,sbzt,sktype,uploadflag) values(?,'C001',?,'',0,'2024-01-01 12:00:00',0,'2024-01-01 12:00:00','','正常',?,0)",
				new Object[] { id, file.substring(0, 13), sktype });
		db.execSQL("insert into tab_reportfileInfo(reportid,filename,imagetype,remark) values(?,?,'设备铭牌','')", new Object[] { id, file });
		if (repairflag != null) {
			db.execSQL("insert into tab_reportfileInfo2(reportid,repairflag) values(?,?)", new Object[] { id, repairflag });
		}
	}

	/** A small JPEG at the path under the external storage, as the camera leaves it. */
	private static void photo(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 64 by 48 bitmap compressed as JPEG at quality 90 gives a real, decodable photo
			// file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Points the app at a port where no service listens. */
	private static void pointAtNothing() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; closing the socket leaves that port with no
		// listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		((Global) AppFixture.app()).set_wcfurl("http://127.0.0.1:" + port + "/Service/");
	}

	/** "ReportID [its ReportFileInfo file names] [its ReportFileInfo2 repair flags]" of a sent report. */
	private static String sent(String body) {
		// For example, a body for report 000001 with one file and repair flag 1 becomes "000001
		// [KMH-02701002A_1_20240101120000.jpg] [1]", the brackets coming from List.toString.
		JsonObject report = JsonParser.parseString(body).getAsJsonObject();
		List<String> files = new ArrayList<>();
		for (JsonElement row : report.getAsJsonArray("ReportFileInfo")) {
			files.add(row.getAsJsonObject().get("FileName").getAsString());
		}
		List<String> flags = new ArrayList<>();
		for (JsonElement row : report.getAsJsonArray("ReportFileInfo2")) {
			flags.add(row.getAsJsonObject().get("Repairflag").getAsString());
		}
		return report.get("ReportID").getAsString() + " " + files + " " + flags;
	}
}
