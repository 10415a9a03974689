/*
 * Tests RecordInOut, the list of saved photo reports. It covers the total count and search,
 * choosing a report to show its photos, opening one photo, opening the edit screen, uploading the
 * chosen report, and deleting with the date password. report writes report and photo rows plus
 * real 64 by 48 JPEGs in dcim/camera and returns the file names, so each test can check the rows
 * and files it made. Row 0 of the grid is the title, so choose and row use 1 for the first report.
 * open idles the main looper so rows exist before they are read.
 */
package com.norvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.WebService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecordInOutTest {

	/**
	 * The four image types given to report 000001, one per photo.
	 */
	private static final String[] SHANGKAN = { "设备铭牌", "上刊前", "上刊近景", "上刊远景" };
	/**
	 * The six photo slot ids in slot order; shown reads them in this order.
	 */
	private static final int[] SLOTS = { R.id.iv_CameraImg1, R.id.iv_CameraImg2, R.id.iv_CameraImg3, R.id.iv_CameraImg4,
			R.id.iv_CameraImg5, R.id.iv_CameraImg6 };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WebService service;

	@After
	public void stopService() {
		if (service != null) {
			service.stop();
		}
	}

	@Test
	public void recordsAreListedSearchedShownByPhotoAndOpenedForEditing() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		// The dates are set relative to today, so the customer's dates stay the same distance from
		// the run day whenever the test runs.
		db.execSQL("insert into tab_customerinfo(customerid,customername,fbrq1,fbrq2,xkrq1,xkrq2,ydbz) values('C001','青禾乳业有限公司',?,?,?,?,'1')",
				new Object[] { LocalDate.now().minusDays(3).toString(), LocalDate.now().plusDays(10).toString(),
						LocalDate.now().plusDays(20).toString(), LocalDate.now().plusDays(30).toString() });
		// Only KMH-02701002A has a media name, so report 000002's area column stays empty.
		db.execSQL("insert into tab_medialist(mtbh,mtmc) values('KMH-02701002A','文鼎苑')");
		// uploaded 1 shows as 已上传 in the list and 0 as 未上传.
		String[] names = report(db, "000001", "KMH-02701002A", "1", 1, SHANGKAN);
		report(db, "000002", "KMH-02701003B", "2", 0, "下刊后");

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.button02).performClick();
		RecordInOut records = open(shadowOf(menu).getNextStartedActivity());
		assertEquals("总记录数：2", AppFixture.text(records, R.id.message));
		assertEquals("000001 青禾乳业有限公司 文鼎苑 已上传", row(records, 1));
		AppFixture.search(records, "1003");
		ShadowLooper.idleMainLooper();
		assertEquals("总记录数：1", AppFixture.text(records, R.id.message));
		// The double space is the empty area column between the customer and the upload flag.
		assertEquals("000002 青禾乳业有限公司  未上传", row(records, 1));
		// An empty search restores the full list before a row is chosen.
		AppFixture.search(records, "");
		ShadowLooper.idleMainLooper();

		choose(records, 1);
		assertEquals("上刊前", AppFixture.text(records, R.id.TextView012));
		// Four photos fill the first four of the six slots.
		assertEquals(List.of(true, true, true, true, false, false), shown(records));
		// The intent started by this double click carries the full path of the second photo.
		tap(records, R.id.iv_CameraImg2);
		Intent show = shadowOf(records).getNextStartedActivity();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "dcim/camera/" + names[1]).getPath(),
				show.getStringExtra("DEVICE_NAME"));
		ShowimageActivity image = Robolectric.buildActivity(ShowimageActivity.class, show).setup().get();
		ImageView picture = image.findViewById(R.id.iv_CameraImg1);
		// 64 is the width of the bitmap that report wrote, so the picture shown is the real file.
		assertEquals(64, picture.getDrawable().getIntrinsicWidth());
		picture.performClick();
		// One click leaves the image open; only the second closes it.
		assertFalse(image.isFinishing());
		picture.performClick();
		assertTrue(image.isFinishing());

		// Update opens ShootActivity for the chosen report, filled in from its stored rows.
		records.findViewById(R.id.buttonUpdate).performClick();
		ShootActivity edit = Robolectric.buildActivity(ShootActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
		assertEquals("上刊拍照记录修改", AppFixture.text(edit, R.id.textView1));
		assertEquals("KMH-02701002A", AppFixture.text(edit, R.id.mMtbh));
		assertEquals("文鼎苑", AppFixture.text(edit, R.id.mXqmc));
		assertEquals("青禾乳业有限公司", ((Spinner) edit.findViewById(R.id.mKhmc)).getSelectedItem());
		// m_CameraFileName lists the photos by slot, with "" for the two unused slots.
		assertEquals(List.of(names[0], names[1], names[2], names[3], "", ""), Arrays.asList(edit.m_CameraFileName));
		assertEquals(List.of(true, true, true, true, false, false), shown(edit));
	}

	@Test
	public void uploadSendsTheChosenReportsPhotosOnly() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		service = AppFixture.startService(folder.getRoot());
		AppFixture.pointAt(service);
		String[] first = report(db, "000001", "KMH-02701002A", "1", 0, "设备铭牌");
		String[] second = report(db, "000002", "KMH-02701003B", "2", 0, "下刊近景", "下刊后");

		RecordInOut records = open(new Intent(AppFixture.app(), RecordInOut.class));
		// Row 2 is report 000002, after the title row and 000001.
		choose(records, 2);
		records.findViewById(R.id.buttonUpLoad).performClick();
		// Both photo rows of 000002 must be marked before the files are checked.
		assertTrue(AppFixture.waitFor(() -> "2".equals(AppFixture.value(db, "select count(*) from tab_reportfileInfo where uploadflag=1 and reportid='000002'"))));
		assertTrue(new File(folder.getRoot(), second[0]).exists());
		assertTrue(new File(folder.getRoot(), second[1]).exists());
		// The first report's photo must not reach the stub, and its row stays at 0.
		assertFalse(new File(folder.getRoot(), first[0]).exists());
		assertEquals("0", AppFixture.value(db, "select uploadflag from tab_reportfileInfo where reportid='000001'"));
	}

	@Test
	public void deleteTakesTheDatePasswordOnceForTheChosenReportTwiceForAll() throws Exception {
		SQLiteDatabase db = AppFixture.launch();
		// Both reports are already uploaded, so deletion here does not wait on upload.
		String[] first = report(db, "000001", "KMH-02701002A", "1", 1, "设备铭牌");
		String[] second = report(db, "000002", "KMH-02701003B", "2", 1, "下刊后");
		String today = AppFixture.today();

		RecordInOut records = open(new Intent(AppFixture.app(), RecordInOut.class));
		choose(records, 1);
		// A wrong password changes nothing.
		delete(records, "12345678");
		assertEquals("密码错误!", AppFixture.text(records, R.id.message));
		assertEquals("2", AppFixture.value(db, "select count(*) from tab_reportinfo"));

		// Today's date deletes only the chosen 000001, with its photo row and camera file.
		delete(records, today);
		assertEquals("总记录数：1", AppFixture.text(records, R.id.message));
		assertEquals("000002", AppFixture.value(db, "select group_concat(reportid) from tab_reportinfo"));
		assertEquals("000002", AppFixture.value(db, "select group_concat(reportid) from tab_reportfileInfo"));
		assertFalse(camera(first[0]).exists());
		assertTrue(camera(second[0]).exists());

		// Today's date typed twice deletes every report and photo.
		delete(records, today + today);
		assertEquals("总记录数：0", AppFixture.text(records, R.id.message));
		assertEquals("0", AppFixture.value(db, "select (select count(*) from tab_reportinfo) + (select count(*) from tab_reportfileInfo)"));
		assertFalse(camera(second[0]).exists());
	}

	// ---- helpers ----

	/** A saved report with a photo of each type in the camera folder; returns the photos' file names. */
	private static String[] report(SQLiteDatabase db, String id, String mtbh, String sktype, int uploaded, String... types)
			throws Exception {
		db.execSQL("insert into tab_reportinfo(reportid,customerid,mtbh,personnelnumber,sknumber,skdate,operatorno,makedatetime,"
				+ "remark,sbzt,sktype,uploadflag) values(?,'C001',?,'',0,'2024-01-01 12:00:00',0,'2024-01-01 12:00:00','','正常',?,?)",
				new Object[] { id, mtbh, sktype, uploaded });
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			// For example, id 000002, mtbh KMH-02701003B and the first type give
			// KMH-02701003B_1_20240101120002.jpg; the last digit of the id keeps the two reports'
			// file names apart.
			names[i] = mtbh + "_" + (i + 1) + "_2024010112000" + id.charAt(5) + ".jpg";
			db.execSQL("insert into tab_reportfileInfo(reportid,filename,imagetype,remark,uploadflag) values(?,?,?,'',?)",
					new Object[] { id, names[i], types[i], uploaded });
			File file = camera(names[i]);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		return names;
	}

	private static File camera(String name) {
		return new File(Environment.getExternalStorageDirectory(), "dcim/camera/" + name);
	}

	private static RecordInOut open(Intent intent) {
		// visible attaches the window so the grid lays out its rows, and idling runs what the
		// activity posted.
		RecordInOut records = Robolectric.buildActivity(RecordInOut.class, intent).setup().visible().get();
		ShadowLooper.idleMainLooper();
		return records;
	}

	/** Chooses a row of the list (row 0 is the title row). */
	private static void choose(RecordInOut records, int position) {
		GridView grid = records.findViewById(R.id.gridView1);
		// The position serves as both the index and the id of the click.
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Idling lets the selection fill the photo slots and labels before they are read.
		ShadowLooper.idleMainLooper();
	}

	/** The report, customer, area and upload columns of a row of the list. */
	private static String row(RecordInOut records, int position) {
		View row = ((GridView) records.findViewById(R.id.gridView1)).getChildAt(position);
		String text = "";
		for (int id : new int[] { R.id.reportid, R.id.customerid, R.id.mtmc, R.id.uploadflag }) {
			// Each cell gets a leading space and substring(1) drops the first one, so an empty
			// cell leaves two spaces in a row.
			text += " " + ((TextView) row.findViewById(id)).getText();
		}
		return text.substring(1);
	}

	/** Whether each of the six photo slots shows a picture. */
	private static List<Boolean> shown(Activity a) {
		Boolean[] shown = new Boolean[SLOTS.length];
		for (int i = 0; i < SLOTS.length; i++) {
			// A slot counts as shown when its ImageView holds a drawable.
			shown[i] = ((ImageView) a.findViewById(SLOTS[i])).getDrawable() != null;
		}
		return Arrays.asList(shown);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// The view is clicked twice, and tests read whatever intent the pair of clicks started.
		a.findViewById(id).performClick();
	}

	private static void delete(RecordInOut records, String password) {
		records.findViewById(R.id.buttonDelete).performClick();
		// Idling lets the password dialog open before answer fills it in.
		ShadowLooper.idleMainLooper();
		AppFixture.answer(password);
	}
}
