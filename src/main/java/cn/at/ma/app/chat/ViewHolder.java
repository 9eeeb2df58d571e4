/*
 * Caches the child views of one chat row, looked up once by id when the row is inflated. It also
 * holds flags copied from the bound message, which the audio click handler and stopAudio read and
 * update. ChatAdapter keeps one instance in each row's tag.
 */
package cn.at.ma.app.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.at.ma.R;

final class ViewHolder {

	public TextView timeText;
	public TextView nameText;
	public View contentView;
	public ImageView pictureView;
	public TextView placeText;
	public LinearLayout audioLayout;
	public ImageView audioIcon;
	public TextView durationText;
	public TextView textBody;
	public ImageView statusIcon; // sending status
	public ImageView unreadIcon; // unread status
	// local cached values
	public boolean isAsker = false;
	public boolean isSelfMsg = false;
	public boolean sent = false;
	/**
	 * Set while this row's audio plays; stopAudio clears it.
	 */
	public boolean playing = false;
	public boolean heard = false;

	/**
	 * findViewById returns null for ids the inflated layout lacks, so a holder can have null
	 * fields for views its row type does not use.
	 */
	public ViewHolder(View view) {
		timeText = (TextView) view.findViewById(R.id.chat_item_time);
		nameText = (TextView) view.findViewById(R.id.chat_item_name);
		contentView = view.findViewById(R.id.chat_item_layout);
		pictureView = (ImageView) view.findViewById(R.id.chat_place_picture);
		placeText = (TextView) view.findViewById(R.id.chat_place_text);

		audioLayout = (LinearLayout) view
				.findViewById(R.id.chat_audio_layout);
		audioIcon = (ImageView) view.findViewById(R.id.chat_audio_icon);
		durationText = (TextView) view.findViewById(R.id.chat_item_audio_length);
		textBody = (TextView) view.findViewById(R.id.chat_text_body);
		// event flags
		statusIcon = (ImageView) view.findViewById(R.id.chat_item_status);
		unreadIcon = (ImageView) view.findViewById(R.id.chat_item_unread);
	}
}
