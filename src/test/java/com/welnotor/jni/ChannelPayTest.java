/*
 * Checks four pay channels through JniHelper.pay. Each first fails with the SDK's refusal, then
 * pays once willPay is set. The paid order must also be marked paid in PayLimitHelper.
 */
package com.welnotor.jni;

import static com.welnotor.Launch.*;
import static org.junit.Assert.*;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.unicom.dcLoader.Utils;
import com.welnotor.core.util.helper.PayLimitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** JD, Unicom, Telecom and YJ: unpaid, paid, and a money with no pay code. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {
    private ActivityController<JniHelper> game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(JniHelper.class).setup();
    }

    @After
    public void unpaid() {
        // willPay and bSmsSupport are static, so they are reset after every test for the next one.
        GameInterface.willPay = EgamePay.willPay = Utils.willPay = SFCommonSDKInterface.willPay = false;
        Arrays.fill(JniHelper.bSmsSupport, true);
    }

    private static void assertNoPayCode(String params) throws Exception {
        int pays = sdkPays().size();
        // The message comes from the channel; comparing the pay count proves that no SDK was
        // called.
        assertEquals("程序异常：没有对应的计费点", payAndWait(params));
        assertEquals(pays, sdkPays().size());
    }

    @Test
    public void jd() throws Exception {
        sim("46000");
        // With switch 1 off, the request under operator code 46000 skips the first proxy.
        JniHelper.bSmsSupport[1] = false;
        assertEquals("购买道具：[002] 取消！", payAndWait(item(1, 0, 26)));
        GameInterface.willPay = true;
        assertEquals("购买道具：[002] 成功！", payAndWait(item(1, 0, 26)));
        // The queue is read right after the success toast, on the expectation that the order is
        // already in it.
        String order = JniHelper.getPaidOrder();
        assertTrue(order, order.matches("WA4\\d{10}[0-9A-Z]{3}"));
        assertTrue(PayLimitHelper.isPaid(order));
        assertNoPayCode(item(2, 0, 26));
    }

    @Test
    public void unicom() throws Exception {
        sim("46001");
        assertEquals("支付失败(unpaid)", payAndWait(item(3, 0, 26)));
        Utils.willPay = true;
        // Not payAndWait, because this successful pay is awaited through the paid-order queue.
        JniHelper.pay(item(3, 0, 26));
        String order = waitForPaidOrder();
        // Both attempts reach the SDK with the same pay code; only the second one pays.
        assertEquals(Arrays.asList("Utils pay 002 failed", "Utils pay 002 paid"), sdkPays());
        assertTrue(order.startsWith("WA2") && PayLimitHelper.isPaid(order));
        assertNoPayCode(item(2, 0, 26));
    }

    @Test
    public void telecomPaysOnResume() throws Exception {
        sim("46003");
        assertEquals("支付取消", payAndWait(item(15, 0, 26)));
        EgamePay.willPay = true;
        JniHelper.pay(item(15, 0, 26));
        // The SDK has reported paid, yet no order is queued until the activity pauses and resumes.
        waitFor(() -> sdkPays().size() == 2);
        assertNull(JniHelper.getPaidOrder());
        // Calling pause and then resume drives JniHelper.onResume, which reaches every proxy's
        // onResume; the order appears at that point.
        game.pause().resume();
        String order = JniHelper.getPaidOrder();
        assertTrue(sdkPays().get(1), sdkPays().get(1).equals("EgamePay pay 5017333 " + order + " paid"));
        assertTrue(order.startsWith("WA3") && PayLimitHelper.isPaid(order));
    }

    @Test
    public void yj() throws Exception {
        // No SIM is set here; type 31 still routes to this channel.
        assertEquals("支付失败:unpaid", payAndWait(item(16, 0, 31)));
        SFCommonSDKInterface.willPay = true;
        JniHelper.pay(item(16, 0, 31));
        String order = waitForPaidOrder();
        assertEquals(Arrays.asList("SFCommonSDKInterface pay 4 failed", "SFCommonSDKInterface pay 4 paid"), sdkPays());
        assertTrue(order.startsWith("WA5") && PayLimitHelper.isPaid(order));
        assertNoPayCode(item(5, 0, 31));
    }
}
