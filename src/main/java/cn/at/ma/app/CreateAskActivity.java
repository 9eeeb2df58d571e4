/*
 * Builds an ask post from a form with a title, a description, one photo from the gallery or
 * camera, a coin count, a category, a place and a pick/time choice. It starts from the draft that
 * ItemDraftStore.loadDraft returns, or from a new AskDraft with one coin. Each chooser screen
 * answers through onActivityResult under its request code. Those handlers store the answer in
 * fields and in ask, then call updateSubmitState, which enables the send action only when every
 * required value is present. Send copies the text into ask, checks it again and hands it to
 * ItemPublishTask. Back with content offers to save the draft or discard it.
 */
package cn.at.ma.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.app.user.PayActivity;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.app.widget.MarkChooseActivity;
import cn.at.ma.app.widget.PickChooseActivity;
import cn.at.ma.app.widget.TypeChooseActivity;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.item.ItemDraftStore;
import cn.at.ma.item.ItemPublishTask;
import cn.at.ma.model.AskDraft;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.ImageUtils;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.settings.location.LocationHelper;

public class CreateAskActivity extends MaToolbarActivity {

    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView photoView;
    TextView coinView;
    private TextView coinAddButton;
    private TextView typeView;
    private TextView addressView;
    private TextView dateView;

    /**
     * Target the camera writes to; refreshPhoto makes a new one on each call, and it is kept
     * across recreation in the saved state.
     */
    private Uri photoUri;
    private String typeName;
    private String subTypeName;
    /**
     * The type and subtype ids come back from the type chooser, are sent to it again to preselect,
     * and are joined as "typeId|subTypeId" into ask.category.
     */
    String typeId;
    String subTypeId;
    /**
     * Detail address; while it is blank, sending is blocked and setAddressLabel leaves the label
     * unchanged.
     */
    String address;
    private String mark;
    /**
     * Province followed by city, or the city alone when the province is null or equals the city;
     * it prefixes an address built from a chosen point.
     */
    private String cityPrefix;
    /**
     * Time of the last coin tap; checkAndSetCoins skips its balance check for 790 ms after it
     * unless showError is set.
     */
    long lastClickTime;
    private long pickTimestamp;
    /**
     * The next four hold text the choosers return; reward "0" means no award, and multi, pick and
     * time are compared with "true".
     */
    String reward;
    String award;
    String multi;
    String pick;
    String time;
    private AlertDialog dialog;
    AskDraft ask;
    String date;
    /**
     * "0" means no point was chosen, in which case the draft's own place and address are kept.
     */
    String poiId = "0";
    /**
     * Last coin count that passed the balance check; declining to buy coins puts ask.coins back to
     * this value.
     */
    int price = 1;

    @Override
    protected final int getContentLayoutId() {
        return R.layout.activity_create_ask;
    }

    @Override
    protected final boolean usesScrollView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.send);
        setToolbarTitle(R.string.toolbar_ask);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 发布按钮
        View sendButton = findViewById(R.id.toolbar_action);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at the start of each tap so a second tap cannot start another publish
                // while this one runs.
                setActionEnabled(false);
                // Must run before the checks, which read title, content and photo from ask rather
                // than from the views.
                copyFormToAsk();
                int result = 1;
                // Checks run in this order and stop at the first failure, so only one message
                // shows per tap. Any failure turns setActionEnabled back on.
                if (StringUtils.isBlank(ask.title)) {
                    ToastUtils.showToast(R.string.no_title);
                    result = 0;
                }
                else if (StringUtils.isBlank(ask.photo)) {
                    ToastUtils.showToast(R.string.tips_no_image);
                    result = 0;
                }
                else if (StringUtils.isBlank(ask.content)) {
                    ToastUtils.showToast(R.string.no_description);
                    result = 0;
                }
                else if (UserManager.getInstance().getUser().zan == 0) {
                    result = 0;
                    checkAndSetCoins(1, true);
                }
                else if (StringUtils.isBlank(ask.category)) {
                    result = 0;
                    ToastUtils.showToast(R.string.choose_type);
                }
                else if (StringUtils.isBlank(address)){
                    result = 0;
                    ToastUtils.showToast(R.string.no_address);
                    // A blank address also starts a new location request, so a later tap may pass.
                    LocationHelper.requestLocation();
                }
                else if(StringUtils.isBlank(pick)){
                    result = 0;
                    ToastUtils.showToast(R.string.choose_time);
                }
                if (result == 0) {
                    setActionEnabled(true);
                } else {
                    // Every check passed; the action stays disabled while the task publishes ask.
                    new ItemPublishTask(CreateAskActivity.this, ask).execute();
                }
            }

        });
        ((TextView) sendButton.findViewById(R.id.toolbar_action_text)).setText(R.string.ask);
        // Starts disabled; refreshPhoto later calls updateSubmitState, which decides from the
        // loaded draft.
        setActionEnabled(false);

        // Hide cover
        View cover = findViewById(R.id.layout_overlay_class);
        cover.setVisibility(View.GONE);

        ask = ItemDraftStore.loadDraft(this);
        if (ask == null) {
            ask = new AskDraft();
            // A new draft starts at one coin, the same count the zero-balance check asks for.
            ask.coins = 1;
        }

        titleEdit = (EditText) findViewById(R.id.title_edit);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        // Description wraps instead of scrolling sideways and shows at most four lines.
        contentEdit.setHorizontallyScrolling(false);
        contentEdit.setMaxLines(4);
        // Both fields share one watcher, so typing in either re-evaluates the send state.
        titleEdit.addTextChangedListener(textWatcher);
        contentEdit.addTextChangedListener(textWatcher);
        photoView = (ImageView) findViewById(R.id.photo_view);
        final View focusView = findViewById(R.id.editfocus);
        // The focus request on the helper view is posted 200 ms later rather than made during
        // creation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                focusView.setFocusable(true);
                focusView.setFocusableInTouchMode(true);
                focusView.requestFocus();
            }
        }, 200);

        coinView = (TextView) findViewById(R.id.coin_count_view);
        coinAddButton = (TextView) findViewById(R.id.coin_add_button);
        typeView = (TextView) findViewById(R.id.choose_type_view);
        addressView = (TextView) findViewById(R.id.address_view);
        dateView = (TextView) findViewById(R.id.date_view);

        // With the English language setting, the title is limited to 32 characters.
        if (AppConfig.lang.equalsIgnoreCase("en"))
            titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        // Binding
        titleEdit.setText(ask.title);
        contentEdit.setText(ask.content);
        coinView.setText(String.format(getString(R.string.coin_number), ask.coins));
        coinAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap raises the count at once and schedules a check 800 ms later. Because
                // the check skips calls within 790 ms of the last tap, only the last tap of a
                // burst is checked. For taps at t=0 and t=500, the first check runs at 800, sees
                // 300 ms and skips; the second runs at 1300, sees 800 ms and checks.
                lastClickTime = System.currentTimeMillis();
                ask.coins++;
                coinView.setText(getString(R.string.coin_number, ask.coins));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAndSetCoins(ask.coins, false);
                    }
                }, 800);
            }
        });


        typeView.setOnClickListener(new View.OnClickListener() {
            // 分类选择
            @Override
            public void onClick(View v) {
                // Request 1; the current choice is sent along so the chooser can show it.
                Intent intent = new Intent(CreateAskActivity.this, TypeChooseActivity.class);
                intent.putExtra("reward", reward);
                intent.putExtra("typeid", typeId);
                intent.putExtra("subtypeid", subTypeId);
                intent.putExtra("award", award);
                intent.putExtra("multi", multi);
                startActivityForResult(intent, 1);
            }

        });
        addressView.setOnClickListener(new View.OnClickListener() {
            // 位置选择
            @Override
            public void onClick(View v) {
                // The place chooser opens only when the area setting is "cn"; otherwise the tap
                // does nothing.
                if (AppConfig.area.equals("cn")) {
                    Intent intent = new Intent(CreateAskActivity.this, MarkChooseActivity.class);
                    intent.putExtra("lat", ask.latitude);
                    intent.putExtra("lng", ask.longitude);
                    intent.putExtra("poid", poiId);
                    startActivityForResult(intent, 2);
                }
            }

        });
        dateView.setOnClickListener(new View.OnClickListener() {
            // 时间选择
            @Override
            public void onClick(View v) {
                // A category is needed first, since the pick chooser is given the subtype id.
                if (ask.category != null && !ask.category.equals("")) {
                    Intent intent = new Intent(CreateAskActivity.this, PickChooseActivity.class);
                    intent.putExtra("subtypeid", subTypeId);
                    intent.putExtra("pick", pick);
                    intent.putExtra("time", time);
                    intent.putExtra("date", date);
                    startActivityForResult(intent, 3);
                }
                else {
                    ToastUtils.showToast(R.string.choose_type1);
                }
            }
        });

        // lastClickTime is still 0 here, so the gate passes and a draft asking more coins than
        // owned shows the dialog at once.
        checkAndSetCoins(ask.coins, false);
        refreshPhoto();
        // Placeholder until setAddressLabel, which overwrites it only when the draft has a
        // non-blank address.
        addressView.setText(R.string.getting_location);
        ItemDraftStore.fillLocation(ask);

        String city;
        cityPrefix = ask.province;
        city = ask.city;
        // Province "P" with city "C" gives "PC"; province "C" with city "C" gives "C".
        cityPrefix = (cityPrefix == null || cityPrefix.equalsIgnoreCase(city)) ? city : (cityPrefix + city);
        mark = ask.place;
        address = ask.address;
        setAddressLabel(mark, address);
    }

    /**
     * Only onTextChanged acts; it recomputes whether sending is allowed on every edit.
     */
    public TextWatcher textWatcher = new TextWatcher() {

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // do nothing
        }
    };

    // Copy form to Ask object
    final void copyFormToAsk() {
        // Only text and place fields are copied; category, photo and pick values are written into
        // ask as soon as their chooser returns.
        ask.title = titleEdit.getText().toString();
        ask.content = contentEdit.getText().toString();
        ask.place = mark;
        ask.address = address;
    }

    /**
     * Requires the same values the send tap checks, except the coin balance, which is checked only
     * on send.
     */
    public final void updateSubmitState() {
        String title = titleEdit.getText().toString();
        String description = contentEdit.getText().toString();
        if (StringUtils.isBlank(title) || StringUtils.isBlank(description) ||
                StringUtils.isBlank(ask.photo) || StringUtils.isBlank(ask.category) || StringUtils.isBlank(address) ||StringUtils.isBlank(pick)) {
            setActionEnabled(false);
        } else {
            setActionEnabled(true);
        }
    }

    /**
     * When coins exceed the owned zan, it shows a dialog and returns false. Confirming opens
     * PayActivity with the shortfall as the fee, and cancelling restores ask.coins from price.
     * With 3 owned and 5 asked, the message gets 3 and 2 and the fee is 2. Otherwise price becomes
     * coins. A call skipped by the gate returns true without checking.
     */
    private boolean checkAndSetCoins(final int coins, boolean showError) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime > 790 || showError) {
            final int ownedCoins = UserManager.getInstance().getUser().zan;
            if (coins > ownedCoins) {
                DialogUtils.showConfirmDialog(this, getString(R.string.coins_not_enough, ownedCoins, coins - ownedCoins),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getBaseContext(), PayActivity.class);
                                intent.putExtra("action", "buyzan");
                                intent.putExtra("fee", coins - ownedCoins);
                                startActivity(intent);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ask.coins = price;
                                coinView.setText(getString(R.string.coin_number, ask.coins));
                            }
                        },
                        false);
                return false;
            }
            else {
                price = coins;
            }
        }
        return true;
    }

    private void refreshPhoto() {
        // A fresh camera target is made each time, so a new shot never overwrites the file of the
        // photo already in ask.
        photoUri = ImageUtils.createImageUri();
        ItemDraftStore.bindPreview(this, photoView, photoUri);
        if (ask.photo != null) {
            ImageHelper.display(ask.photo, photoView, false);
        }
        updateSubmitState();
    }

    // The camera writes to photoUri: a screen recreated while the camera is open takes it back,
    // and the photo's tap offers it again.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target so a result arriving for request 13 still finds the file the
        // camera wrote.
        photoUri = savedInstanceState.getParcelable("photoUri");
        ItemDraftStore.bindPreview(this, photoView, photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Selected a new photo
        if (requestCode == 14 &&
                resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String[] proj = { MediaStore.Images.Media.DATA };
            // Gallery result (request 14): the file path is read from the media DATA column of the
            // returned URI.
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(proj[0]);
                // A provider may give no file path (no row, no column or a null value): the photo is
                // refused then.
                String path = null;
                if (cursor.getCount() > 0 && columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
                if (path == null) {
                    ToastUtils.showToast(R.string.err_image_not_valid);
                    return;
                }

                if (!path.startsWith("file://")) {
                    path = "file://" + path;
                }

                // Load image
                ask.photo = path;
                refreshPhoto();
            }
        } else if (requestCode == 13 &&
                resultCode == RESULT_OK) {
            // The media scanner is told about the new file, and the camera target itself becomes
            // the photo.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
            ask.photo = photoUri.toString();
            refreshPhoto();
        }
        // Selected a new type
        else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            reward = data.getStringExtra("reward");
            typeId = data.getStringExtra("typeid");
            typeName = data.getStringExtra("typename");

            subTypeId= data.getStringExtra("subtypeid");
            subTypeName = data.getStringExtra("subtypename");
            award = data.getStringExtra("award");
            multi = data.getStringExtra("multi");
            typeView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
            // The label joins the award text ("no award" when reward is "0"), type and subtype
            // names, and a multi note when multi is "true".
            String text = reward.equals("0") ? getString(R.string.select_no_award) : getString(R.string.select_award, reward);
            text += ("　" + typeName);
            text += (" > " + subTypeName );
            text += (multi.equals("true") ? "　" + getString(R.string.select_multi) : "");
            String key = typeId + "|" + subTypeId;
            typeView.setText(text);
            ask.category = key;
            ask.rewardAmount = Integer.parseInt(reward);
            ask.multiFlag = multi.equals("true");
            // The chosen key is also stored in preferences.
            AppPrefs.getInstance().setPostType(key);
            View layoutView = findViewById(R.id.layout_view);
            // Subtype id 110 hides layout_view; any other subtype shows it.
            if(Integer.parseInt(subTypeId) == 110)
                layoutView.setVisibility(View.GONE);
            else
                layoutView.setVisibility(View.VISIBLE);
            updateSubmitState();
        }
        // choose address
        else if(requestCode == 2 && resultCode == RESULT_OK && data != null){
            poiId = data.getStringExtra("poid");
            mark = data.getStringExtra("mark");
            address = data.getStringExtra("addr");
            // With no point chosen, the returned mark and addr are dropped in favour of the
            // draft's place and address.
            if(poiId.equals("0")){
                mark = ask.place;
                address = ask.address;
            }
            else {
                // For a chosen point, the address is cityPrefix, district and street, followed by
                // a hint that names the point and asks for detail.
                address = getString(R.string.tips_need_detail, mark);
                address = cityPrefix + ask.district + ask.street + address;
            }
            setAddressLabel(mark, address);
            updateSubmitState();
        }
        // choose pick time
        else if(requestCode == 3 && resultCode == RESULT_OK && data != null){
            pick = data.getStringExtra("pick");
            time  = data.getStringExtra("time");
            date = data.getStringExtra("date");
            // A missing "ts" extra gives a pick timestamp of 0.
            pickTimestamp = data.getLongExtra("ts", 0);
            dateView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
            // The label starts as "not chosen" and becomes the pickup text when pick is "true";
            // the arrival text or the chosen date is appended after it.
            String text = getString(R.string.not_choose);
            if(pick.equals("true"))
                text = getString(R.string.select_pickup);
            if(time.equals("true"))
                text += ("　" + getString(R.string.select_reach));
            else
                text += ("　" + getString(R.string.select_pick_time, date));
            dateView.setText(text);
            ask.pickNow = pick.equals("true");
            ask.timeNow = time.equals("true");
            ask.pickTimestamp = pickTimestamp;
            updateSubmitState();
        }

    }

    /**
     * detail only decides whether to update; the label is district, or city when the district is
     * blank, then street, then point unless it equals the street ignoring case. District "D",
     * street "S" and point "M" give "D・S・M"; point "s" gives "D・S".
     */
    private void setAddressLabel(String point, String detail) {
        if (StringUtils.isBlank(detail)) {
            return;
        }
        String county = ask.district;
        String street = ask.street;
        String address = StringUtils.isBlank(county) ? ask.city : county;
        address += "・" + street;
        if (!street.equalsIgnoreCase(point)) {
            address += "・" + point;
        }
        addressView.setText(address);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only a back press with content from ItemDraftStore.hasContent is intercepted; every
        // other key, or a back press with nothing entered, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && ItemDraftStore.hasContent(titleEdit, contentEdit, ask)) {
            // The dialog is built once and reused on later back presses.
            if (dialog == null) {
                dialog = new AlertDialog.Builder(CreateAskActivity.this)
                        .setMessage(R.string.tips_discard)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Save draft
                                copyFormToAsk();
                                // A draft that could not be written keeps the screen open.
                                if (!ItemDraftStore.saveDraft(CreateAskActivity.this, ask)) {
                                    ToastUtils.showToast(R.string.msg_draft_not_saved);
                                    return;
                                }
                                closeActivity();
                            }
                        })
                        .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeActivity();
                            }
                        })
                        .create();
            }
            // super.onKeyDown is not called here, so the screen stays open until a dialog button
            // closes it.
            dialog.show();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
