/*
 * Animates a view's layout size frame by frame: each frame writes a size computed from the
 * interpolated time into the layout params and asks for a new layout.
 */
package rd.appwidget.weathermapwidget.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows the target's layout height from 0 to height while down, and shrinks it back to 0
 * otherwise.
 */
public class DropDownAnim extends Animation {
	protected final View target;
	private final int size;
	private boolean down;
	
	public DropDownAnim(View target, int height, boolean down) {
		this.target = target;
		this.size = height;
		this.down = down;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// requestLayout is needed, since changing the params alone does not lay the view out
		// again.
		target.getLayoutParams().height = currentSize(interpolatedTime);
		target.requestLayout();
	}
	
	protected int currentSize(float interpolatedTime) {
		// The cast truncates; with size 300 at time 0.25 this gives 75 when down and 225 when up.
		return (int) (size * (down ? interpolatedTime : 1 - interpolatedTime));
	}
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
	
	public boolean isDown() {
		return down;
	}
	
	public void setDown(boolean down) {
		this.down = down;
	}
}
