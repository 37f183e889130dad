// Stand-in for a camera QR-code scanner screen (the scanner library is not in the tree): a plain
// stand-in. This host has no camera, so the screen closes at once with RESULT_CANCELED; a real
// scanner answers RESULT_OK with the decoded text in the extra SCAN_RESULT.
package qrscanner;

import android.app.Activity;
import android.os.Bundle;

public class CameraScanActivity extends Activity {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
