package com.quarozo.queen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalvedex.sdk.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game here, with Robolectric as its host: the stand-in server runs, the device gets
 * its facts (an IMEI; the network is up), and Queen is launched as Android's launcher would
 * launch it. Prints the desktop-shortcut broadcast and the notice that lands in wxMessage.
 * Run: mvn -q test -Dtest=StartQueen
 */
@RunWith(RobolectricTestRunner.class)
public class StartQueen {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Queen.class);
		Queen queen = Robolectric.buildActivity(Queen.class, launch).create().start().resume().get();
		for (int i = 0; i < 100 && queen.wxMessage.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			if (!"com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
				continue;
			}
			Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			System.out.println("broadcast: " + broadcast.getAction()
					+ " name=" + broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)
					+ " icon=" + broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)
					+ " intent=" + (target == null ? null : target.toUri(0)));
		}
		System.out.println("notice (wxMessage): " + queen.wxMessage);
	}
}
