/*
 * Fetches the app's settings from the server on a worker thread and saves two of them to
 * preferences on the UI thread. requestAppSettingDetails builds and executes a request from the
 * stored activation code, the request type and the user, and casts the reply to
 * GokioskAppSettingDetails. When the status is "100", handleAppSettingDetailsResult sets
 * screen_timeout from the timeout status and stores the home title under gokiosk_admin. Any
 * exception along the way shows the could-not-connect toast, and any preference written before it
 * stays written.
 */
package net.elrenor.enterprisedevicekiosklockdown.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.GokioskAppSettingDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.AuthRequest;

public class LoadAppSettingDetailsAsync extends AsyncTask<Void,Void, GokioskAppSettingDetails>
{
    Context context;
    /**
     * Given to both buildRequest and execute, and must match a request type whose reply is a
     * GokioskAppSettingDetails.
     */
    int requestType;
    User user;
    public LoadAppSettingDetailsAsync(int requestType,User user,Context context)
    {

        this.requestType=requestType;
        this.user=user;
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected GokioskAppSettingDetails doInBackground(Void... params) {
        return requestAppSettingDetails(params);

    }

    @Override
    protected void onPostExecute(GokioskAppSettingDetails gokioskAppSettingDetails) {
        handleAppSettingDetailsResult(gokioskAppSettingDetails);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateAppSettingDetailsProgress(values);
    }

    // Builds and executes the request in the background
    protected GokioskAppSettingDetails requestAppSettingDetails(Void... params) {

        // An empty default stands in when no activation code is saved, and the request still goes
        // ahead.
        String activationCode= AppConstants.getPreferenceString(context, "activation_code", "");
        AuthRequest authRequest = new AuthRequest(activationCode, context);
        // The file_create preference, false when unset, selects the log writer here and in the
        // result handler.
        if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
        {
            AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for App Setting");
        }
        else
        {
            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for App Setting");
        }
        String request = authRequest.buildRequest(requestType,user);
        // A reply of any other type throws ClassCastException here on the worker thread, outside
        // the handler's catch.
        GokioskAppSettingDetails responeObject=(GokioskAppSettingDetails)authRequest.execute(requestType, request);
        return responeObject;
    }

    protected void updateAppSettingDetailsProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    // Method to handle results after doInBackground() ends
    protected  void handleAppSettingDetailsResult(GokioskAppSettingDetails gokioskAppSettingDetails){
        // Everything that reads the reply sits in this try, so a null reply or null field shows
        // the toast instead of crashing.
        try {

            // Settings are stored only for status "100"; for any other status the existing
            // preferences are left as they were.
            if (gokioskAppSettingDetails.getStatus().toString().equals("100")) {

                if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
                {
                    AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for App Setting Successfully");
                }
                else
                {
                    AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for App Setting Successfully");
                }


                    /*---  0 -Without Screen Timeout and 1- With Screen Timeout ---*/
                    /*----Screen Timeout----*/
                if(gokioskAppSettingDetails.getTimeoutStatus().toString().equals("1")) {
                    // The boolean is written before getHomeTitle is read; if the title is null,
                    // the toString call throws after screen_timeout has already changed, and
                    // gokiosk_admin keeps its old value.
                    AppConstants.setPreferenceBoolean(context, "screen_timeout",true);
                    AppConstants.setPreferenceString(context, "gokiosk_admin", gokioskAppSettingDetails.getHomeTitle().toString());
                }else{
                    // Any timeout status other than "1", such as "0" or "2", turns the timeout
                    // off.
                    AppConstants.setPreferenceBoolean(context, "screen_timeout",false);
                    AppConstants.setPreferenceString(context, "gokiosk_admin", gokioskAppSettingDetails.getHomeTitle().toString());
                }
                    /*--- End - 0 -Without Screen Timeout and 1- With Screen Timeout ---*/

            }

        }
        catch (Exception e)
        {
            Toast.makeText(context, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();

        }
        // Runs after the catch, so it follows every outcome.
        super.onPostExecute(gokioskAppSettingDetails);
    }
}
