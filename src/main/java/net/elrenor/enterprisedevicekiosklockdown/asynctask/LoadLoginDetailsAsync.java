/*
 * Logs the user in on a worker thread, then, on success, caches app and device data locally.
 * requestLogin reads the stored activation code, opens a DeviceStore, builds the request from the
 * request type and user, and executes it. handleLoginResult, on the UI thread, checks for a status
 * of "100". When it matches, it fills the user's three JSON fields from AllowedAppsManager, saves
 * the user after each one, and finally saves the DeviceStore. Any exception in the handler shows
 * the could-not-connect toast.
 */
package net.elrenor.enterprisedevicekiosklockdown.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.DeviceStore;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AuthentAllHttpAccess;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.util.AllowedAppsManager;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.AuthRequest;

public class LoadLoginDetailsAsync extends AsyncTask<Void,Void, AuthentAllHttpAccess>
{

    Context context;
    int requestType;
    /**
     * Changed by handleLoginResult: its three JSON fields are overwritten on a successful login.
     */
    User user;
    String logTag="Login Async";
    /**
     * Static and shared by every instance: the store opened by the latest requestLogin is the one
     * handleLoginResult saves.
     */
    protected static DeviceStore deviceStore;
    public LoadLoginDetailsAsync(int requestType,User user,Context context)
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
        return requestLogin(params);

    }

    @Override
    protected void onPostExecute(AuthentAllHttpAccess authentAllHttpAccess) {
        handleLoginResult(authentAllHttpAccess);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateLoginProgress(values);
    }

    // Builds and executes the request in the background
    protected AuthentAllHttpAccess requestLogin(Void... params) {

        Log.d(logTag,"Login Async"+requestType);
        // An empty default is used when no activation code is stored, and the login request still
        // goes out.
        String activationCode= AppConstants.getPreferenceString(context, "activation_code", "");
        deviceStore= new DeviceStore(context);
        // Opened here on the worker thread so that it is ready when deviceStore.save() runs in the
        // result handler.
        deviceStore.open();
        AuthRequest authRequest = new AuthRequest(activationCode, context);
        if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
        {
            AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Login");
        }
        else
        {
            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Login");
        }
        String request = authRequest.buildRequest(requestType,user);
        // An unchecked cast: a reply of any other type throws ClassCastException on the worker
        // thread, outside the handler's catch.
        AuthentAllHttpAccess responeObject=(AuthentAllHttpAccess)authRequest.execute(requestType, request);

        return responeObject;
    }

    protected void updateLoginProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    // Method to handle results after doInBackground() ends
    protected  void handleLoginResult(AuthentAllHttpAccess authentAllHttpAccess){
        try {
            AllowedAppsManager allowedAppsManager = new AllowedAppsManager(context);


            // Status is compared directly with "100"; any other value skips all the caching below,
            // and a null reply throws into the catch.
            if (authentAllHttpAccess.getStatus().equals("100")) {
                if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
                {
                    AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Login Successfully");
                }
                else
                {
                    AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Login Successfully");
                }

                // Each field is assigned and then saved before the next is built, so if a later
                // JSON call throws, the earlier saves stay in place.
                user.JsonStringAllApps = "";
                user.JsonStringAllApps = allowedAppsManager.getAllAppsJson();
                Log.d(logTag,"Json String [" + user.JsonStringAllApps + " ]");
                // Slot numbers 3, 2 and 7 are passed to saveUserData exactly as written, one for
                // each JSON field.
                AppConstants.saveUserData(3, user, context);

                user.JsonStringAllowedApps = "";
                user.JsonStringAllowedApps = allowedAppsManager.getAllowedAppsJson();
                AppConstants.saveUserData(2, user, context);

                user.JsonStringMobileDetails = "";
                user.JsonStringMobileDetails = allowedAppsManager.getMobileDetailsJson();
                AppConstants.saveUserData(7, user, context);

                // Runs last and only when all three saves have finished without an exception.
                deviceStore.save();


            }

        }
        catch (Exception e)
        {
            Toast.makeText(context, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();

        }
        // Reached on every path, whether the try finished or the catch ran.
        super.onPostExecute(authentAllHttpAccess);
    }

}
