/*
 * Survey screen with one row for each survey provider. Each click first logs a tracking event,
 * then asks MainActivity to launch that provider through lancePollfish or lanceTheorem, so the
 * screen depends on being hosted by MainActivity. mActivity is filled in onAttach and used by both
 * listeners and by the screen tracking in onResume.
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
 * Ecran des sondages : une entrée par fournisseur (Pollfish, TheoremReach).
 */
public class SondageFrag extends Fragment {

    private Activity mActivity;

    public SondageFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
        View view = inflater.inflate(R.layout.frag_sondage, container, false);

        LinearLayout llPollfish = view.findViewById(R.id.llPollfish);
        LinearLayout llTheorem = view.findViewById(R.id.llTheorem);

        llPollfish.setOnClickListener(v -> {
            // The event is logged before the launch call, so the click is recorded whatever the
            // launch then does.
            Track.getOurInstance().trackItem("SondageScreen", "pollfish", "click");
            ((MainActivity) mActivity).lancePollfish();
        });

        llTheorem.setOnClickListener(v -> {
            // Same order as the Pollfish row: track first, then launch through the host activity.
            Track.getOurInstance().trackItem("SondageScreen", "theoremreach", "click");
            ((MainActivity) mActivity).lanceTheorem();
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Affectation de l'Activity
        if (context instanceof Activity) {
            // When the context is not an Activity this stays null, and both listeners and onResume
            // have no activity to use.
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Track.getOurInstance().trackScreen(mActivity, "sondageScreen", getClass().getName());
    }
}
