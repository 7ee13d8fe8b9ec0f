/*
 * Checks the MMSMSProxy channel against a local pay server. The SDK is initialised once across all
 * payments, and an unpaid pay closes the wait dialog. A plain paid order is handed over at once,
 * while a callback order is held until the server reports it arrived.
 */
package com.welnotor.jni;

import static com.welnotor.Launch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.welnotor.core.util.helper.PayHelper;
import com.welnotor.util.MMSMSProxy;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** The MM channel, and waiting for the pay server to confirm an order. */
@RunWith(RobolectricTestRunner.class)
public class MMPayTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private JniHelper game;

    @Before
    public void startGame() throws Exception {
        server = new StubServer(folder.getRoot(), 0);
        set(PayHelper.class, "PAY_URL", server.url());
        game = Robolectric.buildActivity(JniHelper.class).setup().get();
        sim("46000");
    }

    @After
    public void stop() {
        Purchase.willPay = false;
        server.stop();
    }

    @Test
    public void initsOnceThenOrdersAndPays() throws Exception {
        assertEquals("订购结果：未付费(401)", payAndWait(item(1, 0, 26)));
        assertEquals(1, ShadowLog.getLogsForTag("Purchase").stream().filter(log -> log.msg.equals("init")).count());
        assertTrue(sdkPays().get(0), sdkPays().get(0).matches("Purchase pay 30000871268202 WA1\\d{10}[0-9A-Z]{3} unpaid"));
        // Dialog 0 has been removed, not just hidden.
        assertNull(shadowOf(game).getDialogById(0));

        Purchase.willPay = true;
        JniHelper.pay(item(1, 0, 26));
        String order = waitForPaidOrder();
        assertEquals("Purchase pay 30000871268202 " + order + " paid", sdkPays().get(1));
        // No request so far has set callback, and server.orders is expected to stay empty.
        assertTrue(server.orders.isEmpty());

        // callback is true and there is no moneyType, which PayParams reads as 0.
        JniHelper.pay("{\"money\":5,\"infullType\":26,\"callback\":true}");
        waitFor(() -> sdkPays().size() == 3);
        assertEquals("Purchase pay 30000871268201 " + server.orders.get(0) + " paid", sdkPays().get(2));
        // 1.5 s covers at least one poll that finds nothing, and the order stays held.
        Thread.sleep(1500);
        assertNull(JniHelper.getPaidOrder());
        // Marking the order as arrived lets the next query succeed, so waitAccount hands the order
        // over.
        server.arrived.add(server.orders.get(0));
        assertEquals(server.orders.get(0), waitForPaidOrder());
        assertEquals(1, ShadowLog.getLogsForTag("Purchase").stream().filter(log -> log.msg.equals("init")).count());
    }

    @Test
    public void waitAccountGivesUpWhenMoneyNeverArrives() throws Exception {
        int shown = ShadowToast.shownToastCount();
        // Runs two queries for an order the server never marks as arrived, then shows the give-up
        // message.
        MMSMSProxy.instance().waitAccount("SV1", 2);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("订单暂未到账，请稍后查看", ShadowToast.getTextOfLatestToast());
        assertNull(JniHelper.getPaidOrder());
    }
}
