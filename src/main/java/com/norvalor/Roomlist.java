/*
 * Grid screen for choosing items from tab_reparitem with checkboxes. Selection flags live in the
 * map returned by GridviewAdapter.getIsSelected(), keyed by grid position, while checkNum counts
 * checked items and must be adjusted with every flag change. A "-" separated string passed in the
 * ROOM_NO extra preselects items as 1-based positions; submit joins the r_no values of checked
 * items with "-" and stores them in Global before closing.
 */
package com.norvalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Roomlist extends Activity implements View.OnClickListener {
	Global global;
	public static final String EXTRAS_ROOM_NO = "ROOM_NO";
	private Button bt_selectall, bt_cancel, bt_deselectall, bt_sumit;
	private TextView tv_show;
	private GridView gd;
	/**
	 * Counter shown in tv_show; each method that changes a flag adjusts it, so both must change
	 * together.
	 */
	private int checkNum;
	List<String> selectID = new ArrayList<String>();// 存放选中条目数据

	SQLiteDatabase database = null;
	private ArrayList<Person> persons;

	private GridviewAdapter mAdapter;

	String my_RoomNo ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_list);
		final Intent intent = getIntent();
		 // A missing or empty extra becomes "1", which preselects the first item.
		 my_RoomNo = intent.getStringExtra(EXTRAS_ROOM_NO);
		if (my_RoomNo == null || my_RoomNo.isEmpty()) {
			my_RoomNo = "1";
		}
		global = (Global) getApplicationContext();
		database = SQLiteDatabase.openOrCreateDatabase(this.getFilesDir()
				.toString() + "/uesrs.db", null);

		// initView must run first: it creates persons and finds gd, both used by initData.
		initView();
		initData();

		// 设置gridview各项点击事件
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GridviewAdapter.ViewHolder holder = (GridviewAdapter.ViewHolder) view
						.getTag();
				// The tap toggles the checkbox, then writes its new state into the shared map at
				// this position so submit and the select methods see it.
				holder.cb.toggle();
				GridviewAdapter.getIsSelected().put(position, holder.cb.isChecked());
				if (holder.cb.isChecked() == true) {
					checkNum++;
				} else {
					checkNum--;
				}
				tv_show.setText("已选中" + checkNum + "项");
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}

	// 从数据库读取项目数据
	private void initData() {
		try {
			String sql;
			sql = "select r_no, itemname as areaname,0 as selectflag from tab_reparitem  order by r_no";
			Cursor cursor;
			cursor = this.database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String mItemNo = cursor.getString(cursor
						.getColumnIndex("r_no"));
				String mItemName = cursor.getString(cursor
						.getColumnIndex("areaname"));
				Person mPerson = new Person();
				mPerson.setId(mItemNo);
				mPerson.setName(mItemName);
				persons.add(mPerson);
			}
			cursor.close();

			// Preselection runs only after the grid holds the adapter; for "2-4" positions 1 and 3
			// are flagged and checkNum becomes 2.
			mAdapter = new GridviewAdapter(persons, this);
			gd.setAdapter(mAdapter);

			selectByNumbers(my_RoomNo);
		} catch (Exception e) {
		}

	}

	// 页面数据更新
	private void dataChanged() {
		// 通知listView刷新
		mAdapter.notifyDataSetChanged();
		// TextView显示最新的选中数目
		tv_show.setText("已选中" + checkNum + "项");
	}

	private void initView() {
		gd = (GridView) findViewById(R.id.gd);
		bt_selectall = (Button) findViewById(R.id.bt_selectall);
		bt_cancel = (Button) findViewById(R.id.bt_cancelselectall);
		bt_deselectall = (Button) findViewById(R.id.bt_deselectall);
		bt_sumit = (Button) findViewById(R.id.bt_submit);
		tv_show = (TextView) findViewById(R.id.tv);

		persons = new ArrayList<Person>();

		bt_selectall.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		bt_deselectall.setOnClickListener(this);
		bt_sumit.setOnClickListener(this);
	}

	// 根据In_RoomNo值选择选项
	private void selectByNumbers(final String In_RoomNo) {
		try {
			String[] my_Buf = In_RoomNo.split("-");

			for (int i=0; i < persons.size(); i++) {
				for (int n =0; n < my_Buf.length; n++) {

					// A token is treated as a 1-based position; the break counts each position
					// once even if the token is repeated, a number beyond the list is ignored, and
					// a non-numeric token throws into the catch and skips dataChanged.
					if (Integer.parseInt(my_Buf[n])-1== i) {
						GridviewAdapter.getIsSelected().put(i, true);
						checkNum++;
						break;

					}
				}
			}
			dataChanged();  // 刷新listview和TextView的显示
		} catch (Exception ex) {
		}
	}

	// 全选
	private void selectAll() {

		for (int i = 0; i < persons.size(); i++) {
			GridviewAdapter.getIsSelected().put(i, true);
		}
		// Set directly rather than counted, since every item is now selected.
		checkNum = persons.size();
		dataChanged();  // 刷新listview和TextView的显示
	}

	// 取消选择
	private void cancelselectall() {
		for (int i = 0; i < persons.size(); i++) {  // 遍历list的长度，将已选的按钮设为未选
			// Only items that were selected decrement checkNum, so a counter kept in step ends at
			// 0.
			if (GridviewAdapter.getIsSelected().get(i)) {
				GridviewAdapter.getIsSelected().put(i, false);
				checkNum--; // 数量减1
			}
		}
		dataChanged();  // 刷新listview和TextView的显示
	}

	// 反选
	private void deselectall() {
		for (int i =0; i < persons.size(); i++) {
			if (GridviewAdapter.getIsSelected().get(i)) {
				GridviewAdapter.getIsSelected().put(i, false);
				checkNum--; // 数量减1
			} else {
				GridviewAdapter.getIsSelected().put(i, true);
				checkNum++; // 数量加1
			}
		}
		dataChanged();  // 刷新listview和TextView的显示
	}

	// 提交选中项，以"-"连接保存
	private void submit() {
		try {
			String m_Select = "";
			selectID.clear();
			// Builds the id list from the flag map; for checked items with r_no "3" and "5" the
			// stored value is "3-5". With none checked a message is shown and the screen stays
			// open.
			for (int i=0; i < GridviewAdapter.getIsSelected().size(); i++) {
				if (GridviewAdapter.getIsSelected().get(i)) {
					selectID.add(persons.get(i).getId());
				}
			}
			if (selectID.size() == 0) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setMessage("没有选中任何记录");
				builder1.show();
				return;
			}
			for (int i = 0; i < selectID.size(); i++) {
				if (m_Select == "") {
					m_Select = selectID.get(i);
				} else {
					m_Select = m_Select + "-" + selectID.get(i);
				}
			}
			// The result goes back through Global, not through an activity result.
			global.set_roomno(m_Select);
			finish();
		} catch (Exception ex) {
		}

	}

	// 页面点击事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_selectall://全选
			selectAll();

			break;
		case R.id.bt_cancelselectall://取消选择
			cancelselectall();
			break;
		case R.id.bt_deselectall:
			submit();
			break;
		case R.id.bt_submit:
			finish();
			break;

		default:
			break;
		}
	}

    //得到测量点序号名称
    public String Select_LongAreaName(String In_AreaNo) {
        // Returns the last matching area name, or an empty string for empty input, no match, or
        // any error.
        String my_AreaNo = "";
        try {
            if (!In_AreaNo.isEmpty()) {

                String SQLString = "select areaname from tab_areainfo where areano=?"
                        + " order by areano ";
                Cursor cursor = database.rawQuery(SQLString, new String[]{In_AreaNo});
                while (cursor.moveToNext()) {
                    my_AreaNo = cursor.getString(cursor
                            .getColumnIndex("areaname"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return my_AreaNo;
    }
}
