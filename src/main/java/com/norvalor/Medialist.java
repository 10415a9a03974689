/*
 * Shows the local tab_medialist table in a grid, filters it by a search text, deletes rows behind
 * a date-based password and downloads records page by page from a web service into that table.
 * onCreate opens the SQLite database and fills the grid through Select_RecordInOut, which must run
 * before the grid's click listener is set because it is what assigns gridView. A grid tap stores
 * the row's number and key text for a later single-row delete. The download runs on MyThread,
 * which calls WCF_Post_Medialist and reports progress through handler. The download button stays
 * disabled, and the database holds an extra reference, until the handler receives the final what 2
 * message.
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
import android.widget.Toast;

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

/**
 * Acts as its own click, item-selection and checked-change listener; only onClick does any work,
 * the other two callbacks are empty.
 */
public class Medialist extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener ,CompoundButton.OnCheckedChangeListener
{	
    SQLiteDatabase database=null;
	private Button	buttonSearch;
	private Button buttonBack;
	private Button buttonDelete;
	private Button buttonDownData;
	private EditText editSearch;
	private Handler handler;
	/**
	 * Set true by MyThread.run and never reset here; until then handler ignores every message.
	 */
	private Boolean begined=false;
	private TextView mymessage=null;
	private WifiManager my_wifiManager;
	private DhcpInfo dhcpInfo;
	/**
	 * Text taken from the tapped grid row and matched against mtbh by the single-row delete;
	 * my_R_No holds the same row's first cell parsed as an integer.
	 */
	private String my_reportid="";
	private int m_position=0;
	Global global;
	private List<Map<String, Object>> list;
	private GridView gridView;
	private TextView tv = null;
	/**
	 * Connect and read timeout in milliseconds, applied only on the POST path of
	 * WCF_Post_Medialist.
	 */
	int CONNECT_OUT_TIME=2000;
	/**
	 * Chooses the download transport: 1 posts the page parameters with HttpURLConnection, 2 sends
	 * them in a GET query through HttpHelper.Get; any other value leaves the response empty, which
	 * ends the download as complete.
	 */
	int my_Wcf_Flag=2;
	private ActionBar mActionBar;
	/**
	 * Cleaned response of the previous page; receiving the same text twice stops the download.
	 */
	String Old_Msg2="";
    String ss1="";
    /**
     * Default service base URL; onCreate replaces it when FileInfo.getWcfAddress returns a map,
     * and each request appends the method name to it.
     */
    String Sys_Url="http://192.168.1.104:8081/Service/";
	String my_SendFileName="";
	int my_R_No=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medialist);
		mActionBar=getActionBar();
		mActionBar.setTitle("【媒体信息列表】");
		global =(Global) getApplicationContext();
		// The stored address wins over the default and is also passed to Global through
		// set_wcfurl.
		Map<String, String> map = FileInfo.getWcfAddress(this);
		if (map !=null) {
			Sys_Url=map.get("WcfAddress");
			global.set_wcfurl(Sys_Url);
		}	
		// 获取了Button实例
		buttonSearch=(Button)this.findViewById(R.id.buttonSearch);
		// 设置按钮可以点击的
		buttonSearch.setEnabled(true);
		//注册单击侦听事件
		buttonSearch.setOnClickListener(this);

		buttonDelete=(Button)this.findViewById(R.id.buttonDelete);
		buttonDelete.setEnabled(true);
		buttonDelete.setOnClickListener(this);

		//退出按钮为可用
		buttonBack=(Button)this.findViewById(R.id.buttonBack);
		buttonBack.setEnabled(true);
		buttonBack.setOnClickListener(this);

		//下载按钮为可用
		buttonDownData=(Button)this.findViewById(R.id.buttonDownData);
		buttonDownData.setEnabled(true);
		buttonDownData.setOnClickListener(this);

		mymessage=(TextView)this.findViewById(R.id.message);
		// The same handle serves the grid queries, the deletes and the background download.
		database=SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()+"/uesrs.db",null);
		editSearch=(EditText)findViewById(R.id.editSearch);		
		editSearch.setMovementMethod(ScrollingMovementMethod.getInstance());
		handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages are shown only after MyThread.run has set begined, so status text sent
				// before a download starts is dropped. The download's result (what == 2) reloads
				// the grid first, so the result text replaces its record count, makes 下载 usable
				// again and lets go of the download's hold on the database.
				if (begined){
					if (msg.what==2){
						Select_RecordInOut();
						buttonDownData.setEnabled(true);
						database.releaseReference();
					}
					mymessage.setText(msg.obj.toString());
				}
			}
		};
        // Must come before the listener below, because this call is where gridView is looked up
        // and given its adapter.
        Select_RecordInOut();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped row's cells are read from its on-screen child view, whose index is
				// the adapter position minus the first visible position. If the first cell's text
				// is not an integer, parseInt throws before my_reportid is assigned, the exception
				// is caught and my_reportid keeps its previous value.
				for (int i = 0; i < parent.getCount(); i++) {
					if (position == i) {
						gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

						try {
							int first = gridView.getFirstVisiblePosition();// 第1个可见项的索引  
							if (position > first){

								tv = (TextView)((ViewGroup) gridView.getChildAt(position-first)).getChildAt(0);

								my_R_No=Integer.parseInt(tv.getText().toString().trim());

								tv = (TextView)((ViewGroup) gridView.getChildAt(position-first)).getChildAt(3);

								my_reportid=tv.getText().toString().trim();									
							} else {

								tv = (TextView)((ViewGroup) gridView.getChildAt(position-first)).getChildAt(0);

								my_R_No=Integer.parseInt(tv.getText().toString().trim());

								tv = (TextView)((ViewGroup) gridView.getChildAt(position-first)).getChildAt(3);

								my_reportid=tv.getText().toString().trim();									
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					} else {
						gridView.setSelector(new ColorDrawable(Color.GREEN));
					}
				}
			}
		});
		my_wifiManager =(WifiManager) getSystemService(Context.WIFI_SERVICE);
		dhcpInfo = my_wifiManager.getDhcpInfo();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A download still running keeps its hold; the database closes when its result is shown.
		database.close();
	}

	// Toasts are shown on the UI thread; WCF_Post_Medialist runs on MyThread.
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Formats a Unix time given in seconds as a decimal string, in the device's default time zone.
	 * Multiplying by 1000L keeps the product a long, so "2200000" becomes 2200000000 ms instead of
	 * overflowing int. Non-numeric text throws NumberFormatException to the caller.
	 */
	public static String timedate(String time)
	{
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int i = Integer.parseInt(time);
		String times= sdr.format(new Date(i*1000L));
		return times;
	}

	/**
	 * In_bz 1 empties tab_medialist; any other value deletes the rows whose mtbh equals
	 * my_reportid, as set by the last grid tap. SQL errors are printed and swallowed, so callers
	 * cannot tell whether anything was deleted.
	 */
	public  void Delet_RecordInOut(int In_bz)
	{	
		String sql="";
		try{		
			if (In_bz==1){
				sql="delete from tab_medialist";
				database.execSQL(sql);
			}else{
				sql="delete from tab_medialist where mtbh=?";
				database.execSQL(sql, new Object[]{this.my_reportid});
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Shows msg in an OK-only dialog; any failure while building or showing it is ignored.
	 */
	public void Display_Msg(String msg)
	{

		try {
			new AlertDialog.Builder(this)   
			.setTitle("提示")  
			.setMessage(msg)  
			.setPositiveButton("确定", null)  
			.show();
		} catch(Exception ex)
		{
		}	

	}
	/**
	 * Rebuilds the grid from tab_medialist, filtered by editSearch when that text is not blank.
	 */
	public void Select_RecordInOut()
	{
		try {			
			String sql="";
			String[] args=null;
			list = new ArrayList<Map<String, Object>>();

			String  s1=editSearch.getText().toString().trim();
			if (s1.isEmpty()){
				sql="select * from tab_medialist order by r_no";
			} else {
				String m_Where="(quyue like ?";
				m_Where=m_Where+"or mtmc like ?";
				m_Where=m_Where+"or mtbh like ?";				
				m_Where=m_Where+" or szdd like ?)";
				String pattern="%"+s1+"%";
				args=new String[]{pattern,pattern,pattern,pattern};
				sql="select * from tab_medialist where "+ m_Where +" order by r_no";
			}

			Cursor cursor=database.rawQuery(sql, args);
			// The count comes from the cursor, so it excludes the title row added next.
			String ss1="总记录数："+cursor.getCount();
			mymessage.setText(ss1);

			// The first list entry carries the column titles, so the grid's position 0 is a title
			// row, not a record.
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("r_no", "序号");
			map1.put("quyue", "区域");
			map1.put("mtmc", "小区名称");
			map1.put("mtbh", "媒体编号");
			map1.put("szdd", "所在地点");
			list.add(map1);
			while(cursor.moveToNext()){
				String mr_no =Integer.toString(cursor.getInt(cursor.getColumnIndex("r_no")));
				String mquyue=cursor.getString(cursor.getColumnIndex("quyue"));
				String mmtmc=cursor.getString(cursor.getColumnIndex("mtmc"));
				String mmtbh=cursor.getString(cursor.getColumnIndex("mtbh"));
				String mszdd=cursor.getString(cursor.getColumnIndex("szdd"));				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r_no", mr_no);
				map.put("quyue", mquyue);
				map.put("mtmc", mmtmc);
				map.put("mtbh", mmtbh);
				map.put("szdd", mszdd);				
				list.add(map);
			}
			cursor.close();
			// Keys and view ids pair by index, so both arrays must stay in the same order.
			SimpleAdapter adapter=new SimpleAdapter(this, list, R.layout.recordmedialist, new String[]{"r_no","quyue","mtmc","mtbh","szdd"}, new int[]{R.id.r_no,R.id.quyue,R.id.mtmc,R.id.mtbh,R.id.szdd});
			// An exception before this point leaves the grid on its previous adapter, while list
			// already holds the new, partial data.
			gridView=(GridView) findViewById(R.id.gridView1);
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
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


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
	 * Asks for a password before deleting. Today's date as yyyyMMdd deletes the row tapped last,
	 * the same string typed twice empties the table, and anything else only shows 密码错误!. After
	 * either delete the grid is reloaded.
	 */
	private void setMessage(String title) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// 获取LayoutInflater对象,其作用是找到layout目录下定义的xml文件  
		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		// 获取LinearLayout布局对象  
		LinearLayout lay = (LinearLayout)factory.inflate(R.layout.widget_wifi_pwd, null);
		dialog.setView(lay);  
		final EditText pwd = (EditText)lay.findViewById(R.id.wifi_pwd_edit);  
		dialog.setTitle(title);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String pwdstr=pwd.getText().toString();
				long time=System.currentTimeMillis();
				SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
				Date d1=new Date(time);
				String m_Pwd=format.format(d1);
				if (pwdstr.equals(m_Pwd+m_Pwd)){
					int In_Bz=1;
					Delet_RecordInOut(In_Bz);
					Select_RecordInOut();	
				} else if (pwdstr.equals(m_Pwd)) {
					int In_Bz=0;
					Delet_RecordInOut(In_Bz);
					Select_RecordInOut();		
				}
				else{	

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





	@Override
	public void onClick(View v) {
		try{
			if (v.equals(buttonDownData))
			{
				try{	
					mymessage.setVisibility(View.VISIBLE);	
					// One download at a time; it holds the database open until its result is shown.
					buttonDownData.setEnabled(false);
					database.acquireReference();
					new MyThread().start(); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			// Back finishes the activity; the database is then closed in onDestroy.
			if (v.equals(buttonBack))
			{
				finish();	
			} 
			else if (v.equals(buttonDelete))    //删除记录
			{
				setMessage("记录删除");
			}
			else if (v.equals(buttonSearch))  //查询记录
			{				
				Select_RecordInOut();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	/**
	 * Downloads pages numbered from 1 and writes each record into tab_medialist keyed by mtbh.
	 * Returns 0 when the service signals the end and -1 after a communication failure.
	 */
	public int WCF_Post_Medialist() {
		URL url = null;
		String m_Msg="";
        String m_Sql="";
        int m_No=1;
        int i = 0;
		boolean my_First=false;
        // Sent as SumNo on every request and never changed here.
        String my_Sum="0";
        int result=-1;
    	MainActivity.Class_Medialist media = null;
		try {
			Old_Msg2="";
			while (!my_First) {
				if (my_Wcf_Flag==1){ 
					String path =Sys_Url+"GetMedialist";
					url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(CONNECT_OUT_TIME);
					conn.setReadTimeout(CONNECT_OUT_TIME);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					OutputStream os = conn.getOutputStream();
					String data = "SendData="+m_No;
					data = data + "&SumNo=" + my_Sum;
					os.write(data.getBytes());// 输入参数
					os.flush();
					os.close();
					BufferedReader in = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					StringBuffer tempStr = new StringBuffer(); 
					String line; 
					while((line = in.readLine())!= null){
					tempStr.append(line);
				    }  
					in.close(); 
					m_Msg = tempStr.toString(); 
				}
				else if (my_Wcf_Flag==2){ 
					String path =Sys_Url+"GetMedialist?";
					path=path+"SendData="+m_No;
					path=path+"&SumNo="+my_Sum;
					m_Msg=HttpHelper.Get(path);

				}		      
				// Flattens the JSON array into objects separated by ';', after backslashes are
				// dropped. For example, [{"a":1},{"a":2}] becomes {"a":1};{"a":2}, which the split
				// below turns into two strings.
				m_Msg=m_Msg.replace("\\", "");
				m_Msg=m_Msg.replace("[", "");
				m_Msg=m_Msg.replace("]", "");
				m_Msg=m_Msg.replace("},{", "};{");
				// End conditions, checked in order. An empty page counts as finished (0). So does
				// a reply containing both Code and Msg after its first character. A reply
				// containing IOException错误 counts as failure (-1). A page identical to the
				// previous one counts as finished (0).
				if (m_Msg.isEmpty()) {
					result=0;
					break;
				}
				if (m_Msg.indexOf("Code")>0 && m_Msg.indexOf("Msg")>0){
					result=0;
					break;
				}				
				if (m_Msg.indexOf("IOException错误")>0){
					result=-1;
					break;
				}
				if (m_Msg.equals(Old_Msg2) && !Old_Msg2.isEmpty()){
					result=0;
					break;
				}
		    	Old_Msg2=m_Msg;
		    	String[] Msg_str=m_Msg.split(";");
		    	        
		        for (i = 0; i < Msg_str.length; i++) {
		            String m_s = Msg_str[i];
		            try{		 	       
		            	// Each record is handled on its own: a parse or query error shows a toast
		            	// and moves on to the next record instead of stopping the page.
		            	media = JSONHelper.parseObject(m_s, MainActivity.Class_Medialist.class);
			            m_Sql="select * from tab_medialist where mtbh=?";
			            // mtbh is the key: rows already holding that value are updated in place,
			            // otherwise a new row is inserted, so downloading the same page again adds
			            // no new rows.
			            Cursor cursor=database.rawQuery(m_Sql,new String[]{String.valueOf(media.getMtbh())});
			            boolean found=cursor.moveToNext();
			            cursor.close();
			            Object[] m_Args;
			            if (found) {
			                m_Sql="update tab_medialist set r_no=?";
			                m_Sql=m_Sql+",quyue=?";
			                m_Sql=m_Sql+",mtmc=?";
			                m_Sql=m_Sql+",szdd=?";
			                m_Sql=m_Sql+",zbsz=?";
			                m_Sql=m_Sql+",hyjj=?";
			                m_Sql=m_Sql+",sn=?";
			                m_Sql=m_Sql+" where mtbh=?";
			                m_Args=new Object[]{
			                		media.getR_No(),
			                		String.valueOf(media.getQuyue()),
			                		String.valueOf(media.getMtmc()),
			                		String.valueOf(media.getSzdd()),
			                		String.valueOf(media.getZbsz()),
			                		String.valueOf(media.getHyjj()),
			                		String.valueOf(media.getSn()),
			                		String.valueOf(media.getMtbh())};
			            } else {	
			                m_Sql="insert into tab_medialist(";
			                m_Sql=m_Sql+"r_no,"; 
			                m_Sql=m_Sql+"quyue,"; 
			                m_Sql=m_Sql+"mtmc,";
			                m_Sql=m_Sql+"mtbh,"; 
			                m_Sql=m_Sql+"szdd,";                   
			                m_Sql=m_Sql+"zbsz,";
			                m_Sql=m_Sql+"hyjj,";
			                m_Sql=m_Sql+"sn)";
			                m_Sql=m_Sql+"values(?,?,?,?,?,?,?,?)";
							m_Args=new Object[]{
									media.getR_No(),
									String.valueOf(media.getQuyue()),
									String.valueOf(media.getMtmc()),
									String.valueOf(media.getMtbh()),
									String.valueOf(media.getSzdd()),
									String.valueOf(media.getZbsz()),
									String.valueOf(media.getHyjj()),
									String.valueOf(media.getSn())};
			            } 
			            try{
							database.execSQL(m_Sql, m_Args);    
			            }catch(Exception ex) 
			            { 
							showToast("error001:"+ex.getMessage()+","+m_Sql);  
							ex.printStackTrace();
			            }
						// Progress message with what 0; handler shows it as the status text but
						// does not reload the grid.
						String s2="媒体信息数据,NO:"+m_No;
						Message message = new Message();
						message.obj =s2;// 要显示的字符串  
						handler.sendMessage(message);
		            } catch(Exception ex)
		            {
						showToast("error002:"+ex.getMessage()+","+m_Sql);  
						ex.printStackTrace();
		            }
		        }
				// Advances to the next page only after every record of this one has been
				// processed.
				m_No=m_No+1;
			}   	    		 		 	         

		} catch (MalformedURLException e) {
			showToast("error003:"+e.getMessage()+","+m_Sql);  
			e.printStackTrace();
		} catch (IOException e) {
			showToast("error004:"+e.getMessage()+","+m_Sql);          
			e.printStackTrace();
		}
		// Sent with what 0, so handler only shows it as text.
		String s2="";
		if (result==0){
		    s2 = "媒体信息数据下载完成!";
		}
		else{
		    s2 = "可能通讯问题，媒体信息数据下载失败!";			
		}
		Message message = new Message();
		message.obj = s2;// 要显示的字符串  
		handler.sendMessage(message);		
	    return result;
	}	
    //编写线程方法
	public class MyThread extends Thread{
		int result1=-1;
		int result2=-1;
		int result3=-1;
		int result4=-1;
		int result5=-1;
		int result6=-1;
		String s1="";
		@Override
		public void run(){
			try{				
				// Must be set before the first message is sent, since handler drops messages while
				// begined is false.
				begined=true;

				Thread.sleep(1);  
				Message message =new Message();  
				message.obj ="正在同步数据......";//obj携带一些信息显示进度  
				handler.sendMessage(message);  
				Thread.sleep(3);
				// Only 0 from WCF_Post_Medialist counts as success; -1 gives the failure text.
				result1=WCF_Post_Medialist();	                
				if (result1==0){
					s1="同步数据成功!";
					Message message1 =new Message();  
					// This text replaces the completion message sent by WCF_Post_Medialist.
					message1.what =2;
					message1.obj =s1;//obj携带一些信息显示进度  
					handler.sendMessage(message1);	
				}
				else{
					s1="同步数据失败!";
					Message message1 =new Message();  
					message1.what =2;
					message1.obj =s1;//obj携带一些信息显示进度  
					handler.sendMessage(message1);		
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}
}
