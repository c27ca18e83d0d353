/*
 * Shows the payment history and the payment screen's controls. Each onCreateView inflates a fresh
 * frag_credit view, hides the premium zone and binds a new HistoryAdapter to myHistoryItems, which
 * belongs to the fragment and outlives its views. History is requested from MainActivity through
 * callHistoPaiement only while the list is empty; alimListHisto appends the answer and refreshes
 * the adapter. The payment button simply triggers the activity's back navigation.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.HistoryLine;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.View.Adapter.HistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class CreditsFrag extends Fragment {
    private Activity mActivity;
    /**
     * Held by the fragment, so history already loaded is kept when the view is recreated and is
     * not fetched again.
     */
    private final List<HistoryLine> myHistoryItems = new ArrayList<>();
    /**
     * Replaced on each onCreateView; alimListHisto refreshes whichever adapter was created last.
     */
    private HistoryAdapter adapter;

    public CreditsFrag() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                              Bundle savedInstanceState) {

            //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
            View fragView = inflater.inflate(R.layout.frag_credit, container, false);

            // The totals, price text and premium button are looked up here, but this method never
            // uses them.
            Button buttonPaiement = (Button) fragView.findViewById(R.id.btnPaiement);
            ListView myList = (ListView) fragView.findViewById(R.id.listViewHisto);
            TextView totalValue = (TextView) fragView.findViewById(R.id.totalValue);
            TextView totalPremValue = (TextView) fragView.findViewById(R.id.totalPremValue);
            TextView txtPrix = (TextView) fragView.findViewById(R.id.textPrem);
            ConstraintLayout zonePrem = (ConstraintLayout) fragView.findViewById(R.id.zonePremium);
            ConstraintLayout zonePremACacher = (ConstraintLayout) fragView.findViewById(R.id.premiumACacher);
            LinearLayout btnPremium = (LinearLayout) fragView.findViewById(R.id.btnPremium);

            //On cache la zone Premium
            zonePremACacher.setVisibility(View.GONE);

            //On crée la listview
            adapter = new HistoryAdapter(mActivity, R.layout.item_histo, myHistoryItems);
            myList.setAdapter(adapter);

            // Asks for the history only on the first view creation, or while no lines have arrived
            // yet.
            if(myHistoryItems.size() == 0){
                ((MainActivity)mActivity).callHistoPaiement("credits_frag");
            }


            // Leaves this screen through the activity's back navigation instead of starting a
            // payment flow.
            buttonPaiement.setOnClickListener((View v) -> mActivity.onBackPressed());


        return fragView;
    }

    /**
     * Needs onCreateView to have run first, since adapter is dereferenced. Repeated calls add
     * duplicate lines if the same history is sent again.
     */
    public void alimListHisto(ArrayList<HistoryLine> list){
        myHistoryItems.addAll(list);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Affectation de l'Activity
        if(context instanceof Activity){
            mActivity =(Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Track.getOurInstance().trackScreen(mActivity, "creditsScreen", getClass().getName());
    }

    /**
     * Applies a strikethrough to the TextView's current text, keeping the words and crossing them
     * out from start to end.
     */
    private void setTextPrix(TextView txtPrix){
        String txt = txtPrix.getText().toString();

        SpannableStringBuilder spannable = new SpannableStringBuilder(txt);

        StrikethroughSpan strikeSpan = new StrikethroughSpan();

        // Covers the whole text from 0 to txt.length(); EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge from being struck through.
        spannable.setSpan(strikeSpan,0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtPrix.setText(spannable);
    }
}
