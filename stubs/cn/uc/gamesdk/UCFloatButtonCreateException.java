// Stand-in for the UC game SDK (sign-in and billing), not rebuilt: only what com.xl.ucsdk calls.
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
	public UCFloatButtonCreateException(String message) {
		super(message);
	}
}
