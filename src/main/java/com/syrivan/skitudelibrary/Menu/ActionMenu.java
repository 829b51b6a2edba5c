/*
 * Shows a bottom-sheet menu of actions, each row either swapping a new screen into the host
 * activity's main container or refusing with a toast. setupDialog inflates the layout, attaches a
 * callback field to the sheet's behavior so that hiding the sheet dismisses it, and then wires a
 * click listener for each row. Login-gated rows check for a stored username in shared preferences.
 * The SOS row first checks that location is on and otherwise calls showLocationDialog, and the
 * navigator and timed-routes rows take their visibility from global flags.
 */
package com.syrivan.skitudelibrary.Menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrivan.skitudelibrary.FamilyAndFriends.FFTabs;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.Navigator.PreNavigator;
import com.syrivan.skitudelibrary.QrRoutes.QrScanRoutes;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Sos;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.Utils.Connections;
import com.facebook.FacebookSdk;

/**
 * Although this is a support dialog fragment, navigation goes through the host activity's
 * framework FragmentManager, so every screen it opens is a framework fragment placed in
 * R.id.main_container.
 */
public class ActionMenu extends BottomSheetDialogFragment {

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View contentView = View.inflate(getContext(), R.layout.action_menu, null);
        dialog.setContentView(contentView);
        // The inflated view's parent is the bottom-sheet container inside a CoordinatorLayout,
        // which is why these params can be cast. This must come after setContentView, because
        // before that the parent is null.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // The instanceof test already fails for null, so only a real BottomSheetBehavior gets the
        // callback and a peek height of 1200 pixels.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setPeekHeight(1200);
        }
        // Most rows below follow one pattern: dismiss the sheet, replace the main container with a
        // new fragment under a fixed tag, and add the transaction to the back stack so Back
        // returns to the previous screen.
        LinearLayout buttonTracker = (LinearLayout) contentView.findViewById(R.id.layout_tracker);
        buttonTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Tracker fragmentTracker = new Tracker();
                FragmentTransaction ft= getActivity().getFragmentManager().beginTransaction();
                ft.replace(R.id.main_container, fragmentTracker, "fragmentTracker");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        LinearLayout buttonTakePic = (LinearLayout) contentView.findViewById(R.id.layout_photos);
        buttonTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A missing or empty "username" preference counts as logged out, and then only the
                // login-required toast is shown. The host activity must be a MainActivity for the
                // cast to work.
                if(!SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("username","").isEmpty()) {
                    MainActivity activity = (MainActivity)getActivity();
                    activity.obrirCamara();
                }else {
                    Toast.makeText(getActivity(), R.string.SN_alrt_loginReqMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout buttonNavigator = (LinearLayout) contentView.findViewById(R.id.layout_navigator);

        // Only the value 1 shows the navigator row. Any other value sets GONE, so the row takes no
        // space.
        if (Globalvariables.getNavigator() == 1) {
            buttonNavigator.setVisibility(View.VISIBLE);
        } else {
            buttonNavigator.setVisibility(View.GONE);
        }

        buttonNavigator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the launcher id is 0, the sheet stays open and only a toast appears; the
                // other rows dismiss before doing anything else.
                if (Globalvariables.getidLauncher() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.ALERT_RESORT_SELECT), Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                    PreNavigator fragmentPreNavigator = new PreNavigator();
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    ft.replace(R.id.main_container, fragmentPreNavigator, "fragmentPreNavigator");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        LinearLayout buttonContacts = (LinearLayout) contentView.findViewById(R.id.layout_contacts);
        buttonContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Uses the same login check as the photo row: the friends tabs open only when a
                // stored username is present.
                if(!SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("username","").isEmpty()) {
                    FFTabs fragmentFFTabs = new FFTabs();
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    ft.replace(R.id.main_container, fragmentFFTabs, "fragmentFFTabs");
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    Toast.makeText(getActivity(), R.string.SN_alrt_loginReqMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout buttonSos = (LinearLayout) contentView.findViewById(R.id.layout_sos);
        buttonSos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comprobamos si la ubicación está activada
                if(Connections.isLocationEnabled(getActivity())){
                    // The sheet is dismissed only when location is on; otherwise it stays open
                    // behind the settings prompt.
                    dismiss();
                    // The stored "id_certificados" value picks the SOS screen. "17", "16" and "14"
                    // each load a fragment class by its fully qualified name through
                    // Fragment.instantiate, while any other value, including the empty default,
                    // falls back to the built-in Sos fragment. Because those names are plain
                    // strings, the classes are resolved only when the row is tapped.
                    if (SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("id_certificados","").equals("17")){
                        Fragment fragmentSos = Fragment.instantiate(FacebookSdk.getApplicationContext(), "com.syrivan.NPY.SosCustom");
                        FragmentTransaction ft= getActivity().getFragmentManager().beginTransaction();
                        ft.replace(R.id.main_container, fragmentSos, "fragmentSos");
                        ft.addToBackStack(null);
                        ft.commit();
                    }else if(SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("id_certificados","").equals("16")){
                        Fragment fragmentSos = Fragment.instantiate(FacebookSdk.getApplicationContext(), "com.grandvalira.Grandvalira.SosCustom");
                        FragmentTransaction ft= getActivity().getFragmentManager().beginTransaction();
                        ft.replace(R.id.main_container, fragmentSos, "fragmentSos");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                    else if(SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("id_certificados","").equals("14")){
                        Fragment fragmentSos = Fragment.instantiate(FacebookSdk.getApplicationContext(), "com.vallnord.Vallnord.Alpify.AlpifyIntro");
                        FragmentTransaction ft= getActivity().getFragmentManager().beginTransaction();
                        ft.replace(R.id.main_container, fragmentSos, "fragmentSos");
                        ft.addToBackStack(null);
                        ft.commit();
                    }else{
                        Sos fragmentSos = new Sos();
                        FragmentTransaction ft= getActivity().getFragmentManager().beginTransaction();
                        ft.replace(R.id.main_container, fragmentSos, "fragmentSos");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }else{
                    showLocationDialog();
                }
            }
        });

        LinearLayout buttonTimedRoutes = (LinearLayout) contentView.findViewById(R.id.layout_timed_routes);
        buttonTimedRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                QrScanRoutes fragmentQrScanRoutes = new QrScanRoutes();
                FragmentTransaction ft= getActivity().getFragmentManager().beginTransaction();
                ft.replace(R.id.main_container, fragmentQrScanRoutes, "fragmentQrScanRoutes");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // Visibility is only ever set to VISIBLE here, either for the legal name "Bratadex" or
        // when virtual races are enabled. In every other case the row keeps whatever visibility
        // the layout declares.
        if(Globalvariables.getLegalName().equals("Bratadex")){
            buttonTimedRoutes.setVisibility(View.VISIBLE);
        }
        else if(Globalvariables.isHasVirtualRaces()){
            buttonTimedRoutes.setVisibility(View.VISIBLE);
        }
    }

    //Muestra una alerta avisando de que la ubicación está desactivada y solicitando activarla
    protected void showLocationDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.AlertGPS_NETWORKTitle);
        dialog.setMessage(R.string.LAB_LOCATION_REQUEST);
        // Because the prompt is not cancelable, Back or a touch outside cannot close it, and the
        // user must pick one of the two buttons.
        dialog.setCancelable(false);
        // Abre la pantalla de configuración de la ubicación
        dialog.setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings screen. Nothing on this path dismisses the
                // action sheet, so it is still there to tap SOS again after returning.
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(myIntent);
                dialog.cancel();
            }
        });
        // Cancela el diálogo
        dialog.setNegativeButton(R.string.LAB_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * This field is initialized when the fragment is constructed, so it is already set when
     * setupDialog attaches it. Dismissing on STATE_HIDDEN means that dragging the sheet fully away
     * also ends the dialog fragment.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
}
