package cn.com.sollelor.obbetia.view;

/**
 * The pie chart that OnPieChartItemSelectedLinstener names; nothing in the app creates one, so
 * only the type stands here.
 */
public class PieChartView {
}
