/*
 * Mutable holder for one robot action request: a numeric code chosen from the constants below,
 * optional text and command strings, and a callback. RobotExpressionAction.doAction reads only the
 * code and the callback, and ignores codes other than speak, laugh, sleep and grievance.
 */
package cn.zenrerio.padbotphone.robot.action;

public class RobotActionParameter {
	/**
	 * Codes run from 1001 to 1012, but only 1001, 1010, 1011 and 1012 have a matching branch in
	 * RobotExpressionAction.doAction.
	 */
	public static final int ACTION_CODE_LAUGH = 1001;
	public static final int ACTION_CODE_CRY = 1002;
	public static final int ACTION_CODE_TRANCE = 1003;
	public static final int ACTION_CODE_ANGRY = 1004;
	public static final int ACTION_CODE_ERUCTATE = 1005;
	public static final int ACTION_CODE_HUNGRY = 1006;
	public static final int ACTION_CODE_SNORE = 1007;
	
	public static final int ACTION_CODE_NO_ACTION = 1008;
	public static final int ACTION_CODE_DEPRESSED = 1009;
	public static final int ACTION_CODE_SPEAK = 1010;
	public static final int ACTION_CODE_SLEEP = 1011;
	public static final int ACTION_CODE_GRIEVANCE = 1012;
	
	private int actionCode;
	
	private String speakContent;
	
	private String robotCommend;
	
	/**
	 * Handed to the player by doAction; its afterAction fires when a non-looping clip plays to the
	 * end.
	 */
	private RobotActionCallback callback;

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public String getSpeakContent() {
		return speakContent;
	}

	public void setSpeakContent(String speakContent) {
		this.speakContent = speakContent;
	}

	public String getRobotCommend() {
		return robotCommend;
	}

	public void setRobotCommend(String robotCommend) {
		this.robotCommend = robotCommend;
	}

	public RobotActionCallback getCallback() {
		return callback;
	}

	public void setCallback(RobotActionCallback callback) {
		this.callback = callback;
	}
}
