/*
 * Groups shared text constants into three nested interfaces: tags for calls, a couple of general
 * values, and tags for popups. Fields declared in an interface are implicitly public, static and
 * final, so the explicit modifiers in CallTags and their absence in PopTags mean the same thing.
 */
package com.daltabex.winmoney.ui.Model;

public class Constants {


    /**
     * Values are plain strings, so any comparison against them depends on exact spelling and case;
     * CALL_GET_CLASSPAY, for one, holds a mixed-case value.
     */
    public interface CallTags {

        final static String CALL_DAILY = "receive-daily";
        final static String CALL_LAUNCH_WHEEL = "launch-wheel";
        final static String CALL_RESULT_WHEEL = "result-wheel";
        final static String CALL_RATEAPP = "rate-app";
        final static String CALL_SEND_PROFILE = "upd-profile";
        final static String CALL_SEND_PROFILE_PAYE = "upd-profile-paye";
        final static String CALL_RECEIVE = "receive-credits";
        final static String CALL_SET_CLICK_CPL = "set-click-cpl";
        final static String CALL_TAPJOY_UPD = "upd-tapjoy";
        final static String CALL_ADD_PARRAIN = "add-sponsor";
        final static String CALL_DEMAND_POGNON = "get-pognon";
        final static String CALL_BECOME_PREMIUM = "become-premium";
        final static String CALL_BECOME_UNPREMIUM ="become-unpremium";
        final static String CALL_BECOME_PREMIUM_CREDITS ="become-premium-credits";
        final static String CALL_PAY_TICKET = "pay-ticket";

        /**
         * Every value in this block starts with get- except the one in CALL_SEND_CLICK.
         */
        final static String CALL_GET_USER = "get-user";
        final static String CALL_GET_CPL = "get-cpl";
        final static String CALL_GET_HISTO = "get-histo";
        final static String CALL_GET_HISTO_CREDIT = "get-histo-credit";
        final static String CALL_GET_CLICK = "get-click";
        final static String CALL_GET_OLD = "get-old";
        final static String CALL_GET_CPL_POPUP = "get-cpl-pop";
        final static String CALL_GET_CPL_UNIQ = "get-cpl-uniq";
        final static String CALL_GET_CLASSPAY = "get-classPay";
        final static String CALL_GET_CPL_CHOMEUR = "get-cpl-chomeur";
        final static String CALL_SEND_CLICK = "send-click";
        final static String CALL_GET_CPL_HOME = "get-cpl-home";
        final static String CALL_GET_LOTTERY = "get-lottery";
        final static String CALL_GET_RANKING_CONTEST = "get-rankingContest";

    }


    public interface vars {

        final static String CONTACT_EMAIL = "support@mail.example";

        final static String HASPARRAINTAG = "hasparrain";
    }

    /**
     * Names and values do not always match: POP_PARRAIN holds "share" and POP_PREMIUM holds
     * "be-premium", so search by value when tracing where a popup is used.
     */
    public interface PopTags{

        String POP_FYBER = "fyber";
        String POP_SONDAGE = "sondage";
        String POP_DAILY = "daily";
        String POP_WHEEL = "encaisse-roue";
        String POP_PREMIUM = "be-premium";
        String POP_PAIEMENT = "demande-paiement";
        String POP_PAIEMENT_AMA = "demande-paiement-ama";
        String POP_VIDEO = "demande-video";
        String POP_WELCOME = "welcome";
        String POP_PARRAIN = "share";
        String POP_REVIEW = "review";
        String POP_BLOCK = "block-app";
    }


}
