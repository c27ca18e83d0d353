/*
 * Lists offers and shows a summary of the total credits they are worth. onCreateView inflates
 * tab_cpl once, binds a CplAdapter to the fragment's own myCplItems list and asks MainActivity for
 * data through callCpl. alimListCpl appends the received offers to that shared list, refreshes the
 * adapter and rebuilds the credits message from the sum of all rewards held so far. The summary
 * text is written only if the view already exists.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Cpl;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.View.Adapter.CplAdapter;

import java.util.ArrayList;
import java.util.List;

public class CPLFrag extends Fragment {

    /**
     * Falls back to getActivity() when the attached context is not an Activity.
     */
    private Activity mActivity;
    private View fragView;
    /**
     * The single data list shared with the adapter; the adapter reads it directly, so changes only
     * appear after notifyDataSetChanged.
     */
    private final List<Cpl> myCplItems = new ArrayList<>();
    private CplAdapter adapter;

    public CPLFrag() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {

        //On ne crée la vue que si elle est nulle
        if(fragView == null) {
            //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
            fragView = inflater.inflate(R.layout.tab_cpl, container, false);

            //On crée la listview
            ListView myList = (ListView) fragView.findViewById(R.id.gridviewcpl);

            // Binds the adapter to the same list that alimListCpl fills.
            adapter = new CplAdapter(mActivity, R.layout.item_cpl, myCplItems);
            myList.setAdapter(adapter);



            ((MainActivity) mActivity).callCpl();

        }

        return fragView;
    }

    public void alimListCpl(ArrayList<Cpl> list){
        // Appends rather than replaces, so a second call adds its items to those already held and
        // counted.
        myCplItems.addAll(list);

        // Creates an adapter if data arrives before onCreateView has built one.
        if(adapter == null){
            adapter = new CplAdapter(mActivity, R.layout.item_cpl, myCplItems);
        }

        adapter.notifyDataSetChanged();

        // Sums the reward of every held item, not only the items from this call.
        int total = 0;

        for (Cpl items:
             myCplItems) {
            total += items.getReward();
        }

        // The total goes in twice: as a whole number and divided by 1000. as a decimal, so rewards
        // of 500 and 750 give "1250" and "1.25".
        String msgScreenCpl = mActivity.getString(R.string.msgScreenCpl, String.valueOf(total), String.valueOf(total/1000.));

        Spanned spanMsg;

        // Uses the flag-taking fromHtml from API 24 (N) on, and the single-argument form on older
        // versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            spanMsg = Html.fromHtml(msgScreenCpl, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanMsg = Html.fromHtml(msgScreenCpl);
        }

        //On recupere le TextView à modifier, une fois la vue créée
        if(fragView != null) {
            TextView creditsNum = (TextView) fragView.findViewById(R.id.numberOfCredits);

            creditsNum.setText(spanMsg);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Affectation de l'Activity
        if(context instanceof Activity){
            mActivity =(Activity) context;
        }else{
            // getActivity is used when the context is not an Activity.
            mActivity = getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Track.getOurInstance().trackScreen(mActivity, "cplScreen", getClass().getName());
    }

}
