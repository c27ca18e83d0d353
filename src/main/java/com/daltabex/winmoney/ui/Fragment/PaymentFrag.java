/*
 * Builds the payment screen: seven fixed reward tiles filled from parallel lists by index, and two
 * tab buttons that swap between a payment zone and a history zone. Each reward tile compares the
 * user's credit balance with an integer cost resource before asking MainActivity to open a request
 * popup. The premium tile is hidden when either the stored preference or the User singleton
 * reports premium. History lines arrive from outside through alimListHisto, which appends to the
 * list the adapter was built with. mActivity must be set by onAttach before onCreateView runs,
 * since title building and every handler use it.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.HistoryLine;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.Adapter.HistoryAdapter;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentFrag extends Fragment {

    /**
     * Host activity captured in onAttach; handlers cast it to MainActivity, and that cast throws
     * if the host is any other activity type.
     */
    private Activity mActivity;

    //Liste des titres
    private List<String> arrayTitle;
    //Liste des cout en credit
    private final List<String> arraySubtitle = Arrays.asList("5000","10000","20000","10000","20000","50000","10000");
    //Liste des promos
    private final List<String> arrayPromo = Arrays.asList("0","0","+10%","0","+5%","+10%","0");
    //Liste des images
    private final List<Integer> arrayImg = Arrays.asList(R.drawable.paypal_logo,R.drawable.paypal_logo,R.drawable.paypal_logo,
            R.drawable.amz_gift_card,R.drawable.amz_gift_card,R.drawable.amz_gift_card,R.drawable.vip);

    /**
     * Created in onCreateView; alimListHisto calls notifyDataSetChanged on it, so that method must
     * only run after the view has been built.
     */
    private HistoryAdapter adapter;

    /**
     * Identifier handed to MainActivity.callHistoPaiement when history is requested from this
     * screen.
     */
    private final String FRAG_PAYMENT = "payment_frag";

    /**
     * List handed to the adapter; alimListHisto appends to it, and its size decides whether
     * opening the history tab triggers a fetch.
     */
    private final List<HistoryLine> myHistoryItems = new ArrayList<>();

    public PaymentFrag() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Built here rather than at field initialisation because getString needs the attached
        // activity. Entry i pairs with entry i of the subtitle, promo and image lists, so all four
        // must keep seven entries in the same order.
        arrayTitle = Arrays.asList(mActivity.getString(R.string.msgPayAmount0) + " " + mActivity.getString(R.string.msgPayPaypal),
                mActivity.getString(R.string.msgPayAmount1) + " " + mActivity.getString(R.string.msgPayPaypal),
                mActivity.getString(R.string.msgPayAmount2) + " " + mActivity.getString(R.string.msgPayPaypal),
                mActivity.getString(R.string.msgPayAmount1) + " " + mActivity.getString(R.string.msgPayAmazon),
                mActivity.getString(R.string.msgPayAmount2) + " " + mActivity.getString(R.string.msgPayAmazon),
                mActivity.getString(R.string.msgPayAmount3) + " " + mActivity.getString(R.string.msgPayAmazon),
                mActivity.getString(R.string.msgPayPremium));

        View view = inflater.inflate(R.layout.tab_payment, container, false);

        Button btnPaiement = view.findViewById(R.id.btnPaiement);
        Button btnHisto = view.findViewById(R.id.btnHisto);
        TextView txtCredits = view.findViewById(R.id.txtCredits);
        // ORs in the underline flag so the paint flags already set are kept.
        txtCredits.setPaintFlags(txtCredits.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        ConstraintLayout llZonePaiement = view.findViewById(R.id.llZonePaiement);
        ConstraintLayout llZoneHisto = view.findViewById(R.id.llZoneHisto);


        ListView listView =  view.findViewById(R.id.listViewHisto);
        adapter = new HistoryAdapter(mActivity, R.layout.item_histo,myHistoryItems);
        listView.setAdapter(adapter);


        LinearLayout llPaypal1 = view.findViewById(R.id.llPaypal1);
        // Each index must match the list order: 0 to 2 for the first three tiles, 3 to 5 for the
        // next three, 6 for premium.
        alimViewStatic(llPaypal1, 0);
        LinearLayout llPaypal2 = view.findViewById(R.id.llPaypal2);
        alimViewStatic(llPaypal2, 1);
        LinearLayout llPaypal3 = view.findViewById(R.id.llPaypal3);
        alimViewStatic(llPaypal3, 2);
        LinearLayout llAmazon1 = view.findViewById(R.id.llAmazon1);
        alimViewStatic(llAmazon1, 3);
        LinearLayout llAmazon2 = view.findViewById(R.id.llAmazon2);
        alimViewStatic(llAmazon2, 4);
        LinearLayout llAmazon3 = view.findViewById(R.id.llAmazon3);
        alimViewStatic(llAmazon3, 5);
        ConstraintLayout llzonePremium = view.findViewById(R.id.llzonePremium);
        LinearLayout llPremium = view.findViewById(R.id.llPremium);
        alimViewStatic(llPremium, 6);

        // If either source says premium, the whole premium zone is hidden and no click handler is
        // attached to its tile.
        if (SaveSharedPreferences.getPrefPremium(mActivity) || User.getOurInstance().isPremium()) {
            llzonePremium.setVisibility(View.GONE);
        } else {
            llPremium.setOnClickListener(v -> {
                Track.getOurInstance().trackItem("PaymentScreen","premium","click");
                ((MainActivity)mActivity).lancePremium(true);
            });
        }


        llPaypal1.setOnClickListener(v -> {

            // Each tile checks the balance against its own cost resource and passes that same cost
            // to popmoi. With a balance of 9000 and a cost of 10000 the not-enough-credits
            // snackbar shows and popmoi is not called.
            if(User.getOurInstance().getCredits() >= mActivity.getResources().getInteger(R.integer.creditValue0)){
                ((MainActivity)mActivity).popmoi("demande-paiement", mActivity.getResources().getInteger(R.integer.creditValue0));
            }else{
                Snackbar.make(view, mActivity.getString(R.string.msgErrNotEnoughCredits), Snackbar.LENGTH_LONG).show();
            }

        });

        llPaypal2.setOnClickListener(v -> {

            if(User.getOurInstance().getCredits() >= mActivity.getResources().getInteger(R.integer.creditValue1)){

                ((MainActivity)mActivity).popmoi("demande-paiement", mActivity.getResources().getInteger(R.integer.creditValue1));
            }else{
                Snackbar.make(view, mActivity.getString(R.string.msgErrNotEnoughCredits), Snackbar.LENGTH_LONG).show();
            }

        });

        llPaypal3.setOnClickListener(v -> {

            if(User.getOurInstance().getCredits() >= mActivity.getResources().getInteger(R.integer.creditValue2)){

                ((MainActivity)mActivity).popmoi("demande-paiement", mActivity.getResources().getInteger(R.integer.creditValue2));
            }else{
                Snackbar.make(view, mActivity.getString(R.string.msgErrNotEnoughCredits), Snackbar.LENGTH_LONG).show();
            }
        });

        llAmazon1.setOnClickListener(v -> {

            // Same cost resource as the second tile; only the request key passed to popmoi
            // differs.
            if(User.getOurInstance().getCredits() >= mActivity.getResources().getInteger(R.integer.creditValue1)){

                ((MainActivity)mActivity).popmoi("demande-paiement-ama", mActivity.getResources().getInteger(R.integer.creditValue1));
            }else{
                Snackbar.make(view, mActivity.getString(R.string.msgErrNotEnoughCredits), Snackbar.LENGTH_LONG).show();
            }
        });

        llAmazon2.setOnClickListener(v -> {

            if(User.getOurInstance().getCredits() >= mActivity.getResources().getInteger(R.integer.creditValue2)){

                ((MainActivity)mActivity).popmoi("demande-paiement-ama", mActivity.getResources().getInteger(R.integer.creditValue2));
            }else{
                Snackbar.make(view, mActivity.getString(R.string.msgErrNotEnoughCredits), Snackbar.LENGTH_LONG).show();
            }
        });

        llAmazon3.setOnClickListener(v -> {

            if(User.getOurInstance().getCredits() >= mActivity.getResources().getInteger(R.integer.creditValue3)){

                ((MainActivity)mActivity).popmoi("demande-paiement-ama", mActivity.getResources().getInteger(R.integer.creditValue3));
            }else{
                Snackbar.make(view, mActivity.getString(R.string.msgErrNotEnoughCredits), Snackbar.LENGTH_LONG).show();
            }
        });


        txtCredits.setOnClickListener(v -> {
            Track.getOurInstance().trackItem("PaymentScreen","histoCredits","click");
            ((MainActivity)mActivity).callHistoCredit();
        });

        btnPaiement.setOnClickListener(v -> {
            // Both tab handlers show one zone, hide the other and swap the selected background and
            // text colour between the two buttons.
            llZoneHisto.setVisibility(View.GONE);
            llZonePaiement.setVisibility(View.VISIBLE);
            Track.getOurInstance().trackItem("PaymentScreen","paymentTab","click");
            btnPaiement.setBackgroundResource(R.drawable.border_top_blue_round_select);
            btnPaiement.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnHisto.setBackgroundResource(R.drawable.border_top_blue_round);
            btnHisto.setTextColor(getResources().getColor(R.color.white));

        });

        btnHisto.setOnClickListener(v -> {
            llZonePaiement.setVisibility(View.GONE);
            llZoneHisto.setVisibility(View.VISIBLE);
            Track.getOurInstance().trackItem("PaymentScreen","histoTab","click");
            btnHisto.setBackgroundResource(R.drawable.border_top_blue_round_select);
            btnHisto.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnPaiement.setBackgroundResource(R.drawable.border_top_blue_round);
            btnPaiement.setTextColor(getResources().getColor(R.color.white));
            // History is requested only while the list is empty, so once lines have been added
            // later tab switches reuse them, while an empty result means the next switch asks
            // again.
            if(myHistoryItems.size() == 0){
                ((MainActivity)mActivity).callHistoPaiement(FRAG_PAYMENT);
            }
        });


        return view;
    }


    /*
	* On remplit les textes et les images des cadeaux
	* */
    private void alimViewStatic(View view, Integer position){

        TextView textCpl = view.findViewById(R.id.textCpl);
        TextView textSubCpl = view.findViewById(R.id.subTextCpl);
        TextView textPromo = view.findViewById(R.id.textPromo);
        RelativeLayout relativeLayoutPromo = view.findViewById(R.id.relativeLayout);

        ImageView imageCpl = view.findViewById(R.id.imageCpl);

        if(arrayPromo.get(position).equals("0")){
            relativeLayoutPromo.setVisibility(View.GONE);

        }else{
            textPromo.setText(arrayPromo.get(position) );
        }

        textCpl.setText(arrayTitle.get(position));
        textSubCpl.setText(arraySubtitle.get(position));
        imageCpl.setImageResource(arrayImg.get(position));

    }


    /**
     * Appends rather than replaces, so repeated calls accumulate lines, including duplicates;
     * notifyDataSetChanged then redraws the list.
     */
    public void alimListHisto(ArrayList<HistoryLine> lineList){
        myHistoryItems.addAll(lineList);
        adapter.notifyDataSetChanged();


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity is set only for Activity contexts; otherwise it stays null and onCreateView
        // fails on its first getString call.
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
        // Reports the screen on every resume, not only the first display.
        Track.getOurInstance().trackScreen(mActivity,"paymentScreen",this.getClass().getName());
    }

}
