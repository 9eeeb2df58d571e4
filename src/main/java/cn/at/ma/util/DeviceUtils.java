/*
 * Reads facts about the device and this package: a cached telephony device id, the version code
 * and name, and the SHA-1 fingerprint of the first signing certificate in colon-separated
 * upper-case hex. It can also open a market details page, but only when some activity resolves the
 * link. Version lookups that fail return -1 or an empty string, and a failed fingerprint returns
 * null, instead of throwing.
 */
package cn.at.ma.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public final class DeviceUtils {

	/**
	 * Kept after the first lookup; while the result is null it is fetched again on the next call.
	 */
	private static String deviceId;

	public static String getDeviceId(Context context) {
		if (deviceId == null) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		}

		return deviceId;

	}

	/**
	 * Integer.toHexString sign-extends negative bytes (-1 gives "ffffffff"), so only the last two
	 * digits are kept, and a single digit gets a leading zero. The bytes {10, -1} give "0A:FF".
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder hash = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			String value = Integer.toHexString(bytes[i]);
			int length = value.length();
			if (length == 1) {
				value = "0" + value;
			}
			if (length > 2) {
				value = value.substring(length - 2, length);
			}
			hash.append(value.toUpperCase());
			if (i < bytes.length - 1) {
				hash.append(':');
			}
		}
		return hash.toString();
	}

	public static void openMarket(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				0);
		// Starting the activity only when one resolves avoids the ActivityNotFoundException that
		// startActivity throws otherwise.
		if (list.size() != 0) {
			context.startActivity(intent);
		}
	}

	/**
	 * Returns -1 when the package info cannot be read.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}

		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		return versionName;
	}

	/**
	 * The digest covers the whole encoded certificate. Returns null when no signature is found or
	 * any step throws.
	 */
	public static String getSignatureSha1(Context context) {
		Signature sig = getSignature(context);
		if (sig != null) {
			try {
				byte[] cert = sig.toByteArray();
				InputStream input = new ByteArrayInputStream(cert);
				CertificateFactory cf = CertificateFactory.getInstance("X509");
				X509Certificate c = (X509Certificate) cf
						.generateCertificate(input);

				MessageDigest md = MessageDigest.getInstance("SHA1");
				byte[] publicKey = md.digest(c.getEncoded());
				String fprint = bytesToHex(publicKey);

				return fprint;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static Signature getSignature(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		Signature sig = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// When several signatures are present, only the first is used.
			sig = packageInfo.signatures[0];

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sig;
	}
}
