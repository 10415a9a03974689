/*
 * Shows inspection statistics that are downloaded page by page from a web service into a local
 * SQLite table and then read back for display. onCreate clears the table, shows it empty, and
 * starts MyThread, which calls WCF_Post_GetTotalInfo2 to fetch pages and insert rows while posting
 * progress text through the Handler. When the thread's final message arrives with what equal to 2,
 * the handler reloads the view with Select_Data, turns the refresh button back on and drops the
 * database reference the download took. The row with r_no 1 fills the three summary fields, and
 * rows with r_no above 1 fill the grid below a header row.
 */
package com.norvalor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Databrowsxj extends Activity implements android.view.View.OnClickListener {

	private ActionBar mActionBar;
	private GridView gridView;
	/**
	 * Backing data for the grid adapter; every Select_Data call rebuilds it, with the header
	 * labels at index 0.
	 */
	private List<Map<String, Object>> list;
	private TextView message = null;
	private int m_position = 0;
	private Button buttonfresh;
	private Button buttonBack;

	private EditText myf;
	private EditText mbyxjsl;
	private EditText mbywjsl;

	// 打开数据库
	SQLiteDatabase database;

	Global global;
	/**
	 * Service base URL, replaced in onCreate by the stored address when FileInfo returns one;
	 * request names are appended directly, so it must end with a slash.
	 */
	String Sys_Url = "http://192.168.1.104:8081/Service/";

	/**
	 * Selects the transport: 1 posts the form fields over HttpURLConnection, and 2 sends them as a
	 * query string through HttpHelper.Get; any other value leaves the first reply empty, so the
	 * loop stops at once as if on an empty page.
	 */
	int my_Wcf_Flag = 2;
	/**
	 * Previous page's normalised reply; a repeat of a non-empty page ends the download, so a
	 * server that keeps returning the same page cannot loop forever.
	 */
	String Old_Msg2 = "";
	String ss1 = "";

	/**
	 * Hold the summary row's values for the Runnable that writes them into the three fields; if
	 * several rows have r_no 1, the last one read stays.
	 */
	String ms1 = "";
	String ms2 = "";
	String ms3 = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_databrowsxj);

		mActionBar = getActionBar();
		mActionBar.setTitle("【巡检数据统计】");

		// Global is the application object; the loaded address is also stored there with
		// set_wcfurl.
		global = (Global) getApplicationContext();
		Map<String, String> map = FileInfo.getWcfAddress(this);
		if (map != null) {
			Sys_Url = map.get("WcfAddress");
			global.set_wcfurl(Sys_Url);
		}

		// 打开数据库
		database = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()
				+ "/uesrs.db", null);

		myf = (EditText) findViewById(R.id.myf);
		myf.setMovementMethod(ScrollingMovementMethod.getInstance());

		mbyxjsl = (EditText) findViewById(R.id.mbyxjsl);
		mbyxjsl.setMovementMethod(ScrollingMovementMethod.getInstance());

		mbywjsl = (EditText) findViewById(R.id.mbywjsl);
		mbywjsl.setMovementMethod(ScrollingMovementMethod.getInstance());

		gridView = (GridView) findViewById(R.id.gridView1);

		message = (TextView) findViewById(R.id.message);

		buttonfresh = (Button) findViewById(R.id.buttonfresh);
		buttonfresh.setEnabled(false);// 打开时的下载结束后可用
		buttonfresh.setOnClickListener(this);

		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setEnabled(true);
		buttonBack.setOnClickListener(this);

		// Created on the main thread, so messages sent from MyThread are handled here on the UI
		// thread; begined is set by MyThread before its first message, so text updates start only
		// once a download has begun.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (begined) {
					message.setText(msg.obj.toString());
					if (msg.what == 2) {
						// 下载结束后刷新列表，刷新按钮可用，释放下载对数据库的占用
						Select_Data();
						buttonfresh.setEnabled(true);
						// Balances the acquireReference taken before the thread started, so the
						// close in onDestroy can release the database.
						database.releaseReference();
					}

				}
			}
		};

		// 删除表
		String m_Sql = "delete from  tab_totalall1 ";
		try {
			// Clearing the table before the first query makes the screen start with an empty grid
			// rather than the last download's rows.
			database.execSQL(m_Sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Select_Data();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				for (int i = 0; i < parent.getCount(); i++) {
					if (position == i) {
						gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
					} else {
						gridView.setSelector(new ColorDrawable(Color.GREEN));
					}
				}
			}
		});

		try {
			// 收数据包
			database.acquireReference();// 下载结束前数据库不关闭
			// The thread must start after handler is assigned, because it sends messages through
			// it straight away.
			new MyThread().start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A download still running keeps its hold; the database closes when it ends.
		database.close();
	}

	/**
	 * Rebuilds the display from tab_totalall1; it must run on the UI thread because it sets the
	 * message text and the grid adapter directly, and it is called from onCreate and from the
	 * handler. Any failure is shown as a long toast instead of being thrown.
	 */
	public void Select_Data() {
		try {
			// 定义查询语句
			String sql = "";

			sql = "select * from tab_totalall1 where r_no=1 order by r_no";
			Cursor cursor = database.rawQuery(sql, null);

			// 循环数据库
			while (cursor.moveToNext()) {

				ms1 = cursor.getString(cursor.getColumnIndex("itemname"));
				ms2 = cursor.getString(cursor.getColumnIndex("times1"));
				ms3 = cursor.getString(cursor.getColumnIndex("times2"));

				// Select_Data runs on the UI thread, so runOnUiThread runs the Runnable at once,
				// before the next row overwrites ms1 to ms3.
				this.runOnUiThread(new Runnable() {
					public void run() {
						// 要更新或使用的UI内容
						myf.setText(ms1);
						mbyxjsl.setText(ms2);
						mbywjsl.setText(ms3);
					}
				});

			}
			cursor.close();

			list = new ArrayList<Map<String, Object>>();
			String s1 = "";

			// 查询数据
			if (s1.isEmpty()) {
				sql = "select * from tab_totalall1 where r_no>1 order by r_no";
			} else {
				String m_Where = " itemname like " + "'%" + s1 + "%'";
				sql = "select * from tab_totalall1 where r_no>1 and " + m_Where
						+ " order by r_no";
			}
			cursor = database.rawQuery(sql, null);

			// The count covers only rows with r_no above 1, so neither the summary row nor the
			// header row is included.
			String ss1 = "总记录数：" + cursor.getCount();
			message.setText(ss1);

			// Header row at list index 0, so the grid's first row shows the column titles and data
			// starts at index 1.
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("r_no", "序号");
			map1.put("itemname", "巡检人员");
			map1.put("times1", "巡检次数");
			map1.put("times2", "维修次数");
			map1.put("times3", "当天巡检");
			map1.put("times4", "当天维修");
			list.add(map1);

			// 循环数据库
			while (cursor.moveToNext()) {
				String mr_no;
				String mitemname;
				String mtimes1;
				String mtimes2;
				String mtimes3;
				String mtimes4;

				// The times columns were inserted as numbers; getString returns them as text, for
				// example 5 becomes "5", while r_no is read as an int and converted explicitly.
				mr_no = Integer.toString(cursor.getInt(cursor
						.getColumnIndex("r_no")));
				mitemname = cursor.getString(cursor.getColumnIndex("itemname"));
				mtimes1 = cursor.getString(cursor.getColumnIndex("times1"));
				mtimes2 = cursor.getString(cursor.getColumnIndex("times2"));
				mtimes3 = cursor.getString(cursor.getColumnIndex("times3"));
				mtimes4 = cursor.getString(cursor.getColumnIndex("times4"));

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r_no", mr_no);
				map.put("itemname", mitemname);
				map.put("times1", mtimes1);
				map.put("times2", mtimes2);
				map.put("times3", mtimes3);
				map.put("times4", mtimes4);
				list.add(map);
			}
			cursor.close();

			SimpleAdapter adapter = new SimpleAdapter(this,
					list,
					R.layout.databrows_layoutxj,
					new String[] { "r_no", "itemname", "times1", "times2",
							"times3", "times4" }, new int[] { R.id.r_no,
							R.id.itemname, R.id.times1, R.id.times2,
							R.id.times3, R.id.times4 });
			gridView = (GridView) findViewById(R.id.gridView1);
			gridView.setAdapter(adapter);
		} catch (Exception ex) {
			Toast.makeText(this.getApplicationContext(),
					" Select_Data errors:" + ex.getMessage(),
					Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}

	/**
	 * Downloads all statistics pages into tab_totalall1, asking for page m_No from 1 upward.
	 * Returns 0 when the server signals the end (an empty page, a Code/Msg reply or a repeated
	 * page) and -1 on a null reply, an IOException marker or a connection error; either way it
	 * posts a final status text through handler. It runs on MyThread because of the network calls.
	 */
	public int WCF_Post_GetTotalInfo2() {
		URL httpUrl;
		HttpURLConnection connection;
		String url;
		int m_No = 1;
		String m_Msg = "";
		boolean my_First = false;
		int result = -1;

		// Sent as SumNo on every request and never changed here.
		String my_Sum = "0";

		String s2;
		Old_Msg2 = "";

		try {

			// 删除表
			String m_Sql = "delete from  tab_totalall1 ";
			try {
				database.execSQL(m_Sql);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each pass fetches one page; my_First is never set, so only a break ends the loop.
			while (!my_First) {
				if (my_Wcf_Flag == 1) {
					url = Sys_Url + "GetTotalInfo2";
					httpUrl = new URL(url);

					connection = (HttpURLConnection) httpUrl.openConnection();
					// Both timeouts are in milliseconds; a timeout raises an IOException that
					// leaves the loop with result still -1.
					connection.setConnectTimeout(CONNECT_OUT_TIME);
					connection.setReadTimeout(CONNECT_OUT_TIME);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);

					OutputStream out = connection.getOutputStream();
					// 将参数输出到连接

					String content = "SendData=" + m_No;
					content += "&SumNo=" + my_Sum;

					out.write(content.getBytes());

					// 输出完成后刷新并关闭流
					out.flush();
					out.close();

					// 连接发起请求,处理服务器响应
					BufferedReader in = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					StringBuffer buffer = new StringBuffer();
					String s;
					while ((s = in.readLine()) != null) {
						buffer.append(s);
					}
					in.close();

					m_Msg = buffer.toString();
				} else if (my_Wcf_Flag == 2) {
					url = Sys_Url + "GetTotalInfo2?";
					url += "SendData=" + m_No;
					url += "&SumNo=" + my_Sum;
					m_Msg = HttpHelper.Get(url);
				}

				// 无数据
				if (m_Msg == null) {
					result = -1;
					break;
				}

				// 替换符号
				m_Msg = m_Msg.replace("\\", "");
				m_Msg = m_Msg.replace("[", "");
				m_Msg = m_Msg.replace("]", "");
				m_Msg = m_Msg.replace("},{", "};{");

				// 空页，结束
				if (m_Msg.isEmpty()) {
					result = 0;
					break;
				}

				// indexOf greater than 0 means the word appears after the first character; a reply
				// holding both Code and Msg is taken as the end of the data, not as rows.
				if ((m_Msg.indexOf("Code") > 0) && (m_Msg.indexOf("Msg") > 0)) {
					result = 0;
					break;
				}

				if (m_Msg.indexOf("IOException错误") > 0) {
					result = -1;
					break;
				}

				if (m_Msg.equals(Old_Msg2) && (!Old_Msg2.isEmpty())) {
					result = 0;
					break;
				} else {
					Old_Msg2 = m_Msg;
				}
				String[] temp = m_Msg.split(";");

				for (int i = 0; i < temp.length; i++) {
					String m_s = temp[i];
					// Each object is parsed and inserted on its own, so a piece that fails to
					// parse is skipped without stopping the page.
					try {
						MainActivity.Class_Totalall1 total = JSONHelper
								.parseObject(m_s,
										MainActivity.Class_Totalall1.class);

						// Numbers are concatenated unquoted; only itemname is quoted, with single
						// quotes doubled, so a'b becomes 'a''b'.
						m_Sql = "insert into tab_totalall1(r_no,itemname,times1,times2,times3,times4)values(";
						m_Sql += total.getR_No();// 序号
						m_Sql += ",'" + String.valueOf(total.getItemname()).replace("'", "''") + "'";// 巡检人员
						m_Sql += "," + total.getTimes1();// 巡检次数
						m_Sql += "," + total.getTimes2();// 维修次数
						m_Sql += "," + total.getTimes3();// 当天巡检
						m_Sql += "," + total.getTimes4();// 当天维修
						m_Sql += ")";

						try {
							database.execSQL(m_Sql);
						} catch (Exception e) {
							e.printStackTrace();
						}

						s2 = "统计信息数据,NO:" + m_No;
						Message message = new Message();
						message.obj = s2;
						// One progress message per parsed row, showing the current page number.
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				m_No++;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// This final message keeps the default what of 0, so the handler only shows the text; the
		// refresh waits for MyThread's later message.
		if (result == 0) {
			s2 = "统计信息表下载完成!";
		} else {
			s2 = "可能通讯问题，统计信息下载失败!";
		}
		Message message = new Message();
		message.obj = s2;
		handler.sendMessage(message);
		return result;
	}

	/**
	 * Written by MyThread and read by the handler; once true it stays true for the life of the
	 * activity.
	 */
	private Boolean begined = false;
	private Handler handler;

	/**
	 * Worker for one download: it posts a start text, runs WCF_Post_GetTotalInfo2, then posts what
	 * 2, which makes the handler reload the view and release the database reference.
	 */
	public class MyThread extends Thread {
		int result1 = -1;
		int result2 = -1;
		int result3 = -1;
		int result4 = -1;
		int result5 = -1;
		int result6 = -1;

		String s1 = "";

		public void run() {
			try {
				// 是否开始
				begined = true;
				Thread.sleep(1);
				Message message = new Message();
				s1 = "正在下载统计数据.....";

				message.obj = s1;
				handler.sendMessage(message);
				Thread.sleep(3);

				WCF_Post_GetTotalInfo2();

				s1 = "下载统计数据结束!";
				Message message1 = new Message();
				message1.what = 2;
				message1.obj = s1;
				handler.sendMessage(message1);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Connect and read timeout in milliseconds for the POST transport.
	 */
	int CONNECT_OUT_TIME = 2000;

	public void onClick(View v) {
		try {

			if (v.equals(buttonfresh)) {
				try {
					// One download at a time; it holds the database open until it ends.
					buttonfresh.setEnabled(false);
					database.acquireReference();
					new MyThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (v.equals(buttonBack)) {
				finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows msg in a modal dialog with one button that only dismisses it; any error while building
	 * the dialog is ignored.
	 */
	public void Display_Msg(String msg) {
		try {
			new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
					.setPositiveButton("确定", null).show();
		} catch (Exception e) {
		}
	}
}
