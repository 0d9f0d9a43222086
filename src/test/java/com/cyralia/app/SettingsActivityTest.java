/*
 * Robolectric tests of SettingsActivity against a local HTTP server that TestServers starts and
 * points NetworkUtils at. Requests run on OkHttp's threads and answer through the main looper, so
 * each check waits with TestServers.until. The tests cover a successful setup load and its links,
 * a refused load, an unreachable server, and an activation whose request body is captured.
 */
package com.cyralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setupInfo is what the stub returns for video/setupInfo, and its strings are what the text
     * and link checks compare against.
     */
    private static final String DATA = "{\"setupInfo\": {\"videoNumMsg\": \"已激活 2 台\","
            + " \"videoCooperateUrl\": \"http://cooperate.example/a\", \"videoAppUpdateUrl\": \"http://update.example/b\","
            + " \"videoActiveCodeUrl\": \"http://code.example/c\", \"videoBottomTip\": \"客服 123\"}, \"episodes\": []}";

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String openedBy(SettingsActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Gives the data URI of the ACTION_VIEW intent the click started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void loadsSetupInfoAndOpensItsLinks() throws Exception {
        server = TestServers.stub(DATA);
        SettingsActivity activity = start();
        TextView activeInfoMsg = activity.findViewById(R.id.activeInfoMsg);
        TestServers.until(() -> activeInfoMsg.getText().length() > 0);

        assertEquals("已激活 2 台", activeInfoMsg.getText().toString());
        assertEquals("客服 123", ((TextView) activity.findViewById(R.id.bottomTip)).getText().toString());
        assertEquals("http://cooperate.example/a", openedBy(activity, R.id.btnUrl1));
        assertEquals("http://update.example/b", openedBy(activity, R.id.btnUrl2));
        assertEquals("http://code.example/c", openedBy(activity, R.id.btnUrl3));
        assertEquals("http://app.example/ysxy.html", openedBy(activity, R.id.privacyPolicy));

        activity.findViewById(R.id.setupBtnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheServersMessageOrARequestErrorWhenSetupInfoFails() throws Exception {
        // Code 2 is not 0, so the activity is expected to toast the server's msg.
        server = TestServers.answering(2, "服务维护中", new String[1]);
        start();
        TestServers.until(() -> "服务维护中".equals(ShadowToast.getTextOfLatestToast()));

        // Binding port 0 and then closing the socket leaves a port with nothing listening. The
        // next request therefore fails to connect, and the generic error toast appears.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("cyralia.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        start();
        TestServers.until(() -> "数据请求异常！请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void activationSendsDeviceIdAndCodeAsTypedAndShowsTheRefusal() throws Exception {
        IdManager.getInstance().init(RuntimeEnvironment.getApplication());
        String[] request = new String[1];
        server = TestServers.answering(3, "设备未授权", request);
        SettingsActivity activity = start();
        // The setup call sends an empty map, which Gson writes as {}. Waiting for it ensures that
        // request[0] is later overwritten by the activation body.
        TestServers.until(() -> "{}".equals(request[0])); // the setup info request
        // This server also refuses the setup call with "设备未授权", so that toast is cleared; the next
        // wait then sees only the activation's toast.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.etActivationCode)).setText(" AB-12 ");
        activity.findViewById(R.id.btnActivate).performClick();
        TestServers.until(() -> "设备未授权".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(request[0], request[0].contains("\"deviceId\":\"" + IdManager.getInstance().getDeviceId() + "\""));
        assertTrue(request[0], request[0].contains("\"activeCode\":\" AB-12 \""));
        // Stopped here because @After stops only the server held in the field at the end.
        server.stop(0);

        server = TestServers.stub(DATA);
        activity = start();
        // The code field is empty; only the stub answers "激活码无效", so this toast shows the click
        // still reached the server.
        activity.findViewById(R.id.btnActivate).performClick();
        TestServers.until(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
    }
}
