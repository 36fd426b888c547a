/*
 * Keeps one shared object that stores a folder path inside the app's private files directory, and
 * reads or writes small text files there. init must run first, because every other method builds
 * its path by appending the file name to dataPath. saveSessionIdToFile writes a string as UTF-8,
 * getSessionIdFromFile reads it back, and createDataFile makes an empty file if none exists. I/O
 * errors are caught and printed or logged.
 */
package com.jalvedex.sdk.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Filehelper {

	private String dataPath;

	public static Filehelper instance;

	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static Filehelper getInstance() {
		if (instance == null) {
			instance = new Filehelper();
		}

		return instance;
	}

	public void init(Context context) {

		dataPath = context.getFilesDir().getAbsolutePath();
		// Adds the separator so that the subfolder appended next joins as a path segment, e.g.
		// ".../files" becomes ".../files/data/baozi/".
		if (!dataPath.endsWith("/")) {
			dataPath += "/";
		}

		File dir = null;
		dataPath += "data/baozi/"; 
		dir = new File(dataPath);
		if (!dir.exists()){
			dir.mkdirs(); // 创建文件夹
			System.out.println(dir);
		}

	}

	public File createDataFile(String fileName) {
		File file = new File((dataPath + fileName).trim());
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}	

	public String getSessionIdFromFile(String fileName) {

		StringBuffer sb = new StringBuffer();
		File file = new File(dataPath + fileName);
		FileInputStream fis;
		try {
			// Each byte read becomes one char. If the file cannot be opened, the empty string is
			// returned.
			fis = new FileInputStream(file);
			int c;
			while ((c = fis.read()) != -1) {
				sb.append((char) c);
			}
			System.out.println(sb);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	public void saveSessionIdToFile(String id , String fileName) {
		// 写数据
		FileOutputStream outStream = null;
		OutputStreamWriter writer = null;

		try {
			// false truncates any existing content instead of appending to it.
			outStream = new FileOutputStream(dataPath + fileName, false);
			writer = new OutputStreamWriter(outStream, "utf-8");
			writer.write(id);
		} catch (Exception e) {
			Log.e("m", "file write error");
		} finally {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
