/*
 * Exercises the inspection photo screen, ShootxjActivity, and checks what it writes to
 * tab_reportinfo, tab_reportfileInfo, tab_reportfileInfo2 and tab_reporid, read back as
 * pipe-joined strings. New reports are opened from the menu's button012, filled with number, side
 * and status, shot slot by slot and confirmed. Editing is driven by a hand-built 修改 intent over
 * seeded rows. Repair items go out to Roomlist and come back through the controller's pause and
 * resume. The @After hook stops the stub service only where a test started one.
 */
package com.norvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.WebService;

@RunWith(RobolectricTestRunner.class)
public class ShootxjActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private WebService service;

	@After
	public void stopService() {
		if (service != null) {
			service.stop();
		}
	}

	@Test
	public void newInspectionReportIsSavedInAllThreeTablesUploadedAndClosed() throws Exception {
		SQLiteDatabase db = openDb();
		File uploads = tmp.newFolder();
		// A fresh folder, so the existence checks below only see files this upload wrote.
		service = AppFixture.startService(uploads);
		AppFixture.pointAt(service);
		ShootxjActivity screen = openFromMenu().get();
		fill(screen, R.id.mRadioButAm);
		// Input 1001 with side A gives KMH-02701001A, which matches the media row from openDb, so
		// its place name shows.
		assertEquals("翠苑一区", AppFixture.text(screen, R.id.mXqmc));
		screen.findViewById(R.id.mCheckDoor).performClick();
		screen.findViewById(R.id.mCheckSensor).performClick();
		shoot(screen, R.id.iv_CameraImg1, R.id.iv_CameraImg2, R.id.iv_CameraImg3, R.id.iv_CameraImg4);

		saveAndWaitClose(screen);

		// No customer is chosen on this screen, so customerid is empty. sktype is "3" and
		// uploadflag 1 after the upload.
		assertEquals("000001||KMH-02701001A|正常|3|1",
				row(db, "select reportid,customerid,mtbh,sbzt,sktype,uploadflag from tab_reportinfo"));
		Cursor c = db.rawQuery("select filename,imagetype,uploadflag from tab_reportfileInfo where reportid='000001' order by r_no", null);
		// Slot types in r_no order. Slot 1 is 设备铭牌 and slot 4 is 环境图.
		String[] types = { "设备铭牌", "A面", "B面", "环境图" };
		for (int slot = 1; slot <= 4; slot++) {
			assertTrue(c.moveToNext());
			// Names follow the pattern mtbh, slot number, then 14 digits, each part joined by "_"
			// and ending in .jpg. For example, KMH-02701001A_2_ followed by 14 digits is slot 2.
			assertTrue(c.getString(0), c.getString(0).matches("KMH-02701001A_" + slot + "_\\d{14}\\.jpg"));
			assertEquals(types[slot - 1], c.getString(1));
			assertEquals(1, c.getInt(2));
			assertTrue(new File(uploads, c.getString(0)).exists());
		}
		assertEquals(4, c.getCount());
		c.close();
		// doorflag and sensorflag are 1 from the two clicks, and the other flags are 0. row
		// renders null as "null", so the remaining columns were saved as empty strings.
		assertEquals("1|0|0|0|1|0|||||||||||",
				row(db, "select doorflag,lightflag,weatherflag,portalhealthflag,sensorflag,repairflag,repaircontent,remark,"
						+ "openingtimes,state,model,voltage_current,bustype,formula,firmwaredate,hardwareversion,contactproperty"
						+ " from tab_reportfileInfo2 where reportid='000001'"));
		// After report 000001, tab_reporid holds 1.
		assertEquals("1", row(db, "select reportid from tab_reporid"));
	}

	@Test
	public void editingLoadsTheReportBackAndSavesTheChange() throws Exception {
		SQLiteDatabase db = openDb();
		db.execSQL("insert into tab_reportinfo(reportid,customerid,mtbh,personnelnumber,sknumber,skdate,operatorno,makedatetime,"
				+ "remark,sbzt,sktype,uploadflag) values('000007','','KMH-02701001B','',0,'2026-01-05 10:00:00',0,"
				+ "'2026-01-05 10:00:00','灯箱不亮','异常','3',1)");
		// The photo rows are inserted out of slot order, with 环境图 first.
		for (String[] photo : new String[][] { { "e.jpg", "环境图" }, { "p.jpg", "设备铭牌" }, { "a.jpg", "A面" }, { "b.jpg", "B面" } }) {
			db.execSQL("insert into tab_reportfileInfo(reportid,filename,imagetype,remark,uploadflag) values('000007',?,?,'',1)", photo);
		}
		db.execSQL("insert into tab_reportfileInfo2(reportid,repairflag,repaircontent,remark,doorflag,lightflag,weatherflag,"
				+ "portalhealthflag,sensorflag) values('000007','1','更换灯管,维修门锁','灯箱不亮','1','0','0','0','0')");
		// the intent RecordInOut's 修改 builds for a record of sktype "3"
		Intent intent = new Intent(AppFixture.app(), ShootxjActivity.class);
		intent.putExtra("REPORTID", "000007");
		intent.putExtra("ADDFLAG", "1");
		intent.putExtra("PZTYPE", "巡检拍照");
		ShootxjActivity screen = Robolectric.buildActivity(ShootxjActivity.class, intent).setup().get();

		assertEquals("巡检拍照记录修改", AppFixture.text(screen, R.id.textView1));
		assertEquals("KMH-02701001B", AppFixture.text(screen, R.id.mMtbh));
		assertTrue(((RadioButton) screen.findViewById(R.id.mRadioButYc)).isChecked());
		assertEquals("灯箱不亮", AppFixture.text(screen, R.id.mRemark));
		assertTrue(((CheckBox) screen.findViewById(R.id.mCheckDoor)).isChecked());
		assertEquals("更换灯管,维修门锁", AppFixture.text(screen, R.id.mRepairItems));
		// Loading the report leaves Global's roomno at "1-3", the selection format openRoomlist
		// checks. In the last test, positions 1 and 3 give "2-4".
		assertEquals("1-3", ((Global) AppFixture.app()).get_roomno());

		// Door goes from 1 to 0 and light from 0 to 1. Slot 5's photo is then saved as 维修图1.
		screen.findViewById(R.id.mCheckDoor).performClick();
		screen.findViewById(R.id.mCheckLight).performClick();
		shoot(screen, R.id.iv_CameraImg5);
		saveAndWaitClose(screen);

		// Still one report row, so editing updated 000007 rather than inserting. No stub service
		// runs in this test, and the row's uploadflag is 0.
		assertEquals("1|KMH-02701001B|异常|3|0", row(db, "select count(*),mtbh,sbzt,sktype,uploadflag from tab_reportinfo"));
		assertEquals("1|0|1|1|更换灯管,维修门锁", row(db, "select count(*),doorflag,lightflag,repairflag,repaircontent from tab_reportfileInfo2"));
		Cursor c = db.rawQuery("select imagetype,filename from tab_reportfileInfo order by imagetype", null);
		String saved = "";
		while (c.moveToNext()) {
			// Replaces the 14-digit part of the new file name with T so the expected string stays
			// fixed. Sorting by imagetype fixes the order.
			saved += c.getString(0) + "=" + c.getString(1).replaceAll("\\d{14}", "T") + " ";
		}
		c.close();
		// The four seeded rows keep their files, and slot 5's photo adds a fifth row.
		assertEquals("A面=a.jpg B面=b.jpg 环境图=e.jpg 维修图1=KMH-02701001B_5_T.jpg 设备铭牌=p.jpg ", saved);
	}

	@Test
	public void repairItemsChosenInRoomlistReachTheSavedRow() throws Exception {
		SQLiteDatabase db = openDb();
		ActivityController<ShootxjActivity> controller = openFromMenu();
		ShootxjActivity screen = controller.get();
		fill(screen, R.id.mRadioButBm);
		shoot(screen, R.id.iv_CameraImg1, R.id.iv_CameraImg2, R.id.iv_CameraImg4, R.id.iv_CameraImg6);

		// With nothing chosen yet, the selection passed to Roomlist is "0".
		Roomlist room = openRoomlist(screen, "0");
		GridView grid = (GridView) room.findViewById(R.id.gd);
		for (int position : new int[] { 1, 3 }) {
			grid.performItemClick(grid.getChildAt(position), position, position);
		}
		assertEquals("已选中2项", AppFixture.text(room, R.id.tv));
		// Here bt_deselectall finishes Roomlist, yet the two picks still reach the screen after
		// resume.
		room.findViewById(R.id.bt_deselectall).performClick();
		assertTrue(room.isFinishing());
		// Pausing and resuming runs the screen's resume path, after which mRepairItems shows the
		// picks.
		controller.pause().resume();
		assertEquals("更换镇流器,更换玻璃", AppFixture.text(screen, R.id.mRepairItems));

		// opened again, Roomlist shows the choice
		room = openRoomlist(screen, "2-4");
		assertEquals("已选中2项", AppFixture.text(room, R.id.tv));
		// GridviewAdapter keeps the selection in a static map keyed by position, so only positions
		// 1 and 3 are true.
		assertEquals("[false, true, false, true, false, false]", Arrays.toString(new Object[] {
				GridviewAdapter.getIsSelected().get(0), GridviewAdapter.getIsSelected().get(1), GridviewAdapter.getIsSelected().get(2),
				GridviewAdapter.getIsSelected().get(3), GridviewAdapter.getIsSelected().get(4), GridviewAdapter.getIsSelected().get(5) }));
		room.findViewById(R.id.bt_submit).performClick();
		controller.pause().resume();

		saveAndWaitClose(screen);

		assertEquals("1|更换镇流器,更换玻璃|0|0", row(db,
				"select repairflag,repaircontent,doorflag,sensorflag from tab_reportfileInfo2 where reportid='000001'"));
	}

	/** The launcher's database with one media row for 小区名称. */
	private static SQLiteDatabase openDb() {
		SQLiteDatabase db = AppFixture.launch();
		// 1001 with side A in fill gives this media number. Side B gives 1001B, which has no row
		// here.
		db.execSQL("insert into tab_medialist(r_no,quyue,mtmc,mtbh) values(1,'西湖区','翠苑一区','KMH-02701001A')");
		return db;
	}

	/** 巡检拍照 on the main menu, and the screen it starts. */
	private static ActivityController<ShootxjActivity> openFromMenu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.button012).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ShootxjActivity.class.getName(), intent.getComponent().getClassName());
		// Returns the controller rather than the activity, so a test can pause and resume the
		// screen.
		return Robolectric.buildActivity(ShootxjActivity.class, intent).setup();
	}

	private static Roomlist openRoomlist(ShootxjActivity screen, String selection) {
		screen.findViewById(R.id.buttonRepair).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// Checks the selection string the screen hands to Roomlist before building that screen
		// from the same intent.
		assertEquals(selection, intent.getStringExtra(Roomlist.EXTRAS_ROOM_NO));
		return Robolectric.buildActivity(Roomlist.class, intent).setup().visible().get();
	}

	private static void fill(ShootxjActivity screen, int side) {
		((EditText) screen.findViewById(R.id.mMtbhInput)).setText("1001");
		screen.findViewById(side).performClick();
		screen.findViewById(R.id.mRadioButZc).performClick();
	}

	/** Taps each slot twice (the camera opens on the second tap) and plays the camera. */
	private static void shoot(ShootxjActivity screen, int... slots) throws IOException {
		for (int slot : slots) {
			screen.findViewById(slot).performClick();
			screen.findViewById(slot).performClick();
			AppFixture.takePhoto(screen);
		}
	}

	private static void saveAndWaitClose(ShootxjActivity screen) throws InterruptedException {
		screen.findViewById(R.id.buttonSave).performClick();
		ShadowLooper.idleMainLooper();
		// Confirms the save, then polls until the screen finishes, for as long as
		// AppFixture.waitFor allows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppFixture.waitFor(screen::isFinishing));
	}


	private static String row(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		assertTrue(c.moveToFirst());
		String[] values = new String[c.getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			// null is turned into the text "null", so a null column and an empty string give
			// different results.
			values[i] = c.getString(i) == null ? "null" : c.getString(i);
		}
		c.close();
		return String.join("|", values);
	}
}
