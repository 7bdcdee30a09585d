// Stand-in for the UC game SDK (sign-in and billing), not rebuilt: only what com.xl.ucsdk calls.
package cn.uc.gamesdk.info;

public class GameParamInfo {
	private int cpId, gameId, serverId;
	private FeatureSwitch featureSwitch;

	public void setCpId(int cpId) { this.cpId = cpId; }
	public void setGameId(int gameId) { this.gameId = gameId; }
	public void setServerId(int serverId) { this.serverId = serverId; }
	public void setFeatureSwitch(FeatureSwitch featureSwitch) { this.featureSwitch = featureSwitch; }
}
