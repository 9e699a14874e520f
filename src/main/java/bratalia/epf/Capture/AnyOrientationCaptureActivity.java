/*
 * Subclasses the barcode scanner library's CaptureActivity without adding any behavior.
 */
package bratalia.epf.Capture;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity{
}
