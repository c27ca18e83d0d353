/*
 * Draws a pyramid progress view: the numbers 30 down to 5 are placed over the pyramid image, and a
 * bar's height is scaled to the user's filled-offer count out of 30. Label placement and the first
 * bar sizing wait for a one-shot global layout listener, because the image has no height before
 * layout. mActivity, set in onAttach, is needed both for the new labels and for the offers button,
 * which hands navigation to MainActivity.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;

public class PyramidFrag extends Fragment {


    private Activity mActivity;
    /**
     * Holds the inflated view across onCreateView calls, so the same instance, with its added
     * labels, is returned each time.
     */
    private View fragView;

    public PyramidFrag() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once and reused on later onCreateView calls. The labels are set
        // only the first time; the offer count and the bar are set again on reuse.
        if(fragView == null){
            fragView =  inflater.inflate(R.layout.frag_pyramid, container, false);

            final RelativeLayout rlImagePyr = fragView.findViewById(R.id.rlImagePyr);
            final ImageView imgPyr = fragView.findViewById(R.id.imageView9);
            final TextView barreActive = fragView.findViewById(R.id.barreActive);
            final TextView textView = fragView.findViewById(R.id.nbOffre);
            // Concatenating with an empty string turns the int count into text for setText.
            textView.setText("" + User.getOurInstance().getNbFilled());

            Button btnOffres = fragView.findViewById(R.id.btnProfile);
            btnOffres.setOnClickListener(v -> {
                ((MainActivity)mActivity).callgoToOffres();
            });

            // Heights are zero until layout, so label positions and the bar are computed in the
            // first layout pass.
            ViewTreeObserver vto = imgPyr.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the labels are added only once, although global layout
                    // fires repeatedly.
                    imgPyr.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Splits the image into six equal bands, one per label; for example a 600 px
                    // image gives 100 px bands, and integer division drops any remainder.
                    int firstDiffPos = imgPyr.getHeight() / 6;

                        // Positions run from the top band down, so 30 sits at the apex and 5 at
                        // the base.
                        textCreate(rlImagePyr, 0, firstDiffPos, "30");
                        textCreate(rlImagePyr, 1, firstDiffPos, "25");
                        textCreate(rlImagePyr, 2, firstDiffPos, "20");
                        textCreate(rlImagePyr, 3, firstDiffPos, "15");
                        textCreate(rlImagePyr, 4, firstDiffPos, "10");
                        textCreate(rlImagePyr, 5, firstDiffPos, "5");

                    barreTaille(barreActive,imgPyr.getHeight(),User.getOurInstance().getNbFilled());
                }
            });

        } else {
            ((TextView) fragView.findViewById(R.id.nbOffre)).setText("" + User.getOurInstance().getNbFilled());
            // Reads the image height directly, relying on an earlier layout having sized it; a
            // height of 0 gives a zero-height bar.
            barreTaille(fragView.findViewById(R.id.barreActive), fragView.findViewById(R.id.imageView9).getHeight(), User.getOurInstance().getNbFilled());
        }




        return fragView;
    }

    /**
     * Méthode pour mettre à jour la taille du trait des offres fini
     * @param barreActive Vue de la barre à redimensionner
     * @param height Hauteur de la pyramide
     * @param nbOffre Nombre d'offres finies
     */
    private void barreTaille(TextView barreActive,int height,int nbOffre){

        ViewGroup.LayoutParams lp = barreActive.getLayoutParams();
        // Converts the count to an integer percentage of 30, then applies it to the height. With
        // 12 offers and height 600: 1200 / 30 = 40, then 40 * 600 / 100 = 240. Dividing first
        // truncates, so 1 offer gives 3 percent rather than 3.33, and counts above 30 give a bar
        // taller than the image.
        lp.height = ((nbOffre * 100 )/ 30) * height / 100;

        Log.d("CONNARD", "barreTaille: "+ lp.height +" " + height +" "+nbOffre);
        // The params must be set back for the new height to be laid out.
        barreActive.setLayoutParams(lp);



    }

    private void replaceCredit(LinearLayout llCredit,int position,int margin){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int marginTop = margin *  position + (margin /2);
        int correctionZone = position == 5 ? (12 + 6) : 12;
        lp.topMargin = marginTop - correctionZone;

        int correctionRight = position == 5 ? (12 + 6) : 12;

        lp.rightMargin = marginTop - correctionRight;
        llCredit.setLayoutParams(lp);
    }

    private void textCreate(RelativeLayout rlImagePyr, int position, int margin, String nb) {

    TextView tvLine = new TextView(mActivity);

        RelativeLayout.LayoutParams  rParamsLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        rParamsLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Centres each label in its band, then lifts it 12 px, or 18 px for the last position.
        // With 100 px bands, position 2 gives 200 + 50 = 250, minus 12 = 238.
        int marginTop = margin *  position + (margin /2);
        int correctionZone = position == 5 ? (12 + 6) : 12;
        rParamsLP.topMargin = marginTop - correctionZone;

        tvLine.setLayoutParams(rParamsLP);
        tvLine.setText(nb);
        tvLine.setTypeface(Typeface.DEFAULT_BOLD);
        // The single-argument setTextSize uses sp units, so the size follows the user's font
        // scaling.
        tvLine.setTextSize(16);
        rlImagePyr.addView(tvLine);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on every resume.
        Track.getOurInstance().trackScreen(mActivity,"pyramidScreen",this.getClass().getName());
    }

}
