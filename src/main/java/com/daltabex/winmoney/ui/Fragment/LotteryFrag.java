/*
 * Shows the lottery pot and the user's tickets, and sells tickets. onCreateView inflates the
 * layout and asks MainActivity for lottery data. The activity hands that data back through
 * alimListCpl, which stores it and fills the view. A purchase goes through the activity, which
 * reports the new ticket via payTicket. fragView, constTicket and adapter are set in alimView and
 * used by payTicket, so a purchase result must come after the view has been filled.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Lottery;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.Adapter.GridTicketAdapter;
import com.daltabex.winmoney.ui.View.MyGridView;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

public class LotteryFrag extends Fragment{

    private Activity mActivity;
    private LinearLayout constTicket;
    private Lottery mLottery;
    /**
     * May still be null if the lottery data arrives before onCreateView; alimView then inflates
     * into the activity's frame.
     */
    private View fragView;
    /**
     * Rebuilt by each alimView; payTicket adds to User's ticket list and then notifies this
     * adapter.
     */
    private GridTicketAdapter adapter;
    /**
     * Set when a purchase request is sent and cleared by payTicket.
     */
    private Boolean isPayEnCours = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.frag_lottery, container, false);

        ((MainActivity)mActivity).getLottery();

        return fragView;
    }

    public void alimListCpl(Lottery newLottery){
        mLottery = newLottery;
        alimView();
    }

    private void alimView(){

        if(fragView == null) {
            // With a root given, inflate attaches the layout to that root and returns the root, so
            // fragView becomes the activity frame and later lookups search within it.
            fragView = LayoutInflater.from(mActivity).inflate(R.layout.frag_lottery, ((MainActivity) mActivity).getLayoutFrame());
        }

        TextView montantCagnote = fragView.findViewById(R.id.montantCagnotte);
        TextView numInfos = fragView.findViewById(R.id.textView14);
        TextView nbParti = fragView.findViewById(R.id.textCpl);
        TextView prixTicket = fragView.findViewById(R.id.textView4);
        TextView subTextCpl = fragView.findViewById(R.id.subTextCpl);
        TextView ticket = fragView.findViewById(R.id.ticket);
        MyGridView gridviewLot = fragView.findViewById(R.id.gridviewLot);
        Button btnContact = fragView.findViewById(R.id.btnContact);
        constTicket = fragView.findViewById(R.id.constTicket);

        // Values are concatenated to a string so they are set as text whatever their type.
        montantCagnote.setText("" + mLottery.getCagnotte());
        nbParti.setText("" + mLottery.getWinner());
        prixTicket.setText(mLottery.getPrixTicket() + " credits");
        subTextCpl.setText("" + mLottery.getCagnotte());
        // The string resources are format strings that take the maximum ticket count and the
        // winning ticket as arguments.
        numInfos.setText(mActivity.getString(R.string.msgLotPhrase, mLottery.getMaxTicket()));
        ticket.setText(mActivity.getString(R.string.msgLotPhraseTicket, mLottery.getTicketGagnant()));

        // isPayEnCours blocks repeated purchases until payTicket confirms the current one
        btnContact.setOnClickListener(view -> {
            if(!isPayEnCours){
                // No request is sent and nothing is shown when credits fall short; for example 90
                // credits with a price of 100 leaves the flag false.
                if(User.getOurInstance().getCredits() >= mLottery.getPrixTicket()) {
                    isPayEnCours = true;
                    ((MainActivity)mActivity).payTickets(SaveSharedPreferences.getPrefUserId(mActivity), mLottery.getPrixTicket());
                }
            }
        });
        gridviewLot.setAdapter(adapter = new GridTicketAdapter(mActivity, User.getOurInstance().getTicketLot()));

        // The ticket area is only made visible here, and only when the user already holds tickets;
        // otherwise it keeps its layout visibility.
        if(User.getOurInstance().getTicketLot().size() > 0){
            constTicket.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called by the activity with the bought ticket. It appends the ticket, reveals the ticket
     * area if it is hidden, refreshes the grid, and finally allows another purchase.
     */
    public void payTicket(String ticket){
        User.getOurInstance().getTicketLot().add(ticket);
        if(constTicket.getVisibility() == View.GONE){
            constTicket.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        isPayEnCours = false;
    }

    /**
     * Stores the host only when the context is an Activity; getLottery, alimView and the purchase
     * all go through it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            this.mActivity = (Activity) context;
        }
    }

    /**
     * Logs the screen to tracking on every resume.
     */
    @Override
    public void onResume(){
        super.onResume();
        Track.getOurInstance().trackScreen(mActivity, "lotterieScreen", getClass().getName());
    }

}
