package com.material.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Small working replacement for the material button library's flat button: a button whose colour
 * and pressed colour are set from code. setColor sets the colour, setPressedColorResource the
 * pressed colour from a resource, and applyColors paints both as the button's background.
 */
public class PaperButton extends Button {
    private int colour = 0x00000000;
    private int pressedColour = 0x33FFFFFF;

    public PaperButton(Context context) {
        super(context);
    }

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int colour) {
        this.colour = colour;
    }

    @SuppressWarnings("deprecation")
    public void setPressedColorResource(int colourRes) {
        pressedColour = getResources().getColor(colourRes);
        applyColors();
    }

    public void applyColors() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColour));
        background.addState(new int[0], new ColorDrawable(colour));
        setBackground(background);
        invalidate();
    }
}
