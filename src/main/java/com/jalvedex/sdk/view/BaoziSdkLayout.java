/*
 * Builds a centered box, sized from the screen, that holds one content view with a square close
 * image at its top-right corner. The sizing constructor sets width, height and closeSize, then
 * calls init to add the container that setContent fills. The other constructors leave the sizes at
 * zero and add no container. setOnCloseListener must come before setContent, because setContent
 * reads the listener at that moment.
 */
package com.jalvedex.sdk.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class BaoziSdkLayout extends RelativeLayout {


	int width;
	int height;
	int closeSize;
	int left;
	int top;
	
	private OnClickListener closeListener;
	
	Context mContext;
	

	public BaoziSdkLayout(Context context, int screenWidth, int screenHeight,
			boolean portrait) {
		
		this(context);
		
		mContext = context;
		
		//竖屏
		if (portrait) {
			
			// Portrait example: a screenWidth of 720 gives a width of 660 and a height of 600.
			// Landscape takes three quarters of the width and eleven twelfths of the height.
			width = screenWidth * 11 / 12;
			height = width * 10 / 11;
		} else {
			
			//横屏
			height = screenHeight * 11 / 12;
			width = screenWidth * 3 / 4;
		}
		
		if(width < 310)
			width = 310;
		
		if(height < 230)
			height = 230;

		// One twelfth of the width, capped at 80: a width of 660 gives 55, and 1200 gives 80.
		closeSize = width / 12 <= 80 ? width / 12 : 80;

		left = (screenWidth - width) / 2;
		top = (screenHeight - height) / 2;

		init(context);
	}

	public BaoziSdkLayout(Context context) {
		this(context, null);
	}

	public BaoziSdkLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaoziSdkLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCloseListener(OnClickListener listener) {
		closeListener = listener;
	}
	
	RelativeLayout contentLayout;
	
	public void init(Context context) {
		
		contentLayout = new RelativeLayout(context);
		// The container is closeSize/3 larger than the content in each direction. With 660 by 600
		// and closeSize 55, it is 678 by 618, so the centered content leaves a 9-pixel rim that
		// the top-right close image extends into.
		LayoutParams params = new LayoutParams(width + closeSize / 3, height
				+ closeSize / 3);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(contentLayout, params);
	}

	ImageView ivClose;
	

	public void setContent(View view) {
		LayoutParams params = new LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(view, params);

		params = new LayoutParams(closeSize, closeSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivClose = new ImageView(mContext);
		ivClose.setOnClickListener(closeListener);
		
		Bitmap bmp = getImageFromAssetsFile(mContext, "baozi_close.png");
		if(null != bmp)
			ivClose.setImageBitmap(bmp);
		
		contentLayout.addView(ivClose, params);
		
		invalidate();
	}
	
	/**
	 * Returns null when the asset cannot be opened or decoded; setContent checks for this before
	 * setting the image.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName)
    {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
    }
}
