/*
 * Builds a two-tab horizontal switch, "课程" at index 0 and "做题" at index 1, in which the selected
 * tab gets blue text and a visible underline. The first tab is selected during construction. Tabs
 * respond to taps only after setOnSwitchListener has attached click handlers. A tap updates the
 * highlight and then reports the tab index to the listener.
 */
package com.obdera.med.phone.app.ui.widget.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ViewHolder;
import com.obdera.med.phone.R;

public class SwitchHolder extends ViewHolder<Object, Object> {
    /**
     * -1 means no tab is selected, so the first setCurrentState(0) is not skipped by the
     * same-position check.
     */
    int currentPosition = -1;

    public SwitchHolder(Context context) {
        super(null);
        initViews(context);
    }

    private void initViews(Context context) {
        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.HORIZONTAL);
        main.addView(getItem(context, "课程"));
        main.addView(getItem(context, "做题"));
        mRootView = main;
        setCurrentState(0);
    }

    public void setOnSwitchListener(final OnSwitchListener switchListener) {
        final LinearLayout linearLayout = (LinearLayout) mRootView;
        for (int index = 0; index < linearLayout.getChildCount(); index++) {
            final int finalIndex = index;
            linearLayout.getChildAt(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is still called when the already-selected tab is tapped again,
                    // even though setCurrentState then returns early.
                    setCurrentState(finalIndex);
                    if (switchListener != null) {
                        switchListener.onSwitch(finalIndex);
                    }
                }
            });
        }
    }

    /**
     * Returns early when the position is unchanged. Otherwise every tab is reset to gray with a
     * hidden line, and then the chosen one is made blue with a visible line; moving from 0 to 1
     * resets both tabs and highlights tab 1.
     */
    private void setCurrentState(int position) {
        if (currentPosition != position) {
            currentPosition = position;
        } else {
            return;
        }
        final LinearLayout linearLayout = (LinearLayout) mRootView;
        for (int index = 0; index < linearLayout.getChildCount(); index++) {
            setState(linearLayout.getChildAt(index), Color.parseColor("#999999"), View.INVISIBLE);
        }
        setState(linearLayout.getChildAt(position), Color.parseColor("#1f9eff"), View.VISIBLE);
    }

    private void setState(View item, int color, int type) {
        // Each item must come from switch_item and contain tv_name and swich_line, or this throws.
        TextView textView = (TextView) item.findViewById(R.id.tv_name);
        textView.setTextColor(color);
        View line = item.findViewById(R.id.swich_line);
        line.setVisibility(type);
    }

    private View getItem(Context context, String name) {
        View item = View.inflate(context, R.layout.switch_item, null);
        TextView textView = (TextView) item.findViewById(R.id.tv_name);
        textView.setText(name);
        // Both tabs have weight 1.0, so they share the row width equally.
        LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        item.setLayoutParams(paramsL);
        return item;
    }

    public interface OnSwitchListener {
        void onSwitch(int postion);
    }

}
