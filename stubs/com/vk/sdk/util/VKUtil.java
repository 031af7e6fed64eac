// Stand-in for the VK SDK's VKUtil.getCertificateFingerprint: the SHA-1, in hex, of each signing
// certificate that the package manager reports for the package; null when it reports none.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.HexFormat;

public class VKUtil {

	public static String[] getCertificateFingerprint(Context context, String packageName) {
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			String[] fingerprints = new String[signatures.length];
			for (int i = 0; i < signatures.length; i++) {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				fingerprints[i] = HexFormat.of().formatHex(md.digest(signatures[i].toByteArray()));
			}
			return fingerprints;
		} catch (Exception e) {
			return null;
		}
	}
}
