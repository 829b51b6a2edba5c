/*
 * A retained fragment that, while resumed, fetches the contacts waiting for a reply once a minute
 * and hands the list to its host activity. onResume starts a Timer whose task posts to the main
 * thread, where a new AsyncTask is started each time. onPause cancels the timer. The host must
 * implement UpdateContactsTaskCallbacks; onAttach sets it and onDetach clears it, so results that
 * come in while detached are dropped.
 */
package com.syrivan.skitudelibrary.BackgroundTasks;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.syrivan.skitudelibrary.FamilyAndFriends.UtilsFandF;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class UpdateContactsTask extends Fragment {

	static public interface UpdateContactsTaskCallbacks {
		public void onPreExecuteUpdateContacts();
		public void onPostExecuteUpdateContacts(ArrayList<String> arrayList);
		public void onCancelledUpdateContacts();
	}

	
	private UpdateContactsTaskCallbacks mCallbacks;
	private getUpdateContactsTask mTask;
	/**
	 * Written on the background thread and read in onPostExecute. It is never reset, so a run that
	 * is offline or fails passes on the previous run's list, or null if no run has succeeded yet.
	 */
	private ArrayList<String> ContactsWaitingList;

	public UpdateContactsTask() {
		super();
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement the callbacks
		// interface.
		mCallbacks = (UpdateContactsTaskCallbacks) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Created on the main thread in onResume, so it posts to the main looper. The AsyncTask is
		// then built and executed there rather than on the Timer's own thread.
		final Handler handler = new Handler();
		timer = new Timer();
		doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							mTask = new getUpdateContactsTask();
							mTask.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		// The first run starts at once (delay 0) and then repeats every 60000 ms, that is, every
		// 60 seconds.
		timer.schedule(doAsynchronousTask, 0 , 60000);

	}

	@Override
	public void onPause() {
		super.onPause();
		// This stops future runs and the timer's thread. An AsyncTask already executing still
		// finishes.
		doAsynchronousTask.cancel();
		timer.cancel();

	}
	/**
	 * A new timer and task are created in each onResume and cancelled in onPause.
	 */
	private TimerTask doAsynchronousTask;
	private Timer timer;

	private class getUpdateContactsTask extends
			AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			if (mCallbacks != null) {
				mCallbacks.onPreExecuteUpdateContacts();
			}

		}

		@Override
		protected Void doInBackground(Void ... voids) {

			try {
				Activity mActivity = getActivity();
				// The fragment can be detached between scheduling and this background run. In that
				// case there is no context to read preferences from, so the run does nothing.
				if (!isAdded() || mActivity == null) {
					return null;
				}
				String username = SharedPreferencesHelper.getInstance(mActivity.getApplicationContext())
						.getString("username", "");

				String sessionid = SharedPreferencesHelper.getInstance(mActivity.getApplicationContext())
						.getString("sessionid", "");
				// When offline, no request is made and ContactsWaitingList keeps its earlier
				// value.
				if (Utils
						.isInternetActive(mActivity)) {
					try {
						ContactsWaitingList = UtilsFandF
								.getWaitingContacts(username, sessionid, mActivity);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e2) {
						e2.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (mCallbacks != null) {
				mCallbacks.onCancelledUpdateContacts();
			}

		}

		@Override
		protected void onPostExecute(Void v) {

			if (mCallbacks != null) {
				mCallbacks.onPostExecuteUpdateContacts(ContactsWaitingList);
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance, with its timer and task, across configuration changes. onAttach
		// then points mCallbacks at the new activity.
		setRetainInstance(true);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

}
