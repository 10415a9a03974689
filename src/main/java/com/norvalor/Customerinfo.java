/*
 * Shows customer records from a local SQLite table in a grid, filters them by a search term,
 * deletes them behind a date-based password dialog, and downloads them page by page from a web
 * service. onCreate wires the buttons, opens the database and builds the grid through
 * Select_RecordInOut, which runs again after each search, deletion and download. A download runs
 * on MyThread, which calls WCF_Post_GetCustomerInfo; that method inserts or updates each record,
 * prunes expired rows and posts text to the handler, which writes it to the message view on the UI
 * thread. The tapped row's r_no and customerid are kept in fields that single-record deletion
 * reads.
 */
package com.norvalor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Customerinfo extends ActionBarActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Opened in onCreate and used by both the UI thread and the download thread.
	 */
	SQLiteDatabase database = null;
	private Button buttonSearch, buttonDelete, buttonBack, buttonDownData;
	private EditText editSearch;
	/**
	 * Stays false until the first MyThread starts; until then the handler ignores every message.
	 */
	private Boolean begined = false;
	private TextView mymessage = null;
	Global global;
	private ActionBar mActionBar;
	private Handler handler;
	private GridView gridView;
	private List<Map<String, Object>> list;
	private WifiManager my_wifiManager;
	private DhcpInfo dhcpInfo;
	private int m_position = 0;
	/**
	 * customerid of the last tapped data row; while it is still empty, a single delete matches
	 * only rows whose customerid is ''.
	 */
	private String my_reportid = "";
	private TextView tv = null;

	/**
	 * Milliseconds, used as both the connect and the read timeout on the POST path.
	 */
	int CONNECT_OUT_TIME = 2000;
	/**
	 * Only 1 and 2 are handled; any other value leaves the reply empty, which ends the download at
	 * once and counts as success.
	 */
	int my_Wcf_Flag = 2;// WCF调用方式 1-Post 2-Get

	/**
	 * Text of the previous page, compared with the next one so that a repeated page can be found;
	 * cleared at the start of each download.
	 */
	String Old_Msg2 = "";
	String ss1 = "";
	/**
	 * Base service address; onCreate replaces it with the stored WcfAddress when one is found, and
	 * each request appends the method name to it.
	 */
	String Sys_Url = "http://192.168.1.104:8081/Service/";
	String my_SendFileName = "";
	/**
	 * r_no of the last tapped data row.
	 */
	int my_R_No=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerinfo);

		mActionBar = getActionBar();
		mActionBar.setTitle("【客户名称列表】");

		// 定义全局变量
		global = (Global) getApplicationContext();
		// 读取系统基础信息表
		Map<String, String> map = FileInfo.getWcfAddress(Customerinfo.this);
		// With no stored address, the field's default is kept and the global is left as it is.
		if (null != map) {
			Sys_Url = map.get("WcfAddress");
			global.set_wcfurl(Sys_Url);
		}
		// 设置按钮可用属性
		buttonSearch = (Button) this.findViewById(R.id.buttonSearch);
		buttonSearch.setEnabled(true);
		buttonSearch.setOnClickListener(this);

		buttonDelete = (Button) this.findViewById(R.id.buttonDelete);
		buttonDelete.setEnabled(true);
		buttonDelete.setOnClickListener(this);

		buttonBack = (Button) this.findViewById(R.id.buttonBack);
		buttonBack.setEnabled(true);
		buttonBack.setOnClickListener(this);
		
		buttonDownData = (Button) this.findViewById(R.id.buttonDownData);
		buttonDownData.setEnabled(true);
		buttonDownData.setOnClickListener(this);
		
		mymessage = (TextView) findViewById(R.id.message);

		// Created if the file does not exist yet.
		database = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()
				+ "/uesrs.db", null);

		editSearch = (EditText) findViewById(R.id.editSearch);
		editSearch.setMovementMethod(ScrollingMovementMethod.getInstance());

		// 消息处理
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Messages are dropped until MyThread sets begined, so nothing is shown before the
				// first download starts. The download's result (what == 2) reloads the grid first,
				// so the result text replaces its record count, makes 下载 usable again and lets go
				// of the download's hold on the database.
				if (begined) {
					if (msg.what == 2) {
						Select_RecordInOut();
						buttonDownData.setEnabled(true);
						database.releaseReference();
					}
					mymessage.setText(msg.obj.toString());
				}
			};
		};

		// Must come before the listener below, because Select_RecordInOut is what assigns
		// gridView.
		Select_RecordInOut();
		
		// 设置网格的点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Every index is visited, so the last iteration decides which selector colour is
				// left in place.
				for (int i = 0; i < parent.getCount(); i++) {
					if (position == i) {
						gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
						try {
									// getChildAt counts only visible children, so the position
									// minus the first visible position gives the row's view. Child
									// 0 holds r_no and child 1 holds customerid. On the header
									// row, parseInt throws on the title text, the catch swallows
									// it, and both fields keep their earlier values.
									int first = gridView
											.getFirstVisiblePosition();
									if (position > first) {
										tv = (TextView) ((ViewGroup) gridView
												.getChildAt(position - first))
												.getChildAt(0);
										my_R_No = Integer.parseInt(tv.getText()
												.toString().trim());
										tv = (TextView) ((ViewGroup) gridView
												.getChildAt(position - first))
												.getChildAt(1);
										my_reportid = tv.getText().toString()
												.trim();
									} else {
										tv = (TextView) ((ViewGroup) gridView
												.getChildAt(position - first))
												.getChildAt(0);
										my_R_No = Integer.parseInt(tv.getText()
												.toString().trim());
										tv = (TextView) ((ViewGroup) gridView
												.getChildAt(position - first))
												.getChildAt(1);
										my_reportid = tv.getText().toString()
												.trim();
									}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						gridView.setSelector(new ColorDrawable(Color.GREEN));
					}
				}
			}
		});

		my_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		dhcpInfo = my_wifiManager.getDhcpInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A download still running keeps its hold; the database closes when its result is shown.
		database.close();
	}


	//把时间戳转化为时间
	public static String timedate(String time) {
		// For example, "60" gives one minute after the epoch, shown in the device's time zone.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// time is in seconds and is multiplied by 1000 for Date. parseInt throws on a non-numeric
		// string or anything outside the int range. Output uses the device time zone.
		int i = Integer.parseInt(time);
		String times = sdr.format(new Date(i * 1000L));
		return times;
	}

	// 转义SQL字符串常量中的单引号
	private static String sqlText(Object value) {
		// Doubles each single quote so that the value can sit inside a quoted SQL literal, for
		// example O'Neil becomes O''Neil; null becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	// 删除记录
	public void Delet_RecordInOut(int In_bz) {
		// In_bz 1 empties the table; any other value deletes only the rows whose customerid equals
		// my_reportid. A failure is printed and swallowed.
		String sql;
		try {
			if (In_bz == 1) {
				sql = "delete from tab_customerinfo";
				database.execSQL(sql);
			} else {
				sql = "delete from tab_customerinfo where customerid='"
						+ sqlText(my_reportid) + "'";
				database.execSQL(sql);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 显示记录
	@SuppressWarnings("deprecation")
	public void Select_RecordInOut() {
		
		String sql;
		try {			
			//把记录读出来显示在网格中
			list = new ArrayList<Map<String, Object>>();
			// 取出客户名称在数据库中对进行查询匹配
			String s1 = editSearch.getText().toString().trim();
			// An empty term lists every row; otherwise a row matches when the term is a substring
			// of its customerid or its customername.
			if (s1.isEmpty() == true) {
				sql = "select * from tab_customerinfo order by r_no";
			} else {
				String m_Where = "(customerid like '%" + sqlText(s1) + "%'";
				m_Where = m_Where + "or customername like '%" + sqlText(s1) + "%')";
				sql = "select * from tab_customerinfo where " + m_Where
						+ " order by r_no";
			}
			Cursor cursor = database.rawQuery(sql, null);
			// 计算总记录数
			String ss1 = "总记录数：" + cursor.getCount();
			// The count leaves out the header row; a download's result text later replaces it.
			mymessage.setText(ss1);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("r_no", "序号");
			map1.put("customerid", "编号");
			map1.put("customername", "客户名称");
			map1.put("fbrq1", "上刊始日");
			map1.put("fbrq2", "上刊止日");
			list.add(map1);
			while (cursor.moveToNext()) {
				// r_no is read as an int and stored as text so that SimpleAdapter can bind it to a
				// TextView.
				String mr_no = Integer.toString(cursor.getInt(cursor
						.getColumnIndex("r_no")));
				String mcustomerid = cursor.getString(cursor
						.getColumnIndex("customerid"));
				String mcustomername = cursor.getString(cursor
						.getColumnIndex("customername"));
				String mfbrq1 = cursor.getString(cursor
						.getColumnIndex("fbrq1"));
				String mfbrq2 = cursor.getString(cursor
						.getColumnIndex("fbrq2"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r_no", mr_no);
				map.put("customerid", mcustomerid);
				map.put("customername", mcustomername);
				map.put("fbrq1", mfbrq1);
				map.put("fbrq2", mfbrq2);
				list.add(map);

			}
			// 关闭游标
			cursor.close();
			// 在网格中显示记录
			SimpleAdapter adapter = new SimpleAdapter(this, list, // 上下文,数据
					R.layout.recordcustomerinfo, // 资源,一行
					// 定义一个数组
					new String[] { "r_no", "customerid", "customername", "fbrq1",
							"fbrq2" }, new int[] { R.id.r_no, R.id.customerid,
							R.id.customername, R.id.fbrq1, R.id.fbrq2 }); // 控件名
			// Each call sets a fresh adapter, so the grid always shows the latest query.
			gridView = (GridView) findViewById(R.id.gridView1);
			gridView.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.userinfo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * The listener interfaces are implemented with no behaviour.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * 弹出密码输入框，密码正确时删除记录
	 */
	private void setMessage(String title) {
		LinearLayout lay;
		// Inflates a layout holding one text field; the typed text is checked when the confirm
		// button is pressed.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lay = (LinearLayout) inflater.inflate(R.layout.widget_wifi_pwd, null);
		dialog.setView(lay);

		final EditText pwd = (EditText) lay.findViewById(R.id.wifi_pwd_edit);
		dialog.setTitle(title);
		// 确定按钮监听
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The password comes from today's date as yyyyMMdd. If that is the eight digits X,
				// entering XX empties the table and entering X deletes the selected record; either
				// way the grid is reloaded.
				String pwdStr = pwd.getText().toString();
				final long time = System.currentTimeMillis();
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				Date d1 = new Date(time);
				String m_Pwd = format.format(d1);
				if (pwdStr.equals(m_Pwd + m_Pwd)) {
					int In_Bz = 1;
					Delet_RecordInOut(In_Bz);
					Select_RecordInOut();
				} else if (pwdStr.equals(m_Pwd)) {
					int In_Bz = 0;
					Delet_RecordInOut(In_Bz);
					Select_RecordInOut();
				} else {
					// Dialog callbacks already run on the UI thread, so this runs immediately.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mymessage.setText("密码错误!");
						}
					});
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		dialog.show();
	}

	// 按钮点击处理事件
	@Override
	public void onClick(View v) {
		try {
			// 下载数据
			if (v.equals(buttonDownData)) {
				try {
					mymessage.setVisibility(View.VISIBLE);
					// One download at a time; it holds the database open until its result is shown.
					buttonDownData.setEnabled(false);
					// The handler releases this reference when the download's what == 2 message
					// arrives.
					database.acquireReference();
					MyThread m = new MyThread();
					m.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (v.equals(buttonBack)) {
				finish();
			} else if (v.equals(buttonDelete)) {
				setMessage("记录删除");
			} else if (v.equals(buttonSearch)){
				Select_RecordInOut();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// WCF调取客户名称信息
	public int WCF_Post_GetCustomerInfo() {
		// Page number, sent as SendData and starting at 1; SumNo is always sent as "0".
		int m_No = 1;
		String m_Msg = "";
		boolean my_First = false;
		int Result=-1;
		String s2;
		String m_Sql;
		try {
			String my_Sum = "0";// 总数
			Old_Msg2 = "";
			// my_First is never set, so only a break below or an exception leaves this loop. A
			// MalformedURLException or IOException leaves Result at -1.
			while (my_First == false) {
				String path = "";
				if (my_Wcf_Flag == 1) {
					path = Sys_Url + "GetCustomerInfo";

					// WCF采取POST方式传输
					URL httpUrl = new URL(path);
					// 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
					HttpURLConnection connection = (HttpURLConnection) httpUrl
							.openConnection();
					// 设置连接超时
					connection.setConnectTimeout(CONNECT_OUT_TIME);// 2000
					connection.setReadTimeout(CONNECT_OUT_TIME);
					// 设置是否从httpUrlConnection读入，默认情况下是true;
					connection.setDoInput(true);
					// 请求方法为Post
					connection.setRequestMethod("POST");

					// The request body is form-style text, for example SendData=1&SumNo=0.
					OutputStream out = connection.getOutputStream();
					String content = "SendData=" + m_No;

					content = content + "&SumNo=" + my_Sum;
					out.write(content.getBytes());
					out.flush();
					out.close();
					// 利用BufferedReader读取输入流
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					String line = "";
					// 创建一个StringBuffer对象存储数据
					StringBuffer buffer = new StringBuffer();
					while ((line = reader.readLine()) != null) {
						buffer.append(line);
					}
					reader.close();
					m_Msg = buffer.toString();
				} else if (my_Wcf_Flag == 2) {
					path = Sys_Url + "GetCustomerInfo?";
					path = path + "SendData=" + m_No;
					path = path + "&SumNo=" + my_Sum;
					m_Msg = HttpHelper.Get(path);
				}
				// Strips backslashes and brackets and turns the "},{" between objects into "};{",
				// so that splitting on ';' yields one JSON object per record. For example,
				// [{"a":1},{"a":2}] becomes {"a":1};{"a":2}.
				m_Msg = m_Msg.replace("\\", "");
				m_Msg = m_Msg.replace("[", "");
				m_Msg = m_Msg.replace("]", "");
				m_Msg = m_Msg.replace("},{", "};{");
				// This paging loop ends only through one of these breaks or an exception. An
				// empty page or a Code/Msg reply counts as success (0). IOException text counts as
				// failure (-1). A page identical to the previous one counts as success, which
				// stops a server that keeps repeating its last page.
				if (m_Msg.isEmpty() == true) {
					Result=0;
					break;
				} else if (m_Msg.indexOf("Code") > 0
						&& m_Msg.indexOf("Msg") > 0) {
					Result=0;
					break;
				} else if (m_Msg.indexOf("IOException错误") > 0) {
					Result=-1;
					break;
				} else if (m_Msg.equals(Old_Msg2) == true
						&& Old_Msg2.isEmpty() == false) {
					Result=0;
					break;
				}
				// Kept for the repeated-page check on the next pass.
				Old_Msg2 = m_Msg;
				String[] results = m_Msg.split(";");
				for (int i = 0; i < results.length; i++) {
					String m_s = results[i];		
					
					try {
						MainActivity.Class_CustomerInfo  customer= JSONHelper.parseObject(
								m_s, MainActivity.Class_CustomerInfo.class);
						// A lookup by customerid decides between update and insert, so a
						// customerid that already exists has its row overwritten instead of
						// gaining a second row.
						m_Sql = "select * from tab_customerinfo where customerid='"
								+ sqlText(customer.getCustomerID()) + "'";
						Cursor cursor = database.rawQuery(m_Sql, null);
						boolean found = cursor.moveToNext();
						cursor.close();
						if (found) {
							m_Sql = "update tab_customerinfo set customername='";
							m_Sql = m_Sql + sqlText(customer.getCustomerName());
							m_Sql = m_Sql + "',customeraddress='";
							m_Sql = m_Sql + sqlText(customer.getCustomerAddress())+"'";
							m_Sql = m_Sql + ",telephone='";
							m_Sql = m_Sql + sqlText(customer.getTelephone())+"'";
							m_Sql = m_Sql + ",contacts='";
							m_Sql = m_Sql + sqlText(customer.getContacts())+"'";
							m_Sql = m_Sql + ",remark='";
							m_Sql = m_Sql + sqlText(customer.getRemark())+"'";
							m_Sql = m_Sql + ",fbrq1='";
							m_Sql = m_Sql + sqlText(customer.getFbrq1())+"'";
							m_Sql = m_Sql + ",fbrq2='";
							m_Sql = m_Sql + sqlText(customer.getFbrq2())+"'";
							m_Sql = m_Sql + ",xkrq1='";
							m_Sql = m_Sql + sqlText(customer.getXkrq1())+"'";
							m_Sql = m_Sql + ",xkrq2='";
							m_Sql = m_Sql + sqlText(customer.getXkrq2())+"'";
							m_Sql = m_Sql + ",ydxz='";
							m_Sql = m_Sql + sqlText(customer.getYdxz())+"'";							
							m_Sql = m_Sql + " where customerid='"
									+ sqlText(customer.getCustomerID())+"'";
						} else {
							// A new row gets ydbz '0'; the update branch above leaves ydbz
							// untouched. r_no is not supplied.
							m_Sql = "insert into tab_customerinfo(customerid,customername,customeraddress,telephone,contacts,remark,fbrq1,fbrq2,xkrq1,xkrq2,ydbz,ydxz)values(";
							m_Sql = m_Sql + "'" + sqlText(customer.getCustomerID())+"'";
							m_Sql = m_Sql + ",'" + sqlText(customer.getCustomerName())+"'";
							m_Sql = m_Sql + ",'" + sqlText(customer.getCustomerAddress())+"'";
							m_Sql = m_Sql + ",'" + sqlText(customer.getTelephone())+"'";
							m_Sql = m_Sql + ",'" + sqlText(customer.getContacts())+"'";
							m_Sql = m_Sql + ",'" + sqlText(customer.getRemark())+"'";
							m_Sql = m_Sql + ",'" + sqlText(customer.getFbrq1())+"'";
							m_Sql = m_Sql + ",'" + sqlText(customer.getFbrq2())+"'";
							m_Sql = m_Sql + ",'" + sqlText(customer.getXkrq1())+"'";								
							m_Sql = m_Sql + ",'" + sqlText(customer.getXkrq2())+"'";
							m_Sql = m_Sql + ",'0'";
							m_Sql = m_Sql + ",'" + sqlText(customer.getYdxz())+"'";
							m_Sql = m_Sql + ")";
						}
						// A failed statement skips only this record, and its progress message is
						// still sent.
						try {
							database.execSQL(m_Sql);
						} catch (Exception e) {
							e.printStackTrace();
						}						
						s2 = "客户名称信息表,NO:" + m_No;
						// Sent once per stored record, with what left at 0, so the handler only
						// shows the page number.
						Message message = new Message();
						message.obj = s2;
						handler.sendMessage(message);
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}	
				}
				m_No = m_No + 1;// 每次执行完成后，自动的进入下一页
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any Result other than 0, including the -1 left by an exception, reports failure.
		if (Result==0){
			s2 = "客户名称信息表下载完成!";
		}else{
			s2 = "可能通讯问题，客户名称信息表下载失败!";
		}
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = new Date(time);
		String m_Today = format.format(d1);
		// Runs after every download, successful or not. It removes rows whose xkrq2 sorts before
		// today in yyyy-MM-dd form; the text comparison orders correctly only for values in that
		// same fixed-width format.
		m_Sql = "delete from tab_customerinfo where xkrq2<'" + m_Today + "'";
		database.execSQL(m_Sql);
		// This message has what 0; MyThread's what == 2 message follows it and ends the download
		// on the UI side.
		Message message = new Message();
		message.obj = s2;
		handler.sendMessage(message);
		return Result;
	}
	
	// 启动线程
	public class MyThread extends Thread {
		/**
		 * Each thread is one download; start() is called once per press of the download button.
		 */
		int result1 = -1, result2 = -1, result3 = -1, result4 = -1,
				result5 = -1,result6=-1;
		String s1 = "";

		@Override
		public void run() {

			// 再处理数据
			try {
				// Set before the first message is sent, so that the handler does not drop it.
				begined = true;
				Thread.sleep(1);
				Message message = new Message();
				message.obj = "正在同步数据......";
				handler.sendMessage(message);
				Thread.sleep(3);

				// Runs on this thread and blocks it for all the paging and database work.
				result1 = WCF_Post_GetCustomerInfo();

				// Both branches send what == 2, so after any return the handler reloads the grid,
				// re-enables the download button and releases the database reference.
				if (result1 == 0) {
					s1 = "同步数据成功!";
					Message message1 = new Message();
					message1.what = 2;
					message1.obj = s1;
					handler.sendMessage(message1);
				} else {
					s1 = "同步数据失败!";
					Message message1 = new Message();
					message1.what = 2;
					message1.obj = s1;
					handler.sendMessage(message1);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}


}
