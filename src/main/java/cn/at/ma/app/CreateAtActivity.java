/*
 * Screen for writing a post, or a comment when the "comment" extra is true, about the parent id
 * given as "pid". onCreate builds an AtDraft and fills its location from the last known location,
 * or asks for one. In post mode, up to three image slots take photos from the camera or the
 * gallery. The address line opens MarkChooseActivity to pick a mark. All three results come back
 * through onActivityResult, keyed by request codes 13, 14 and 2, and land in the shared draft and
 * the fields photoIndex, photoUri, poid, markName and locationText. The submit button copies the
 * text, mark and address into the draft, checks them, and hands the draft to AddItemTask.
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
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.app.widget.MarkChooseActivity;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.AtDraft;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.ImageUtils;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.util.ViewUtils;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreateAtActivity extends MaToolbarActivity {
    /**
     * Looked up lazily by updateAddressView; onActivityResult also writes to it, relying on
     * onCreate having called updateAddressView first.
     */
    TextView addressView;
    EditText contentInput;
    /**
     * The three photo slots, built only in post mode; slot i shows draft.photoPaths entry i.
     */
    List<ImageView> photoViews;
    /**
     * Created in onCreate before updateAddressView and initPhotoViews run, since both read it; it
     * collects the text, location and photo paths that are submitted.
     */
    AtDraft draft = null;
    View submitButton = null;
    /**
     * Stays "-1" when the intent carries no "pid" extra; passed to the AtDraft constructor.
     */
    String pid = "-1";
    /**
     * Slot tapped last; onActivityResult uses it to decide where the returned image goes in
     * draft.photoPaths.
     */
    int photoIndex = 0;
    boolean isComment = false;
    /**
     * "0" means no mark has been picked; it is sent to the chooser and replaced by the chooser's
     * result.
     */
    String poid = "0";
    /**
     * Copied from draft.city on every updateAddressView; it starts locationText when a real mark
     * is chosen.
     */
    private String cityPrefix;
    /**
     * The submit click copies these two into draft.markName and draft.address, so they, not the
     * draft fields, decide what is sent; updateAddressView resets them from the draft.
     */
    String markName, locationText;
    /**
     * Target the camera writes the full-size image to; it is saved and restored across recreation.
     */
    public Uri photoUri = null;
    /**
     * Millisecond timestamp that submitResult measures its minimum one-second delay against.
     */
    protected long submitTime;

    @Override
    protected final int getContentLayoutId() {
        return R.layout.create_at;
    }

    @Override
    protected final boolean usesScrollView() {
        return true;
    }

    /**
     * Turns the button back on after a submit that failed validation.
     */
    protected final void enableSubmit() {
        submitButton.setEnabled(true);
    }

    private int getResultMessageId() {
        return isComment ? R.string.msg_comment_done : R.string.msg_post_done;
    }

    // The progress text while AddItemTask posts.
    final String getProgressMessage() {
        return getString(isComment ? R.string.msg_post_comment_ing : R.string.msg_post_reply_ing);
    }

    /**
     * Listeners are attached only on the first call, since photoViews is built once; later calls,
     * one after each returned photo, only refresh slot visibility and images. In comment mode the
     * slots are left alone and the two slide views are hidden instead.
     */
    private void initPhotoViews() {
        if (!isComment) {
            if (photoViews == null) {
                photoViews = new ArrayList<ImageView>();
                photoViews.add((ImageView) findViewById(R.id.image1));
                photoViews.add((ImageView) findViewById(R.id.image2));
                photoViews.add((ImageView) findViewById(R.id.image3));
                for (int i = 0; i < photoViews.size(); i++) {
                    final int index = i;
                    photoViews.get(i).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Item 0 is the camera and item 1 the gallery; they map to request
                            // codes 13 and 14 in onActivityResult.
                            new AlertDialog.Builder(CreateAtActivity.this).setTitle(R.string.lbl_select_image).setItems(new String[] {
                                    getString(R.string.camera), getString(R.string.gallery)
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Set before launching, so the result lands in the slot that
                                    // was tapped.
                                    photoIndex = index;
                                    if (which == 0) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // A new URI for each capture, kept in the field because
                                        // the camera writes the image to EXTRA_OUTPUT and
                                        // onActivityResult needs the same URI afterwards.
                                        photoUri = ImageUtils.createImageUri();
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                        startActivityForResult(intent, 13);
                                    } else if (which == 1) {
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, 14);
                                    }
                                    dialog.cancel();
                                }
                            }).create().show();

                        }
                    });
                }
            }
            // Visibility is changed only when at least one photo exists. It shows one slot beyond
            // the filled ones, so the next empty slot can be tapped: with 1 path, slots 0 and 1
            // are visible and slot 2 is invisible.
            if (draft.photoPaths != null && draft.photoPaths.size() > 0) {
                for (int i = 0; i < photoViews.size(); i++) {
                    if (i < draft.photoPaths.size() + 1) {
                        photoViews.get(i).setVisibility(View.VISIBLE);
                    } else {
                        photoViews.get(i).setVisibility(View.INVISIBLE);
                    }
                }
                for (int i = 0; i < draft.photoPaths.size(); i++) {
                    ImageHelper.display(draft.photoPaths.get(i), photoViews.get(i), false);
                }
            }

        } else {
            findViewById(R.id.slide_left).setVisibility(View.GONE);
            findViewById(R.id.slide_right).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the hint when the draft has no address. Otherwise it builds
     * "district-or-city・street・mark" and drops the mark when it equals the street ignoring case.
     * With district blank, city "A", street "S" and mark "M", the text is "A・S・M"; with mark "s"
     * it is "A・S". Each call replaces the click listener and overwrites any mark chosen earlier.
     */
    private void updateAddressView() {
        if (addressView == null) {
            addressView = (TextView) findViewById(R.id.address);
        }
        if (draft.address == null) {
            addressView.setText(R.string.hint_location);
        } else {
            String city = draft.city;
            String district = draft.district;
            String street = draft.street;
            String markName = draft.markName;
            String address = StringUtils.isBlank(district) ? city : district;
            address += "・";
            address += street;
            if (!street.equalsIgnoreCase(markName)) {
                address += "・";
                address += markName;
            }
            addressView.setText(address);
        }
        addressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateAtActivity.this, MarkChooseActivity.class);
                // The chooser gets the draft's coordinates and the current poid; its answer comes
                // back as request code 2.
                intent.putExtra("lat", draft.latitude);
                intent.putExtra("lng", draft.longitude);
                intent.putExtra("poid", poid);
                startActivityForResult(intent, 2);
            }
        });

        cityPrefix = draft.city;
        markName = draft.markName;
        locationText = draft.address;
    }

    /**
     * After the wait, the final runnable dismisses the progress dialog, shows a toast built from
     * the result JSON, sets RESULT_OK and closes the screen.
     */
    protected final void submitResult(final JSONObject result) {
        try {
            // Re-posts itself every 100 ms until more than 1000 ms have passed since submitTime, so
            // the screen never closes within a second of sending. Called 300 ms after submitTime, it
            // re-posts about seven times. Any exception while scheduling is swallowed.
            if (System.currentTimeMillis() - submitTime > 1000L) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissProgress();
                        ToastUtils.showErrorToast(result);
                        setResult(RESULT_OK);
                        closeActivity();
                    }
                }, 100L);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitResult(result);
                    }
                }, 100L);
            }
        } catch (Exception e) {
            // do nothing...
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing keeps the scrolling layout usable above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, pid stays "-1" and the screen is in post mode.
            pid = extras.getString("pid", "-1");
            isComment = extras.getBoolean("comment", false);
        }
        int titleResId = isComment ? R.string.comment : R.string.post;
        int hintResId = isComment ? R.string.hint_card_comment : R.string.hint_at;
        ((TextView) findViewById(R.id.title)).setText(titleResId);
        setToolbarTitle(R.string.toolbar_title);
        submitButton = findViewById(R.id.toolbar_action);
        submitButton.setVisibility(View.VISIBLE);
        ((TextView) submitButton.findViewById(R.id.toolbar_action_text)).setText(R.string.done);
        ((TextView) submitButton.findViewById(R.id.toolbar_action_text)).setTextColor(ContextCompat.getColor(this, R.color.text_bright));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot start a second task; it is re-enabled
                // only when validation fails.
                submitButton.setEnabled(false);
                draft.content = contentInput.getText().toString();
                draft.markName = markName;
                draft.address = locationText;
                boolean passed = true;
                // Content is checked before address, so at most one of the two toasts appears.
                if (StringUtils.isBlank(draft.content)) {// content must
                    ToastUtils.showToast(R.string.title_content);
                    passed = false;
                } else if (StringUtils.isBlank(draft.address)) {// geo data must
                    ToastUtils.showToast(R.string.msg_location_permission);
                    // A missing address triggers a new location request, so a later tap may pass.
                    LocationHelper.requestLocation();
                    passed = false;
                }
                if (!passed) {
                    enableSubmit();
                } else {
                    // Only a draft with non-blank content and address reaches AddItemTask.
                    new AddItemTask(CreateAtActivity.this, CreateAtActivity.this, draft).execute();

                }
            }
        });
        // Starts disabled; contentWatcher enables it once the text is non-blank.
        submitButton.setEnabled(false);
        findViewById(R.id.go_back_message).setVisibility(View.GONE);

        contentInput = (EditText) findViewById(R.id.edittext_message);
        // Text wraps instead of scrolling sideways, and the box grows to at most four lines.
        contentInput.setHorizontallyScrolling(false);
        contentInput.setMaxLines(4);
        contentInput.setHint(hintResId);
        if (isComment) {
            ViewUtils.setTopMargin(contentInput, 0);
        }
        contentInput.addTextChangedListener(contentWatcher);

        // Must come before the two calls below, which read the draft.
        draft = new AtDraft(pid);
        // With the new draft, this first call shows the hint unless the draft already carries an
        // address.
        updateAddressView();
        initPhotoViews();
        LocationInfo locationInfo = LocationHelper.getLocationInfo();
        if (locationInfo != null) {// last known location
            draft.country = locationInfo.location.getCountry();
            draft.province = locationInfo.location.getProvince();
            draft.city = locationInfo.location.getCity();
            draft.district = locationInfo.location.getDistrict();
            draft.street = locationInfo.location.getStreet();
            draft.address = locationInfo.location.getAddress();
            // The place name becomes the default mark shown after the street.
            draft.markName = locationInfo.location.getPlaceName();
            // Falls back to the POI name when the location has no place name.
            if (StringUtils.isBlank(draft.markName)) {
                draft.markName = locationInfo.location.getPoiName();
            }
            draft.latitude = locationInfo.location.getLatitude();
            draft.accuracy = locationInfo.location.getAccuracy();
            draft.longitude = locationInfo.location.getLongitude();
            draft.pointY = locationInfo.point.getY();
            draft.pointX = locationInfo.point.getX();
            // Second call, now with the location, so the address line and markName/locationText
            // reflect it.
            updateAddressView();
        } else {// request location
            // No location is known yet, so the draft keeps no address and submit is refused until
            // one is set.
            LocationHelper.requestLocation();
        }

        final View focusView = findViewById(R.id.content_form);
        // After 200 ms, focus moves to the content form.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                focusView.setFocusable(true);
                focusView.setFocusableInTouchMode(true);
                focusView.requestFocus();
            }
        }, 200L);
    }

    // The camera writes to photoUri: a screen recreated while the camera is open takes it back.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the camera target saved in onSaveInstanceState.
        photoUri = savedInstanceState.getParcelable("photoUri");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the picked content URI is resolved to a file path through the media DATA
        // column.
        if (requestCode == 14 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // A provider may give no cursor, no row, no path column or a null path: the photo is
            // refused then.
            String imgPath = null;
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.getCount() > 0 && columnIndex >= 0) {
                    imgPath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            if (imgPath == null) {
                ToastUtils.showToast(R.string.err_image_not_valid);
                return;
            }
            if (!imgPath.startsWith("file://")) {
                imgPath = "file://" + imgPath;
            }
            // An occupied slot takes the new path in its place, so no photo moves
            // to the end of the list. An empty slot is filled with an insert at photoIndex, which
            // needs photoIndex to be no larger than the list size.
            if (draft.photoPaths.size() > photoIndex) {
                draft.photoPaths.remove(photoIndex);
                draft.photoPaths.add(photoIndex, imgPath);
            } else {
                draft.photoPaths.add(photoIndex, imgPath);
            }
            initPhotoViews();
        } else if (requestCode == 13 && resultCode == RESULT_OK) {
            // Asks the media scanner to index the new capture so other apps can see it.
            Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
            sendBroadcast(scanner);
            // Same replace-or-insert as the gallery branch, storing the URI string.
            if (draft.photoPaths.size() > photoIndex) {
                draft.photoPaths.remove(photoIndex);
                draft.photoPaths.add(photoIndex, photoUri.toString());
            } else {
                draft.photoPaths.add(photoIndex, photoUri.toString());
            }
            initPhotoViews();
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            poid = data.getStringExtra("poid");
            markName = data.getStringExtra("mark");
            locationText = data.getStringExtra("addr");
            // Poid "0" means no mark was picked, so the draft's own place name and address are
            // used again.
            if (poid.equals("0")) {
                markName = draft.markName;
                locationText = draft.address;
            } else {
                // For a picked mark, locationText is the city, district and street run together,
                // followed by the mark formatted by pattern_city_mark.
                String markText = getString(R.string.pattern_city_mark, markName);
                locationText = cityPrefix + draft.district + draft.street + markText;
            }
            // The address view is rewritten only when locationText is non-blank; otherwise the old
            // text stays.
            String address = markName;
            if (!StringUtils.isBlank(locationText)) {
                String district = draft.district;
                address = StringUtils.isBlank(district) ? draft.city : district;
                address += "・";
                address += draft.street;
                if (!draft.street.equalsIgnoreCase(markName)) {
                    address += "・";
                    address += markName;
                }
                addressView.setText(address);
            }
            // Re-checks the button state, which depends only on the content text.
            updateSubmitState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called on every text change through contentWatcher and after a mark is chosen.
     */
    public final void updateSubmitState() {
        // setActionEnabled acts on the toolbar action, which is submitButton: enabled while the
        // content is non-blank.
        if (StringUtils.isBlank(contentInput.getText().toString()) == false) {
            setActionEnabled(true);
        } else {
            setActionEnabled(false);
        }
    }

    /**
     * Created with the activity, so it already exists when onCreate registers it on contentInput.
     */
    public TextWatcher contentWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        public void afterTextChanged(Editable s) {
        }
    };
}
