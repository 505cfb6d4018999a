/*
 * Groups parameter-name constants under AnalyticsParams, which extends FirebaseAnalytics.Param, so
 * its inherited constants are reachable through the same name. ORDER_ID has the same value as
 * ABConstants.AnalyticsParamsOrderId.
 */
package com.lormeren.analyticsbroker;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsBroker {

    public static class AnalyticsParams extends FirebaseAnalytics.Param {

        public static final String ORDER_ID = "order_id";

        public static class Login {
            public static final String TYPE = "param_type";
        }

        public static class RewardVideoWatched {
            public static final String RESULT = "param_result";
        }

        public static class MatchStart {
            public static final String MATCH_TYPE = "param_match_type";
            public static final String GAME_MODE = "param_game_mode";
        }

        public static class MatchWin extends MatchStart {
            public static final String PLAYER_SCORE = "param_player_score";
            public static final String OPPONENT_SCORE = "param_opponent_score";
        }

        /**
         * MatchLoss and MatchTie add nothing of their own; through inheritance they expose the
         * same four names as MatchWin, such as MatchLoss.GAME_MODE.
         */
        public static class MatchLoss extends MatchWin {
        }

        public static class MatchTie extends MatchWin {
        }

    }
}
