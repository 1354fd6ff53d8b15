/*
 * Binds to the service named by an Intent and hands its IBinder back synchronously to the calling
 * thread. getIBinder starts the bind and waits on a one-slot array that the connection callback
 * fills and notifies. The callback unbinds at once, so no binding stays open. The slot is read and
 * cleared under the same lock, so each call starts empty. A missing binder ends in unbinding and a
 * BindServiceFailedException.
 */
package com.xy.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class AidlUtil {
	public static final String ACTION_PLAYER = "com.dordador.action.PlayerInfo";
	public static final String ACTION_CONN = "dordador.intent.action.CONNECTION_INFO";
	public static final String ACTION_CARD_SYSTEM = "com.dordador.joey.aidlset.SettingsService";
	static int rate = 200;
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				ctx.unbindService(this);
				synchronized (container) {
					container[0] = service;
					container.notify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Intent intent;
	private Context ctx;
	private IBinder[] container = new IBinder[1];
	private int timeout;

	public AidlUtil(Context ctx, Intent intent, int timeout) {
		this.ctx = ctx;
		this.intent = intent;
		this.timeout = timeout;
	}

	public AidlUtil(Context ctx, Intent intent) {
		this(ctx, intent, 3000);
	}

	public IBinder getIBinder() throws BindServiceFailedException {
		boolean bindFlag = ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		IBinder iBinder = null;
		if (bindFlag) {
			synchronized (container) {
				if (container[0] == null) {
					try {
						// Waits up to timeout milliseconds (3000 by default), and a timeout of 0
						// waits without limit. Connection callbacks arrive on the main thread, so
						// calling this from there blocks delivery until the wait ends.
						container.wait(timeout);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				iBinder = container[0];
				container[0] = null;
			}
			if (iBinder == null) {
				ctx.unbindService(conn);
			}
		}
		if (iBinder == null) {
			throw new BindServiceFailedException(intent.getAction());
		}
		return iBinder;
	}
}
