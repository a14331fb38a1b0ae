/*
 * Sends one server request in the background and reports on its reply in the foreground. The
 * constructor only stores its three arguments. requestAllMobileDetails builds an AuthRequest from
 * the stored activation code, logs the start, builds the body from the request type and user, and
 * executes it. handleAllMobileDetailsResult then runs on the UI thread: a status of exactly "100"
 * adds a success log entry, and any exception shows the could-not-connect toast.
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

public class LoadAllMobileDetailsAsync extends AsyncTask<Void,Void, AuthentAllHttpAccess>
{
    Context context;
    int requestType;
    /**
     * Handed to buildRequest, so whatever the body needs must be set on it before execute() is
     * called.
     */
    User user;
    public LoadAllMobileDetailsAsync(int requestType,User user,Context context)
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
        return requestAllMobileDetails(params);

    }

    @Override
    protected void onPostExecute(AuthentAllHttpAccess authentAllHttpAccess) {
        handleAllMobileDetailsResult(authentAllHttpAccess);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateAllMobileDetailsProgress(values);
    }

    // Builds and executes the request in the background
    protected AuthentAllHttpAccess requestAllMobileDetails(Void... params) {

        // With no stored activation code the empty default is used and the request still goes out.
        String activationCode= AppConstants.getPreferenceString(context, "activation_code", "");
        AuthRequest authRequest = new AuthRequest(activationCode, context);
        // The file_create preference, false when unset, decides which of the two log writers gets
        // the line; the result handler repeats the same test.
        if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
        {
            AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Modify Apps");
        }
        else
        {
            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Modify Apps");
        }

        String request = authRequest.buildRequest(requestType,user);
        // The result is cast without a check; if execute returns another type, ClassCastException
        // escapes from doInBackground, outside the catch in the result handler.
        AuthentAllHttpAccess responeObject=(AuthentAllHttpAccess)authRequest.execute(requestType, request);
        return responeObject;
    }

    protected void updateAllMobileDetailsProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    // Method to handle results after doInBackground() ends
    protected  void handleAllMobileDetailsResult(AuthentAllHttpAccess authentAllHttpAccess){
        // The try also covers the AllowedAppsManager constructor, so an exception there gives the
        // same toast as a failed connection.
        try {

            AllowedAppsManager allowedAppsManager = new AllowedAppsManager(context);


            // Compared as text: a status object whose toString is "100" passes; a null reply
            // throws here and lands in the catch.
            if (authentAllHttpAccess.getStatus().toString().equals("100")) {

                 if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
                 {
                     AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Modify Apps Successfully");
                 }
                 else
                 {
                     AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Modify Apps Successfully");
                 }


            }
        }
        catch (Exception e)
        {
            Toast.makeText(context, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();
        }
        // Runs after the catch, so it is reached on every path through the handler.
        super.onPostExecute(authentAllHttpAccess);
    }
}
