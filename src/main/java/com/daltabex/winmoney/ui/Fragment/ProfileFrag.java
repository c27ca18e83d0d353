/*
 * Edits the stored email and age: the fields are prefilled from SaveSharedPreferences, and saving
 * requires two non-blank trimmed values plus an email accepted by isEmail. On success the trimmed
 * values go to MainActivity.profileUpd together with whether an email was already stored, then the
 * screen closes through onBackPressed.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import java.util.regex.Pattern;

/**
 * Fragment du profile
 */
public class ProfileFrag extends Fragment {

    private Activity mActivity;

    /**
     * On défini la vue
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.frag_profile, container, false);

        Button btnProfile = view.findViewById(R.id.btnProfile);
        Button btnReturn = view.findViewById(R.id.btnProfileReturn);
        EditText editEmail = view.findViewById(R.id.editEmail);
        EditText editAge = view.findViewById(R.id.editAge);

        // Computed once at view creation, so it records whether an email existed before this edit;
        // profileUpd receives this flag, not the state after saving.
        boolean hasEmail = !SaveSharedPreferences.getPrefEmail(mActivity).equals("");

        editEmail.setText(SaveSharedPreferences.getPrefEmail(mActivity));
        editAge.setText(SaveSharedPreferences.getPrefAge(mActivity));

        btnProfile.setOnClickListener(v -> {

            // Checks run in order: blanks first, then format, so a blank email gets the
            // fill-in-all message rather than the format one.
            if(editEmail.getText().toString().trim().equals("") || editAge.getText().toString().trim().equals("")){
                Snackbar.make(view, mActivity.getString(R.string.msgProfileFull), Snackbar.LENGTH_LONG).show();
            }else if(!isEmail(editEmail.getText().toString().trim())){
                Snackbar.make(view, mActivity.getString(R.string.msgProfileEmail), Snackbar.LENGTH_LONG).show();
            }else{
                ((MainActivity)mActivity).profileUpd(hasEmail,editEmail.getText().toString().trim(),
                        editAge.getText().toString().trim());
                // Only the success branch leaves the screen; both error branches keep the entered
                // text for correction.
                mActivity.onBackPressed();
            }


        });

        btnReturn.setOnClickListener(v -> mActivity.onBackPressed());


        return view;
    }


    /**
     * Permet de vérifier le format de l'email.
     * @param emailInput Valeur de l'email a vérifier
     * @return Vérité de l'adresse mail
     */
    private boolean isEmail(String emailInput) {
        return Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$").matcher(emailInput).matches();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            // Without an Activity context mActivity stays null, and the first preference read in
            // onCreateView fails.
            mActivity = (Activity) context;
        }
    }


    /**
     * On met à jour le suivi de la vue
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on every resume.
        Track.getOurInstance().trackScreen(mActivity,"profileScreen",this.getClass().getName());
    }
}
