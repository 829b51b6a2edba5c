package com.syrivan.skitudelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Fragment amb algunes funcions base I Variables Globals
 *
 */
public class BratadexFragment extends Fragment {
	
	/** Activity */
	protected Activity activity;
	/** Context */
	protected Context context;
    /** Resource */
    protected Resources res;

	private long lastBackPressTime = 0;
	/**
	 * Compared against millisecond times, so a throttled message is not repeated within 40 seconds
	 * of its last showing.
	 */
	protected static final int LIMIT_NETWORK_SPEED = 40000;
	/**
	 * Compared against second times, so 86400 is 24 hours.
	 */
	protected static final int LIMIT_OUTDATED_DATA = 86400;
	
	ActionBar actionBar;
	
	protected boolean checkOutdatedData = false;
	protected boolean checkConnectionQuality = false;
    /**
     * Fragment manager l'utilitzem per fer el replace de fragment
     * */
    protected FragmentManager mainFM;
    
    protected boolean isFragmentActive = false;


	/**
	 * Subclasses must set checkOutdatedData and checkConnectionQuality before this runs, for
	 * example in a field initializer, because they are only read here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed for onOptionsItemSelected
	    setHasOptionsMenu(true);
	    activity = getActivity();
		context = activity.getApplicationContext();
		// Throws ClassCastException unless the host is an AppCompatActivity.
		actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        res = getResources();

		mainFM = activity.getFragmentManager();

		// Reset custom action bar
		if (savedInstanceState == null && Globalvariables.isResetActionBarIcon()){
			// Runs only on a fresh creation; after a state restore the action bar is left as it
			// is.
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		
		/** check DB state */
		if(checkOutdatedData) {
			DataBaseHelperBratadexRTDATA dbHelper = DataBaseHelperBratadexRTDATA.getInstance(activity);
			// Without the Metadata table the missing-data alert is shown and the age check is
			// skipped.
			boolean metadataExists = dbHelper.existTableInRTDATA("Metadata");
			
			if (!metadataExists) {
				showAlertDialog(getString(R.string.LAB_ATTENTION), getString(R.string.LAB_DATA_MISSING));
			} else {
				// Get current time
			    long unixTime = System.currentTimeMillis() / 1000;
			    long lastUpdate = Globalvariables.getLastRtdataUpdate();
			    
			    // Both values are in seconds. An update made 90000 seconds ago triggers the
			    // outdated alert, and one made 80000 seconds ago does not.
			    if (unixTime - lastUpdate >= LIMIT_OUTDATED_DATA) {
			    	showAlertDialog(getString(R.string.LAB_ATTENTION), getString(R.string.LAB_DATA_OUTDATED));
			    }
			}
		}
		
		/** check connection state */
		if(checkConnectionQuality) {
			if(Globalvariables.getConnectionQuality() == Globalvariables.ConnectionQuality.BAD) {
			}
		}
		
	}	
	
	
	/**
	 * Mostra una alerta amb el missatge per popup (Metode de utilitat).
	 * @param message
	 */
	protected void showBadConnectionAlertToast(String message) {
		// Throttling is keyed by message text only. For example, a message shown at t is ignored
		// at t+30000 and shown again at t+41000.
		HashMap<String, Long> alertMessageQueue = Globalvariables.getAlertMessageQueue();
		long unixTime = System.currentTimeMillis();

		if (alertMessageQueue.containsKey(message)) {
			long value = alertMessageQueue.get(message);

			if (unixTime - value > LIMIT_NETWORK_SPEED) {
				// message has been shown longer than LIMIT_NETWORK_SPEED ago, so display it again
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				// if it exists, update its value
				alertMessageQueue.put(message, unixTime);
			}
			
		} else {
			// if it's a new message, store its value and display it
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			alertMessageQueue.put(message, unixTime);
		}
	}

    /**
     * Mostra una alerta amb el missatge pantalla (Metode de utilitat).
     * @param title
     * @param message
     */
    protected void showAlertDialog(String title, String message) {
    	// Same throttle as the toast variant. The title is not part of the key, so the same
    	// message under another title is still suppressed.
    	HashMap<String, Long> alertMessageQueue = Globalvariables.getAlertMessageQueue();
		long unixTime = System.currentTimeMillis();

		if (alertMessageQueue.containsKey(message)) {
			long value = alertMessageQueue.get(message);

			if (unixTime - value > LIMIT_NETWORK_SPEED) {
				// message has been shown longer than LIMIT_NETWORK_SPEED ago, so display it again
				showDialog(title, message);
				// if it exists, update its value
				alertMessageQueue.put(message, unixTime);
			}
			
		} else {
			// if it's a new message, store its value and display it
			showDialog(title, message);
			alertMessageQueue.put(message, unixTime);
		}
	}

	/**
	 * Executa l'app de google navigator amb una latitud i longitud (Metode de utilitat).
	 * @param Lat
	 * @param Lon
	 */
	public void startHowToGet(double Lat , double Lon){			
		// Uses Double's string form, so 42.5 and 1.25 give "42.5,1.25".
		String geo_data = Lat + "," + Lon;
		Utils.openGoogleNavigator(activity, geo_data);
	}
	

	public void showDialog(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Not cancelable, so only the OK button dismisses it.
		dialog.setCancelable(false);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        
        dialog.show();
		
	}

	@Override
	public void onStart(){
		super.onStart();
		// True only between onStart and onStop.
		isFragmentActive = true;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		isFragmentActive = false;
	}
	
	@Override
	public void onResume() {  
		super.onResume();
	    Activity hostActivity = getActivity();
	    
	    if(hostActivity != null) {
	    	// These tags must match the ones used when those fragments are added; every other
	    	// screen is locked to portrait.
	    	if (getFragmentManager().findFragmentByTag("fragmentWebcams") == null &&
	    			getFragmentManager().findFragmentByTag("fragmentStaticMapOnline") == null) {
	    		hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //lock portrait
	    	} else {
	    		hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); //allow rotation
	    	}
	    }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		setHasOptionsMenu(true);
	}
	
	/**
	 * Borra tota la pila del back stack.
	 */
	public void clearBackStack() {
		//borrar pila del back button
		final FragmentManager manager = activity.getFragmentManager();
		// No-op on an empty stack. Popping the first entry inclusively removes every entry, and
		// the pop is asynchronous.
		if(manager.getBackStackEntryCount() > 0){
		    FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
		    manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**
	 * Borra la pila del back stack a partir d'una posició.
	 * @param position
	 */
	public void clearBackStackAtPosition(int position) {
		//borrar pila del back button
		final FragmentManager manager = activity.getFragmentManager();
		if(manager.getBackStackEntryCount() > 0){
		    // position must be below getBackStackEntryCount(). That entry and every entry above it
		    // are popped.
		    FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(position);
		    manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**
	 * Treu del back stack el fragment actiu.
	 */
	public void popBackStack() {
		FragmentManager fm = activity.getFragmentManager();
		fm.popBackStack();
	}
	
	/**
	 * Metode que controla el métode back pressed d'un fragment.<br>
	 * Del back stack treu el fragment actiu i visualiza el anterior.<br>
	 * Sortida de l'aplicació.
	 * @return
	 */
	public boolean customOnBackPressed() {
		FragmentManager fm;

        Toast toast = Toast.makeText(activity, R.string.toastExit, Toast.LENGTH_SHORT);

        // A second back press within 4000 ms of the exit toast returns false so the caller can
        // exit. For example, a toast at t means a press at t+3000 returns false and a press at
        // t+5000 shows the toast again.
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            fm = activity.getFragmentManager();
            // Only an empty back stack arms the exit timer. Pops never update lastBackPressTime,
            // so they are never throttled.
            if (fm.getBackStackEntryCount() == 0) {
                toast.show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
            	if(toast!=null) {
                    toast.cancel();
                }
            	
                fm.popBackStack();
            }
        } else {
        	if(toast!=null) {
                toast.cancel();
            }
            
            return false;
        }

        return true;
	}
	
	/**
	 * Bloquejar el comportament del back button.
	 * @return
	 */
	public boolean blockedBackButtonBehavior() {
		return true;
	}
	
	public void onBackPressed() {
		
	};

	
	/**
	 * Navega del fragment actual a la pantalla inicial de l'aplicació.
	 */
	public boolean goToFirstScreen(){
		Fragment fragment = null;
		FragmentManager fm = activity.getFragmentManager();
		// The first-screen value is both the fragment class name and the tag suffix, so an
		// existing instance tagged "fragment" plus that name is reused.
		fragment = fm.findFragmentByTag("fragment" + Globalvariables.getFirst_screen());
		if(fragment == null) {
			fragment = Fragment.instantiate(activity, Globalvariables.getFirst_screen());
		}
		FragmentTransaction ft = fm.beginTransaction();
		// The replace is not added to the back stack, so back does not return to the previous
		// screen.
		ft.replace(R.id.main_container, fragment, "fragment" + Globalvariables.getFirst_screen());
		ft.commit();
		return true;
	}


	 /**
    * Funcio per mostrar un missatge preguntant si es vol activar el gps
    */
    protected void showLocationDialog(){
    	 AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    	 
           dialog.setTitle(R.string.AlertGPS_NETWORKTitle);
           dialog.setMessage(R.string.LAB_LOCATION_REQUEST);
           dialog.setCancelable(false);

           dialog.setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		    	Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    	activity.startActivity(i); 
		        dialog.cancel();
			}
           });
           dialog.setNegativeButton(R.string.LAB_CANCEL,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
           });
           dialog.show();
     }
    

    /**
     * Funció per mostrar un missatge preguntant si es vol activar el GPS
     */
    protected void showGpsDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(R.string.AlertGPSTitle);
        dialog.setMessage(R.string.LAB_ALERT_GPS_ANDROID);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);

                dialog.cancel();
            }
        });
        dialog.setNegativeButton(R.string.LAB_CANCEL,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialog.show();
    }

    /**
     * Recarrega les dades d'una zona; les subclasses la poden sobreescriure.
     */
    public void reloadData(int idZone){
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Envia a Analytics el nom de la pantalla.
	 * @param screenName
	 */
	protected void sendScreenNameToAnalytics(String screenName) {
		// Get tracker.
		Tracker t = ((BratadexApplication) activity.getApplication()).getTracker();
		// Set screen name.
		// Where path is a String representing the screen name.
		t.setScreenName(screenName);
		// Send a screen view.
		String nameResort = SharedPreferencesHelper.getInstance(context).getString("nameResort", "-");
        String lang = Utils.getLang(activity);
		// Custom dimension 1 is the resort name, or "-" when none is stored, and 2 is the
		// language. The screen name set above stays on the tracker for later hits, events
		// included.
		t.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(1, nameResort)
				.setCustomDimension(2, lang)
				.build());
		
	}
	
	/**
	 * Envia a Analytics el nom de la pantalla amb una tercera dimensió.
	 * @param screenName
	 */
	protected void sendScreenNameToAnalytics(String screenName, String thirdDimension) {
		// Get tracker.
		Tracker t = ((BratadexApplication) activity.getApplication()).getTracker();
		// Set screen name.
		// Where path is a String representing the screen name.
		t.setScreenName(screenName);
		// Send a screen view.
		String nameResort = SharedPreferencesHelper.getInstance(context).getString("nameResort", "-");
		String lang = Utils.getLang(activity);
		// Dimension 3 carries thirdDimension on top of the two used by the single-argument
		// variant.
		t.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(1, nameResort)
				.setCustomDimension(2, lang)
				.setCustomDimension(3, thirdDimension)
				.build());
		
	}
	
	/**
	 * Guardem a Analytics el event.
	 * @param category
	 * @param action
	 * @param label
	 */
	protected void sendEventToAnalytics(String category, String action, String label) {
		// Get tracker.
		Tracker t = ((BratadexApplication) activity.getApplication()).getTracker();
		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder()
		    .setCategory(category)
		    .setAction(action)
		    .setLabel(label)
		    .build());
	}
	
    /**
     * Mostra una alerta amb el missatge pantalla optimitzada (Metode de utilitat).
     * @param title
     * @param message
     * @param positiveString
     * @param negativeString
     * @param cancelable
     */
    public void showAlertDialog(int title, int message, int positiveString, int negativeString, boolean cancelable) {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		
		// A resource id of 0 omits that part. With both button ids 0 and cancelable false, the
		// user cannot dismiss the dialog.
		if (title != 0) {
			dialog.setTitle(title);	
		}
		if (message != 0) {
			dialog.setMessage(message);
		}
		dialog.setCancelable(cancelable);
		
		if(positiveString != 0) {
			dialog.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        });
		}
		if(negativeString != 0) {
			dialog.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        });
		}

      dialog.show();
		
	}

    public void startChromeTabWebView(String url, int tabColor) {
        // tabColor is a color value, not a resource id.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setToolbarColor(tabColor).setShowTitle(true).build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }

    public boolean isFragmentActive() {
        return isFragmentActive;
    }

}
