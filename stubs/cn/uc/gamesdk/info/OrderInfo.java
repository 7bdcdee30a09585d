// Stand-in for the UC game SDK (sign-in and billing), not rebuilt: only what com.xl.ucsdk calls.
package cn.uc.gamesdk.info;

public class OrderInfo {
	private String orderId;

	public String getOrderId() { return orderId; }
}
