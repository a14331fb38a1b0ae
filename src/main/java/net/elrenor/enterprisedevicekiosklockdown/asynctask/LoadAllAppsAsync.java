/*
 * Runs one server request on a worker thread and checks the reply on the UI thread. The
 * constructor stores the request type, user and context. doInBackground hands off to
 * requestAllApps, which reads the stored activation code, builds the body through AuthRequest and
 * executes it. onPostExecute passes the reply to handleAllAppsResult, which logs success only for
 * a status of exactly "100" and turns any exception, a null reply included, into a
 * could-not-connect toast.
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

public class LoadAllAppsAsync extends AsyncTask<Void, Void, AuthentAllHttpAccess> {
    /**
     * Read on the worker thread for preferences and logging and on the UI thread for the toast, so
     * it has to outlive the whole task.
     */
    Context context;
    /**
     * Passed unchanged to both buildRequest and execute, so one value drives both the body and the
     * call.
     */
    int requestType;
    User user;

    public LoadAllAppsAsync(int requestType, User user, Context context) {

        this.requestType = requestType;
        this.user = user;
        this.context = context;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AuthentAllHttpAccess doInBackground(Void... params) {
        return requestAllApps(params);
    }

    @Override
    protected void onPostExecute(AuthentAllHttpAccess allApps) {
        handleAllAppsResult(allApps);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        updateAllAppsProgress(values);
    }

    // Builds and executes the request in the background
    protected AuthentAllHttpAccess requestAllApps(Void... params) {

        // An unset activation code gives the empty default rather than stopping the request.
        String activationCode= AppConstants.getPreferenceString(context, "activation_code", "");
        AuthRequest authRequest = new AuthRequest(activationCode, context);
        // Chooses one of two log writers by the file_create preference, which counts as false when
        // unset; the same check guards every log line in this class.
        if(!AppConstants.getPreferenceBoolean(context,"file_create",false))
        {
            AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Load All Apps");
        }
        else{
            AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Load All Apps");
        }
        String request = authRequest.buildRequest(requestType,user);
        // The cast assumes execute returns an AuthentAllHttpAccess for this request type; any
        // other type throws ClassCastException here on the worker thread, where no catch applies.
        AuthentAllHttpAccess responeObject=(AuthentAllHttpAccess)authRequest.execute(requestType, request);
        return responeObject;
    }

    protected void updateAllAppsProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    // Method to handle results after doInBackground() ends
    protected  void handleAllAppsResult(AuthentAllHttpAccess authentAllHttpAccess){
        try {
            AllowedAppsManager allowedAppsManager = new AllowedAppsManager(context);

            // Only the text "100" counts as success: a status of 100 passes, "0100" does not, and
            // any other status falls through with no log or toast.
            if (authentAllHttpAccess.getStatus().toString().equals("100")) {

                if(!AppConstants.getPreferenceBoolean(context,"file_create",false)) {
                    AppConstants.writeLog(context, "[ " + AppConstants.timestamp() + " ] : Request Executing for Load All Apps Successfully");
                }
                else
                {
                    AppConstants.writeFileLog("[ " + AppConstants.timestamp() + " ] : Request Executing for Load All Apps Successfully");
                }



            }
        }
        catch (Exception e)
        {
            Toast.makeText(context, R.string.toast_could_not_connect, Toast.LENGTH_LONG).show();

        }
        // Placed after the try/catch so it runs on success, on other statuses and after an
        // exception alike.
        super.onPostExecute(authentAllHttpAccess);
    }

}
