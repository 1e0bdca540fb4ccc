/*
 * Coordinates location updates for registered listeners. A single shared instance keeps a list of
 * LocationRequest entries, starts the GPS provider, and for "lbs" requests also runs the LBS
 * provider on its own thread. Providers post results to LocationHandler, which records the latest
 * fix, delivers it to listeners, drops one-shot requests whose interval is -1, and saves the fix
 * to LocationCache. When the last listener is removed, updates stop and the LBS thread is
 * interrupted. Geofence calls are passed through to the LBS provider, and weather requests use the
 * most recent fix that has a non-empty ad code.
 */
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.core.LocationCache;
import com.aps.FenceRegion;

import java.util.Vector;

public class LocationController {
	/**
	 * Created lazily by getInstance and reset to null by destroyInstance after stopAll.
	 */
	static LocationController instance = null;
	/**
	 * An empty list means nothing is tracked, so removeListener shuts the providers down and
	 * updateGpsState does nothing.
	 */
	Vector<LocationRequest> listeners = null;
	private Context context;
	private LocationHandler handler = null;
	/**
	 * Collects one-shot requests during a single handleMessage pass so they are removed only after
	 * every listener has been served.
	 */
	private Vector<LocationRequest> pendingListeners = new Vector<LocationRequest>();
	GpsProvider gpsProvider = null;
	LbsProvider lbsProvider = null;
	boolean locationStarted = false;
	/**
	 * Non-null while the LBS thread runs, so requestLocation starts at most one thread until
	 * stopLbsThread clears it.
	 */
	private volatile Thread locationThread;
	boolean lbsRunning = true;
	boolean gpsEnabled = true;
	/**
	 * Overwritten by each requestLocation call and reused by updateGpsState when GPS is switched
	 * back on.
	 */
	private long minInterval = 2000;
	private float minDistance = (float) 10.0;
	long lastUpdateTime;
	long lastRequestTime;
	private AMapLocation lastLocation;
	/**
	 * Only fixes with a non-empty ad code are kept here, and requestWeather reads this field.
	 */
	private AMapLocation lastValidLocation;
	WeatherRequester weatherRequester; 

	private LocationController(Context context, LocationManager locationManager) {
		this.context = context;
		initListeners();

		// Binds the handler to the caller's looper if it has one, otherwise to the main looper, so
		// providers always have a looper thread to post to.
		if (Looper.myLooper() != null) {
			handler = new LocationHandler();
		} else {
			handler = new LocationHandler(context.getMainLooper());
		}

		gpsProvider = new GpsProvider(context, locationManager, handler, this);
		lbsProvider = new LbsProvider(context, handler, this);

		setLocationStarted(false);

		lbsRunning = true;
		gpsEnabled = true;

		weatherRequester = new WeatherRequester(this, context);

	}

	/**
	 * Later calls return the existing instance and ignore their arguments.
	 */
	public static synchronized LocationController getInstance(Context context,
			LocationManager locationManager) {
		if (instance == null) {
			instance = new LocationController(context, locationManager);
		}
		return instance;
	}

	/**
	 * 初始化 listeners 列表
	 */
	private void initListeners() {
		listeners = new Vector<LocationRequest>();

	}

	/**
	 * 添加geo地理围栏监听
	 * 
	 * @param latitude
	 *            围栏的纬度
	 * @param longitude
	 *            围栏的经度
	 * @param radius
	 *            围栏半径
	 * @param expiration
	 *            有效时间
	 * @param intent
	 *            当触发围栏事件后所发送的intent
	 */
	void addGeoFence(double latitude, double longitude, float radius,
			long expiration, PendingIntent intent) {
		FenceRegion region = new FenceRegion();
		region.latitude = latitude;
		region.longitude = longitude;
		region.radius = radius;
		region.setExpiration(expiration);
		lbsProvider.addFence(region, intent);
	}

	/**
	 * 移除geo地理围栏监听
	 * 
	 * @param latitude
	 *            围栏的纬度
	 * @param longitude
	 *            围栏的经度
	 * @param radius
	 *            围栏半径
	 * @param expiration
	 *            有效时间
	 * @param intent
	 *            当触发围栏事件后所发送的intent
	 */
	void removeGeoFence(double latitude, double longitude, float radius,
			long expiration, PendingIntent intent) {
		FenceRegion region = new FenceRegion();
		region.latitude = latitude;
		region.longitude = longitude;
		region.radius = radius;
		region.setExpiration(expiration);
		lbsProvider.removeFence(region, intent);
	}

	/**
	 * 添加geo地理围栏监听
	 * 
	 * @param intent
	 *            当触发围栏事件后所发送的intent
	 */
	void addIntentListener(PendingIntent intent) {
		lbsProvider.addFenceIntent(intent);
	}

	void removeIntentListener(PendingIntent intent) {
		lbsProvider.removeFenceIntent(intent);
	}

	AMapLocation getLastKnownLocation() {
		// Before this instance has received a fix, it falls back to the one saved on disk by
		// handleMessage.
		if (lastLocation == null) {
			return LocationCache.load(context);
		} else {
			return lastLocation;
		}
	}

	/**
	 * 请求定位
	 */
	void requestLocation(long minInterval, float minDistance,
			AMapLocationListener listener, String provider, boolean isOnce) {
		// These are stored before the null check, so even a call with a null listener changes what
		// updateGpsState will request.
		this.minInterval = minInterval;
		this.minDistance = minDistance;
		if (listener == null) {
			// 如果没传listener
			return;
		}

		LocationRequest locationRequest = new LocationRequest(minInterval,
				minDistance, listener, provider, isOnce);
		// Duplicate detection depends on LocationRequest's equals.
		if (!listeners.contains(locationRequest)) {
			listeners.add(locationRequest);
		}

		// Any other provider string registers the request but starts no updates.
		if ("gps".equals(provider)) {
			// gps定位
			gpsProvider.requestUpdates(minInterval, minDistance);
		} else if ("lbs".equals(provider)) {
			// network 定位
			if (gpsEnabled) {
				// gps开关打开时同时请求gps定位
				gpsProvider.requestUpdates(minInterval, minDistance);
			}

			lbsProvider.setInterval(minInterval);
			setLbsRunning(true);
			// A later "lbs" request only updates the interval and keeps the running thread.
			if (locationThread == null) {
				lbsProvider.setRunning(true);
				locationThread = new Thread(lbsProvider);
				locationThread.start();

			}

		}

	}

	private void setLbsRunning(boolean b) {
		lbsRunning = b;

	}

	void removeListener(AMapLocationListener listener) {
		// 清理传进来的监听
		int size = listeners == null ? 0 : listeners.size();

		for (int i = 0; i < size; i++) {
			LocationRequest request = listeners.get(i);
			if (request != null) {
				// Requests with a null listener are removed on every call.
				if (request.listener == null || listener.equals(request.listener)) {
					listeners.remove(request);
					// Decrementing i and size makes the loop check the element that shifted into
					// the freed slot. For example, removing index 1 of 3 moves the old index 2 to
					// 1; i becomes 0 and is then incremented back to 1.
					size--;
					i--;
				}

			} else {
				listeners.remove(i);
				size--;
				i--;
			}

		}

		// Once no listeners remain, both providers are stopped.
		if (listeners == null || listeners.size() == 0) {
			// 数组里的没有之后
			setLocationStarted(false);
			setLbsRunning(false);
			stopLbsThread();
			if (gpsProvider != null) {
				gpsProvider.removeUpdates();
			}

		}

	}

	void stopLbsThread() {
		if (lbsProvider != null) {
			lbsProvider.setRunning(false);
		}

		if (locationThread != null) {
			// The runnable is flagged to stop and the thread is interrupted. The field is cleared
			// so the next "lbs" request starts a new thread.
			locationThread.interrupt();
			locationThread = null;
		}

	}

	void updateGpsState(boolean flag) {
		setGpsEnabled(flag);
		int i = listeners == null ? 0 : listeners.size();

		// With no listeners, only the flag is stored, and it applies at the next requestLocation.
		if (i <= 0) {
			//no listener
			return;
		}

		if (!flag) {
			// remove gps listener
			gpsProvider.removeUpdates();
		} else {
			// Removing before requesting re-registers GPS with the current minInterval and
			// minDistance.
			gpsProvider.removeUpdates();
			gpsProvider.requestUpdates(minInterval, minDistance);
		}

	}

	private void setGpsEnabled(boolean flag) {
		this.gpsEnabled = flag;
	}

	class LocationHandler extends Handler {

		public LocationHandler(Looper looper) {
			super(looper);
		}

		public LocationHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg == null) {
					return;
				}
				// Only messages with what 100 are handled.
				if (msg.what != 100) {
					return;
				}

				if (listeners == null) {
					return;
				}

				try {
					lastLocation = (AMapLocation) msg.obj;
					if (lastLocation != null && lastLocation.getAdCode() != null) {
						if(lastLocation.getAdCode().length() > 0) {
							lastValidLocation = lastLocation;
						} 
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				

				// Iterates over a copy so that callbacks which add or remove listeners do not
				// disturb the loop.
				for (LocationRequest mListener : new Vector<LocationRequest>(listeners)) {
					if (mListener.listener != null) {
						AMapLocation mLocation = (AMapLocation) msg.obj;
						// One-shot requests receive every result, including errors. Other requests
						// receive only results whose error code is 0.
						if (mListener.isOnce || mLocation.getAMapException().getErrorCode() == 0) {
							try {
								mListener.listener.onLocationChanged(mLocation);
							} catch (Throwable t) {
								//异常情况
							}
						}
					}
					if (mListener.isOnce && (mListener.interval == -1)) {
						if(pendingListeners != null) {
							pendingListeners.add(mListener);
						}
						
					}

				}

				if (pendingListeners != null && pendingListeners.size() > 0) {
					for (int j = 0; j < pendingListeners.size(); j++) {
						// Removal is by listener, so other requests sharing it go too. If the list
						// empties, all updates stop.
						removeListener(pendingListeners.get(j).listener);
					}

					pendingListeners.clear();
				}
				 
				if (lastLocation != null) {
					// Persisted so that getLastKnownLocation can return it from a later instance.
					LocationCache.save(context, lastLocation);
				}
				
				return;

			} catch (Throwable throwable) {

				//异常情况
			}
		}

	}

	static synchronized void destroyInstance() {
		if (instance != null) {
			// Stops the providers before the reference is dropped, so the next getInstance builds
			// fresh ones.
			instance.stopAll();
		}
		instance = null;

	}

	void stopAll() {
		if (gpsProvider != null) {
			gpsProvider.removeUpdates();
			gpsProvider.destroy();
			gpsProvider = null;
		}

		if (lbsProvider != null) {
			lbsProvider.destroy();
		}

		// 清理数据
		if (listeners != null) {
			listeners.clear();
		}
		setLocationStarted(false);

	}

	void setLocationStarted(boolean flag) {
		locationStarted = flag;
	}

	/**
	 * 请求天气信息
	 */
	void requestWeather(final int liveResult,
			final AMapLocalWeatherListener localWeatherListener) {
		try {
			// Each call starts a new thread. lastValidLocation is read when the thread runs and is
			// null until some fix with an ad code has arrived.
			Thread worker = new Thread() {
				@Override
				public void run() {
					weatherRequester.fetchWeather(liveResult, localWeatherListener, lastValidLocation);
				}
			};
			worker.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
