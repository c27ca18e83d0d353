// Stand-in for the Pollfish SDK: no network, no survey here.
package com.pollfish.callback;

/** What is known of a finished survey. */
public class SurveyInfo {

    private final int surveyCPA;
    private final int surveyIR;
    private final int surveyLOI;
    private final String surveyClass;
    private final String rewardName;
    private final int rewardValue;

    /**
     * Each value is whatever the caller passes in; the Pollfish SDK fills these from a real
     * finished survey.
     */
    public SurveyInfo(int surveyCPA, int surveyIR, int surveyLOI, String surveyClass,
                      String rewardName, int rewardValue) {
        this.surveyCPA = surveyCPA;
        this.surveyIR = surveyIR;
        this.surveyLOI = surveyLOI;
        this.surveyClass = surveyClass;
        this.rewardName = rewardName;
        this.rewardValue = rewardValue;
    }

    public int getSurveyCPA() {
        return surveyCPA;
    }

    public int getSurveyIR() {
        return surveyIR;
    }

    public int getSurveyLOI() {
        return surveyLOI;
    }

    public String getSurveyClass() {
        return surveyClass;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardValue() {
        return rewardValue;
    }
}
