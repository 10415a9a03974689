/*
 * Tests the customer list screen end to end under Robolectric. Each test takes the app database
 * from AppFixture.launch and starts a stub web service that writes into a temporary folder, then
 * opens the screen through the Parameter screen's button. After a download, search or delete, it
 * checks both the tab_customerinfo table and the GridView. Downloads complete asynchronously, so
 * download polls the status line instead of asserting at once. The grid keeps a title row at
 * position 0, so its item count is the number of stored rows plus one.
 */
package com.norvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.WebService;

@RunWith(RobolectricTestRunner.class)
public class CustomerinfoTest {

	@Rule
	public TemporaryFolder uploads = new TemporaryFolder();

	private SQLiteDatabase db;
	private WebService service;

	@Before
	public void setUp() throws Exception {
		db = AppFixture.launch();
		service = AppFixture.startService(uploads.getRoot());
		// pointAt runs before any screen opens, so every download in these tests reaches this
		// stub.
		AppFixture.pointAt(service);
	}

	@After
	public void tearDown() {
		// Each test starts its own stub, so the one from this test is shut down here.
		service.stop();
	}

	@Test
	public void downloadFillsTheListFromTheService() throws Exception {
		Customerinfo screen = open();
		download(screen, "同步数据成功!");
		// Customers new to the table are stored with ydbz '0', and the service supplies six of
		// them.
		assertEquals(6, AppFixture.count(db, "select count(*) from tab_customerinfo where ydbz='0'"));
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		// The seven items are those six customers plus the title row, whose customername cell
		// holds the column heading.
		assertEquals(7, grid.getCount());
		assertEquals("客户名称", AppFixture.cell(grid, 0, "customername"));
		assertEquals("青禾乳业有限公司", AppFixture.cell(grid, 1, "customername"));
	}

	// A known customer is updated (its ydbz kept), one whose 下刊 ended before today is removed
	@Test
	public void downloadUpdatesKnownCustomersAndRemovesExpiredOnes() throws Exception {
		// 86400000 ms is one day, so this xkrq2 date is already past whenever the test runs.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		db.execSQL("insert into tab_customerinfo(customerid,customername,xkrq2,ydbz) values('C001','旧名称','2099-01-01','1')");
		db.execSQL("insert into tab_customerinfo(customerid,customername,xkrq2,ydbz) values('C900','过期客户',?,'1')",
				new Object[] { yesterday });
		download(open(), "同步数据成功!");
		// Six rows remain: the service's six customers, with C001 among them updated in place
		// rather than added again, while the expired C900 is gone.
		assertEquals(6, AppFixture.count(db, "select count(*) from tab_customerinfo"));
		assertEquals(1, AppFixture.count(db, "select count(*) from tab_customerinfo where customerid='C001' and customername='青禾乳业有限公司' and ydbz='1'"));
		assertEquals(0, AppFixture.count(db, "select count(*) from tab_customerinfo where customerid='C900'"));
	}

	@Test
	public void downloadWithoutServiceShowsFailure() throws Exception {
		// With the stub stopped the download cannot reach it, so the failure text must appear.
		service.stop();
		download(open(), "同步数据失败!");
	}

	@Test
	public void searchMatchesIdOrName() throws Exception {
		insertCustomers();
		Customerinfo screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		// Three inserted customers plus the title row give four items; each search below leaves
		// one matching row plus the title.
		assertEquals(4, grid.getCount());
		AppFixture.search(screen, "C002");
		assertEquals(2, grid.getCount());
		assertEquals("远帆家电", AppFixture.cell(grid, 1, "customername"));
		// 置业 occurs only in the name 南山置业, so this checks matching by name, while C002 checked
		// matching by id.
		AppFixture.search(screen, "置业");
		assertEquals(2, grid.getCount());
		assertEquals("C003", AppFixture.cell(grid, 1, "customerid"));
	}

	// The date password deletes the chosen row, typed twice all rows; a wrong one deletes nothing
	@Test
	public void deleteChosenRowWithDatePassword() throws Exception {
		insertCustomers();
		Customerinfo screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		// Runs queued main-thread work first, so the grid's row views exist for getChildAt.
		ShadowLooper.idleMainLooper();
		// Position 2 is the second customer row, C002, because row 0 is the title.
		grid.performItemClick(grid.getChildAt(2), 2, 2);

		screen.findViewById(R.id.buttonDelete).performClick();
		AppFixture.answer("12345678");
		assertEquals("密码错误!", ((TextView) screen.findViewById(R.id.message)).getText().toString());
		// After the wrong password all three rows are still stored.
		assertEquals(3, AppFixture.count(db, "select count(*) from tab_customerinfo"));

		screen.findViewById(R.id.buttonDelete).performClick();
		AppFixture.answer(AppFixture.today());
		assertEquals(0, AppFixture.count(db, "select count(*) from tab_customerinfo where customerid='C002'"));
		// Three items are the two remaining customers plus the title row.
		assertEquals(3, grid.getCount());

		screen.findViewById(R.id.buttonDelete).performClick();
		AppFixture.answer(AppFixture.today() + AppFixture.today());
		assertEquals(0, AppFixture.count(db, "select count(*) from tab_customerinfo"));
		// Only the title row is left.
		assertEquals(1, grid.getCount());
	}

	/** The customer list as the Parameter screen's 客户名称 button opens it. */
	private Customerinfo open() {
		// The list is started from the intent the Parameter screen actually fired, not one built
		// here, so it opens as it does in the app.
		Parameter parameter = Robolectric.buildActivity(Parameter.class).setup().get();
		parameter.findViewById(R.id.buttonKhmc).performClick();
		return Robolectric.buildActivity(Customerinfo.class, shadowOf(parameter).getNextStartedActivity()).setup().get();
	}

	private static void download(Customerinfo screen, String result) throws Exception {
		screen.findViewById(R.id.buttonDownData).performClick();
		TextView message = (TextView) screen.findViewById(R.id.message);
		// The assertion fails if waitFor gives up before the expected text shows on the status
		// line.
		assertTrue(AppFixture.waitFor(() -> result.equals(message.getText().toString())));
	}

	private void insertCustomers() {
		// xkrq2 in 2099 keeps these rows well clear of the past-date removal that a download
		// performs.
		db.execSQL("insert into tab_customerinfo(customerid,customername,xkrq2) values"
				+ "('C001','青禾乳业','2099-01-01'),('C002','远帆家电','2099-01-01'),('C003','南山置业','2099-01-01')");
	}
}
