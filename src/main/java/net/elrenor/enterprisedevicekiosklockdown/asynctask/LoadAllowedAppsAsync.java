/*
 * Fetches a reply from the server on a background thread, then inspects it on the UI thread. The
 * constructor keeps the request type, user and context; requestAllowedApps writes a debug line,
 * reads the stored activation code, logs the start and executes the request built from the type
 * and user. handleAllowedAppsResult logs a success entry only when the status reads "100", and any
 * exception, such as a null reply, becomes a could-not-connect toast.
 */
package net.elrenor.enterprisedevicekiosklockdown.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AuthentAllHttpAccess;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.AuthRequest;

public class LoadAllowedAppsAsync  extends  AsyncTask<Void,Void, AuthentAllHttpAccess>{

    Context context;
    int requestType;
    User user;
    /**
     * Tag for the Log.d call in requestAllowedApps.
     */
    String logTag="LoadAllowedAppsAsync";
    public LoadAllowedAppsAsync(int requestType,User user,Context context)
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
        return requestAllowedApps(params);

    }

    @Override
    protected void onPostExecute(AuthentAllHttpAccess authentAllHttpAccess) {
        handleAllowedAppsResult(authentAllHttpAccess);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateAllowedAppsProgress(values);
    }

    // Builds and executes the request in the background
    protected AuthentAllHttpAccess requestAllowedApps(Void... params) {

        Log.d(logTag,"Login allowed");

        // When no activation code is stored, the empty default is used and the request is still
        // sent.
        String activationCode= AppConstants.getPreferenceString(context, "activation_code", "");
        AuthRequest authRequest = new AuthRequest(activationCode, context);
        // file_create, false when unset, picks which log writer records the line; the handler
        // below makes the same choice.
        if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
        {
            AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Load Allowed Apps");
        }
        else
        {
            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Load Allowed Apps");
        }
        String request = authRequest.buildRequest(requestType,user);
        // The unchecked cast throws ClassCastException on the worker thread if execute returns a
        // different type; nothing here catches it.
        AuthentAllHttpAccess responeObject=(AuthentAllHttpAccess)authRequest.execute(requestType, request);
        return responeObject;
    }

    protected void updateAllowedAppsProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    // Method to handle results after doInBackground() ends
    protected  void handleAllowedAppsResult(AuthentAllHttpAccess authentAllHttpAccess){
        try {

            // A null reply throws on getStatus and ends in the catch; a reply whose status is
            // anything but "100", such as "101", is ignored with no log entry or toast.
            if (authentAllHttpAccess.getStatus().toString().equals("100")) {
                if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
                {
                    AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Load Allowed Apps Successfully");
                }
                else
                {
                    AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Load Allowed Apps Successfully");
                }

            }
        }
        catch (Exception e)
        {
            Toast.makeText(context, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();

        }
        // Reached after both the success branch and the catch.
        super.onPostExecute(authentAllHttpAccess);
    }

}
