/*
 * Binds a list of ChatMessage rows to a ListView. Each row gets one of six layouts, chosen from
 * the message type (0 info, 1 text, 2 audio, 3 place, 4 notification) and from whether the sender
 * is the asker. getView inflates or recycles a row and caches its child views in a ViewHolder kept
 * as the view tag. It then fills in the time, name, content and status icons. Audio playback is
 * adapter-wide state: a tap stops any other playing row first, the row is tracked in
 * playingHolder, and stopAudio ends it after a tap, a completion callback or an outside call.
 */
package cn.at.ma.app.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.app.MeetingPanel;
import cn.at.ma.app.ShowChatActivity;
import cn.at.ma.app.meet.LocationSourceActivity;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.AudioUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.TimeUtils;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public final class ChatAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The list is held by reference. Neither the constructor nor setItems calls
	 * notifyDataSetChanged, so the caller must do that after changing or swapping it.
	 */
	private List<ChatMessage> items;
	Context context;

	// used to store status of audio player
	ViewHolder playingHolder;

	public ChatAdapter(Context context, List<ChatMessage> items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Does nothing unless a holder is marked playing. Otherwise it stops the player, halts the
	 * animation, restores the static speaker icon for the asker or other side, and clears
	 * playingHolder so the next tap starts fresh.
	 */
	public final void stopAudio() {
		if (playingHolder != null && playingHolder.playing) {
			AudioUtils.stopPlaying();
			int audioBgRes = playingHolder.isAsker ? R.drawable.me_speaker
					: R.drawable.maker_speaker;
			ImageView audioIcon = playingHolder.audioIcon;
			// The cast or stop throws when the icon holds no AnimationDrawable, for example null.
			// That exception is ignored so the icon reset below still runs.
			try {
				((AnimationDrawable) audioIcon.getDrawable()).stop();
			} catch (Exception e) {
			}
			audioIcon.setImageResource(audioBgRes);
			playingHolder.playing = false;
			playingHolder = null;
		}
	}

	public final void setItems(List<ChatMessage> items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final boolean isEnabled(int position) {
		// No row is selectable as a list item; rows react only through the listeners that getView
		// sets on their child views.
		return false; // disable click event
	}

	@Override
	public final int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0..5).
		return 6;
	}

	@Override
	public final int getItemViewType(int position) {
		// Text and audio share a layout: asker 3, other 4. Place rows use asker 1 and other 2.
		// Info and unknown types use 0, notifications (their own layout) 5.
		int viewType = 0;

		ChatMessage item = items.get(position);
		int type = item.getType();
		// Example: an audio message (type 2) from the asker returns 3, the same value as an asker
		// text message, because getView inflates chat_item_asker for both. This match is what lets
		// a recycled convertView be reused safely.
		switch (type) {
		case 1:
		case 2:
			viewType = 4;
			if (item.isAsker) {
				viewType = 3;
			}
			break;

		case 3:
			viewType = 2;
			if (item.isAsker) {
				viewType = 1;
			}
			break;

		case 0:
			viewType = 0;
			break;
		case 4:
			viewType = 5;
			break;
		}
		return viewType;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage item = items.get(position);

		View view = null;
		final ViewHolder holder;
		// A fresh row is inflated by the same type and asker rules as getItemViewType. A recycled
		// convertView already has the matching layout, with its ViewHolder in the tag.
		if (convertView == null) {
			view = null;
			switch (item.getType()) {
			case 0:
				view = this.inflater.inflate(R.layout.item_info, parent, false);
				break;

			case 1:
			case 2:
				view = this.inflater.inflate(
						item.isAsker ? R.layout.chat_item_asker
								: R.layout.chat_item_other, parent, false);
				break;

			case 3:
				view = this.inflater.inflate(
						item.isAsker ? R.layout.layout_place_asker
								: R.layout.layout_place_other, parent, false);
				break;
			case 4:
				view = this.inflater.inflate(R.layout.item_notification,
						parent, false);
				break;
			}

			// The holder is built once per inflated view, so findViewById runs only on first
			// inflation.
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		final int type = item.getType();
		// Info and notification rows show only their body text and return before any holder field
		// is used.
		if (type == 0 || type == 4) {
			TextView infoText = (TextView) view
					.findViewById(R.id.system_info_text);
			infoText.setText(item.getBody());
			return view;
		}

		// ************************************ TIME DISPLAY
		final long time = item.getTime();

		// Visibility is reset first because a recycled row may have hidden the label for an
		// earlier message.
		holder.timeText.setVisibility(View.VISIBLE); // foces show status
		boolean showTime = true;
		if (position > 0) {
			long lastTime = items.get(position - 1).getTime();
			// The label is hidden when the previous message is within 5 minutes either way.
			// Example: 10:00:00 then 10:04:59 is a 299000 ms gap, so no label; 10:05:01 is 301000
			// ms, so the label shows.
			if (Math.abs(lastTime - time) <= 300000) { // 5 * 60 * 1000 = 5 min
				holder.timeText.setVisibility(View.GONE);
				showTime = false;
			}
		}

		if (showTime) {
			String dateText = TimeUtils.formatSmartDate(context, item.getTime());
			holder.timeText.setText(dateText);
		}

		// --------------------------------------- NAME DISPLAY
		String name = item.getSender();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(name);
		// The user's own messages get the localized "me" text in brackets after the sender name.
		if (item.isSelf) {
			String selfTxt = context.getString(R.string.item_me);
			stringBuilder.append(" (").append(selfTxt).append(")");
		}
		holder.nameText.setText(stringBuilder.toString());

		// ********************************************* Holder setup
		holder.isAsker = item.isAsker;
		holder.isSelfMsg = item.isSelf;
		holder.sent = item.getSent();
		holder.playing = item.getDeleted();
		// Own messages always count as heard, so they never show the unheard dot or send a hear
		// request.
		holder.heard = (item.getHeard() || item.isSelf);

		// Background for content view
		int contentBg = item.sex == 1 ? R.drawable.male_bubble
				: R.drawable.female_bubble;
		// Asker messages always use the asker bubble. Other senders get the male bubble when sex
		// is 1 and the female bubble for any other value.
		if (item.isAsker) {
			contentBg = R.drawable.me_bubble;
		}

		// speaker backgrounds, play and stop
		int speakerIcon = item.isAsker ? R.drawable.me_speaker
				: R.drawable.maker_speaker;
		final int playingAnimation = item.isAsker ? R.drawable.audio_play_asker
				: R.drawable.audio_play_other;
		// here sets the position of relative view to content
		int alignAnchor = R.id.chat_text_body;
		// alignAnchor ends as the id of the content view shown for this type, which then anchors
		// the status and unread icons.
		switch (type) {
		case 1: // text
			// Text and audio share one layout, so each branch shows its own content view and hides
			// the other, undoing what a recycled row left.
			holder.textBody.setVisibility(View.VISIBLE);
			holder.audioLayout.setVisibility(View.GONE);
			holder.textBody.setText(item.getBody());
			holder.textBody.setBackgroundResource(contentBg);
			holder.textBody.setOnClickListener(null);
			// A long press copies the body and shows a toast; returning false leaves the event
			// unconsumed.
			holder.textBody.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					StringUtils.copyToClipboard(context, item.getBody());
					ToastUtils.showToastWithIcon(R.string.haven_copied, true);
					return false;
				}
			});
			alignAnchor = R.id.chat_text_body;
			break;

		case 2: // audio
			// Example: a length of 12 is shown as 12 followed by a double quote mark.
			String lengthText = item.length + "\"";

			holder.audioLayout.setVisibility(View.VISIBLE);
			holder.textBody.setVisibility(View.GONE);
			holder.durationText.setText(lengthText);
			holder.audioIcon.setImageResource(speakerIcon);
			holder.audioIcon.setBackgroundResource(contentBg);
			// Tapping the speaker toggles playback of this message and reports the message as
			// heard if it is not yet.
			holder.audioIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// if the audio is not playing
					if (!holder.playing) {
						// if there is an audio playing, stop it first
						if (playingHolder != null) {
							// Stopping the other row first keeps playingHolder pointing at a
							// single row and restores that row's icon.
							stopAudio();
						}
						// When playback ends, stopAudio resets whichever holder is in
						// playingHolder at that moment.
						AudioUtils.playRemoteAudio(item.file,
								new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer p) {
										stopAudio();
									}
								});

						// saves current holder to class variable
						playingHolder = holder;
						// play sound animation
						ImageView speaker = holder.audioIcon;
						// Shows the animation drawable for this side and starts it; a failed cast
						// is ignored, as in stopAudio.
						speaker.setImageResource(playingAnimation);
						try {
							AnimationDrawable animation = (AnimationDrawable) speaker
									.getDrawable();
							animation.start();
						} catch (Exception e) {
						}
						holder.playing = true;
					} else {
						stopAudio();
					}

					// Runs after both starting and stopping playback. holder.heard stays false
					// until the request succeeds, so each tap before that sends the request again.
					if (!holder.heard) {
						hear(item.rid, item.chatId);
					}
				}

				// Posts a hear action with the message's rid and chat id. On an error the message
				// is shown as a toast.
				private void hear(String rid, long cid) {
					RequestParams params = new RequestParams();
					params.put("rid", rid);
					params.put("type", "hear");
					params.put("cid", cid);
					HttpHelper.asyncPost("https://api.service.example/meeting", params,
							new CachedJsonHandler() {

								@Override
								protected void onError(int code, String msg) {
									ToastUtils.showResourceToast(msg);
								}

								@Override
								protected final void onJsonSuccess(JSONObject json) {
									// Marking the ChatMessage as well as the holder keeps the dot
									// from coming back when the row is bound again.
									item.setHeard(true);
									holder.heard = true;
									// remove unplayed icon
									TextView status = holder.durationText;
									status.setCompoundDrawablesWithIntrinsicBounds(
											0, 0, 0, 0);
								}
							});
				}
			});
			alignAnchor = R.id.chat_audio_layout;

			// Width is 60 dp plus 4 dp per unit of length, capped at 300 dp, then converted to
			// pixels with rounding. Example: length 10 gives 100 dp, or 200 px at density 2.0; any
			// length of 60 or more gives 300 dp.
			int blockWidth = item.length * 4 + 60;
			if (blockWidth >= 300) {
				blockWidth = 300;
			}
			blockWidth = (int) (blockWidth * AppConfig.density + 0.5f);
			int blockHeight = (int) (36 * AppConfig.density + 0.5f);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.audioIcon
					.getLayoutParams();
			params.width = blockWidth;
			params.height = blockHeight;
			// set size for audio background
			holder.audioIcon.setLayoutParams(params);

			// Both branches set the drawable because the label may come from a recycled audio row.
			if (!holder.heard) {
				holder.durationText
						.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.unheard_dot, 0, 0);
			} else {
				holder.durationText.setCompoundDrawablesWithIntrinsicBounds(0,
						0, 0, 0);
			}
			break;

		case 3: // place
			if (item.file != null) {
				// Clearing the old image keeps a recycled row from showing the previous picture
				// while the new one loads.
				holder.pictureView.setImageDrawable(null);
				// if begin with file://, load directly
				if (item.file.startsWith("file://")) {
					ImageHelper.display(item.file, holder.pictureView, true);
				} else {
					String url = AudioUtils.buildAudioUrl(item.file);
					ImageHelper.display(url, holder.pictureView, true);
				}
				// Tapping the picture opens LocationSourceActivity with the message coordinates as
				// extras x and y.
				holder.pictureView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										LocationSourceActivity.class);
								intent.putExtra("x", item.x);
								intent.putExtra("y", item.y);
								context.startActivity(intent);
							}
						});
				holder.placeText.setText(item.place);
			}

			alignAnchor = R.id.chat_item_layout;
			break;
		default:
		}

		// Only messages flagged sent can show status icons; on all other rows both icons are
		// hidden.
		if (item.getSent()) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.statusIcon
					.getLayoutParams();
			int align = RelativeLayout.RIGHT_OF;
			if (item.isAsker) {
				align = RelativeLayout.LEFT_OF;
			}
			// The icons sit right of the content for other senders and left of it on asker rows.
			layoutParams.addRule(align, alignAnchor);

			boolean uploading = false;
			// A message counts as uploading only when played is exactly false; a null played does
			// not.
			if (item.getPlayed() != null && !item.getPlayed()) {
				uploading = true;
			}

			if (uploading) {
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setLayoutParams(layoutParams);
				// Tapping resends the message: audio and place through MeetingPanel, text through
				// ShowChatActivity.
				holder.statusIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (type == 2 || type == 3) {
							MeetingPanel.getInstance().sendMessage(item);
						} else if (type == 1) {
							ShowChatActivity.getInstance().resendMessage(item);
						}
					}
				});
			} else {
				holder.statusIcon.setVisibility(View.GONE);
			}

			// The unread icon shows only when status is exactly 0. Messages built by the
			// ChatMessage factories have status 1 and never show it.
			if (item.getStatus() == null || item.getStatus() != 0) {
				holder.unreadIcon.setVisibility(View.GONE);
			} else {
				holder.unreadIcon.setVisibility(View.VISIBLE);
				holder.unreadIcon.setLayoutParams(layoutParams);
			}
		} else {
			holder.statusIcon.setVisibility(View.GONE);
			holder.unreadIcon.setVisibility(View.GONE);
		}

		return view;
	}
}
