/*
 * Callback giving a PieChartView's chosen item index, name, value, percentage, selection flag and
 * start angle.
 */
package cn.com.sollelor.obbetia.view;

public interface OnPieChartItemSelectedLinstener
{
	void onPieChartItemSelected(PieChartView view, int nSelect, String strName, float fValue, float fPercent,
			boolean bSelect, float fStartDegrees);
}
