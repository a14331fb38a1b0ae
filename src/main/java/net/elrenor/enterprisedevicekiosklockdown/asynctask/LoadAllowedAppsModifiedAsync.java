/*
 * Issues one request to the server off the UI thread and checks the answer on it.
 * requestModifiedAllowedApps takes the stored activation code, logs that the request is starting,
 * builds the body from the request type and user, and executes it. handleModifiedAllowedAppsResult
 * reads the reply's status as text, logs success only for "100", and shows the could-not-connect
 * toast if anything inside its try throws.
 */
package net.elrenor.enterprisedevicekiosklockdown.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AuthentAllHttpAccess;
import net.elrenor.enterprisedevicekiosklockdown.pojo.User;
import net.elrenor.enterprisedevicekiosklockdown.util.AppConstants;
import net.elrenor.enterprisedevicekiosklockdown.util.AuthRequest;

public class LoadAllowedAppsModifiedAsync extends AsyncTask<Void,Void, AuthentAllHttpAccess>
{
    Context context;
    int requestType;
    /**
     * Handed to buildRequest as is, so the caller fills it in before calling execute().
     */
    User user;
    public LoadAllowedAppsModifiedAsync(int requestType,User user,Context context)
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
        return requestModifiedAllowedApps(params);

    }

    @Override
    protected void onPostExecute(AuthentAllHttpAccess authentAllHttpAccess) {
        handleModifiedAllowedAppsResult(authentAllHttpAccess);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateModifiedAllowedAppsProgress(values);
    }

    // Builds and executes the request in the background
    protected AuthentAllHttpAccess requestModifiedAllowedApps(Void... params) {

        // Uses the empty default when no activation code has been saved; the request is not
        // skipped.
        String activationCode= AppConstants.getPreferenceString(context, "activation_code", "");
        AuthRequest authRequest = new AuthRequest(activationCode, context);
        // With file_create false or unset, writeLog gets the context; otherwise writeFileLog takes
        // the line alone.
        if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
        {
            AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Modify Apps");
        }
        else
        {
            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Modify Apps");
        }


        String request = authRequest.buildRequest(requestType,user);
        // The cast trusts execute to return an AuthentAllHttpAccess; any other type throws on the
        // worker thread, beyond the handler's catch.
        AuthentAllHttpAccess responeObject=(AuthentAllHttpAccess)authRequest.execute(requestType, request);
        return responeObject;
    }

    protected void updateModifiedAllowedAppsProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    // Method to handle results after doInBackground() ends
    protected  void handleModifiedAllowedAppsResult(AuthentAllHttpAccess authentAllHttpAccess){
        try {

            // Status "100" is the only success case; a status of 2, for example, falls through
            // silently, and a null reply is caught below.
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
        // Reached whichever way the try/catch ends.
        super.onPostExecute(authentAllHttpAccess);
    }

}
