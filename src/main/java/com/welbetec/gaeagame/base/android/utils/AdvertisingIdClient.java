/*
 * Binds to the identifier service of Google Play services with an explicit intent and waits on a
 * one-slot queue for the binder that the connection callback delivers. It then makes two raw
 * Binder calls on it, one reading the id string and one reading the limit-tracking flag. The
 * caller's thread blocks for up to ten seconds, and the service is unbound once both reads finish
 * or fail.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id by binding to the Play services identifier service, with no
 * Play services library. Throws where that service is absent.
 */
public class AdvertisingIdClient {
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static final class AdInfo {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	/**
	 * Blocks until the service answers, so it must not run on the main thread.
	 */
	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// ServiceConnection callbacks arrive on the main thread, so waiting there would block the
		// very callback that supplies the binder.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		// Checking resolveService first turns a device without Play services into an IOException
		// instead of a failed bind.
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			throw new IOException("Google Play services not available");
		}
		AdvertisingConnection connection = new AdvertisingConnection();
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play connection failed");
		}
		try {
			IBinder binder = connection.binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("Google Play services did not answer");
			}
			return new AdInfo(getId(binder), isLimitAdTrackingEnabled(binder));
		} finally {
			// Unbinding in finally also releases the service after a timeout or a failed remote
			// call.
			context.unbindService(connection);
		}
	}

	private static String getId(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_DESCRIPTOR);
			binder.transact(1, data, reply, 0);
			// readException rethrows any exception the service wrote into the reply, before the
			// result is read.
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	private static boolean isLimitAdTrackingEnabled(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_DESCRIPTOR);
			data.writeInt(1);
			binder.transact(2, data, reply, 0);
			reply.readException();
			// The flag comes back as an int; any nonzero value is true.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	private static final class AdvertisingConnection implements ServiceConnection {
		/**
		 * With a capacity of one, the first binder is kept and offer drops any later one without
		 * blocking the callback.
		 */
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binders.offer(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
