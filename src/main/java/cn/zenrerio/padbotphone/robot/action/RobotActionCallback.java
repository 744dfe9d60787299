/*
 * Notification hooks for an action; the expression player calls afterAction when a non-looping
 * clip finishes.
 */
package cn.zenrerio.padbotphone.robot.action;

public interface RobotActionCallback {
	public void beforeAction();
	
	public void afterAction();
}
