/*
 * Static fields hold one shared set of screen measurements in pixels; any code reads or writes
 * them directly, and nothing here computes or resets them.
 */
package app.support;

/**
 * The screen's size and the margins of the visible area, in pixels, filled once by
 * LivenessActivity.
 */
public class ScreenMetrics {
	public static float density;
	public static float screenWidth;
	public static float screenHeight;
	public static float leftMargin;
	public static float rightMargin;
	public static float topMargin;
	public static float bottomMargin;
	public static float contentWidth;
	public static float contentHeight;
}
