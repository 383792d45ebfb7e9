/*
 * Relays JPush custom messages into the app only while MainActivity.isForeground is set, copying
 * the message and extras strings into a new broadcast; other messages are dropped.
 */
package com.fenrora.ou.fenrora_moke.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.fenrora.ou.fenrora_moke.activity.MainActivity;

/**
 * 接收JPush的自定义消息, 主页在前台时转给MainActivity.MessageReceiver刷新
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && MainActivity.isForeground) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			// setPackage limits delivery to receivers in this app.
			msgIntent.setPackage(context.getPackageName());
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		}
	}
}
