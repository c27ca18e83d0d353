/*
 * Settings screen with three rows, for the profile, how-to and ranking, each passing its click to
 * a MainActivity method. mActivity is stored in onAttach and cast to MainActivity inside every
 * listener, so the screen depends on being hosted by MainActivity. onResume logs the screen view.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Track;

/**
 * Ecran des paramètres : profil, fonctionnement et classement.
 */
public class SettingsFrag extends Fragment {

    private Activity mActivity;

    public SettingsFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
        View view = inflater.inflate(R.layout.frag_settings, container, false);

        LinearLayout llProfile = view.findViewById(R.id.llSettingsProfile);
        LinearLayout llHowTo = view.findViewById(R.id.llSettingsHowto);
        LinearLayout llClass = view.findViewById(R.id.llSettingsClass);

        // The cast runs when the row is clicked, using the activity stored by onAttach, not when
        // the listener is set.
        llProfile.setOnClickListener(v -> ((MainActivity) mActivity).fillProfile());

        llHowTo.setOnClickListener(v -> ((MainActivity) mActivity).callHowTo());

        llClass.setOnClickListener(v -> ((MainActivity) mActivity).goToClassPay());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Affectation de l'Activity
        if (context instanceof Activity) {
            // When the context is not an Activity this stays null, and the listeners and onResume
            // then have no activity to use.
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Track.getOurInstance().trackScreen(mActivity, "settingsScreen", getClass().getName());
    }
}
