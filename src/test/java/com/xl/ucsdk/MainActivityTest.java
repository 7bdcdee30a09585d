/*
 * Checks the UC plug-in by calling its UC* methods directly and verifying the UnitySendMessage
 * calls that a Mockito static mock of UnityPlayer records. Because UCGameSDK.defaultSDK is mocked
 * too, every test gets its own sid and ready flag, and doAnswer can make a single SDK method call
 * back with a chosen code. sent verifies one exact message and then clears the record, so a later
 * verifyNoInteractions proves that the step in between sent nothing. Several tests chain steps, so
 * each check depends on the state the steps before it left behind.
 */
package com.xl.ucsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.stubbing.Answer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.unity3d.player.UnityPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * While open, UnitySendMessage calls are recorded and not run, so nothing is printed.
	 */
	private MockedStatic<UnityPlayer> unity;
	private MockedStatic<UCGameSDK> sdkClass;
	private UCGameSDK sdk;
	private MainActivity plugin;

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		unity = mockStatic(UnityPlayer.class);
		// A fresh stand-in SDK for each test, spied on so that a test can make it answer otherwise.
		sdk = spy(new UCGameSDK());
		sdkClass = mockStatic(UCGameSDK.class);
		// Until close, every UCGameSDK.defaultSDK() call on this thread returns the spy, not the
		// class's own static instance.
		sdkClass.when(UCGameSDK::defaultSDK).thenReturn(sdk);
		plugin = new MainActivity();
		// Set before UCInit so that the init reply already goes to "UCSDKListener", the name sent
		// and loggedIn verify.
		plugin.UCSetCallback("UCSDKListener");
		// Every test starts from a successful init: InitResult "0".
		plugin.UCInit(1, 2, 3, true, 4, true, false, true);
		sent("InitResult", "0");
	}

	@After
	public void tearDown() {
		// Both static mocks must be closed; Mockito refuses a second mockStatic of the same class
		// on a thread while one is still open.
		sdkClass.close();
		unity.close();
	}

	private void sent(String method, String message) {
		unity.verify(() -> UnityPlayer.UnitySendMessage("UCSDKListener", method, message));
		// Fails on any other recorded call, so exactly one message may have been sent since the
		// last clear.
		unity.verifyNoMoreInteractions();
		unity.clearInvocations();
	}

	/** Makes the SDK call the listener, its last argument, with this code and data. */
	@SuppressWarnings("unchecked")
	private static Answer<Void> answers(int code, Object data) {
		// The listener is the last parameter of initSDK, login, pay and exitSDK alike, so one
		// answer fits all four; it calls back at once, and the spied method's own body does not
		// run.
		return call -> {
			((UCCallbackListener<Object>) call.getArgument(call.getArguments().length - 1)).callback(code, data);
			return null;
		};
	}

	private String loggedIn() {
		ArgumentCaptor<String> sid = ArgumentCaptor.forClass(String.class);
		// Checks that LoginSucceeded was sent, then clears, but does not check for other messages;
		// the captured session id is returned.
		unity.verify(() -> UnityPlayer.UnitySendMessage(eq("UCSDKListener"), eq("LoginSucceeded"), sid.capture()));
		unity.clearInvocations();
		return sid.getValue();
	}

	@Test
	public void initSendsOneWhenItFails() throws Exception {
		doAnswer(answers(-1, null)).when(sdk).initSDK(any(), any(), anyBoolean(), any(), any());
		// A failing init after the successful one in setUp is expected to send "1".
		plugin.UCInit(1, 2, 3, false, 1, true, true, false);
		sent("InitResult", "1");
	}

	@Test
	public void loginSendsTheSessionIdThatUCGetSessionIdReturns() {
		plugin.UCLogin();
		String sid = loggedIn();
		assertNotNull(sid);
		assertEquals(sid, plugin.UCGetSessionId());
	}

	@Test
	public void loginFailures() throws Exception {
		plugin.UCLogin();
		loggedIn();
		// Code -600 right after a successful login is expected to send nothing, but after the -10
		// failure below, the same code is expected to send LoginFailed.
		doAnswer(answers(-600, null)).when(sdk).login(any(), any());
		plugin.UCLogin();
		unity.verifyNoInteractions();
		doAnswer(answers(-10, null)).when(sdk).login(any(), any());
		plugin.UCLogin();
		sent("LoginFailed", "");
		doAnswer(answers(-600, null)).when(sdk).login(any(), any());
		plugin.UCLogin();
		sent("LoginFailed", "");
	}

	@Test
	public void logOutSucceedsOnlyWhenLoggedInAndRemovesTheFloatButton() throws Exception {
		// With no login yet, nothing may be sent.
		plugin.UCLogOut();
		unity.verifyNoInteractions();
		plugin.UCLogin();
		loggedIn();
		plugin.UCLogOut();
		sent("LogOutSucceeded", "");
		// verify with no count means exactly once.
		verify(sdk).destoryFloatButton(any());
	}

	@Test
	public void floatButtonShowsAtItsPositionAndGoes() throws Exception {
		plugin.UCShowFloatButton(true);
		// The float button is expected at x 100, y 50.
		verify(sdk).showFloatButton(any(), eq(100), eq(50), eq(true));
		plugin.UCShowFloatButton(false);
		verify(sdk).destoryFloatButton(any());
	}

	@Test
	public void userCenterLogsInWhenNotLoggedIn() {
		// Not logged in, so this call is expected to log in first; once logged in, enterUserCenter
		// calls back 0 and no message is expected.
		plugin.UCEnterUserCenter();
		loggedIn();
		plugin.UCEnterUserCenter();
		unity.verifyNoInteractions();
	}

	@Test
	public void payLogsInFirstAndTheUnpaidStandInSendsPayFailed() throws Exception {
		// With no sid, UCGameSDK.pay calls back -11, and this first UCPay is expected to log in;
		// the second one reaches pay with a sid, gets -500 and sends PayFailed "0".
		plugin.UCPay("T1", "6.00");
		loggedIn();
		plugin.UCPay("T1", "6.00");
		sent("PayFailed", "0");
		ArgumentCaptor<PaymentInfo> info = ArgumentCaptor.forClass(PaymentInfo.class);
		// pay is called once for each UCPay, and getValue holds the last captured info: "6.00" as
		// 6.0f, server 3 from the third UCInit argument in setUp, and the trade id "T1" as custom
		// info.
		verify(sdk, times(2)).pay(any(), info.capture(), any());
		assertEquals(6.0f, info.getValue().getAmount(), 0);
		assertEquals(3, info.getValue().getServerId());
		assertEquals("T1", info.getValue().getCustomInfo());
	}

	private void pay(int code, OrderInfo order) throws Exception {
		doAnswer(answers(code, order)).when(sdk).pay(any(), any(), any());
		plugin.UCPay("T1", "6.00");
	}

	@Test
	public void payAnswers() throws Exception {
		OrderInfo order = mock(OrderInfo.class);
		when(order.getOrderId()).thenReturn("O1");
		// The codes are chained: -500 sends nothing right after a code-0 answer (with or without
		// an order), but sends PayFailed "0" after a -2 answer.
		pay(0, order);
		sent("PaySucceeded", "O1");
		pay(-500, null);
		unity.verifyNoInteractions();
		pay(0, null);
		sent("PayFailed", "0");
		pay(-500, null);
		unity.verifyNoInteractions();
		pay(-2, null);
		sent("PayFailed", "0");
		pay(-500, null);
		sent("PayFailed", "0");
	}

	@Test
	public void exitAnswers() {
		// The spied exitSDK calls back -703, which is expected to give ExitResult "1"; -702 gives
		// "0", and -1 sends nothing.
		plugin.UCExit();
		sent("ExitResult", "1");
		doAnswer(answers(-702, null)).when(sdk).exitSDK(any(), any());
		plugin.UCExit();
		sent("ExitResult", "0");
		doAnswer(answers(-1, null)).when(sdk).exitSDK(any(), any());
		plugin.UCExit();
		unity.verifyNoInteractions();
	}

	@Test
	public void setCallbackSendsLaterMessagesToTheNewObject() {
		plugin.UCSetCallback("GameManager");
		plugin.UCExit();
		// Only checks that GameManager got the message; it does not check that UCSDKListener got
		// none.
		unity.verify(() -> UnityPlayer.UnitySendMessage("GameManager", "ExitResult", "1"));
	}
}
