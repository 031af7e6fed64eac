// Stand-in for appcompat's ActionBarActivity, which the served support-v4 r7 lacks: a FragmentActivity of r7.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
