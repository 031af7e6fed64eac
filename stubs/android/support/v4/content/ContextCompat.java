// Stand-in for support-v4's ContextCompat.checkSelfPermission, which r7 lacks: the context's own check.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
