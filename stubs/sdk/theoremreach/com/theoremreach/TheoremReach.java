// Stand-in for the TheoremReach SDK: no network, no survey here.
package theoremreach.com.theoremreach;

import android.app.Activity;

/** Surveys provider: never has a survey here. getInstance() is never null, even before init. */
public class TheoremReach {

    private static final TheoremReach INSTANCE = new TheoremReach();

    private String apiKey;
    private String userId;
    private TheoremReachRewardListener rewardListener;

    private TheoremReach() {
    }

    public static void initWithApiKeyAndUserIdAndActivityContext(String apiKey, String userId,
                                                                 Activity activity) {
        INSTANCE.apiKey = apiKey;
        INSTANCE.userId = userId;
    }

    public static TheoremReach getInstance() {
        return INSTANCE;
    }

    public void setTheoremReachRewardListener(TheoremReachRewardListener listener) {
        this.rewardListener = listener;
    }

    public boolean isSurveyAvailable() {
        return false;
    }

    /** No reward center here: shows nothing. */
    public void showRewardCenter() {
    }

    public void onPause() {
    }

    public void onResume(Activity activity) {
    }
}
