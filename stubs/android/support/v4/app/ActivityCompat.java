// Stand-in for support-v4's ActivityCompat.requestPermissions, which r7's ActivityCompat lacks: the
// activity's own request. This copy comes before r7's on the classpath.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
