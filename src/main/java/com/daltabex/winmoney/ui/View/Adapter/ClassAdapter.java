/*
 * Fills each row of the payment ranking list with a ClassPaiement's info text, credit amount and
 * operation date. A row is inflated from the layout given to the constructor only when the list
 * passes no recycled view; otherwise the recycled view is refilled.
 */
package com.daltabex.winmoney.ui.View.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Model.ClassPaiement;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Classement des paiements : email, crédits et date.
 */
public class ClassAdapter extends ArrayAdapter<ClassPaiement> {

    private final int mLayout;
    /**
     * A single formatter per adapter gives a two-digit day, a two-digit month and a four-digit
     * year, separated by slashes.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

    public ClassAdapter(Context context, int layout, List<ClassPaiement> items) {
        super(context, layout, items);
        mLayout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        //On réutilise la vue si elle existe
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row to the parent
            // itself.
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }

        ClassPaiement paiement = getItem(position);

        TextView email = convertView.findViewById(R.id.emailClass);
        TextView credits = convertView.findViewById(R.id.creditsClass);
        TextView date = convertView.findViewById(R.id.dateClass);

        email.setText(paiement.getInfo());
        // The number is turned into text before itemCredits formats it.
        credits.setText(getContext().getString(R.string.itemCredits, String.valueOf(paiement.getCredits())));
        // format needs a non-null date from getDateOpe.
        date.setText(dateFormat.format(paiement.getDateOpe()));

        return convertView;
    }
}
