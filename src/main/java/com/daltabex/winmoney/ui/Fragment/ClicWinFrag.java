package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.ClickWin;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.View.Adapter.ClickWinAdapter;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Clic & gagne : chaque élément rapporte son gain au premier clic, puis plus rien.
 */
public class ClicWinFrag extends Fragment {

    private Activity mActivity;
    private final List<ClickWin> myClickItems = new ArrayList<>();
    private ClickWinAdapter adapter;

    public ClicWinFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
        View fragView = inflater.inflate(R.layout.frag_clicwin, container, false);

        //On crée la listview
        ListView myList = fragView.findViewById(R.id.listClick);

        // The adapter wraps myClickItems itself; it may already exist if alimListCpl came first.
        if (adapter == null) {
            adapter = new ClickWinAdapter(mActivity, R.layout.item_click, myClickItems);
        }
        myList.setAdapter(adapter);

        myList.setOnItemClickListener((parent, view, position, id) -> {
            ClickWin item = myClickItems.get(position);
            // Un élément déjà vu ne rapporte plus rien
            if (item.isViewed(mActivity)) {
                return;
            }
            Track.getOurInstance().trackItem("ClickScreen", item.getLabelCpl(), "click");
            SaveSharedPreferences.setPrefTabCpl(mActivity, SaveSharedPreferences.getPrefTabCpl(mActivity) + item.getId() + ";");
            ((MainActivity) mActivity).callReceiveCredits(item.getLabelCpl(), Integer.parseInt(item.getCredits()));
            adapter.notifyDataSetChanged();
        });

        ((MainActivity) mActivity).callClick();

        return fragView;
    }

    /**
     * Replaces the items shown; a call that arrives before onCreateView creates the adapter.
     */
    public void alimListCpl(ArrayList<ClickWin> list) {
        myClickItems.clear();
        myClickItems.addAll(list);

        if (adapter == null) {
            adapter = new ClickWinAdapter(mActivity, R.layout.item_click, myClickItems);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Affectation de l'Activity
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Track.getOurInstance().trackScreen(mActivity, "clickScreen", getClass().getName());
    }
}
