/*
 * Runs one server request from a background thread and checks its reply on the UI thread. The
 * constructor stores the request type, user and context. requestMobileLocation reads the saved
 * activation code, logs the start, builds the body from the type and user, and executes it.
 * handleMobileLocationResult logs a success entry only when the status text is "100", and replaces
 * any exception, such as one from a null reply, with the could-not-connect toast.
 */
package net.elrenor.enterprisedevicekiosklockdown.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AuthentAllHttpAccess;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.util.AllowedAppsManager;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.AuthRequest;

public class LoadMobileLocation extends AsyncTask<Void,Void, AuthentAllHttpAccess>
{
    Context context;
    int requestType;
    /**
     * Handed to buildRequest unchanged, so whatever the request body needs must already be set on
     * it.
     */
    User user;
    public LoadMobileLocation(int requestType,User user,Context context)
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
        return requestMobileLocation(params);

    }

    @Override
    protected void onPostExecute(AuthentAllHttpAccess authentAllHttpAccess) {
        handleMobileLocationResult(authentAllHttpAccess);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateMobileLocationProgress(values);
    }

    // Builds and executes the request in the background
    protected AuthentAllHttpAccess requestMobileLocation(Void... params) {

        // When no activation code has been saved, the empty default is used and the request is
        // still made.
        String activationCode= AppConstants.getPreferenceString(context, "activation_code", "");
        AuthRequest authRequest = new AuthRequest(activationCode, context);
        // file_create, false when unset, decides whether writeLog with the context or writeFileLog
        // records the line; the handler repeats the same test.
        if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
        {
            AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location");
        }
        else
        {
            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location");
        }

        String request = authRequest.buildRequest(requestType,user);
        // The cast is unchecked; if execute returns a different type, the exception is thrown here
        // on the worker thread, where no catch applies.
        AuthentAllHttpAccess responeObject=(AuthentAllHttpAccess)authRequest.execute(requestType, request);
        return responeObject;
    }

    protected void updateMobileLocationProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    // Method to handle results after doInBackground() ends
    protected  void handleMobileLocationResult(AuthentAllHttpAccess authentAllHttpAccess){
        // The try also wraps the AllowedAppsManager constructor, so a failure there shows the
        // connection toast too.
        try {
            AllowedAppsManager allowedAppsManager = new AllowedAppsManager(context);


            // The status is matched as text: one whose toString is "100" passes, while a status
            // such as "200" is ignored with no log entry or toast.
            if (authentAllHttpAccess.getStatus().toString().equals("100")) {

                if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
                {
                    AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location Successfully");
                }
                else
                {
                    AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Mobile Location Successfully");
                }

            }
        }
        catch (Exception e)
        {
            Toast.makeText(context, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();

        }
        // Executes after the try/catch, whichever way it ended.
        super.onPostExecute(authentAllHttpAccess);
    }

}
