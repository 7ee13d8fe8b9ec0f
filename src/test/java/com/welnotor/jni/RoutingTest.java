/*
 * Checks which channel JniHelper.pay picks for each operator code, switch setting and pay type. It
 * also checks the message shown when nothing fits and the operator-code table in AndroidHelper.
 */
package com.welnotor.jni;

import static com.welnotor.Launch.*;
import static org.junit.Assert.*;

import com.welnotor.core.util.helper.AndroidHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** JniHelper.pay hands the request to the channel of the SIM's carrier, the switches and the type. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    @Before
    public void startGame() {
        Robolectric.buildActivity(JniHelper.class).setup();
    }

    @After
    public void switchesOn() {
        Arrays.fill(JniHelper.bSmsSupport, true);
    }

    @Test
    public void routesToTheCarriersChannel() throws Exception {
        sim("46000");
        assertEquals("订购结果：未付费(401)", payAndWait(item(10, 0, 26)));
        // With switch 1 off, the same request goes to the next proxy in order.
        JniHelper.bSmsSupport[1] = false;
        assertEquals("购买道具：[004] 取消！", payAndWait(item(10, 0, 26)));
        sim("46001");
        assertEquals("支付失败(unpaid)", payAndWait(item(10, 0, 26)));
        sim("46003");
        assertEquals("支付取消", payAndWait(item(10, 0, 26)));
        assertEquals("支付失败:unpaid", payAndWait(item(10, 0, 31)));
        // Keeps only the tag, the first word of each logged pay, to check that one SDK was called
        // per step and in this order.
        assertEquals(Arrays.asList("Purchase", "GameInterface", "Utils", "EgamePay", "SFCommonSDKInterface"),
                Arrays.asList(sdkPays().stream().map(pay -> pay.split(" ")[0]).toArray()));
    }

    @Test
    public void noChannelGivesMessage() throws Exception {
        sim("");
        assertEquals("暂不支持该支付方式", payAndWait(item(10, 0, 26)));
        sim("46000");
        // No proxy accepts type 27, even with a SIM.
        assertEquals("暂不支持该支付方式", payAndWait(item(10, 0, 27)));
        // With switches 1 and 4 off, type 26 under operator code 46000 has no proxy left.
        JniHelper.bSmsSupport[1] = JniHelper.bSmsSupport[4] = false;
        assertEquals("暂不支持该支付方式", payAndWait(item(10, 0, 26)));
        // This is not JSON, so PayParams rejects it before any proxy is asked.
        assertEquals("支付参数错误", payAndWait("money=10"));
        assertTrue(sdkPays().isEmpty());
    }

    @Test
    public void carrierCodes() {
        String[][] codes = {{"46000", "46002", "46004", "46007", "46008"}, {"46001", "46006", "46009"},
                {"46003", "46005", "46011"}, {"", "46010", "31026"}};
        int[] carriers = {1, 2, 3, 0};
        for (int i = 0; i < codes.length; i++) {
            for (String code : codes[i]) {
                sim(code);
                assertEquals(code, carriers[i], AndroidHelper.getProvidersName(RuntimeEnvironment.getApplication()));
            }
        }
    }
}
