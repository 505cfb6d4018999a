/*
 * Wraps two integer codes, 100 and 101, for end of turn and end of match. getEnumFromValue maps a
 * code back to its constant and returns null for any other number.
 */
package com.dornevex.sueca.game_entities.match;

public enum MatchEventType {
    END_TURN( 100 ), END_MATCH( 101 );

    private int value;

    MatchEventType( int value ) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MatchEventType getEnumFromValue( int value ) {
        if ( value == MatchEventType.END_TURN.getValue() )
            return MatchEventType.END_TURN;
        else if ( value == MatchEventType.END_MATCH.getValue() )
            return MatchEventType.END_MATCH;

        return null;
    }
}
