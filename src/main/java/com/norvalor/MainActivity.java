/*
 * On launch it opens or creates uesrs.db in the app's files directory, creates any missing tables
 * and fills tab_reparitem when it is empty. It also makes sure the saved personnel number has a
 * report counter row, then closes the database. Next it copies the WcfAddress entry from
 * FileInfo.getWcfAddress into Global, starts MenuActivity and finishes, so it never stays on
 * screen. The nested beans carry no logic: some have only setters, because they are filled in here
 * and sent, and the others have only getters, because they are filled from replies.
 */
package com.norvalor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.Map;

/**
 * 启动界面: prepares the database, puts the saved service address into Global and opens the
 * main menu. Also holds the beans exchanged with the service; their JSON names are their field
 * names.
 */
public class MainActivity extends Activity {

	// 维修项目 put into tab_reparitem while it is empty; Roomlist lists them
	private static final String[] REPAIR_ITEMS = { "更换灯管", "更换镇流器", "维修门锁", "更换玻璃", "维修线路", "清洁灯箱" };

	/**
	 * Each statement uses "if not exists", so running the whole list on every launch does nothing
	 * to tables already present; a column added to a statement here does not reach a table that
	 * already exists. The last five tables have no primary key, so duplicate rows are possible.
	 */
	private static final String[] SCHEMA = {
		"create table if not exists tab_reportinfo(r_no integer primary key autoincrement, reportid text,"
			+ " customerid text, mtbh text, personnelnumber text, sknumber text, skdate text, operatorno text,"
			+ " makedatetime text, remark text, sbzt text, sktype text, uploadflag integer default 0)",
		"create table if not exists tab_reportfileInfo(r_no integer primary key autoincrement, reportid text,"
			+ " filename text, imagetype text, remark text, uploadflag integer default 0)",
		"create table if not exists tab_reportfileInfo2(r_no integer primary key autoincrement, reportid text,"
			+ " openingtimes text, state text, model text, voltage_current text, bustype text, formula text,"
			+ " firmwaredate text, hardwareversion text, repairflag text, repaircontent text, remark text,"
			+ " doorflag text, lightflag text, weatherflag text, portalhealthflag text, sensorflag text,"
			+ " contactproperty text)",
		"create table if not exists tab_customerinfo(r_no integer primary key autoincrement, customerid text,"
			+ " customername text, customeraddress text, telephone text, contacts text, remark text, fbrq1 text,"
			+ " fbrq2 text, xkrq1 text, xkrq2 text, ydbz text, ydxz text)",
		"create table if not exists tab_medialist(r_no integer, quyue text, mtmc text, mtbh text, szdd text,"
			+ " zbsz text, hyjj text, sn text)",
		"create table if not exists tab_totalall_01(r_no integer, itemname text, times0 integer, times1 integer,"
			+ " times2 integer, times3 integer, times4 integer)",
		"create table if not exists tab_totalall1(r_no integer, itemname text, times1 integer, times2 integer,"
			+ " times3 integer, times4 integer)",
		"create table if not exists tab_reparitem(r_no integer primary key, itemname text)",
		"create table if not exists tab_parameter(parametername text, parametervalue text)",
		"create table if not exists tab_reporid(personnelnumber text, reportid integer)" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle is opened and closed inside onCreate; nothing here keeps it.
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString() + "/uesrs.db", null);
		for (String sql : SCHEMA) {
			database.execSQL(sql);
		}
		// Seeding only into an empty table keeps the numbering fixed. The first start inserts (1,
		// 更换灯管) through (6, 清洁灯箱); later starts count 6 and skip the inserts, so no primary-key
		// clash on r_no occurs.
		if (count(database, "select count(*) from tab_reparitem", new String[0]) == 0) {
			for (int i = 0; i < REPAIR_ITEMS.length; i++) {
				database.execSQL("insert into tab_reparitem(r_no,itemname) values(?,?)", new Object[] { i + 1, REPAIR_ITEMS[i] });
			}
		}
		// ShootActivity takes its report numbers from this person's counter row
		String personnelNumber = "";
		// Every matching row is read and the last one wins. With no row, or with a null value, the
		// counter row below is keyed by the empty string.
		Cursor cursor = database.rawQuery("select parametervalue from tab_parameter where parametername='personnelnumber'", null);
		while (cursor.moveToNext()) {
			personnelNumber = cursor.getString(0) == null ? "" : cursor.getString(0);
		}
		cursor.close();
		// The counter starts at 0 and is inserted only when the person has no row, so an existing
		// count is never reset.
		if (count(database, "select count(*) from tab_reporid where personnelnumber=?", new String[] { personnelNumber }) == 0) {
			database.execSQL("insert into tab_reporid(personnelnumber,reportid) values(?,0)", new Object[] { personnelNumber });
		}
		database.close();

		// When the map is null or lacks WcfAddress, set_wcfurl is not called.
		Map<String, String> map = FileInfo.getWcfAddress(this);
		if (map != null && map.get("WcfAddress") != null) {
			((Global) getApplicationContext()).set_wcfurl(map.get("WcfAddress"));
		}
		// Calling finish() after startActivity takes the launcher off the back stack, so Back from
		// the menu does not return here.
		startActivity(new Intent(this, MenuActivity.class));
		finish();
	}

	/**
	 * Meant for count(*) queries, which always return exactly one row, so moveToFirst and
	 * getInt(0) always have a value; no matching rows gives 0.
	 */
	private static int count(SQLiteDatabase database, String sql, String[] args) {
		Cursor cursor = database.rawQuery(sql, args);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}

	// 抓拍记录
	public static class Class_ReportInfo {
		/**
		 * Gson reads these private fields directly, so the setters are only for filling the bean
		 * in code. Each capitalised field name, such as ReportID, becomes the JSON key.
		 */
		private String R_No, ReportID, CustomerID, Mtbh, PersonnelNumber, SkNumber, SkDate, Sktype, OperatorNo,
				MakeDateTime, Remark, Sbzt;

		public void setR_No(String r_No) { R_No = r_No; }
		public void setReportID(String reportID) { ReportID = reportID; }
		public void setCustomerID(String customerID) { CustomerID = customerID; }
		public void setMtbh(String mtbh) { Mtbh = mtbh; }
		public void setPersonnelNumber(String personnelNumber) { PersonnelNumber = personnelNumber; }
		public void setSkNumber(String skNumber) { SkNumber = skNumber; }
		public void setSkDate(String skDate) { SkDate = skDate; }
		public void setSktype(String sktype) { Sktype = sktype; }
		public void setOperatorNo(String operatorNo) { OperatorNo = operatorNo; }
		public void setMakeDateTime(String makeDateTime) { MakeDateTime = makeDateTime; }
		public void setRemark(String remark) { Remark = remark; }
		public void setSbzt(String sbzt) { Sbzt = sbzt; }
	}

	// 抓拍图片
	public static class Class_ReportFileInfo {
		/**
		 * The lower-case remark field produces the key "remark", unlike Remark in the other beans;
		 * setremark keeps that spelling.
		 */
		private String R_No, ReportID, FileName, FileData, ImageType, remark;

		public void setR_No(String r_No) { R_No = r_No; }
		public void setReportID(String reportID) { ReportID = reportID; }
		public void setFileName(String fileName) { FileName = fileName; }
		public void setFileData(String fileData) { FileData = fileData; }
		public void setImageType(String imageType) { ImageType = imageType; }
		public void setremark(String remark) { this.remark = remark; }
	}

	// 巡检明细
	public static class Class_ReportFileInfo2 {
		/**
		 * The fields match the columns of tab_reportfileInfo2 one for one, except for capitals:
		 * the JSON keys keep the capital letters while the column names are lower-case.
		 */
		private String R_No, ReportID, Openingtimes, State, Model, Voltage_current, Bustype, Formula, Firmwaredate,
				Hardwareversion, Repairflag, Repaircontent, Remark, Doorflag, Lightflag, Weatherflag, Portalhealthflag,
				Sensorflag, Contactproperty;

		public void setR_No(String r_No) { R_No = r_No; }
		public void setReportID(String reportID) { ReportID = reportID; }
		public void setOpeningtimes(String openingtimes) { Openingtimes = openingtimes; }
		public void setState(String state) { State = state; }
		public void setModel(String model) { Model = model; }
		public void setVoltage_current(String voltage_current) { Voltage_current = voltage_current; }
		public void setBustype(String bustype) { Bustype = bustype; }
		public void setFormula(String formula) { Formula = formula; }
		public void setFirmwaredate(String firmwaredate) { Firmwaredate = firmwaredate; }
		public void setHardwareversion(String hardwareversion) { Hardwareversion = hardwareversion; }
		public void setRepairflag(String repairflag) { Repairflag = repairflag; }
		public void setRepaircontent(String repaircontent) { Repaircontent = repaircontent; }
		public void setRemark(String remark) { Remark = remark; }
		public void setDoorflag(String doorflag) { Doorflag = doorflag; }
		public void setLightflag(String lightflag) { Lightflag = lightflag; }
		public void setWeatherflag(String weatherflag) { Weatherflag = weatherflag; }
		public void setPortalhealthflag(String portalhealthflag) { Portalhealthflag = portalhealthflag; }
		public void setSensorflag(String sensorflag) { Sensorflag = sensorflag; }
		public void setContactproperty(String contactproperty) { Contactproperty = contactproperty; }
	}

	// 文件
	public static class Class_FileInfo {
		/**
		 * With no setter, FileName is set only when Gson parses a reply; a reply without that key
		 * leaves it null.
		 */
		private String FileName;

		public String getFileName() { return FileName; }
	}

	// 客户信息
	public static class Class_CustomerInfo {
		/**
		 * Filled from reply JSON; any key the reply lacks leaves its getter returning null.
		 * tab_customerinfo also has a ydbz column, which this bean does not carry.
		 */
		private String CustomerID, CustomerName, CustomerAddress, Telephone, Contacts, Remark, Fbrq1, Fbrq2, Xkrq1,
				Xkrq2, Ydxz;

		public String getCustomerID() { return CustomerID; }
		public String getCustomerName() { return CustomerName; }
		public String getCustomerAddress() { return CustomerAddress; }
		public String getTelephone() { return Telephone; }
		public String getContacts() { return Contacts; }
		public String getRemark() { return Remark; }
		public String getFbrq1() { return Fbrq1; }
		public String getFbrq2() { return Fbrq2; }
		public String getXkrq1() { return Xkrq1; }
		public String getXkrq2() { return Xkrq2; }
		public String getYdxz() { return Ydxz; }
	}

	// 统计
	public static class Class_Totalall1 {
		/**
		 * Because these are ints, a missing key reads as 0 instead of null. Times0 matches
		 * tab_totalall_01; tab_totalall1 has no times0 column.
		 */
		private int R_No, Times0, Times1, Times2, Times3, Times4;
		private String Itemname;

		public int getR_No() { return R_No; }
		public String getItemname() { return Itemname; }
		public int getTimes0() { return Times0; }
		public int getTimes1() { return Times1; }
		public int getTimes2() { return Times2; }
		public int getTimes3() { return Times3; }
		public int getTimes4() { return Times4; }
	}

	// 媒体
	public static class Class_Medialist {
		/**
		 * The fields use the column names of tab_medialist; R_No is an int, so a missing key gives
		 * 0.
		 */
		private int R_No;
		private String Quyue, Mtmc, Mtbh, Szdd, Zbsz, Hyjj, Sn;

		public int getR_No() { return R_No; }
		public String getQuyue() { return Quyue; }
		public String getMtmc() { return Mtmc; }
		public String getMtbh() { return Mtbh; }
		public String getSzdd() { return Szdd; }
		public String getZbsz() { return Zbsz; }
		public String getHyjj() { return Hyjj; }
		public String getSn() { return Sn; }
	}
}
