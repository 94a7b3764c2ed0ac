package cn.com.sollelor.obbetia.view;

/**
 * This a simple Indicator interface.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Sets the current ViewFlow. This method is called by the ViewFlow when
     * the Indicator and the ViewFlow are connected. This is where you can
     * listen to ViewFlow changes.
     *
     */
    public void setViewFlow(ViewFlow view);

    /**
     * Callback method invoked by the ViewFlow's OnScrollListener interface.
     *
     */
    public void onScrolled(int h, int v, int oldh, int oldv);

}
