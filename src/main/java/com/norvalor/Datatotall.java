/*
 * Menu screen for the statistics views: each of three buttons opens a browsing activity and the
 * back button closes this one. button01 and button03 both open Databrows, passing "1" or "2" under
 * Databrows.EXTRAS_ITEM_NO, while button02 opens Databrowsxj with no extra.
 */
package com.norvalor;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

public class Datatotall extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	private ActionBar mActionBar;
	private List<String> data_list;
	private ArrayAdapter<String> arr_adapter;

	private Button button01;
	private Button button02;
	private Button button03;
	private Button buttonBack;

	private TextView mymessage = null;

	private int my_Item_no = 0;
	private int my_Item_PosNo = 0;

	// 打开数据库
	SQLiteDatabase database;

	Global global;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datatotall);

		mActionBar = getActionBar();
		mActionBar.setTitle("【数据统计】");

		button01 = (Button) findViewById(R.id.button01);
		button01.setEnabled(true);
		button01.setOnClickListener(this);

		button02 = (Button) findViewById(R.id.button02);
		button02.setEnabled(true);
		button02.setOnClickListener(this);

		button03 = (Button) findViewById(R.id.button03);
		button03.setEnabled(true);
		button03.setOnClickListener(this);

		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setEnabled(true);
		buttonBack.setOnClickListener(this);

		mymessage = (TextView) findViewById(R.id.messagever);

	}

	/**
	 * The selection and checked-change callbacks are required by the implemented interfaces and do
	 * nothing.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * The checks are independent ifs comparing v with the stored buttons; any exception while
	 * starting an activity is swallowed, so a failed launch leaves this screen as it was.
	 */
	public void onClick(View v) {
		try {

			if (v.equals(button01)) {
				Intent intent = new Intent();
				intent.setClass(Datatotall.this, Databrows.class);
				intent.putExtra(Databrows.EXTRAS_ITEM_NO, "1");
				startActivity(intent);
			}
			if (v.equals(button02)) {
				Intent intent = new Intent();
				intent.setClass(Datatotall.this, Databrowsxj.class);
				startActivity(intent);
			}
			if (v.equals(button03)) {
				Intent intent = new Intent();
				intent.setClass(Datatotall.this, Databrows.class);
				intent.putExtra(Databrows.EXTRAS_ITEM_NO, "2");
				startActivity(intent);
			}

			if (v.equals(buttonBack)) {
				finish();
			}
		} catch (Exception e) {
		}
	}
}
