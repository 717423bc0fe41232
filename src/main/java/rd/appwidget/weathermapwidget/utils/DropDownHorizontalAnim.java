/*
 * Reuses the parent's size curve, so only the layout dimension written on each frame changes.
 */
package rd.appwidget.weathermapwidget.utils;

import android.view.View;
import android.view.animation.Transformation;

/**
 * The same as DropDownAnim, on the target's layout width.
 */
public class DropDownHorizontalAnim extends DropDownAnim {
	
	public DropDownHorizontalAnim(View target, int width, boolean down) {
		super(target, width, down);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// currentSize decides the width exactly as it decides the height in the parent.
		target.getLayoutParams().width = currentSize(interpolatedTime);
		target.requestLayout();
	}
}
