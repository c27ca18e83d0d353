/*
 * Shows each ticket string in one grid cell, reusing the view the grid passes back or inflating
 * item_ticket when there is none, then writing the string at that position into its textTicket
 * field.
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

import java.util.ArrayList;

/**
 * Numéros des tickets de loterie de l'utilisateur, un par case.
 */
public class GridTicketAdapter extends ArrayAdapter<String> {

    public GridTicketAdapter(Context context, ArrayList<String> tickets) {
        // The layout given to super is the same one getView inflates, so every cell has a
        // textTicket view.
        super(context, R.layout.item_ticket, tickets);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        //On réutilise la vue si elle existe
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ticket, parent, false);
        }

        TextView ticket = convertView.findViewById(R.id.textTicket);
        // Every call overwrites the text, so a reused cell never keeps the number of the position
        // it showed before.
        ticket.setText(getItem(position));

        return convertView;
    }
}
