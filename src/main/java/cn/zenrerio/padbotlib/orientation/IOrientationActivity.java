/*
 * Implemented by an activity to receive orientation types 1 to 4 from ChangeOrientationHandler.
 */
package cn.zenrerio.padbotlib.orientation;

public interface IOrientationActivity {

	public void handleChangeOrientaiton(int orientation);
}
