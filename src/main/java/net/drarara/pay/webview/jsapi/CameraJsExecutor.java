/*
 * Lets the page request a photo. takePhoto stores the page's callback name, then, on the UI
 * thread, either launches the camera or first asks for the camera permission. The host activity
 * must forward onRequestPermissionsResult and onActivityResult for the flow to finish. The page is
 * always called back, with base64 JPEG text or an empty string.
 */
package net.drarara.pay.webview.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

/** 页面拍照：没有相机权限时先申请，照片以base64 JPEG回调页面，拒绝或取消时回调空串 */
public class CameraJsExecutor extends JsExecutable {

    public static final int REQUEST_CAMERA = 0x1F02;
    public static final int REQUEST_CAMERA_PERMISSION = 0x1F03;

    /**
     * Only the latest callback name is kept, so a second takePhoto before the first finishes sends
     * both answers to the second callback.
     */
    private String callback;

    public CameraJsExecutor(WebView webView) {
        super(webView);
    }

    @Override
    public String getBinderName() {
        return "DrararaCamera";
    }

    @JavascriptInterface
    public void takePhoto(String callback) {
        this.callback = callback;
        // Permission checks and activity starts are moved to the UI thread, because JavaScript
        // interface methods run on a WebView background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
    }

    private void openCamera() {
        // Without an output URI, the capture intent returns only a small thumbnail bitmap in the
        // "data" extra.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grant array means the request was interrupted, and it is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            callPage(webView, callback, "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        String photo = "";
        // Each check guards one missing piece, and any failed check leaves photo empty.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // Compressed at quality 90, then encoded with NO_WRAP so the base64 text has no line
            // breaks.
            photo = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        }
        callPage(webView, callback, photo);
    }
}
