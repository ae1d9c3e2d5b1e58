/*
 * Connects the logged-in pad to the PC three ways in one test: UDP discovery, the manual address
 * form and a scanned QR code. Each way ends in a login body under 01, and a confirmed disconnect
 * comes between them. disconnect() is shared: it confirms the dialog, checks the class-over body
 * under 97, waits for the socket to drop, and returns the connect screen only when the connect
 * button opened it.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.R;
import cn.alvarel.k12cloudslv1.socketsender.SocketSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pad finds the classroom PC (discovery, manual, QR), connects, disconnects. */
@RunWith(RobolectricTestRunner.class)
public class PcConnectTest extends PcSession {

    @Test
    public void discoveryManualAndQrConnectAndDisconnect() throws Exception {
        // Storage is marked mounted before login.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the pad's storage
        home = Host.logIn(Host.firstRunToLogin(), "lisi", "654321");
        final TextView status = home.findViewById(R.id.connect_status_tv);
        assertEquals("未连接", status.getText().toString());

        // discovery tab: the PC's UDP packet lists it; a tap connects and logs in
        home.findViewById(R.id.connect_layout).performClick();
        Activity connect = Host.next(home);
        // Started services run only when the test runs them, so the discovery listener starts
        // here.
        Host.runStartedServices();
        final RecyclerView list = connect.findViewById(R.id.connect_pc_rv);
        Host.waitUntil("the PC in the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(Host.texts(connect).contains("StandInPC"));
        Host.clickRow(list, 0);
        Host.runStartedServices();
        Host.waitUntil("已连接", () -> "已连接".equals(status.getText().toString()));
        // The login body under 01 carries the teacher's name.
        assertTrue(sent("01").contains("\"TeacherName\""));
        // A successful connection finishes the connect screen.
        assertTrue(connect.isFinishing());

        // disconnect: asks, sends class over (97), drops the link and opens the connect screen
        connect = disconnect(home, R.id.connect_layout, status);

        // manual tab: the PC's address typed in
        connect.findViewById(R.id.connect_shoudong_tab).performClick();
        ((EditText) connect.findViewById(R.id.fragment_connect_ip_ed)).setText("127.0.0.1");
        ((EditText) connect.findViewById(R.id.fragment_connect_port_ed)).setText(String.valueOf(pc.port()));
        ((EditText) connect.findViewById(R.id.fragment_connect_lport_ed)).setText(String.valueOf(pc.lport()));
        connect.findViewById(R.id.fragment_connect_btn).performClick();
        // The status is cleared so the wait below can only pass on a fresh 已连接 from this
        // connection.
        status.setText("");
        Host.waitUntil("已连接 by hand", () -> "已连接".equals(status.getText().toString()));
        assertNotNull(sent("01"));

        // QR: the scanner opens after the disconnect and hands back the PC's QR text
        disconnect(home, R.id.main_user_zxing, status);
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        // The scanner's result carries the PC's QR text under SCAN_RESULT, as the pad expects.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", pc.qrText()));
        status.setText("");
        Host.waitUntil("已连接 by QR", () -> "已连接".equals(status.getText().toString()));
        assertNotNull(sent("01"));
    }

    /**
     * button is either the connect area or the scan button; only the first makes this return the
     * connect screen.
     */
    private Activity disconnect(Activity home, int button, final TextView status) throws Exception {
        home.findViewById(button).performClick();
        AlertDialog ask = (AlertDialog) Host.waitForDialog(null);
        // The same confirmation text shows for both buttons while connected.
        assertEquals("已连接PC大屏，是否断开当前连接？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(sent("97").contains("ClassOverTime"));
        // The class-over body is queued before the link drops, so the test idles and then polls
        // the socket state.
        Host.idle(300);
        Host.waitUntil("the link dropped", () -> !SocketSender.getInstance().isConnected());
        return button == R.id.connect_layout ? Host.next(home) : null;
    }
}
