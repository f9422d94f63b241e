// Stand-in for the UC game SDK (sign-in and billing), which no registry serves: see README.md.
package cn.uc.gamesdk.open;

public class GameParamInfo {
	private int cpId;
	private int gameId;

	public int getCpId() { return cpId; }
	public int getGameId() { return gameId; }
	public void setCpId(int cpId) { this.cpId = cpId; }
	public void setGameId(int gameId) { this.gameId = gameId; }
	// The stand-in has no use for the other settings.
	public void setServerId(int serverId) { }
	public void setOrientation(UCOrientation orientation) { }
	public void setEnablePayHistory(boolean enable) { }
	public void setEnableUserChange(boolean enable) { }
}
