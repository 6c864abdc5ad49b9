package com.pelnenix.bearing.client.view.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.RGBColor;

/**
 * A class for sharing the color values across views, etc.
 */
public class ColorSetter {

	/**
	 *  Default dark color, used for icon labels and as the contrast color on light backgrounds.
	 */
	public static final int COLOR_DARK = ApplicationDelegate.getContext().getResources().getColor(R.color.cc_dark_grey);
	
	/**
	 * The listener is held until replaced; pass null to detach it.
	 */
	private ColorSetterListener listener;
	/**
	 * Starts as COLOR_DARK. The tint methods use whatever value is set, with no check against the
	 * background.
	 */
	private int iconLabelColor=COLOR_DARK;
	private int backgroundColor=Color.WHITE;
	/**
	 * Only setBackgroundColor keeps this in step with backgroundColor. False matches the default
	 * white background.
	 */
	private boolean hasDarkBackground;
	
	public void setListener(ColorSetterListener listener){
		this.listener = listener;
	}
	
	/**
	 * The setters never call this. Call it after changing colors so the listener can redraw.
	 */
	public void notifyListener(){
		if(this.listener != null) this.listener.notifyColorsUpdated();
	}
	
	public void setIconLabelColor(int color){
		this.iconLabelColor = color;
	}
	
	public int getIconLabelColor(){
		return iconLabelColor;
	}
	
	public void setBackgroundColor(int color){
		this.backgroundColor = color;
		this.hasDarkBackground = RGBColor.isDark(color);
	}
	
	public int getBackgroundColor(){
		return backgroundColor;
	}

	public void tintWithIconLabelColor(Drawable image) {
		if(image!=null){
			// MULTIPLY gives white areas of the image the label color and leaves black areas
			// black.
			image.setColorFilter(iconLabelColor, PorterDuff.Mode.MULTIPLY);
		}
	}
	
	public void tintForBackground(Drawable image) {
		if(image != null){
			image.setColorFilter(getBackgroundDependentColor(), PorterDuff.Mode.MULTIPLY);
		}
	}
	
	/**
	 * Sets background to the default state-list Drawable we use for selectable UI elements
	 */
	public void setSelectorBackground(View view) {
		// StateListDrawable uses the first state that matches, so the catch-all empty state must
		// be added last.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, ApplicationDelegate.getContext().getResources().getDrawable(R.color.button_highlight));
		states.addState(new int[] {android.R.attr.state_focused}, ApplicationDelegate.getContext().getResources().getDrawable(R.color.button_highlight));
		// Clearing the alpha byte keeps the background's RGB but makes it fully transparent, e.g.
		// 0xFF336699 becomes 0x00336699.
		states.addState(new int[] { }, new ColorDrawable(0x00FFFFFF & getBackgroundColor()));
		view.setBackground(states);
	}

	/**
	 * Return either a light or a dark color, depending on the color we had passed for the background
	 * which can be contrasted well with the background.
	 */
	public int getBackgroundDependentColor(){
		return getBackgroundDependentColor(true);
	}

	/**
	 * True returns the tone that contrasts with the current background; false returns the tone
	 * that matches it.
	 */
	public int getBackgroundDependentColor(boolean contrasting){
		if ( contrasting) {
			return hasDarkBackground ? Color.WHITE : COLOR_DARK;
		}
		else {
			return hasDarkBackground ? COLOR_DARK : Color.WHITE;
		}
	}

	
	
	public interface ColorSetterListener{
		public void notifyColorsUpdated();
	}


	
}
