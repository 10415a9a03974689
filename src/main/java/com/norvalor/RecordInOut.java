/*
 * Lists capture reports stored in a local SQLite file, shows up to six photos for the selected
 * report, and lets the user search, delete, edit or upload them. Select_RecordInOut fills the grid
 * from tab_reportinfo. A grid tap stores the row's report id and sktype in fields and in Global,
 * then Disp_imag maps that report's tab_reportfileInfo rows onto six ImageViews and the
 * m_CameraFileName slots. Upload runs WCF_Post_UnLoadFile on MyThread2, which packages each file
 * with GpsImagePackage, posts it to Sys_Url plus an endpoint name, and reports progress through
 * handler into the message view. The edit button clears my_reportid and sets my_addFlag, so
 * onResume can redraw the photos from Global when the edit screen returns.
 */
package com.norvalor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class RecordInOut extends ActionBarActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener,CompoundButton.OnCheckedChangeListener {

	/**
	 * Opened in onCreate and used both by the UI thread and by the upload thread; every query in
	 * this class goes through this one handle.
	 */
	SQLiteDatabase database = null;
	
	/**
	 * Rows behind the grid adapter; index 0 is always the header row that Select_RecordInOut adds
	 * first, so data rows start at position 1.
	 */
	private List<Map<String,Object>> list;
	private ActionBar mActionBar;
	Global global;

	private Button buttonSearch;
	private Button buttonDelete;
	private Button buttonUpdate;
	private Button buttonUpLoad; 
	private Button buttonBack; 
	private EditText editSearch;

	/**
	 * Flag shared with the upload thread: the handler shows messages only while it is true, and
	 * the upload loop stops before the next row once it is false.
	 */
	private Boolean begined=false; //线程旗标
	/**
	 * Status line written by the handler, by the search (record count) and by the wrong-password
	 * path of the delete dialog.
	 */
	private TextView message=null; //交换信息
	private int m_position=0;
	/**
	 * Report id of the tapped grid row; empty means nothing is selected, and the upload and edit
	 * buttons then do nothing. It is cleared again after the edit screen is launched.
	 */
	private String my_reportid="";
	
	private TextView tv=null;
	private TextView mTextView011=null;
	private TextView mTextView012=null;
	private TextView mTextView013=null;
	
	private TextView mTextView021=null;
	private TextView mTextView022=null;
	private TextView mTextView023=null;
	
	private Handler handler;
	private GridView gridView;
	private WifiManager my_wifiManager; 
	private DhcpInfo dhcpInfo;
	
	/**
	 * Base address for the upload endpoints; onCreate replaces it with the configured WcfAddress.
	 * Endpoint names such as GpsUpFile are appended with plain concatenation, so the base needs
	 * its trailing separator.
	 */
	String Sys_Url="http://192.168.1.104:8081/Service/";
	/**
	 * Set by Disp_imag to the path of the first file row of the displayed report.
	 */
	String my_SendFileName = "";
	/**
	 * Report kind read from the grid: "1" and "2" pick their own label sets and slot mappings, "3"
	 * also switches the upload endpoint and the edit screen, and any other value gets the "3"
	 * labels but no slot mapping.
	 */
	String m_sktype="1";
	
	/**
	 * Duration of the last upload in whole seconds, from integer division of milliseconds by 1000,
	 * so 2500 ms is stored as 2.
	 */
	int requestTime = 0;
	String TAG = "AA";
	
	String UPLOAD_SERVER_ERROR_CODE = "";

	private ImageView iv_CameraImg1;
	private ImageView iv_CameraImg2;
	private ImageView iv_CameraImg3;
	private ImageView iv_CameraImg4;
	private ImageView iv_CameraImg5;
	private ImageView iv_CameraImg6;
	
	/**
	 * Slot i holds the photo path shown in iv_CameraImg(i+1). An empty string means onClick has
	 * nothing to open. Disp_imag clears all six slots before refilling them.
	 */
	String[] m_CameraFileName=new String[6];
	String my_SkFlag="上刊";
	
	/**
	 * Parsed from the first text child of the tapped row; the header row holds text, not a number,
	 * so tapping it ends in the caught parse exception.
	 */
	int my_R_No=0;
	
	/**
	 * Per-image tap counters: onClick opens an image only on the second tap and then resets its
	 * counter. Taps on other views do not reset it.
	 */
	int m_Key1=0;
	int m_Key2=0;
	int m_Key3=0;
	int m_Key4=0;
	int m_Key5=0;
	int m_Key6=0;
	
	/**
	 * "1" while the edit screen launched from this activity is open; onResume then redraws the
	 * photos once and sets it back to "0".
	 */
	String my_addFlag="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_in_out);
		
		 mActionBar = getActionBar();
		 mActionBar.setTitle("【抓拍记录】");
		
		 // Global is the application object, so report id and sktype stored in it outlive this
		 // activity's own fields.
		 global=(Global)getApplicationContext();  //定义全局变量
		 // With no configured address (null map), the default Sys_Url stays in force and Global's
		 // wcf url is not updated here.
		 Map<String, String> map=FileInfo.getWcfAddress(RecordInOut.this);
		 if(map!=null)
		 {
				Sys_Url = map.get("WcfAddress");				     
			    global.set_wcfurl(Sys_Url);
		 }

		  buttonSearch = (Button) findViewById(R.id.buttonSearch);
		  buttonSearch.setEnabled(true);
		  buttonSearch.setOnClickListener(this);
		  
		  buttonDelete = (Button) findViewById(R.id.buttonDelete);
		  buttonDelete.setEnabled(true);
		  buttonDelete.setOnClickListener(this);
		  
		  buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
		  buttonUpdate.setEnabled(true);
		  buttonUpdate.setOnClickListener(this); 
		  
		  buttonUpLoad = (Button) findViewById(R.id.buttonUpLoad);
		  buttonUpLoad.setEnabled(true);
		  buttonUpLoad.setOnClickListener(this);
		  
		  buttonBack = (Button) findViewById(R.id.buttonBack);
		  buttonBack.setEnabled(true);
		  buttonBack.setOnClickListener(this);
		  
		  iv_CameraImg1=(ImageView)findViewById(R.id.iv_CameraImg1);  
		  iv_CameraImg1.setEnabled(true);
		  iv_CameraImg1.setOnClickListener(this);
		  
		  iv_CameraImg2=(ImageView)findViewById(R.id.iv_CameraImg2);  
		  iv_CameraImg2.setEnabled(true);
		  iv_CameraImg2.setOnClickListener(this);
		  
		  iv_CameraImg3=(ImageView)findViewById(R.id.iv_CameraImg3);  
		  iv_CameraImg3.setEnabled(true);
		  iv_CameraImg3.setOnClickListener(this);
		  
		  iv_CameraImg4=(ImageView)findViewById(R.id.iv_CameraImg4);  
		  iv_CameraImg4.setEnabled(true);
		  iv_CameraImg4.setOnClickListener(this);
		
		  iv_CameraImg5=(ImageView)findViewById(R.id.iv_CameraImg5);  
		  iv_CameraImg5.setEnabled(true);
		  iv_CameraImg5.setOnClickListener(this);
		  
		  iv_CameraImg6=(ImageView)findViewById(R.id.iv_CameraImg6);  
		  iv_CameraImg6.setEnabled(true);
		  iv_CameraImg6.setOnClickListener(this);
		  
		  mTextView011=(TextView)findViewById(R.id.TextView011);
		  mTextView012=(TextView)findViewById(R.id.TextView012);
		  mTextView013=(TextView)findViewById(R.id.TextView013);
		  
		  mTextView021=(TextView)findViewById(R.id.TextView021);
		  mTextView022=(TextView)findViewById(R.id.TextView022);
		  mTextView023=(TextView)findViewById(R.id.TextView023);
		  
		  message=(TextView)findViewById(R.id.message);
		  
		  // Same database file as the rest of the app, in the private files directory;
		  // openOrCreateDatabase creates an empty file if none exists.
		  database=SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()
				  +"/uesrs.db",null);
		  editSearch = (EditText) findViewById(R.id.editSearch);
		  editSearch.setMovementMethod(ScrollingMovementMethod.getInstance());
		  // Created on the UI thread, so messages that the upload thread sends are handled on the
		  // UI thread, where touching the TextView is allowed.
		  handler=new Handler(){
				@Override
				public void handleMessage(android.os.Message msg){
					super.handleMessage(msg);
					
					// Messages that arrive while begined is false are dropped. The last upload
					// message carries an empty string, which clears the line.
					if (begined)
					{
						message.setText(msg.obj.toString());
					}
				}
			};

			// Must run before the listener is attached, because Select_RecordInOut is where
			// gridView gets its value from findViewById.
			Select_RecordInOut();
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// Walks every adapter index and reads the row only when the index equals the
					// tapped position; the other indexes only change the selector.
					for(int i=0;i<parent.getCount();i++){
						if(position==i){
							gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));  
							//得到第position行各个属性的值  
							try
							{
								// getChildAt works on visible child views, not adapter positions,
								// so the first visible position is subtracted; with row 5 first on
								// screen, a tap on position 7 reads child 2.
								int start=gridView.getFirstVisiblePosition();	    
							 
							
								if(position>start){  								   	         
									tv=(TextView)((ViewGroup)gridView.getChildAt(position-start)).getChildAt(0);
									// Children 0, 2 and 8 of the row layout carry r_no, reportid
									// and sktype. Tapping the header fails here, so none of the
									// selection fields change.
									my_R_No=Integer.parseInt(tv.getText().toString().trim());
									tv=(TextView)((ViewGroup)gridView.getChildAt(position-start)).getChildAt(2);
									my_reportid=tv.getText().toString().trim();
									
									// Copied to Global so onResume can redraw this report after
									// my_reportid has been cleared by the edit button.
									global.set_my_reportid(my_reportid);
									
									tv=(TextView)((ViewGroup)gridView.getChildAt(position-start)).getChildAt(8);
									m_sktype=tv.getText().toString().trim();
									
									global.set_my_sktype(m_sktype);
								}
								else
								{
									tv=(TextView)((ViewGroup)gridView.getChildAt(position-start)).getChildAt(0);
									my_R_No=Integer.parseInt(tv.getText().toString().trim());
									tv=(TextView)((ViewGroup)gridView.getChildAt(position-start)).getChildAt(2);
									my_reportid=tv.getText().toString().trim();
									
									global.set_my_reportid(my_reportid);
									
									tv=(TextView)((ViewGroup)gridView.getChildAt(position-start)).getChildAt(8);
									m_sktype=tv.getText().toString().trim();
									
									global.set_my_sktype(m_sktype);
								}
							
								// Redraws the six images for the new selection; any failure while
								// reading the row skips this call through the catch below.
								Disp_imag(my_reportid,m_sktype);
							}  
							catch (Exception e)  
							{  
								e.printStackTrace();
							}  
							
							
	        
						}else{
							gridView.setSelector(new ColorDrawable(Color.GREEN));  
						}  
					}  
				}  
	        });  
			my_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 

			dhcpInfo = my_wifiManager.getDhcpInfo();
	}
	
	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			// The flag is set only by the edit button, so this redraw happens once, on the return
			// from the edit screen. It reads from Global because my_reportid was cleared when that
			// screen opened.
			if (my_addFlag.equals("1"))
			{
				//重新显示图片缓存
				Disp_imag(global.get_my_reportid(),global.get_my_sktype());
				 
				my_addFlag="0";	
			}
		}
		catch (Exception e)
		{
		}
	}

	//上传数据明细
	public int WCF_Post_UnLoadFile()
	{
		// Stays -1 if the query returns no rows or if an exception occurs. The loop below sets it
		// to 0 after each row, so any processed row makes the method return 0.
		int result=-1;
		try 
			{
				// Set so the handler shows the progress messages sent from this thread.
				begined=true;       
				   Message message = new Message();
				   message.obj="正在上传文件......";
		           handler.sendMessage(message);  
		           
				// Only rows with a non-empty filename are sent. The bound id is the field
				// my_reportid, because the local variable with the same name is declared later,
				// inside the loop.
				String sql = "select *  from tab_reportfileInfo where filename <>'' and reportid=?";
			   	 
			   	Cursor cursor1 = database.rawQuery(sql,new String[]{my_reportid}); 
		   	 
				if (cursor1!=null)		
				{
					// Stops early when begined turns false, and checks the flag before each
					// further row.
					while(cursor1.moveToNext()&&begined) 
					{ 				
						// Pauses one second before each file.
						Thread.sleep(1000);
						
						// Inside the loop body these locals, including my_reportid, take the place
						// of the fields of the same name, so the values of this row never change
						// the selection.
						String my_r_no,my_reportid,my_filename,my_imagetype,my_remark,my_sktype;
					     
					   	if (cursor1.getString(cursor1.getColumnIndex("r_no"))==null)
					   		    my_r_no="";
						else
		 					my_r_no= cursor1.getString(cursor1.getColumnIndex("r_no"));	
					   	
					   	if (cursor1.getString(cursor1.getColumnIndex("reportid"))==null)
					   		    my_reportid="";
						else
					   		    my_reportid= cursor1.getString(cursor1.getColumnIndex("reportid"));
					   	
					   	// Looks up the kind of the row's own report, which decides between the two
					   	// upload routes below.
					   	my_sktype=Get_Sktype(my_reportid);
					   	
					   	if (cursor1.getString(cursor1.getColumnIndex("filename"))==null)
							my_filename="";
						else
		 					my_filename= cursor1.getString(cursor1.getColumnIndex("filename"));
			    		
					   	if (cursor1.getString(cursor1.getColumnIndex("imagetype"))==null)
					   		my_imagetype="";
						else
		 					my_imagetype= cursor1.getString(cursor1.getColumnIndex("imagetype"));
		 				
					   	if (cursor1.getString(cursor1.getColumnIndex("remark"))==null)
					   		my_remark="";
						else
					   		my_remark= cursor1.getString(cursor1.getColumnIndex("remark"));
				     			
			     		// Camera folder first; spath1 is the screenshots folder, which only the
			     		// kind-3 route also tries.
			     		String spath= Environment.getExternalStorageDirectory().getAbsolutePath()  + "/dcim/camera/" +my_filename;
			     		String spath1= Environment.getExternalStorageDirectory().getAbsolutePath()  + "/Pictures/Screenshots/" +my_filename;
			     		
					    begined=true;       
						Message message1 = new Message();
					     message1.obj=spath;
					     handler.sendMessage(message1);     
				     	
					     // Kind "3" posts to GpsUpFileXj and falls back to the screenshots path;
					     // every other kind posts the camera path to GpsUpFile.
					     if (my_sktype.equals("3"))
					     	result=WCF_Post_UploadFileXj(spath,spath1,my_imagetype);
					     else
					     	result=WCF_Post_UploadFile(spath,my_imagetype);
				     
				     	// Only a 0 result marks the file row uploaded. A file missing from disk
				     	// also returns 0 from the upload helpers, so its row is marked the same
				     	// way.
				     	if (result==0) 
				     	{
					     	sql="update tab_reportfileInfo set uploadflag=1 where r_no=?";
				 			database.execSQL(sql,new Object[]{my_r_no});
				 			begined=true;       
							Message message2 = new Message();
							String ss="抓拍图片数据,NO:"+my_r_no;
							message2.obj=ss;
						    handler.sendMessage(message2);   
				     	}
				     	// Reset so a failed file does not decide the return value; only an
				     	// exception or an empty result set leaves -1.
				     	result=0;
				      
					}
				} 
			    // Closes the cursor whether the loop finished or stopped early because begined
			    // turned false.
			    cursor1.close();
		   		} catch (Exception e) {  
		   			result=-1;
		   			e.printStackTrace(); 
		   		}  
			  	// Final message with what=2 and an empty text, which clears the status line once
			  	// the thread is done.
			  	String ss="";
			  	Message message = new Message();
			  	message.obj=ss; 
			  	message.what=2;
			    handler.sendMessage(message);  	
			  	return result;	  	
	}
	
	/**
	 * Returns the sktype of the last matching report row; no match or a failed query gives "",
	 * which the caller treats as a kind other than "3".
	 */
	private String Get_Sktype(String In_reportid)
	{
		String s = "";
		try
			{
				String SQLString="select sktype as t1 from tab_reportinfo where reportid =?";
				
		   		Cursor cursor = database.rawQuery(SQLString,new String[]{In_reportid}); 
		   		 while(cursor.moveToNext()) 
			    	{ 
			    		s=cursor.getString(cursor.getColumnIndex("t1")) ;	
			    	} 		  
		   		cursor.close();
		   		return s;
			}catch (Exception e) {
				
				return s;
			}
	}
	
	/**
	 * Returns 0 when the file does not exist, so the caller marks it uploaded without sending
	 * anything. Otherwise it returns the result of toUploadFile, which is 0 only on HTTP 200; an
	 * exception leaves -1.
	 */
	public int WCF_Post_UploadFile(String In_FilePath,String In_ImageType)
	{
		int result=-1;
		try { 	
			   File f=new File(In_FilePath);
			   
			   if(f.exists()) {
			    	result=toUploadFile(f,In_ImageType);
				   }
			   else
			   {
				   // A missing file counts as done, the same value as a successful post.
				   result=0;
			   }
		   		} catch (Exception ex) {  
		   			ex.printStackTrace(); 
		   		}  	
		return result;
	}
	
	/**
	 * Tries the camera path, then the screenshots path; when neither exists it returns 0, and an
	 * exception leaves -1.
	 */
	public int WCF_Post_UploadFileXj(String In_FilePath,String In_FilePath1,String In_ImageType)
	{
		int result=-1;
		try { 	
			   File f=new File(In_FilePath);
			   
			   if(f.exists()) {
				    result=toUploadFileXj(f,In_ImageType);
				   }
			   else
			   {
				   // Fallback path for screenshots, only checked when the first path does not
				   // exist.
				   File f1=new File(In_FilePath1);				   
				   if(f1.exists()) {
						 result=toUploadFileXj(f1,In_ImageType);
				       }
				   else
				   {
					   result=0;
				   }
			   }
		   		} catch (Exception e) {  
		   			e.printStackTrace(); 
		   		}  	
		 return result;
	}

	
	/**
	 * Builds a JSON header with the file name and its extension, reads the file (or a compressed
	 * copy) into memory, joins both with GpsImagePackage.getPacket, and posts the result to
	 * Sys_Url + GpsUpFile. It returns 0 only on HTTP 200, and -1 for any other status or an I/O
	 * failure.
	 */
	private int toUploadFile(File file,String ImageType) throws FileNotFoundException {
		
		int uploadResult=-1;
		
		String result = null;
		// Reset before timing; a failed post leaves it at 0, since it is only set after execute
		// returns.
		requestTime=0;
		long startTime = System.currentTimeMillis();
		long responseTime = 0;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("EmployeeID", "123456");
				//读取文件名
			 	String In_FileName=file.getName();
			 	jsonObject.put("TaskID",In_FileName);
			 
			 	// The last piece after splitting on dots is used as the type: "a.b.jpg" gives
			 	// "jpg", and a name with no dot gives the whole name.
			 	String[] type = file.getName().split("\\.");

			 	jsonObject.put("type", type[type.length - 1]);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Both the connect timeout and the read timeout are 30 seconds (30*1000 ms).
		HttpParams httpParameters =new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30*1000);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 30*1000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		
		String path="";
		// These three image types are sent from the path that PictureUtil.zipNewImage returns; all
		// other types send the original file unchanged.
		if(ImageType.equals("设备铭牌")||ImageType.equals("上刊前")||ImageType.equals("下刊后")){
			path = PictureUtil.zipNewImage(file);
		}else{
			path=file.getPath();
		}
		
		byte[]bytes = null;
		File myfile = new File(path);

		try {

		//利用InputStream读取文件流
	
		InputStream is = new FileInputStream(path);

		// Buffer sized from the file length cast to int, so the whole file is held in memory at
		// once.
		bytes = new byte[(int) myfile.length()];

		int curLen = 0;
		int len = 0;

		// Reads until the buffer is full: for 10000 bytes, reads of 4096, 4096 and 1808 fill it,
		// and the next call asks for 0 bytes, gets 0 and ends the loop. An early end of file also
		// stops it.
		while ((len = is.read(bytes, curLen, bytes.length - curLen)) > 0)

		{
	
			curLen += len;

		}

		is.close();
	
		} catch (FileNotFoundException e)

		{
			e.printStackTrace();

		} catch (IOException e) {
	
		e.printStackTrace();
	
		}
	

		// If the file could not be opened, bytes is still null when it is passed here.
		byte[] updata = GpsImagePackage.getPacket(jsonObject.toString(),bytes);

		HttpClient httpClient =new DefaultHttpClient(httpParameters);
		String m_Url=Sys_Url+"GpsUpFile";
		HttpPost httpPost = new HttpPost(m_Url);

		InputStream input = new ByteArrayInputStream(updata);
		// A length of -1 means the length is not known in advance, which together with chunked
		// encoding sends the body in chunks.
		InputStreamEntity reqEntity = new InputStreamEntity(input, -1);
	
		reqEntity.setContentType("binary/octet-stream");
	
		reqEntity.setChunked(true);
	
		httpPost.setEntity(reqEntity);
	
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			responseTime = System.currentTimeMillis();
			// Elapsed time in whole seconds, stored in the shared field.
			this.requestTime = (int) ((responseTime - startTime) / 1000);
			
			int status = httpResponse.getStatusLine().getStatusCode();
			// Only status 200 counts as success; the response body is not read, so result stays
			// null in the log line.
			if (status == HttpStatus.SC_OK) {
			
				Log.e(TAG, "request success");
				Log.e(TAG, "result : " + result);
				uploadResult=0;
			} else {
				Log.e(TAG, "request error");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A new client is created per upload and its connections are shut down after each post.
		httpClient.getConnectionManager().shutdown();
		
		return uploadResult;

	}
	
	
	/**
	 * Same steps as toUploadFile, except that the packet is posted to the GpsUpFileXj endpoint.
	 */
	private int toUploadFileXj(File file,String ImageType) throws FileNotFoundException {
		
		int uploadResult=-1;
		
		String result = null;
		requestTime=0;
		long startTime = System.currentTimeMillis();
		long responseTime = 0;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("EmployeeID", "123456");
				//读取文件名
			 	String In_FileName=file.getName();
			 	jsonObject.put("TaskID",In_FileName);
			 
			 	String[] type = file.getName().split("\\.");

			 	jsonObject.put("type", type[type.length - 1]);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpParams httpParameters =new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30*1000);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 30*1000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		
		String path="";
		if(ImageType.equals("设备铭牌")||ImageType.equals("上刊前")||ImageType.equals("下刊后")){
			path = PictureUtil.zipNewImage(file);
		}else{
			path=file.getPath();
		}
		
		byte[]bytes = null;
		File myfile = new File(path);

		try {

		//利用InputStream读取文件流
	
		InputStream is = new FileInputStream(path);

		bytes = new byte[(int) myfile.length()];

		int curLen = 0;
		int len = 0;

		while ((len = is.read(bytes, curLen, bytes.length - curLen)) > 0)

		{
	
			curLen += len;

		}

		is.close();
	
		} catch (FileNotFoundException e)

		{
			e.printStackTrace();

		} catch (IOException e) {
	
		e.printStackTrace();
	
		}
	

		byte[] updata = GpsImagePackage.getPacket(jsonObject.toString(),bytes);

		HttpClient httpClient =new DefaultHttpClient(httpParameters);
		// The only difference from toUploadFile is this endpoint name.
		String m_Url=Sys_Url+"GpsUpFileXj";
		HttpPost httpPost = new HttpPost(m_Url);

		InputStream input = new ByteArrayInputStream(updata);
		InputStreamEntity reqEntity = new InputStreamEntity(input, -1);
	
		reqEntity.setContentType("binary/octet-stream");
	
		reqEntity.setChunked(true);
	
		httpPost.setEntity(reqEntity);
	
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			responseTime = System.currentTimeMillis();
			this.requestTime = (int) ((responseTime - startTime) / 1000);
			
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
			
				Log.e(TAG, "request success");
				Log.e(TAG, "result : " + result);
				uploadResult=0;
			} else {
				Log.e(TAG, "request error");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		
		return uploadResult;

	}
	
	/**
	 * Clears the six slots and images, sets the six labels by kind, then maps each file row of the
	 * report to a slot by its imagetype text. The labels and the mapping are chosen from the field
	 * m_sktype. Rows whose type matches no label of the current kind keep no slot, and a later row
	 * of the same type overwrites an earlier one.
	 */
	public void Disp_imag(String In_ReportId,String In_SkType)
	{
  	
		try
			{
				int a=0;
				//清空图片路径
				for(int i=0;i<=5;i++)
				{
					m_CameraFileName[i]="";
				}
				iv_CameraImg1.setImageURI(null);
				iv_CameraImg2.setImageURI(null);
				iv_CameraImg3.setImageURI(null);
				iv_CameraImg4.setImageURI(null);
				iv_CameraImg5.setImageURI(null);
				iv_CameraImg6.setImageURI(null);
				
				// Kinds "3" and any other value share one label set, but only "3" gets a slot
				// mapping below.
				if (m_sktype.equals("1"))
				{
					mTextView011.setText("设备铭牌");
					mTextView012.setText("上刊前");
					mTextView013.setText("上刊近景");
					mTextView021.setText("上刊远景");
					mTextView022.setText("其它1");
					mTextView023.setText("其它2");
				}
				else if (m_sktype.equals("2"))
				{
					mTextView011.setText("设备铭牌");
					mTextView012.setText("下刊近景");
					mTextView013.setText("下刊远景");
					mTextView021.setText("下刊后");
					mTextView022.setText("其它1");
					mTextView023.setText("其它2");
				}
				else if (m_sktype.equals("3"))
				{
					mTextView011.setText("设备铭牌");
					mTextView012.setText("A面");
					mTextView013.setText("B面");
					
					mTextView021.setText("环境图");
					mTextView022.setText("维修图1");
					mTextView023.setText("维修图2");
				}
				else 
				{
					mTextView011.setText("设备铭牌");
					mTextView012.setText("A面");
					mTextView013.setText("B面");
					
					mTextView021.setText("环境图");
					mTextView022.setText("维修图1");
					mTextView023.setText("维修图2");
				}
					
				String m_filename="";
				String m_imagetype="";
				// Rows in r_no order, so the first row sets my_SendFileName, and the later of two
				// rows with the same type wins its slot.
				String SQLString="select *  from tab_reportfileInfo where reportid=? order by r_no";
			   	Cursor cursor = database.rawQuery(SQLString,new String[]{In_ReportId}); 
			    while(cursor.moveToNext()) 
			    { 
			    	m_filename=cursor.getString(cursor.getColumnIndex("filename")) ;
			    	m_imagetype=cursor.getString(cursor.getColumnIndex("imagetype")) ;
	
			    	//先找相机目录，没有再找截图目录
					String spath= Environment.getExternalStorageDirectory().getAbsolutePath()  + "/dcim/camera/" +m_filename;
			    	
					File file=new File(spath);
					
					// When the camera copy does not exist, the screenshots path is used even if
					// that file does not exist either; the image then just stays blank.
					if (!file.exists())
					{				     		
				    	spath= Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots/" +m_filename;
					}
					
					file=new File(spath);
				    Uri uri = Uri.fromFile(file);
				    
				    // A null imagetype throws on equals; the catch shows a Toast, and the
				    // remaining rows are not drawn.
				    if (m_sktype.equals("1"))
				    {
				    	if (m_imagetype.equals("设备铭牌"))
				    	{
				    		 m_CameraFileName[0]=spath;
				    		 iv_CameraImg1.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("上刊前"))
				    	{
				    		 m_CameraFileName[1]=spath;
				    		 iv_CameraImg2.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("上刊近景"))
				    	{
				    		 m_CameraFileName[2]=spath;
				    		 iv_CameraImg3.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("上刊远景"))
				    	{
				    		 m_CameraFileName[3]=spath;
				    		 iv_CameraImg4.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("其它1"))
				    	{
				    		 m_CameraFileName[4]=spath;
				    		 iv_CameraImg5.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("其它2"))
				    	{
				    		 m_CameraFileName[5]=spath;
				    		 iv_CameraImg6.setImageURI(uri);
						}
				    }
				    else if (m_sktype.equals("2"))
				    {
				    	if (m_imagetype.equals("设备铭牌"))
				    	{
				    		 m_CameraFileName[0]=spath;
				    		 iv_CameraImg1.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("下刊近景"))
				    	{
				    		 m_CameraFileName[1]=spath;
				    		 iv_CameraImg2.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("下刊远景"))
				    	{
				    		 m_CameraFileName[2]=spath;
				    		 iv_CameraImg3.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("下刊后"))
				    	{
				    		 m_CameraFileName[3]=spath;
				    		 iv_CameraImg4.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("其它1"))
				    	{
				    		 m_CameraFileName[4]=spath;
				    		 iv_CameraImg5.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("其它2"))
				    	{
				    		 m_CameraFileName[5]=spath;
				    		 iv_CameraImg6.setImageURI(uri);
						}
				    }
				    else if (m_sktype.equals("3"))
				    {
				    	if (m_imagetype.equals("设备铭牌"))
				    	{
				    		 m_CameraFileName[0]=spath;
				    		 iv_CameraImg1.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("A面"))
				    	{
				    		 m_CameraFileName[1]=spath;
				    		 iv_CameraImg2.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("B面"))
				    	{
				    		 m_CameraFileName[2]=spath;
				    		 iv_CameraImg3.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("环境图"))
				    	{
				    		 m_CameraFileName[3]=spath;
				    		 iv_CameraImg4.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("维修图1"))
				    	{
				    		 m_CameraFileName[4]=spath;
				    		 iv_CameraImg5.setImageURI(uri);
						}
				    	else if (m_imagetype.equals("维修图2"))
				    	{
				    		 m_CameraFileName[5]=spath;
				    		 iv_CameraImg6.setImageURI(uri);
						}
				    }
					
					// Flag a is 0 only until the first row, so my_SendFileName keeps the first
					// row's path.
					if (a==0)
					{						
						a=1;
						my_SendFileName=spath;
					}
					
			
			    }  	 
			    cursor.close();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),  "Disp_imag errors="+e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} 
	
	}
	
	//转换为时间格式
	public static String  timedate(String  time){ 
        // Formats with the device's default time zone and locale.
        SimpleDateFormat  sdr=new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        // time is seconds since the epoch as a decimal string; non-numeric text throws
        // NumberFormatException, and values beyond the int range are rejected as well.
        int i=Integer.parseInt(time); 
        // The 1000L makes the product a long: "90" becomes 90000 ms, while an int product would
        // overflow for present-day second counts.
        String times=sdr.format(new  Date(i*1000L)); 
        return  times; 
    } 
	
	//删除本地缓存记录
	public void Delet_RecordInOut(int In_bz)
	{	
		// In_bz 1 removes every report and file row; any other value removes only those of
		// my_reportid. Photo files are deleted first because the file names are read from the rows
		// that are removed afterwards.
		try
			{
				String SQLString;
				String[] args=null;
				
				// args stays null for the unfiltered query, which has no placeholders.
				if (In_bz==1)
					SQLString="select *  from tab_reportfileInfo";
			    else
			    {
			    	SQLString="select *  from tab_reportfileInfo where reportid=?";
			    	args=new String[]{my_reportid};
			    }
				
				Cursor cursor = database.rawQuery(SQLString,args); 
		    	while(cursor.moveToNext()) 
		    	{ 
		    		String m_filename=cursor.getString(cursor.getColumnIndex("filename")) ;
			    	String m_imagetype=cursor.getString(cursor.getColumnIndex("imagetype")) ;
	
			    	//把图片附件先删除
					String spath= Environment.getExternalStorageDirectory().getAbsolutePath()  + "/dcim/camera/" +m_filename;
			    	// Only the camera-folder copy is deleted; File.delete returns false without
			    	// throwing when the file is absent.
			    	try
		     		{
		     			File file = new File(spath);
		     			file.delete();
		     		}
		     		catch (Exception e)
		     		{
		     			e.printStackTrace();
		     		}
		    		
		    	}
		    	cursor.close();
		    	// Blanks the images but leaves m_CameraFileName as it was.
		    	iv_CameraImg1.setImageURI(null);
				iv_CameraImg2.setImageURI(null);
				iv_CameraImg3.setImageURI(null);
				iv_CameraImg4.setImageURI(null);
				iv_CameraImg5.setImageURI(null);
				iv_CameraImg6.setImageURI(null);

			} catch (Exception e) {  
			   			
			   	e.printStackTrace(); 
			}
		
		// Separate try, so the rows are still deleted even if the file pass failed.
		try
		{
			String sql;
			// File rows are deleted before report rows, in both branches.
			if (In_bz==1)
			{
				sql = "delete from tab_reportfileInfo";
				 database.execSQL(sql); 
				 
				 sql = "delete from tab_reportinfo";
				 database.execSQL(sql); 
			}
			else
			{
				sql="delete from tab_reportfileInfo where reportid=?";
				database.execSQL(sql,new Object[]{my_reportid}); 
				
				sql="delete from tab_reportinfo where reportid=?";
				database.execSQL(sql,new Object[]{my_reportid}); 
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		
	}
	
	//查询本地表
	public void Select_RecordInOut()
	{
	      // Rebuilds the list and the adapter from scratch each time, so it also serves as the
	      // refresh after a delete.
	      try
			{
	  		  
			   list=new ArrayList<Map<String,Object>>();
			   String searchText=editSearch.getText().toString().trim();
			   String sql;
			   String[] args=null;
			   // An empty or blank search box lists all reports; trim makes spaces alone count as
			   // empty.
			   if (searchText.isEmpty())
				   sql= "select * from tab_reportinfo order by r_no";
			   else
			   {				   					   								  				   
				   // One pattern bound four times: "A1" becomes "%A1%" and matches any of the four
				   // columns that contain it.
				   String like="%"+searchText+"%";
				   String m_Where="(reportid like ?";
				   m_Where=m_Where+" or personnelnumber like ?";
				   m_Where=m_Where+" or customerid like ?";
				   m_Where=m_Where+" or mtbh like ?)";
				   sql= "select * from tab_reportinfo where "+m_Where+" order by r_no";
				   args=new String[]{like,like,like,like};
			   }
			   
			   Cursor cursor=database.rawQuery(sql, args);
			  
			   // The count covers data rows only; the header added below is not part of the
			   // cursor.
			   String ss1="总记录数："+cursor.getCount();
			   message.setText(ss1);
			   	 
			   String mr_no,mreportid,mcustomerid,mmtmc,mmtbh,msbzt,mpersonnelnumber,msknumber,mskdate,moperatorno,mmakedatetime,mremark,msktype;
			   String muploadflag;
			   //先加标题
			   Map<String,Object> map1=new HashMap<String,Object>();
			   // Header row: the same keys as the data rows, but with caption texts, so the
			   // adapter draws it as the first grid row.
			   mr_no="序号";
			   mreportid="报告编号";
			   mcustomerid="客户名称";					  
			   mmtmc="小区名称";	
			   mmtbh="门体编号";	
			   msbzt="状态";
			   mpersonnelnumber="人员编号";	
			   msknumber="上刊数量";	
			   mskdate="上刊日期";	
			   moperatorno="操作员";
			   mmakedatetime="抓拍时间";	
			   mremark="备注";

			   msktype="上刊类型";
			   muploadflag="上传标志";
			   		   
			   map1.put("r_no",mr_no);
			   map1.put("reportid", mreportid);
			   map1.put("customerid", mcustomerid);
			   map1.put("mtmc", mmtmc);
			   map1.put("mtbh", mmtbh);
			   map1.put("sbzt",msbzt);
			   map1.put("personnelnumber", mpersonnelnumber);
			   map1.put("sknumber", msknumber);
			   map1.put("skdate", mskdate);
			   map1.put("operatorno", moperatorno);
			   map1.put("makedatetime", mmakedatetime);
			   map1.put("remark", mremark);
			 
			   map1.put("sktype", msktype);
			   map1.put("uploadflag", muploadflag);
			   list.add(map1);

			   
			   while(cursor.moveToNext()) 
			   {
				   
			       // r_no is read as an integer, so it prints without decimals, and the grid tap
			       // can parse it back.
			       mr_no=Integer.toString(cursor.getInt(cursor.getColumnIndex("r_no"))); 
			       mreportid=cursor.getString(cursor.getColumnIndex("reportid")) ;
			       mcustomerid=cursor.getString(cursor.getColumnIndex("customerid")) ;
			       // The stored customer id is replaced by its name; an id without a match shows
			       // as "".
			       mcustomerid=Get_customername(mcustomerid);
			       
				   mmtbh=cursor.getString(cursor.getColumnIndex("mtbh")) ;
				   // The mtmc column shown comes from tab_medialist, matched on the report's mtbh.
				   mmtmc=Get_medialistmtmc(mmtbh);  
				   
				   msbzt=cursor.getString(cursor.getColumnIndex("sbzt")) ;
				   
				   mpersonnelnumber=cursor.getString(cursor.getColumnIndex("personnelnumber")) ;
				   msknumber=cursor.getString(cursor.getColumnIndex("sknumber")) ;
				   mskdate=cursor.getString(cursor.getColumnIndex("skdate")) ;
				   
				   moperatorno=cursor.getString(cursor.getColumnIndex("operatorno")) ;
				   mmakedatetime=cursor.getString(cursor.getColumnIndex("makedatetime")) ;
				   mremark=cursor.getString(cursor.getColumnIndex("remark")) ;
				   msktype=cursor.getString(cursor.getColumnIndex("sktype")) ;
				   
				   // 0 shows as not uploaded; any other value, including the 1 that
				   // WCF_Post_UnLoadFile writes, shows as uploaded.
				   if (cursor.getInt(cursor.getColumnIndex("uploadflag"))==0)
					   muploadflag="未上传";
			       else
			    	   muploadflag="已上传";
				   
				   Map<String,Object> map=new HashMap<String,Object>();
				   map.put("r_no",mr_no);
				   map.put("reportid", mreportid);
				   map.put("customerid", mcustomerid);
				   map.put("mtmc", mmtmc);
				   map.put("mtbh", mmtbh);
				   map.put("sbzt",msbzt);
				   map.put("personnelnumber", mpersonnelnumber);
				   map.put("sknumber", msknumber);
				   map.put("skdate", mskdate);
				   map.put("operatorno", moperatorno);
				   map.put("makedatetime", mmakedatetime);
				   map.put("remark", mremark);
				
				   map.put("sktype", msktype);
				   map.put("uploadflag", muploadflag);
				   list.add(map);
								 
			   }
			   cursor.close();
			  
			   // The key array and the id array are matched by index: the 14 keys go to the 14
			   // view ids in the same order.
			   SimpleAdapter adapter=new SimpleAdapter(RecordInOut.this, list,
					   R.layout.recordinout_layout, new
	                     String[]{"r_no","reportid","customerid","mtmc","mtbh","sbzt",
	                			  "personnelnumber","sknumber","skdate","operatorno",
	                			  "makedatetime","remark","sktype","uploadflag"}, new 
					   int[]{R.id.r_no,R.id.reportid,R.id.customerid,R.id.mtmc,R.id.mtbh,R.id.sbzt,
	                		   R.id.personnelnumber,R.id.sknumber,R.id.skdate,R.id.operatorno,
	                		   R.id.makedatetime,R.id.remark,R.id.sktype,R.id.uploadflag});
			   
			   // gridView is first set here; onCreate depends on this assignment before it
			   // attaches the click listener.
			   gridView=(GridView) findViewById(R.id.gridView1); 
			   gridView.setAdapter(adapter);
	     
			} catch (Exception e) {
				e.printStackTrace();
			}  	 	
	}

	/**
	 * Returns the last matching name, "" when nothing matches, and "" when the query throws.
	 */
	private String Get_customername(String In_customerid)
	{
		String s="";
		try
		{
			String SQLString="select customername as t1 from tab_customerinfo where customerid =?";
			
	   		Cursor cursor = database.rawQuery(SQLString,new String[]{In_customerid}); 
	   		 while(cursor.moveToNext()) 
		    	{ 
		    		s=cursor.getString(cursor.getColumnIndex("t1")) ;	
		    	} 		  
	   		cursor.close();
	   		return s;
		}catch (Exception e) {
			return s;
		}
	}
	
	
	
	/**
	 * Same lookup pattern on tab_medialist by mtbh: the last match wins, and no match or an error
	 * gives "".
	 */
	private String Get_medialistmtmc(String In_mtbh)
	{
		String s="";
		try
		{
			String SQLString="select mtmc as t1 from tab_medialist where mtbh =?";
			
	   		Cursor cursor = database.rawQuery(SQLString,new String[]{In_mtbh}); 
	   		 while(cursor.moveToNext()) 
		    	{ 
		    		s=cursor.getString(cursor.getColumnIndex("t1")) ;	
		    	} 		  
	   		cursor.close();
	   		return s;
		}catch (Exception e) {
			return s;
		}
	}

	/**
	 * Fills the action bar from the userinfo menu resource.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.userinfo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs the upload off the UI thread, since WCF_Post_UnLoadFile sleeps and does network I/O.
	 */
	public class MyThread2 extends Thread{  
	     @Override  
	     public void run() {  
	         try {  
	             // Sleeps 1 ms, then sets begined again before the upload, so handler messages are
	             // shown.
	             sleep(1);  
	             begined=true;                
	             WCF_Post_UnLoadFile();
		     
	         } catch (InterruptedException e) {  
	             e.printStackTrace();  
	         }      
	     }     
	 }
	
	/**
	 * Empty handlers present because the class declares these listener interfaces.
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
	  * Asks for a password before deleting. Today's date as yyyyMMdd deletes the selected report,
	  * the same string typed twice deletes all reports, and anything else only shows an error
	  * line.
	  */
	 private void setMessage(String title)
		    {
		        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		        final LinearLayout lay = (LinearLayout)factory.inflate(R.layout.widget_wifi_pwd, null);
		        dialog.setView(lay);
		        final EditText pwd = (EditText)lay.findViewById(R.id.wifi_pwd_edit);
		        dialog.setTitle(title);
		        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	
		                	String pwdStr=pwd.getText().toString();
		                	// The expected password is built from the current date at the moment
		                	// of the tap, not at the moment the dialog was shown.
		                	long time=System.currentTimeMillis();						
					        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
					        Date d1=new Date(time);
					        String m_Pwd = format.format(d1);
					        
		                	// For a date string D, the doubled form DD is checked first; since it
		                	// differs from D, the two cases can never both match.
		                	if (pwdStr.equals(m_Pwd+m_Pwd)) 
		                	{
		                		int In_Bz=1;
		                		// After a full delete the list is rebuilt, and only the header row
		                		// is left.
		                		Delet_RecordInOut(In_Bz);
		                		Select_RecordInOut();
		                	}
		                	else if (pwdStr.equals(m_Pwd))
		                	{
		                		int In_Bz=0;
		                		Delet_RecordInOut(In_Bz);
		            		
		                		Select_RecordInOut();
		                	}
		                	else
		                	{
		                		// Already on the UI thread in a dialog callback; runOnUiThread
		                		// then just runs the update right away.
		                		runOnUiThread(new Runnable()
		                		{
		                		     @Override
		                		     public void run()
		                		     {
		                		    	 message.setText("密码错误!");                		             
		                		     }
		                		 });                						
		                	}

		                } 
		             }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {
		                	
		                	 
		                 } 
		              }).create();           
		            dialog.show();        
		    }  

	@Override
	public void onClick(View v) {
		try
		{
			//图片需点击两次才打开
			if (v.equals(iv_CameraImg1))
			{
				// The second tap on this image opens it, even if other views were tapped in
				// between; each image has its own counter.
				m_Key1++;
				
				if (m_Key1>=2)
				{
					m_Key1=0;
					
					// An empty slot resets the counter without opening anything.
					if (!m_CameraFileName[0].isEmpty())
					{
						Intent intent=new Intent();  	
						intent.putExtra(ShowimageActivity.EXTRAS_DEVICE_NAME, m_CameraFileName[0]);  	
						intent.setClass(RecordInOut.this, ShowimageActivity.class);   	   
						startActivity(intent); 	
					}	
				}
			}
			else if (v.equals(iv_CameraImg2))
			{
				m_Key2++;
				
				if (m_Key2>=2)
				{
					m_Key2=0;
					if (!m_CameraFileName[1].isEmpty())
					{
						Intent intent=new Intent();  	
						intent.putExtra(ShowimageActivity.EXTRAS_DEVICE_NAME, m_CameraFileName[1]);  	
						intent.setClass(RecordInOut.this, ShowimageActivity.class);   	   
						startActivity(intent); 	
					}
				}
			}
			else if (v.equals(iv_CameraImg3))
			{
				m_Key3++;
				
				if (m_Key3>=2)
				{			
					m_Key3=0;
					
					if (!m_CameraFileName[2].isEmpty())
					{
						Intent intent=new Intent();  	
						intent.putExtra(ShowimageActivity.EXTRAS_DEVICE_NAME, m_CameraFileName[2]);  	
						intent.setClass(RecordInOut.this, ShowimageActivity.class);   	   
						startActivity(intent); 	
					}
				}
			}
			
			else if (v.equals(iv_CameraImg4))
			{
				m_Key4++;
				
				if (m_Key4>=2)
				{			
					m_Key4=0;
					if (!m_CameraFileName[3].isEmpty())
					{
						Intent intent=new Intent();  	
						intent.putExtra(ShowimageActivity.EXTRAS_DEVICE_NAME, m_CameraFileName[3]);  	
						intent.setClass(RecordInOut.this, ShowimageActivity.class);   	   
						startActivity(intent); 	
					}
				}
			}
			
			else if (v.equals(iv_CameraImg5))
			{
				m_Key5++;
				
				if (m_Key5>=2)
				{			
					m_Key5=0;
					
					if (!m_CameraFileName[4].isEmpty())
					{
						Intent intent=new Intent();  	
						intent.putExtra(ShowimageActivity.EXTRAS_DEVICE_NAME, m_CameraFileName[4]);  	
						intent.setClass(RecordInOut.this, ShowimageActivity.class);   	   
						startActivity(intent); 	
					}
				}
			}
			else if (v.equals(iv_CameraImg6))
			{
				m_Key6++;
				
				if (m_Key6>=2)
				{			
					m_Key6=0;
					
					if (!m_CameraFileName[5].isEmpty())
					{
						Intent intent=new Intent();  	
						intent.putExtra(ShowimageActivity.EXTRAS_DEVICE_NAME, m_CameraFileName[5]);  	
						intent.setClass(RecordInOut.this, ShowimageActivity.class);   	   
						startActivity(intent); 	
					}
				}
			}
			else if (v.equals(buttonBack))
			{						
				finish();
			}
			else if (v.equals(buttonDelete))
			{
				setMessage("记录删除");						
			}
			else if (v.equals(buttonUpLoad))
			{
				 // Needs a selected report; since the edit button clears my_reportid, the user
				 // must tap a row again before uploading.
				 if(!my_reportid.isEmpty())
				 {
					 try 
					 	{
							 begined=true;									  
							 // A new thread starts on each tap, even while an earlier upload is
							 // still running.
							 MyThread2 myThread2 =new MyThread2();
						     myThread2.start();	
					 	}
					  catch (Exception e) {
							e.printStackTrace();
					  }	
				 }
			 }
			else if (v.equals(buttonUpdate))
			{
				//编辑信息
				if(!my_reportid.isEmpty())
				 {
					// Kind "1" and "2" get their own photo mode text; any other kind, including
					// "3", is sent as the inspection photo mode.
					Intent intent=new Intent();  
					if (m_sktype.equals("1"))  
						my_SkFlag="上刊";
					else if (m_sktype.equals("2")) 
							my_SkFlag="下刊";
					else
						my_SkFlag="巡检拍照";
						
					intent.putExtra("REPORTID",my_reportid);  
					intent.putExtra("ADDFLAG","1"); 
					intent.putExtra("PZTYPE",my_SkFlag); 
					
					// Kind "3" is edited in ShootxjActivity; all other kinds go to ShootActivity.
					if (m_sktype.equals("3"))
						intent.setClass(RecordInOut.this, ShootxjActivity.class);   
					else
						intent.setClass(RecordInOut.this, ShootActivity.class);   
					
					startActivity(intent); 
						
					// Set after startActivity so onResume redraws the report when the user comes
					// back; my_reportid is cleared, while Global still holds the id for that
					// redraw.
					my_addFlag="1";
					my_reportid="";
				 }	
			}										
			else if (v.equals(buttonSearch))
			{
				// Runs the search with the current text of editSearch and rebuilds the grid.
				Select_RecordInOut();					
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
