/*
 * Provides a process-wide publish/subscribe hub. Callers register NotificationRunnable callbacks
 * under a notification name, and postNotification runs every callback registered under that name,
 * in registration order, passing each the same JSONObject. One lazily created instance holds a map
 * from name to callback list. Every method is synchronized on that instance, so callbacks run on
 * the posting thread while the lock is held.
 */
package com.syrivan.skitudelibrary.Utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class NotificationCenter {
	private static NotificationCenter _instance;
	private HashMap<String, ArrayList<NotificationRunnable>> registredObjects;
	public static String NOTIFICATION_TRACK_UPLOAD = "NOTIFICATION_TRACK_UPLOAD";
	public static String NOTIFICATION_TRACK_SAVED_LOCAL = "NOTIFICATION_TRACK_SAVED_LOCAL";
    public static String NOTIFICATION_IMAGE_UPLOAD = "NOTIFICATION_IMAGE_UPLOAD";
    public static String NOTIFICATION_IMAGE_SAVED_LOCAL = "NOTIFICATION_IMAGE_SAVED_LOCAL";

	private NotificationCenter(){
		registredObjects = new HashMap<String, ArrayList<NotificationRunnable>>();
	}

	/**
	 * Creates the instance on the first call; synchronized so two threads cannot each create one.
	 */
	public static synchronized NotificationCenter defaultCenter(){
		if(_instance == null){
			_instance = new NotificationCenter();
		}
		
		return _instance;
	}

	/**
	 * Duplicates are kept: adding the same callback twice makes it run twice per post.
	 */
	public synchronized void addObserver(String notitication, NotificationRunnable r){
		ArrayList<NotificationRunnable> list = registredObjects.get(notitication);
		
		if(list == null){
			list = new ArrayList<NotificationRunnable>();
			registredObjects.put(notitication, list);
		}
		
		list.add(r);
	}
	
	/**
	 * ArrayList.remove drops only the first matching entry, so a callback added twice needs two
	 * removals. Unknown names are ignored.
	 */
	public synchronized void removeObserver(String notitication, NotificationRunnable r){
		ArrayList<NotificationRunnable> list = registredObjects.get(notitication);
		
		if(list != null){
			list.remove(r);
		}
	}
	
	/**
	 * Removes one occurrence of the callback from every name's list. Lists left empty stay in the
	 * map.
	 */
	public synchronized void removeObserver(NotificationRunnable r){
		Iterator<String> it = registredObjects.keySet().iterator();
		ArrayList<NotificationRunnable> list;
		
		while(it.hasNext()){
			list = registredObjects.get(it.next());
			
			if(list != null){
				list.remove(r);
			}
		}
	}

	public synchronized void postNotification(String notitication, JSONObject notification){
		ArrayList<NotificationRunnable> list = registredObjects.get(notitication);

		if(list != null){
			for(NotificationRunnable runnable : list){
                // Each callback's exception is caught and logged so the remaining callbacks still
                // run.
                try {
                    runnable.run(notification);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Photos", "PostNotificationException: " + e);
                }
			}
		}
	}

	public interface NotificationRunnable{
		public void run(JSONObject notification);
	}
}
