/*
 * Holds seven text fields describing an APK release (version, name, size, path, time, description,
 * remark), each read and written through a plain getter and setter that performs no checks.
 */
package com.norvalor;

public class APKVersionBean
{
    /**
     * Every field starts as null until its setter runs, and the setters store null or empty values
     * unchanged.
     */
    private String Apkversion;
    private String Apkname;
    /**
     * Size is kept as text like every other field, so callers must parse it before any arithmetic.
     */
    private String Apksize;
    private String Apkpath;
    private String Apptime;
    private String Apkdesc;
    private String Remark;

    public String getApkversion()
    {
        return Apkversion;
    }

    public void setApkversion(String Apkversion)
    {
        this.Apkversion = Apkversion;
    }

    public String getApkname()
    {
        return Apkname;
    }

    public void setApkname(String Apkname)
    {
        this.Apkname = Apkname;
    }

    public String getApksize()
    {
        return Apksize;
    }

    public void setApksize(String Apksize)
    {
        this.Apksize = Apksize;
    }

    public String getApkpath()
    {
        return Apkpath;
    }

    public void setApkpath(String Apkpath)
    {
        this.Apkpath = Apkpath;
    }

    public String getApptime()
    {
        return Apptime;
    }

    public void setApptime(String Apptime)
    {
        this.Apptime = Apptime;
    }

    public String getApkdesc()
    {
        return Apkdesc;
    }

    public void setApkdesc(String Apkdesc)
    {
        this.Apkdesc = Apkdesc;
    }

    public String getRemark()
    {
        return Remark;
    }

    public void setRemark(String Remark)
    {
        this.Remark = Remark;
    }


}
