/*
 * Sends one application, held as column values, to the portal's LMS endpoint off the main thread
 * and reports the outcome on the main thread. doInBackground calls submitApplication, which posts
 * the values as a one-element JSON array. If the post gives no response, or one containing
 * "ERROR", the row is kept in the local entry table instead. onPostExecute passes the status to
 * handleResult, which shows a toast, records the course id in shared preferences on success and
 * tells the hosting HomeActivity whether the course counts as applied, so the context must be a
 * HomeActivity.
 */
package com.albenia.demoapp.apply;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.LeadDbHelper;
import com.albenia.demoapp.utils.NetworkUtils;
import com.albenia.demoapp.utils.Utils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Common task for submitting the application data to server
 */
public class ApplyTask extends AsyncTask<Void,Void,Integer> {

    /**
     * Set once the success toast has been shown or a retry has begun, so running the success path
     * again does not show that toast a second time.
     */
    private volatile boolean submitted=false;
    private ContentValues values;
    private Context context;
    private LeadDbHelper dbHelper;
    private int courseCmsId;

    public ApplyTask(Context context, ContentValues values) {
        this.context = context;
        this.values = values;
        // A null values map gives 0, and submitApplication then returns 1 without posting
        // anything.
        courseCmsId=this.values==null?0:this.values.getAsInteger("institute_course_cms_id");

    }

    /**
     * Stores the course id in shared prefs for the given course
     * @return true if the change was committed
     */
    private boolean saveAppliedCourse(){
        // The stored set is copied into a fresh set and the copy is written back, because the set
        // returned by getStringSet must not be modified in place. commit writes synchronously, so
        // its boolean result can drive the retry in handleResult.
        Set<String> appliedCourses=new HashSet<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
        for(String cid: sharedPreferences.getStringSet("applied_courses_id", new HashSet<String>())){
            appliedCourses.add(cid);
        }
        appliedCourses.add(String.valueOf(courseCmsId));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("applied_courses_id", appliedCourses);
        return editor.commit();
    }



    @Override
    protected void onPreExecute() {

    }

    private void saveLocally() {
        if (dbHelper==null) dbHelper = new LeadDbHelper(context);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // The key is removed from the shared values object itself before the insert, so it is
        // neither stored in the row nor present in values afterwards.
        values.remove("inactive_lead");
        writableDatabase.insert("entry", null, values);
        dbHelper.close();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.SHARED_PREFS),Context.MODE_PRIVATE);
        // The apply_status flag is written asynchronously with apply, unlike the synchronous
        // commit in saveAppliedCourse.
        sharedPreferences.edit().putInt("apply_status",1).apply();
    }

    /**
     *
     * @param params
     * @return 0 if successful, 1 if not tried, -1 on failure
     */
    protected Integer submitApplication(Void... params) {
        int status;
        if (values!=null) {
            NetworkUtils networkUtils = new NetworkUtils();
            JSONArray jsonArray=new JSONArray();
            // If conversion fails, the error is logged and an empty array "[]" is still posted.
            try {
                jsonArray.put(NetworkUtils.toJson(values));
            } catch (JSONException e) {
                Utils.logError(getClass().getSimpleName(), e);
            }
            String response = networkUtils.post(AppConfig.PORTAL_URL + "/api/lms/" + AppConfig.LMS_PATH + "/v1/", jsonArray.toString());
            // A null response or any body containing "ERROR" counts as failure: the values go to
            // the local table and the status is -1.
            if (response != null && !response.contains("ERROR")){
                status=0;
            }else{
                saveLocally();
                status=-1;
            }
        }else{
            // Status 1 reaches the empty default branch of handleResult, so nothing is shown.
            status=1;
        }
        return status;
    }

    protected void handleResult(Integer result) {
        switch(result){
            case 0:
                try {
                    if (!submitted){
                        Toast toast = Toast.makeText(context, "Your Application has been" +
                                " submitted, we will contact your shortly on provided number.", Toast.LENGTH_LONG);
                        View view = toast.getView();
                        // getColor(int, Theme) exists from API 23 on, and older releases use the
                        // one-argument form. getView can return null, and the background is then
                        // left unchanged.
                        if (view != null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.applied_color,null));
                        }else if (view != null) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.applied_color));
                        }

                        toast.show();
                    }
                    // If the first commit fails it is tried once more, and HomeActivity is told
                    // the course is applied only when one of the two commits succeeds.
                    boolean saved=saveAppliedCourse();
                    submitted=true;
                    if (!saved){
                        Log.e("ApplyTask", "onPostExecute: not saved in shared prefs");
                        Toast.makeText(context, "Applied Successfully. But changes were not saved locally. Trying again..", Toast.LENGTH_LONG).show();
                        saved=saveAppliedCourse();
                        if (!saved){
                            Toast.makeText(context, "Something went wrong. Was not able to commit changes locally.", Toast.LENGTH_LONG).show();
                            ((HomeActivity) context).setCourseApplied(false,courseCmsId);
                        }else{
                            ((HomeActivity) context).setCourseApplied(true,courseCmsId);
                        }
                    }else{
                        ((HomeActivity) context).setCourseApplied(true, courseCmsId);
                    }
                }catch (Exception e){
                    // If the exception came before submitted was set, the case runs once more with
                    // the toast skipped. Once submitted is true, a further exception ends the case
                    // with no retry.
                    e.printStackTrace();
                    // retry once without showing the toast again
                    if (!submitted){
                        submitted=true;
                        handleResult(result);
                    }
                }
                break;
            case -1:
                String message="Failed to submit the application, will retry after sometime.";
                // The extra hint is added only when the submitted values lack a course id.
                if (!values.containsKey("institute_course_cms_id")){
                    message=message+" Please provide us more info about your course preferences";
                }
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                View view = toast.getView();
                if (view != null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.applied_color,null));
                }else if (view != null) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.applied_color));
                }
                toast.show();
                ((HomeActivity) context).setCourseApplied(false,courseCmsId);
                break;
            default:
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return submitApplication(params);
    }
    @Override
    protected void onPostExecute(Integer result) { handleResult(result); }
}
