/*
 * Full-screen viewer, with the action bar hidden, that shows a local image file whose path arrives
 * in the DEVICE_NAME extra and closes after two taps on the image.
 */
package com.norvalor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;

public class ShowimageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private ImageView iv_CameraImg1;
	private ActionBar mActionBar;
	Global global;
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	String mDeviceName = "";
	String mDeviceAddress = "";
	String my_FileName = "";
	// 根据页面按钮只能按两次才能退出
	int m_Key1 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimage);

		this.mActionBar = getActionBar();
		this.mActionBar.setTitle("【主菜单】");
		mActionBar.hide();

			try {
				final Intent intent = getIntent();
				mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
				mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
				// The DEVICE_NAME extra is used as a file path.
				my_FileName = mDeviceName;

				iv_CameraImg1 = (ImageView) findViewById(R.id.iv_CameraImg1);
				iv_CameraImg1.setEnabled(true);
				iv_CameraImg1.setOnClickListener(this);

				// 显示本地图片文件
				File file= new File(my_FileName);
		// Any failure here, such as a missing extra, is caught and leaves the image view empty.
		Uri uri = Uri.fromFile(file);
				iv_CameraImg1.setImageURI(uri );
			} catch (Exception e) {
			}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// 图片点击事件处理
	@Override
	public void onClick(View v) {
		try {
			if (v.equals(iv_CameraImg1)) {
				// 第二次点击时退出
				if (m_Key1++ >= 1) {
					m_Key1 = 0;
					finish();
				}
				return;
			}

		} catch (Exception e) {

		}
	}

	// 显示提示信息
	public void Display_Msg(String msg) {
		try {
			new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
					.setPositiveButton("确定", null).show();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
