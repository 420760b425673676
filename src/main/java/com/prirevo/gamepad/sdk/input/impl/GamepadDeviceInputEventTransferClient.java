/*
 * Binds to a separate gamepad service and passes its button, axis and state callbacks on to one
 * listener. It also offers force-feedback calls, which do nothing while no service is bound. When
 * the connection comes up, the client switches to REMOTE mode, registers its stub again with the
 * current activity state, adds gamepads the service already knows to the manager, and reports this
 * app's package name. When the connection drops, it falls back to LOCAL and starts a thread that
 * rebinds once the service process is seen running. exit stops that retry, unregisters, unbinds
 * and releases the context and manager.
 */
package com.prirevo.gamepad.sdk.input.impl;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.prirevo.gamepad.sdk.constant.ActivityState;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.ServiceMode;
import com.prirevo.gamepad.sdk.input.GamepadDeviceInputListener;
import com.prirevo.gamepad.sdk.input.IGamepadInputEventTransferService;
import com.prirevo.gamepad.sdk.input.IGamepadInputListener;
import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.ButtonInputEvent;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

import java.util.List;

class GamepadDeviceInputEventTransferClient {
	final String TAG = GamepadDeviceInputEventTransferClient.class.getName();
	IGamepadInputEventTransferService mService = null;
	ServiceConnection mServiceConnection = null;
	/**
	 * One stub instance lives for the client's whole life, so unregisterListener removes the same
	 * binder that registerListener added.
	 */
	final IGamepadInputListener.Stub mListenerStub = new IGamepadInputListenerStub();
	GamepadDeviceInputListener mListener = null;
	Handler mHandler = null;
	ServiceConnectionRetryRunnable mRetryRunnable = null;
	boolean isRegistered = false;
	Handler mRetryHandler = null;
	/**
	 * This value is sent with each register and unregister call; pause and resume only change the
	 * field and do not re-register.
	 */
	ActivityState mActivityState = ActivityState.PAUSE;
	Context mContext = null;
	Object locker = new Object();
	boolean mIsConnected = false;
	ServiceMode mServiceMode = ServiceMode.LOCAL;
	GamepadDeviceManagerImpl mManager = null;
	
	GamepadDeviceInputEventTransferClient(Context context,GamepadDeviceManagerImpl manager) {
		this.mContext = context;
		this.mManager = manager;
		mServiceConnection = new GamepadInputEventTransferConnection();
	}

	void setListener(GamepadDeviceInputListener listener, Handler handler) {
		// Unregistering first means the service holds the stub at most once. With a null listener,
		// registerListener does nothing, so this call only unregisters.
		unregisterListener();
		mListener = listener;
		mHandler = handler;
		registerListener();
	}

	void init(){
		bindService();
	}
	
	void bindService(){
		// The lock stops binds started by init and by the retry loop from interleaving.
		synchronized (locker) {
			if (mContext != null) {
				Intent intent = new Intent(IGamepadInputEventTransferService.class.getName());
				intent.setPackage("com.prirevo.gamepad");
				// Starting the service as well as binding to it keeps the service running after
				// this client unbinds.
				mContext.startService(intent);
				mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

				ServiceConnectChooserRunnable chooser = new ServiceConnectChooserRunnable();
				mRetryHandler = new Handler(mContext.getMainLooper());
				// The chooser runs on the calling thread and blocks it for up to 20 ms.
				chooser.run();
			}
		}
	}
	
	void pause() {
		mActivityState = ActivityState.PAUSE;
	}

	void resume() {
		mActivityState = ActivityState.RESUME;
	}

	void exit() {
		// The retry is stopped first so that it cannot rebind after the client has been torn down.
		if (mRetryRunnable != null) {
			mRetryRunnable.stop();
			mRetryRunnable = null;
		}
		// This runs while mService is still set, so the stub is removed from the service before
		// unbinding.
		this.setListener(null, null);
		if (mContext != null) {
			mContext.unbindService(mServiceConnection);
		}
		mContext = null;
		mManager = null;
		mRetryHandler = null;
	}
	
	void registerListener() {
		if (mListener != null) {
			try {
				if (mService != null) {
					mService.registerListener(mListenerStub, mActivityState.getValue());
				}
			} catch (RemoteException e) {

			}
		}
	}

	void unregisterListener() {
		if (mService != null) {
			try {
				mService.unregisterListener(mListenerStub, mActivityState.getValue());
			} catch (RemoteException e) {
			}
		}
	}

	class GamepadInputEventTransferConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The retry loop may bind more than once, so repeated connect callbacks are ignored
			// while already connected.
			if (!mIsConnected) {
				mIsConnected = true;
				mService = IGamepadInputEventTransferService.Stub.asInterface(service);
				mServiceMode = ServiceMode.REMOTE;
				unregisterListener();
				registerListener();
				Log.i(TAG, "Gamepad input event transfer service connected");
				//get exist state event from service side
				addExistGamepadDiscoveryByServiceSide();
				//transfer connect state to service side
				transConnectedStateToService(mContext.getPackageName());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mIsConnected) {
				mService = null;
				mIsConnected = false;
				mServiceMode = ServiceMode.LOCAL;
				// Each disconnect starts a new retry thread, which keeps going until a connect
				// callback sets mIsConnected.
				mRetryRunnable = new ServiceConnectionRetryRunnable();
				Thread t = new Thread(mRetryRunnable);
				t.start();
				Log.i(TAG, "Gamepad input event transfer service disconnected");
			}
		}
	}
	
	public ServiceMode getServiceMode(){
		return this.mServiceMode;
	}
	
	public void forceFeedbackCancel(int id) {
		try {
			if (mService != null)
				mService.forceFeedbackCancel(id);
		} catch (RemoteException e) {
		}
	}
	
	
	public boolean canFeedback(int id) {
		try {
			// No service, or a failed remote call, reports no feedback support.
			return mService != null && mService.canFeedback(id);
		} catch (RemoteException e) {
		}
		return false;
	}
	
	public void forceFeedbackWithPattern(int id, long[] pattern, int[] leftStrength, int[] rightStrength, int repeat) {
		try {
			if (mService != null)
				mService.forceFeedbackWithPattern(id, pattern, leftStrength, rightStrength, repeat);
		} catch (RemoteException e) {
		}
	}
	
	public void transConnectedStateToService(String pkgName){
		try {
			mService.onConnected(pkgName);
		} catch (RemoteException e) {
		}
	}
	
	public void forceFeedback(int id, int leftStrength, int rightStrength, long milliseconds) {
		try {
			if (mService != null)
				mService.forceFeedback(id, leftStrength, rightStrength, milliseconds);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Callbacks arrive on binder threads. If a Handler is set, each event is posted to that
	 * Handler's thread; otherwise the listener runs directly on the binder thread.
	 */
	class IGamepadInputListenerStub extends IGamepadInputListener.Stub {

		@Override
		public void onButtonInputEvent(ButtonInputEvent event) throws RemoteException {
			if (mListener != null) {
				Runnable r = new ButtonRunnable(event);
				if (mHandler != null) {
					mHandler.post(r);
				} else {
					r.run();
				}
			}
		}

		@Override
		public void onAxisInputEvent(AxisInputEvent event) throws RemoteException {
			if (mListener != null) {
				Runnable r = new AxisRunnable(event);
				if (mHandler != null) {
					mHandler.post(r);
				} else {
					r.run();
				}
			}
		}

		@Override
		public void onStateInputEvent(StateInputEvent event) throws RemoteException {
			if (mListener != null) {
				Runnable r = new StateRunnable(event);
				if (mHandler != null) {
					mHandler.post(r);
				} else {
					r.run();
				}
			}
		}

	}

	class ButtonRunnable implements Runnable {

		final ButtonInputEvent mEvent;

		public ButtonRunnable(ButtonInputEvent event) {
			super();
			mEvent = event;
		}

		@Override
		public void run() {
			// The listener is checked again here because setListener may clear it between posting
			// and running.
			if (mListener != null)
				mListener.onButtonInputEvent(mEvent);
		}

	}

	class StateRunnable implements Runnable {

		final StateInputEvent mEvent;

		public StateRunnable(StateInputEvent event) {
			super();
			mEvent = event;
		}

		@Override
		public void run() {
			if (mListener != null)
				mListener.onStateInputEvent(mEvent);
		}

	}

	class AxisRunnable implements Runnable {

		final AxisInputEvent mEvent;

		public AxisRunnable(AxisInputEvent event) {
			super();
			mEvent = event;
		}

		@Override
		public void run() {
			if (mListener != null)
				mListener.onAxisInputEvent(mEvent);
		}
	}

	class ServiceConnectionRetryRunnable implements Runnable {
		/**
		 * The field is volatile so that a stop() from another thread is seen by the loop.
		 */
		private volatile boolean isStop = false;
		String SERVICE_PROCESS_NAME = "com.prirevo.gamepad.service.StartService";

		public void stop() {
			isStop = true;
		}

		@Override
		public void run() {
			Log.i(TAG, "Retry to connect the gamepad input event transfer service.");
			// Each pass posts a process check to the main looper and then sleeps 2000 ms. The loop
			// ends on stop, on connection, or when the thread is interrupted.
			while (!isStop && !mIsConnected) {
				try {
					mRetryHandler.post(new Runnable() {

						@Override
						public void run() {
							if(mContext != null){
								ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
								List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
								for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
									String processName = appProcess.processName;
									// It rebinds only when a running process name matches exactly.
									if (processName.equals(SERVICE_PROCESS_NAME)) {
										bindService();
										break;
									}
								}
							}
						}
					});

					Thread.sleep(2000);
				} catch (InterruptedException e) {
					isStop = true;
				}
			}
		}

	}

	class ServiceConnectChooserRunnable implements Runnable {
		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			long waitTime = 20;// 毫秒
			// Polls every 1 ms for at most 20 ms of wall-clock time, then records the mode based
			// on whether the connection has come up.
			while (!mIsConnected && (System.currentTimeMillis() - startTime) < waitTime) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}

			if (!mIsConnected) {
				mServiceMode = ServiceMode.LOCAL;
			} else {
				mServiceMode = ServiceMode.REMOTE;
			}
			Log.i(TAG, "Run in mode:" + mServiceMode);
		}

	}
	
	/**
	 * Any exception is swallowed. Entries missing an id, name or type are skipped, and each
	 * gamepad is added with input device id 0.
	 */
	void addExistGamepadDiscoveryByServiceSide() {
		try {
			StateInputEvent[] existStateEvent = mService.getExistStateEventAtFirst();
			if (existStateEvent != null && existStateEvent.length > 0) {
				for (StateInputEvent e : existStateEvent) {
					String devId = e.getDeviceId();
					String name = e.getDeviceName();
					GamepadDeviceType type = e.getDeviceType();
					Log.i(TAG, "Gamepad request from service side id=" + devId + ", name=" + name +",type="+type);
					if (devId != null && name != null && type != null) {
						mManager.addGamepad(devId, 0, name,type);
					}
				}
			}
		} catch (Exception e) {

		}	
	}
}
