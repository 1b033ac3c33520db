/*
 * Shows an address on a map inside a dialog. onCreateDialog inflates the layout and reads the
 * address, any cached coordinates and a searched flag from the arguments. Once the map is ready,
 * onStart geocodes the address if it has not been searched before. Results are written back into
 * the arguments Bundle, which acts as a cache between recreations of the dialog. A known position
 * gets a marker, a close zoom and a visible route button that hands the coordinates to an external
 * map app; otherwise the camera stays on a wide fallback view.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

public class MapDialog extends DialogFragment {

    String endereco;
    Double latitude;
    Double longitude;
    boolean pesquisado;

    Button btnRota;
    MapView mapView;
    FutureTask<List<Address>> busca;

    /**
     * Only the address is stored here, so onCreateDialog reads latitude and longitude as 0.0 and
     * pesquisado as false, and onStart will geocode.
     */
    public static MapDialog newInstance(String endereco) {
        MapDialog dialog = new MapDialog();
        Bundle bundle = new Bundle();
        bundle.putString("endereco", endereco);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_map, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();

        endereco = getArguments().getString("endereco");
        // Bundle.getDouble yields 0.0 for a missing key, and onStart treats 0.0 in either
        // coordinate as no position.
        latitude = getArguments().getDouble("latitude");
        longitude = getArguments().getDouble("longitude");
        pesquisado = getArguments().getBoolean("pesquisado", false);

        btnRota = view.findViewById(R.id.btn_rota);
        btnRota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever coordinates the fields hold at click time; this code makes the
                // button visible only after onStart has set nonzero ones.
                String link = "geo:" + latitude + "," + longitude + "?q=" + Uri.encode(endereco);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        boolean criado = mapView != null;
        mapView = alertDialog.findViewById(R.id.map);

        MapsInitializer.initialize(this.getActivity());
        // The MapView needs onCreate and onResume forwarded before getMapAsync can deliver a map;
        // onCreate only once per dialog, as onStop and onDestroyView forward the rest.
        if (!criado) mapView.onCreate(alertDialog.onSaveInstanceState());
        mapView.onStart();
        mapView.onResume();

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                try {
                    // Geocoding runs once per argument set. On success or on an empty result the
                    // flag is stored as true, so a later onStart reuses the cached values. If an
                    // exception is thrown, the flag stays false and the lookup is tried again.
                    if (!pesquisado) {
                        Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
                        // The lookup blocks on the network, so it runs on a background thread and
                        // this callback runs again on the UI thread once it has finished.
                        if (busca == null) {
                            busca = new FutureTask<>(() -> geocoder.getFromLocationName(endereco, 1));
                            new Thread(() -> { busca.run(); btnRota.post(() -> onMapReady(googleMap)); }).start();
                        }
                        if (!busca.isDone()) return;
                        List<Address> listAddress = busca.get();

                        // An empty result still marks the address as searched but leaves the
                        // coordinates at 0.0, so the fallback view below is used.
                        if (listAddress.isEmpty()) {
                            Toast.makeText(
                                    getActivity(),
                                    "Não foi possível obter a localização:",
                                    Toast.LENGTH_LONG
                            ).show();
                        } else if (listAddress.size() > 0) {
                            latitude = listAddress.get(0).getLatitude();
                            getArguments().putDouble("latitude", latitude);
                            longitude = listAddress.get(0).getLongitude();
                            getArguments().putDouble("longitude", longitude);
                        }
                        pesquisado = true;
                        getArguments().putBoolean("pesquisado", true);
                    }

                    // Either coordinate at 0.0 counts as unknown, including a geocoded latitude of
                    // exactly 0.0; in that case no marker is added and the route button is not
                    // made visible.
                    if (latitude.equals(0.0) || longitude.equals(0.0)) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-13.5318492, -49.9930348), 4f));
                    } else {
                        LatLng location = new LatLng(latitude, longitude);
                        googleMap.addMarker(new MarkerOptions().position(location).title(endereco));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15.5f));
                        btnRota.setVisibility(View.VISIBLE);
                    }
                } catch(Exception ex) {
                    busca = null;
                    Toast.makeText(
                            getActivity(),
                            "Não foi possível obter a localização:",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onPause();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }
}
