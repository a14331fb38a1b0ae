/*
 * Sends a change-password request authenticated by the session key stored on the device, then
 * reports the outcome. requestChangePassword, on the worker thread, loads the device details,
 * opens a DeviceStore, reads the session key from it, and builds an AuthRequest from that key, the
 * fixed text "success" and the device's MAC id before executing the request for the stored user.
 * handleChangePasswordResult, on the UI thread, logs success for status "100"; any other status
 * logs a failure and shows a "Change Password Failed" toast, while an exception shows the
 * could-not-connect toast.
 */
package net.elrenor.enterprisedevicekiosklockdown.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.DeviceStore;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AuthentAllHttpAccess;
import net.elrenor.enterprisedevicekiosklockdown.pojo.DeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.AuthRequest;
import net.elrenor.enterprisedevicekiosklockdown.util.AllowedAppsManager;

public class LoadChangePasswordCloud extends AsyncTask<Void,Void, AuthentAllHttpAccess>
{
    Context context;
    int requestType;
    User user;
    /**
     * Loaded in requestChangePassword and used there only for its MAC id.
     */
    DeviceDetails deviceDetails;
    String logTag="ChangePassAsync";
    /**
     * Static, so all instances share one reference; each run replaces it with a newly opened
     * store.
     */
    protected static DeviceStore deviceStore;
    /**
     * Set from readDeviceKey on the worker thread just before the request is built.
     */
    String sessionKey;
    public LoadChangePasswordCloud(int requestType,User user,Context context)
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
    protected AuthentAllHttpAccess doInBackground(Void... params) {
        return requestChangePassword(params);

    }

    @Override
    protected void onPostExecute(AuthentAllHttpAccess authentAllHttpAccess) {
        handleChangePasswordResult(authentAllHttpAccess);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateChangePasswordProgress(values);
    }

    // Builds and executes the request in the background
    protected AuthentAllHttpAccess requestChangePassword(Void... params) {

        Log.d(logTag,"Login Async"+requestType);

        // A null result would make getMacId throw below, on the worker thread, outside any catch.
        deviceDetails = AppConstants.getDeviceDetails(context);
        deviceStore= new DeviceStore(context);
        // The store has to be opened before readDeviceKey queries it for the session key.
        deviceStore.open();
        sessionKey=readDeviceKey();

        // This constructor takes the session key, the text "success" and the MAC id, where the
        // other tasks pass only an activation code.
        AuthRequest authRequest = new AuthRequest(sessionKey,"success", deviceDetails.getMacId(), context);
        if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
        {
            AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Server Request for Change Password");
        }
        else
        {
            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Server Request for Change Password");
        }
        String request = authRequest.buildRequest(requestType,user);
        // The unchecked cast throws ClassCastException here if execute returns another type.
        AuthentAllHttpAccess responeObject=(AuthentAllHttpAccess)authRequest.execute(requestType, request);

        return responeObject;
    }

    protected void updateChangePasswordProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    // Method to handle results after doInBackground() ends
    protected  void handleChangePasswordResult(AuthentAllHttpAccess authentAllHttpAccess){
        try {
            AllowedAppsManager allowedAppsManager = new AllowedAppsManager(context);


            // The status is compared directly with equals; anything other than a match for "100"
            // takes the failure branch, while a null reply throws and ends in the catch.
            if (authentAllHttpAccess.getStatus().equals("100")) {
                if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
                {
                    AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Server Request for Change Password Success");
                }
                else
                {
                    AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Server Request for Change Password Success");
                }


            }
            else
            {
                if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
                {
                    AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Server Request for Change Password Failed");
                }
                else
                {
                    AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Server Request for Change Password Failed");
                }
                // A failed status gets this literal message, unlike the resource string used for
                // exceptions, so the two cases show different toasts.
                Toast.makeText(context, "Change Password Failed", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(context, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();

        }
        // Runs on success, on failure and after an exception.
        super.onPostExecute(authentAllHttpAccess);
    }
    /**
     * Returns the session key exactly as the DeviceStore reports it, so open() must have been
     * called on deviceStore first.
     */
    private String readDeviceKey() {

        String DeviceKey = deviceStore.getSessionKey();
        return DeviceKey;
    }
}
