/*
 * Setup screen where the user picks origin, destination, route priority and whether opening state
 * counts, then starts navigation or a demo run. Choices are written to the static Globalvariables
 * store rather than kept in this fragment. Each action swaps main_container for a Destination or
 * Navigator fragment through mainFM and adds the swap to the back stack. onCreateView builds the
 * layout and its listeners only once, but it refreshes the origin fallback and the button labels
 * on every call.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.LocationFragment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Connections;

public class PreNavigator extends LocationFragment {

    private Context context;
    private Button button_origen;
    private Button button_desti;
    private Button button_type_route;
    /**
     * Taken from the "customPoisFragment" argument and forwarded to Destination only when it is
     * non-null and non-empty.
     */
    String fragmentCustom;
    /**
     * Cached so that later onCreateView calls reuse the built layout instead of inflating it and
     * wiring listeners again.
     */
    private View view;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Kept for the Toast shown by the calculate-route listener.
        context = getActivity();

        // When the fragment is created with notification set to true, it immediately opens
        // Navigator in its place. Because the swap is on the back stack, pressing back returns to
        // this screen.
        if (getArguments() != null) {
            if (getArguments().getBoolean("notification")) {

                Navigator fragmentNavigator = new Navigator();

                FragmentTransaction ft = mainFM.beginTransaction();
                ft.replace(R.id.main_container, fragmentNavigator, "fragmentNavigator");
                ft.addToBackStack(null);
                ft.commit();

            }
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

//		Inflate the layout for this fragment

        if (view == null) {

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            view = inflater.inflate(R.layout.prenavigator, container, false);

            sendScreenNameToAnalytics("Tools - Navigator Home");

            getActivity().setTitle(R.string.LAB_NAVIGATOR);

            //get the bundle arguments
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A title argument replaces the default title set just above.
                getActivity().setTitle(bundle.getString("title"));
                fragmentCustom = bundle.getString("customPoisFragment");
            }

            // The disclaimer flag is set only by the OK button, so dismissing the dialog any other
            // way makes it appear again the next time the view is built.
            if (! Globalvariables.isNavigatorDisclamerSeen()) {
                showDisclaimer();
            }

            button_origen = (Button) view.findViewById(R.id.button_origen);
            button_desti = (Button) view.findViewById(R.id.button_desti);
            button_type_route = (Button) view.findViewById(R.id.button_tipus_ruta);
            CheckBox considerOpeningState_checkbox = (CheckBox) view.findViewById(R.id.considerOpeningStateCheckbox);


            // The origin and destination buttons differ only in the fromorigen/fromdesti flags
            // (1/0 versus 0/1) and in the navigation state they store (1 versus 2).
            button_origen.setOnClickListener(new View.OnClickListener() {

                // Desde aqui se llama a la busqueda de puntos de distintas
                // maneras, depende del origen de la busqueda(origen destino).
                @Override
                public void onClick(View v) {

                    Destination fragmentDestination = new Destination();
                    Bundle bundle = new Bundle();
                    //1 = origin
                    bundle.putInt("fromorigen", 1);
                    bundle.putInt("fromdesti", 0);
                    //if there is a customPoisFragment, send it.
                    if (fragmentCustom != null && ! fragmentCustom.isEmpty())
                        bundle.putString("customPoisFragment",fragmentCustom);



                    fragmentDestination.setArguments(bundle);

                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, fragmentDestination, "fragmentDestination");
                    ft.addToBackStack(null);
                    ft.commit();
                    // State 1 records that an origin is being chosen; the destination button
                    // stores 2.
                    Globalvariables.setEstatNavegacio(1);

                }
            });

            button_desti.setOnClickListener(new View.OnClickListener() {

                // Desde aqui se llama a la busqueda de puntos de distintas
                // maneras, depende del origen de la busqueda(origen destino).
                @Override
                public void onClick(View v) {

                    Destination fragmentDestination = new Destination();

                    Bundle bundle = new Bundle();
                    bundle.putInt("fromorigen", 0);
                    bundle.putInt("fromdesti", 1);
                    //if there is a customPoisFragment, send it.
                    if (fragmentCustom != null && ! fragmentCustom.equals(""))
                        bundle.putString("customPoisFragment",fragmentCustom);

                    fragmentDestination.setArguments(bundle);

                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, fragmentDestination, "fragmentDestination");
                    ft.addToBackStack(null);
                    ft.commit();
                    Globalvariables.setEstatNavegacio(2);

                }
            });

            // Initial label only; picking an entry in the dialog below updates both the label and
            // the stored priority.
            button_type_route.setText(getString(R.string.PICKER_NAVIGATION_MIN_DISTANCE));

            button_type_route.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Array order matters: the listener maps index 0, 1 and 2 to "distance",
                    // "time" and "difficulty", so reordering the entries means changing that
                    // mapping too.
                    final CharSequence[] opcions_tipus_ruta = { getString(R.string.PICKER_NAVIGATION_MIN_DISTANCE),
                            getString(R.string.PICKER_NAVIGATION_MIN_TIME),
                            getString(R.string.PICKER_NAVIGATION_MIN_DIFFICULTY)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setItems(opcions_tipus_ruta, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // For example, tapping the second entry gives item 1, which shows the
                            // minimum-time label and stores "time".
                            if (item == 0) {
                                button_type_route.setText(getString(R.string.PICKER_NAVIGATION_MIN_DISTANCE));
                                Globalvariables.setRoutepriority("distance");
                            } else if (item == 1) {
                                button_type_route.setText(getString(R.string.PICKER_NAVIGATION_MIN_TIME));
                                Globalvariables.setRoutepriority("time");
                            } else if (item == 2) {
                                button_type_route.setText(getString(R.string.PICKER_NAVIGATION_MIN_DIFFICULTY));
                                Globalvariables.setRoutepriority("difficulty");
                            }
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            });


            // The checkbox starts from the stored flag, so it shows the earlier choice, and each
            // toggle writes straight back to the store.
            considerOpeningState_checkbox.setChecked(Globalvariables.isConsiderOpeningState());

            considerOpeningState_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Globalvariables.setConsiderOpeningState(isChecked);
                }
            });


            Button button_calcular_ruta = (Button) view.findViewById(R.id.button_calcular_ruta);
            button_calcular_ruta.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // do not allow to proceed if no arrival point selected

                    if (Globalvariables.getLatdesti() == 0 && Globalvariables.getLondesti() == 0) {
                        Toast.makeText(context, R.string.NAVIGATOR_ALERT_DESTINATION, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Just in case
                    if (Globalvariables.getNameorigen().isEmpty())
                        Globalvariables.setNameOrigen(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION));

                    // With location services off, only the inherited location dialog is shown and
                    // navigation does not start.
                    if (! Connections.isLocationEnabled(getActivity())) {

                        showLocationDialog();
                    } else {
                        // Clears any demo flag left by the example button, so this run uses the
                        // chosen points.
                        Globalvariables.setIsNavigatorDemo(false);
                        Navigator fragmentNavigator = new Navigator();

                        FragmentTransaction ft = mainFM.beginTransaction();
                        ft.replace(R.id.main_container, fragmentNavigator, "fragmentNavigator");
                        ft.addToBackStack(null);
                        ft.commit();

                    }
                }
            });

            Button button_example = (Button) view.findViewById(R.id.button_example);

            SpannableString content = new SpannableString(getString(R.string.BUT_NAVIGATOR_EXAMPLE));
            // The underline span covers the whole text, from 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            button_example.setText(content);

            // A null typeface keeps the default font family and only applies italics.
            button_example.setTypeface(null, Typeface.ITALIC);

            button_example.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // The demo path skips the destination and location-services checks that the
                    // calculate button applies.
                    Globalvariables.setIsNavigatorDemo(true);

                    Navigator fragmentNavigator = new Navigator();

                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, fragmentNavigator, "fragmentNavigator");
                    ft.addToBackStack(null);
                    ft.commit();


                }
            });


        }


        // If origen is not defined, try to get current location
        if (Globalvariables.getLatorigen() == 0) {

            // An origin latitude of 0 counts as unset. The code fills it from the last known
            // location, and if that is null the origin stays 0 and is tried again on the next
            // onCreateView.
            Location location = getMyLastLocation();

            if (location != null) {
                Globalvariables.setLatorigen(location.getLatitude());
                Globalvariables.setLonorigen(location.getLongitude());
            }

        }


        // The labels are refreshed on every call, outside the view == null block, so names chosen
        // in Destination appear when this screen's view is shown again.
        if (Globalvariables.getNamedesti().isEmpty())
            button_desti.setText(getResources().getString(R.string.BUT_NAVIGATOR_CHOOSE_END));
        else
        button_desti.setText(Globalvariables.getNamedesti());


        if (Globalvariables.getNameorigen().isEmpty())
            button_origen.setText(getResources().getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION));
        else
        button_origen.setText(Globalvariables.getNameorigen());


        return view;

    }



    /**
     * Inserts the legal name into the disclaimer format string, and marks it seen only when the
     * user presses OK.
     */
    private void showDisclaimer() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String disclaimerText = String.format(getString(R.string.LAB_DISCLAIMER_NAVIGATOR_ANDROID),Globalvariables.getLegalName());

        builder.setMessage(disclaimerText)
                .setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Globalvariables.setNavigatorDisclamerSeen(true);
                    }
                })
                .show();
    }


}
