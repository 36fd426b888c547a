/*
 * Saves an image returned by a camera or gallery activity to picture.png in the app's files
 * directory, replacing any earlier file. An image given as a content Uri is copied byte for byte.
 * One given only as a Bitmap in the "data" extra is written as PNG.
 */
package com.quarozo.queen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照/相册返回的图片，保存到游戏的文件目录
 */
public class Picture {

	public static final String PICTURE_FILE = "picture.png";

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results leave any earlier picture file untouched.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Context context = Cocos2dxActivity.getContext();
		File file = new File(context.getFilesDir(), PICTURE_FILE);
		try {
			Uri uri = data.getData();
			// When both a Uri and a "data" extra are present, the Uri is the one used.
			if (uri != null) {
				InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
			} else if (data.getParcelableExtra("data") != null) {
				Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
				OutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 has no effect.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		} catch (Exception e) {
			Log.e("Picture", "save picture failed", e);
		}
	}
}
