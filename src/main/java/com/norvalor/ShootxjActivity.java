/*
 * Reuses ShootActivity by overriding setContentView to swap in its own layout, then hides the
 * customer and count fields and labels six photo slots. The repair choice travels through Global's
 * room number. Roomlist gets it as r_no values joined by "-", onResume turns it into item names,
 * and Save_Record stores those names as repaircontent. Select_Dataxj turns stored names back into
 * numbers when a report is edited. Slot i means the same position in IMAGE_TYPES, LABEL_IDS,
 * IMAGE_IDS and m_CameraFileName.
 */
package com.norvalor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 巡检拍照: ShootActivity's screen without a customer, with the five checks and the repair items
 * (chosen in Roomlist) of tab_reportfileInfo2. Saves a report of sktype "3", then ShootActivity
 * uploads it and closes.
 */
public class ShootxjActivity extends ShootActivity {

	// 照片位置的标签, 也是照片记录的 imagetype
	private static final String[] IMAGE_TYPES = { "设备铭牌", "A面", "B面", "环境图", "维修图1", "维修图2" };
	/**
	 * Index i of LABEL_IDS and IMAGE_IDS is the slot whose imagetype is IMAGE_TYPES[i]; reordering
	 * one array without the others files photos under the wrong type.
	 */
	private static final int[] LABEL_IDS = { R.id.TextView011, R.id.TextView012, R.id.TextView013, R.id.TextView021,
			R.id.TextView022, R.id.TextView023 };
	private static final int[] IMAGE_IDS = { R.id.iv_CameraImg1, R.id.iv_CameraImg2, R.id.iv_CameraImg3,
			R.id.iv_CameraImg4, R.id.iv_CameraImg5, R.id.iv_CameraImg6 };
	// 检查项, 保存为 "1" 或 "0"
	private static final String[] FLAGS = { "doorflag", "lightflag", "weatherflag", "portalhealthflag", "sensorflag" };
	/**
	 * CHECK_IDS[i] is the box for column FLAGS[i]. Select_Dataxj reads the columns by these names,
	 * while Save_Record writes them by position in this same order.
	 */
	private static final int[] CHECK_IDS = { R.id.mCheckDoor, R.id.mCheckLight, R.id.mCheckWeather,
			R.id.mCheckPortalhealth, R.id.mCheckSensor };

	private CheckBox[] mCheck = new CheckBox[5];
	private Button buttonRepair;
	private TextView mRepairItems;

	// ShootActivity 的界面加上巡检的检查项和维修项目
	@Override
	public void setContentView(int layoutResID) {
		// Only ShootActivity's own layout id is replaced, so the superclass gets the inspection
		// screen when it sets its layout. That layout must keep every view id ShootActivity looks
		// up, as well as the ones used below.
		super.setContentView(layoutResID == R.layout.activity_shootactivity ? R.layout.activity_shootxjactivity : layoutResID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 巡检没有客户和完成数量
		((View) findViewById(R.id.mKhmc).getParent()).setVisibility(View.GONE);
		findViewById(R.id.mWcsl).setVisibility(View.GONE);
		// The fixed 6 and 5 below match the lengths of the slot arrays and the check arrays.
		for (int i = 0; i < 6; i++) {
			((TextView) findViewById(LABEL_IDS[i])).setText(IMAGE_TYPES[i]);
		}
		for (int i = 0; i < 5; i++) {
			mCheck[i] = (CheckBox) findViewById(CHECK_IDS[i]);
		}
		buttonRepair = (Button) findViewById(R.id.buttonRepair);
		buttonRepair.setOnClickListener(this);
		mRepairItems = (TextView) findViewById(R.id.mRepairItems);

		// "1" opens an existing report for editing; any other value adds a new one, and
		// Save_Record treats "0" as the add case.
		if (my_AddFlag.equals("1")) {
			textView1.setText("巡检拍照记录修改");
			Select_Dataxj(my_ReportID);
		} else {
			textView1.setText("巡检拍照记录添加");
			// "0" stands for no choice: seeding numbers items from 1, so looking up r_no 0 finds
			// nothing and the repair text starts empty.
			global.set_roomno("0");
			// 下刊的样图不是巡检要拍的(设备铭牌除外)
			for (int i = 1; i < 6; i++) {
				((ImageView) findViewById(IMAGE_IDS[i])).setImageDrawable(null);
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and again on returning from Roomlist. For example, "1-3" becomes
		// "更换灯管,维修门锁".
		super.onResume();
		// Roomlist 把选中的维修项目编号以"-"连接放在 Global 里
		mRepairItems.setText(Convert_Items(global.get_roomno(), "-", "select itemname from tab_reparitem where r_no=?", ","));
	}

	// 读出检查项和维修项目, 再把照片按 imagetype 放回各自的位置
	private void Select_Dataxj(String In_ReportId) {
		try {
			String m_RepairContent = "";
			Cursor c = database.rawQuery("select * from tab_reportfileInfo2 where reportid=?", new String[] { In_ReportId });
			// Only the first row for the report is read; with none, the check boxes stay as they
			// were and the repair content stays "".
			if (c.moveToNext()) {
				for (int i = 0; i < 5; i++) {
					mCheck[i].setChecked("1".equals(c.getString(c.getColumnIndex(FLAGS[i]))));
				}
				m_RepairContent = c.getString(c.getColumnIndex("repaircontent"));
			}
			c.close();
			// This is the reverse lookup: "更换灯管,维修门锁" becomes "1-3", and empty content gives "",
			// which is stored as "0".
			String m_RoomNo = Convert_Items(m_RepairContent, ",", "select r_no from tab_reparitem where itemname=?", "-");
			global.set_roomno(m_RoomNo.isEmpty() ? "0" : m_RoomNo);

			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			// All six slots are cleared first, so a slot with no stored photo shows nothing rather
			// than a sample image.
			for (int i = 0; i < 6; i++) {
				m_CameraFileName[i] = "";
				((ImageView) findViewById(IMAGE_IDS[i])).setImageDrawable(null);
			}
			c = database.rawQuery("select filename,imagetype from tab_reportfileInfo where reportid=? order by r_no",
					new String[] { In_ReportId });
			while (c.moveToNext()) {
				// Rows whose imagetype is not in IMAGE_TYPES are skipped; with order by r_no, a
				// later row of the same type replaces an earlier one.
				int i = Arrays.asList(IMAGE_TYPES).indexOf(c.getString(1));
				if (i >= 0) {
					m_CameraFileName[i] = c.getString(0);
					// Looks in dcim/camera first and falls back to Pictures/Screenshots under the
					// same file name.
					File file = new File(sdcard + "/dcim/camera/" + m_CameraFileName[i]);
					if (!file.exists()) {
						file = new File(sdcard + "/Pictures/Screenshots/" + m_CameraFileName[i]);
					}
					((ImageView) findViewById(IMAGE_IDS[i])).setImageURI(Uri.fromFile(file));
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 维修项目逐项查询: 编号换成名称, 或名称换成编号
	private String Convert_Items(String In_Items, String In_Split, String In_Sql, String In_Join) {
		String m_temp = "";
		// Each piece is looked up on its own, and pieces with no match are dropped; matches are
		// joined by In_Join in input order. An empty input is one empty piece, so it returns "".
		for (String s : In_Items.split(In_Split)) {
			Cursor c = database.rawQuery(In_Sql, new String[] { s });
			if (c.moveToNext()) {
				m_temp = m_temp.isEmpty() ? c.getString(0) : m_temp + In_Join + c.getString(0);
			}
			c.close();
		}
		return m_temp;
	}

	@Override
	public void onClick(View v) {
		// Saving requires the input checks and then at least four slots whose name is not null;
		// only then is setMessage reached.
		if (v.getId() == R.id.buttonSave) {
			if (Check_Input("保存数据")) {
				int a = 0;
				for (String s : m_CameraFileName) {
					if (s != null)
						a++;
				}
				if (a >= 4) {
					setMessage("保存数据之前，请确认输入的数据是否正确！");
				} else {
					Display_Msg("必需至少拍摄4张照片，才可以保存！");
				}
			}
		} else if (v.equals(buttonRepair)) {
			// Passes the current choice so Roomlist can start from it.
			Intent intent = new Intent(this, Roomlist.class);
			intent.putExtra(Roomlist.EXTRAS_ROOM_NO, global.get_roomno());
			startActivity(intent);
		} else {
			// Every other click, including the photo slots, is handled by ShootActivity.
			super.onClick(v);
		}
	}

	// ShootActivity 的检查, 没有客户和档期
	private boolean Check_Input(String In_Action) {
		// The typed part must be at least 4 characters and the full value in mMtbh at least 13. A
		// remark is required only when the state is 异常. In_Action completes each message, so the
		// same checks serve both saving and taking a photo.
		if (mMtbhInput.getText().toString().trim().length() < 4 || mMtbh.getText().toString().trim().length() < 13) {
			Display_Msg("请输入完整的媒体编号,再" + In_Action + "!");
		} else if (!mRadioButAm.isChecked() && !mRadioButBm.isChecked()) {
			Display_Msg("请选定A面或B面,再" + In_Action + "!");
		} else if (!mRadioButZc.isChecked() && !mRadioButYc.isChecked()) {
			Display_Msg("请选定设备状态,再" + In_Action + "!");
		} else if (mRadioButYc.isChecked() && mRemark.getText().toString().length() <= 0) {
			Display_Msg("请输入设备异常情况,再" + In_Action + "!");
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void getImageFromCameraNew() {
		try {
			// The camera starts only once the same checks as for saving pass.
			if (Check_Input("拍照")) {
				Start_Camera();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the report (sktype "3", no customer), one row per named photo slot and the
	 * tab_reportfileInfo2 row; an edit replaces them and sets uploadflag back to 0.
	 */
	@Override
	protected boolean Save_Record() {
		try {
			// Checked here rather than in Check_Input, so only saving, and not taking a photo,
			// requires this name.
			if (mXqmc.getText().toString().trim().isEmpty()) {
				Display_Msg("请输入正确的小区名称！");
				return false;
			}
			String m_mtbh = mMtbh.getText().toString().trim();
			String m_Remark = mRemark.getText().toString().trim();
			String m_sbzt = mRadioButZc.isChecked() ? "正常" : "异常";
			String m_Date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String m_PersonnelNumber = Get_personnelnumber();
			// The counter advances at the end through Update_ReportID, after every row is written;
			// an exception returns from the catch before that call.
			String m_ReportID = my_AddFlag.equals("0") ? Get_ReportID(m_PersonnelNumber) : my_ReportID;
			if (my_AddFlag.equals("0")) {
				// A new report gets an empty customerid, 0 for sknumber and operatorno, sktype '3'
				// and uploadflag 0; skdate and makedatetime both take m_Date.
				database.execSQL("insert into tab_reportinfo(reportid,customerid,mtbh,personnelnumber,sknumber,skdate,operatorno,"
						+ "makedatetime,remark,sbzt,sktype,uploadflag) values(?,'',?,?,0,?,0,?,?,?,'3',0)",
						new Object[] { m_ReportID, m_mtbh, m_PersonnelNumber, m_Date, m_Date, m_Remark, m_sbzt });
			} else {
				database.execSQL("update tab_reportinfo set mtbh=?,personnelnumber=?,skdate=?,makedatetime=?,remark=?,sbzt=?,"
						+ "uploadflag=0 where reportid=?",
						new Object[] { m_mtbh, m_PersonnelNumber, m_Date, m_Date, m_Remark, m_sbzt, m_ReportID });
			}

			// Only named slots are written. Deleting and then inserting by (reportid, imagetype)
			// keeps one row per type, and an empty slot leaves any stored row as it is.
			for (int i = 0; i < 6; i++) {
				if (m_CameraFileName[i] != null && !m_CameraFileName[i].isEmpty()) {
					database.execSQL("delete from tab_reportfileInfo where reportid=? and imagetype=?",
							new Object[] { m_ReportID, IMAGE_TYPES[i] });
					database.execSQL("insert into tab_reportfileInfo(reportid,filename,imagetype,remark) values(?,?,?,'')",
							new Object[] { m_ReportID, m_CameraFileName[i], IMAGE_TYPES[i] });
				}
			}

			// 维修项目: repairflag, repaircontent(名称), remark, 五个检查项
			String m_RepairContent = mRepairItems.getText().toString();
			// The order must follow the insert's placeholders: reportid, repairflag,
			// repaircontent, remark, then the five flags at indexes 4 to 8. For example, with door
			// and sensor checked and content 维修门锁 it gives {id, "1", "维修门锁", remark, "1", "0",
			// "0", "0", "1"}.
			Object[] m_args = { m_ReportID, m_RepairContent.isEmpty() ? "0" : "1", m_RepairContent, m_Remark, "0", "0", "0", "0", "0" };
			for (int i = 0; i < 5; i++) {
				if (mCheck[i].isChecked())
					m_args[4 + i] = "1";
			}
			// Deleting first keeps one tab_reportfileInfo2 row per report, on both add and edit.
			database.execSQL("delete from tab_reportfileInfo2 where reportid=?", new Object[] { m_ReportID });
			database.execSQL("insert into tab_reportfileInfo2(reportid,openingtimes,state,model,voltage_current,bustype,formula,"
					+ "firmwaredate,hardwareversion,repairflag,repaircontent,remark,doorflag,lightflag,weatherflag,portalhealthflag,"
					+ "sensorflag,contactproperty) values(?,'','','','','','','','',?,?,?,?,?,?,?,?,'')", m_args);

			if (my_AddFlag.equals("0")) {
				Update_ReportID(m_PersonnelNumber);
			}
			Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_LONG).show();
			return true;
		} catch (Exception e) {
			Display_Msg("保存记录出问:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
}
