/*
 * Settings screen that edits the web service address, lists customers in a spinner, and runs five
 * guarded actions: save, log out, clear all reports, and delete one customer's reports, plus plain
 * navigation buttons. onClick routes save, logout, clear and delete through setMessage, which
 * shows a password dialog and, on a correct entry, branches on an action code from 1 to 4. The
 * SQLite database opened in onCreate is shared by every query and closed in onDestroy. data_list
 * and my_Item_PosNo tie the spinner position to a customer name, with position 0 reserved for a
 * blank "no customer" entry. Both delete paths first remove photo files named in
 * tab_reportfileInfo from external storage, then delete the table rows.
 */
package com.norvalor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Parameter   extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	private Button buttonMtsj;
	private Button buttonKhmc;
	private Button buttonBack;
	private Button buttonSave;
	/**
	 * Spinner backing list, filled in onCreate: a blank placeholder first, then customer names in
	 * customerid order, so spinner positions index straight into it.
	 */
	private List<String> data_list;
	private ArrayAdapter<String> arr_adapter;
    private Button buttonDelete;
    private Button buttonZxcl;
    private TextView mymessage = null;

	private EditText wcfaddress;
	private ActionBar mActionBar;
	SQLiteDatabase database;
	Global global;
	private Button buttonQksj;
	private Spinner mKhmc;
	private int  my_Item_no=0;
	/**
	 * Written only by the spinner's anonymous listener; 0 means the blank placeholder, which
	 * onClick treats as no customer selected.
	 */
	private int  my_Item_PosNo=0;
	int my_R_No=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parameter);
		this.mActionBar = getActionBar();
		this.mActionBar.setTitle("【参数设置】");	
		wcfaddress = (EditText) findViewById(R.id.wcfaddress);
		wcfaddress.setMovementMethod(ScrollingMovementMethod.getInstance());

		buttonZxcl = (Button) findViewById(R.id.buttonZxcl);
		buttonZxcl.setEnabled(true);
		buttonZxcl.setOnClickListener(this);

        buttonQksj = (Button) findViewById(R.id.buttonQksj);
        buttonQksj.setEnabled(true);
        buttonQksj.setOnClickListener(this);


		buttonMtsj = (Button) findViewById(R.id.buttonMtsj);
		buttonMtsj.setEnabled(true);
		buttonMtsj.setOnClickListener(this);

		buttonKhmc = (Button) findViewById(R.id.buttonKhmc);
		buttonKhmc.setEnabled(true);
		buttonKhmc.setOnClickListener(this);

		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setEnabled(true);
		buttonBack.setOnClickListener(this);

		buttonDelete = (Button) findViewById(R.id.buttonDelete);
		buttonDelete.setEnabled(true);
		buttonDelete.setOnClickListener(this);

		mymessage = (TextView) findViewById(R.id.messagever);	

		this.global = (Global) getApplicationContext();
		// The same uesrs.db file under the app's files directory is opened by Roomlist; every
		// query here needs it open until onDestroy closes it.
		this.database = SQLiteDatabase.openOrCreateDatabase(this
				.getFilesDir().toString() + "/uesrs.db", null);
		// Prefills the field with the address currently held in the application-wide Global
		// object.
		wcfaddress.setText(global.get_wcfurl());

		this.buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setEnabled(true);
		buttonSave.setOnClickListener(this);
		mKhmc = (Spinner) findViewById(R.id.mKhmc);
		data_list = new ArrayList<String>();
		try {
			String _customername = "";
			String SQLString = "select customername from tab_customerinfo order by customerid ";
			// On any failure a toast reports it and the spinner is still bound below to whatever
			// data_list holds.
			Cursor cursor = database.rawQuery(SQLString, null);
			// 第一项为空，表示未选择客户
			data_list.add(_customername);

			while (cursor.moveToNext()) {
				_customername = cursor.getString(cursor
						.getColumnIndex("customername"));
				data_list.add(_customername);	

			}
			cursor.close();
			mKhmc.setSelection(0);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Get_Wcsl errors" + ex.getMessage(), Toast.LENGTH_LONG)
					.show();
		}


		// The adapter is built after data_list is filled, so the spinner shows the blank entry
		// first, followed by the names.
		arr_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data_list);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mKhmc.setAdapter(arr_adapter);
		// Selection is tracked by this anonymous listener, not by the activity's own empty
		// onItemSelected; it only records the position, and the delete itself waits for the delete
		// button.
		mKhmc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int pos, long id) {

				my_Item_PosNo = pos;
			}


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});




	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database opened in onCreate; no query in this activity may run after this.
		database.close();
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


	// 密码确认对话框，密码为当天日期(yyyyMMdd)
	private void setMessage(String title,int In_No) {
		// In_No picks the action run after the password check: 1 saves parameters, 2 logs out, 3
		// clears all report data, 4 deletes the selected customer's reports. Cancel does nothing,
		// and a wrong password shows Display_Err for every action.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LinearLayout lay = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.widget_wifi_pwd, null);
		dialog.setView(lay);
		final EditText pwd = (EditText) lay.findViewById(R.id.wifi_pwd_edit);
		dialog.setTitle(title);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String pwdStr = pwd.getText().toString();
				// The expected password is rebuilt on each OK press as four-digit year, two-digit
				// month and two-digit day with no separators, in the device's default time zone,
				// and compared by exact string equality.
				long time = System.currentTimeMillis();
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				java.util.Date d1 = new java.sql.Date(time);
				String m_Pwd = format.format(d1);
				if (pwdStr.equals(m_Pwd)) {
					if (In_No == 1) {
						// After saving, MainActivity is started without finishing this activity.
						Update_Parameter();
						Intent intent = new Intent();
						intent.setClass(Parameter.this, MainActivity.class);
						startActivity(intent);

					}
					if (In_No == 2) {

						long time1 = System.currentTimeMillis();
						// Stores the flag "ON" with today's date formatted as yyyy-MM-dd through
						// FileInfo, then tells the user the account is logged out.
						String m_RegistrationFlag="ON";

						SimpleDateFormat sdf = new SimpleDateFormat(  "yyyy-MM-dd");
						Date m_Date=new Date(time1);
						String m_Registrationdate=sdf.format(m_Date);
						FileInfo.saveFileUserInfo(Parameter.this,
								m_Registrationdate,	m_RegistrationFlag);
						Display_Zhuxiao();

					}
					if (In_No == 3) {
						//清空数据
						Delet_RecordInOut(1);

					}
					if (In_No == 4) {
						//删除当前客户名称的记录以及相片文件
						String my_ItemName = data_list.get(my_Item_PosNo);
                        String m_CustomerID =Get_CustomerID(my_ItemName);
                        Delet_RecordInOut_Customerid(m_CustomerID);
					}


				} else {
					Display_Err();
				}
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

		}).create();
		dialog.show();
	}

    // 删除选定客户的APP记录
    public void Delet_RecordInOut_Customerid(String In_customerid){
      // Photo files are deleted before the rows because their file names come from the rows
      // removed afterwards; each file has its own try, so one failure does not stop the loop.
      try {
		  // 删除该客户报告对应的相片文件
		  String SQLString = "select *  from tab_reportfileInfo where reportid in (select reportid from tab_reportinfo where customerid=?)";

		  Cursor cursor = database.rawQuery(SQLString, new String[]{In_customerid});
          while (cursor.moveToNext()) {
              String m_filename = cursor.getString(cursor
                      .getColumnIndex("filename"));
              String spath = "";
              // Each path is the external storage root plus /dcim/camera/ plus the stored file
              // name.
              spath = Environment.getExternalStorageDirectory()
                      .getAbsolutePath() + "/dcim/camera/" + m_filename;

              try {
                  File file = new File(spath);
                  file.delete();
              } catch (Exception ex) {
                  ex.printStackTrace();
              }
          }
          cursor.close();
				     } catch (Exception ex) {
          ex.printStackTrace();
      }

// Photo rows must go before report rows: their subquery finds report ids through tab_reportinfo,
// so deleting reports first would leave the photo rows unmatched.
try {
	// 删除该客户的相片记录
	String sql = "delete from tab_reportfileInfo where reportid in (select reportid from tab_reportinfo where customerid=?)";
	this.database.execSQL(sql, new Object[]{In_customerid});
	//删除该客户的报告
	sql = "delete from tab_reportinfo where customerid=?";
	this.database.execSQL(sql, new Object[]{In_customerid});

} catch (Exception e) {

		e.printStackTrace();

}
      // The confirmation is shown even if a query or delete above failed, since those errors are
      // only printed.
      Display_Deleted();
    }


public void Display_Deleted() {
    new AlertDialog.Builder(this).setTitle("数据删除").setMessage("数据已删除!")
            .setPositiveButton("确定", null).show();
	}

	public void Display_Zhuxiao() {
		new AlertDialog.Builder(this).setTitle("注销").setMessage("账号已注销!")
				.setPositiveButton("确定", null).show();
	}

public void Display_Cleared() {
    new AlertDialog.Builder(this).setTitle("数据清空").setMessage("数据已清空!")
            .setPositiveButton("确定", null).show();
	}

	public void Display_Err() {
		new AlertDialog.Builder(this).setTitle("参数保存").setMessage("密码错误!")
				.setPositiveButton("确定", null).show();
	}

	// 保存参数设置
	public void Update_Parameter() {
		// The trimmed address is set on Global first, then persisted through FileInfo; success is
		// reported only if neither call throws.
		final String m_wcfaddress = wcfaddress.getText().toString().trim();
		try {
			global.set_wcfurl(m_wcfaddress);
			FileInfo.saveFileWcfAddress(this, m_wcfaddress);

			new AlertDialog.Builder(this).setTitle("参数保存")
					.setMessage("参数保存成功!").setPositiveButton("确定", null)
					.show();

		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("参数保存")
					.setMessage("参数保存失败!").setPositiveButton("确定", null)
					.show();
		}

	}

	// 按钮点击事件处理
	@Override
	public void onClick(View v) {
		// Each button is tested with its own if, and any exception inside is swallowed without a
		// message.
		try{
		// 注销
		if (v.equals(buttonZxcl)) {
			setMessage("注销操作", 2);

		}

			if (v.equals(buttonQksj)) {
				setMessage("清空数据", 3);

			}

			if (v.equals(buttonMtsj)) {

				Intent intent = new Intent();
					intent.setClass(Parameter.this, Medialist.class);
					startActivity(intent);

			}

			if (v.equals(buttonKhmc)) {
			Intent intent = new Intent();
			intent.setClass(Parameter.this, Customerinfo.class);
			startActivity(intent);

		}


		// Back finishes at once; the else branch holds only the save and delete buttons.
		if (v.equals(buttonBack)) {
			finish();
		} else {
			// 保存按钮
			if (v.equals(buttonSave)) {
				setMessage("参数设置",1);
			}
			// 删除按钮
			if (v.equals(buttonDelete)) {
				// Position 0 is the blank placeholder added in onCreate.
				if ( my_Item_PosNo ==0) {
					Display_Msg("请选择输入客户名称！");
				}else {
					String my_ItemName = data_list.get(my_Item_PosNo);
                    String m_CustomerID =Get_CustomerID(my_ItemName);
                    // Get_CustomerID returns an empty string when no customer row has this name,
                    // so empty here means the name was not found.
                    if (m_CustomerID.isEmpty()){
						Display_Msg("请输入正确的客户名称！");
					}else {
						setMessage("按选定的客户名称:"+my_ItemName+"，删除APP抓拍记录",4);
                    }

				}


			}
		}
		} catch (Exception e) {

		}
	}
	// 显示提示信息
	public void Display_Msg(String msg) {
		try {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage(msg
					)
					.setPositiveButton("确定", null)
					.show();
		} catch (Exception e) {
		}

	}

	// 删除全部或者单个报告的内容
	public void Delet_RecordInOut(int In_bz){
		// The only call, from setMessage, passes In_bz 1, which deletes every photo file listed in
		// tab_reportfileInfo and then empties both report tables.
		String reportid="";
		try {
			// 删除报告对应的相片文件
			String SQLString = "";
			if (In_bz == 1) {
				SQLString = "select *  from tab_reportfileInfo";
			} else {
				SQLString = "select *  from tab_reportfileInfo where reportid='"+ reportid + "'";
			}
			Cursor cursor = database.rawQuery(SQLString, null);
			while (cursor.moveToNext()) {
				String m_filename = cursor.getString(cursor
						.getColumnIndex("filename"));
				String spath = "";
				spath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/dcim/camera/" + m_filename;

						try {
							File file = new File(spath);
							file.delete();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {

			// Photo rows are removed before report rows, matching the per-customer delete, and
			// Display_Cleared is shown whether or not these statements succeed.
			if (In_bz == 1) {
				String sql = "delete from tab_reportfileInfo";
				this.database.execSQL(sql);
				sql = "delete from tab_reportinfo";
				this.database.execSQL(sql);


			} else {
				String sql = "delete from tab_reportfileInfo where reportid='"+ reportid + "'";
				this.database.execSQL(sql);

				sql = "delete from tab_reportinfo where reportid='"+ reportid + "'";
				this.database.execSQL(sql);

			}



		} catch (Exception e) {

				e.printStackTrace();

		}
		Display_Cleared();
	}

// 根据客户名称得到客户序号
private String Get_CustomerID(String In_Khmc) {
	// If several customers share the name, the loop keeps the last row's id; no match or any query
	// error returns the empty string.
	String my_id = "";
	try {
		String SQLString = "select customerid as t1 from tab_customerinfo where customername=?";
		Cursor cursor = database.rawQuery(SQLString, new String[]{In_Khmc});
		while (cursor.moveToNext()) {
			my_id = cursor.getString(cursor
					.getColumnIndex("t1"));
		}
		cursor.close();

	} catch (Exception ex) {

	}
	return my_id;
}

}
