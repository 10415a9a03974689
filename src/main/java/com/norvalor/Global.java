/*
 * Holds app-wide session and connection settings in memory on the Android Application object, so
 * screens can share them through one instance. Every field is private and exposed only by a
 * matching getter and setter, with no validation, persistence or synchronization. Values last only
 * as long as the process, then fall back to the defaults given in the field initializers.
 */
package com.norvalor;

import android.app.Application;

/**
 * Android creates the Application instance before any activity, so these defaults are in place
 * before the first getter runs.
 */
public class Global extends Application {

    /**
     * Boxed Boolean rather than boolean, so the setter accepts null; a caller that unboxes the
     * getter's result would then get a NullPointerException.
     */
    private Boolean _notification = false;

    public Boolean get_notification() {
        return _notification;
    }

    public void set_notification(Boolean _notification) {
        this._notification = _notification;
    }



    /**
     * String fields start as empty strings rather than null, so a getter never returns null unless
     * a setter stored null.
     */
    private String _personnelNumber = ""; // 登录人员工号
    private String _operatorname = ""; // 登录操作员名称
    private String _serverip = ""; //服务器地址
    private String _serverport = ""; //服务器端口
    private String _databasename = ""; //数据库名称
    private String _serverusername = ""; //数据库用户名
    private String _serverpassword = ""; //数据库密码
    /**
     * The setter stores any int unchecked; the default 1 is the only value fixed here.
     */
    private int _WifiBlueFlag = 1;  //扫描蓝牙还是wifi
    private String _wcfurl = ""; //服务器链接
    private String _loginpwd = "";//登录密码
    private String _ydbz = ""; // 当前客户的拍照须知是否已读 ON/OFF

    public String get_roomno() {
        return _roomno;
    }

    public void set_roomno(String _roomno) {
        this._roomno = _roomno;
    }

    /**
     * Defaults to "0" rather than empty, unlike the other string fields, so code reading it before
     * any selection sees "0".
     */
    private String _roomno = "0"; // 选中的维修项目编号, 以"-"连接
    private String _my_reportid = ""; // 通用处理单据ID
    private String _my_sktype = ""; // 上刊类型



    public String get_my_reportid() {
        return _my_reportid;
    }

    public void set_my_reportid(String _my_reportid) {
        this._my_reportid = _my_reportid;
    }

    public String get_my_sktype() {
        return _my_sktype;
    }

    public void set_my_sktype(String _my_sktype) {
        this._my_sktype = _my_sktype;
    }

    public String get_ydbz() {
        return _ydbz;
    }

    public void set_ydbz(String _ydbz) {
        this._ydbz = _ydbz;
    }



    public String get_loginpwd() {
        return _loginpwd;
    }

    public void set_loginpwd(String _loginpwd) {
        this._loginpwd = _loginpwd;
    }


    public String get_wcfurl() {
        return _wcfurl;
    }

    public void set_wcfurl(String _wcfurl) {
        this._wcfurl = _wcfurl;
    }



    public int get_WifiBlueFlag() {
        return _WifiBlueFlag;
    }

    public void set_WifiBlueFlag(int _WifiBlueFlag) {
        this._WifiBlueFlag = _WifiBlueFlag;
    }


    public String get_serverip() {
        return _serverip;
    }

    public void set_serverip(String _serverip) {
        this._serverip = _serverip;
    }

    public String get_serverport() {
        return _serverport;
    }

    public void set_serverport(String _serverport) {
        this._serverport = _serverport;
    }

    public String get_databasename() {
        return _databasename;
    }

    public void set_databasename(String _databasename) {
        this._databasename = _databasename;
    }

    public String get_serverusername() {
        return _serverusername;
    }

    public void set_serverusername(String _serverusername) {
        this._serverusername = _serverusername;
    }

    public String get_serverpassword() {
        return _serverpassword;
    }

    public void set_serverpassword(String _serverpassword) {
        this._serverpassword = _serverpassword;
    }

    public String get_operatorname() {
        return _operatorname;
    }

    public void set_operatorname(String _operatorname) {
        this._operatorname = _operatorname;
    }

    public String get_personnelNumber() {
        return _personnelNumber;
    }

    public void set_personnelNumber(String _personnelNumber) {
        this._personnelNumber = _personnelNumber;
    }


}
