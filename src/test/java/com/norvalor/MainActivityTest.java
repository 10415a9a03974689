/*
 * Launches MainActivity once over a stored service address. It checks that the address is copied
 * into the Global application object, that MenuActivity is started, and that the launcher finishes
 * itself. It then opens uesrs.db directly to confirm that the tables and defaults were created.
 */
package com.norvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startPreparesDatabaseAndAddressThenOpensMenu() {
		Application app = RuntimeEnvironment.getApplication();
		// Saved before launch so that MainActivity finds the address when it starts.
		FileInfo.saveFileWcfAddress(app, "http://127.0.0.1:1/Service/");

		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();

		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		assertEquals("http://127.0.0.1:1/Service/", ((Global) app).get_wcfurl());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getFilesDir() + "/uesrs.db", null, 0);
		for (String table : new String[] { "tab_reportinfo", "tab_reportfileInfo", "tab_reportfileInfo2",
				"tab_customerinfo", "tab_medialist", "tab_totalall_01", "tab_totalall1", "tab_reparitem",
				"tab_parameter", "tab_reporid" }) {
			// rawQuery throws if a table is absent, so querying and closing each one checks that
			// all ten tables exist.
			db.rawQuery("select * from " + table, null).close();
		}
		// uploadflag is left out, so the read below sees the column's default, 0.
		db.execSQL("insert into tab_reportfileInfo(reportid,filename,imagetype,remark) values('1','a.jpg','A面','')");
		Cursor c = db.rawQuery("select uploadflag from tab_reportfileInfo", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		// Launch leaves a tab_reporid row for the empty personnel number, whose reportid starts at
		// 0.
		c = db.rawQuery("select reportid from tab_reporid where personnelnumber=''", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
		db.close();
	}
}
