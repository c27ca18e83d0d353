/*
 * Fills one row of the layout given at construction from a HistoryLine: the operation date as
 * day/month/year, the info text, the credits put into the itemCredits string, and the status. A
 * row view is reused when the list passes one back, and all four fields are rewritten each time,
 * so no value from an earlier position stays on screen.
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
import com.daltabex.winmoney.ui.Model.HistoryLine;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Lignes d'historique : date, libellé, crédits et statut.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryLine> {

    private final int mLayout;
    /**
     * One formatter per adapter, reused for every row: day and month padded to two digits, then
     * the four-digit year.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

    /**
     * The layout is kept because getView inflates it itself; it must hold dateHisto, infoHisto,
     * creditsHisto and statusHisto, or findViewById returns null and setText throws.
     */
    public HistoryAdapter(Context context, int layout, List<HistoryLine> items) {
        super(context, layout, items);
        mLayout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        //On réutilise la vue si elle existe
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }

        HistoryLine line = getItem(position);

        TextView date = convertView.findViewById(R.id.dateHisto);
        TextView info = convertView.findViewById(R.id.infoHisto);
        TextView credits = convertView.findViewById(R.id.creditsHisto);
        TextView status = convertView.findViewById(R.id.statusHisto);

        date.setText(dateFormat.format(line.getDateOpe()));
        info.setText(line.getInfo());
        // The credit count is turned into a string and placed into the itemCredits resource
        // format.
        credits.setText(getContext().getString(R.string.itemCredits, String.valueOf(line.getCredits())));
        status.setText(line.getStatus());

        return convertView;
    }
}
