/*
 * Keeps one question draft on disk between visits to the compose screen, and holds helpers that
 * screen uses around publishing. saveDraft serializes an AskDraft to a fixed file with its
 * coordinates and street address blanked. loadDraft reads that file back once and then deletes it.
 * publishDelayed chooses a result task by how long ago ItemPublishTask stamped lastPublishTime.
 */
package cn.at.ma.item;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;

import cn.at.ma.model.AskDraft;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public class ItemDraftStore {

    public static final String TAG = ItemDraftStore.class.getSimpleName();

    /**
     * 检测草稿并恢复
     *
     * @return 恢复的草稿，没有则为 null
     */
    public static AskDraft loadDraft(Context context) {

        // Any failure, from a missing class to a corrupt stream, is swallowed and treated as no
        // draft, so callers only need to handle null.
        try {
            File file = new File(getDraftPath(context));

            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                AskDraft draft = (AskDraft) ois.readObject();
                ois.close();
                // The file is removed once it has been read, so a draft is restored at most once;
                // the screen must call saveDraft again to keep it.
                file.delete();
                return draft;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * One fixed file in the app's private files directory gives a single draft slot, and each save
     * replaces the previous one.
     */
    private static String getDraftPath(Context context) {
        return context.getFilesDir() + "/foo.ser";
    }

    protected static void publishDelayed(Activity activity, JSONObject json) {
        try {
            // ItemPublishTask stamps lastPublishTime right before its request, so this measures
            // the round trip. A reply after 1500 ms picks ShowPublishResultTask and one after 600
            // ms picks DelayedPublishResultTask; either is posted 100 ms later.
            if (System.currentTimeMillis() - ItemDraftStore.lastPublishTime > 1000) {
                // Delay 100ms
                new Handler().postDelayed(new ShowPublishResultTask(json, activity), 100);
            } else {
                new Handler().postDelayed(new DelayedPublishResultTask(activity, json), 100);

            }
        } catch (Exception e) {
            // Reached when the Handler cannot be created, for example on a thread without a
            // Looper; the server's errmsg is shown instead of a result task.
            String errMsg = json.optString("errmsg");
            DialogUtils.dismissProgressDialog();
            ToastUtils.showResourceToast(errMsg);
        }
    }

    protected static long lastPublishTime = 0;

    public static void bindPreview(Context context, ImageView mainImage, Uri uri) {
        mainImage.setOnClickListener(new PhotoPreviewClickListener(context, uri));
    }

    /**
     * Returns whether the draft was written. A failed save gives the draft its location back, as
     * the screen then stays open with it.
     */
    public static boolean saveDraft(Context context, AskDraft draft) {
        String address = draft.address;
        float accuracy = draft.accuracy;
        double latitude = draft.latitude;
        double longitude = draft.longitude;

        // The coordinates, accuracy and street address are left out of the saved file, while
        // country, city, place and the other area fields are kept. On success the caller's draft
        // stays blanked too.
        draft.address = null;
        draft.accuracy = 0;
        draft.latitude = 0;
        draft.longitude = 0;

        try {
            FileOutputStream fos = new FileOutputStream(getDraftPath(context));
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(fos);
            oos.writeObject(draft);
            oos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            draft.address = address;
            draft.accuracy = accuracy;
            draft.latitude = latitude;
            draft.longitude = longitude;
            return false;
        }

    }

    /**
     * With no cached location this only asks for one and leaves the draft as it was, so a later
     * call is needed to fill the fields.
     */
    public static void fillLocation(AskDraft draft) {
        LocationInfo locationInfo = LocationHelper.getLocationInfo();

        if (locationInfo != null) {
            draft.country = locationInfo.location.getCountry();
            draft.province = locationInfo.location.getProvince();
            draft.city = locationInfo.location.getCity();
            draft.district = locationInfo.location.getDistrict();
            draft.street = locationInfo.location.getStreet();
            draft.address = locationInfo.location.getAddress();
            draft.place = locationInfo.location.getPlaceName();
            draft.latitude = locationInfo.location.getLatitude();
            draft.accuracy = locationInfo.location.getAccuracy();
            draft.longitude = locationInfo.location.getLongitude();
            draft.pointY = locationInfo.point.getY();
            draft.pointX = locationInfo.point.getX();

            // Falls back to the point-of-interest name when the place name is blank.
            if (StringUtils.isBlank(draft.place)) {
                draft.place = locationInfo.location.getPoiName();
            }
        } else {
            LocationHelper.requestLocation();
        }
    }

    public static boolean hasContent(EditText titleEdit, EditText contentEdit, AskDraft draft) {
        return StringUtils.isNotEmpty(titleEdit.getText().toString()) ||
                StringUtils.isNotEmpty(contentEdit.getText().toString()) ||
                StringUtils.isNotEmpty(draft.photo);
    }


}
