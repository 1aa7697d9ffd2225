package com.obdera.med.phone.exam.ui;

/**
 * ViewFlow的位置指示器
 */

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    /**
     * Set the current ViewFlow. This method is called by the ViewFlow when the
     * link between both is established.
     * 
     * @param view
     */

    @SuppressWarnings("rawtypes")
	public void setViewFlow(ViewFlow view);

    /**
     * The scroll position was changed by a scroll event. Note that it is
     * possible for h_pos to be less than t_pos in the case of over-scrolling.
     * 
     * @param h_pos
     *            The actual horizontal scroll position
     * @param t_pos
     *            The theoretical, desired horizontal scroll position
     * @param max
     *            The maximum horizontal scroll position
     * @param duration
     *            The estimated duration of this scroll
     */
    public void onScrolled(int h_pos, int t_pos, int max, int duration);
}
