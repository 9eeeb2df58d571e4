/*
 * Screen for picking a post's type and subtype on two linked wheels, entering a reward and setting
 * the award and multi switches. When launched with extras, onCreate takes earlier choices from
 * them if a reward is given, and otherwise from the saved post-type preference. It maps those ids
 * to wheel indices and wires listeners that write back into this activity's package-private
 * fields. The award switch and the reward text watcher share inputEnabled and savedReward, and
 * confirm returns the choices as a result intent.
 */
package cn.at.ma.app.widget;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.atclass.SwitchButton;
import cn.at.ma.atclass.WheelView;
import cn.at.ma.data.ItemTypeStore;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.LocaleUtils;
import cn.at.ma.util.StringUtils;

import java.util.Arrays;

public class TypeChooseActivity extends MaToolbarActivity {
	/**
	 * Text last put in the reward field by the award toggle; it is "0" while award is on.
	 */
	String displayedReward;
	ItemTypeStore typeData;
	View subtypeContainer;
	EditText rewardInput;
	SwitchButton awardSwitch;
	SwitchButton multiSwitch;
	/**
	 * Positions in typeData's arrays, not ids; they start at type 1, subtype 0.
	 */
	int typeIndex;
	int subtypeIndex;
	/**
	 * Value of WheelView.getOffset() when this screen is built; the listeners subtract it from raw
	 * wheel positions.
	 */
	int wheelOffset;
    private String rewardValue;
    /**
     * The flag extras hold "true" or "false", the same strings the confirm listener writes out.
     */
    private String awardFlag;
    private String typeId;
    private String subtypeId;
    private String multiFlag;
    /**
     * Last reward typed while input is enabled; restored when the award switch is turned off.
     */
    String savedReward;
    /**
     * False while award is on, when the field shows 0 and is disabled.
     */
    boolean inputEnabled;
    long lastInputTime;
    private View confirmButton;
    // Runs the delayed balance checks of the reward field; confirm and destroy drop the pending one.
    final Handler checkHandler = new Handler();

    public TypeChooseActivity() {
        // WheelView's offset is read and set through static methods, so it is captured here and
        // re-applied before items are set.
        typeIndex = 1;
        subtypeIndex = 0;
        wheelOffset = WheelView.getOffset();
        savedReward = "";
        inputEnabled = true;
    }

    @Override
    protected final int getContentLayoutId() {
        return R.layout.schoollist_choice;
    }

    @Override
    protected final boolean usesScrollView() {
        return true;
    }

    /**
     * Records the chosen type and subtype, moves the lower wheel to subtypePosition and refills it
     * with that type's subtype names.
     */
    void selectItem(final WheelView wheelView, String[][] subtypeNames, int position, int subtypePosition) {
        typeIndex = position;
        subtypeIndex = subtypePosition;
        wheelView.setSelection(subtypePosition);
        WheelView.setOffset(wheelOffset);
        wheelView.setItems(Arrays.asList(subtypeNames[position]));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titlePostType);
        setToolbarTitle(R.string.nextpost);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        typeData = ItemTypeStore.getInstance();
        // A copy, because the loop below rewrites names for display. The confirm listener gets
        // this same array, so the typename it returns is the display form.
        final String[] typeNames = typeData.typeNames.clone();
        confirmButton = findViewById(R.id.toolbar_action);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new TypeConfirmClickListener(this, typeNames));
        ((TextView) confirmButton.findViewById(R.id.toolbar_action_text)).setText(R.string.ok);
        // Confirm starts disabled; the text watcher turns it on once a positive reward is entered
        // or while the field is fixed.
        setActionEnabled(false);
        rewardInput = (EditText) findViewById(R.id.reward);
        // Attached before the setText calls below, so a restored reward goes through the watcher
        // and sets confirm.
        rewardInput.addTextChangedListener(textWatcher);
        // Both wheel listeners show or hide it, with or without extras.
        subtypeContainer = findViewById(R.id.subtypePicklist);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rewardValue = extras.getString("reward");
            awardFlag = extras.getString("award");
            typeId = extras.getString("typeid");
            subtypeId = extras.getString("subtypeid");
            multiFlag = extras.getString("multi");
            if (!StringUtils.isEmpty(rewardValue)) {
                // When a reward is passed, awardFlag is dereferenced here; "true" shows the passed
                // value in a disabled field.
                if (awardFlag.equals("true")) {
                    inputEnabled = false;
                    rewardInput.setText(rewardValue);
                    rewardInput.setEnabled(false);
                } else {
                    rewardInput.setText(rewardValue);
                    rewardInput.setSelection(rewardValue.length());
                }
                // Turns the passed type and subtype ids back into positions for the wheels.
                typeIndex = Arrays.asList(typeData.typeIds).indexOf(Integer.parseInt(typeId));
                subtypeIndex = Arrays.asList(typeData.subtypeIds[typeIndex]).indexOf(Integer.parseInt(subtypeId));
            } else {
                String postTypeStr = AppPrefs.getPostType();
                if (!StringUtils.isEmpty(postTypeStr)) {
                    // The pipe is escaped because split takes a regex; for example, "2|5" gives
                    // type id 2 and subtype id 5.
                    String[] parts = postTypeStr.split("\\|");
                    typeIndex = Arrays.asList(typeData.typeIds).indexOf(Integer.parseInt(parts[0]));
                    subtypeIndex = Arrays.asList(typeData.subtypeIds[typeIndex]).indexOf(Integer.parseInt(parts[1]));
                }
            }
            // Sets the container's starting visibility, which the wheel listeners update
            // afterwards.
            int selectedSubtypeId = typeData.subtypeIds[typeIndex][subtypeIndex];
            if (selectedSubtypeId == 102 || selectedSubtypeId == 202) {
                subtypeContainer.setVisibility(View.VISIBLE);
            }
        }
        final WheelView subtypeWheel = (WheelView) findViewById(R.id.publish_postdetail_forwheel_underpicklist);
        subtypeWheel.isLowerWheel = true;
        subtypeWheel.setOnWheelSelectListener(new SubtypeWheelListener(this));
        WheelView typeWheel = (WheelView) findViewById(R.id.publish_postdetail_forwheel_uppicklist);
        typeWheel.isUpperWheel = true;
        WheelView.setOffset(wheelOffset);
        String haveStr = LocaleUtils.isChinaRegion() ? "\u6709\u70b9" : (LocaleUtils.isChinese() ? "\u6709\u9ede" : "have");
        String replacement = LocaleUtils.isChinaRegion() ? "\u8c01\u6709" : (LocaleUtils.isChinese() ? "\u8ab0\u6709" : "");
        // Outside Chinese locales, the word "have" is removed from each name; Chinese locales swap
        // one phrase for another.
        for (int i = 0; i < typeNames.length; i++) {
            typeNames[i] = typeNames[i].replace(haveStr, replacement);
        }
        typeWheel.setItems(Arrays.asList(typeNames));
        typeWheel.setSelection(typeIndex);
        typeWheel.setOnWheelSelectListener(new TypeWheelListener(this, subtypeWheel));
        // Fills the subtype wheel for the restored type and selects the restored subtype.
        selectItem(subtypeWheel, typeData.subtypeNames, typeIndex, subtypeIndex);
        typeWheel.setFocusable(true);
        typeWheel.setFocusableInTouchMode(true);
        typeWheel.requestFocus();
        awardSwitch = (SwitchButton) findViewById(R.id.award_switch);
        multiSwitch = (SwitchButton) findViewById(R.id.multi_switch);
        // One touch listener on both switches pauses swipe while either switch is pressed.
        awardSwitch.setOnTouchListener(switchTouchListener);
        multiSwitch.setOnTouchListener(switchTouchListener);
        awardSwitch.setOnToggleListener(new AwardToggleListener(this));
        // A missing flag means unchecked; Boolean.valueOf is true only for "true", ignoring case.
        if (!StringUtils.isEmpty(awardFlag)) {
            awardSwitch.setChecked(Boolean.valueOf(awardFlag));
        } else {
            awardSwitch.setChecked(false);
        }
        if (!StringUtils.isEmpty(multiFlag)) {
            multiSwitch.setChecked(Boolean.valueOf(multiFlag));
        } else {
            multiSwitch.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        checkHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * These field initializers run before the constructor body; the listeners only store the
     * activity reference.
     */
    private View.OnTouchListener switchTouchListener = new SwitchTouchListener(this);

    private TextWatcher textWatcher = new RewardTextWatcher(this);
}
