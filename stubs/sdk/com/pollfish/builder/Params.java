// Stand-in for the Pollfish SDK: no network, no survey here.
package com.pollfish.builder;

import com.pollfish.callback.PollfishSurveyCompletedListener;

/** Pollfish settings, built by Params.Builder. */
public class Params {

    private final String apiKey;
    private final PollfishSurveyCompletedListener surveyCompletedListener;
    /**
     * The indicator position and the offerwall, release and reward modes are stored but read by
     * nothing here, so they change nothing, whereas the Pollfish SDK acts on them.
     */
    private final Position indicatorPosition;
    private final boolean offerwallMode;
    private final boolean releaseMode;
    private final boolean rewardMode;

    private Params(Builder builder) {
        apiKey = builder.apiKey;
        surveyCompletedListener = builder.surveyCompletedListener;
        indicatorPosition = builder.indicatorPosition;
        offerwallMode = builder.offerwallMode;
        releaseMode = builder.releaseMode;
        rewardMode = builder.rewardMode;
    }

    /** The listener given to the builder (null if none): a test finishes a survey through it. */
    public PollfishSurveyCompletedListener getPollfishSurveyCompletedListener() {
        return surveyCompletedListener;
    }

    public static class Builder {

        private final String apiKey;
        private PollfishSurveyCompletedListener surveyCompletedListener;
        private Position indicatorPosition = Position.MIDDLE_RIGHT;
        private boolean offerwallMode;
        private boolean releaseMode;
        private boolean rewardMode;

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder pollfishSurveyCompletedListener(PollfishSurveyCompletedListener listener) {
            this.surveyCompletedListener = listener;
            return this;
        }

        public Builder indicatorPosition(Position position) {
            this.indicatorPosition = position;
            return this;
        }

        public Builder offerwallMode(boolean offerwallMode) {
            this.offerwallMode = offerwallMode;
            return this;
        }

        public Builder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public Builder rewardMode(boolean rewardMode) {
            this.rewardMode = rewardMode;
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }
}
