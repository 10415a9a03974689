/*
 * Shows a customer's reading notice, the ydxz text from tab_customerinfo, and records that it was
 * read. onCreate takes the customer name from the launching Intent, loads the text through the
 * shared database handle and starts MyThread1. After 10 seconds the thread posts a message that
 * enables the checkbox, and ticking it enables OK. OK then sets ydbz to '1' for that customer and
 * sets the global flag before finishing. The database is opened in onCreate and closed in
 * onDestroy.
 */
package com.norvalor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 显示阅读文件界面
 *
 */
public class ShowreadmeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {


    /**
     * Intent extra keys read in onCreate; the device name is also copied into my_FileName.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    private TextView textViewReadme ;
    private Button buttonOk,buttonCancel;

    Global global;
    SQLiteDatabase database;
    String mDeviceName="";
    String mDeviceAddress="";
    String my_FileName="";
    String my_customername="";
    private ActionBar mActionBar;
    Handler handler=null;
    private CheckBox mCheckYd;
    int m_Key1=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showreadme);

        //初始化ActionBar
        mActionBar = getActionBar();
        mActionBar.setTitle("【主菜单】");

        mActionBar.hide();

        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);

        my_FileName=mDeviceName;


        // The CUSTOMERID extra is the value matched against the customername column by both
        // Get_Ydxz and Update_Ydbz.
        my_customername= intent.getStringExtra("CUSTOMERID");


        global = (Global) getApplicationContext();

        // Opens, or creates, the database file in the app's private files directory; this one
        // handle serves both queries until onDestroy closes it.
        database =  SQLiteDatabase.openOrCreateDatabase((getFilesDir().toString()+"/uesrs.db"), null);


        mCheckYd= (CheckBox) this.findViewById(R.id.mCheckYd);
        mCheckYd.setOnClickListener(this);


        textViewReadme=(TextView)this.findViewById(R.id.textViewReadme);


        buttonOk= (Button) this.findViewById(R.id.buttonOk);
        buttonOk.setEnabled(true);
        buttonOk.setOnClickListener(this);

        buttonCancel= (Button) this.findViewById(R.id.buttonCancel);
        buttonCancel.setEnabled(true);
        buttonCancel.setOnClickListener(this);

        // This overrides buttonOk.setEnabled(true) above. OK stays off until the timer
        // enables the checkbox and the user ticks it.
        mCheckYd.setEnabled(false);
        buttonOk.setEnabled(false);

        // If loading fails, Get_Ydxz shows a toast and the text is set to empty.
        try {
            String  ydxz=Get_Ydxz(my_customername);
            textViewReadme.setText(ydxz);
        }catch(Exception ex){
        }

        // The Handler is built on the main thread, so handleMessage runs there and may touch the
        // checkbox; only what==1 is acted on.
        handler=new Handler(){
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                if(msg.what==1){
                    mCheckYd.setEnabled(true);
                }
            }
        };
        // Started only after handler is assigned, because run() reads that field when it posts its
        // message.
        new MyThread1().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the open in onCreate; any query after this point would fail.
        database.close();
    }

    // 延时10秒后允许勾选已阅读
    public class MyThread1 extends Thread{
        @Override
        public void run() {
            try {
                // 10000 ms is the 10-second wait; if the thread is interrupted, no message is sent
                // and the checkbox stays disabled.
                Thread.sleep(10000);
                Message msg=new Message();
                msg.obj=" ";
                msg.what=1;
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }



    private String Get_Ydxz(String In_customername)
    {
        String sf1="";
        try {
            String xsql = "select ydxz as t1 from tab_customerinfo where customername =?";

            // The customer name is matched against the customername column. A null name becomes
            // the string "null".
            Cursor c= database.rawQuery(xsql, new String[]{String.valueOf(In_customername)});
            // If several rows match, the last row's text wins; with no match the initial empty
            // value is returned.
            while (c.moveToNext()) {
                sf1 = c.getString(c.getColumnIndex("t1"));
            }
            c.close();
        } catch (Exception ex) {
            // The exception is reported in a toast and whatever sf1 holds at that point is
            // returned.
            Toast.makeText(getApplicationContext(),"Get_Wcsl errors"+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        return sf1;
    }


    private void Update_Ydbz(String In_customername)
    {
        try {
            // Marks every row with this customer name; the global flag is set to "ON" only if
            // execSQL returned without throwing.
            String xsql = "update tab_customerinfo set ydbz='1' where customername =?";
            database.execSQL(xsql, new Object[]{String.valueOf(In_customername)});
            global.set_ydbz("ON");
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),"Get_Wcsl errors"+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }





    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {


    }



    /**
     * Required by OnItemSelectedListener; no spinner is handled here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    @Override
    public void onClick(View v) {
        // All click handling sits in one try, so an exception ends that click silently.
        try {

            // The checkbox mirrors its checked state onto OK, so OK is usable only while the box
            // is ticked.
            if(v.equals(mCheckYd))
            {
                if (mCheckYd.isChecked())
                {
                    buttonOk.setEnabled(true);
                }
                else
                {
                // 如果用户没有选中的话，按钮跳转就不可用
                    buttonOk.setEnabled(false);
                }
            }

            if (v.equals(buttonOk))
            {
                // Checked again here, so the record is only marked as read when the box is ticked
                // at the moment OK is pressed.
                if(mCheckYd.isChecked())
                {
                    Update_Ydbz(my_customername);
                    finish();
                }
            }

            if (v.equals(buttonCancel))
            {
                // Cancel closes the screen without calling Update_Ydbz, so ydbz and the global
                // flag stay as they were.
                finish();
            }


        } catch (Exception ex) {


        }
    }

    public void Display_Msg(String In_Msg)
    {
        try {
            // Shows a modal notice whose single button only dismisses it; failures while building
            // the dialog are swallowed.
            new AlertDialog.Builder(ShowreadmeActivity.this)
                    .setTitle("提示").setMessage(In_Msg)
                    .setPositiveButton("确定", null)
                    .show();
        } catch (Exception ex) {


        }
    }
}
