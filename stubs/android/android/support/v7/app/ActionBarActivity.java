package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActionBarActivity, which no served appcompat holds any more:
 * a plain framework Activity, so the screens that extend it keep the framework's getActionBar().
 */
public class ActionBarActivity extends Activity {
}
