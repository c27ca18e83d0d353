// Stand-in for the TheoremReach SDK: no network, no survey here.
package theoremreach.com.theoremreach;

/** Told how much the user earned in TheoremReach's reward center. */
public interface TheoremReachRewardListener {
    void onReward(int quantity);
}
