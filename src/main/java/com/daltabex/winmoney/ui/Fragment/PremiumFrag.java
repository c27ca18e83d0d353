/*
 * Shows the premium offer in one of two modes chosen by the isCredit argument: paying with
 * credits, checked against the creditValue1 resource, or buying through the in-app purchase flow
 * started by MainActivity. Both modes use the same button, whose text and click handler depend on
 * the mode; a back button and an unsubscribe-information text that opens a web view are always
 * wired. Each handler tracks the click and delegates to MainActivity, so mActivity must be set in
 * onAttach before the view is built.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;

/**
 * Fragment premium
 */
public class PremiumFrag extends Fragment {

    private Activity mActivity;

    /**
     * On défini la vue
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.frag_premium, container, false);

        // getArguments() must return a bundle, so the fragment has to be created with arguments; a
        // bundle without the isCredit key reads as false, which selects purchase mode.
        boolean isCredit = this.getArguments().getBoolean("isCredit");

        Button btnProfile = view.findViewById(R.id.btnProfileReturn);
        LinearLayout premButton = view.findViewById(R.id.buttonprem);
        TextView textAulieu = view.findViewById(R.id.textAulieu);
        TextView textDesabo = view.findViewById(R.id.txtDesabo);
        textDesabo.setOnClickListener(v -> {
            Track.getOurInstance().trackItem("PremiumScreen","desaboInfos","click");
            ((MainActivity)mActivity).callWebView("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroidr");
        });

        TextView textHappy = view.findViewById(R.id.textView2);

        // LinkMovementMethod makes link spans in this text respond to taps.
        textHappy.setMovementMethod(LinkMovementMethod.getInstance());
        if(isCredit){
            textAulieu.setText(mActivity.getString(R.string.msgPremCredits));
            premButton.setOnClickListener(v -> {
                    // Credit mode uses the same threshold as the second payment tile; below it the
                    // user gets a snackbar and a notEnough tracking event instead of the credit
                    // purchase.
                    if(User.getOurInstance().getCredits() >= mActivity.getResources().getInteger(R.integer.creditValue1)){
                        Track.getOurInstance().trackItem("PremiumScreen","credits","ok");
                        ((MainActivity)mActivity).callPremiumCredits();
                    }else{
                        Track.getOurInstance().trackItem("PremiumScreen","credits","notEnough");
                        Snackbar.make(view, mActivity.getString(R.string.msgErrNotEnoughCreditsRedirect), Snackbar.LENGTH_LONG).show();
                    }

            });
        }else{
            // The price is read from MainActivity.getmSkuDetail once, when the view is built, and
            // formatted into the string resource.
            textAulieu.setText(mActivity.getString(R.string.msgScreenPremiumAmount, ((MainActivity)mActivity).getmSkuDetail()));

            premButton.setOnClickListener(v -> {
                Track.getOurInstance().trackItem("PremiumScreen","money","click");
                ((MainActivity)mActivity).lanceAchatInAppPremium();
            });
        }

        btnProfile.setOnClickListener(v -> {
            Track.getOurInstance().trackItem("PremiumScreen","back","click");
            // Back simply delegates to the activity, so whatever the back stack holds decides
            // where the user lands.
            mActivity.onBackPressed();

        });


        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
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
        Track.getOurInstance().trackScreen(mActivity,"premiumScreen",this.getClass().getName());
    }
}
