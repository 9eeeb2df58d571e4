/*
 * Prepares and uploads a new post from an AtDraft. doInBackground compresses each local photo off
 * the main thread and collects the resulting files. onPostExecute then runs on the main thread: it
 * builds the request parameters from the draft and the activity's pid, attaches the files and
 * posts them. A negative result from the background step skips the upload, shows an error toast
 * with the code and re-enables the activity's submit button. The compressed files are shared
 * between the two steps through imageFiles and are deleted only after a successful response.
 */
package cn.at.ma.app;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.model.AtDraft;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageUtils;
import cn.at.ma.util.ToastUtils;

final class AddItemTask extends AsyncTask {
   final CreateAtActivity activity;
   private Context context;
   private AtDraft draft;
   /**
    * Stays null when the photos are not local file URIs, which tells onPostExecute to attach no
    * files.
    */
   List<File> imageFiles = null;

   AddItemTask(CreateAtActivity activity, Context context, AtDraft draft) {
      this.activity = activity;
      this.context = context;
      this.draft = draft;
   }

   @Override
   protected final void onPreExecute() {
   }

   // compresses local images; returns -1 for a missing source file, -2 when compression failed
   @Override
   protected final Object doInBackground(Object[] params) {
      if(this.draft.photoPaths.size() > 0 && this.draft.photoPaths.get(0).startsWith("file://")) {
         this.imageFiles = new ArrayList<File>();

         for(Iterator<String> iterator = this.draft.photoPaths.iterator(); iterator.hasNext(); ) {
            String uri = iterator.next();
            String path = uri.substring(7);
            File file = new File(path);
            // Stops at the first unreadable photo, leaving imageFiles partly filled, and the
            // upload is then skipped in onPostExecute.
            if(!file.exists() || file.length() <= 0L) {
               return -1;
            }

            String compressed = ImageUtils.compressImage(path);
            if(compressed == null) {
               return -2;
            }
            file = new File(compressed);
            if(!file.exists()) {
               return -2;
            }
            // The compressed copy, not the source photo, is what gets uploaded and later deleted.
            this.imageFiles.add(file);
         }
      }

      return null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      // Null means success or no local photos; only the negative codes from doInBackground take
      // the error branch.
      Integer errcode = (Integer)result;
      if(errcode == null || errcode >= 0) {
         RequestParams params = new RequestParams();
         params.put("pid", this.activity.pid);
         params.put("desc", this.draft.content);
         params.put("lang", AppConfig.lang);
         params.put("area", AppConfig.area);
         params.put("coun", this.draft.country);
         params.put("prov", this.draft.province);
         params.put("city", this.draft.city);
         params.put("dist", this.draft.district);
         params.put("street", this.draft.street);
         params.put("place", this.draft.markName);
         params.put("addr", this.draft.address);
         params.put("lat", this.draft.latitude);
         params.put("lng", this.draft.longitude);
         params.put("y", this.draft.pointY);
         params.put("x", this.draft.pointX);
         HttpHelper.addDeviceParams(this.context, params);
         if(this.imageFiles != null) {
            try {
               int fileCount = 1;

               // Keys are numbered from one in list order: mainimage1, mainimage2, and so on.
               for(Iterator<File> iterator = this.imageFiles.iterator(); iterator.hasNext(); ++fileCount) {
                  File file = iterator.next();
                  String key = "mainimage" + fileCount;
                  params.put(key, file);
               }
            } catch (FileNotFoundException ex) {
               ex.printStackTrace();
            }
         }

         // Recorded just before the request is posted.
         this.activity.submitTime = System.currentTimeMillis();
         DialogUtils.showProgress(this.activity, this.activity.getProgressMessage());
         HttpHelper.asyncPost("https://api.service.example/itemadd", params, new CachedJsonHandler() {
            @Override
            protected final void onError(int code, String message) {
               ToastUtils.showResourceToast(message);
               // On an error response the compressed files stay on disk, and the user can submit
               // again.
               activity.enableSubmit();
               DialogUtils.dismissProgress();
            }

            @Override
            protected final void onJsonSuccess(JSONObject json) {
               // Removes the compressed copies only after the server accepted the post.
               if(imageFiles != null) {
                  Iterator<File> iterator = imageFiles.iterator();

                  while(true) {
                     if(!iterator.hasNext()) {
                        break;
                     }

                     File file = iterator.next();
                     file.delete();
                  }
               }

               activity.submitResult(json);
            }
         });
      } else {
         ToastUtils.showToastWithDuration(this.activity.getString(R.string.msg_file_not_found) + errcode, Toast.LENGTH_LONG);
         this.activity.enableSubmit();
      }
   }
}
