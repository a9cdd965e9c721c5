/*
 * Adds item-click reporting to a spinner, which by itself reports only selections. A touch on the
 * view marks a click as pending, and the next selection callback passes that selection to the
 * click listener and then to the selection listener, clearing the flag afterwards. The spinner
 * registers itself as the base class's selected listener, so outside listeners live in fields and
 * are called from its callbacks.
 */
package ace.jun.tool;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class OnItemClickSpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {
    /**
     * Set by every touch event and cleared after each selection or nothing-selected callback, so a
     * selection made in code with no touch before it reaches only the selection listener.
     */
    boolean itemClickPending = false;
    OnItemClickListener itemClickListener = null;
    OnItemSelectedListener itemSelectedListener = null;

    public OnItemClickSpinner(Context context) {
        super(context);
        super.setOnItemSelectedListener(this);
    }

    public OnItemClickSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(this);
    }

    public OnItemClickSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(this.itemClickPending && this.itemClickListener != null) {
            this.itemClickListener.onItemClick(parent, view, position, id);
        }
        if(this.itemSelectedListener != null) {
            this.itemSelectedListener.onItemSelected(parent, view, position, id);
        }

        this.itemClickPending = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if(this.itemSelectedListener != null) {
            this.itemSelectedListener.onNothingSelected(parent);
        }
        this.itemClickPending = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.itemClickPending = true;
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Stored rather than passed to the base class, since a plain spinner throws when given an
        // item-click listener.
        this.itemClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
        super.setOnItemSelectedListener(this);
    }
}
