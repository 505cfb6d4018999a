/*
 * Holds one seat's name, hand as a Deck, and type code, and converts them to and from JSON. The
 * deck is stored as a nested JSON string and read back with getString. An array of players becomes
 * a JSON array of such strings.
 */
package com.dornevex.sueca.game_entities.match;

import com.dornevex.sueca.game_entities.game.card.Deck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player {
    public static final int HUMAN = 1;
    public static final int AI_EASY = 2;
    public static final int AI_MEDIUM = 3;
    public static final int AI_HARD = 4;

    public String name = "";
    public Deck cards = new Deck( MatchProperties.MAX_CARDS );
    /**
     * One of HUMAN or the AI_ codes. The no-argument constructor leaves 0, which matches none of
     * them, until fromJson sets it.
     */
    public int type;

    public Player() {

    }

    public Player( int type ) {
        this.type = type;
    }

    public String toJson() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put( "name", name );
            jObj.put( "deck", cards.toJson() );
            jObj.put( "type", type );
            return jObj.toString();
        }
        catch ( JSONException e ) {
            e.printStackTrace();
        }
        // An empty JSON object is returned when building the JSON fails.
        return "{}";
    }

    public void fromJson( String serializedPlayer ) {
        try {
            JSONObject jObj = new JSONObject( serializedPlayer );
            name = jObj.getString( "name" );

            type = jObj.getInt( "type" );
            // Name and type are set before the deck, so a failure while reading the deck leaves
            // them already updated.
            cards.fromJson( jObj.getString( "deck" ) );
        }
        catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    public static String arrayToJson( Player[] players ) {
        JSONArray jArr = new JSONArray();
        // Every entry must be non-null, because toJson is called on each one.
        for ( int i = 0; i < players.length; i++ )
            jArr.put( players[ i ].toJson() );

        return jArr.toString();
    }

    public static Player[] jsonToArray( String serializedObject ) {
        try {
            Player[] players;
            JSONArray jArr = new JSONArray( serializedObject );
            int length = jArr.length();
            players = new Player[ length ];

            for ( int i = 0; i < length; i++ ) {
                players[ i ] = new Player();
                players[ i ].fromJson( jArr.getString( i ) );
            }

            return players;
        }
        catch ( JSONException e ) {
            e.printStackTrace();
        }
        // Returns null when parsing fails; otherwise each entry becomes a new Player filled by
        // fromJson.
        return null;
    }
}
