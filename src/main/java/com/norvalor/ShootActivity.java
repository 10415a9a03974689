/*
 * Records a photo report for a numbered media point and uploads pending reports and photos to a
 * web service. onCreate takes the photo type, ADDFLAG ("0" for a new report, "1" to edit) and
 * REPORTID from the intent, fills a customer spinner from a local SQLite file and, when editing,
 * loads the report through Select_Data. Six image slots start the camera through Start_Camera, and
 * onActivityResult keeps or rolls back each slot's file name. Saving goes from onClick to
 * setMessage to Save_Record; MyThread1 then uploads unsent reports before unsent photos and
 * reports to handler, whose what-2 message re-enables the controls and closes the screen.
 */
package com.norvalor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class ShootActivity  extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
 public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
 public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
 String mDeviceName ="";
 String mDeviceAddress ="";
 
 /**
  * Spinner entries. Index 0 holds a blank entry added before the customer names, so my_Item_PosNo
  * 0 means no customer is chosen.
  */
 private List<String> data_list;
 private ArrayAdapter<String> arr_adapter;
 
 private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
 private static final int PHOTO_REQUEST_GALLERY = 2;
 private static final int PHOTO_REQUEST_CUT = 3;
 private static final int REQUEST_CODE_PICK_IMAGE = 2;  // 从Gallery取图片的标记
 /**
  * Request code used by getImageFromCamera. onActivityResult handles only request code 0, which is
  * the code Start_Camera uses.
  */
 private static final int REQUEST_CODE_CAPTURE_CAMERA = 2;  //拍照的标记
 private Spinner    mKhmc;
 /**
  * Holds the full 13-character media number. mMtbhInput's watcher and the A/B radio clicks build
  * it, and its own watcher looks up the area name.
  */
 protected EditText   mMtbh;
 /**
  * Holds the 4-character part the user types. Select_Data fills it from characters 8 to 11 of a
  * stored number.
  */
 protected EditText   mMtbhInput;
 private EditText   mWcsl;
 protected EditText   mRemark;
 /**
  * A and B set the last character of the media number. Zc and Yc set the device state, which is
  * saved as sbzt ("正常" or "异常").
  */
 RadioButton mRadioButAm;
 RadioButton mRadioButBm;
 RadioButton mRadioButZc;
 RadioButton mRadioButYc;
 /**
  * Area name shown for the media number. Save_Record requires it and copies it into my_Xqmc.
  */
 protected EditText   mXqmc;
 
 private ImageView iv_CameraImg1;
 private ImageView iv_CameraImg2;
 private ImageView iv_CameraImg3;
 private ImageView iv_CameraImg4;
 private ImageView iv_CameraImg5;
 private ImageView iv_CameraImg6;
 private Button buttonSave;
 private Button buttonBack;
 
 /**
  * Status line that handler rewrites with each message from the upload thread.
  */
 private TextView message = null;
 protected TextView textView1 = null;
 /**
  * Shows the countdown text built by Check_Djs.
  */
 private TextView mdjsxs = null;
 
 /**
  * The six slot labels. Save_Record stores each label's text as the image type of that slot, and
  * Select_Data maps stored types back to slots by the same texts, so labels and slot order have to
  * agree.
  */
 private TextView mTextView011 = null;
 private TextView mTextView012 = null;
 private TextView mTextView013 = null;
 
 private TextView mTextView021 = null;
 private TextView mTextView022 = null;
 private TextView mTextView023 = null;

 RelativeLayout Relative01;
 /**
  * Initial spinner index passed to setSelection in onCreate; nothing here changes it from 0.
  */
 private int my_Item_no=0;
 /**
  * Spinner position picked last. Position 0 is the blank entry, which onClick, Save_Record and
  * getImageFromCameraNew all reject.
  */
 private int my_Item_PosNo=0;
 /**
  * Shared by the main thread and the upload thread. setMessage and MyThread1 set it true, and only
  * handler's what-2 branch sets it false.
  */
 private Boolean begined = false;
 /**
  * Base service address. onCreate replaces it with the value from Global, and the upload methods
  * append the operation name to it.
  */
 String Sys_Url = "http://192.168.1.155/AA1/Service.svc/";
 /**
  * Chooses how WCF_Post_RecordInOut posts. 1 uses HttpURLConnection and 2 uses HttpHelper.Post;
  * any other value sends nothing and leaves the reply empty, which ends the loop.
  */
 public int my_Wcf_Flag = 2;
 String my_ReportID="";
 /**
  * ADDFLAG extra. "0" makes Save_Record draw a new report id; any other value updates my_ReportID.
  * In onCreate, "1" together with a report id also loads that report.
  */
 String my_AddFlag="";
 /**
  * PZTYPE extra. "上刊" selects one set of labels, the fbrq date columns and sktype "1"; any other
  * value selects the xkrq columns and sktype "2".
  */
 String my_PzType="";
 String my_Xqmc="";
 
 /**
  * Per-slot tap counters. onClick opens the camera only when a slot's counter already reads 1,
  * then resets it to 0, so each slot needs two taps; taps on other slots leave the counter alone.
  */
 int m_Key1 = 0;
 int m_Key2 = 0;
 int m_Key3 = 0;
 int m_Key4 = 0;
 int m_Key5 = 0;
 int m_Key6 = 0;
	
 /**
  * Connect and read timeout in milliseconds, used only by the HttpURLConnection path (flag 1).
  */
 int CONNECT_OUT_TIME=2000;
 /**
  * Whole seconds the last photo request took, set by toUploadFile and toUploadFileXj.
  */
 int requestTime=0;
 
 /**
  * Local SQLite handle opened in onCreate. Every query in this class uses it, on both the main
  * thread and the upload thread.
  */
 SQLiteDatabase database;
 String TAG = "AA";
 String UPLOAD_SERVER_ERROR_CODE = "";
 /**
  * Rewritten with a photo path by Start_Camera, onActivityResult and savePic before each use.
  */
 String FILE_PATH="mnt//sdcard//syscamera1.jpg";
 /**
  * Name the current slot had before Start_Camera renamed it. onActivityResult restores it when no
  * new photo arrives.
  */
 String my_OldFileName="";
 String m_Name = "";
 String m_CameraAP = "";
 /**
  * File names of the six slots in label order (index 0 is the 设备铭牌 slot). In add mode an entry
  * stays null until it is shot; Select_Data clears all entries to "". onClick counts only
  * non-empty entries, and Save_Record writes only entries that have a name.
  */
 String[] m_CameraFileName =new String[6]; 
 /**
  * 1-based slot of the last tap. Start_Camera and onActivityResult use it minus 1 as the index
  * into m_CameraFileName.
  */
 int m_CameraFileNameNo = 1;
 
 /**
  * Receives progress messages from MyThread1. See the handler created at the end of onCreate.
  */
 private Handler handler ;
// 全局变量
 
 private ActionBar mActionBar;
 /**
  * Application object. It supplies the service URL and holds the ydbz flag that Check_Ydbz sets
  * and getImageFromCameraNew reads.
  */
 Global global;
 /**
  * Builds the screen from the intent extras. It wires the buttons, radios and slots, installs the
  * two number watchers, fills the customer spinner with customers whose date range for this type
  * contains today, and then either loads the report being edited or shows template pictures. The
  * upload handler is created last.
  */
 @Override
 protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_shootactivity);
	//隐藏标题栏
	mActionBar = getActionBar();
	mActionBar.setTitle("【主菜单】");
	mActionBar.hide();
	// The cast works only if the manifest declares Global as the application class. Sys_Url and
	// the ydbz flag come from it.
	global = (Global)getApplicationContext();
	
	Sys_Url = global.get_wcfurl();
	
	final Intent intent = getIntent();
	// PZTYPE and ADDFLAG have equals called on them right away, so the starting intent must supply
	// both.
	my_PzType = intent.getStringExtra("PZTYPE");
	my_ReportID = intent.getStringExtra("REPORTID");
	my_AddFlag = intent.getStringExtra("ADDFLAG");
	
	Relative01= (RelativeLayout) findViewById(R.id.Relative01);
	// The background color tells the two photo types apart.
	if (my_PzType.equals("上刊")){
		Relative01.setBackgroundColor(Color.rgb(0, 191, 255));
	}else{
		Relative01.setBackgroundColor(Color.rgb(255, 250, 205));
	}
	
	buttonSave = (Button)findViewById(R.id.buttonSave);
	buttonSave.setEnabled(true);
	buttonSave.setOnClickListener(this);
	
	buttonBack = (Button)findViewById(R.id.buttonBack);
	buttonBack.setEnabled(true);
	buttonBack.setOnClickListener(this);
	
	mMtbh =(EditText)this.findViewById(R.id.mMtbh);
	mMtbh.setMovementMethod(ScrollingMovementMethod.getInstance());
	
	mMtbhInput =(EditText)this.findViewById(R.id.mMtbhInput);
	mMtbhInput.setMovementMethod(ScrollingMovementMethod.getInstance());
		
	mKhmc = (Spinner) findViewById(R.id.mKhmc);
	mRadioButAm = (RadioButton)findViewById(R.id.mRadioButAm);
	mRadioButAm.setOnClickListener(this);
	mRadioButBm = (RadioButton)findViewById(R.id.mRadioButBm);
	mRadioButBm.setOnClickListener(this);
	mRadioButZc = (RadioButton)findViewById(R.id.mRadioButZc);
	mRadioButYc = (RadioButton)findViewById(R.id.mRadioButYc);
	
	mXqmc =(EditText)this.findViewById(R.id.mXqmc);
	mXqmc.setMovementMethod(ScrollingMovementMethod.getInstance());
	
	mWcsl =(EditText)this.findViewById(R.id.mWcsl);
	mRemark=(EditText)this.findViewById(R.id.mRemark);
	mRemark.setMovementMethod(ScrollingMovementMethod.getInstance());
	
    // Opens or creates uesrs.db in the app's files directory. The tables queried here
    // (tab_customerinfo, tab_reportinfo, tab_reportfileInfo and others) have to be in that file
    // already.
    database=SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()+"/"+"uesrs.db"  , null);		
    message =(TextView) findViewById(R.id.TextView01);
    textView1 =(TextView) findViewById(R.id.textView1);
    mdjsxs =(TextView) findViewById(R.id.mdjsxs);
    
    mTextView011 =(TextView) findViewById(R.id.TextView011);
    mTextView012 =(TextView) findViewById(R.id.TextView012);
    mTextView013 =(TextView) findViewById(R.id.TextView013);
    
    mTextView021 =(TextView) findViewById(R.id.TextView021);
    mTextView022 =(TextView) findViewById(R.id.TextView022);
    mTextView023 =(TextView) findViewById(R.id.TextView023);
    
    // Once the number reaches 13 characters, the four typed digits are looked up through
    // Get_Areaname and the area name fills mXqmc. A number with no match shows a toast instead.
    // For example, "KMH-02701234A" looks up "1234".
    mMtbh.addTextChangedListener(new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
		    String str = s.toString();
		    if(str.length()>=13){
		    	String sAreaname = Get_Areaname(str);
		    	if (sAreaname != ""){
		    	  mXqmc.setText(sAreaname);
		    	}else{
		    	  Toast.makeText(getApplicationContext(), "没有找到对应编号的小区名称,重新输入编号!",
		    			  Toast.LENGTH_LONG).show();
		    	}
		    }
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		}
	});
    
    // Every edit rebuilds the full number from the 8-character prefix, the typed text and A or B
    // from the radio state, and setting it fires mMtbh's watcher. For example, typing "1234" with
    // B checked gives "KMH-02701234B", which is 13 characters. Typed text longer than 4 characters
    // pushes the A/B letter past index 12, where Select_Data reads it.
    mMtbhInput.addTextChangedListener(new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
		    String str = s.toString();
			if(mRadioButAm.isChecked()){
				str="KMH-0270"+str+ "A";
			}else{
				str="KMH-0270"+str+ "B";}

		    mMtbh.setText(str);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		}
	});
  
	   //绑定下拉数据集
	   try {
		  data_list=new ArrayList<String>(); 
	    try {
		 String m_customername="";
		 String sql = "";
		 long   time = System.currentTimeMillis(); 
		 SimpleDateFormat   format   =   new SimpleDateFormat( "yyyy-MM-dd");  
		 Date   curDate   =   new   Date(time);//获取当前时间       
		 String   createDate   =   format.format(curDate);  
		 
		 // Today's date in yyyy-MM-dd form sorts as text the same way as dates stored in that
		 // form, so the query keeps customers whose range (fbrq or xkrq by type) includes today.
		 if (my_PzType.equals("上刊")){
		   sql = "select customername from tab_customerinfo where fbrq1<='"+ createDate + "' and fbrq2>='"+ createDate + "' order by customerid ";	 
		 }else{	 
		   sql = "select customername from tab_customerinfo where xkrq1<='"+ createDate + "' and xkrq2>='"+ createDate + "' order by customerid ";
		 }
		 
		 Cursor mycursor = database.rawQuery(sql, null);
		 // The blank entry goes in first so that position 0 means no customer.
		 data_list.add(m_customername);
         while (mycursor.moveToNext()) {
        	 m_customername = mycursor.getString(mycursor.getColumnIndex("customername"));
        	 data_list.add(m_customername);
         }
         mycursor.close();
         
         mKhmc.setSelection(my_Item_no);
    	}catch (Exception e) {
    		Toast.makeText(getApplicationContext(), "Get_customername errors"+e.getMessage(), Toast.LENGTH_LONG).show();	
    		}
    	  
    	  
        arr_adapter= new ArrayAdapter<String>(this, 
            	android.R.layout.simple_spinner_item, data_list);
        arr_adapter.setDropDownViewResource(
              android.R.layout.simple_spinner_dropdown_item);
        mKhmc.setAdapter(arr_adapter); 
	      
	   mKhmc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	      @Override
	      public void onItemSelected(AdapterView<?> parent, View view, 
    		 int pos, long id) {
	        my_Item_PosNo = pos;
	        String m_Item_Customername=data_list.get(my_Item_PosNo); 
	        // In add mode the count field shows how many reports the chosen customer already has.
	        if (my_AddFlag.equals("0")){
	          mWcsl.setText(Get_Wcsl(m_Item_Customername));	
	        }
	        // Position 0 holds the same "" literal, so the blank entry skips these steps. A
	        // customer whose ydbz is not "1" gets the readme screen, and Check_Djs refreshes the
	        // countdown for every real pick.
	        if(m_Item_Customername != ""){
	        	 if(Check_Ydbz(m_Item_Customername)==false){
	        		 Intent intent = new Intent(); 
		        	 // The CUSTOMERID extra carries the customer name from the spinner.
		        	 intent.putExtra("CUSTOMERID",m_Item_Customername);//输入值 
		       	     intent.setClass(ShootActivity.this, ShowreadmeActivity.class);
		        	 startActivity(intent); 
	        	 }
	        	 Check_Djs(m_Item_Customername);
	        	}
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
		    }
	   });
	   
	  }catch (Exception e) 
	   { e.printStackTrace(); }
	  
       // Every slot sends its clicks to onClick, which records the slot in m_CameraFileNameNo.
       iv_CameraImg1 = (ImageView)findViewById(R.id.iv_CameraImg1);
       iv_CameraImg1.setEnabled(true);
	   iv_CameraImg1.setOnClickListener(this); //注册这个监听器	
	   iv_CameraImg2 = (ImageView)findViewById(R.id.iv_CameraImg2);
	   iv_CameraImg2.setEnabled(true);
	   iv_CameraImg2.setOnClickListener(this); //注册这个监听器
	   
	   iv_CameraImg3 = (ImageView)findViewById(R.id.iv_CameraImg3);
	   iv_CameraImg3.setEnabled(true);
	   iv_CameraImg3.setOnClickListener(this); //注册这个监听器
	   iv_CameraImg4 = (ImageView)findViewById(R.id.iv_CameraImg4);
	   iv_CameraImg4.setEnabled(true);
	   iv_CameraImg4.setOnClickListener(this); //注册这个监听器
	   
	   iv_CameraImg5 = (ImageView)findViewById(R.id.iv_CameraImg5);
	   iv_CameraImg5.setEnabled(true);
	   iv_CameraImg5.setOnClickListener(this); //注册这个监听器
	   iv_CameraImg6 = (ImageView)findViewById(R.id.iv_CameraImg6);
	   iv_CameraImg6.setEnabled(true);
	   iv_CameraImg6.setOnClickListener(this); //注册这个监听器
	   
	   // Edit mode (a report id with ADDFLAG "1") loads the saved fields and photos. Add mode
	   // shows template pictures in the slots instead.
	   if(my_ReportID != "" && my_AddFlag.equals("1")){
		 Select_Data(my_ReportID);
		 if (my_PzType.equals("上刊")){
			textView1.setText("上刊拍照记录修改");
			mTextView011.setText("设备铭牌");
		    mTextView012.setText("上刊前");
		    mTextView013.setText("上刊近景");
		    
	        mTextView021.setText("上刊远景");
	        mTextView022.setText("其它1");
		    mTextView023.setText("其它2");
		 
		 }else{
			textView1.setText("下刊拍照记录修改");
			mTextView011.setText("设备铭牌");
			mTextView012.setText("下刊近景");
			mTextView013.setText("下刊远景");
			
	        mTextView021.setText("下刊后");
	        mTextView022.setText("其它1");
		    mTextView023.setText("其它2");  		 
		 }
		}else {
		 if (my_PzType.equals("上刊")){
			textView1.setText("上刊拍照记录添加");
			mTextView011.setText("设备铭牌");
			mTextView012.setText("上刊前");
			mTextView013.setText("上刊近景");
			
			mTextView021.setText("上刊远景");
			mTextView022.setText("其它1");
			mTextView023.setText("其它2");
			
		    iv_CameraImg1.setImageDrawable(getResources().getDrawable(R.drawable.mb01));
		    iv_CameraImg2.setImageDrawable(getResources().getDrawable(R.drawable.mb02));
		    iv_CameraImg3.setImageDrawable(getResources().getDrawable(R.drawable.mb03));
		    iv_CameraImg4.setImageDrawable(getResources().getDrawable(R.drawable.mb04));
		    iv_CameraImg5.setImageDrawable(getResources().getDrawable(R.drawable.mb05));
		    iv_CameraImg6.setImageDrawable(getResources().getDrawable(R.drawable.mb06));
		 }else{
		    textView1.setText("下刊拍照记录添加");
			mTextView011.setText("设备铭牌");
		    mTextView012.setText("下刊近景");
		    mTextView013.setText("下刊远景");
		    
		    mTextView021.setText("下刊后");
		    mTextView022.setText("其它1");
			mTextView023.setText("其它2");  
			
		    iv_CameraImg1.setImageDrawable(getResources().getDrawable(R.drawable.mb01));
		    iv_CameraImg2.setImageDrawable(getResources().getDrawable(R.drawable.mbxkjj03));
		    iv_CameraImg3.setImageDrawable(getResources().getDrawable(R.drawable.mbxkyj04));
		    iv_CameraImg4.setImageDrawable(getResources().getDrawable(R.drawable.mbxkh02));
		    iv_CameraImg5.setImageDrawable(getResources().getDrawable(R.drawable.mb05));
		    iv_CameraImg6.setImageDrawable(getResources().getDrawable(R.drawable.mb06));  		 
		 }	 
	 }
		//监听子线程
		 handler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
		 super.handleMessage(msg);
		   // Messages from the upload thread are shown only while begined is true. A plain message
		   // (what 0) and the record step's last one (what 1) only update the status line. what 2
		   // ends the file step, re-enables the controls and closes the screen.
		   if( begined){
			   message.setText(msg.obj.toString());
			   if (msg.what ==2){ 
				   begined = false;
				   iv_CameraImg1.setEnabled(true);
				   iv_CameraImg2.setEnabled(true);
				   iv_CameraImg3.setEnabled(true);
				   iv_CameraImg4.setEnabled(true);
				   iv_CameraImg5.setEnabled(true);
				   iv_CameraImg6.setEnabled(true);
 				   buttonSave.setEnabled(true);
				   buttonBack.setEnabled(true);
		           // The screen closes after the photo step whatever its result.
		           finish();
			    }
		   	 }
		 	}
	      };	
  }	
 
 /**
  * Loads report In_ReportId into the form. The report row sets the A/B choice, the 4-digit input,
  * the customer, the device state, the count and the remark. Each stored photo row then goes to
  * the slot whose label matches its imagetype, and its name goes into m_CameraFileName. With no
  * report row the fields keep blank defaults; an exception is printed and stops that part of the
  * load.
  */
 private void Select_Data(String In_ReportId) {	//显示数据
	 try {
		String m_customerid="";
		String m_mtbh="";
		String m_personnelnumber="";
		String m_remark="";
		String m_Wcsl = "";
		String m_sbzt="";
		String SQLString ="";
		// Clearing to "" makes unshot slots empty rather than null in edit mode.
		for(int i = 0; i < 6; i++)
		{
			m_CameraFileName[i] = "";
		}
		
		try{
		 SQLString="select *  from tab_reportinfo where reportid=?";
		 Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_ReportId});
	  	 // Only the first matching row is read.
	  	 if(m_cursor.moveToNext())
		   {
	  		 //报告ID||客户ID||媒体编号||人员编号
			 if(m_cursor.getString(m_cursor.getColumnIndex("customerid")) == null)
			    m_customerid ="";
			 else
				m_customerid=m_cursor.getString(m_cursor.getColumnIndex("customerid"));

			 if(m_cursor.getString(m_cursor.getColumnIndex("mtbh")) == null)
				 m_mtbh ="";
			 else
				 m_mtbh=m_cursor.getString(m_cursor.getColumnIndex("mtbh"));

			 if(m_cursor.getString(m_cursor.getColumnIndex("personnelnumber")) == null)
				 m_personnelnumber ="";
			 else
				 m_personnelnumber=m_cursor.getString(m_cursor.getColumnIndex("personnelnumber"));

			 if(m_cursor.getString(m_cursor.getColumnIndex("sknumber")) == null)
				 m_Wcsl ="";
			 else
				 m_Wcsl=m_cursor.getString(m_cursor.getColumnIndex("sknumber"));
			 
			 if(m_cursor.getString(m_cursor.getColumnIndex("remark")) == null)
				 m_remark ="";
			 else
				 m_remark=m_cursor.getString(m_cursor.getColumnIndex("remark"));
			 
			 if(m_cursor.getString(m_cursor.getColumnIndex("sbzt")) == null)
				 m_sbzt="";
			 else
				 m_sbzt=m_cursor.getString(m_cursor.getColumnIndex("sbzt"));
		   
		   }
	  	 
	  	m_cursor.close();
		
	  	// Index 12 is the A/B letter and indexes 8 to 11 are the four digits, matching how
	  	// mMtbhInput's watcher builds the number; "KMH-02701234A" gives A and "1234". The radio
	  	// has to be set before mMtbhInput, because the watcher reads it while rebuilding mMtbh.
	  	if(m_mtbh.length()>=13){
	  	   String m_mtbhAB = m_mtbh.substring(12, 13);
	       if(m_mtbhAB.equals("A")){
	    	 mRadioButAm.setChecked(true);
	       }else{
	    	 // Any letter other than A checks B.
	    	 mRadioButBm.setChecked(true);   
	       }
	       
	       String m_mtbh1 = m_mtbh.substring(8, 12);
	       mMtbhInput.setText(m_mtbh1); 
	  	}
	  	
	  	String m_customername_temp ="";
	  	int m_position = 0;
	  	m_customername_temp = Get_Customername(m_customerid);
	  	// The last entry equal to the stored customer's name wins. With no match the position
	  	// stays 0, the blank entry. The new selection goes to the spinner listener, which can open
	  	// the readme screen and runs Check_Djs.
	  	for (int a = 0; a < data_list.size(); a++)
	     {
		   String m_customername = data_list.get(a);
		   if(m_customername_temp.equals(m_customername)){
		    m_position = a; 
		   }
	     }
	  	 mKhmc.setSelection(m_position);  	 
	  	 // Any stored state other than "正常" checks the abnormal button.
	  	 if(m_sbzt.equals("正常")){
	  	  mRadioButZc.setChecked(true);
	  	 }else{
	  	  mRadioButYc.setChecked(true);
	  	 }
	  	 
	  	// Set after setSelection so that the row's count is shown. The spinner listener overwrites
	  	// mWcsl only in add mode.
	  	mWcsl.setText(m_Wcsl); 
	  	mRemark.setText(m_remark);
	 }catch (Exception e) {
		e.printStackTrace(); 
	 }
	  
	 // The two branches differ only in which image-type names go to slots 2 to 4. A row with an
	 // unknown type is skipped, and a name whose file is gone from storage is still kept in its
	 // slot.
	 if (my_PzType.equals("上刊")){
	  SQLString ="select *  from tab_reportfileInfo where reportid=?";
	  Cursor c = database.rawQuery(SQLString, new String[]{In_ReportId});
      while (c.moveToNext()) {
        String m_filename = c.getString(c.getColumnIndex("filename"));	
        String m_imagetype = c.getString(c.getColumnIndex("imagetype"));	
        // Photos are read from the dcim/camera folder on external storage, the folder Start_Camera
        // writes to.
        String spath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/dcim/"+"camera/"+m_filename;	
        File file = new File(spath);  	
        Uri uri = Uri.fromFile(file);  	
        if (m_imagetype.equals("设备铭牌")){
		  m_CameraFileName[0]=m_filename;
		  iv_CameraImg1.setImageURI(uri);
		}else if (m_imagetype.equals("上刊前")){
			  m_CameraFileName[1]=m_filename;
			  iv_CameraImg2.setImageURI(uri);
		}else if (m_imagetype.equals("上刊近景")){
			  m_CameraFileName[2]=m_filename;
			  iv_CameraImg3.setImageURI(uri);
		}else if (m_imagetype.equals("上刊远景")){
			  m_CameraFileName[3]=m_filename;
			  iv_CameraImg4.setImageURI(uri);
		}else if (m_imagetype.equals("其它1")){
			  m_CameraFileName[4]=m_filename;
			  iv_CameraImg5.setImageURI(uri);
		}else if (m_imagetype.equals("其它2")){
			  m_CameraFileName[5]=m_filename;
			  iv_CameraImg6.setImageURI(uri);
		}
      }  	
     c.close(); 
	}else{
	   SQLString ="select *  from tab_reportfileInfo where reportid=?";
	   Cursor c = database.rawQuery(SQLString, new String[]{In_ReportId});
       while (c.moveToNext()) {
         String m_filename = c.getString(c.getColumnIndex("filename"));	
         String m_imagetype = c.getString(c.getColumnIndex("imagetype"));	
         String spath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/dcim/"+"camera/"+m_filename;	
         File file = new File(spath);  	
         Uri uri = Uri.fromFile(file);  	
         if (m_imagetype.equals("设备铭牌")){
     	  m_CameraFileName[0]=m_filename;
     	  iv_CameraImg1.setImageURI(uri);
     	}else if (m_imagetype.equals("下刊近景")){
   			  m_CameraFileName[1]=m_filename;
   			  iv_CameraImg2.setImageURI(uri);
   		}else if (m_imagetype.equals("下刊远景")){
   			  m_CameraFileName[2]=m_filename;
   			  iv_CameraImg3.setImageURI(uri);
   		}else if (m_imagetype.equals("下刊后")){
   			  m_CameraFileName[3]=m_filename;
   			  iv_CameraImg4.setImageURI(uri);
   		}else if (m_imagetype.equals("其它1")){
   			  m_CameraFileName[4]=m_filename;
   			  iv_CameraImg5.setImageURI(uri);
   		}else if (m_imagetype.equals("其它2")){
   			  m_CameraFileName[5]=m_filename;
   			  iv_CameraImg6.setImageURI(uri);
   		}
       }  	
      c.close(); 
	}  
	 
  } catch (Exception e) {
		e.printStackTrace();
   }
 }   
 
 /**
  * Returns the area name of the media point whose mtbh holds the same four characters at SQL
  * positions 9 to 12 (1-based substr) as In_doorid holds at Java indexes 8 to 11. The last
  * matching row wins, and "" means no match. An input shorter than 12 characters throws, which is
  * caught and shown as a toast.
  */
 private String Get_Areaname(String In_doorid) {
	  String m_temp="";
	  try {
		  String SQLString = "select mtmc as t1 from tab_medialist where substr(mtbh,9,4)=?";	 
		  Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_doorid.substring(8, 12)});
		  while(m_cursor.moveToNext()){
            m_temp = m_cursor.getString(m_cursor.getColumnIndex("t1")); 
		  }
		  m_cursor.close();
		} catch (Exception e) {
		Toast.makeText(getApplicationContext(), "err:"+e.getMessage(), Toast.LENGTH_LONG).show();	
		}
		return m_temp;	
	}
 
 /**
  * The activity-level spinner callbacks are empty; mKhmc uses its own listener set in onCreate.
  */
 @Override
 public void onItemSelected(AdapterView<?> parent, View view, int position,
		long id) {
 }
 @Override
 public void onNothingSelected(AdapterView<?> parent) {
 }
 
 /**
  * Handles taps. The A/B radios rebuild the full number, each image slot records its number and
  * opens the camera on every second tap, Save checks the form and asks for confirmation, and Back
  * closes the screen. Exceptions are ignored.
  */
 @Override
	public void onClick(View v) {
		try{
		 // Same rebuild as mMtbhInput's watcher but on trimmed input. Clicking a radio changes no
		 // text, so the watcher would not run.
		 if(v.equals(mRadioButAm) || v.equals(mRadioButBm)){
			String str = mMtbhInput.getText().toString().trim();
			if(mRadioButAm.isChecked()){
				str="KMH-0270"+str+ "A";
			}else{
				str="KMH-0270"+str+ "B";}
			mMtbh.setText(str);
		 }
			
		 // The slot number is set on every tap, including one that does not open the camera. For
		 // example, the first tap moves m_Key1 from 0 to 1 and does nothing; the second finds 1,
		 // resets it to 0 and calls getImageFromCameraNew.
		 if(v.equals(iv_CameraImg1)){
		   m_CameraFileNameNo=1;
		   if(m_Key1++>=1){
		   	 m_Key1=0;	
		     getImageFromCameraNew();
		   }
	     }
		 
		 if(v.equals(iv_CameraImg2)){
		   m_CameraFileNameNo=2;
		   if(m_Key2++>=1){
		   	 m_Key2=0;	
		     getImageFromCameraNew();
		   }
	     }
		 
		 if(v.equals(iv_CameraImg3)){
		   m_CameraFileNameNo=3;
		   if(m_Key3++>=1){
		   	 m_Key3=0;	
		     getImageFromCameraNew();
		   }
	     }
			 
		 if(v.equals(iv_CameraImg4)){
		   m_CameraFileNameNo=4;
		   if(m_Key4++>=1){
		   	 m_Key4=0;	
		     getImageFromCameraNew();
		   }
	     }
	 
		 if(v.equals(iv_CameraImg5)){
	 	   m_CameraFileNameNo=5;
	 	   if(m_Key5++>=1){
	 	   	 m_Key5=0;	
	 		 getImageFromCameraNew();
	 	   }
		 }
	 
		 if(v.equals(iv_CameraImg6)){
		   m_CameraFileNameNo=6;
		   if(m_Key6++>=1){
			 m_Key6=0;	
		     getImageFromCameraNew();
		   }
		 }
		 
		 // Checks run in order and the first failure shows its dialog: a 4-character input, an A/B
		 // choice, a 13-character full number, a customer, a device state, and a remark when the
		 // state is abnormal.
		 if(v.equals(buttonSave)){
		  try {
		   if(mMtbhInput.getText().toString().trim() =="" || mMtbhInput.getText().toString().trim().length()<4){
			  Display_Msg("请输入完整的媒体编号,再保存数据!");
			  mMtbhInput.setFocusable(true);
		   } else if(!mRadioButAm.isChecked() && !mRadioButBm.isChecked()){
			  Display_Msg("请选定A面或B面,再保存数据!");
		   }else if(mMtbh.getText().toString().trim() == "" || mMtbh.getText().toString().trim().length()<13){
			  Display_Msg("请输入完整的媒体编号,再保存数据!");
			  mMtbhInput.setFocusable(true);
		   }else if (my_Item_PosNo == 0){
			    Display_Msg("请选择输入客户名称！");
		   }else if(mRadioButZc.isChecked()==false && mRadioButYc.isChecked()==false){
			  Display_Msg("请选定设备状态,再保存数据!");
		   } else if (mRadioButYc.isChecked() && mRemark.getText().toString().length()<=0){
		      Display_Msg("请输入设备异常情况,再保存数据!");
		      mRemark.setFocusable(true);
           } else {
              // Counts slots that have a name. At least 4 of the 6 must be named before setMessage
              // asks for confirmation; for example, named slots 1, 2, 3 and 5 give 4 and pass.
              // Only names are counted, not files on storage.
              int a = 0;
              for(int i = 0; i < m_CameraFileName.length; i++)
              {
                 if(m_CameraFileName[i] != null && !m_CameraFileName[i].isEmpty())
                	 a++;
              } 
              if(a>=4){
                setMessage("保存数据之前，请确认输入的数据是否正确！");
              }else{
                Display_Msg("必需至少拍摄4张照片，才可以保存！");        	 
              } 
           }       
		  }catch (Exception e) 
		  { e.printStackTrace(); }
		 }
		 
		 if(v.equals(buttonBack)){
	     	finish(); 
		 }
		}catch (Exception e) 
		{ }
 }

	/**
	 * Shows msg in a dialog with one dismiss button and returns right away. A failure to show it
	 * is ignored.
	 */
	public void Display_Msg(String msg) {
		try{
		 new AlertDialog.Builder(ShootActivity.this).setTitle("提示").setMessage(msg).setPositiveButton("确定",null).show();
		} catch (Exception e) { }
	}
	
 //AlertDialog 弹出确认框
 protected void setMessage(String title) {
	// Confirmation dialog for a save. OK disables every slot and both buttons, then runs
	// Save_Record on the main thread. On success begined is set before MyThread1 starts, and the
	// controls stay disabled until handler's what-2 message; on failure they are re-enabled at
	// once. Cancel does nothing.
	AlertDialog.Builder dialog=new AlertDialog.Builder(this);
	try{
	  dialog.setTitle(title);
      dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which){ 	
		 iv_CameraImg1.setEnabled(false);
		 iv_CameraImg2.setEnabled(false);
		 iv_CameraImg3.setEnabled(false);
		 iv_CameraImg4.setEnabled(false);
		 iv_CameraImg5.setEnabled(false);
		 iv_CameraImg6.setEnabled(false);
		 buttonSave.setEnabled(false);
		 buttonBack.setEnabled(false);
		 
		 if (Save_Record() == true){
		   begined = true;
		   MyThread1 at1=new MyThread1();
		   at1.start();
		 }else{
			iv_CameraImg1.setEnabled(true);
			iv_CameraImg2.setEnabled(true);
			iv_CameraImg3.setEnabled(true);
			iv_CameraImg4.setEnabled(true);
			iv_CameraImg5.setEnabled(true);
			iv_CameraImg6.setEnabled(true);
			buttonSave.setEnabled(true);
			buttonBack.setEnabled(true);     
		 }	
		}		
	   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		    /* User clicked Cancel */          
			}
	    }).create();
	    dialog.show();
	} catch (Exception e) { }	
}

 /**
  * Runs on MyThread1. Sends each report row with uploadflag 0, in r_no order, as one JSON body
  * that embeds its tab_reportfileInfo rows (names only) and its tab_reportfileInfo2 rows. A reply
  * containing Code and Msg marks the row sent; any other non-empty reply stops the loop. The
  * what-1 summary depends on m_Sul and the row count a2, and the method returns 0 or -1.
  */
 public int WCF_Post_RecordInOut() {
	   String m_Msg ="";
	   int m_Sul = -1;
	   int a2 = 0;
	   // This local my_ReportID hides the field of the same name, so the loop leaves the report
	   // being edited unchanged.
	   String my_ReportID ="";
	   String my_r_no = "";
	   
	   MainActivity.Class_ReportInfo user = null;
	   MainActivity.Class_ReportFileInfo m_ReportFileInfo=null;
	   MainActivity.Class_ReportFileInfo2 m_ReportFileInfo2=null;
	   try {
			// A message with what 0 only updates the status line.
			Message msg = new Message();
			msg.obj = "正在上传数据......";
			handler.sendMessage(msg);			
		    //==========================================
		    String sql = "select * from tab_reportinfo where uploadflag=0 order by r_no";
		    Cursor cursor = database.rawQuery(sql, null);
		    while (cursor.moveToNext()) { 		 
		       a2++;
		       // a2 is incremented before the begined check, so a loop stopped here still counts
		       // one row.
		       if(begined == false)
			    break;
		       
		       user = new MainActivity.Class_ReportInfo();
		       List<MainActivity.Class_ReportFileInfo> my_ReportFileInfo = new ArrayList<MainActivity.Class_ReportFileInfo>();
		       List<MainActivity.Class_ReportFileInfo2> my_ReportFileInfo2 = new ArrayList<MainActivity.Class_ReportFileInfo2>();
			   // r_no selects the row for the later uploadflag update; reportid selects the photo
			   // rows.
			   my_r_no=cursor.getString(cursor.getColumnIndex("r_no"));
		       user.setR_No(my_r_no);
			   
		       user.setReportID(cursor.getString(cursor.getColumnIndex("reportid")));
		       my_ReportID=cursor.getString(cursor.getColumnIndex("reportid"));
		       
		       if (cursor.getString(cursor.getColumnIndex("customerid")) == null)
		          user.setCustomerID("");
		       else
		    	  user.setCustomerID(cursor.getString(cursor.getColumnIndex("customerid")));
		       
		       if (cursor.getString(cursor.getColumnIndex("mtbh")) == null )
		    	  user.setMtbh("");
		       else
		    	  user.setMtbh(cursor.getString(cursor.getColumnIndex("mtbh")));
		       
		       if (cursor.getString(cursor.getColumnIndex("personnelnumber")) == null )
			      user.setPersonnelNumber("");
		       else
			      user.setPersonnelNumber(cursor.getString(cursor.getColumnIndex("personnelnumber")));
		       
		       if (cursor.getString(cursor.getColumnIndex("sknumber")) == null)
			      user.setSkNumber("");
		       else
			      user.setSkNumber(cursor.getString(cursor.getColumnIndex("sknumber")));
		   
		       if (cursor.getString(cursor.getColumnIndex("skdate")) == null )
			      user.setSkDate("");
		       else
		          user.setSkDate(cursor.getString(cursor.getColumnIndex("skdate")));
		       
		       // A missing sktype is sent as "1".
		       if (cursor.getString(cursor.getColumnIndex("sktype")) == null )
			      user.setSktype("1");
		       else
		          user.setSktype(cursor.getString(cursor.getColumnIndex("sktype")));
		         
		       if (cursor.getString(cursor.getColumnIndex("operatorno")) == null)
			      user.setOperatorNo("");
		       else
		          user.setOperatorNo(cursor.getString(cursor.getColumnIndex("operatorno")));

		       if (cursor.getString(cursor.getColumnIndex("makedatetime")) == null)
			      user.setMakeDateTime("");
		       else
		          user.setMakeDateTime(cursor.getString(cursor.getColumnIndex("makedatetime")));

		       if (cursor.getString(cursor.getColumnIndex("remark")) == null)
			      user.setRemark("");
		       else
		          user.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
			   
		       if (cursor.getString(cursor.getColumnIndex("sbzt")) == null)
				     user.setSbzt("");
		       else
				     user.setSbzt(cursor.getString(cursor.getColumnIndex("sbzt")));	    
		       
			    //================================================================
				sql="select *  from tab_reportfileInfo where reportid=?";
				Cursor cursor1 = database.rawQuery(sql, new String[]{my_ReportID});
				if ( cursor1 == null)
				   my_ReportFileInfo = null;
				else{
				  while (cursor1.moveToNext()) {
					 if(begined == false)
						break;
					 m_ReportFileInfo=new MainActivity.Class_ReportFileInfo(); 
					 
					 String my_r_no1 = "";
					 if (cursor1.getString(cursor1.getColumnIndex("r_no")) == null)
						my_r_no1 = "";
					 else
						my_r_no1 = cursor1.getString(cursor1.getColumnIndex("r_no"));
					
					 String my_filename = "";
					 if (cursor1.getString(cursor1.getColumnIndex("filename")) == null)
						 my_filename = "";
					 else
						 my_filename =cursor1.getString(cursor1.getColumnIndex("filename"));
						
					 String my_imagetype = "";
					 if (cursor1.getString(cursor1.getColumnIndex("imagetype")) == null)
						 my_imagetype = "";
					 else
						 my_imagetype=cursor1.getString(cursor1.getColumnIndex("imagetype"));
						
					 String my_remark1 = "";
					 if (cursor1.getString(cursor1.getColumnIndex("remark")) == null)
						 my_remark1 = "";
					 else
						 my_remark1=cursor1.getString(cursor1.getColumnIndex("remark"));
					 
					 m_ReportFileInfo.setR_No(my_r_no1);
					 m_ReportFileInfo.setReportID(my_ReportID);
					 m_ReportFileInfo.setFileName(my_filename);
					 // FileData is sent empty; the image bytes go separately in the photo step.
					 m_ReportFileInfo.setFileData("");
						
					 m_ReportFileInfo.setImageType(my_imagetype);
					 m_ReportFileInfo.setremark(my_remark1);
					 
					 my_ReportFileInfo.add(m_ReportFileInfo);
						
				  }
				  cursor1.close();
				}
				
				// The file list is spliced into the report object by dropping its closing brace
				// and appending a field, which requires toJSON(user) to end with "}". For example,
				// {"a":1} becomes {"a":1,"ReportFileInfo":[...]}.
				String content1 = JSONHelper.toJSON(my_ReportFileInfo);
				String content = JSONHelper.toJSON(user); 
				content =content.substring(0,content.length()-1)+",\"ReportFileInfo\":"+
				   			content1+"}";
				
				//===============================================
				sql="select *  from tab_reportfileInfo2 where reportid=?";
				Cursor cursor2 = database.rawQuery(sql, new String[]{my_ReportID});
				if ( cursor2 == null)
				   my_ReportFileInfo2 = null;
				else{
				  while (cursor2.moveToNext()) {
					 if(begined == false)
						break;
					 m_ReportFileInfo2=new MainActivity.Class_ReportFileInfo2(); 
					 m_ReportFileInfo2.setR_No(cursor2.getString(cursor2.getColumnIndex("r_no")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("r_no")));
					 m_ReportFileInfo2.setReportID(cursor2.getString(cursor2.getColumnIndex("reportid")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("reportid")));
					 m_ReportFileInfo2.setOpeningtimes(cursor2.getString(cursor2.getColumnIndex("openingtimes")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("openingtimes")));
					 m_ReportFileInfo2.setState(cursor2.getString(cursor2.getColumnIndex("state")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("state")));
					 m_ReportFileInfo2.setModel(cursor2.getString(cursor2.getColumnIndex("model")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("model")));
					 m_ReportFileInfo2.setVoltage_current(cursor2.getString(cursor2.getColumnIndex("voltage_current")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("voltage_current")));
					 m_ReportFileInfo2.setBustype(cursor2.getString(cursor2.getColumnIndex("bustype")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("bustype")));
					 m_ReportFileInfo2.setFormula(cursor2.getString(cursor2.getColumnIndex("formula")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("formula")));
					 m_ReportFileInfo2.setFirmwaredate(cursor2.getString(cursor2.getColumnIndex("firmwaredate")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("firmwaredate")));
					 m_ReportFileInfo2.setHardwareversion(cursor2.getString(cursor2.getColumnIndex("hardwareversion")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("hardwareversion")));
					 m_ReportFileInfo2.setRepairflag(cursor2.getString(cursor2.getColumnIndex("repairflag")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("repairflag")));
					 m_ReportFileInfo2.setRepaircontent(cursor2.getString(cursor2.getColumnIndex("repaircontent")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("repaircontent")));
					 m_ReportFileInfo2.setRemark(cursor2.getString(cursor2.getColumnIndex("remark")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("remark")));
					 m_ReportFileInfo2.setDoorflag(cursor2.getString(cursor2.getColumnIndex("doorflag")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("doorflag")));
					 m_ReportFileInfo2.setLightflag(cursor2.getString(cursor2.getColumnIndex("lightflag")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("lightflag")));
					 m_ReportFileInfo2.setWeatherflag(cursor2.getString(cursor2.getColumnIndex("weatherflag")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("weatherflag")));
					 m_ReportFileInfo2.setPortalhealthflag(cursor2.getString(cursor2.getColumnIndex("portalhealthflag")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("portalhealthflag")));
					 m_ReportFileInfo2.setSensorflag(cursor2.getString(cursor2.getColumnIndex("sensorflag")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("sensorflag")));
					 m_ReportFileInfo2.setContactproperty(cursor2.getString(cursor2.getColumnIndex("contactproperty")) == null ? "" : cursor2.getString(cursor2.getColumnIndex("contactproperty")));
					 my_ReportFileInfo2.add(m_ReportFileInfo2);
				  }
				  cursor2.close();
				}
				
				String content2 = JSONHelper.toJSON(my_ReportFileInfo2);
				// The same splice adds ReportFileInfo2 to the already extended object.
				content = content.substring(0,content.length()-1)+",\"ReportFileInfo2\":"+
				   			content2+"}";
				 
		     // Flag 1 posts the raw JSON through HttpURLConnection with CONNECT_OUT_TIME for both
		     // connect and read. Flag 2, the default, hands it to HttpHelper.Post.
		     if (my_Wcf_Flag == 1){
		       String url = Sys_Url+"UpReportInfo";
		       URL Url = new URL(url);
		       HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
		       conn.setConnectTimeout(CONNECT_OUT_TIME);
		       conn.setReadTimeout(CONNECT_OUT_TIME);
		       conn.setRequestMethod("POST");
		       conn.setDoInput(true);
		       conn.setDoOutput(true);
		       //获取输出流
		       OutputStream out = conn.getOutputStream();
		       // getBytes encodes with the platform default charset.
		       out.write(content.getBytes());
		       out.flush();
		       out.close();
		       //获取输入流
		       BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		       StringBuffer buffer = new StringBuffer();
		       String str = null;
		       while ((str = reader.readLine()) != null){
		           buffer.append(str);
		       }
		       reader.close();
		       m_Msg = buffer.toString(); 
		     }else if (my_Wcf_Flag == 2){
			   String url = Sys_Url+"UpReportInfo";
			   m_Msg=HttpHelper.Post(url,content);		    	
		    }
		    // The reply is flattened: backslashes and square brackets are removed and object
		    // separators become "};{". After that only the presence of Code and Msg is tested.
		    m_Msg=m_Msg.replace("\\", "");	
			m_Msg=m_Msg.replace("[", "");	
			m_Msg=m_Msg.replace("]", "");
			m_Msg=m_Msg.replace("},{", "};{");
           // An empty reply sets m_Sul to 0 and ends the loop with this row's uploadflag still 0.
           // The summary then reads as completed, and the row is sent again on a later run.
           // Further down, indexOf > 0 counts a match only after the first character.
           if(m_Msg.isEmpty()){
     		  m_Sul = 0;
     		  break;
       			
       		}else if(m_Msg.indexOf("Code")>0 && m_Msg.indexOf("Msg")>0){	
		       //修改记录表的传输状态
		       sql = "update tab_reportinfo set uploadflag=1  where r_no="+ my_r_no;
			   database.execSQL(sql);
			   m_Sul = 0;
			   
			   String s1 ="抓拍记录数据,NO:"+ my_r_no;
			    msg = new Message();
				msg.obj = s1;
				handler.sendMessage(msg);
			   
			 }else{
			   m_Sul = -1;
			   break;
		   }
	       	       
		}
		cursor.close();
	      
    } catch (MalformedURLException e) {
	     m_Sul = -1;
	     e.printStackTrace();
    } catch (IOException e) {
	     m_Sul = -1;
	     e.printStackTrace();
    } 
	//==========================================
	String s1="";
    // For example, two rows that are both accepted give m_Sul 0 and the completed text. An empty
    // table leaves m_Sul at -1 and a2 at 0, which gives the nothing-to-send text. A rejected
    // second row gives -1 with a2 at 2, which gives the failure text.
    if (m_Sul == 0)
	   s1 ="抓拍记录上传完成!";
    else if (a2 == 0)
	   s1 ="没有需要上传抓拍记录!";
    else
	   s1 ="可能通讯问题，抓拍记录上传失败!";
    
    Message msg = new Message();
    msg.obj = s1;
    // what 1 only updates the status line; the screen stays busy for the photo step.
    msg.what=1;
	handler.sendMessage(msg);
	return m_Sul;
 }

/**
 * Shows a fixed error dialog and re-enables Save and Back. It changes views, so it has to run on
 * the main thread.
 */
public void Display_Err() { 
	new AlertDialog.Builder(ShootActivity.this).setTitle("图片上传").setMessage("密码错误!")
	           .setPositiveButton("确定", null)
	           .show();
   buttonSave.setEnabled(true);
   buttonBack.setEnabled(true);
  }
 
/**
 * Returns the sktype of report In_reportid, or "" when there is no such row. WCF_Post_UnLoadFile
 * chooses the upload method by this value.
 */
private String Get_Sktype(String In_reportid) {	
	 String m_temp="";
	 try {
	    String SQLString = "select sktype as t1 from tab_reportinfo where reportid =?";	 
		Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_reportid});    
	    while(m_cursor.moveToNext()){
          m_temp = m_cursor.getString(m_cursor.getColumnIndex("t1")); 
	    }
	    m_cursor.close();
    } catch (Exception e) { }
	return m_temp;	
 }
 
 /**
  * Runs on MyThread1 after the record step. For each tab_reportfileInfo row that has a file name
  * and uploadflag 0, across all reports, it waits one second, posts the photo's path as status,
  * uploads the photo by its report's sktype and marks the row sent when the upload returns 0. It
  * ends with the what-2 message that closes the screen.
  */
 public int WCF_Post_UnLoadFile() {		 	
 		int m_Status = -1; 
 		int a1=0;
 		String spath="";
 		try {	
 			begined = true;
 			
 			Message msg = new Message();
 			msg.obj = "正在上传照片文件......";
 			handler.sendMessage(msg);
 			//============================================

  		    String sql = "select *  from tab_reportfileInfo where filename <>'' and  uploadflag=0";
 			Cursor cursor = database.rawQuery(sql, null);
 	        if ( cursor != null){
 	    	 String my_r_no = "";
 	    	 String my_filename = "";	
 	    	 String my_imagetype="";
 	    	 String my_reportid="";
 	    	 String my_sktype="";
 	    	 
 	         while (cursor.moveToNext()) {
	            if(begined == false)
		         break;
 	            // The one-second wait paces the requests; 10 pending photos take at least 10
 	            // seconds before any network time.
 	            Thread.sleep(1000);	
	            if (cursor.getString(cursor.getColumnIndex("r_no")) == null)
					 my_r_no = "";
				else
					 my_r_no = cursor.getString(cursor.getColumnIndex("r_no"));
					
	            if (cursor.getString(cursor.getColumnIndex("filename")) == null)
					 my_filename = "";
				else
					 my_filename =cursor.getString(cursor.getColumnIndex("filename"));
					
				if (cursor.getString(cursor.getColumnIndex("imagetype")) == null)
					 my_imagetype = "";
				else
					 my_imagetype=cursor.getString(cursor.getColumnIndex("imagetype"));
				
				if (cursor.getString(cursor.getColumnIndex("reportid")) == null)
					 my_reportid = "";
				else
					 my_reportid=cursor.getString(cursor.getColumnIndex("reportid"));
				
				    my_sktype = Get_Sktype(my_reportid);
 	        		spath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/dcim/"+"camera/"+my_filename;	
 	        		// spath1, in Pictures/Screenshots, is tried only on the sktype "3" path.
 	        		String spath1=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/"+"Screenshots/"+my_filename;
 	        		begined = true;
 		         	
 	      		    msg = new Message();
 	      			msg.obj = spath;
 	      			handler.sendMessage(msg);
 	      			// sktype "3" chooses the Xj endpoint with its fallback path. Any other value,
 	      			// including "" for a report with no row, uses toUploadFile.
 	      			if (my_sktype.equals("3")){
 	      			  m_Status=WCF_Post_UploadFileXj(spath,spath1,my_imagetype);	
 	      			}else{
 	      			  m_Status=WCF_Post_UploadFile(spath,my_imagetype);
 	      			}
 	     		    // A failed upload leaves uploadflag 0, so the photo is tried again on the next
 	     		    // upload run.
 	     		    if(m_Status == 0){		    		  
 	     		      sql = "update tab_reportfileInfo set uploadflag=1 where r_no="+ my_r_no; 
 	     			  database.execSQL(sql);
 	     			  begined = true;
 	     			 
 	     			  String s1 ="上传抓拍照片数据,NO:"+ my_r_no;
 	     		      msg = new Message();
 	     		      msg.obj = s1;
 	     			  handler.sendMessage(msg);
 	     		    }
 		     		  
 	     		a1++; 
	    	    // m_Status is reset to 0 after each row whatever the upload returned, so the final
	    	    // text reads as completed unless an exception escapes the loop. a1 counts rows
	    	    // tried.
	    	    m_Status =0;
	    	    
 	         }
 	     }    
 	   cursor.close();
 	      
 	  }catch (Exception e) {
 	  	m_Status = -1;
 	  	e.printStackTrace();
 	  } 
 	  String s2="";
 	  if (m_Status == 0)
 	    s2 ="照片上传完成!";
 	  else if (a1 == 0)
 	    s2 ="没有需要上传照片!";
 	  else
 	    s2 ="可能通讯问题，抓拍照片上传失败!";
 	    
 	  Message msg = new Message();
 	  msg.obj = s2;
 	  // what 2 makes handler clear begined, re-enable the controls and finish the activity.
 	  msg.what=2;
 	  handler.sendMessage(msg);
 	  return m_Status;
 	 }
 
 /**
  * Uploads In_FilePath through toUploadFile. A missing file returns -1, so its row stays unsent
  * and is tried on every later run.
  */
 public int WCF_Post_UploadFile(String In_FilePath,String In_ImageType)
 {
	 int m_Status = -1; 
	 try
	 {
	   File f = new File(In_FilePath);		
       if(f.exists()){		
    	 m_Status=toUploadFile(f,In_ImageType);
       }      
	
	 } catch (Exception e) { e.printStackTrace();}
	 return m_Status;     
 }
 
 /**
  * Tries In_FilePath, then the fallback In_FilePath1, with toUploadFileXj. When neither file
  * exists it returns 0, so the caller marks the row sent without uploading anything.
  */
 public int WCF_Post_UploadFileXj(String In_FilePath,String In_FilePath1,String In_ImageType)
 {
	 int m_Status = -1; 
	 
	 try
	 {
	   File f = new File(In_FilePath);		
       if(f.exists()){		
    	 m_Status=toUploadFileXj(f,In_ImageType);
       }else{        	   		
    	  f = new File(In_FilePath1);
    	  if(f.exists()){
    		 m_Status=toUploadFileXj(f,In_ImageType);
        }else{
        	 m_Status = 0;
    	 } 	
      }    
	
	 } catch (Exception e) { e.printStackTrace();}
		return m_Status;	  
 }
 
 /**
  * Posts one photo to GpsUpFileXj. The body is GpsImagePackage.getPacket built from a JSON header
  * (a fixed EmployeeID, TaskID set to the file name, type set to the extension) and the file
  * bytes. It is sent chunked as binary/octet-stream with 30-second connect and socket timeouts.
  * Returns 0 on HTTP 200 and -1 otherwise.
  */
 private int toUploadFileXj(File file,String ImageType) throws FileNotFoundException{
		int m_Status = -1; 
		String result = null;  
		requestTime= 0;
		
		long startTime = System.currentTimeMillis();           
		//利用HttpPost对象来向服务器发送数据  
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("EmployeeID", "123456");
			
			String In_FileName = file.getName();
			jsonObject.put("TaskID", In_FileName);
			
			// type is the text after the last dot; for example "KMH-02701234A_2_x.jpg" gives
			// "jpg". A name without a dot sends the whole name.
			String[] type = file.getName().split("\\.");
			jsonObject.put("type", type[type.length-1]);
		} catch (JSONException e) {
				e.printStackTrace();
		}
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);  
		
		String path="";
		// Three image types go through PictureUtil.zipNewImage, and the path it returns is read
		// instead of the original. Other types are sent from the file itself.
		if(
	            ImageType.equals("设备铭牌") ||
	            ImageType.equals("上刊前") ||
	 	        ImageType.equals("下刊后")
	       ) {
			path=PictureUtil.zipNewImage(file);
		}else{
	        path= file.getPath();
		}
		
		byte[] bytes = null;			 
		File myfile=new File(path);
		try{		
			InputStream is = new FileInputStream(path);		
			// The array is sized to the file length. read may return fewer bytes than asked, so
			// the loop keeps reading until the array is full or the stream ends.
			bytes = new byte[(int)myfile.length()];		
			int len = 0;		
			int curLen = 0;	
			while((len=is.read(bytes,curLen,bytes.length-curLen))>0){		 
					curLen+=len;		 
			}
			
			is.close();		
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		byte[] updata=GpsImagePackage.getPacket(jsonObject.toString(),bytes);		   		
		HttpClient httpClient = new DefaultHttpClient(httpParameters);    
		String m_Url=Sys_Url+"GpsUpFileXj";
		
		HttpPost httpPost = new HttpPost(m_Url);
		InputStream input = new ByteArrayInputStream(updata);
		// Length -1 together with chunking sends the body without a Content-Length header.
		InputStreamEntity reqEntity = new InputStreamEntity(input, -1);
		reqEntity.setContentType("binary/octet-stream");
		reqEntity.setChunked(true); 
		httpPost.setEntity(reqEntity); 
		
		try {
			HttpResponse   httpResponse = httpClient.execute(httpPost);
			// requestTime keeps whole seconds; a request of 2.9 seconds records 2.
			requestTime   = (int) ((System.currentTimeMillis() - startTime) / 1000);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			//若状态为200，表示请求成功
			if(statusCode == HttpStatus.SC_OK)
			{
				m_Status=0;
				Log.e(TAG,"request success");  
				Log.e(TAG,"result : " + result);  
			}
			else
			{
				Log.e(TAG,"request error");  
			} 
		}catch (ClientProtocolException e) {
			m_Status = -1;
			e.printStackTrace();
		}
		catch (IOException e) {
			m_Status = -1;
			e.printStackTrace(); 
		}
		// Each call builds and shuts down its own client, so no connection is reused between
		// photos.
		httpClient.getConnectionManager().shutdown();
		return m_Status; 
	} 
 
 	/**
 	 * Posts one photo to GpsUpFile. Apart from the endpoint it takes the same steps as
 	 * toUploadFileXj: header, optional zipNewImage, full read, packet, chunked POST, 200 means 0.
 	 */
 	private int toUploadFile(File file,String ImageType) throws FileNotFoundException{
	  int m_Status = -1; 
	  String result = null;  
	  requestTime= 0;
			
      long startTime = System.currentTimeMillis();           
	  //利用HttpPost对象来向服务器发送数据  
	  JSONObject jsonObject=new JSONObject();
	  try {
			jsonObject.put("EmployeeID", "123456");
			
			String In_FileName = file.getName();
			jsonObject.put("TaskID", In_FileName);
			
			String[] type = file.getName().split("\\.");
			jsonObject.put("type", type[type.length-1]);
	  } catch (JSONException e) {
			e.printStackTrace();
	  }
				
	  HttpParams httpParameters = new BasicHttpParams();
	  HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
	  HttpConnectionParams.setSoTimeout(httpParameters, 30000);
	  HttpConnectionParams.setTcpNoDelay(httpParameters, true);  
	  
	  String path="";
	  if(
            ImageType.equals("设备铭牌") ||
            ImageType.equals("上刊前") ||
 	        ImageType.equals("下刊后")
 	  ) {
	      path=PictureUtil.zipNewImage(file);
  	  }else{
          path= file.getPath();
  	  }
		
	  byte[] bytes = null;			 
	  File myfile=new File(path);
	  try{		
			InputStream is = new FileInputStream(path);		
			bytes = new byte[(int)myfile.length()];		
			int len = 0;		
			int curLen = 0;	
			while((len=is.read(bytes,curLen,bytes.length-curLen))>0){		 
					curLen+=len;		 
			}
			
			is.close();		
	  }catch(FileNotFoundException e){
			e.printStackTrace();
	  }catch(IOException e){
			e.printStackTrace();
	  }
		
	  byte[] updata=GpsImagePackage.getPacket(jsonObject.toString(),bytes);		   		
	  HttpClient httpClient = new DefaultHttpClient(httpParameters);    
	  String m_Url=Sys_Url+"GpsUpFile";	    
	  HttpPost httpPost = new HttpPost(m_Url);
	  InputStream input = new ByteArrayInputStream(updata);
	  InputStreamEntity reqEntity = new InputStreamEntity(input, -1);
	  reqEntity.setContentType("binary/octet-stream");
	  reqEntity.setChunked(true); 
	  httpPost.setEntity(reqEntity); 
	  try {
			HttpResponse   httpResponse = httpClient.execute(httpPost);
			requestTime   = (int) ((System.currentTimeMillis() - startTime) / 1000);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			//若状态为200，表示请求成功
			if(statusCode == HttpStatus.SC_OK)
			{
				m_Status=0;
				Log.e(TAG,"request success");  
				Log.e(TAG,"result : " + result);  
			}
			else
			{
				Log.e(TAG,"request error");  
			} 
	   }catch (ClientProtocolException e) {
				m_Status = -1;
				e.printStackTrace();
	   }catch (IOException e) {
				m_Status = -1;
				e.printStackTrace(); 
	   }
	  httpClient.getConnectionManager().shutdown();
	return m_Status; 
   }

 /**
  * Reads the personnelnumber value from tab_parameter. With several rows the last one wins; with
  * none it returns "".
  */
 protected String Get_personnelnumber() {	
	 String m_temp="";
	 try {
	    String SQLString = "select * from tab_parameter where parametername ='personnelnumber'";	 
		Cursor m_cursor = database.rawQuery(SQLString, null);    
	    while(m_cursor.moveToNext()){
          m_temp = m_cursor.getString(m_cursor.getColumnIndex("parametervalue")); 
	    }
	    m_cursor.close();
    } catch (Exception e) { }
	return m_temp;	
 }
 
 /**
  * Checks the form again and writes the report row and its photo rows on the main thread. Returns
  * true only when the report row was written, and explains each rejection in a dialog. New reports
  * take their id from Get_ReportID and advance the counter afterwards; edits reuse my_ReportID.
  * Each write resets the report's uploadflag to 0 so that it is sent again.
  */
 protected boolean Save_Record() {	
	boolean result = false;
	String m_PersonnelNumber="";
	try
	{
	  // skdate and makedatetime both get this same timestamp.
	  long   time = System.currentTimeMillis(); 
	  SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  Date   curDate   =   new   Date(time);//获取当前时间     
	  
	  //确定记录
	  String m_mtbh=mMtbh.getText().toString().trim();
	  if(m_mtbh.isEmpty()){
		 Display_Msg("请输入正确的媒体编号！");
		 return false;
	  }
	  
	  m_PersonnelNumber = Get_personnelnumber();
	  String m_ReportID = "";
	  // ADDFLAG "0" draws a new report id; any other value edits my_ReportID.
	  if(my_AddFlag.equals("0")){
	    m_ReportID=Get_ReportID(m_PersonnelNumber);	
	  }else{
		m_ReportID=my_ReportID;	   	  
	  }
	  
      String s1="";
      if (my_Item_PosNo ==0){
        Display_Msg("请选择输入客户名称！");
        return false;}
      s1=data_list.get(my_Item_PosNo);
      // The spinner holds names, so the id is looked up again. A name that maps to no customer
      // stops the save.
      String m_CustomerID=Get_CustomerID(s1);
      if(m_CustomerID.isEmpty()){
    	 Display_Msg("请输入正确的客户名称！");
    	 return false;  	  
      }
      
	  s1 = mXqmc.getText().toString().trim();
	  if(s1.isEmpty()){
		 Display_Msg("请输入正确的小区名称！");
		 return false;
	  }
	  my_Xqmc = s1;
  
      String m_Remark = mRemark.getText().toString().trim();
      String m_sbzt="正常";
	  if(mRadioButZc.isChecked()){
		 m_sbzt="正常";
	  }else{
	    m_sbzt="异常";
	    if(m_Remark.isEmpty()){
	      Display_Msg("请输入设备的异常情况！");
	      return false; 
	    }
	  }
      
	  // An empty count becomes 0. A non-numeric count makes parseInt throw, and the outer catch
	  // turns that into the third error toast and a false result.
	  s1 = mWcsl.getText().toString().trim();
	  if(s1.isEmpty()){
		 s1 = "0";
	  }
	  
      int m_SkNumber=Integer.parseInt(s1);
      String m_SkDate=sdf.format(curDate); 
      int m_OperatorNo=0;
      String m_MakeDateTime=sdf.format(curDate); 
      
      String m_sktype="";
      int m_a1=1; 
      // Check_Sksfzf returns 1 outside the customer's date window, 2 when this number already has
      // a report of this sktype inside the window, 0 otherwise and -1 on error. Only new reports
      // are blocked, and only on 1 or 2, so an error lets the save go through.
      if (my_PzType.equals("上刊")){ 
    	m_sktype = "1";
      	m_a1=Check_Sksfzf(m_mtbh,m_CustomerID,m_sktype);
		if (m_a1==2 && my_AddFlag.equals("0")){
		  Display_Msg("该档期内已经拍照成功了，不需要重复拍照，如果需要修改，请到数据查询里面，选定对应的记录点击修改记录进行修改上传，或者删除记录后重拍！");
	      return false; 
        }else if (m_a1==1 && my_AddFlag.equals("0")){
          Display_Msg("不在客户要求上刊日期范围内，不允许拍照上传数据！");
		  return false; 
        }
      }else{
        m_sktype = "2";
        m_a1=Check_Sksfzf(m_mtbh,m_CustomerID,m_sktype);
		if (m_a1==2 && my_AddFlag.equals("0")){
		  Display_Msg("该档期内已经拍照成功了，不需要重复拍照，如果需要修改，请到数据查询里面，选定对应的记录点击修改记录进行修改上传，或者删除记录后重拍！");
	      return false; 
        }else  if (m_a1==1 && my_AddFlag.equals("0")){
          Display_Msg("不在客户要求下刊日期范围内，不允许拍照上传数据！");
		  return false; 
        }       
	  }
      
      //记录表
	  int m_result = 0;
	  String m_sql = "";
	  Object[] m_args = null;
	  try {		 
        // A new report whose id already has a row updates that row instead of inserting a second
        // one.
        if(my_AddFlag.equals("0")){		 			
		  if(Check_Reportinfo(m_ReportID) == true){
		     m_sql="update tab_reportinfo set ";
		     m_sql = m_sql + "customerid=?";
		     m_sql = m_sql + ",mtbh=?";
		     m_sql = m_sql + ",personnelnumber=?";
		     // sknumber and operatorno are joined into the text as ints. The text values go
		     // through bound arguments, whose order has to follow the placeholders.
		     m_sql = m_sql + ",sknumber="  	         + m_SkNumber;
		     m_sql = m_sql + ",skdate=?";
		     m_sql = m_sql + ",operatorno="          + m_OperatorNo;
		     m_sql = m_sql + ",makedatetime=?";
		     m_sql = m_sql + ",remark=?";
		     m_sql = m_sql + ",sbzt=?";
		     m_sql = m_sql + ",sktype=?";
		     m_sql = m_sql + ",uploadflag=0";
		     m_sql = m_sql + " where reportid=?";
		     m_args = new Object[]{m_CustomerID, m_mtbh, m_PersonnelNumber, m_SkDate, m_MakeDateTime,
		    		 m_Remark, m_sbzt, m_sktype, m_ReportID};
		  }else{
			 m_sql="insert into tab_reportinfo(reportid,customerid,mtbh,personnelnumber,sknumber,skdate,operatorno,"; 
			 m_sql = m_sql + "makedatetime,remark,sbzt,sktype,uploadflag";
			 m_sql = m_sql + ")values(";
			 m_sql = m_sql + "?";
			 m_sql = m_sql + ",?";
			 m_sql = m_sql + ",?";
			 m_sql = m_sql + ",?";
			 m_sql = m_sql + "," +m_SkNumber;
			 m_sql = m_sql + ",?";   
			 m_sql = m_sql + ","+m_OperatorNo;
			 m_sql = m_sql + ",?";
			 m_sql = m_sql + ",?";
			 m_sql = m_sql + ",?";
			 m_sql = m_sql + ",?";
			 // New report rows start with uploadflag 0 so that WCF_Post_RecordInOut picks them up.
			 m_sql = m_sql + ",0";
			 m_sql = m_sql + ")";
			 m_args = new Object[]{m_ReportID, m_CustomerID, m_mtbh, m_PersonnelNumber, m_SkDate,
					 m_MakeDateTime, m_Remark, m_sbzt, m_sktype};
		  }
        }else{
          m_sql="update tab_reportinfo set ";
	      m_sql = m_sql + "customerid=?";
	      m_sql = m_sql + ",mtbh=?";
	      m_sql = m_sql + ",personnelnumber=?";
	      m_sql = m_sql + ",sknumber="  	     + m_SkNumber;
	      m_sql = m_sql + ",skdate=?";
	      m_sql = m_sql + ",operatorno="          + m_OperatorNo;
	      m_sql = m_sql + ",makedatetime=?";
	      m_sql = m_sql + ",remark=?";
	      m_sql = m_sql + ",sbzt=?";
	      m_sql = m_sql + ",sktype=?";
	      m_sql = m_sql + ",uploadflag=0";
	      m_sql = m_sql + " where reportid=?";
	      m_args = new Object[]{m_CustomerID, m_mtbh, m_PersonnelNumber, m_SkDate, m_MakeDateTime,
	    		  m_Remark, m_sbzt, m_sktype, m_ReportID};
        }

 		// A failure here shows the first error and leaves m_result at 0, so no photo rows are
 		// written and the method returns false.
 		database.execSQL(m_sql, m_args);
 		m_result=1;
 	  }catch (Exception e) {
 		 Display_Msg("保存记录出问1:"+e.getMessage());
 		 e.printStackTrace();
 	  }
	  
 	  if(m_result==1){
 		  for(int i = 0; i < m_CameraFileName.length; i++)
          {
              // Null slots, never shot in add mode, are skipped. The slot index chooses the label
              // whose text becomes the image type; for example, index 3 of the 上刊 type stores
              // 上刊远景.
              if(m_CameraFileName[i] != null){
 	            String m_FileName = m_CameraFileName[i];
                String m_ImageType= "";
                switch (i)
                {
                case 0:
                	m_ImageType =  mTextView011.getText().toString();
                	break;
                case 1:
                	m_ImageType =  mTextView012.getText().toString();
                    break;
                case 2:
                	m_ImageType =  mTextView013.getText().toString();
                	break;
                case 3:
                	m_ImageType =  mTextView021.getText().toString();
                	break;
                case 4:
                	m_ImageType =  mTextView022.getText().toString();
                	break;
                case 5:
                	m_ImageType =  mTextView023.getText().toString();
                	break;
                }
                
            	// Photo rows are saved with an empty remark.
            	m_Remark = "";
          
         		try {
         		 if(m_FileName != ""){
         		 // If the report has a photo row of this image type, that row is updated; otherwise
         		 // a new row is inserted. A failure here only shows a toast and leaves the report
         		 // row in place.
         		 if(Check_ReportfileInfo(m_ReportID, m_ImageType) == true){
	        	    m_sql="update tab_reportfileInfo set ";
	        	    m_sql = m_sql +  " filename=?";
	        	    m_sql = m_sql + ",uploadflag=0";
	        	    m_sql = m_sql + ",remark=?";
	        	    m_sql = m_sql + " where reportid=? and imagetype=?";
	        	    m_args = new Object[]{m_FileName, m_Remark, m_ReportID, m_ImageType};
		  	     }else{	         
		    	   m_sql="insert into tab_reportfileInfo(reportid,filename,imagetype,remark)values(";
		    	   m_sql = m_sql + "?";
		    	   m_sql = m_sql + ",?";
		    	   m_sql = m_sql + ",?";
		    	   m_sql = m_sql + ",?";
		    	   m_sql = m_sql + ")";
		    	   m_args = new Object[]{m_ReportID, m_FileName, m_ImageType, m_Remark};
		    	   }
         		 database.execSQL(m_sql, m_args);
         		 }
         		 }catch (Exception e) {
                     Toast.makeText(getApplicationContext(), "保存记录出问2:"+e.getMessage(), Toast.LENGTH_LONG).show();	
				     e.printStackTrace();
          		 }
              }
 		  }
 		  
		  // The counter advances only for new reports and only after the writes, so the next
		  // Get_ReportID returns the following number.
		  if(my_AddFlag.equals("0")){
		   Update_ReportID(m_PersonnelNumber);
		  }
		  Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_LONG).show();	
		  result = true;	 
 	 }
 	 
   }catch (Exception e) {
         Toast.makeText(getApplicationContext(), "保存记录出问3:"+e.getMessage(), Toast.LENGTH_LONG).show();	
         e.printStackTrace();
   }
   return result;
  }
 
 /**
  * True when any tab_reportinfo row has this id; an error returns false.
  */
 private boolean Check_Reportinfo(String In_reportid) {
	boolean result = false;
	try{
	 String m_Sql = "select * from tab_reportinfo where reportid=? ";
  	 Cursor cursor = database.rawQuery(m_Sql, new String[]{In_reportid});
  	 if (cursor != null) {
       while (cursor.moveToNext()) {
          result = true;
         }  
       cursor.close();
      }
    }catch (Exception ex) {
  }
  return result;
 }
 
 /**
  * True when the report already has a photo row of this image type, which lets Save_Record keep
  * one row per report and type.
  */
 private boolean Check_ReportfileInfo(String In_reportid, String In_imagetype) {
  	boolean result = false;
  	try{
  	 String m_Sql = "select * from tab_reportfileInfo where reportid=? and imagetype=? ";
   	 Cursor cursor = database.rawQuery(m_Sql, new String[]{In_reportid, In_imagetype});
   	 if (cursor != null) {
        while (cursor.moveToNext()) {
           result = true;
          }  
        cursor.close();
       }
     }catch (Exception ex) {
   }
   return result;
 }
 
 /**
  * Counts the reports stored for the customer with this name and returns the count as text, such
  * as "3". On error it shows a toast and returns "".
  */
 private String Get_Wcsl(String In_Khmc) {	
	String m_temp="";
	try {
 	  String SQLString = "select count(*) as t1 from tab_reportinfo where customerid=(select customerid from tab_customerinfo where customername =?)";	 
 	  Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_Khmc});    
 	  while(m_cursor.moveToNext()){
       m_temp = m_cursor.getString(m_cursor.getColumnIndex("t1")); 
 	  }
 	  m_cursor.close();
 	}catch (Exception e) {
 	   Toast.makeText(getApplicationContext(), "Get_Wcsl errors"+e.getMessage(), Toast.LENGTH_LONG).show();	
 	}
    return m_temp;	
  }
 
 /**
  * Reads the customer's ydbz. "1" sets the global flag to ON and returns true; any other value, or
  * no row, sets it to OFF and returns false, and getImageFromCameraNew refuses the camera while it
  * is OFF. A null column makes equals throw, so the toast shows, false is returned and the global
  * flag keeps its earlier value.
  */
 private boolean Check_Ydbz(String In_Khmc) {	
	String m_temp="";
	boolean result = false;
	try {
	   String SQLString = "select ydbz as t1 from tab_customerinfo where customername =?";	 
	   Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_Khmc});    
	   while(m_cursor.moveToNext()){
        m_temp = m_cursor.getString(m_cursor.getColumnIndex("t1")); 
	   }
	   m_cursor.close();
	   if (m_temp.equals("1")){
		   global.set_ydbz("ON");
		   result = true;
	   }else{
		   global.set_ydbz("OFF");
	   }  
	}catch (Exception e) {
	   Toast.makeText(getApplicationContext(), "Check_Ydbz errors"+e.getMessage(), Toast.LENGTH_LONG).show();	
	}
	 return result;	
 }
 
 /**
  * Shows in mdjsxs how long remains until the end (23:59:59) of the customer's last day for the
  * current type. A deadline already past returns early and leaves the text unchanged; a missing
  * customer or an unparsable date shows a toast.
  */
 private void  Check_Djs(String In_Khmc) {	
	 String m_Fbrq2="";
	 String m_Xkrq2="";
	 long   time = System.currentTimeMillis(); 
	 SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 Date   curDate   =   new   Date(time);//获取当前时间  
	 String result = "";    
	 try {	 
	  String SQLString = "select fbrq2,xkrq2 from tab_customerinfo where customername =?";	 
	  Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_Khmc});    
	  while(m_cursor.moveToNext()){
         m_Fbrq2 = m_cursor.getString(m_cursor.getColumnIndex("fbrq2"))+" 23:59:59"; 
         m_Xkrq2 = m_cursor.getString(m_cursor.getColumnIndex("xkrq2"))+" 23:59:59"; 
	  }
	  m_cursor.close();
	  
	  SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  Date begin=dfs.parse(sdf.format(curDate));  
	  Date end =null;
	  // tt parses fbrq2 for both types, so a bad fbrq2 also stops the countdown of the other type.
	  Date tt  =dfs.parse(m_Fbrq2);
	  
	 if (my_PzType.equals("上刊")){
       end = dfs.parse(m_Fbrq2);
	   }else{
   	     end = dfs.parse(m_Xkrq2);   
	   }  
	  
	  // For example, 90061 seconds gives 1 day, 1 hour and 1 minute, shown as "1天1小时1分". Seconds
	  // are dropped, and under one minute the text after 还有 is empty.
	  long between=(end.getTime()-begin.getTime())/1000;//除以1000是为了转换成秒
	  if(between<0)
		  return;
	  
	  long day1=between/(24*3600);  
	  long hour1=between%(24*3600)/3600;  
	  long minute1=between%3600/60;  
	  
	  if(day1 > 0)
	    result =day1+ "天";
	  if(hour1 > 0)
	    result =result + hour1  + "小时";
	  if(minute1 > 0)
	    result=result+minute1 +  "分";
	  
	  if (my_PzType.equals("上刊")){
	     // substring(0, 11) keeps the date and its trailing space from "yyyy-MM-dd 23:59:59".
	     mdjsxs.setText("离上刊截止日:"+ m_Fbrq2.substring(0, 11)+"，还有"+result); 
	  }else{
	     mdjsxs.setText("离下刊截止日:"+ m_Xkrq2.substring(0, 11)+"，还有"+result); 
	  }
	  
	}catch (Exception e) {
	    Toast.makeText(getApplicationContext(), "Check_Djs errors"+e.getMessage(), Toast.LENGTH_LONG).show();	
	}
 }
 
 /**
  * Tells whether a photo of sktype In_sktype may be taken now for this number and customer. It
  * returns 1 when now is outside the customer's window (fbrq1 to fbrq2 for "1", xkrq1 to xkrq2
  * otherwise), 2 when a report of the same number and sktype already has an skdate inside the
  * window, 0 when the window is free and -1 on error.
  */
 private int Check_Sksfzf(String In_mtbh,String In_customerid,String In_sktype){
  	 int result = -1;
  	 String m_Fbrq1="";
  	 String m_Fbrq2="";
	 long   time = System.currentTimeMillis(); 
	 SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 Date   curDate   =   new   Date(time);//获取当前时间  
	 String sDate =""; 
	 try
	 {
       String sql = "select * from Tab_CustomerInfo where customerid=?"; 
  	   Cursor cursor1 = database.rawQuery(sql, new String[]{In_customerid});  
       if (cursor1  != null) {
    	  while (cursor1.moveToNext()) {
    	   if(In_sktype.equals("1")){   		
        	  m_Fbrq1 = cursor1.getString(cursor1.getColumnIndex("fbrq1"))+" 00:00:00" ;
		      m_Fbrq2 = cursor1.getString(cursor1.getColumnIndex("fbrq2"))+" 23:59:59" ;
        	}else{
        	  m_Fbrq1 = cursor1.getString(cursor1.getColumnIndex("xkrq1"))+" 00:00:00" ;
		      m_Fbrq2 = cursor1.getString(cursor1.getColumnIndex("xkrq2"))+" 23:59:59" ;
        	}
        }	   	
        cursor1.close(); 	 
       }
    
	   // The comparison is on text: fixed-width "yyyy-MM-dd HH:mm:ss" strings sort like the times
	   // they hold, so the bounds 00:00:00 and 23:59:59 take in the whole first and last days.
	   // With no customer row both bounds stay "", every date compares greater, and the result is
	   // 1.
	   sDate = sdf.format(curDate); 	   
	   if(sDate.compareTo(m_Fbrq1)<0 || sDate.compareTo(m_Fbrq2)>0){
	      result = 1;  
	   }else{
      	  String SQLString = "select skdate as t1 from tab_reportinfo where mtbh=? and sktype=? and skdate>=? and skdate<=?";
          Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_mtbh, In_sktype, m_Fbrq1, m_Fbrq2});  
          result = 0;
          while(m_cursor.moveToNext()){
               result = 2;  
          }
          m_cursor.close();
	   }
	 }catch (Exception ex) {
		 Toast.makeText(getApplicationContext(), "Check_Sksfzf errors"+ex.getMessage(), Toast.LENGTH_LONG).show();
	 }
     return result;
 }
 
 /**
  * Returns the id of the customer with this name, the last match winning, or "" when none matches;
  * Save_Record rejects "".
  */
 private String Get_CustomerID(String In_Khmc) {	
	String m_temp="";
	try {
	    String SQLString = "select customerid as t1 from tab_customerinfo where customername=?";	 
 	    Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_Khmc});
      	    while(m_cursor.moveToNext()){
                 m_temp = m_cursor.getString(m_cursor.getColumnIndex("t1")); 
      	    }
      	    m_cursor.close();
      	  }catch (Exception e) { }
   	  return m_temp;	
  }
 
 /**
  * Returns the name for a customer id, or "" when none matches; Select_Data uses it to choose the
  * spinner entry.
  */
 private String Get_Customername(String In_customerid) {	
	String m_temp="";
	try {
	   String SQLString = "select customername  as t1 from tab_customerinfo where customerid=?";	 
      Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_customerid});     
      while(m_cursor.moveToNext()){
           m_temp = m_cursor.getString(m_cursor.getColumnIndex("t1")); 
      }
      m_cursor.close();
     }catch (Exception e) { }
     return m_temp;	
 }
 
 /**
  * Returns the areano for an area name, or the name itself when no row matches.
  */
 private String Get_AreaNoID(String In_Areamc) {	
	String m_temp=In_Areamc;
	try {
        String SQLString = "select areano as t1 from tab_areaInfo where areaname=?";	 
	    Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_Areamc});
	    while(m_cursor.moveToNext()){
            m_temp = m_cursor.getString(m_cursor.getColumnIndex("t1")); 
	    }
	    m_cursor.close();
      }catch (Exception e) { }
      return m_temp;	
  }
  
 /**
  * Builds the next report id for a person: the counter stored in tab_reporid plus one, zero-padded
  * to 6 digits. For example, 41 gives "000042" and no counter value gives "000001"; 999999 gives
  * "1000000", which is longer than 6 digits and not padded. The stored counter changes only
  * through Update_ReportID.
  */
 protected String Get_ReportID(String In_personnelnumber) 
 {	
  	String SQLString =""; 	
  	int m_No = 0;
  	try{   
  	 SQLString = "select  max(reportid) as t1 from tab_reporid where personnelnumber=?";
  	 Cursor m_cursor = database.rawQuery(SQLString, new String[]{In_personnelnumber});    	
  	 if(m_cursor != null){
  	   while(m_cursor.moveToNext()){
  		if (m_cursor.getInt(m_cursor.getColumnIndex("t1"))==0){
  		   m_No = 0;
  		}else{
  		   m_No = m_cursor.getInt(m_cursor.getColumnIndex("t1"));
  		}
  	   }	 
   	 }
 	 m_cursor.close(); 	
	}catch (Exception ex) {
		Toast.makeText(getApplicationContext(), "Get_ReportID error:"+ex.getMessage(), Toast.LENGTH_LONG).show();	
	}
  		
    if (m_No == 0)
  	  m_No = 1;
    else
      m_No = m_No + 1;
    				   	
    String sn = ""+ m_No;	      	
    while (sn.length() < 6) {	        		
      sn = "0" + sn;
    }
    return sn;		
 }	
  
 /**
  * Adds one to the person's stored counter after a new report is saved. With no row for the person
  * nothing changes, so Get_ReportID keeps returning "000001".
  */
 protected void Update_ReportID(String In_personnelnumber) 
 {	
   String SQLString =""; 	
   try{ 	
  	 SQLString = "update tab_reporid set  reportid=reportid+1 where personnelnumber=?";
  	 database.execSQL(SQLString, new Object[]{In_personnelnumber});
	}
   catch (Exception ex) {
     Toast.makeText(getApplicationContext(), "Update_ReportID error:"+ex.getMessage(), Toast.LENGTH_LONG).show();	
   }		
 }	

 /**
  * Upload worker that setMessage starts after a successful save. It runs the record step and then
  * the photo step in that order, so reports reach the service before their files. Both steps send
  * progress to handler rather than changing views themselves.
  */
 public class MyThread1 extends Thread{
	    
	    public MyThread1(){
	        super();
	    }
	 	    
	    @Override
	    public void run(){
	    	try {
				Thread.sleep(1);
				// Both upload loops run only while begined stays true.
				begined = true;
	        	WCF_Post_RecordInOut();
	        	begined = true;
	        	WCF_Post_UnLoadFile();
	        	
	        } catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }   
	}
 
 /**
  * Starts the camera without a target file when external storage is mounted, using request code 2.
  * onActivityResult handles only request code 0, so it does not act on this result.
  */
 protected void getImageFromCamera() {
     String state = Environment.getExternalStorageState();
     if (state.equals(Environment.MEDIA_MOUNTED)) {
	   Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
	   startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
     }
     else {
       Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
     }
 }
 
 /**
  * Gate before a photo. It repeats onClick's save checks, then requires the global ydbz flag not
  * to be OFF and, for new reports, a Check_Sksfzf result other than 1 or 2. Only then does
  * Start_Camera run. my_Xqmc is refreshed from mXqmc on the way.
  */
 protected void getImageFromCameraNew() {
	try{
	  if(mMtbhInput.getText().toString().trim() =="" || mMtbhInput.getText().toString().trim().length()<4){
	   Display_Msg("请输入完整的媒体编号,再拍照!");
	   mMtbhInput.setFocusable(true);
	  }else if(!mRadioButAm.isChecked() && !mRadioButBm.isChecked()){
		 Display_Msg("请选定A面或B面,再拍照!");
	  }else if(mMtbh.getText().toString().trim() == "" || mMtbh.getText().toString().trim().length()<13){
      Display_Msg("请输入完整的媒体编号,再拍照!");
      mMtbhInput.setFocusable(true);
	  }else if (my_Item_PosNo ==0){
	    Display_Msg("请选择输入客户名称！");
	  } else if(mRadioButZc.isChecked()==false && mRadioButYc.isChecked()==false){
		 Display_Msg("请选定设备状态,再拍照!");
	  } else if (mRadioButYc.isChecked() && mRemark.getText().toString().length()<=0){
		 Display_Msg("请输入设备异常情况,再拍照!");
		 mRemark.setFocusable(true);
      }else{ 
		 String m_ydbz  = global.get_ydbz(); 
		 if (m_ydbz.equals("OFF")){
			Display_Msg("请认真阅读一次该客户的拍照须知再进行拍照，谢谢！");
		 }else{		 
		  my_Xqmc = mXqmc.getText().toString().trim();
	 
		  String s1="";
		  s1=data_list.get(my_Item_PosNo);
		  String m_CustomerID=Get_CustomerID(s1);
		
		  String m_sktype = "";
		  if (my_PzType.equals("上刊")){ 
		    m_sktype = "1";
	      	int m_a1=Check_Sksfzf(mMtbh.getText().toString().trim(),m_CustomerID,m_sktype);
			if (m_a1==2 && my_AddFlag.equals("0")){
			  Display_Msg("该档期内已经拍照成功了，不需要重复拍照，如果需要修改，请到数据查询里面，选定对应的记录点击修改记录进行修改上传，或者删除记录后重拍！");
		      return;
	        }else if (m_a1==1 && my_AddFlag.equals("0")){
	          Display_Msg("不在客户要求上刊日期范围内，不允许拍照上传数据！");
			  return;
	        }
		  }else{
		    m_sktype = "2";
	    	int m_a1=Check_Sksfzf(mMtbh.getText().toString().trim(),m_CustomerID,m_sktype);
			if (m_a1==2 && my_AddFlag.equals("0")){
			  Display_Msg("该档期内已经拍照成功了，不需要重复拍照，如果需要修改，请到数据查询里面，选定对应的记录点击修改记录进行修改上传，或者删除记录后重拍！");
		      return;
	        }else  if (m_a1==1 && my_AddFlag.equals("0")){
	          Display_Msg("不在客户要求下刊日期范围内，不允许拍照上传数据！");
			  return;
	        }		 	  
		  }	 
	 
		  Start_Camera();
	        } 		        	   				
	 }
   }catch (Exception e) {
     System.out.print("Error loading Mysql Driver!");
     e.printStackTrace();
   }
}
 /**
  * Names the current slot's file and starts the camera on it.
  */
 protected void Start_Camera() {
		  SimpleDateFormat   format   =   new   SimpleDateFormat( "yyyyMMddHHmmss");
		  long   time = System.currentTimeMillis(); 		 
		  Date   curDate   =   new   Date(time); 
		  
		  String  m_DoorID = mMtbh.getText().toString().trim();
		  if(my_AddFlag.equals("0")){
		   // Kept as in edit mode; null for a slot never shot, so a cancelled camera leaves it unnamed.
		   my_OldFileName = m_CameraFileName[m_CameraFileNameNo-1];
           // Names follow number_slot_timestamp.jpg; slot 3 of "KMH-02701234A" gives
           // "KMH-02701234A_3_" plus 14 timestamp digits and ".jpg". Two shots of one slot within
           // the same second get the same name.
           m_Name=m_DoorID+"_"+m_CameraFileNameNo+"_"+format.format(curDate)+".jpg";
	       m_CameraFileName[m_CameraFileNameNo-1]=m_Name;	   
		  }else{
		   my_OldFileName=m_CameraFileName[m_CameraFileNameNo-1]; 
		   m_Name=m_DoorID+"_"+m_CameraFileNameNo+"_"+format.format(curDate)+".jpg";
	       m_CameraFileName[m_CameraFileNameNo-1]=m_Name;	   
		  }
		 
		     Intent intent=new Intent();  
	         intent.setAction("android.media.action.IMAGE_CAPTURE");
	         intent.addCategory("android.intent.category.DEFAULT");

	         // The camera writes into dcim/camera on external storage, where onActivityResult,
	         // Select_Data and the photo upload step look for it.
	         FILE_PATH =Environment.getExternalStorageDirectory().getAbsolutePath()+"/dcim/"+"camera/"+m_Name; 
	  		 File file = new File(FILE_PATH);  			
	         // An earlier file with this name is removed so that the check in onActivityResult
	         // holds only when the camera really wrote a new photo. Starting the camera may
	         // create the file empty (file URIs of apps targeting below API 30), so the check
	         // wants a file with content.
	         if(file.exists()){  			
	           file.delete();  			
	         }  					  		
	         Uri uri=Uri.fromFile(file);  
	         intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);  
	         // Request code 0 is the code onActivityResult handles.
	         startActivityForResult(intent, 0);
 }
 /**
  * 将相机拍摄的原图保存到指定路径
  */
  public static boolean saveImage(Bitmap photo, String spath) {	 
	 // Writes photo to spath as a JPEG at quality 100, replacing any existing file. Returns false
	 // if writing throws.
	 boolean m_CameraFlag = true;
	  
	 try {
	  BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(spath, false));
	  photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	  bos.flush();
	  bos.close();
	 } catch (Exception e) {
	   e.printStackTrace();
	   m_CameraFlag = false;
	 }
	 return m_CameraFlag;
 }
   
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 // Handles only request code 0 from Start_Camera, and resultCode is not read. A non-empty file
	 // under the slot's new name counts as a successful shot and is shown in that slot.
	 if (requestCode == 0) {
       try {
    	try{
	      FILE_PATH =Environment.getExternalStorageDirectory().getAbsolutePath()+"/dcim/"+"camera/"+m_CameraFileName[m_CameraFileNameNo-1];
	      File file = new File(FILE_PATH);
	      if(file.exists() && file.length() > 0){	
	        // 将拍摄的照片显示到对应的ImageView上
	        Uri uri = Uri.fromFile(file);
	        switch (m_CameraFileNameNo) 
	        {
	        case 1:
		    	iv_CameraImg1.setImageURI(uri);
		    	break;
	        case 2:
		    	iv_CameraImg2.setImageURI(uri);
		    	break;
	        case 3:
		    	iv_CameraImg3.setImageURI(uri);
		    	break;
	        case 4:
		    	iv_CameraImg4.setImageURI(uri);
		    	break;
	        case 5:
		    	iv_CameraImg5.setImageURI(uri);
		    	break;
	        case 6:
		    	iv_CameraImg6.setImageURI(uri);
		    	break;
	        }
	      }
	      else{
		    // No new photo, so the slot's name rolls back to my_OldFileName and its old picture is
		    // shown again if that file exists. A null old name leaves the slot unset, so it does
		    // not count toward the four photos.
		    m_CameraFileName[m_CameraFileNameNo-1]=my_OldFileName;	
		    FILE_PATH =Environment.getExternalStorageDirectory().getAbsolutePath()+"/dcim/"+"camera/"+m_CameraFileName[m_CameraFileNameNo-1];
		    File file1 = new File(FILE_PATH);
		    if(file1.exists()){	
		     Uri uri = Uri.fromFile(file1);
		     switch (m_CameraFileNameNo) 
		     {
		     case 1:
			   iv_CameraImg1.setImageURI(uri);
			   break;
		     case 2:
			   iv_CameraImg2.setImageURI(uri);
			   break;
		     case 3:
			   iv_CameraImg3.setImageURI(uri);
			   break;
		     case 4:
			   iv_CameraImg4.setImageURI(uri);
			   break;
		     case 5:
			   iv_CameraImg5.setImageURI(uri);
			   break;
		     case 6:
			   iv_CameraImg6.setImageURI(uri);
			   break;
		    }
		   }	   
		}
    	}catch (Exception e) {
		    e.printStackTrace();     	      
        }
			 
      } catch (Exception e) {
      	e.printStackTrace();
      }
	}
 }
 
 /**
  * 旋转图片并添加水印
  */
 public static Bitmap rotateBitmapAndWaterMark(Bitmap originBitmap, int degree, String watermark, Paint wmPaint) {
     // Draws originBitmap rotated by degree about its centre into a new ARGB bitmap of the same
     // size, so a 90-degree turn of a non-square image loses what falls outside the frame. It then
     // writes watermark and the current millisecond count near the centre. originBitmap is
     // recycled, so the caller must not use it afterwards.
     int width = originBitmap.getWidth();
     int height = originBitmap.getHeight();
     Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
     Canvas canvas = new Canvas(resultBitmap);
     canvas.save();
     canvas.rotate(degree, width / 2, height / 2);
     canvas.drawBitmap(originBitmap, 0, 0, null);
     canvas.restore();

     int textWidth = (int) wmPaint.measureText(watermark); // 文字在canvas宽度（像素单位）
     Paint.FontMetrics fontMetrics = wmPaint.getFontMetrics();
     // ascent is negative, so textHeight is negative. For example, height 1000 with ascent -40 and
     // descent 10 gives textHeight -50, a watermark baseline of (1000+50)/2-10 = 515 and a time
     // baseline of 465, which puts the time above the watermark.
     int textHeight = (int) (fontMetrics.ascent - fontMetrics.descent);// 文字在canvas高度（像素单位）

     int x = (width - textWidth) / 2;
     int y = (height - textHeight) / 2;
     y -= fontMetrics.descent;

     canvas.drawText(watermark, x, y, wmPaint);
     y += textHeight;
     canvas.drawText(String.valueOf(System.currentTimeMillis()), x, y, wmPaint);
     originBitmap.recycle();
     return resultBitmap;     
     
 }
 private void savePic(String name) {
	 // Stamps the photo called name in dcim/camera in place. The bitmap is decoded before the
	 // output stream opens, because opening the stream truncates the file; addTimeFlag's copy is
	 // then written back as a JPEG at quality 60.
	 FILE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/dcim/"+"camera/"+name; 
  	 File file = new File(FILE_PATH);
  	 FileOutputStream fos;
  	 try {
  		//读取原图
  		Bitmap bm= BitmapFactory.decodeFile(FILE_PATH);
  		fos = new FileOutputStream(file);
  		Bitmap newbm=addTimeFlag(bm);
  		
  		//压缩质量设为60
  		newbm.compress(Bitmap.CompressFormat.JPEG,60,fos);
  		fos.flush();
  		fos.close();
  	 } catch (FileNotFoundException e) {
  		 e.printStackTrace();
  	 } catch (IOException e) {
  		 e.printStackTrace();
  	 }
 }
 
 // 加时间
 private Bitmap addTimeFlag(Bitmap src) {
	        // Returns a copy of src with my_Xqmc and the current time drawn in white text of size
	        // 100, with the baseline at one seventh of the width and fourteen fifteenths of the
	        // height. For example, a 4200x3150 image puts the text at x 600, y 2940.
	        int w = src.getWidth();
	        int h = src.getHeight();
	        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        Canvas mCanvas = new Canvas(newBitmap);
	        mCanvas.drawBitmap(src, 0, 0, null);

	        Paint textPaint = new Paint();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	        //时间
	        String time = my_Xqmc + "\n\r" + sdf.format(new Date(System.currentTimeMillis()));
	        textPaint.setColor(Color.WHITE);
	        textPaint.setTextSize(100);
	        mCanvas.drawText(time, w * 1 / 7.0f, h * 14 / 15.0f, textPaint);

	        mCanvas.save(Canvas.ALL_SAVE_FLAG);
	        mCanvas.restore();
	        
	        return newBitmap;
    }
 
}
