package com.daltabex.winmoney.ui.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;

import java.util.Random;

/**
 * Roue de la fortune : un lancer coûte une mise, la roue s'arrête sur un secteur qui rapporte sa
 * valeur.
 */
public class WheelFrag extends Fragment {

    /**
     * Mise d'un lancer, en crédits.
     */
    public static final int STAKE = 100;
    /**
     * Gain de chaque secteur, dans le sens des aiguilles d'une montre depuis le haut de la roue.
     * No sector is worth 0: PopupGain shows a default amount instead of a value of 0 or less.
     */
    public static final int[] SECTOR_VALUES = {10, 25, 50, 75, 100, 150, 200, 500};
    private static final long SPIN_DURATION = 2500;

    private Activity mActivity;
    private final Random random = new Random();

    public WheelFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
        final View view = inflater.inflate(R.layout.frag_wheel, container, false);

        ImageView imgWheel = view.findViewById(R.id.imgWheel);
        Button btnSpin = view.findViewById(R.id.btnSpin);
        TextView textStake = view.findViewById(R.id.textStake);

        textStake.setText(mActivity.getString(R.string.wheelStake, STAKE));

        btnSpin.setOnClickListener(v -> {
            // Pas assez de crédits pour la mise : pas de lancer
            if (User.getOurInstance().getCredits() < STAKE) {
                Snackbar.make(view, mActivity.getString(R.string.msgErrNotEnoughCredits), Snackbar.LENGTH_LONG).show();
                return;
            }
            btnSpin.setEnabled(false);
            ((MainActivity) mActivity).LanceRoue(-STAKE);
            spin(imgWheel, btnSpin, random.nextInt(SECTOR_VALUES.length));
        });

        return view;
    }

    /**
     * Turns the wheel so that the middle of the given sector stops under the pointer at the top,
     * then pays that sector's value.
     */
    private void spin(ImageView imgWheel, Button btnSpin, int sector) {
        float sectorAngle = 360f / SECTOR_VALUES.length;
        float start = imgWheel.getRotation() % 360;
        float end = 360 * 5 + (360 - (sector * sectorAngle + sectorAngle / 2));
        final int value = SECTOR_VALUES[sector];

        ObjectAnimator animator = ObjectAnimator.ofFloat(imgWheel, "rotation", start, end);
        animator.setDuration(SPIN_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                btnSpin.setEnabled(true);
                Track.getOurInstance().trackItem("WheelScreen", "sector", String.valueOf(value));
                // The stake is taken: the gain is paid even if the screen was left meanwhile.
                ((MainActivity) mActivity).ResultRoue(value);
                if (isAdded()) {
                    ((MainActivity) mActivity).popmoi("encaisse-roue", value);
                }
            }
        });
        animator.start();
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
        Track.getOurInstance().trackScreen(mActivity, "wheelScreen", getClass().getName());
    }
}
