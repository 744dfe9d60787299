/*
 * Holds screen width and height in static fields, zero until assigned.
 */
package cn.zenrerio.padbotlib.anychat;

public class PHScreenInfo {
	public static int WIDTH;
	public static int HEIGHT;
}
