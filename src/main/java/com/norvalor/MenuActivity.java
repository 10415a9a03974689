/*
 * Drives the main menu: it opens the local SQLite store, shows sync progress on a status line, and
 * starts screens from the menu buttons. On start, MyThread1 runs WCF_Post_RecordInOut, which posts
 * each not-yet-uploaded report row as JSON, with its two child tables, to the service at Sys_Url.
 * When Check_UnLoadFile finds pending photo rows, MyThread2 runs WCF_Post_UnLoadFile alongside it,
 * which sends each photo file through toUploadFile or toUploadFileXj. Both workers share the
 * database, the begined flag and the handler, and they report progress only by sending Message
 * objects to that handler. A row is marked uploadflag=1 only after its upload succeeds, so unsent
 * rows are picked up again on a later start.
 */
package com.norvalor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Intent extra keys read in onCreate into mDeviceName and mDeviceAddress.
	 */
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	private static final int REQUEST_CODE_CAPTURE_CAMERA = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private static final int REQUEST_CODE_PICK_IMAGE = 2;
	private ActionBar mActionBar;
	private Button button01;
	private Button button011;
	private Button button012;
	private Button button02;
	private Button button03;
	private Button button04;
	private Button button05;
	
	/**
	 * One connection opened in onCreate and used from the UI thread and both worker threads; every
	 * query and update in this class goes through it.
	 */
	SQLiteDatabase database;
	/**
	 * The application object, cast from getApplicationContext; it supplies the service base URL
	 * and the login password.
	 */
	Global global;
	private Handler handler;
	/**
	 * Status line that the handler rewrites with each progress text.
	 */
	private TextView message = null;
	String mDeviceName = "";
	String mDeviceAddress = "";
	/**
	 * Run flag shared by the UI thread and both workers: each worker loop stops at its next check
	 * once it reads false, and the handler shows texts only while it is true.
	 */
	private Boolean begined = false;
	/**
	 * Default base URL; onCreate overwrites it with global.get_wcfurl() before any request is
	 * built, and every endpoint name is appended directly to it.
	 */
	String Sys_Url = "http://192.168.1.155/AA1/Service.svc/"; 
	public int my_Wcf_Flag = 2;    //  0:不作...   1: 调用 WCF 通讯     2:调用 webApi  通讯
	/**
	 * Connect and read timeout, in milliseconds, for the HttpURLConnection requests made when
	 * my_Wcf_Flag is 1.
	 */
	int CONNECT_OUT_TIME = 2000;
	/**
	 * Whole seconds the last file POST took; each upload resets it to 0 before it starts.
	 */
	int requestTime = 0;
	String TAG = "AA";
	String UPLOAD_SERVER_ERROR_CODE = "";
	/**
	 * The last page text returned by WCF_Post_GetFile; an identical non-empty page ends that
	 * download loop.
	 */
	String Old_Msg2 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		 // The title is set even though the bar is hidden on the next line, so it only shows if
		 // the bar is shown again.
		 mActionBar = getActionBar();
		 mActionBar.setTitle("【主菜单】");
		 
		 mActionBar.hide();

		  		// Both extras may be absent, in which case the fields become null.
		  		Intent intent =getIntent();
		  		mDeviceName =intent.getStringExtra(EXTRAS_DEVICE_NAME);
		  		mDeviceAddress =intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		  		 
		  		// Each button gets this activity as its listener, and onClick tells them apart by
		  		// comparing views.
		  		button01 = (Button) findViewById(R.id.button01);
		  		button01.setEnabled(true);
		  		button01.setOnClickListener(this);
				
		  		button011 = (Button) findViewById(R.id.button011);
		  		button011.setEnabled(true);
		  		button011.setOnClickListener(this);
		  		
		  		button012 = (Button) findViewById(R.id.button012);
		  		button012.setEnabled(true);
		  		button012.setOnClickListener(this);
				
		  		button02 = (Button) findViewById(R.id.button02);
		  		button02.setEnabled(true);
		  		button02.setOnClickListener(this);
		  		
		   		button03 = (Button) findViewById(R.id.button03);
		   		button03.setEnabled(true);
		   		button03.setOnClickListener(this);
		  		
		   		button04 = (Button) findViewById(R.id.button04);
		   		button04.setEnabled(true);
		   		button04.setOnClickListener(this);
		   		
				 
		   		button05 = (Button) findViewById(R.id.button05);
		   		button05.setEnabled(true);
		   		button05.setOnClickListener(this);
		 
	 
		   		// Opens the database file in the app's private files directory, creating it if it
		   		// does not exist; the tables queried below are expected to already exist in it.
		   		database =SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()+"/uesrs.db", null);
		   		message = (TextView) findViewById(R.id.TextView01);
		   		
				global = (Global) getApplicationContext();
				// Must run before either worker starts, because every request URL is built from
				// Sys_Url.
				Sys_Url=global.get_wcfurl();
		  
				
				// The handler is created here, on the main thread, so handleMessage runs on the UI
				// thread and may touch the TextView; it must exist before the threads start, since
				// each worker sends a message as its first step.
				handler = new Handler(){
					@Override
					public void handleMessage(Message msg){  
						super.handleMessage(msg);  
					
						// Texts only reach the screen while begined is true. A text containing
						// "完成" with what 2 or 3 clears begined. The worker loops read that same
						// flag and stop at their next check, so the record step's what 1 leaves it
						// set: a file upload running beside it goes on.
						if (begined) {
							String ss1 = msg.obj.toString();
							message.setText(ss1);
							
							if (ss1.indexOf("完成") > 0) {
								if (msg.what == 2)
									begined=false;
								
								if (msg.what == 3)
									begined=false;
							}
							
						}
						
					}  
					  
				};  
				
				// The record upload always starts, even when the table holds nothing to send; in
				// that case it ends with an empty status text.
				try {
					begined = true; // 调用 WCF 同步数据
							
					MyThread1 thread1;
					thread1 =new MyThread1();
					thread1.start();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 判断是否有需要上传的图片
				int bk = Check_UnLoadFile(0);
				// The photo upload only starts when at least one row has a file name and
				// uploadflag 0; passing 0 suppresses the exit warning dialog.
				if (bk > 0) {
					try {
						begined = true;
						
						MyThread2 thread2;
						thread2 =new MyThread2();
						thread2.start();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				
	}

	
	/**
	 * Runs the record upload off the UI thread; the blocking HTTP calls in WCF_Post_RecordInOut
	 * cannot run on the main thread.
	 */
	public class MyThread1 extends  Thread {
		public void run(){
		   try { 
			   // An interrupt during this short sleep skips the upload entirely, because the call
			   // sits in the same try block.
			   Thread.sleep(1);    // 推迟0.001秒调用 
				begined = true;
				WCF_Post_RecordInOut();   // 调用 WCF 同步数据
			} catch (InterruptedException e) { 
				e.printStackTrace(); 
			} 
		}
	}
	
	/**
	 * Runs WCF_Post_UnLoadFile off the UI thread; it is started from onCreate and from the
	 * password dialog in setMessage, and each start creates a new thread.
	 */
	public class MyThread2 extends  Thread {
		public void run() {
		   try { 
			   Thread.sleep(1);    // 推迟0.001秒调用 
				begined = true;
				WCF_Post_UnLoadFile();    //判断是否有需要上传的图片
			} catch (InterruptedException e) { 
				e.printStackTrace(); 
			} 
		}
	}
	
	
	@Override
	public void onClick(View v) {

		// The three shooting buttons open their screen with PZTYPE set to the capture kind, an
		// empty REPORTID and ADDFLAG "0"; the other buttons start their screen with no extras.
		if (v.equals(button01)) {
			Intent intent  = new Intent();
			intent.putExtra("PZTYPE","上刊");
			intent.putExtra("REPORTID","");
			intent.putExtra("ADDFLAG","0");
			intent.setClass(MenuActivity.this,ShootActivity.class);
			startActivity(intent);
		}
		
		if (v.equals(button011)) {
			Intent intent  = new Intent();
			intent.putExtra("PZTYPE","下刊");
			intent.putExtra("REPORTID","");
			intent.putExtra("ADDFLAG","0");
			intent.setClass(MenuActivity.this,ShootActivity.class);
			startActivity(intent);
		}
		
		
		if (v.equals(button012)) {
			Intent intent  = new Intent();
			intent.putExtra("PZTYPE","巡检拍照");
			intent.putExtra("REPORTID","");
			intent.putExtra("ADDFLAG","0");
			intent.setClass(MenuActivity.this,ShootxjActivity.class);
			startActivity(intent);
		}
		
		if (v.equals(button02)) {
			Intent intent  = new Intent();
			intent.setClass(MenuActivity.this,RecordInOut.class);
			startActivity(intent);
		}
		
		if (v.equals(button03)) {
			Intent intent  = new Intent();
			intent.setClass(MenuActivity.this,Parameter.class);
			startActivity(intent);
		}

		 
		
		
		if (v.equals(button05)) {
			Intent intent  = new Intent();
			intent.setClass(MenuActivity.this,Datatotall.class);
			startActivity(intent);
		}
		
		if (v.equals(button04)) {
			
			// 判断是否有需要上传的图片; if any, the warning's 确定 closes the menu
			int bk = Check_UnLoadFile(1);

			// A count of 0 means nothing is pending, and -1 means the count query failed; in both
			// cases the menu closes at once without a warning.
			if (bk <= 0)
				finish();
			
		}
		
		 
	}

		// 同步抓拍记录
		public int WCF_Post_RecordInOut() {
			// result starts at -1, so an empty table, with visitedCount still 0, ends in an empty
			// final status text rather than a success or failure text.
			String sql = "";
			int result = -1;

			int visitedCount = 0;
			String m_Msg = "";
	
			
			try {
				
				// First text shown; because onCreate set begined before starting the thread, the
				// handler displays it.
				Message message = new Message();
				message.obj = "正在上传数据......";
				handler.sendMessage(message);

				// Rows are sent in r_no order, and only those still marked uploadflag=0.
				sql = "select * from tab_reportinfo where uploadflag=0 order by r_no";
				Cursor cursor = database.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					visitedCount = visitedCount + 1;
					// visitedCount is incremented before the begined check, so a record that stops
					// the loop is still counted as visited.
					if (begined == false)
						break;

					MainActivity.Class_ReportInfo user= new MainActivity.Class_ReportInfo();  
					List<MainActivity.Class_ReportFileInfo> my_ReportFileInfo = new ArrayList<MainActivity.Class_ReportFileInfo>();
					List<MainActivity.Class_ReportFileInfo2> my_ReportFileInfo2 = new ArrayList<MainActivity.Class_ReportFileInfo2>();
	
					// The numeric r_no is used for the update statement and the status text; the
					// string copy goes into the JSON.
					int m_R_No = cursor.getInt(cursor.getColumnIndex("r_no"));
					
					String my_R_No =  cursor.getString(cursor.getColumnIndex("r_no"));
					String my_ReportID =  cursor.getString(cursor.getColumnIndex("reportid"));

					// Each nullable column is read as "" when null, so the JSON never carries a
					// null for these fields.
					String my_CustomerID ="";
					if (cursor.getString(cursor.getColumnIndex("customerid")) == null) {
						my_CustomerID = "";
					}else {
						my_CustomerID =  cursor.getString(cursor.getColumnIndex("customerid"));
					}
					
					
					
					String my_mtbh ="";
					if (cursor.getString(cursor.getColumnIndex("mtbh")) == null) {
						my_mtbh = "";
					}else {
						my_mtbh =  cursor.getString(cursor.getColumnIndex("mtbh"));
					}
 
					String my_PersonnelNumber ="";
					if (cursor.getString(cursor.getColumnIndex("personnelnumber")) == null) {
						my_PersonnelNumber = "";
					}else {
						my_PersonnelNumber =  cursor.getString(cursor.getColumnIndex("personnelnumber"));
					}
					
					String my_SkNumber ="";
					if (cursor.getString(cursor.getColumnIndex("sknumber")) == null) {
						my_SkNumber = "";
					}else {
						my_SkNumber =  cursor.getString(cursor.getColumnIndex("sknumber"));
					}
					
					String my_SkDate ="";
					if (cursor.getString(cursor.getColumnIndex("skdate")) == null) {
						my_SkDate = "";
					}else {
						my_SkDate =  cursor.getString(cursor.getColumnIndex("skdate"));
					}
					
					// sktype is the one field that defaults to "1" instead of "" when the column
					// is null.
					String my_Sktype ="1";
					if (cursor.getString(cursor.getColumnIndex("sktype")) == null) {
						my_Sktype = "1";
					}else {
						my_Sktype =  cursor.getString(cursor.getColumnIndex("sktype"));
					}
					
					String my_OperatorNo ="";
					if (cursor.getString(cursor.getColumnIndex("operatorno")) == null) {
						my_OperatorNo = "";
					}else {
						my_OperatorNo =  cursor.getString(cursor.getColumnIndex("operatorno"));
					}
					
					
					String my_MakeDateTime ="";
					if (cursor.getString(cursor.getColumnIndex("makedatetime")) == null) {
						my_MakeDateTime = "";
					}else {
						my_MakeDateTime =  cursor.getString(cursor.getColumnIndex("makedatetime"));
					}
					
  
					String my_Remark ="";
					if (cursor.getString(cursor.getColumnIndex("remark")) == null) {
						my_Remark = "";
					}else {
						my_Remark =  cursor.getString(cursor.getColumnIndex("remark"));
					}

					
					String my_Sbzt ="";
					if (cursor.getString(cursor.getColumnIndex("sbzt")) == null) {
						my_Sbzt = "";
					}else {
						my_Sbzt =  cursor.getString(cursor.getColumnIndex("sbzt"));
					}
					
					 
					
					 user.setR_No(my_R_No);
					 user.setReportID(my_ReportID);
					 user.setCustomerID(my_CustomerID);
					 user.setMtbh(my_mtbh);
					 user.setPersonnelNumber(my_PersonnelNumber);
					 user.setSkNumber(my_SkNumber);
					 user.setSkDate(my_SkDate);
					 user.setSktype(my_Sktype);
					 user.setOperatorNo(my_OperatorNo);
					 user.setMakeDateTime(my_MakeDateTime);
					 user.setRemark(my_Remark);
					 user.setSbzt(my_Sbzt);
					 
					 // 将图片数据加载到数据表1
					 sql = "select *  from tab_reportfileInfo where reportid=?";
					 // Child rows are matched by reportid, not r_no; each becomes a ReportFileInfo
					 // entry.
					 Cursor cursor1 = database.rawQuery(sql, new String[]{String.valueOf(my_ReportID)});
					 if(cursor1 !=null){
						 while(cursor1.moveToNext()){
							 if (!begined) 
								 break;
							 
							 MainActivity.Class_ReportFileInfo m_ReportFileInfo = new MainActivity.Class_ReportFileInfo();
								 
							 
							 String my_r_no1 ="";
							 if (cursor1.getString(cursor1.getColumnIndex("r_no")) == null) {
								 my_r_no1 = "";
							 }else {
								 my_r_no1 =  cursor1.getString(cursor1.getColumnIndex("r_no"));
							 }
							 
							 String my_filename ="";
							 if (cursor1.getString(cursor1.getColumnIndex("filename")) == null) {
								 my_filename = "";
							 }else {
								 my_filename =  cursor1.getString(cursor1.getColumnIndex("filename"));
							 }
							
							 String my_imagetype ="";
							 if (cursor1.getString(cursor1.getColumnIndex("imagetype")) == null) {
								 my_imagetype = "";
							 }else {
								 my_imagetype =  cursor1.getString(cursor1.getColumnIndex("imagetype"));
							 }
							 
							 String my_remark1 ="";
							 if (cursor1.getString(cursor1.getColumnIndex("remark")) == null) {
								 my_remark1 = "";
							 }else {
								 my_remark1 =  cursor1.getString(cursor1.getColumnIndex("remark"));
							 }
							
							 
							 
							 m_ReportFileInfo.setR_No(my_r_no1);
							 m_ReportFileInfo.setReportID(my_ReportID);
							 m_ReportFileInfo.setFileName(my_filename);
							 // FileData is always sent empty here; the image bytes go separately
							 // through WCF_Post_UnLoadFile.
							 m_ReportFileInfo.setFileData("");
							 m_ReportFileInfo.setImageType(my_imagetype);
							 m_ReportFileInfo.setremark(my_remark1);
							
							 my_ReportFileInfo.add(m_ReportFileInfo);
							 
						 }   
						 cursor1.close();
					 }else {
						 my_ReportFileInfo = null;
					 }
					
					 // If begined turns false partway through, the list holds only the child rows
					 // read so far, but the parent record is still posted.
					 String content1 = JSONHelper.toJSON(my_ReportFileInfo);
					 String content=JSONHelper.toJSON(user);
					 // Splices the child list into the parent object by dropping the parent JSON's
					 // closing brace. For example {"R_No":"5"} becomes
					 // {"R_No":"5","ReportFileInfo":[...]}. This relies on toJSON ending the
					 // object with "}".
					 content = content.substring(0, content.length()-1)+",\"ReportFileInfo\":"+content1+"}";
					 
					 // 将图片数据加载到数据表2
					 sql = "select *  from tab_reportfileInfo2 where reportid=?";
					 // Second child table, again matched by reportid; its rows are spliced in as
					 // ReportFileInfo2 by the same brace-dropping step further down.
					 cursor1 = database.rawQuery(sql, new String[]{String.valueOf(my_ReportID)});
					 if(cursor1 !=null){
						 while(cursor1.moveToNext()){
							 if (!begined) 
								 break;
							 
							 MainActivity.Class_ReportFileInfo2 m_ReportFileInfo2 = new MainActivity.Class_ReportFileInfo2();

							 
							 String my_r_no2 ="";
							 if (cursor1.getString(cursor1.getColumnIndex("r_no")) == null) {
								 my_r_no2 = "";
							 }else {
								 my_r_no2 =  cursor1.getString(cursor1.getColumnIndex("r_no"));
							 }

							 String my_reportid ="";
							 if (cursor1.getString(cursor1.getColumnIndex("reportid")) == null) {
								 my_reportid = "";
							 }else {
								 my_reportid =  cursor1.getString(cursor1.getColumnIndex("reportid"));
							 }
							 
							 String my_openingtimes ="";
							 if (cursor1.getString(cursor1.getColumnIndex("openingtimes")) == null) {
								 my_openingtimes = "";
							 }else {
								 my_openingtimes =  cursor1.getString(cursor1.getColumnIndex("openingtimes"));
							 }
							 
							 String my_state ="";
							 if (cursor1.getString(cursor1.getColumnIndex("state")) == null) {
								 my_state = "";
							 }else {
								 my_state =  cursor1.getString(cursor1.getColumnIndex("state"));
							 }
							 
							 String my_model ="";
							 if (cursor1.getString(cursor1.getColumnIndex("model")) == null) {
								 my_model = "";
							 }else {
								 my_model =  cursor1.getString(cursor1.getColumnIndex("model"));
							 }
							 
							 String my_voltage_current ="";
							 if (cursor1.getString(cursor1.getColumnIndex("voltage_current")) == null) {
								 my_voltage_current = "";
							 }else {
								 my_voltage_current =  cursor1.getString(cursor1.getColumnIndex("voltage_current"));
							 }
							 
							 String my_bustype ="";
							 if (cursor1.getString(cursor1.getColumnIndex("bustype")) == null) {
								 my_bustype = "";
							 }else {
								 my_bustype =  cursor1.getString(cursor1.getColumnIndex("bustype"));
							 }	

							 String my_formula ="";
							 if (cursor1.getString(cursor1.getColumnIndex("formula")) == null) {
								 my_formula = "";
							 }else {
								 my_formula =  cursor1.getString(cursor1.getColumnIndex("formula"));
							 }	
							 
							 String my_firmwaredate ="";
							 if (cursor1.getString(cursor1.getColumnIndex("firmwaredate")) == null) {
								 my_firmwaredate = "";
							 }else {
								 my_firmwaredate =  cursor1.getString(cursor1.getColumnIndex("firmwaredate"));
							 }

							 String my_hardwareversion ="";
							 if (cursor1.getString(cursor1.getColumnIndex("hardwareversion")) == null) {
								 my_hardwareversion = "";
							 }else {
								 my_hardwareversion =  cursor1.getString(cursor1.getColumnIndex("hardwareversion"));
							 }
							 
							 
							 String my_repairflag ="";
							 if (cursor1.getString(cursor1.getColumnIndex("repairflag")) == null) {
								 my_repairflag = "";
							 }else {
								 my_repairflag =  cursor1.getString(cursor1.getColumnIndex("repairflag"));
							 }
							 
							 String my_repaircontent ="";
							 if (cursor1.getString(cursor1.getColumnIndex("repaircontent")) == null) {
								 my_repaircontent = "";
							 }else {
								 my_repaircontent =  cursor1.getString(cursor1.getColumnIndex("repaircontent"));
							 }
							 
							 String my_remark2 ="";
							 if (cursor1.getString(cursor1.getColumnIndex("remark")) == null) {
								 my_remark2 = "";
							 }else {
								 my_remark2 =  cursor1.getString(cursor1.getColumnIndex("remark"));
							 }
							 
							 
							 String my_doorflag ="";
							 if (cursor1.getString(cursor1.getColumnIndex("doorflag")) == null) {
								 my_doorflag = "";
							 }else {
								 my_doorflag =  cursor1.getString(cursor1.getColumnIndex("doorflag"));
							 }
							
							 String my_lightflag ="";
							 if (cursor1.getString(cursor1.getColumnIndex("lightflag")) == null) {
								 my_lightflag = "";
							 }else {
								 my_lightflag =  cursor1.getString(cursor1.getColumnIndex("lightflag"));
							 }
							
							 String my_weatherflag ="";
							 if (cursor1.getString(cursor1.getColumnIndex("weatherflag")) == null) {
								 my_weatherflag = "";
							 }else {
								 my_weatherflag =  cursor1.getString(cursor1.getColumnIndex("weatherflag"));
							 }
							 
							 String my_portalhealthflag ="";
							 if (cursor1.getString(cursor1.getColumnIndex("portalhealthflag")) == null) {
								 my_portalhealthflag = "";
							 }else {
								 my_portalhealthflag =  cursor1.getString(cursor1.getColumnIndex("portalhealthflag"));
							 }

							 String my_sensorflag ="";
							 if (cursor1.getString(cursor1.getColumnIndex("sensorflag")) == null) {
								 my_sensorflag = "";
							 }else {
								 my_sensorflag =  cursor1.getString(cursor1.getColumnIndex("sensorflag"));
							 }
							 
							 String my_contactproperty ="";
							 if (cursor1.getString(cursor1.getColumnIndex("contactproperty")) == null) {
								 my_contactproperty = "";
							 }else {
								 my_contactproperty =  cursor1.getString(cursor1.getColumnIndex("contactproperty"));
							 }
	
							 m_ReportFileInfo2.setR_No(my_r_no2);
							 m_ReportFileInfo2.setReportID(my_reportid);
							 m_ReportFileInfo2.setOpeningtimes(my_openingtimes);
							 m_ReportFileInfo2.setState(my_state);
							 m_ReportFileInfo2.setModel(my_model);
							 m_ReportFileInfo2.setVoltage_current(my_voltage_current);
							 m_ReportFileInfo2.setBustype(my_bustype);
							 m_ReportFileInfo2.setFormula(my_formula);
							 m_ReportFileInfo2.setFirmwaredate(my_firmwaredate);
							 m_ReportFileInfo2.setHardwareversion(my_hardwareversion);
							 m_ReportFileInfo2.setRepairflag(my_repairflag);
							 m_ReportFileInfo2.setRepaircontent(my_repaircontent);
							 m_ReportFileInfo2.setRemark(my_remark2);
							 m_ReportFileInfo2.setDoorflag(my_doorflag);
							 m_ReportFileInfo2.setLightflag(my_lightflag);
							 m_ReportFileInfo2.setWeatherflag(my_weatherflag);
							 m_ReportFileInfo2.setPortalhealthflag(my_portalhealthflag);
							 m_ReportFileInfo2.setSensorflag(my_sensorflag);
							 m_ReportFileInfo2.setContactproperty(my_contactproperty);
							
							 my_ReportFileInfo2.add(m_ReportFileInfo2);
							 
						 } 
						 cursor1.close();
					 }else {
						 my_ReportFileInfo2 = null;
					 }
					 
						  
					 String content2 = JSONHelper.toJSON(my_ReportFileInfo2);
					 // After both splices the body is the parent fields followed by ReportFileInfo
					 // and then ReportFileInfo2, all in one JSON object.
					 content = content.substring(0, content.length()-1)+",\"ReportFileInfo2\":"+content2+"}";
					 
					 // Flag 1 posts the raw JSON through HttpURLConnection and reads the whole
					 // reply line by line; flag 2 delegates to HttpHelper.Post. With any other
					 // value m_Msg keeps its previous text, which on the first row is "", and that
					 // ends the loop with result 0.
					 if (my_Wcf_Flag == 1) {
							String url=Sys_Url+"UpReportInfo";
							URL httpUrl=new URL(url);
							HttpURLConnection connection= (HttpURLConnection) httpUrl.openConnection();	
							// Both the connect and the read wait are capped at CONNECT_OUT_TIME,
							// so a slow server raises an IOException, which sets result -1 for the
							// whole pass.
							connection.setConnectTimeout(CONNECT_OUT_TIME);
							connection.setReadTimeout(CONNECT_OUT_TIME);
							connection.setRequestMethod("POST");
							connection.setDoInput(true);
							connection.setDoOutput(true);
							
							OutputStream out= connection.getOutputStream();
							out.write(content.getBytes());
							out.flush();
							out.close();
							
							//使用输入流读取返回内容
							BufferedReader reader =new BufferedReader(new InputStreamReader(connection.getInputStream()));
							String str=null;
							StringBuffer buffer=new StringBuffer();
							while ((str =reader.readLine()) != null) {
								buffer.append(str);
							}
									
							reader.close();
							m_Msg=buffer.toString();
						}
						else if (my_Wcf_Flag == 2) {
							String url0=Sys_Url+"UpReportInfo";
							m_Msg = HttpHelper.Post(url0,content);
						}
						
						// Normalises the reply by removing backslashes and square brackets, and
						// rewriting "},{" as "};{" so that several objects could be split on ';';
						// the check below only looks for text.
						m_Msg = m_Msg.replace("\\", "");
						m_Msg = m_Msg.replace("[", "");    
						m_Msg = m_Msg.replace("]", "");  
						m_Msg = m_Msg.replace("},{", "};{");

						// An empty reply stops the pass but counts as success; the current row
						// keeps uploadflag 0 and is sent again next time.
						if (m_Msg.isEmpty()) {
							result = 0;
							break;
						}else if (m_Msg.indexOf("Code") <= 0 || m_Msg.indexOf("Msg") <= 0) {
							result = -1;
							break;
						}else {
									// Any reply that contains both words marks the row sent; the
									// values of Code and Msg themselves are not inspected.
									sql = "update tab_reportinfo set uploadflag=1  where r_no="+m_R_No;
									database.execSQL(sql);
									
									result = 0;
									String ss = "抓拍记录数据,NO:"+m_R_No;
									Message message1 = new Message();
									message1.obj = ss;
									handler.sendMessage(message1);
						}

				}
				
				cursor.close();
				
				
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				result = -1;	
			}catch (IOException e) {
				e.printStackTrace();
				result = -1;	
			}
			
			
			 
			String ss = "";
			// result reflects only the last row handled: a pass where every row succeeded ends
			// with 0, while an early break or exception leaves 0 or -1 depending on the cause.
			if (result == 0) {
				ss = "抓拍记录上传完成!"; 
			}else {  
				// Failure with no row visited happens when the table is empty, or when begined was
				// already false on the first row; both show an empty text.
				if (visitedCount == 0)
					ss ="";
				else
					ss="可能通讯问题，抓拍记录上传失败!";
			}
			
			Message message =new Message();  
			message.obj = ss;
			// what=1 marks this as the record-upload completion. The handler leaves begined set,
			// so the file upload thread keeps going.
			message.what = 1;
			handler.sendMessage(message);
			 
			return result;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
		}
		/**
		 * Asks for a password in a dialog built from the widget_wifi_pwd layout; In_No selects the
		 * action run once the password matches.
		 */
		private void setMessage(String title,final int In_No) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(MenuActivity.this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout lay = (LinearLayout) inflater.inflate(R.layout.widget_wifi_pwd, null);
			dialog.setView(lay);
			final EditText pwd = (EditText) lay.findViewById(R.id.wifi_pwd_edit);
			dialog.setTitle(title);
			 //通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
			 AlertDialog alertDialog = dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String pwdStr = pwd.getText().toString();
				String m_Pwd = global.get_loginpwd();
				
				// The typed text must equal global.get_loginpwd() exactly; an empty entry passes
				// only if that password is empty too.
				if (pwdStr.equals(m_Pwd)) {
					
					// Only In_No 1 has an action: it starts another photo upload thread; any other
					// value closes the dialog without doing anything.
					if (In_No == 1) {
					
					    try {
							begined = true;
							
							MyThread2 thread2;
							thread2 =new MyThread2();
							thread2.start();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					
				}else {
					Display_Err();
				}

			}
			 }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			 }).create();
				//对话框显示
			     alertDialog.show();
			}

		
		/**
		 * Reports a wrong password for the photo upload dialog.
		 */
		public void Display_Err() {
			new AlertDialog.Builder(MenuActivity.this)
			.setTitle("图片上传")
			.setMessage("密码错误!")
			.setPositiveButton("确定",null)
			.show();
		}
		
		// 根据 reportid 获取抓拍类型
		private String  Get_Sktype(String In_reportid) { 
			// Returns the sktype of the last matching row; the result is "" when no row matches or
			// the query throws, and can be null when the column is null.
			String s="";
			try {
			   String SQLString="select sktype as t1 from tab_reportinfo where reportid =?";
			   Cursor cursor = database.rawQuery(SQLString, new String[]{String.valueOf(In_reportid)});
			   while (cursor.moveToNext()) {
				   s = cursor.getString(cursor.getColumnIndex("t1"));
			   }
			   
				cursor.close();
				
			}catch (Exception e) {
			    
			}
			return s;
		
		}
		
		// 同步图片数据
		public int WCF_Post_UnLoadFile() {
			String sql = "";
			int result = -1;
			
			
			try {
				
				// Re-arms the flag, so a run started from the password dialog shows its progress
				// even after an earlier run cleared it.
				begined = true;
				
				
				
				Message message = new Message();
				message.obj = "正在上传文件......";
				handler.sendMessage(message);

				// Only rows with a non-empty file name that are still unsent are read; the same
				// filter is used by Check_UnLoadFile.
				sql = "select *  from tab_reportfileInfo where filename <>'' and uploadflag=0";
				Cursor cursor1 = database.rawQuery(sql, null);
				 if(cursor1 !=null){
					 while(cursor1.moveToNext()){
						 if (!begined) 
							 break;
						 
						
						 // Waits one second before each file; an interrupt lands in the outer
						 // catch and ends the pass with -1.
						 Thread.sleep(1000);
						
						 String my_r_no1 ="";
						 if (cursor1.getString(cursor1.getColumnIndex("r_no")) == null) {
							 my_r_no1 = "";
						 }else {
							 my_r_no1 =  cursor1.getString(cursor1.getColumnIndex("r_no"));
						 }
						 
						 String my_reportid ="";
						 if (cursor1.getString(cursor1.getColumnIndex("reportid")) == null) {
							 my_reportid = "";
						 }else {
							 my_reportid =  cursor1.getString(cursor1.getColumnIndex("reportid"));
						 }
						 
						 // The capture kind comes from the parent report row; "3" chooses the
						 // inspection endpoint below.
						 String my_sktype = Get_Sktype(my_reportid);
						 
						 String my_filename ="";
						 if (cursor1.getString(cursor1.getColumnIndex("filename")) == null) {
							 my_filename = "";
						 }else {
							 my_filename =  cursor1.getString(cursor1.getColumnIndex("filename"));
						 }
						
						 String my_imagetype ="";
						 if (cursor1.getString(cursor1.getColumnIndex("imagetype")) == null) {
							 my_imagetype = "";
						 }else {
							 my_imagetype =  cursor1.getString(cursor1.getColumnIndex("imagetype"));
						 }
						 
						 String my_remark ="";
						 if (cursor1.getString(cursor1.getColumnIndex("remark")) == null) {
							 my_remark = "";
						 }else {
							 my_remark =  cursor1.getString(cursor1.getColumnIndex("remark"));

						 }
						 
						
						 // Two candidate locations for the same file name, the camera folder and
						 // the screenshots folder; only the inspection path falls back to the
						 // second.
						 String path =Environment.getExternalStorageDirectory().getAbsolutePath()+"/dcim/camera/"+my_filename;
						 String path1 =Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Screenshots/"+my_filename;
			
						 // Setting begined again undoes a clear that arrived after the check at
						 // the top of the loop, so this row's texts still show and the loop keeps
						 // going.
						 begined = true;
						 Message message1 = new Message();
						 message1.obj = path;
						 handler.sendMessage(message1);
						 
						 if ("3".equals(my_sktype))
						    result = WCF_Post_UploadFileXj(path,path1,my_imagetype);
						 else
							result = WCF_Post_UploadFile(path,my_imagetype);
								
								
							// On success the row is marked sent; on failure it keeps uploadflag 0
							// and is tried again on the next pass.
							if (result == 0) {
								sql = "update tab_reportfileInfo set uploadflag=1 where r_no="+my_r_no1;
								database.execSQL(sql);
								
								begined = true;
								String ss = "抓拍图片数据,NO:"+my_r_no1;
								Message message2 = new Message();
								message2.obj = ss;
								handler.sendMessage(message2);
							}
							
							// result is reset after every row, so a failed file does not change
							// the return value; only an exception makes this method return -1.
							result = 0;
					 }   
				 }   
				
				cursor1.close();
				
				 
			} catch (Exception e) {
				result = -1;
				e.printStackTrace(); 
			}
		 
			// The closing message carries an empty text with what 2; while begined is set, it only
			// blanks the status line.
			String ss = "";
			 
			Message message =new Message();  
			message.obj = ss;
			message.what = 2;
			handler.sendMessage(message);
			 
			return result;
		}
		
		// 判断是否有需要上传的图片
		public int Check_UnLoadFile(int in_Bz) {
			// Returns the number of unsent photo rows, or -1 when the query throws; with in_Bz 1
			// and a positive count it also shows the exit warning.
			String sql = "";
			int result = -1;
			try {

				sql = "select *  from tab_reportfileInfo where filename <>'' and  uploadflag=0";
				Cursor cursor1 = database.rawQuery(sql, null);
				 if(cursor1 !=null){
					 // getCount runs the whole query; only the count is used, and the cursor is
					 // closed straight after.
					 result = cursor1.getCount();
				 }
				cursor1.close();
				
				
				// in_Bz 0, used at start-up, never shows the dialog; in_Bz 1, used by the exit
				// button, does.
				if ((result > 0) && (in_Bz == 1)) {
			      	Display_Msg("注意：APP里面还有没有上传的照片文件，请不要删除手机相册里面对应的照片！！！！！");
				}
				
			}catch (Exception e) {
			    e.printStackTrace();
			}
			return result; 
			
		}
		
		 
		/**
		 * Shows the exit warning; its 确定 closes the menu. Any failure while showing the dialog
		 * is swallowed.
		 */
		public void Display_Msg(String msg) {
			try{ 
			new AlertDialog.Builder(MenuActivity.this)
			.setTitle("提示")
			.setMessage(msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
			}catch (Exception e) {

			}
		}

		/**
		 *  把图片文件上传到服务器
		 */
		
		public int WCF_Post_UploadFile(String In_FilePath,String In_ImageType) {
			// Returns 0 when the file is missing, which makes WCF_Post_UnLoadFile mark the row as
			// sent even though no bytes went out; -1 when an exception escapes.
			int result = -1;
			
	        try{
	            File f = new File(In_FilePath);
        	    // Only the camera-folder path is tried; for a missing file the row is treated as
        	    // done.
        	    if(f.exists()){
        	        result = toUploadFile(f,In_ImageType);
        	    }else{
        		  result = 0;	
        	    }

	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	    
	        return result;
		}
		
		/**
		 * Like WCF_Post_UploadFile, but it tries the screenshots path when the camera path is
		 * missing and posts to GpsUpFileXj; it returns 0 when neither file exists.
		 */
		public int WCF_Post_UploadFileXj(String In_FilePath,String In_FilePath1,String In_ImageType) {
			int result = -1;
			
	        try{
	            File f = new File(In_FilePath);
        	    if(f.exists()){
        	        result = toUploadFileXj(f,In_ImageType);
        	    }else{
        	    	File f1 = new File(In_FilePath1);
        	        if(f1.exists()) {
        	           result = toUploadFileXj(f1,In_ImageType);
        	        }else {
        	        	  result = 0;
        	        }	
        	    }

	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        return result;
		}
		
		/**
		 * Builds a JSON header naming the file, reads the image bytes, packs them with
		 * GpsImagePackage.getPacket and posts the packet as a chunked octet stream to GpsUpFile;
		 * it returns 0 only on HTTP 200, and -1 otherwise.
		 */
		private  int toUploadFile(File file, String ImageType) throws FileNotFoundException {
			 int result1 = -1;
			 String result = null;
			 this.requestTime = 0;
			 long startTime = System.currentTimeMillis();
			 JSONObject jsonObject = new JSONObject();
			 
			
			 
	      
			try {

			     jsonObject.put("EmployeeID", "123456");
		         String In_FileName = file.getName();
		         
		         jsonObject.put("TaskID", In_FileName);
		         // type is the text after the last dot: "a.b.jpg" splits into a, b and jpg, giving
		         // "jpg"; a name without a dot yields the whole name.
		         String[] type = file.getName().split("\\.");
				 jsonObject.put("type", type[type.length-1]);

			}catch (JSONException e) {  
					e.printStackTrace();
			}

			 HttpParams httpParameters = new BasicHttpParams();
			 // Uploads wait up to 30 s to connect and to read. With my_Wcf_Flag 2 the record
			 // upload goes through HttpHelper instead.
			 HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			 HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			 HttpConnectionParams.setTcpNoDelay(httpParameters, true);
			
			 
	        String path;
	         // Only these three image types are sent from the path returned by
	         // PictureUtil.zipNewImage; every other type is read as stored.
	         if (ImageType.equals("设备铭牌") || ImageType.equals("上刊前")  || ImageType.equals("下刊后")) {
	 	         path = PictureUtil.zipNewImage(file);
	
	         }
	         else { 
	           path = file.getPath();
	          }   
			 

			 
			 byte[] bytes = null;
	         File myfile = new File(path);
	         try {
				 InputStream is =  new FileInputStream(path);
				 // The buffer is sized from the file length, and the loop reads until it is full
				 // or the stream ends; once curLen reaches the length, read is asked for 0 bytes,
				 // returns 0 and the loop exits.
				 bytes = new byte[(int) myfile.length()];
				 int len = 0;
				 int curLen = 0;
				 while ((len = is.read(bytes, curLen, bytes.length - curLen)) > 0) {
					 curLen += len;
				 }	
				 is.close();
		     } catch (FileNotFoundException e) {
				 e.printStackTrace();
		     } catch (IOException e) {
				 e.printStackTrace();
		     }
	
			 // If reading failed, bytes is still null, or partly filled when read stopped early,
			 // and that is what gets packed.
			 byte[] updata = GpsImagePackage.getPacket(jsonObject.toString(), bytes);
			 HttpClient httpClient = new DefaultHttpClient(httpParameters);
			 
			
	        String m_Url=Sys_Url+"GpsUpFile";
			// The endpoint name is appended straight to Sys_Url, so the base URL must end with a
			// slash.
			HttpPost httpPost=new HttpPost(m_Url);
			InputStream input =new ByteArrayInputStream(updata);
			InputStreamEntity reqEntity =new InputStreamEntity(input,-1);
			reqEntity.setContentType("binary/octet-stream");
			// A length of -1 with chunked encoding means the packet size is never sent ahead as
			// Content-Length.
			reqEntity.setChunked(true);
			httpPost.setEntity(reqEntity);
	 
			 try {
				 final HttpResponse httpResponse = httpClient.execute(httpPost);
				 // The field holds whole seconds, taken from the local start time.
				 // For example, 2500 ms gives 2.
				 this.requestTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
				 // Only status 200 counts as success; the response body is never read, and result
				 // stays null in the log line.
				 if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					 Log.e(TAG, "request success");
					 result1 = 0; 
					 Log.e(TAG, "result : " + result);
					
				 } else {
					 Log.e(TAG, "request error");
				
				 }

			 } catch (ClientProtocolException e) {
				 e.printStackTrace();
			} catch (IOException e) {
				 e.printStackTrace();
			}
			 // Shutting the connection manager down closes this call's client, because a new
			 // DefaultHttpClient is created for every file.
			 httpClient.getConnectionManager().shutdown();

		return result1;
		}
		
		
		
		/**
		 * Same steps as toUploadFile, including the resize rule, the JSON header and the 30 s
		 * timeouts; only the endpoint differs.
		 */
		private  int toUploadFileXj(File file, String ImageType) throws FileNotFoundException {
			 int result1 = -1;
			 String result = null;
			 this.requestTime = 0;
			 long startTime = System.currentTimeMillis();
			 JSONObject jsonObject = new JSONObject();
			
			 
			try {

			     jsonObject.put("EmployeeID", "123456");
		         String In_FileName = file.getName();
		         
		         jsonObject.put("TaskID", In_FileName);
		         String[] type = file.getName().split("\\.");
				 jsonObject.put("type", type[type.length-1]);

			}catch (JSONException e) {  
					e.printStackTrace();
			}

			 HttpParams httpParameters = new BasicHttpParams();
			 HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			 HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			 HttpConnectionParams.setTcpNoDelay(httpParameters, true);
			
			 
	        String path;
	         if (ImageType.equals("设备铭牌") || ImageType.equals("上刊前")  || ImageType.equals("下刊后")) {
	 	         path = PictureUtil.zipNewImage(file);
	
	         }
	         else { 
	           path = file.getPath();
	          }   
			 

			 
			 byte[] bytes = null;
	         File myfile = new File(path);
	         try {
				 InputStream is =  new FileInputStream(path);
				 bytes = new byte[(int) myfile.length()];
				 int len = 0;
				 int curLen = 0;
				 while ((len = is.read(bytes, curLen, bytes.length - curLen)) > 0) {
					 curLen += len;
				 }	
				 is.close();
		     } catch (FileNotFoundException e) {
				 e.printStackTrace();
		     } catch (IOException e) {
				 e.printStackTrace();
		     }
	
			 byte[] updata = GpsImagePackage.getPacket(jsonObject.toString(), bytes);
			 HttpClient httpClient = new DefaultHttpClient(httpParameters);
			 
			
	        // Inspection photos, those with sktype "3", go to this separate endpoint.
	        String m_Url=Sys_Url+"GpsUpFileXj";
			HttpPost httpPost=new HttpPost(m_Url);
			InputStream input =new ByteArrayInputStream(updata);
			InputStreamEntity reqEntity =new InputStreamEntity(input,-1);
			reqEntity.setContentType("binary/octet-stream");
			reqEntity.setChunked(true);
			httpPost.setEntity(reqEntity);
	 
			 try {
				 final HttpResponse httpResponse = httpClient.execute(httpPost);
				 this.requestTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
				 if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					 Log.e(TAG, "request success");
					 result1 = 0; 
					 Log.e(TAG, "result : " + result);
					
				 } else {
					 Log.e(TAG, "request error");
				
				 }

			 } catch (ClientProtocolException e) {
				 e.printStackTrace();
			} catch (IOException e) {
				 e.printStackTrace();
			}
			 httpClient.getConnectionManager().shutdown();

		return result1;
		}

		
		
		
		
		/**
		 * 下载上刊人员信息表数据
		 */
		public int WCF_Post_GetFile() {
			// m_No is the page number sent in flag 1 requests, starting at 1 and rising by one
			// after each page that does not end the loop.
			int m_No = 1;
			boolean my_First = false;
			int result = -1;
			
			try {
			     String m_Msg = "";
			     Old_Msg2 = "";
			     // The loop ends only on one of the break conditions below or on an exception;
			     // my_First is never set true in the shown code.
			     while (true) 
			     {
						if (my_First) 
							break;
						
						if (my_Wcf_Flag == 1) {
							String url=Sys_Url+"GetPersonnelinformation";
							URL httpUrl=new URL(url);
							HttpURLConnection connection= (HttpURLConnection) httpUrl.openConnection();	
							connection.setConnectTimeout(CONNECT_OUT_TIME);
							connection.setReadTimeout(CONNECT_OUT_TIME);
							connection.setRequestMethod("POST");
							connection.setDoInput(true);
							connection.setDoOutput(true);
							
							OutputStream out= connection.getOutputStream();
							// The page number is sent as a form-style body, SendData=<m_No>.
							out.write(("SendData="+m_No).getBytes());
							out.flush();
							out.close();
							
							//使用输入流读取返回内容
							BufferedReader reader =new BufferedReader(new InputStreamReader(connection.getInputStream()));
							String str=null;
							StringBuffer buffer=new StringBuffer();
							while ((str =reader.readLine()) != null) {
								buffer.append(str);
							}
									
							reader.close();
							m_Msg=buffer.toString();
						}
						else if (my_Wcf_Flag == 2) {
							// Flag 2 issues a GET to a fixed URL that does not depend on m_No, so
							// the same reply comes back each time and the repeat check below ends
							// the loop on the second pass.
							String url0 = "http://192.168.1.101:50001/Service/GpsDownFile?FileName=KMH-02701389A_4_20210611144901.jpg";
							m_Msg = HttpHelper.Get(url0);
						}
						
						m_Msg = m_Msg.replace("\\", "");
						m_Msg = m_Msg.replace("[", "");    
						m_Msg = m_Msg.replace("]", "");  
						m_Msg = m_Msg.replace("},{", "};{");

						// Splits the normalised reply into single object texts on the ';'
						// separators created above.
						String[] results = m_Msg.split(";");
						
						// An empty reply, or a reply with both "Code" and "Msg" after its first
						// character, ends the download as success.
						if (m_Msg.isEmpty()) {
							result = 0;
							break;
						}else if (m_Msg.indexOf("Code") > 0 && m_Msg.indexOf("Msg") > 0) {
							result = 0;
							break;
						}else if (m_Msg.indexOf("IOException错误") > 0) {
							result = -1;
							break;
						}else if (m_Msg.equals(Old_Msg2) && !Old_Msg2.isEmpty()) {
							// 返回内容与上次相同，结束下载
							result = 0;
							break;
						}else {
								// Stores this page so that an identical next page stops the loop.
								Old_Msg2 = m_Msg;
								
								for(int i=0;i<results.length;i++){
									String m_s = results[i];
									try {
										// Pieces containing "无数据" at an index of 1 or more are
										// skipped; the others are parsed into Class_FileInfo, but
										// the file name read from them is not stored.
										if (m_s.indexOf("无数据") < 1) {
											if (m_s != "") {
												MainActivity.Class_FileInfo m_FileInfo = JSONHelper.parseObject(m_s, MainActivity.Class_FileInfo.class);
												String ss1 = m_FileInfo.getFileName();
											}
										}
											
											
										// One progress text is sent for every piece, including
										// skipped ones, each labelled with the page number.
										String ss = "上刊人员信息表,NO:" + m_No;
										Message message = new Message();
										message.obj = ss;
										handler.sendMessage(message);
									} catch (Exception e) {

										e.printStackTrace();
									}

								}
								
						}
						
					// Only reached when no break fired, so the next request asks for the next
					// page.
					m_No=m_No+1;
				}
				
				
				   
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			 
			String ss = "";
			// The final message has no what value set, so it is 0 and the handler never clears
			// begined because of it.
			if (result == 0) {
				ss = "上刊人员信息表下载完成!"; 
			}else {
				ss="可能通讯问题，上刊人员信息表下载失败!";
			}
			
			 
			Message message =new Message();  
			message.obj = ss;
			handler.sendMessage(message);
			 

			return result;
		}
		 
		 
		 
		 
		/**
		 * Issues a GET with a fixed endpoint and file-name query through sendGetRequest and
		 * ignores the reply.
		 */
		private void aa_01() {
				 String s1 = "http://192.168.1.101:50001/Service/GpsDownFile";
				 String s2 = "FileName=KMH-02701389A_4_20210611144901.jpg";
				 
				 sendGetRequest(s1,s2);
		}
		
	
	public static String sendGetRequest(String endpoint,String requestParameters){
        Log.i("sendGetRequest",endpoint);
        String result=null;
        if(endpoint.startsWith("http://")){
            try{
                StringBuffer data=new StringBuffer();

                String urlStr=endpoint;
                // The query string is appended after '?', and only when it is non-empty; null and
                // "" both leave the URL unchanged.
                if(requestParameters!=null && requestParameters.length()>0){
                    urlStr+="?"+requestParameters;
                }
                Log.i("urlStr",urlStr);
                URL url=new URL(urlStr);
                
                // No timeouts are set on this connection, so the call waits as long as the
                // platform default allows.
                URLConnection conn= url.openConnection();
                BufferedReader rd= new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb=new StringBuffer();
                String line;
                while ((line=rd.readLine())!=null){
                    sb.append(line);
                }
                rd.close();
                result=sb.toString();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        Log.i("sendGetRequest",""+result);
        return result;

    }
	
	/**
     * 获取网落图片资源
     * @param url
     * @return bitmap
     */
    public static Bitmap returnBitMap(String url){
    	// Returns null when the request throws an IOException or when BitmapFactory cannot decode
    	// the stream.
    	Log.i("returnBitMap", "url="+url);
        URL myFileUrl = null;
        Bitmap bitmap = null;
 
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
 
        try {
            // connect is called explicitly before the stream is read; getInputStream would
            // otherwise connect on first use.
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // The whole image is decoded from the stream in one step, without scaling.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
}
