/*
 * ImageView that builds its picture by masking. The source image is stretched to the mask's size,
 * then drawn with the mask using DST_IN, so it keeps only the parts where the mask is opaque.
 * Finally the maskfore bitmap is drawn on top as an overlay. The constructor takes all three
 * drawables from XML attributes, setImageSource repeats the same composition with a caller's
 * bitmap, and setTransparent is a separate helper that clears one exact colour.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import cn.com.sollelor.obbetia.R;

public class MaskImage extends ImageView
{
	/**
	 * Drawable resource ids read from the MaskImage styleable; each is 0 when its attribute is
	 * absent.
	 */
	int mImageSource = 0;
	int mMaskSource = 0;
	int mMaskFore = 0;

	/**
	 * Kept so setImageSource can obtain the styled attributes again.
	 */
	private AttributeSet mAttr = null;

	RuntimeException mException;

	public MaskImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mAttr = attrs;

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MaskImage, 0, 0);

		mImageSource = typedArray.getResourceId(R.styleable.MaskImage_image, 0);
		mMaskSource = typedArray.getResourceId(R.styleable.MaskImage_mask, 0);
		mMaskFore = typedArray.getResourceId(R.styleable.MaskImage_maskfore, 0);

		// image and mask are required and an IllegalArgumentException is thrown naming the XML
		// position; maskfore is not checked.
		if (mImageSource == 0 || mMaskSource == 0)
		{
			mException = new IllegalArgumentException(typedArray.getPositionDescription()
					+ ": The content attribute is required and must refer to a valid image.");
		}

		if (mException != null)
		{
			throw mException;
		}

		Bitmap original = BitmapFactory.decodeResource(this.getResources(), mImageSource);
		Bitmap mask = BitmapFactory.decodeResource(this.getResources(), mMaskSource);
		Bitmap maskfore = BitmapFactory.decodeResource(this.getResources(), mMaskFore);

		// The output always takes the mask's dimensions, whatever the source size.
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);

		int nOrgWidth = original.getWidth();
		int nOrgHeight = original.getHeight();

		int nMaskWidth = mask.getWidth();
		int nMaskHeight = mask.getHeight();

		// Independent X and Y ratios make the source exactly fill the mask, without keeping its
		// aspect ratio; for example, a 200x100 source and a 100x100 mask give 0.5 and 1.0.
		float fRatioX = (float) nMaskWidth / nOrgWidth;
		float fRatioY = (float) nMaskHeight / nOrgHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(fRatioX, fRatioY);

		Bitmap resizeOrg = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With DST_IN, pixels already on the canvas keep only as much alpha as the mask has at
		// that spot, so the source must be drawn before the mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mCanvas.drawBitmap(resizeOrg, 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);
		// The xfermode is cleared so maskfore is composited normally over the masked result.
		paint.setXfermode(null);
		mCanvas.drawBitmap(maskfore, 0, 0, null);

		setImageBitmap(result);
		this.setScaleType(ScaleType.FIT_CENTER);
		typedArray.recycle();
	}

	/**
	 * A null bitmap is ignored and the current image stays; mask and maskfore are decoded again
	 * from resources on every call.
	 */
	public void setImageSource(Bitmap bmp)
	{
		if (bmp != null)
		{
			TypedArray typedArray = getContext().obtainStyledAttributes(mAttr, R.styleable.MaskImage, 0, 0);

			Bitmap original = bmp;
			Bitmap mask = BitmapFactory.decodeResource(this.getResources(), mMaskSource);
			Bitmap maskfore = BitmapFactory.decodeResource(this.getResources(), mMaskFore);

			Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);

			int nOrgWidth = original.getWidth();
			int nOrgHeight = original.getHeight();

			int nMaskWidth = mask.getWidth();
			int nMaskHeight = mask.getHeight();

			Log.i("LM", "mask width:" + nMaskWidth + " org width:" + nOrgWidth);

			float fRatioX = (float) nMaskWidth / nOrgWidth;
			float fRatioY = (float) nMaskHeight / nOrgHeight;

			Log.i("LM", "x:" + fRatioX + " y:" + fRatioY);

			Matrix matrix = new Matrix();
			matrix.postScale(fRatioX, fRatioY);

			Bitmap resizeOrg = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

			Canvas mCanvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			mCanvas.drawBitmap(resizeOrg, 0, 0, null);
			mCanvas.drawBitmap(mask, 0, 0, paint);
			paint.setXfermode(null);
			mCanvas.drawBitmap(maskfore, 0, 0, null);

			setImageBitmap(result);
			this.setScaleType(ScaleType.FIT_CENTER);
			typedArray.recycle();
		}
	}

	/**
	 * Compares whole ARGB ints, so only pixels exactly equal to color, alpha included, become 0
	 * (fully transparent). For example, 0xFFFFFFFF clears opaque white only. The pixels are copied
	 * into a new bitmap, and the bitmap passed in is not changed.
	 */
	public Bitmap setTransparent(Bitmap sourceImg, int color)
	{
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());

		for (int i = 0; i < argb.length; i++)
		{
			if (argb[i] == color)
			{
				argb[i] = 0;// 设置透明
			}
		}

		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
		return sourceImg;
	}
}
