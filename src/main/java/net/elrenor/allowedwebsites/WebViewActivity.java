/*
 * Shows one configured website in a WebView for a kiosk and keeps navigation on that site's host.
 * It also handles file uploads, HTTP sign-in prompts, camera and location requests, reloading
 * after idle time, and a wallpaper screensaver. onCreate reads the intent extras, the per-site
 * settings row and the app settings, configures the WebView, fills the blocklist, and then calls
 * loadUrl. loadUrl installs fresh chrome and view clients and starts the load. Link clicks reach
 * shouldOverrideUrlLoading, which checks the blocklist and the host and then calls loadUrl again.
 * The static homeUrl, urlName, subdomainMode and actionBar are shared by the clients, dialogs and
 * timers.
 */
package net.elrenor.allowedwebsites;

import static net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil.THEME_RES;
import static net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil.getAppSettingBoolean;
import static net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil.getAppSettingInt;
import static net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil.getAppSettingString;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.customview.NumberProgressBar;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.receiver.ConnectivityReceiver;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Implements ConnectivityListener so that registerConnectivityListener can route network changes
 * to onConnectivityChanged.
 */
public class WebViewActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {
    /**
     * Static, so it holds the value from the most recent onCreate. That is the intent extra, which
     * may be null. It is used for the host comparison, the permission check, the sign-in dialog
     * title and the home menu item.
     */
    public static String homeUrl = "GOBROWSER.EXTRA_URL";
    public static String urlName = "GOBROWSER.EXTRA_URL_NAME";
    /**
     * With 1, any URL that is not blocked is loaded. With 0, shouldOverrideUrlLoading allows only
     * the host of homeUrl, the mail, phone and SMS schemes, or URLs that contain homeUrl.
     */
    public static int subdomainMode = 0;
    public static String TAG = "WebView Activity";
    public ActionBar toolbar;
    /**
     * Delay in milliseconds before idleRefresher reloads the page. 0 disables the reload, because
     * restartIdleTimer posts nothing in that case.
     */
    public long idleTimeout = 0;
    /**
     * Delay in milliseconds before the screensaver shows. 0 disables it, and onUserInteraction
     * then skips restoring the views.
     */
    public long screensaverTimeout = 0;
    /**
     * Static and assigned in onCreate. loadUrl, onBackPressed, the screensaver and
     * onUserInteraction all dereference it, so it must be set before any of them runs.
     */
    public static ActionBar actionBar;
    public static boolean isInForeground;
    public static WebViewActivity instance;
    public static LayoutInflater inflater;
    protected KioskDatabase dbHelper;
    NumberProgressBar progressBar;
    LinearLayout freeVersionBanner;
    Boolean homeIconVisible;
    Boolean restartVisible;
    WebSettings settings;
    /**
     * Copied from column 4 of the site-settings row. When it is 1, onCreate wipes cookies, cache,
     * history and form data.
     */
    int clearDataMode;
    /**
     * Copied from column 3. When it is 1, the user agent is rewritten in onCreate and camera and
     * microphone requests are answered in onPermissionRequest.
     */
    int desktopMode;
    /**
     * Copied from column 2. Only the value 1 grants geolocation prompts. All three modes stay 0
     * when no settings row is found.
     */
    int locationMode;
    /**
     * The _id of the website row whose link matches homeUrl. It stays 0 when there is no match,
     * and getWebsiteLinkSetting is then queried with 0.
     */
    int pageId;
    ImageView screensaverView;
    Context context;
    /**
     * The upload callback that is still waiting for an answer. It is replaced in onShowFileChooser
     * and answered and cleared in onActivityResult.
     */
    private ValueCallback<Uri[]> fileCallbackLollipop;
    /**
     * Holds a "file:" prefix plus the absolute path of the file the camera was told to write. It
     * is the fallback result when the chooser returns no data Uri.
     */
    private String photoPath;
    private WebView webView;
    /**
     * Case-insensitive substrings that deny a URL. The list is filled once in onCreate and only
     * read after that.
     */
    private final ArrayList<String> blockedUrls = new ArrayList<>();
    /**
     * Serves only as a queue for posted Runnables, so handleMessage is empty. Its no-argument
     * constructor binds it to the looper of the thread that constructs the activity.
     */
    private final Handler idleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private final Handler screensaverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Runs after idleTimeout with no user interaction and reloads the current page through
     * loadUrl, so the clients are installed again. The timer is re-armed only on the online
     * branch. When offline, a toast is shown and nothing more is posted until the next interaction
     * or onResume.
     */
    private final Runnable idleRefresher = new Runnable() {
        @Override
        public void run() {
            Log.i("data", "run: User Inactivity");
            if (!KioskUtil.isNetworkConnected(getApplicationContext())) {
                Toast.makeText(getApplicationContext(),
                        R.string.toast_nointernet_connection, Toast.LENGTH_LONG).show();
            } else {
                // getUrl is null when nothing has loaded yet, and then only the timer is re-armed.
                String url = webView.getUrl();
                Log.i(TAG, "Web View Refresh Url [" + url + "]");
                if (url != null) {
                    loadUrl(url);
                }
                restartIdleTimer();
            }
        }
    };
    private ValueCallback<Uri> filePathCallback;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Replaces the WebView with the system wallpaper, goes fullscreen and hides the action bar. It
     * does not re-arm itself. onUserInteraction reverses these steps and starts the countdown
     * again.
     */
    private final Runnable screensaverRefresher = new Runnable() {
        @Override
        public void run() {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            Drawable drawable = wallpaperManager.getDrawable();
            screensaverView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            screensaverView.setImageDrawable(drawable);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            actionBar.hide();

        }
    };

    /**
     * Both menu flags start false. onCreate may set them, and onPrepareOptionsMenu unboxes them to
     * set menu item visibility.
     */
    public WebViewActivity() {
        homeIconVisible = false;
        restartVisible = false;
        // Created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("connectivity_change") && getAppSettingBoolean(WebViewActivity.this.context, "reload_on_network_connect", false)) {
                    String url = webView.getUrl();
                    if (url != null) {
                        Log.i(TAG, "Web View Refresh Url [" + url + "]");
                        loadUrl(url);
                    } else {
                        Toast.makeText(getApplicationContext(), "Access denied [ " + homeUrl + " ]", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }
   /**
    * Asks for the camera only when it is not yet granted, with request code 1001, which
    * onRequestPermissionsResult matches. The request is asynchronous, so the caller goes on
    * without waiting.
    */
   private  void requestCameraPermission() {
        if ( androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
            androidx.core.app.ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.CAMERA },1001);
        }
    }
    private boolean isBlockedUrl(String url) {
        Log.i(TAG, "checkURL to block[" + url + "]");
        for (String urlBloc : blockedUrls) {
            if (url.toLowerCase().contains(urlBloc.toLowerCase())) {
                return true;
            }
        }
        Log.i(TAG, "checkURL to bloc status[false]");
        return false;
    }

    /**
     * The name is "img_" plus a yyyyMMdd_HHmmss timestamp and "_", and createTempFile adds a
     * unique suffix and ".jpg". The file goes in the public Pictures directory. IOException
     * propagates when the file cannot be created.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDirectory);
    }

    private String extractSubDomain(String strUrl) {
        Pattern pattern = Pattern.compile("^(?:https?:\\/\\/)?(?:[^@\\n]+@)?(?:www\\.)?([^:\\/\\n]+)");
        // A null strUrl throws here, outside the try block.
        Matcher m = pattern.matcher(strUrl);
        m.find();
        String subDomain = "";
        try {
            // When find failed, for example on an empty string, group throws
            // IllegalStateException. It is caught and "" is returned.
            subDomain = m.group(1);
            Log.i(TAG, "subDomainFromUrl. Original URL [" + strUrl + "]");
            Log.i(TAG, "subDomainFromUrl. Subdomain [" + subDomain + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subDomain;
    }

    /**
     * Removing the pending run before posting keeps at most one idle reload queued, so each call
     * restarts the countdown from now.
     */
    public void restartIdleTimer() {
        idleHandler.removeCallbacks(idleRefresher);
        if (idleTimeout != 0) {
            idleHandler.postDelayed(idleRefresher, idleTimeout);
        }
    }

    /**
     * Same pattern as restartIdleTimer, so the screensaver shows screensaverTimeout after the
     * latest call.
     */
    public void restartScreensaverTimer() {
        screensaverHandler.removeCallbacks(screensaverRefresher);
        if (screensaverTimeout != 0) {
            screensaverHandler.postDelayed(screensaverRefresher, screensaverTimeout);
        }
    }

    /**
     * Stores the listener in ConnectivityReceiver's static field, so the activity registered last
     * gets the callbacks. The receiver is kept in a field so onDestroy can unregister it.
     * RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
     */
    public void registerConnectivityListener(ConnectivityReceiver.ConnectivityListener connectivityListener) {
        ConnectivityReceiver.connectivityListener = connectivityListener;
        connectivityReceiver = new ConnectivityReceiver();
        androidx.core.content.ContextCompat.registerReceiver(this, connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Inflates a username and password form. "Sign in" passes the typed values to handler.proceed,
     * and Cancel calls handler.cancel. The title shows homeUrl, not the host that asked.
     */
    public void showAuthDialog(final Context context, final WebView view, final HttpAuthHandler handler) {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.basic_auth_signin, null);
        TextView titleurl = dialogLayout.findViewById(R.id.titleurl);
        final EditText username = dialogLayout.findViewById(R.id.username);
        final EditText password = dialogLayout.findViewById(R.id.password);
        titleurl.setText(homeUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                handler.cancel();
            }
        });

        builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String toUserName = username.getText().toString();
                String toPassword = password.getText().toString();
                handler.proceed(toUserName, toPassword);
            }
        });
        AlertDialog dialog = builder.create();
        // Forces the soft keyboard open so the fields can be typed in at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    public void stopIdleTimer() {
        idleHandler.removeCallbacks(idleRefresher);
    }

    public void stopScreensaverTimer() {
        screensaverHandler.removeCallbacks(screensaverRefresher);
    }

    /**
     * Has two paths. mailto:, tel: and sms: URLs go to another app through ACTION_VIEW. Any other
     * URL resets the progress bar and title, re-applies the settings, installs new chrome and view
     * clients, and calls webView.loadUrl. shouldOverrideUrlLoading calls back into here, so every
     * allowed navigation replaces the clients again.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(String url) {
        if (url != null && (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("sms:"))) {
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (url.startsWith("sms:")) {
                // Adds an empty message body to SMS links.
                urlIntent.putExtra("sms_body", "");
            }
            try {
                // Throws when no app handles the scheme. The exception is caught so the kiosk
                // stays on the page.
                startActivity(urlIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            progressBar = findViewById(R.id.progressBar);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            Log.i(TAG, url + " Url before");
            actionBar.setTitle(urlName);
            actionBar.setSubtitle(url);
            settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // 5 * 1024 * 1024 = 5,242,880 bytes.
            settings.setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
            settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setAllowContentAccess(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setGeolocationEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false); // Important for autoplay
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
// Hardware layer on KitKat and later, software layer below
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Grants without retaining, so the origin is asked again next time. For other
                    // modes the callback is never invoked.
                    if (locationMode == 1) {
                        callback.invoke(origin, true, false);
                    }
                }

                @Override
                public void onPermissionRequest(final PermissionRequest permissionRequest) {

                    Log.e("request",new Gson().toJson(permissionRequest));
                    // Answers the request on the UI thread.
                    WebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (desktopMode == 1) {
                                // Only the allowed site itself gets camera and microphone; a frame
                                // from another origin is refused.
                                if (!extractSubDomain(permissionRequest.getOrigin().toString()).equals(extractSubDomain(homeUrl))) {
                                    permissionRequest.deny();
                                } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                                    permissionRequest.grant(permissionRequest.getResources());
                                }
                            }
                        }
                    });
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // The window progress bar uses a 0 to 10000 scale, so for example page
                    // progress 45 becomes 4500. The features for it are requested at the start of
                    // onCreate.
                    WebViewActivity.this.setProgress(progress * 100);
                    progressBar.setProgress(progress);
                    WebViewActivity.this.setProgressBarVisibility(true);
                    // At 100 the load is complete, so both window indicators and the custom bar
                    // are hidden.
                    if (progress == 100) {
                        WebViewActivity.this.setProgressBarIndeterminateVisibility(false);
                        WebViewActivity.this.setProgressBarVisibility(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }

                // Any earlier unanswered callback is answered with null before the new one is
                // stored. The chooser offers ACTION_GET_CONTENT for any type and adds a camera
                // capture when a camera app exists and the image file was created. The result
                // arrives in onActivityResult under code 100. Returning true tells the WebView
                // that this app handles the request.
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    if (fileCallbackLollipop != null) {
                        fileCallbackLollipop.onReceiveValue(null);
                    }
                    fileCallbackLollipop = filePathCallback;
                    requestCameraPermission();
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", photoPath);
                        } catch (Exception ex) {
                            Log.e("WebViewActivity", "Image file creation failed", ex);
                        }
                        if (photoFile != null) {
                            // The "file:" prefix makes Uri.parse in onActivityResult return a file
                            // Uri for the captured photo.
                            photoPath = "file:" + photoFile.getAbsolutePath();
                            Uri fileUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                fileUri = FileProvider.getUriForFile(WebViewActivity.this,
                                        "net.elrenor.enterprisedevicekiosklockdown.provider",
                                        photoFile);
                            } else {
                                fileUri = Uri.fromFile(photoFile);
                            }
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        } else {
                            // Without a target file, the camera intent is dropped and only the
                            // content picker is offered.
                            takePictureIntent = null;
                        }
                    }
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("*/*");
                    Intent[] intentArray;
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    // Request code 100 must match the checks in onActivityResult.
                    startActivityForResult(chooserIntent, 100);
                    return true;
                }

            });


            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.i(TAG, "onPageStarted [" + url + "]");
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, String host, String realm) {
                    // Passes the sign-in request to the dialog. The context field is this
                    // activity, set in onCreate.
                    showAuthDialog(context, view, handler);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    try {
                        Log.i("CHECK", "onReceivedSslError");
                        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(WebViewActivity.this).create();
                        String message = "Certificate error.";
                        // Error codes other than the four listed keep the generic "Certificate
                        // error." text.
                        switch (error.getPrimaryError()) {
                            case SslError.SSL_NOTYETVALID:
                                message = "The certificate is not yet valid.";
                                break;
                            case SslError.SSL_EXPIRED:
                                message = "The certificate has expired.";
                                break;
                            case SslError.SSL_IDMISMATCH:
                                message = "The certificate Hostname mismatch.";
                                break;
                            case SslError.SSL_UNTRUSTED:
                                message = "The certificate authority is not trusted.";
                                break;
                        }
                        message += " Page will not displayed. Please Check the Page url.";
                        alertDialog.setTitle("SSL Certificate Error");
                        alertDialog.setMessage(message);
                        // The handler is answered only when one of the two buttons is tapped.
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                handler.proceed();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                handler.cancel();
                            }
                        });
                        alertDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isBlockedUrl(url)) {
                        Toast.makeText(getApplicationContext(), "Access denied [ " + url + " ]", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    if (subdomainMode == 1) {
                        if (url != null) {
                            loadUrl(url);
                        }
                        return true;
                    } else if (extractSubDomain(url).equals(extractSubDomain(homeUrl))
                            || url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("sms:")) {
                        if (url != null) {
                            loadUrl(url);
                        }
                        return true;
                    } else if (url.contains(homeUrl)) {
                        if (url != null) {
                            loadUrl(url);
                        }
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), "Access denied [ " + url + " ]", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }

            });
            webView.loadUrl(url);
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Reached through ConnectivityReceiver. It reloads the current page on reconnect only when
        // "reload_on_network_connect" is on, and shows a toast when nothing is loaded.
        if (isConnected && getAppSettingBoolean(context, "reload_on_network_connect", false)) {
            String url = webView.getUrl();
            if (url != null) {
                loadUrl(url);
            } else {
                Toast.makeText(getApplicationContext(), "Access denied [ " + homeUrl + " ]", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Receiving the filepath from filechooser, and passing to webview via onReceiveValue()
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From Lollipop on, uploads use the Uri[] callback. A cancel or a different request code
        // still delivers null, and the callback is cleared so it is answered only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && requestCode == 100) {
                if (fileCallbackLollipop == null) {
                    return;
                }
                // The camera result carries no data Uri when EXTRA_OUTPUT was set, so the path
                // stored before launch is returned. A picked file comes back as the data string.
                if (data == null || data.getData() == null) {
                    if (photoPath != null) {
                        results = new Uri[]{Uri.parse(photoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            if (fileCallbackLollipop != null) {
                fileCallbackLollipop.onReceiveValue(results);
                fileCallbackLollipop = null;
            }
        } else if (requestCode == 100) {
            if (filePathCallback == null) {
                return;
            }
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    /**
     * Reads the previous history entry at currentIndex - 1 before goBack, so the subtitle shows
     * the page being returned to. With no history, the default handling runs. Exceptions are
     * printed and swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webView.canGoBack()) {
                Log.i(TAG, "On Back Pressed");
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                String backWebViewUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                Log.i(TAG, "History Url" + backWebViewUrl);
                actionBar.setTitle(urlName);
                actionBar.setSubtitle(backWebViewUrl);
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Requests the window features, reads the intent and database settings, configures the WebView
     * and window, fills the blocklist, loads homeUrl and registers for connectivity changes. The
     * modes read from the database must be known before the user agent, the clear-data step and
     * the clients use them.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set. Calling them after
        // setContentView throws.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setTheme(THEME_RES);
        setContentView(R.layout.activity_web_view);
        context = this;
        instance = this;
        // When "screen_timeout" is off, the screen is kept on while this page is shown.
        if (!getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        dbHelper = new KioskDatabase(this);
        dbHelper.openDatabase();
        if (!KioskUtil.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(this, R.string.toast_nointernet_connection, Toast.LENGTH_LONG).show();
        }
        homeUrl = getIntent().getStringExtra("www.elrenor.net");
        urlName = getIntent().getStringExtra("elrenor");
        subdomainMode = getIntent().getIntExtra("subdomain", 0);
        Log.i(TAG, "is subdomain enable [" + subdomainMode + "]");
        setProgressBarIndeterminateVisibility(true);
        setProgressBarVisibility(true);
        // Only the first matching row is used. The cursor is closed whether or not it had rows.
        Cursor cr = dbHelper.getWebsiteNamesByLink(homeUrl);
        if (!(cr == null || cr.getCount() <= 0)) {
            cr.moveToFirst();
            pageId = cr.getInt(cr.getColumnIndex("_id"));
        }
        if (cr != null) {
            cr.close();
        }
        Cursor cursor = dbHelper.getWebsiteLinkSetting(pageId);
        if (!(cursor == null || cursor.getCount() <= 0)) {
            cursor.moveToFirst();
            // Reads columns by position, so these indexes depend on the column order of
            // getWebsiteLinkSetting's query.
            locationMode = cursor.getInt(2);
            desktopMode = cursor.getInt(3);
            clearDataMode = cursor.getInt(4);
        }
        if (cursor != null) {
            cursor.close();
        }
        freeVersionBanner = findViewById(R.id.linearFreeVersion);
        String isPurchased = getAppSettingString(getApplicationContext(), "upgrade_status", "0");
        // The banner is hidden only when "upgrade_status" equals "1". Any other value, including
        // the default "0", shows it.
        if (isPurchased.equals("1")) {
            freeVersionBanner.setVisibility(View.GONE);
        } else {
            freeVersionBanner.setVisibility(View.VISIBLE);
        }

        screensaverView = findViewById(R.id.screensaver);
        webView = (WebView) findViewById(R.id.activity_main_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDisplayZoomControls(false);

        if (!getAppSettingBoolean(getApplicationContext(), "hideUrl", false)) {

            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);

        } else {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }

        // An initial scale of 1 percent, together with overview mode and a wide viewport, lets the
        // WebView zoom out so the page fits the screen width.
        webView.setInitialScale(1);
        this.settings = webView.getSettings();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        this.settings.setDomStorageEnabled(true);
        this.settings.setAllowFileAccess(true);
        this.settings.setAllowFileAccessFromFileURLs(false);
        this.settings.setAllowUniversalAccessFromFileURLs(false);
        this.settings.setAllowContentAccess(true);
        this.settings.setPluginState(WebSettings.PluginState.ON);
        this.settings.setSupportMultipleWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false); // Important for autoplay
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Replaces the first parenthesised platform token. For example, "Mozilla/5.0 (Linux;
        // Android N; Device) AppleWebKit/..." becomes "Mozilla/5.0 (X11; U; Linux x86_64; en-CA)
        // AppleWebKit/...". The string must contain "(" before ")", or substring throws.
        if (desktopMode == 1) {
            String userAgent = webView.getSettings().getUserAgentString();
            String firstbracket = userAgent.substring(userAgent.indexOf("("), userAgent.indexOf(")") + 1);
            Log.i("useragent", "onCreate: " + firstbracket);
            String newUserAgent = webView.getSettings().getUserAgentString().replace(firstbracket, "(X11; U; Linux x86_64; en-CA)");
            webView.getSettings().setUserAgentString(newUserAgent);
            Log.i("useragent1", "onCreate: " + newUserAgent);
        }
        toolbar = getSupportActionBar();
        new ThemeHelper(this);
        ThemeHelper.applyTheme(getWindow(), toolbar);
        actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme has no action bar. The resulting
        // exception is caught, and the remaining toolbar settings are skipped.
        try {
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            if (getAppSettingBoolean(context, "full_screen_mode", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                actionBar.hide();
            }
            if (getAppSettingBoolean(context, "hide_toolbar", false)) {
                actionBar.hide();
            }
            getAppSettingBoolean(context, "show_toolbar_on_swipe_down", false);
        } catch (Exception ex) {
            String message = ex.getMessage();
        }
        // Compared ignoring case, with "Portrait" as the default. An unrecognised value leaves the
        // orientation unchanged.
        if (getAppSettingString(context, "orientation", "Portrait").equalsIgnoreCase("Landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getAppSettingString(context, "orientation", "Portrait").equalsIgnoreCase("Reverse Landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (getAppSettingString(context, "orientation", "Portrait").equalsIgnoreCase("Portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (getAppSettingString(context, "orientation", "Portrait").equalsIgnoreCase("Reverse Portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        if (getAppSettingBoolean(context, "clear_cookies", false)) {
            // CookieSyncManager has to be created before cookies are managed on older platforms.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            webView.getSettings().setSavePassword(false);
        }
        if (getAppSettingBoolean(context, "clear_forms", false)) {
            webView.getSettings().setSaveFormData(false);
            webView.clearFormData();
        }
        if (getAppSettingBoolean(context, "idle_page_time_out", false) && getAppSettingInt(context, "timeout", 0) != 0) {
            // The settings are in minutes. For example, 5 becomes 5 * 60 * 1000 = 300000 ms.
            idleTimeout = (long) ((getAppSettingInt(context, "timeout", 0) * 60) * 1000);
        }
        if (getAppSettingBoolean(context, "homeicon", false)) {
            homeIconVisible = true;
        }
        if (getAppSettingBoolean(context, "screensaver", false) && getAppSettingInt(context, "screensaver_timeout", 0) != 0) {
            screensaverTimeout = (long) ((getAppSettingInt(context, "screensaver_timeout", 0) * 60) * 1000);
        }
        if (getAppSettingBoolean(context, "show_restart_app", false)) {
            restartVisible = true;
        }
        // Comma-separated entries are kept only when they match Patterns.WEB_URL. For example,
        // "a.org,b c" keeps "a.org" and drops "b c". A single entry without a comma is added
        // without that check.
        if (getAppSettingBoolean(context, "enable_blacklist", false) && !getAppSettingString(context, "black_list_urls", "").equals("")) {
            String blackListStr = getAppSettingString(context, "black_list_urls", "");
            if (blackListStr.contains(",")) {
                String[] blacklistUrlArray = blackListStr.split(",");
                for(String blackListUrl : blacklistUrlArray){
                    if(Patterns.WEB_URL.matcher(blackListUrl).matches()){
                        blockedUrls.add(blackListUrl);
                    }
                }

            } else {
                blockedUrls.add(blackListStr);
            }
        }
        if (clearDataMode == 1) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
            CookieManager.getInstance().removeAllCookie();
            webView.getSettings();
            // 2 is WebSettings.LOAD_NO_CACHE, so pages are fetched from the network and not from
            // the cache.
            webView.getSettings().setCacheMode(2);
            webView.getSettings().setAppCacheEnabled(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(false);
            WebViewDatabase.getInstance(this).clearFormData();

        }
        // The home page loads only when online, when it is not blocked, and on a fresh start. With
        // saved state, onRestoreInstanceState restores the history.
        if (!KioskUtil.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(this, R.string.toast_nointernet_connection, Toast.LENGTH_LONG).show();
        } else {
            if (!isBlockedUrl(homeUrl)) {
                if (savedInstanceState == null && homeUrl != null) {
                    loadUrl(homeUrl);
                }
            } else {
                actionBar.setTitle(urlName);
                actionBar.setSubtitle(homeUrl);
                Toast.makeText(getApplicationContext(), "Access denied [ " + homeUrl + " ]", Toast.LENGTH_SHORT).show();
            }
        }
        // Registration comes after webView and context are set, because onConnectivityChanged uses
        // both.
        registerConnectivityListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that registerConnectivityListener registered in onCreate.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home reloads homeUrl, refresh reloads the current page, restart opens HomeActivity, and
        // Up finishes. Every item, including unknown ones, reports itself handled.
        switch (item.getItemId()) {
            case R.id.home_icon:
                if (homeUrl != null) {
                    loadUrl(homeUrl);
                }
                return true;
            case R.id.action_refresh_settings:
                if (!KioskUtil.isNetworkConnected(getApplicationContext())) {
                    Toast.makeText(this, R.string.toast_nointernet_connection, Toast.LENGTH_LONG).show();
                } else {
                    String url = webView.getUrl();
                    if (url != null) {
                        Log.i(TAG, "Web View Refresh Url [" + url + "]");
                        loadUrl(url);
                        return true;
                    }
                    Toast.makeText(getApplicationContext(), "Access denied [ " + homeUrl + " ]", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.restart_app:
                // NEW_TASK together with CLEAR_TASK clears the current task, so HomeActivity
                // starts as the new root.
                Intent intent = new Intent(context, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                context.startActivity(intent);
                return true;

            case android.R.id.home:
                finish();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Visibility comes from the flags set in onCreate. This runs before the menu is shown.
        MenuItem homeIcon = menu.findItem(R.id.home_icon);
        MenuItem restartApp = menu.findItem(R.id.restart_app);
        homeIcon.setVisible(homeIconVisible);
        restartApp.setVisible(restartVisible);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,final String[] permissions,final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Asks again only while the system says a rationale should be shown. Once the user refuses
        // with "don't ask again", the rationale is false and no more requests are made.
        if (requestCode == 1001) {

            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                requestCameraPermission();
            }

        }
    }




    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the history saved in onSaveInstanceState. onCreate skipped the initial load
        // because savedInstanceState was not null.
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both countdowns start when the activity becomes visible and are stopped again in onStop.
        restartIdleTimer();
        restartScreensaverTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A static flag, so it reflects the activity instance that started or stopped most
        // recently.
        isInForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopIdleTimer();
        stopScreensaverTimer();
        isInForeground = false;
    }

    /**
     * Called for every touch or key press. When a screensaver is configured, the WebView is shown
     * again and the bars are restored according to the settings. With full_screen_mode, the window
     * is fullscreen and the bar hidden. With hide_toolbar only, fullscreen is cleared and the bar
     * stays hidden. With neither, both are restored. Both timers then count again from this
     * interaction.
     */
    @Override
    public void onUserInteraction() {

        if (screensaverTimeout != 0) {
            screensaverView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (getAppSettingBoolean(context, "full_screen_mode", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                actionBar.hide();
            }
            if (getAppSettingBoolean(context, "hide_toolbar", false) && !getAppSettingBoolean(context, "full_screen_mode", false)) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (!getAppSettingBoolean(context, "full_screen_mode", false) && !getAppSettingBoolean(context, "hide_toolbar", false)) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                actionBar.show();
            }
        }
        restartIdleTimer();
        restartScreensaverTimer();
    }


}
