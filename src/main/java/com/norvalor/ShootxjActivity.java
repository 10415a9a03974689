package com.norvalor;

import android.app.Activity;

public class ShootxjActivity extends Activity {
}
