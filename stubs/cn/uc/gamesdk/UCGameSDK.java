// Stand-in for the UC game SDK (sign-in and billing), not rebuilt: only what com.xl.ucsdk calls.
// It signs in locally with a fresh session id, draws no UI, calls no server and never takes a payment.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK {
	private static final UCGameSDK sdk = new UCGameSDK();
	private UCCallbackListener<String> logoutListener;
	private boolean ready;
	private String sid;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	private static void check(UCCallbackListener<?> l) throws UCCallbackListenerNullException {
		if (l == null) throw new UCCallbackListenerNullException("listener is null");
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> l) throws UCCallbackListenerNullException {
		check(l);
		logoutListener = l;
	}

	/**
	 * Empty in this stub, so the orientation is ignored; the UC SDK uses it for the screens it
	 * draws.
	 */
	public void setOrientation(UCOrientation orientation) {
	}

	/**
	 * Also empty, so the chosen login screen style has no effect here.
	 */
	public void setLoginUISwitch(UCLoginFaceType loginFaceType) {
	}

	/**
	 * The log level, debug flag and game parameters are ignored here, whereas the UC SDK uses the
	 * game parameters to identify the game.
	 */
	public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo gameParamInfo, UCCallbackListener<String> l) throws UCCallbackListenerNullException {
		check(l);
		ready = true;
		l.callback(0, "init succeeded");
	}

	public void login(Activity activity, UCCallbackListener<String> l) throws UCCallbackListenerNullException {
		check(l);
		if (!ready) {
			l.callback(-10, "not initialised");
			return;
		}
		sid = UUID.randomUUID().toString();
		l.callback(0, sid);
	}

	public String getSid() {
		return sid;
	}

	public void logout() throws UCCallbackListenerNullException {
		check(logoutListener);
		if (sid == null) {
			logoutListener.callback(-2, "not logged in");
			return;
		}
		sid = null;
		logoutListener.callback(0, "logged out");
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> l) throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		check(l);
		if (!ready) throw new UCFloatButtonCreateException("not initialised");
	}

	public void showFloatButton(Activity activity, int x, int y, boolean visible) {
		System.out.println("UCGameSDK float button at (" + x + ", " + y + "), " + (visible ? "shown" : "hidden"));
	}

	public void destoryFloatButton(Activity activity) {
		System.out.println("UCGameSDK float button gone");
	}

	public void enterUserCenter(Context context, UCCallbackListener<String> l) {
		l.callback(sid == null ? -11 : 0, null);
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> l) throws UCCallbackListenerNullException {
		check(l);
		if (sid == null) {
			l.callback(-11, null);
			return;
		}
		System.out.println("UCGameSDK pay asked: amount " + info.getAmount() + ", server " + info.getServerId() + ", custom info " + info.getCustomInfo() + "; closed unpaid");
		l.callback(-500, null);
	}

	public void exitSDK(Activity activity, UCCallbackListener<String> l) {
		l.callback(-703, "exit");
	}
}
