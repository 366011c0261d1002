package com.bitvale.switcher;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the SwitcherX switch view, which no registry here serves. Only the members that
 * the app calls: a tap flips the state, setChecked sets it, and both hand the new state to the
 * listener. The state shows as a solid colour: green when on, grey when off.
 */
public class SwitcherX extends View {
    private boolean checked;
    private Function1<Boolean, Unit> listener;

    public SwitcherX(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false, false);
        setOnClickListener(v -> setChecked(!checked, true));
    }

    /** withAnimation is accepted for the real view's signature; the stand-in does not animate. */
    public void setChecked(boolean checked, boolean withAnimation) {
        this.checked = checked;
        setBackgroundColor(checked ? Color.rgb(37, 211, 102) : Color.rgb(189, 189, 189));
        if (listener != null) listener.invoke(checked);
    }

    public void setOnCheckedChangeListener(Function1<Boolean, Unit> listener) {
        this.listener = listener;
    }
}
