// Stand-in for the Pollfish SDK: no network, no survey here.
package com.pollfish.callback;

/** Told when the user finishes a survey (never here, unless a test calls it). */
public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(SurveyInfo surveyInfo);
}
