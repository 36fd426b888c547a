package com.quarozo.queen;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
