package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a code with the camera and returns its text to the calling activity.
 */
public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    String logTag = "Scanner";
    private ZXingScannerView scannerView;

    @Override
    public void handleResult(Result rawResult) {
        Log.i(logTag, rawResult.getText()); // Prints scan results
        Log.i(logTag, rawResult.getBarcodeFormat().toString()); // Prints the scan format

        Intent intent = new Intent();
        // The caller reads the scanned text from the "cloud_id" extra with RESULT_OK. Backing out
        // without a scan leaves the default canceled result.
        intent.putExtra("cloud_id", rawResult.getText());
        setResult(Activity.RESULT_OK, intent);

        // The camera is released here, before finishing, rather than waiting for onPause.
        scannerView.stopCamera();
        finish();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ZXingScannerView(this); // Programmatically initialize the scanner view
        setContentView(scannerView);   // Set the scanner view as the content view
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();          // Stop camera on pause
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera();         // Start camera on resume
    }

}
