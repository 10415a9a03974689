/*
 * Drives the 上刊 and 下刊 photo screen, ShootActivity, from start to finish under Robolectric. Each
 * test seeds customers and media into the launcher's database and opens the screen, either from a
 * menu button or with a hand-built intent. It then fills the media number, side, customer and
 * status, takes photos through the camera helpers and confirms the save dialog. Results are
 * checked in tab_reportinfo and tab_reportfileInfo, and also in the upload folder or the recorded
 * request bodies, depending on which server the test started. The helpers rely on order: photos
 * empties the started-intent queue, save runs the looper around the dialog, and closes runs the
 * looper until the screen finishes.
 */
package com.norvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.WebService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShootActivityTest {

	/**
	 * The four camera slots in screen order. photos fills them from index 0, so photos(a, 3)
	 * shoots slots 1 to 3, and a count above 4 would throw ArrayIndexOutOfBoundsException.
	 */
	private static final int[] SLOTS = { R.id.iv_CameraImg1, R.id.iv_CameraImg2, R.id.iv_CameraImg3, R.id.iv_CameraImg4 };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WebService service;
	private HttpServer own;

	/**
	 * Each test starts at most one of the two servers, and some start neither, so both fields can
	 * be null here. stop(0) closes the HttpServer without waiting for open exchanges.
	 */
	@After
	public void stopServices() {
		if (service != null) {
			service.stop();
		}
		if (own != null) {
			own.stop(0);
		}
	}

	@Test
	public void shangkanReportNeedsItsReadmeThenIsSavedUploadedAndClosed() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		service = AppFixture.startService(folder.getRoot());
		AppFixture.pointAt(service);
		// C001's 上刊 window runs from three days ago to ten days ahead, so it covers today. C005's
		// window starts five days ahead, so the spinner's count is 2 with C001 at position 1. ydbz
		// "0" is what makes the readme screen come up below.
		customer(db, "C001", "青禾乳业有限公司", -3, 10, 20, 30, "0");
		customer(db, "C005", "金穗粮油食品公司", 5, 12, 30, 40, "0");
		media(db, "KMH-02701002A", "文鼎苑");

		ShootActivity shoot = open(R.id.button01);
		Spinner customers = shoot.findViewById(R.id.mKhmc);
		assertEquals(2, customers.getCount());
		assertEquals("青禾乳业有限公司", customers.getItemAtPosition(1));
		// The side radio button is clicked before the digits are typed. With "1002" and side A,
		// the screen shows the full number and the place name of the media row seeded above.
		number(shoot, "1002", R.id.mRadioButAm);
		assertEquals("KMH-02701002A", AppFixture.text(shoot, R.id.mMtbh));
		assertEquals("文鼎苑", AppFixture.text(shoot, R.id.mXqmc));
		choose(shoot, 1);
		check(shoot, R.id.mRadioButZc);

		// The readme intent must be taken before tap and cameraStarted run, because cameraStarted
		// empties the started-intent queue and would drop it.
		Intent readme = shadowOf(shoot).getNextStartedActivity();
		assertEquals(ShowreadmeActivity.class.getName(), readme.getComponent().getClassName());
		// Until the readme has been read, tapping a slot shows this message and no IMAGE_CAPTURE
		// intent is started.
		tap(shoot, R.id.iv_CameraImg1);
		assertEquals("请认真阅读一次该客户的拍照须知再进行拍照，谢谢！", latestMessage());
		assertFalse(cameraStarted(shoot));

		ShowreadmeActivity read = Robolectric.buildActivity(ShowreadmeActivity.class, readme).setup().get();
		assertEquals("请确认画面为新品海报，四角压条平整后再拍照。", AppFixture.text(read, R.id.textViewReadme));
		CheckBox box = read.findViewById(R.id.mCheckYd);
		// The checkbox starts disabled and only turns on after the worker's wait, as the next
		// comment explains.
		assertFalse(box.isEnabled());
		// a worker thread really sleeps 10 s (Thread.sleep), so looper time cannot shorten it
		assertTrue(AppFixture.waitFor(box::isEnabled));
		box.performClick();
		read.findViewById(R.id.buttonOk).performClick();
		assertTrue(read.isFinishing());
		// Confirming the readme flips C001's ydbz to "1". Here that comes before any photo is
		// taken.
		assertEquals("1", AppFixture.value(db, "select ydbz from tab_customerinfo where customerid='C001'"));

		// The photos are taken on the original screen; the readme screen is already finishing.
		List<String> names = photos(shoot, 4);
		save(shoot);
		// The upload runs after the dialog, so closes keeps running the looper for up to 20 s
		// until the screen finishes.
		assertTrue(closes(shoot));
		// The first report gets id 000001. sktype '1' comes from the button01 path and sbzt 正常
		// from mRadioButZc. uploadflag '1' shows that the stub service accepted the report.
		assertEquals("1", AppFixture.value(db, "select uploadflag from tab_reportinfo"
				+ " where reportid='000001' and mtbh='KMH-02701002A' and customerid='C001' and sktype='1' and sbzt='正常'"));
		// Four photo rows in slot order, each marked uploaded.
		assertEquals("设备铭牌,上刊前,上刊近景,上刊远景", photoTypes(db, "000001"));
		for (String name : names) {
			// The stub service was given the temporary folder, so each uploaded photo must appear
			// there under its own name.
			assertTrue(name, new File(folder.getRoot(), name).exists());
		}
	}

	@Test
	public void xiakanReportIsSavedUploadedAndReopensWithEachPhotoInItsSlot() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		service = AppFixture.startService(folder.getRoot());
		AppFixture.pointAt(service);
		// C001's 下刊 window starts 20 days ahead, while C003's runs from two days ago to five
		// ahead. So the 下刊 spinner lists C003 at position 1. ydbz "1" means no readme is shown.
		customer(db, "C001", "青禾乳业有限公司", -3, 10, 20, 30, "1");
		customer(db, "C003", "南山置业有限公司", -30, -20, -2, 5, "1");
		media(db, "KMH-02701003B", "和睦新村");

		// The button011 path saves sktype '2'. mRadioButYc stores sbzt 异常 and requires the remark
		// entered next.
		ShootActivity shoot = open(R.id.button011);
		Spinner customers = shoot.findViewById(R.id.mKhmc);
		assertEquals(2, customers.getCount());
		assertEquals("南山置业有限公司", customers.getItemAtPosition(1));
		number(shoot, "1003", R.id.mRadioButBm);
		choose(shoot, 1);
		check(shoot, R.id.mRadioButYc);
		((EditText) shoot.findViewById(R.id.mRemark)).setText("灯箱破损");
		List<String> names = photos(shoot, 4);
		save(shoot);
		assertTrue(closes(shoot));
		assertEquals("1", AppFixture.value(db, "select uploadflag from tab_reportinfo where reportid='000001' and mtbh='KMH-02701003B'"
				+ " and customerid='C003' and sktype='2' and sbzt='异常' and remark='灯箱破损'"));
		assertEquals("设备铭牌,下刊近景,下刊远景,下刊后", photoTypes(db, "000001"));

		// 修改 in the records opens it again with its data, each photo in the slot it was taken in
		RecordInOut records = Robolectric.buildActivity(RecordInOut.class).setup().visible().get();
		// Runs posted work so the grid has its rows before position 1 is clicked. The intent
		// started by 修改 is then replayed to build the edit screen.
		ShadowLooper.idleMainLooper();
		GridView grid = records.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		records.findViewById(R.id.buttonUpdate).performClick();
		ShootActivity edit = Robolectric.buildActivity(ShootActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
		assertEquals("下刊拍照记录修改", AppFixture.text(edit, R.id.textView1));
		assertEquals("KMH-02701003B", AppFixture.text(edit, R.id.mMtbh));
		assertEquals("南山置业有限公司", ((Spinner) edit.findViewById(R.id.mKhmc)).getSelectedItem());
		assertTrue(((RadioButton) edit.findViewById(R.id.mRadioButYc)).isChecked());
		// m_CameraFileName holds six entries: the four names taken, in their slots, then two empty
		// strings for the slots left unused.
		names.addAll(List.of("", ""));
		assertEquals(names, Arrays.asList(edit.m_CameraFileName));
		// Each of the four slots gets its image back, not just its file name.
		for (int slot : SLOTS) {
			assertNotNull(((ImageView) edit.findViewById(slot)).getDrawable());
		}
	}

	@Test
	public void eachMissingEntryStopsTheSaveWithItsMessage() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		customer(db, "C001", "青禾乳业有限公司", -3, 10, 20, 30, "1");
		media(db, "KMH-02701002A", "文鼎苑");
		ShootActivity shoot = open(R.id.button01);

		// Each save attempt reports the first missing entry. Filling one entry at a time pins the
		// order of the checks: number, side, customer, status, the remark when 异常 is chosen, then
		// the photo count.
		assertEquals("请输入完整的媒体编号,再保存数据!", saveSays(shoot));
		((EditText) shoot.findViewById(R.id.mMtbhInput)).setText("1002");
		assertEquals("请选定A面或B面,再保存数据!", saveSays(shoot));
		shoot.findViewById(R.id.mRadioButAm).performClick();
		assertEquals("请选择输入客户名称！", saveSays(shoot));
		choose(shoot, 1);
		assertEquals("请选定设备状态,再保存数据!", saveSays(shoot));
		check(shoot, R.id.mRadioButYc);
		assertEquals("请输入设备异常情况,再保存数据!", saveSays(shoot));
		((EditText) shoot.findViewById(R.id.mRemark)).setText("灯箱破损");
		// Only three photos are taken, so the photo check is the one still failing.
		photos(shoot, 3);
		// a camera cancelled in the fourth slot leaves no photo there
		tap(shoot, R.id.iv_CameraImg4);
		Intent camera = shadowOf(shoot).getNextStartedActivityForResult().intent;
		// A RESULT_CANCELED reply to the camera intent, with the looper run afterwards, leaves
		// slot 4 empty.
		shadowOf(shoot).receiveResult(camera, Activity.RESULT_CANCELED, new Intent());
		ShadowLooper.idleMainLooper();
		assertEquals("必需至少拍摄4张照片，才可以保存！", saveSays(shoot));
		// None of the refused saves wrote a report row.
		assertEquals("0", AppFixture.value(db, "select count(*) from tab_reportinfo"));
	}

	@Test
	public void sameMediaTwiceInItsWindowIsRefusedAndPendingReportsGoEachWithItsOwnPhotos() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		customer(db, "C001", "青禾乳业有限公司", -3, 10, 20, 30, "1");
		media(db, "KMH-02701002A", "文鼎苑");
		media(db, "KMH-02701003A", "和睦新村");
		// Synchronized because the request bodies may be added from the server's threads while the
		// test reads them.
		List<String> reports = Collections.synchronizedList(new ArrayList<>());
		// A one-element array, so the test can change the reply later while the server keeps the
		// same reference.
		String[] reply = { "{\"Error\":\"busy\"}" };
		own = AppFixture.recordingService(reports, reply);

		ShootActivity first = open(R.id.button01);
		number(first, "1002", R.id.mRadioButAm);
		choose(first, 1);
		check(first, R.id.mRadioButZc);
		List<String> firstPhotos = photos(first, 4);
		save(first);
		assertTrue(closes(first));
		// a reply without Code and Msg leaves the report to be sent again
		assertEquals("0", AppFixture.value(db, "select uploadflag from tab_reportinfo where reportid='000001'"));

		// opened as the menu opens it (a new menu would send the pending report itself)
		Intent add = new Intent(AppFixture.app(), ShootActivity.class).putExtra("PZTYPE", "上刊").putExtra("REPORTID", "")
				.putExtra("ADDFLAG", "0");
		// ADDFLAG "0" with an empty REPORTID is how the menu starts a new report.
		ShootActivity second = Robolectric.buildActivity(ShootActivity.class, add).setup().visible().get();
		number(second, "1002", R.id.mRadioButAm);
		choose(second, 1);
		check(second, R.id.mRadioButZc);
		tap(second, R.id.iv_CameraImg1);
		// KMH-02701002A was already shot inside C001's current window, so the first slot refuses
		// to open the camera.
		assertTrue(latestMessage().startsWith("该档期内已经拍照成功了，不需要重复拍照"));
		assertFalse(cameraStarted(second));

		((EditText) second.findViewById(R.id.mMtbhInput)).setText("1003");
		List<String> secondPhotos = photos(second, 4);
		// The reply changes before the second save, so this upload and the resend of the pending
		// 000001 both succeed.
		reply[0] = "{\"Code\":0,\"Msg\":\"ok\"}";
		save(second);
		assertTrue(closes(second));
		assertEquals("2", AppFixture.value(db, "select count(*) from tab_reportinfo where uploadflag=1"));
		// reports.get(0) is the first post that got the busy reply. Positions 1 and 2 are the
		// resent 000001 and the new 000002, and each must carry only its own four file names.
		assertEquals(List.of("000001 " + firstPhotos, "000002 " + secondPhotos),
				List.of(photosSent(reports.get(1)), photosSent(reports.get(2))));
	}

	@Test
	public void aReportIdAlreadySavedAndAPhotoRetakenWhileEditingUpdateTheirRows() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		customer(db, "C001", "青禾乳业有限公司", -3, 10, 20, 30, "1");
		media(db, "KMH-02701002A", "文鼎苑");
		// Every request here gets a success reply.
		own = AppFixture.recordingService(Collections.synchronizedList(new ArrayList<>()), new String[] { "{\"Code\":0,\"Msg\":\"ok\"}" });
		// an earlier report under the id that the counter hands out next
		db.execSQL("insert into tab_reportinfo(reportid,mtbh,sktype,skdate,uploadflag) values('000001','KMH-02701009A','1','2024-01-01 12:00:00',1)");

		ShootActivity shoot = open(R.id.button01);
		number(shoot, "1002", R.id.mRadioButAm);
		choose(shoot, 1);
		check(shoot, R.id.mRadioButZc);
		photos(shoot, 4);
		save(shoot);
		assertTrue(closes(shoot));
		// Only one mtbh is listed, so the seeded KMH-02701009A row under 000001 was replaced. Had
		// it been kept, group_concat would list both numbers.
		assertEquals("KMH-02701002A", AppFixture.value(db, "select group_concat(mtbh) from tab_reportinfo where reportid='000001'"));

		// 修改: the photo retaken in the second slot replaces that slot's row
		Intent edit = new Intent(AppFixture.app(), ShootActivity.class).putExtra("PZTYPE", "上刊").putExtra("REPORTID", "000001")
				.putExtra("ADDFLAG", "1");
		ShootActivity again = Robolectric.buildActivity(ShootActivity.class, edit).setup().visible().get();
		// Lets the edit screen finish loading the saved report before slot 2 is tapped.
		ShadowLooper.idleMainLooper();
		tap(again, R.id.iv_CameraImg2);
		String retaken = AppFixture.takePhoto(again).getName();
		save(again);
		assertTrue(closes(again));
		// The slot still has one row: four types, no fifth row for the retake.
		assertEquals("设备铭牌,上刊前,上刊近景,上刊远景", photoTypes(db, "000001"));
		// 上刊前 is slot 2's type, so its row now holds the retaken file.
		assertEquals(retaken, AppFixture.value(db, "select filename from tab_reportfileInfo where reportid='000001' and imagetype='上刊前'"));
	}

	// ---- helpers ----

	private static void customer(SQLiteDatabase db, String id, String name, int fb1, int fb2, int xk1, int xk2, String ydbz) {
		// Offsets are days from today, written as yyyy-MM-dd by LocalDate.toString. For example,
		// fb1 -3 and fb2 10 give a 上刊 window from three days ago to ten days ahead. ydxz is the
		// readme text the readme screen shows.
		LocalDate today = LocalDate.now();
		db.execSQL("insert into tab_customerinfo(customerid,customername,fbrq1,fbrq2,xkrq1,xkrq2,ydbz,ydxz) values(?,?,?,?,?,?,?,?)",
				new Object[] { id, name, today.plusDays(fb1).toString(), today.plusDays(fb2).toString(),
						today.plusDays(xk1).toString(), today.plusDays(xk2).toString(), ydbz, "请确认画面为新品海报，四角压条平整后再拍照。" });
	}

	private static void media(SQLiteDatabase db, String mtbh, String mtmc) {
		db.execSQL("insert into tab_medialist(mtbh,mtmc) values(?,?)", new Object[] { mtbh, mtmc });
	}

	/** "ReportID [file names of its ReportFileInfo]" of an uploaded report. */
	private static String photosSent(String body) {
		JsonObject report = JsonParser.parseString(body).getAsJsonObject();
		List<String> names = new ArrayList<>();
		for (JsonElement row : report.getAsJsonArray("ReportFileInfo")) {
			names.add(row.getAsJsonObject().get("FileName").getAsString());
		}
		// List.toString gives "[a, b]", so the result equals "000001 " + names for a report
		// carrying those two files.
		return report.get("ReportID").getAsString() + " " + names;
	}

	/** Opens the photo screen from the menu button, as a user does. */
	private static ShootActivity open(int button) {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(button).performClick();
		// Replays the intent the menu button started. visible() attaches the window so the views
		// can take clicks.
		return Robolectric.buildActivity(ShootActivity.class, shadowOf(menu).getNextStartedActivity()).setup().visible().get();
	}

	private static void number(Activity a, String digits, int side) {
		// The side is clicked before the digits are typed in.
		a.findViewById(side).performClick();
		((EditText) a.findViewById(R.id.mMtbhInput)).setText(digits);
	}

	private static void choose(Activity a, int position) {
		((Spinner) a.findViewById(R.id.mKhmc)).setSelection(position);
		// Spinner selection callbacks come through the main looper, so the looper is run before
		// later steps rely on the chosen customer.
		ShadowLooper.idleMainLooper();
	}

	private static void check(Activity a, int id) {
		((RadioButton) a.findViewById(id)).setChecked(true);
	}

	/** Takes photos in the first slots (the camera opens on a slot's second tap); their file names. */
	private static List<String> photos(Activity a, int count) throws Exception {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// tap clicks twice, because the camera opens on the second click.
			tap(a, SLOTS[i]);
			names.add(AppFixture.takePhoto(a).getName());
		}
		// Empties the started-intent queue, so a later cameraStarted or getNextStartedActivity
		// call sees only new intents.
		cameraStarted(a);
		return names;
	}

	private static void tap(Activity a, int id) {
		// Two clicks per call. In photos this is what opens the camera.
		a.findViewById(id).performClick();
		a.findViewById(id).performClick();
	}

	/** Whether the activity started the camera since the last look (takes the started intents). */
	private static boolean cameraStarted(Activity a) {
		boolean camera = false;
		// Pops every started intent and keeps none. Non-camera intents are discarded along with
		// camera ones, and the result is true if any intent had the IMAGE_CAPTURE action.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			camera |= "android.media.action.IMAGE_CAPTURE".equals(i.getAction());
		}
		return camera;
	}

	private static void save(Activity a) {
		a.findViewById(R.id.buttonSave).performClick();
		// Runs the looper so the confirm dialog is shown, presses its positive button, then runs
		// the looper again for the work the click posts.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits (20 s at most) for the screen to close, running the main looper at once as a phone does. */
	private static boolean closes(Activity a) throws InterruptedException {
		// The deadline is 20000 ms after entry. The main looper is run about once a millisecond
		// until the screen reports isFinishing.
		for (long end = System.currentTimeMillis() + 20000; !a.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(1)) {
			ShadowLooper.idleMainLooper();
		}
		return a.isFinishing();
	}

	private static String saveSays(Activity a) {
		// Clicks save without confirming anything and returns the newest dialog's message.
		a.findViewById(R.id.buttonSave).performClick();
		return latestMessage();
	}

	private static String latestMessage() {
		ShadowLooper.idleMainLooper();
		// getLatestAlertDialog returns the newest dialog ever shown, so an action that shows no
		// new dialog would return the earlier message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}


	/** The image types of the report's photo rows that are marked uploaded, in order. */
	private static String photoTypes(SQLiteDatabase db, String reportId) {
		// The subquery sorts by r_no, so the joined list follows slot order. Rows with uploadflag
		// other than 1 are left out.
		return AppFixture.value(db, "select group_concat(imagetype) from (select imagetype from tab_reportfileInfo"
				+ " where reportid=? and uploadflag=1 order by r_no)", reportId);
	}
}
