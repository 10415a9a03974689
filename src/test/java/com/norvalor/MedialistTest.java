/*
 * Tests the media list screen the same way the customer list is tested: a stub service per test,
 * the screen opened through the Parameter screen's button, and checks on tab_medialist and the
 * GridView. Downloads are awaited by polling the status line. One test swaps in a recording server
 * to serve a malformed page and checks that only the bad record is dropped. Search covers four
 * columns, and delete covers the date-password rules. Row 0 of the grid is always the title row.
 */
package com.norvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import stub.WebService;

@RunWith(RobolectricTestRunner.class)
public class MedialistTest {

	@Rule
	public TemporaryFolder uploads = new TemporaryFolder();

	private SQLiteDatabase db;
	private WebService service;

	@Before
	public void setUp() throws Exception {
		db = AppFixture.launch();
		service = AppFixture.startService(uploads.getRoot());
		AppFixture.pointAt(service);
	}

	@After
	public void tearDown() {
		service.stop();
	}

	// New media are inserted, a known mtbh is updated in place
	@Test
	public void downloadFillsTheListFromTheService() throws Exception {
		// Seeds a row with an mtbh the service also returns, but with a different r_no, area and
		// name, to check that the row is updated rather than duplicated.
		db.execSQL("insert into tab_medialist(r_no,quyue,mtmc,mtbh) values(9,'旧区','旧小区','KMH-02701002A')");
		Medialist screen = open();
		download(screen, "同步数据成功!");
		// Eight rows: the service's eight media, with KMH-02701002A among them overwritten in
		// place.
		assertEquals(8, AppFixture.count(db, "select count(*) from tab_medialist"));
		assertEquals(1, AppFixture.count(db, "select count(*) from tab_medialist where mtbh='KMH-02701002A' and mtmc='文鼎苑' and r_no=3"));
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		// Nine items are the eight media plus the title row, whose mtbh cell holds the column
		// heading.
		assertEquals(9, grid.getCount());
		assertEquals("媒体编号", AppFixture.cell(grid, 0, "mtbh"));
		assertEquals("KMH-02701001A", AppFixture.cell(grid, 1, "mtbh"));
	}

	@Test
	public void downloadWithoutServiceShowsFailure() throws Exception {
		service.stop();
		download(open(), "同步数据失败!");
	}

	// A record that fails to parse is skipped with a toast; the rest of the page is stored
	@Test
	public void downloadSkipsARecordThatFailsToParse() throws Exception {
		// The download goes to this server, which answers with one page of two records; the second
		// carries a non-numeric R_No.
		HttpServer own = AppFixture.recordingService(new ArrayList<>(),
				new String[] { "[{\"R_No\":1,\"Mtbh\":\"KMH-02709001A\"},{\"R_No\":\"x\"}]" });
		try {
			download(open(), "同步数据成功!");
		} finally {
			// Stopped in finally, so a failed wait does not leave the server running.
			own.stop(0);
		}
		// group_concat over a single row is that row's mtbh alone, so this proves only the first
		// record was stored.
		assertEquals("KMH-02709001A", AppFixture.value(db, "select group_concat(mtbh) from tab_medialist"));
		// The toast is the only trace the skipped record leaves.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error002:"));
	}

	// 区域, 小区名称, 媒体编号 and 所在地点 are each searched
	@Test
	public void searchMatchesAreaNameNumberOrPlace() throws Exception {
		insertMedia();
		Medialist screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		// Each pair is a search term and the mtbh expected at row 1: 拱墅 hits the area 拱墅区, 文鼎 the
		// name 文鼎苑, 1004 the number KMH-02701004A, and 车库 the place 地下车库入口.
		String[][] cases = { { "拱墅", "KMH-02701003A" }, { "文鼎", "KMH-02701002A" }, { "1004", "KMH-02701004A" },
				{ "车库", "KMH-02701004A" } };
		for (String[] c : cases) {
			AppFixture.search(screen, c[0]);
			// The term doubles as the failure message; two items mean one match plus the title
			// row.
			assertEquals(c[0], 2, grid.getCount());
			assertEquals(c[1], AppFixture.cell(grid, 1, "mtbh"));
		}
	}

	// The date password deletes the chosen medium, typed twice all media; a wrong one deletes nothing
	@Test
	public void deleteChosenRowWithDatePassword() throws Exception {
		insertMedia();
		Medialist screen = open();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		ShadowLooper.idleMainLooper();
		// Position 2 is the second inserted medium, KMH-02701003A, because row 0 is the title.
		grid.performItemClick(grid.getChildAt(2), 2, 2);

		screen.findViewById(R.id.buttonDelete).performClick();
		AppFixture.answer("12345678");
		assertEquals("密码错误!", ((TextView) screen.findViewById(R.id.message)).getText().toString());
		assertEquals(3, AppFixture.count(db, "select count(*) from tab_medialist"));

		screen.findViewById(R.id.buttonDelete).performClick();
		AppFixture.answer(AppFixture.today());
		assertEquals(0, AppFixture.count(db, "select count(*) from tab_medialist where mtbh='KMH-02701003A'"));
		// Three items are the two remaining media plus the title row.
		assertEquals(3, grid.getCount());

		screen.findViewById(R.id.buttonDelete).performClick();
		AppFixture.answer(AppFixture.today() + AppFixture.today());
		assertEquals(0, AppFixture.count(db, "select count(*) from tab_medialist"));
		// Only the title row is left.
		assertEquals(1, grid.getCount());
	}

	/** The media list as the Parameter screen's 媒体数据 button opens it. */
	private Medialist open() {
		Parameter parameter = Robolectric.buildActivity(Parameter.class).setup().get();
		parameter.findViewById(R.id.buttonMtsj).performClick();
		// Built from the intent the Parameter screen actually fired, so the list opens as it does
		// in the app.
		return Robolectric.buildActivity(Medialist.class, shadowOf(parameter).getNextStartedActivity()).setup().get();
	}

	private static void download(Medialist screen, String result) throws Exception {
		screen.findViewById(R.id.buttonDownData).performClick();
		TextView message = (TextView) screen.findViewById(R.id.message);
		assertTrue(AppFixture.waitFor(() -> result.equals(message.getText().toString())));
	}

	private void insertMedia() {
		// Every searched column gets a distinct value in each row, so each search term can match
		// only one medium.
		db.execSQL("insert into tab_medialist(r_no,quyue,mtmc,mtbh,szdd) values"
				+ "(1,'西湖区','文鼎苑','KMH-02701002A','南门岗亭旁'),(2,'拱墅区','和睦新村','KMH-02701003A','12幢单元门口'),"
				+ "(3,'上城区','近江家园','KMH-02701004A','地下车库入口')");
	}
}
