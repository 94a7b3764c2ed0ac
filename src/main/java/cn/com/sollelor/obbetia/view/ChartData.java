/*
 * Mutable record of one chart point: a date with its training seconds and count, plus view slots
 * for showing it, which stay null until assigned.
 */
package cn.com.sollelor.obbetia.view;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class ChartData {
	public ChartData(Date dt, int nSec, int nCount)
	{
		dtPolar = dt;
		nTrainSec = nSec;
		nTrainCount = nCount;
	}
	
	public ImageView ivTime = null;
	public ImageView ivCount = null;
	public TextView tvDateNum = null;

	public Date dtPolar = null;
	public int nTrainSec = 0;
	public int nTrainCount = 0;

}
