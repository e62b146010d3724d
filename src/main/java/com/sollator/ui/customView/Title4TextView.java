/*
 * Gives a text view the font whose asset path r.a returns for the key "Title4TextView". Each of
 * the three constructors runs the superclass constructor first, then loads that font and applies
 * it.
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.d0;

import c.c.i.r;

public class Title4TextView extends d0 {
    public Title4TextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        String fontPath = r.a(context, "Title4TextView");
        // The returned path is resolved inside the app's assets. A typeface is loaded again for
        // every view created.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        // This runs after the superclass constructor, so it replaces any typeface set during that
        // constructor.
        setTypeface(tf);
    }
    public Title4TextView(Context context, AttributeSet attrs){
        super(context, attrs);
        // set the custom font when this constructor is called through xml layouts
        String fontPath = r.a(context, "Title4TextView");
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        setTypeface(tf);
    }
    /**
     * Same steps as the XML constructors, for views created in code.
     */
    public Title4TextView(Context context){
        super(context);
        String fontPath = r.a(context, "Title4TextView");
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        setTypeface(tf);
    }
}
