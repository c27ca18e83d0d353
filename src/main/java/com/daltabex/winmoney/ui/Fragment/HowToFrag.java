/*
 * Shows five static help sections. Each section takes its title, description and icon by index 0
 * to 4 from three parallel lists. The strings are read through mActivity when the view is created,
 * so onAttach must run first. The screen is reported to tracking on every resume.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Model.Track;

import java.util.Arrays;
import java.util.List;

public class HowToFrag extends Fragment{

    private Activity mActivity;
    /**
     * One icon per section; its order must match arrayTitle, arrayDesc and the llZone1 to llZone5
     * order.
     */
    private final List<Integer> arrayImg = Arrays.asList(R.drawable.triojeton, R.drawable.diamand,
            R.drawable.bras2, R.drawable.share, R.drawable.formulaireclair);
    private List<String> arrayTitle;
    private List<String> arrayDesc;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Rebuilt on each view creation from the host's string resources.
        arrayTitle = Arrays.asList(mActivity.getString(R.string.msgHowTitleCredits),
                mActivity.getString(R.string.msgHowTitleCadeaux),
                mActivity.getString(R.string.msgHowTitleArgent),
                mActivity.getString(R.string.msgHowTitleGain),
                mActivity.getString(R.string.msgHowTitleProb));

        // The last description gets a support address appended after a space.
        arrayDesc = Arrays.asList(mActivity.getString(R.string.msgHowSubTitleCredits),
                mActivity.getString(R.string.msgHowSubTitleCadeaux),
                mActivity.getString(R.string.msgHowSubTitleArgent),
                mActivity.getString(R.string.msgHowSubTitleGain),
                mActivity.getString(R.string.msgHowSubTitleProb) + " contact@support-mail.example");


        View view = inflater.inflate(R.layout.frag_howto, container, false);

        alimViewStatic((LinearLayout) view.findViewById(R.id.llZone1), 0);
        alimViewStatic((LinearLayout) view.findViewById(R.id.llZone2), 1);
        alimViewStatic((LinearLayout) view.findViewById(R.id.llZone3), 2);
        alimViewStatic((LinearLayout) view.findViewById(R.id.llZone4), 3);
        alimViewStatic((LinearLayout) view.findViewById(R.id.llZone5), 4);

        return view;
    }

    /**
     * Each zone layout must contain titleHowto, textHowto and imageHowto.
     */
    private void alimViewStatic(View view, Integer index) {
        TextView title = view.findViewById(R.id.titleHowto);
        TextView subTitle = view.findViewById(R.id.textHowto);
        ImageView imgDeb = view.findViewById(R.id.imageHowto);
        title.setText(arrayTitle.get(index));
        subTitle.setText(arrayDesc.get(index));
        imgDeb.setImageResource(arrayImg.get(index));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            this.mActivity = (Activity) context;
        }
    }

    /**
     * Runs on every resume, not only the first, so returning to this screen logs it again.
     */
    @Override
    public void onResume(){
        super.onResume();
        Track.getOurInstance().trackScreen(mActivity, "howToScreen", getClass().getName());
    }

}
