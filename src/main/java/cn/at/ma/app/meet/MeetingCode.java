/*
 * Displays the "text_content" extra as a QR code and waits for a meeting push. While alive it is
 * registered with PushDispatcher as a meeting interceptor. When an event carrying a member
 * arrives, consume shows a toast, starts the meeting in ShowChatActivity and closes this screen.
 * onDestroy unregisters it.
 */
package cn.at.ma.app.meet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.app.ShowChatActivity;
import cn.at.ma.app.receiver.MeetingInterceptor;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.util.ViewUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.util.Hashtable;

public class MeetingCode extends MaToolbarActivity implements MeetingInterceptor {
	ImageView qrImageView;
	/**
	 * Both sides are 240 dp converted to pixels. The encode call and the pixel buffer use these
	 * same values.
	 */
	int qrWidth = ViewUtils.dpToPx(240.0F);
    int qrHeight = ViewUtils.dpToPx(240.0F);

	@Override
	public final boolean consume(MeetEvent event) {
		boolean arrived = false;
		if (event.member != null) {
			arrived = true;
			ToastUtils.showToast(R.string.wxc_member_joined);
			ShowChatActivity.getInstance().startMeeting();
			finish();
		}
		return arrived;
	}
	
	@Override
	protected final int getContentLayoutId() {
		return R.layout.meeting_code;
	}

	@Override
	protected final boolean usesScrollView() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String qrText = getIntent().getStringExtra("text_content");
		if (qrText != null) {
			qrImageView = (ImageView) findViewById(R.id.img_qr);
			TextView titleView = (TextView) findViewById(R.id.toolbar_title);
			titleView.setText(R.string.title_activity_meeting_code);
	        if (qrText != null) {
	            try {
	                // An empty string skips encoding, leaving the image view blank while the
	                // screen stays open.
	                if (!"".equals(qrText) && qrText.length() > 0) {
	                	Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
	        	        // The UTF-8 hint lets non-ASCII text, such as Chinese, be encoded.
	        	        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

	        	        com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
	                	com.google.zxing.common.BitMatrix bitMatrix = writer.encode(qrText, com.google.zxing.BarcodeFormat.QR_CODE,
	                            qrWidth, qrHeight, hints);
	                    // One ARGB int per pixel, in row-major order. If both sizes come to 720
	                    // px, the buffer holds 518,400 ints, and module (x=3, y=2) lands at index
	                    // 2 * 720 + 3 = 1443.
	                    int[] pixels = new int[qrWidth * qrHeight];
	                    for (int y = 0; y < qrHeight; y++) {
	                        for (int x = 0; x < qrWidth; x++) {
	                            if (bitMatrix.get(x, y)) {
	                                pixels[y * qrWidth + x] = Color.BLACK;
	                            } else {
	                                pixels[y * qrWidth + x] = Color.WHITE;
	                            }
	                        }
	                    }

	                    Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
	                    		Bitmap.Config.ARGB_8888);
	                    bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
	                    qrImageView.setImageBitmap(bitmap);
	                }
	            } catch (WriterException e) {
	                e.printStackTrace();
	            }
	        }
		} else {
			finish();
		}
		// Registration happens even when the activity has just finished for a missing extra.
		// onDestroy removes it in either case.
		PushDispatcher.addMeetInterceptor(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		PushDispatcher.removeMeetInterceptor(this);
	}
}
