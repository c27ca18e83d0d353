package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Cpl;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.Adapter.CplAdapter;
import com.daltabex.winmoney.ui.View.GlideImage;

/**
 * Shows one Cpl offer in the uniq_cpl layout, filled by alimCplUniq.
 */
public class CPLFirst extends Fragment {

    private Activity mActivity;
    private View fragView;

    public CPLFirst() {
        // Required empty public constructor
    }


    /**
     * fragView is kept and reused, so the background download and callCplUniq run once per
     * fragment instance.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {

        //On ne crée la vue que si elle est nulle
        if(fragView == null) {
            //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
            fragView = inflater.inflate(R.layout.uniq_cpl, container, false);
            ImageView backgroundCPL = (ImageView) fragView.findViewById(R.id.backgroundCPL);

            GlideImage.download(mActivity, backgroundCPL, "https://assets.example/public/content/backgroundcpl.jpg",
                    R.color.colorBleuTresFonce, false);

            ((MainActivity) mActivity).callCplUniq();

        }

        return fragView;
    }

    /**
     * The image download and the first launch attempt use the attached activity, and the
     * fallback launch uses mainActivity.
     */
    public void alimCplUniq(Cpl cpl, MainActivity mainActivity){

        // When called before onCreateView, the layout is inflated here with no parent, so
        // getContext must be non-null. A later onCreateView reuses this view because fragView is
        // no longer null.
        if(fragView == null){
            fragView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.uniq_cpl, null);
        }

        //On recupere les TextView à modifier
        ImageView imageCpl = (ImageView) fragView.findViewById(R.id.imageCpl);
        TextView titleCpl = (TextView) fragView.findViewById(R.id.titleCpl);
        TextView subCpl2 = (TextView) fragView.findViewById(R.id.subCpl2);
        TextView subCpl = (TextView) fragView.findViewById(R.id.subCpl);
        TextView amountCredits = (TextView) fragView.findViewById(R.id.amountCredits);
        ConstraintLayout zoneClick = (ConstraintLayout) fragView.findViewById(R.id.zoneClickCpl);


        GlideImage.download(mActivity, imageCpl, cpl.getImgURL(),
                R.drawable.no_image, false);

        titleCpl.setText(cpl.getLabelCpl());
        // Set as plain text here; CPLChomeur renders the same field as HTML.
        subCpl2.setText(cpl.getStress_zone());
        subCpl.setText(cpl.getType());
        amountCredits.setText(""+cpl.getReward());

        zoneClick.setOnClickListener((View v) -> {
            //Ouverture du navigateur vers l'afficheur
            openURLinBrowser(CplAdapter.trackedLink(cpl.getLinkUrl(), User.getOurInstance().getIdfa()), mainActivity);
        });
    }

    /**
     * If the attached activity finds no handler, the error is logged and the link opens in
     * mainActivity's web view.
     */
    private void openURLinBrowser(String url, MainActivity mainActivity){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            mActivity.startActivity(intent);
        }catch (ActivityNotFoundException ex){
            Log.e("ERRACTI", "openURLinBrowser: " +ex.getMessage());
            mainActivity.callWebView(url);
        }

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
        Track.getOurInstance().trackScreen(mActivity, "cplFirstScreen", getClass().getName());
    }
}
