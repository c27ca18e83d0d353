/*
 * Shows a single offer on the chomeur_cpl layout. onCreateView inflates the view once and caches
 * it, loads a fixed background image and asks MainActivity for the data through callCplChomeur.
 * alimCplUniq then fills the cached view with one Cpl and makes its click zone open the tracked
 * offer link. onAttach must run before onCreateView, because both the image load and the cast to
 * MainActivity use mActivity. alimCplUniq needs onCreateView to have run first, because it reads
 * fragView without a null check.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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

public class CPLChomeur extends Fragment {

    /**
     * Set only in onAttach, and only when the context is an Activity; otherwise it stays null.
     */
    private Activity mActivity;
    /**
     * Kept across onCreateView calls, so the fragment returns the same view tree and the data
     * already filled in survives.
     */
    private View fragView;

    public CPLChomeur() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {

        //On ne crée la vue que si elle est nulle
        if(fragView == null) {
            //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
            fragView = inflater.inflate(R.layout.chomeur_cpl, container, false);
            // The background is loaded only once, when the view is first inflated.
            ImageView backgroundCPL = (ImageView) fragView.findViewById(R.id.backgroundCPL);

            // The color resource is what Glide shows while the image loads or if the load fails.
            GlideImage.download(mActivity, backgroundCPL, "https://assets.example/public/content/backgroundcpl.jpg",
                    R.color.colorBleuTresFonce, false);

            ((MainActivity) mActivity).callCplChomeur();

        }

        return fragView;
    }

    /**
     * Reads every widget from the cached view, so a call before the first onCreateView fails on
     * the null fragView.
     */
    public void alimCplUniq(Cpl cpl){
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
        // The stress zone text is rendered as HTML, unlike the plain title and type.
        subCpl2.setText(Html.fromHtml(cpl.getStress_zone()));
        subCpl.setText(cpl.getType());
        // Concatenating with "" turns the int reward into a String, so 150 is shown as "150";
        // setText(int) would treat the number as a resource id.
        amountCredits.setText(""+cpl.getReward());

        // The idfa is read at click time.
        zoneClick.setOnClickListener((View v) -> {
            //Ouverture du navigateur vers l'afficheur
            openURLinBrowser(CplAdapter.trackedLink(cpl.getLinkUrl(), User.getOurInstance().getIdfa()));
        });
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. There is no fallback if no app can open
     * it.
     */
    private void openURLinBrowser(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Affectation de l'Activity
        if(context instanceof Activity){
            // Kept for image loading, the MainActivity cast and starting the browser intent.
            mActivity =(Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view on each resume, not only when the view is first created.
        Track.getOurInstance().trackScreen(mActivity, "chomeurScreen", getClass().getName());
    }
}
