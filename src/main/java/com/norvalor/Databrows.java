/*
 * Shows per-customer totals from the local SQLite table tab_totalall_01 in a grid, and refills
 * that table from a web service on a background thread. onCreate picks the 上刊 or 下刊 mode from the
 * intent extra, empties the table, shows the empty grid and starts MyThread. MyThread calls
 * WCF_Post_GetTotalInfo1, which fetches numbered pages, inserts each parsed row and posts progress
 * text to the handler. Its final what == 2 message makes the handler re-run Select_Data. The
 * database field is shared by the UI thread and the worker, and each download is bracketed by
 * acquireReference and releaseReference.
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

public class Databrows extends Activity implements View.OnClickListener {
	SQLiteDatabase database;
	Global global;
	private GridView gridView;	
	private List<Map<String, Object>> list;
	private EditText editSearch;
	private Button buttonSearch;
	private Button buttonfresh;
	private Button buttonBack;
	private TextView message = null;
	private int m_position = 0;
	String Sys_Url="http://192.168.1.104:8081/Service/";			
	/**
	 * Written by the worker thread and read by the handler on the UI thread.
	 */
	private Boolean begined = false;
	/**
	 * 1 sends a POST through HttpURLConnection and 2 sends a GET through HttpHelper; with any
	 * other value the response stays empty and the download ends at once with flag 0.
	 */
	int my_Wcf_Flag=2;
	/**
	 * Body of the previous page, kept so that a server repeating the same page ends the paging
	 * loop.
	 */
	String Old_Msg2="";
	String ss1="";
	private Handler handler;
	/**
	 * Milliseconds; used as both the connect timeout and the read timeout, and only on the POST
	 * path.
	 */
	int CONNECT_OUT_TIME=2000;
	public static final String EXTRAS_ITEM_NO = "ITEM_NO"; 
	String mITEM_NO ="";
	private ActionBar mActionBar;
	/**
	 * Sent to the service as In_bz; "1" for 上刊 mode and "2" otherwise.
	 */
	String my_In_Bz="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_databrows);
		mActionBar = getActionBar();		
		// The caller must supply ITEM_NO; any value other than "1" selects the 下刊 mode.
		mITEM_NO = getIntent().getStringExtra(EXTRAS_ITEM_NO);
		if(mITEM_NO.equals("1"))
		{
			mActionBar.setTitle("【上刊数据统计】");
			my_In_Bz="1";
		}else{
			mActionBar.setTitle("【下刊数据统计】");
			my_In_Bz="2";
		}

		global = (Global) getApplicationContext();
	    // Service method names are appended straight to this base, so a configured address must
	    // end with "/".
	    Map<String, String> mm = FileInfo.getWcfAddress(Databrows.this);	     
	    if (mm != null) 
	    { 
	    	  Sys_Url=mm.get("WcfAddress");
	    	  global.set_wcfurl(Sys_Url);
	    }
		database = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString() + "/uesrs.db", null);// 打开数据库
		editSearch = (EditText) findViewById(R.id.editSearch);
		editSearch.setMovementMethod(ScrollingMovementMethod.getInstance());	
        message = (TextView) findViewById(R.id.message);
		buttonSearch = (Button) findViewById(R.id.buttonSearch);
		buttonSearch.setEnabled(true);
		buttonSearch.setOnClickListener(this);	
		buttonfresh = (Button) findViewById(R.id.buttonfresh);
		buttonfresh.setEnabled(false);// 打开时的下载结束后可用
		buttonfresh.setOnClickListener(this);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setEnabled(true);
		buttonBack.setOnClickListener(this);	
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages are ignored until MyThread.run sets begined. Only the final message
				// (what == 2) reloads the grid, makes 刷新 usable again and lets go of the
				// download's hold on the database; per-row progress messages only update the text.
				if (begined) {
					message.setText(msg.obj.toString());
					if(msg.what==2)
					{	
						Select_Data();//显示数据库信息
						buttonfresh.setEnabled(true);
						database.releaseReference();
					}
				}
			}
		};
		// Emptied on every open, so the grid shows only the header row until the first download
		// finishes; a failure here is only printed.
		String m_Sql = "delete from  tab_totalall_01 ";
		try {
			database.execSQL(m_Sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Select_Data must run before the listener is attached, because it is what assigns
		// gridView. If it fails before reaching findViewById, gridView stays null and the next
		// statement fails.
		Select_Data();//显示数据库信息	
		
		// After the loop the selector depends only on whether the tapped item is the last one:
		// with 5 items, tapping position 4 leaves it transparent and tapping position 2 leaves it
		// green.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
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
			database.acquireReference();// 下载结束前数据库不关闭
			MyThread T = new MyThread();  // 建立 Thread 实例
			T.start();        // 执行 Thread  
		}catch (Exception e) {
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
	 * Rebuilds the whole list on each call and reassigns gridView. Row 0 is always the header of
	 * column titles, so data rows start at position 1.
	 */
	public void Select_Data() 
	{
		try{
			list = new ArrayList<Map<String, Object>>();					
			String s1 = editSearch.getText().toString().trim();
			String sql="";
			String[] args = null;
			// An empty box lists every row; "abc" runs the query with itemname like '%abc%'. The
			// text is bound as an argument, not pasted into the SQL.
			if (s1.isEmpty()){ 		
				sql = "select * from tab_totalall_01 order by r_no";
			}else{
				String m_Where=" itemname like ?";
				sql = "select * from tab_totalall_01 where "+m_Where+" order by r_no";		
				args = new String[] { "%" + s1 + "%" };
			}
			Cursor cursor = database.rawQuery(sql,args);
			String my_Msg="";
			Map<String, Object> map1 = new HashMap<String, Object>();
			if(mITEM_NO.equals("1")){
				 my_Msg="总记录数："+cursor.getCount()+"，上刊总数是指当月的数量。";
				 map1.put("r_no","序号"); 				 
				 map1.put("itemname", "客户名称");
				 map1.put("times0", "投放数量");
				 map1.put("times1", "上刊总数");
				 map1.put("times2", "当天数量");
			}else{
				 my_Msg="总记录数："+cursor.getCount()+"，下刊总数是指当月的数量。";
				 map1.put("r_no","序号"); 				 
				 map1.put("itemname", "客户名称");
				 map1.put("times0", "投放数量");
				 map1.put("times1", "下刊数量");
				 map1.put("times2", "当天数量");
			}
			// The count comes from the cursor, so it excludes the header row.
			message.setText(my_Msg);	
			list.add(map1);			
			while (cursor.moveToNext()) {
				//返回当前游标所指的行的r_no列的值
				String mr_no = Integer.toString(cursor.getInt(cursor
						.getColumnIndex("r_no")));
			    //返回当前游标所指的行的itemname列的值，即客户名称
				String mitemname = cursor.getString(cursor
						.getColumnIndex("itemname"));
				String mtimes0 = cursor.getString(cursor
						.getColumnIndex("times0"));
				String mtimes1 = cursor.getString(cursor
						.getColumnIndex("times1"));
				String mtimes2 = cursor.getString(cursor
						.getColumnIndex("times2"));
				//将一行数据变成map类型的数据
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r_no",mr_no);    //序号
				map.put("itemname", mitemname);
				map.put("times0", mtimes0);
				map.put("times1", mtimes1);
				map.put("times2", mtimes2);
				list.add(map);
			}
			cursor.close();
						
			// Each key in the from-array is bound to the view id at the same index in the
			// to-array.
			SimpleAdapter listAdapter = new SimpleAdapter(this,
					list, R.layout.databrows_layout, new String[] {
							"r_no", "itemname", "times0","times1","times2"}, new int[] {
							R.id.r_no, R.id.itemname,R.id.times0,R.id.times1,R.id.times2});				

			gridView = (GridView) findViewById(R.id.gridView1);
			gridView.setAdapter(listAdapter);
			
		}catch (Exception e) {
			Toast.makeText(getApplicationContext(), " Select_Data errors:" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	/**
	 * Fetches numbered pages starting at SendData=1 until an end condition is met, and returns 0
	 * when it ends normally and -1 on failure. SumNo is always sent as "0".
	 */
	public int WCF_Post_GetTotalInfo1() {
		int m_No=1;
		boolean my_First=false;
		int my_Flag = -1;
		String m_Sql = "";
		String s2 = "";
		try {
			String my_Sum="0";
			Old_Msg2="";

			// Cleared again so that a refresh replaces the rows instead of adding to them.
			m_Sql = "delete from  tab_totalall_01 ";
			try {// 存入数据库
				database.execSQL(m_Sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// my_First is never changed, so the loop ends only through one of the breaks below or
			// an exception reaching the outer catch.
			while(my_First==false)
			{
					String m_Msg="";
					String ss="";
					if(my_Wcf_Flag==1)//HttpURLConnection
					{
						ss = Sys_Url + "GetTotalInfo1";
						URL u = new URL(ss);
						HttpURLConnection connection = (HttpURLConnection) u
								.openConnection();
						connection.setConnectTimeout(CONNECT_OUT_TIME);
						connection.setReadTimeout(CONNECT_OUT_TIME);
						connection.setRequestMethod("POST");	
						connection.setDoInput(true);	
						// 获取输出流
						OutputStream out = connection.getOutputStream();
						String content ="";
				        //把参数放入请求里面
						content = "SendData=" + m_No;
						content+="&SumNo="+my_Sum;
						content+="&In_bz="+my_In_Bz;
						out.write(content.getBytes());// 开始写入
						out.flush();
						out.close();// 提交后，关闭流
						//获取响应流
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						StringBuffer buf = new StringBuffer();
						while (true) {
							String input = reader.readLine();
							if (input != null) {
								buf.append(input);
							} else {
								reader.close();
								break;
							}
						}
						m_Msg=buf.toString();
					}else if(my_Wcf_Flag==2){//HttpHelper
						ss = Sys_Url + "GetTotalInfo1?";
						ss+="SendData="+m_No;
						ss+="&SumNo="+my_Sum;
						m_Msg= HttpHelper.Get(ss+"&In_bz="+my_In_Bz);
					} 
					// Strips backslashes and brackets and turns "},{" into "};{", so
					// [{"a":1},{"a":2}] becomes {"a":1};{"a":2} and the split on ";" yields one
					// object per element.
					m_Msg=m_Msg.replace("\\","");
					m_Msg=m_Msg.replace("[","");
					m_Msg=m_Msg.replace("]","");
					m_Msg=m_Msg.replace("},{","};{");
					if(m_Msg.isEmpty()){
						my_Flag = 0;
						break;						
					}else if(m_Msg.indexOf("Code")>0 && m_Msg.indexOf("Msg")>0)
					{
						my_Flag = 0;
						break;
					}else if (m_Msg.indexOf("IOException错误")>0){
						my_Flag = -1;
						break;
					}else if (m_Msg.equals(Old_Msg2) && !Old_Msg2.isEmpty()) {//与上一页相同，结束
						my_Flag =0;
						break;
					} else {
						Old_Msg2 = m_Msg;
						String[] s = m_Msg.split(";");
						for (int i = 0; i < s.length; i++) {
							String m_s = s[i];
							try {
								// A piece that fails to parse is skipped without stopping the rest
								// of the page.
								MainActivity.Class_Totalall1 total = JSONHelper.parseObject(m_s, MainActivity.Class_Totalall1.class);
								m_Sql = "insert into tab_totalall_01(r_no,itemname,times0,times1,times2,times3,times4)values(";
								m_Sql += "?";				 
								m_Sql += ",?";
								m_Sql += ",?";
								m_Sql += ",?";
								m_Sql += ",?";
								m_Sql += ",?";
								m_Sql += ",?";
								m_Sql += ")";
								try {// 存入数据库
									// A failed insert is only printed, and the progress message
									// below is still sent for that row.
									database.execSQL(m_Sql, new Object[] { total.getR_No(),
											String.valueOf(total.getItemname()),
											total.getTimes0(),
											total.getTimes1(),
											total.getTimes2(),
											total.getTimes3(),
											total.getTimes4() });
								} catch (Exception e) {
									e.printStackTrace();
								}
								s2 = "统计信息数据,NO:" + m_No;
								// what defaults to 0, so the handler only shows this text and does
								// not reload the grid.
								Message message = new Message();
								message.obj = s2;
								handler.sendMessage(message);		
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						}
					}
				m_No=m_No+1;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(my_Flag==0){
			s2 = "统计信息表下载完成!";
		}else{
			s2 = "可能通讯问题，统计信息下载失败!";
		}			
		// Sent with what 0; MyThread then sends the what == 2 message, whose text replaces this
		// one on screen.
		Message message = new Message();
		message.obj = s2;
		handler.sendMessage(message);	
		
		return my_Flag;
	}
	/**
	 * Buttons are told apart by identity, and any exception thrown by a handler is swallowed.
	 */
	public void onClick(View v) {
		try{
			if (v.equals(buttonSearch)) {  
				  Select_Data();
			 }
			 if (v.equals(buttonfresh)) {  
				 try {
						// One download at a time; it holds the database open until it ends.
						buttonfresh.setEnabled(false);
						// Must come before start(): the handler's what == 2 branch releases this
						// reference when the download ends.
						database.acquireReference();
						MyThread T = new MyThread();  // 建立 Thread 实例
						T.start();        // 执行 Thread  
					}catch (Exception e) {
						 e.printStackTrace();
					}
			 }
			 if (v.equals(buttonBack)) {  
				Databrows.this.finish();
		     }
		}catch (Exception e) {
		}
	}
	/**
	 * Shows a modal dialog whose single 确定 button only dismisses it, because its listener is null.
	 */
	public void Display_Msg(String msg) {
		try{
			new AlertDialog.Builder(Databrows.this).setTitle(
					"提示").setMessage(msg).setPositiveButton("确定",  
	  		         null).show();
		}catch (Exception e) {
		}
	}
	public class MyThread extends Thread
    {
    	String s1="";
    	int result1=-1;
    	int result2=-1;
    	int result3=-1;
    	int result4=-1;
    	int result5=-1;
    	int result6=-1;

		@Override
    	public void run() {
    		try {				
    			 // Set before the first message is sent, so the handler accepts every message of
    			 // this run.
    			 begined = true;
    			 Thread.sleep(1);// 毫秒
    			 Message message = new Message();
    	    	 message.obj = "正在下载统计数据.....";
    	    	 handler.sendMessage(message);		
    	    	 Thread.sleep(3);// 毫秒
    	    	 // The return value is not checked, so the grid is reloaded whether the download
    	    	 // succeeded or failed.
    	    	 WCF_Post_GetTotalInfo1();
    	    	 s1 ="下载统计数据结束!";
    	    	 Message message1 = new Message();
    	    	 // what == 2 is the signal the handler uses to reload the grid, re-enable 刷新 and
    	    	 // release the database.
    	    	 message1.what = 2;
    	    	 message1.obj = s1;
    	    	 handler.sendMessage(message1);		
 		    } catch (InterruptedException e) { // 捕捉异常
 		    	e.printStackTrace();
 		    }
    	}
    }
}
