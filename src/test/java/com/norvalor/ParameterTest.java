/*
 * Drives the Parameter screen's password-guarded buttons: saving the service address, logging out,
 * clearing all data, and deleting one customer's reports. Each action opens a password dialog that
 * AppFixture.answer fills in and confirms. Today's date from AppFixture.today is accepted, while
 * another date is refused with 密码错误!. The outcome then appears in a further AlertDialog, whose
 * message answerPassword returns. The tests then read FileInfo, the Global application object, the
 * database, and the photo files under external storage.
 */
package com.norvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ParameterTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Each test starts from the database that launch returns and inserts its own rows.
		db = AppFixture.launch();
	}

	@Test
	public void saveWithDatePasswordStoresAddressAndOpensLauncher() {
		Parameter screen = open();
		((EditText) screen.findViewById(R.id.wcfaddress)).setText("http://10.0.2.2:8081/Service/");

		screen.findViewById(R.id.buttonSave).performClick();
		// The wrong password stores nothing, so getWcfAddress still returns null.
		assertEquals("密码错误!", answerPassword("20000101"));
		assertNull(FileInfo.getWcfAddress(screen));

		screen.findViewById(R.id.buttonSave).performClick();
		// The accepted password stores the address both in FileInfo and in Global, then starts
		// MainActivity.
		assertEquals("参数保存成功!", answerPassword(AppFixture.today()));
		assertEquals("http://10.0.2.2:8081/Service/", FileInfo.getWcfAddress(screen).get("WcfAddress"));
		assertEquals("http://10.0.2.2:8081/Service/", ((Global) AppFixture.app()).get_wcfurl());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logoutStoresTodaysRegistrationFlag() {
		Parameter screen = open();
		screen.findViewById(R.id.buttonZxcl).performClick();
		assertEquals("账号已注销!", answerPassword(AppFixture.today()));
		Map<String, String> info = FileInfo.getUserInfo(screen);
		// Compared with today's date formatted as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), info.get("Registrationdate"));
		assertEquals("ON", info.get("RegistrationFlag"));
	}

	@Test
	public void clearDataDeletesEveryReportPhotoRowAndFile() throws Exception {
		File a = report("1", "C001", "a.jpg");
		File b = report("2", "C002", "b.jpg");
		Parameter screen = open();
		screen.findViewById(R.id.buttonQksj).performClick();
		assertEquals("数据已清空!", answerPassword(AppFixture.today()));
		// A sum of zero means both tables are empty.
		assertEquals(0, count("tab_reportinfo") + count("tab_reportfileInfo"));
		assertFalse(a.exists() || b.exists());
	}

	// 删除 needs a chosen customer; then it deletes all of that customer's reports with their photos
	@Test
	public void deleteRemovesTheChosenCustomersReportsOnly() throws Exception {
		db.execSQL("insert into tab_customerinfo(customerid,customername) values('C001','青禾乳业'),('C002','远帆家电')");
		File a1 = report("1", "C001", "a1.jpg");
		File a2 = report("2", "C001", "a2.jpg");
		File b = report("3", "C002", "b.jpg");
		Parameter screen = open();

		screen.findViewById(R.id.buttonDelete).performClick();
		// With no customer chosen, the latest dialog is this prompt rather than the password
		// dialog.
		assertEquals("请选择输入客户名称！", message(ShadowAlertDialog.getLatestAlertDialog()));

		((Spinner) screen.findViewById(R.id.mKhmc)).setSelection(1);
		// Idling lets the selection take effect before delete is clicked.
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.buttonDelete).performClick();
		assertEquals("数据已删除!", answerPassword(AppFixture.today()));
		// Two of the three reports belong to C001, so one report and one photo row remain, both of
		// C002.
		assertEquals(1, count("tab_reportinfo"));
		assertEquals(1, count("tab_reportfileInfo"));
		assertFalse(a1.exists() || a2.exists());
		assertTrue(b.exists());
	}

	/** The Parameter screen as the main menu's 参数设置 button opens it. */
	private Parameter open() {
		// The menu is built from the next intent the application recorded as started, which launch
		// leaves for MenuActivity.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
				shadowOf(AppFixture.app()).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.button03).performClick();
		// Parameter is then built from the intent that button03 fired.
		return Robolectric.buildActivity(Parameter.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** A report of the customer with one photo row, and the photo in the camera folder. */
	private File report(String reportid, String customerid, String filename) throws Exception {
		db.execSQL("insert into tab_reportinfo(reportid,customerid,uploadflag) values(?,?,1)",
				new Object[] { reportid, customerid });
		db.execSQL("insert into tab_reportfileInfo(reportid,filename,imagetype,uploadflag) values(?,?,'A面',1)",
				new Object[] { reportid, filename });
		File file = new File(Environment.getExternalStorageDirectory(), "dcim/camera/" + filename);
		file.getParentFile().mkdirs();
		// createNewFile returns false if the file already exists, so each report is sure to get
		// its own new file.
		assertTrue(file.createNewFile());
		return file;
	}

	/** Types the password into the open password dialog, confirms, and returns the answer shown. */
	private static String answerPassword(String password) {
		AppFixture.answer(password);
		// After confirming, the latest dialog is the result dialog, not the password dialog.
		return message(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private int count(String table) {
		return AppFixture.count(db, "select count(*) from " + table);
	}
}
