/*
 * Answers the page's file input by opening a system content picker. Once the host activity
 * forwards its result, it hands the one chosen URI back to WebView. Only one request is
 * outstanding at a time, and the host must route onActivityResult here for the callback to
 * complete.
 */
package net.drarara.pay.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** 页面选择文件：打开文件选择，在onActivityResult中把选中的文件交回页面 */
public class ActivityResultChromeClient extends WebChromeClient {

    public static final int REQUEST_FILE_CHOOSER = 0x1F01;

    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public ActivityResultChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // An earlier callback that was never answered is first answered with null, so no callback
        // is left without a value.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
        // Returning true tells WebView that this client will answer the callback.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // A cancel, missing data or a missing URI all give null, which tells WebView that nothing
        // was picked.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a repeated result is ignored.
        filePathCallback = null;
    }
}
