/*
 * Broadcast receiver built with the player activity and registered in its onStart for the ringtone
 * service's success and error actions; onReceive compares the incoming action with those two.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio112394SetRingtoneReceiver extends BroadcastReceiver {
	final Audio112394 activity;
	
    public Audio112394SetRingtoneReceiver(Audio112394 audio112394) {
			super();
			activity = audio112394;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.braneno.bus.telolet.om.mania.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
