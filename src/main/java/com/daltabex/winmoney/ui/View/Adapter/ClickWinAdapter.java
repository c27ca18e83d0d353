/*
 * Builds each click-and-win row from a ClickWin: its image loaded through GlideImage with no_image
 * as the fallback, its label and its credit amount. Whether the item was already viewed is read
 * through isViewed every time the row is drawn. So once ClicWinFrag records a click and calls
 * notifyDataSetChanged, that row is drawn again greyed out with its done mark.
 */
package com.daltabex.winmoney.ui.View.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Model.ClickWin;
import com.daltabex.winmoney.ui.View.GlideImage;

import java.util.List;

/**
 * Liste du clic & gagne : image, libellé et gain; un élément déjà vu est grisé.
 */
public class ClickWinAdapter extends ArrayAdapter<ClickWin> {

    private final int mLayout;

    public ClickWinAdapter(Context context, int layout, List<ClickWin> items) {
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

        ClickWin item = getItem(position);

        ImageView image = convertView.findViewById(R.id.imageClick);
        TextView label = convertView.findViewById(R.id.labelClick);
        TextView credits = convertView.findViewById(R.id.creditsClick);
        TextView done = convertView.findViewById(R.id.doneClick);

        // Called on every bind, recycled rows included, with the no_image drawable passed as the
        // fallback.
        GlideImage.download(getContext(), image, item.getImgURL(), R.drawable.no_image, false);
        label.setText(item.getLabelCpl());
        // getCredits is passed to itemCredits as it is, while ClassAdapter converts its number
        // with String.valueOf first.
        credits.setText(getContext().getString(R.string.itemCredits, item.getCredits()));

        // Un élément déjà vu ne rapporte plus rien
        boolean viewed = item.isViewed(getContext());
        // Both states are set explicitly because a recycled row may come from a viewed item. For
        // example, reusing a greyed row for an unviewed item must hide the mark and set alpha back
        // to 1.
        done.setVisibility(viewed ? View.VISIBLE : View.GONE);
        // Alpha 0.5 greys out the whole row, image and text together.
        convertView.setAlpha(viewed ? 0.5f : 1f);

        return convertView;
    }
}
