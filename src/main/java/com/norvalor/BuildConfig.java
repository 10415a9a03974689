package com.norvalor;

public final class BuildConfig
{
    public final static boolean DEBUG = true;
}
