package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.ClassPaiement;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.View.Adapter.ClassAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking list with a period title.
 */
public class ClassementFrag extends Fragment {


    private Activity mActivity;
    private View fragView;
    private final List<ClassPaiement> myCplItems = new ArrayList<>();
    private ClassAdapter adapter;
    private TextView titreClass;

    public ClassementFrag() {
        // Required empty public constructor
    }


    /**
     * The view, a new adapter and the callClass request are all recreated on each onCreateView.
     * The adapter wraps the same myCplItems, which each answer refills.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                              Bundle savedInstanceState) {

        //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
        fragView = inflater.inflate(R.layout.frag_classement, container, false);

        //On crée la listview
        ListView myList = (ListView) fragView.findViewById(R.id.gridviewcpl);

        titreClass = (TextView) fragView.findViewById(R.id.titreClass);

        adapter = new ClassAdapter(mActivity, R.layout.item_class, myCplItems);
        myList.setAdapter(adapter);

        ((MainActivity) mActivity).callClass();

        return fragView;
    }

    /**
     * Replaces the items shown with the list. Needs onCreateView first because adapter and
     * titreClass are dereferenced.
     */
    public void alimListCpl(ArrayList<ClassPaiement> list, String period){
        myCplItems.clear();
        myCplItems.addAll(list);

        adapter.notifyDataSetChanged();

        // Example: period "Mai" gives "Mai " followed by the currency string.
        titreClass.setText(period + " " + mActivity.getString(R.string.currency));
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
        Track.getOurInstance().trackScreen(mActivity, "classementScreen", getClass().getName());
    }

}
