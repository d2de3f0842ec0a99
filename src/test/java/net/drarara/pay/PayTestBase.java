/*
 * Shared Robolectric base. Before each test it starts PlatformServer on the port of the configured
 * server URL, keyed with the settings key, and records every PayResultHelper broadcast in results.
 * After each test it stops the server and clears DrararaPay's static checkToken. The helpers open
 * WebViewActivity screens, fetch the objects bound into their WebView, and poll with await, which
 * also runs queued main-thread work.
 */
package net.drarara.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.drarara.pay.lib.R;
import net.drarara.pay.webview.WebViewActivity;
import net.drarara.pay.webview.WebViewExpert;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.PlatformServer;

/** The stand-in platform server on the address of the settings, the PayResultHelper results, the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {

    protected Application app;
    protected String key;
    protected PlatformServer server;
    protected final List<Intent> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        key = app.getString(R.string.xq_drarara_pay_key);
        // The server shares the library's key, so a signature made by either side verifies on the
        // other; tests pass a different key to break that.
        server = startServer(key);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are delivered on the main looper, so an entry appears only after
                // await idles it; results keeps the order of arrival.
                results.add(intent);
            }
        }, new IntentFilter(PayResultHelper.ACTION_PAY_RESULT));
    }

    protected PlatformServer startServer(String serverKey) throws Exception {
        // Only the port is taken from the server URL setting, so the library's requests reach this
        // server.
        PlatformServer s = new PlatformServer(URI.create(app.getString(R.string.xq_drarara_pay_server_url)).getPort(), serverKey);
        s.start();
        return s;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // checkToken is static and outlives the test, so it is reset by reflection; without this,
        // the next test would still check tokens.
        Field checkToken = DrararaPay.class.getDeclaredField("checkToken");
        checkToken.setAccessible(true);
        checkToken.set(null, false);
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 8 s, idling the main looper each round so runOnUiThread
        // work, posted callbacks and broadcasts run between checks.
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The code of the next PayResultHelper result. */
    protected int awaitResult() throws InterruptedException {
        // The count is taken first, so only a result that arrives after this call counts, and
        // earlier results are skipped.
        int seen = results.size();
        await(() -> results.size() > seen);
        // Gives 0 if the broadcast has no code extra.
        return results.get(seen).getIntExtra(PayResultHelper.EXTRA_PAY_RESULT_CODE, 0);
    }

    protected static WebViewActivity open(Intent intent) {
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    protected static WebViewActivity open(String url) {
        return open(WebViewActivity.newGetIntent(RuntimeEnvironment.getApplication(), url));
    }

    protected static WebViewExpert webView(Activity activity) {
        return activity.findViewById(R.id.webViewExpert);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T bridge(Activity activity, String name) {
        // Returns the object bound under name; the caller's expected type decides the unchecked
        // cast.
        return (T) shadowOf(webView(activity)).getJavascriptInterface(name);
    }

    /** The script of the page callback named function, once the WebView was asked to run it. */
    protected static String awaitPageCall(Activity activity, String function) throws InterruptedException {
        // String.valueOf turns a null last URL into text so the check cannot throw; the prefix
        // javascript:name( matches only a call of that function.
        await(() -> String.valueOf(shadowOf(webView(activity)).getLastLoadedUrl()).startsWith("javascript:" + function + "("));
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
