// Stand-in for the Pollfish SDK: no network, no survey here.
package com.pollfish.builder;

/** Name of the app's reward and how many of it a survey's value is worth. */
public class RewardInfo {

    private final String rewardName;
    private final double rewardConversion;

    public RewardInfo(String rewardName, double rewardConversion) {
        this.rewardName = rewardName;
        this.rewardConversion = rewardConversion;
    }
}
