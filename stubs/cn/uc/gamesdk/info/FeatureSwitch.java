// Stand-in for the UC game SDK (sign-in and billing), not rebuilt: only what com.xl.ucsdk calls.
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	private boolean payHistory, switchAccount;

	public FeatureSwitch(boolean payHistory, boolean switchAccount) {
		this.payHistory = payHistory;
		this.switchAccount = switchAccount;
	}
}
