/*
 * Seeds four pending reports of today for personnel P01. It then launches the main menu from the
 * intent the app started and waits until the menu's start-up upload marks all four as sent to the
 * stub service. Only after that does it open 数据统计 (button05, Datatotall). Each test opens a
 * statistics screen from there and reads its GridView adapter: position 0 is a header row and
 * downloaded rows follow. The database, service and statistics screen are fields shared by setUp,
 * the tests and tearDown.
 */
package com.norvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import stub.WebService;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Rule
	public TemporaryFolder uploads = new TemporaryFolder();

	private SQLiteDatabase db;
	private WebService service;
	private Datatotall statistics;

	@Before
	public void setUp() throws Exception {
		db = AppFixture.launch();
		service = AppFixture.startService(uploads.getRoot());
		AppFixture.pointAt(service);
		// the user's reports of today: 上刊 of C001 on two media, 下刊 of C003, a 巡检 with a repair
		report("1", "C001", "KMH-02701001A", "1");
		report("2", "C001", "KMH-02701002A", "1");
		report("3", "C003", "KMH-02701003A", "2");
		report("4", "", "KMH-02701004A", "3");
		// Only report 4 has a repair row, which is why P01 shows one 维修 in the inspection
		// statistics.
		db.execSQL("insert into tab_reportfileInfo2(reportid,repairflag) values('4','1')");
		// the main menu's start-up upload sends them; its 数据统计 button opens the statistics
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
				shadowOf(AppFixture.app()).getNextStartedActivity()).setup().get();
		// The statistics would miss any report the start-up upload had not yet sent.
		assertTrue(AppFixture.waitFor(() -> AppFixture.count(db, "select count(*) from tab_reportinfo where uploadflag=0") == 0));
		statistics = open(menu, R.id.button05, Datatotall.class);
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void eachStatisticsScreenShowsTheUploadedReports() throws Exception {
		GridView grid = downloaded(open(statistics, R.id.button01, Databrows.class));
		assertEquals("客户名称|投放数量|上刊总数|当天数量", row(grid, 0, "itemname", "times0", "times1", "times2"));
		// C001 has two 上刊 reports today, on two media, so each count column reads 2.
		assertEquals("青禾乳业有限公司|2|2|2", row(grid, 1, "itemname", "times0", "times1", "times2"));
		assertEquals(7, grid.getCount());

		grid = downloaded(open(statistics, R.id.button03, Databrows.class));
		// button03 opens the same Databrows screen with a 下刊 header. C003's single 下刊 report sits
		// at position 3.
		assertEquals("下刊数量", row(grid, 0, "times1"));
		assertEquals("南山置业有限公司|1|1|1", row(grid, 3, "itemname", "times0", "times1", "times2"));

		Databrowsxj xj = open(statistics, R.id.button02, Databrowsxj.class);
		grid = downloaded(xj);
		// The month label is the current yyyy-MM, followed by the two counts as shown.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()) + "|1|7", AppFixture.text(xj, R.id.myf) + "|"
				+ AppFixture.text(xj, R.id.mbyxjsl) + "|" + AppFixture.text(xj, R.id.mbywjsl));
		assertEquals("巡检人员|巡检次数|维修次数|当天巡检|当天维修", row(grid, 0, "itemname", "times1", "times2", "times3", "times4"));
		assertEquals("P01|1|1|1|1", row(grid, 1, "itemname", "times1", "times2", "times3", "times4"));
		// The header row plus one row for P01.
		assertEquals(2, grid.getCount());
	}

	@Test
	public void searchFiltersByCustomerName() throws Exception {
		Databrows screen = open(statistics, R.id.button01, Databrows.class);
		GridView grid = downloaded(screen);
		AppFixture.search(screen, "乳业");
		// The filter keeps the header and the one matching customer.
		assertEquals(2, grid.getCount());
		assertEquals("青禾乳业有限公司", row(grid, 1, "itemname"));
	}

	// 刷新 is off while a download runs, so a second one can't run beside it, and on again when it ends
	@Test
	public void refreshIsOffWhileItsDownloadRuns() throws Exception {
		Databrows screen = open(statistics, R.id.button01, Databrows.class);
		GridView grid = downloaded(screen);
		View refresh = screen.findViewById(R.id.buttonfresh);
		assertTrue(refresh.isEnabled());
		refresh.performClick();
		// The button turns off as soon as the click starts a download and comes back on when that
		// download ends.
		assertFalse(refresh.isEnabled());
		assertTrue(AppFixture.waitFor(refresh::isEnabled));
		assertEquals(7, grid.getCount());
		// With the service stopped, a fresh screen's download fails, and 刷新 must still come back
		// on.
		service.stop();
		screen = open(statistics, R.id.button01, Databrows.class);
		assertTrue(AppFixture.waitFor(screen.findViewById(R.id.buttonfresh)::isEnabled));
	}

	// A service that answers an empty body ends the 巡检 download
	@Test
	public void emptyReplyEndsTheInspectionDownload() throws Exception {
		// A server answering every request with an empty body.
		HttpServer own = AppFixture.recordingService(new ArrayList<>(), new String[] { "" });
		try {
			Databrowsxj xj = open(statistics, R.id.button02, Databrowsxj.class);
			assertTrue(AppFixture.waitFor(xj.findViewById(R.id.buttonfresh)::isEnabled));
		} finally {
			own.stop(0);
		}
	}

	/** A pending report of today, as the photo screens save them. */
	private void report(String reportid, String customerid, String mtbh, String sktype) {
		// Both skdate and makedatetime are now, so every report counts as today's.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		db.execSQL("insert into tab_reportinfo(reportid,customerid,mtbh,personnelnumber,skdate,makedatetime,sktype,uploadflag)"
				+ " values(?,?,?,'P01',?,?,?,0)", new Object[] { reportid, customerid, mtbh, now, now, sktype });
	}

	/** Clicks the caller's button and starts the screen with the intent it builds. */
	private static <T extends Activity> T open(Activity caller, int button, Class<T> screen) {
		caller.findViewById(button).performClick();
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Checks the started intent names the expected screen before building it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the screen shows its downloaded rows under the header row, returns its grid. */
	private static GridView downloaded(Activity screen) throws Exception {
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		// More than one item means rows arrived under the header row.
		assertTrue(AppFixture.waitFor(() -> grid.getCount() > 1));
		return grid;
	}

	private static String row(GridView grid, int position, String... columns) {
		Map<?, ?> item = (Map<?, ?>) grid.getAdapter().getItem(position);
		String[] cells = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// String.valueOf turns a missing key into "null".
			cells[i] = String.valueOf(item.get(columns[i]));
		}
		return String.join("|", cells);
	}
}
