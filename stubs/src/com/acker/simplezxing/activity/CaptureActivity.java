// Stand-in for simplezxing's camera barcode scanner (a device, not rebuilt here): it scans
// nothing and returns RESULT_CANCELED. Under Robolectric a test delivers the scan as the activity
// result the real scanner gives (extra SCAN_RESULT).
package com.acker.simplezxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
