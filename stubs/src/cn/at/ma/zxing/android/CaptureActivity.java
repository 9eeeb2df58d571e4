package cn.at.ma.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.at.ma.R;

/**
 * Stand-in for the camera QR scanner screen (zxing's android CaptureActivity, which the app carried
 * in its own package). A camera is a device and there is none here: the screen shows an empty
 * viewfinder and returns no scan (RESULT_CANCELED on back) unless a decoded text is handed in
 * through handleDecode, which answers the caller as the scanner does: RESULT_OK with the String
 * extra "codedContent" and the Bitmap extra "codedBitmap".
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meet_scan_code);
	}

	/** A code was read: returns its text (and the picture it was read from, may be null). */
	public void handleDecode(String text, Bitmap barcode) {
		Intent data = new Intent();
		data.putExtra("codedContent", text);
		data.putExtra("codedBitmap", barcode);
		setResult(RESULT_OK, data);
		finish();
	}
}
