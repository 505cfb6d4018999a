/*
 * Holds a playing card's suit, rank, points and value together with its AndEngine sprites: a
 * front, a back and two optional overlay layers for the trump and not-selectable states. The
 * display methods apply one change to the front and back sprites and to any overlay that is set,
 * so all parts stay aligned. The front and back sprites must be set before those methods are
 * called. The JSON helpers carry only the four integer fields, so a loaded state can be copied
 * into existing cards without losing their sprites, and arrays keep their null slots at the same
 * indices.
 */
package com.dornevex.sueca.game_entities.game.card;

import com.dornevex.sueca.game_entities.game.GameScreen;

import org.anddev.andengine.entity.sprite.Sprite;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Card {

    //card suits
	public final static int CLUB = 1;
	public final static int DIAMOND = 2;
	public final static int HEART = 3;
	public final static int SPADE = 4;

    //special card
    public final static int JOKER = 5;
    //card ranks
    public final static int TWO = 6;
    public final static int THREE = 7;
    public final static int FOUR = 8;
    public final static int FIVE = 9;
    public final static int SIX = 10;
    public final static int SEVEN = 11;
    public final static int EIGHT = 12;
    public final static int NINE = 13;
    public final static int TEN = 14;
    public final static int JACK = 15;
    public final static int QUEEN = 16;
    public final static int KING = 17;
    public final static int ACE = 18;

    /**
     * Both stay 0 after the no-argument constructor, a value that matches no suit or rank
     * constant, until they are set directly or by fromJson or copyFrom.
     */
    public int suit = 0;
    public int rank = 0;
    /**
     * Every display method below uses the front and back sprites without a null check; only the
     * two layers are checked. No constructor sets the layers, so they are assigned through these
     * public fields.
     */
    public Sprite sprite = null;
    public Sprite spriteBack = null;
    public Sprite layerTrump = null;
    public Sprite layerNotSelectableCard = null;
    /**
     * Only the six-argument constructor sets points and value; the two-argument constructor leaves
     * them at 0.
     */
    public int points = 0;
    public int value = 0;

    public Card() {
    }

    public Card(int suit, int rank) {
        super();
        this.suit = suit;
        this.rank = rank;
    }

    public Card(int suit, int rank, Sprite _sprite, Sprite _spriteBack, int points, int value) {
        super();
        this.suit = suit;
        this.rank = rank;
        sprite = _sprite;
        spriteBack = _spriteBack;
        this.points = points;
        this.value = value;
    }

    /**
     * Moves the back sprite's texture region along x by 138 units per index, with y fixed at 0, so
     * index 2 selects x = 276.
     */
    public void changeCardBackSprite(int newBackSpritePos)
    {
        //changing the card back sprite (loaded from textures)
        spriteBack.getTextureRegion().setTexturePosition(138*newBackSpritePos, 0);
    }

    /**
     * Unlike changeCardBackSprite, the caller passes absolute texture coordinates rather than an
     * index.
     */
    public void changeCardSprite(int x, int y)
    {
        //changing the card sprite (loaded from textures)
        sprite.getTextureRegion().setTexturePosition(x, y);
    }

    /**
     * The two overlays are shown as alternatives: this method shows the trump layer and hides the
     * other one, and setNotSelectable does the reverse.
     */
    public void setTrumpLayer() {
        if(layerTrump != null) {
            layerTrump.setVisible(true);
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setVisible(false);
        }
    }

    public void setNotSelectable() {
        // Removes the front sprite from the game screen's touch areas, so the card stops taking
        // touches as well as showing the not-selectable overlay.
        GameScreen.getInstance().unregisterTouchArea(sprite);
        if(layerTrump != null) {
            layerTrump.setVisible(false);
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setVisible(true);
        }
    }

    public void hideLayers()
    {
        if(layerTrump != null)
            layerTrump.setVisible(false);
        if(layerNotSelectableCard != null)
            layerNotSelectableCard.setVisible(false);
    }


    public void setRotation(float degrees) {
        sprite.setRotation(degrees);
        spriteBack.setRotation(degrees);
        if(layerTrump != null) {
            layerTrump.setRotation(degrees);
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setRotation(degrees);
        }
    }

    /**
     * Leaves the front and back sprites where they are; setPosition moves all four parts.
     */
    public void setLayersPosition(float positionX, float positionY) {
        if(layerTrump != null) {
            layerTrump.setPosition(positionX, positionY);
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setPosition(positionX, positionY);
        }
    }

    public void setLayersRotation(float degrees) {
        if(layerTrump != null) {
            layerTrump.setRotation(degrees);
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setRotation(degrees);
        }
    }

    public void setPosition(float positionX, float positionY) {
        sprite.setPosition(positionX, positionY);
        spriteBack.setPosition(positionX, positionY);
        if(layerTrump != null) {
            layerTrump.setPosition(positionX, positionY);
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setPosition(positionX, positionY);
        }
    }

    /**
     * Stops any running entity modifiers on every part, so a new animation does not run alongside
     * an old one.
     */
    public void clearShapeModifiers() {
        sprite.clearEntityModifiers();
        spriteBack.clearEntityModifiers();
        if(layerTrump != null) {
            layerTrump.clearEntityModifiers();
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.clearEntityModifiers();
        }
    }

    /**
     * Leaves both overlays untouched, so a trump or not-selectable layer shown earlier stays as it
     * was; flipDown, by contrast, hides both.
     */
    public void flipUp(){
        //the card front should show (the not face-down card), the back should hide
        sprite.setVisible(true);
        spriteBack.setVisible(false);
    }

    public void flipDown(){
        //the card back should show (the face-down card), the front should hide
        sprite.setVisible(false);
        spriteBack.setVisible(true);
        if(layerTrump != null) {
            layerTrump.setVisible(false);
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setVisible(false);
        }
    }

    /**
     * Sets the front and back alike, so setVisible(true) shows both faces at once; a following
     * flipUp or flipDown picks one face.
     */
    public void setVisible(boolean visible) {
        sprite.setVisible(visible); //setting both sprite front and back to the same visible state
        spriteBack.setVisible(visible);
        if(layerTrump != null) {
            layerTrump.setVisible(visible); //set trump layer visibility
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setVisible(visible);
        }
    }

    public void setAlpha(float alpha) {
        sprite.setAlpha(alpha) ; //setting both sprite front and back to the same alpha value
        spriteBack.setAlpha(alpha);
        if(layerTrump != null) {
            layerTrump.setAlpha(alpha) ; //setting trump layer alpha value
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setAlpha(alpha) ; //setting not selectable layer alpha value
        }
    }

    public void setScale(float value) {
        sprite.setScale(value); //setting both sprite front and back to the same scale value
        spriteBack.setScale(value);
        if(layerTrump != null) {
            layerTrump.setScale(value) ; //setting trump layer scale value
        }
        if(layerNotSelectableCard != null) {
            layerNotSelectableCard.setScale(value) ; //setting not selectable layer scale value
        }
    }
	
	@Override
	public String toString() {
		// Writes the rank and then the suit letter. For example, rank TEN with suit HEART gives
		// "10C". A joker gives "-" plus any suit letter, an unknown rank is written as its number
		// and an unknown suit adds nothing, so a default card prints "0".
		StringBuilder builder = new StringBuilder();

        switch (rank){
            case ACE:
                builder.append("A");
                break;
            case KING:
                builder.append("K");
                break;
            case QUEEN:
                builder.append("Q");
                break;
            case JACK:
                builder.append("J");
                break;
            case TEN:
                builder.append("10");
                break;
            case NINE:
                builder.append("9");
                break;
            case EIGHT:
                builder.append("8");
                break;
            case SEVEN:
                builder.append("7");
                break;
            case SIX:
                builder.append("6");
                break;
            case FIVE:
                builder.append("5");
                break;
            case FOUR:
                builder.append("4");
                break;
            case THREE:
                builder.append("3");
                break;
            case TWO:
                builder.append("2");
                break;
            case JOKER:
                builder.append("-");
                break;
            default:
                builder.append(rank);
                break;

        }

		switch (suit){
		case CLUB:
			builder.append("P");
			break;
		case DIAMOND:
			builder.append("O");
			break;
		case HEART:
			builder.append("C");
			break;
		case SPADE:
			builder.append("E");
			break;
		}
		
		return builder.toString();
	}

    /**
     * Each card is stored as a JSON object string inside the array rather than as a nested object,
     * which is why jsonToArray reads the entries with getString. Null slots are written as JSON
     * null so positions survive: {card, null} gives a two-entry array.
     */
    public static String arrayToJson(Card[] cards) {
        JSONArray arr = new JSONArray();
        for (Card c :
                cards) {
            if(c!= null)
                arr.put(c.toJson());
            else
                arr.put((Object)null);
        }
        return arr.toString();
    }

    /**
     * Returns an array of the same length with null at each JSON null, or null if the text cannot
     * be parsed. Errors inside a single card's fromJson are caught there and do not stop the loop.
     */
    public static Card[] jsonToArray(String strJson){
        try {
            JSONArray arr = new JSONArray(strJson);
            int n = arr.length();
            Card[] cards = new Card[n];
            for(int i=0; i<n; i++){
                if(!arr.isNull(i)){
                    cards[i] = new Card();
                    cards[i].fromJson(arr.getString(i));
                }
            }
            return cards;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies only the four data fields and keeps this card's sprites and layers; Deck.fromJson
     * relies on this to update cards in place. The other card must not be null.
     */
    public void copyFrom(Card other) {
        this.suit = other.suit;
        this.rank = other.rank;
        this.points = other.points;
        this.value = other.value;
    }

    /**
     * Sprites are not written. On a JSON error the result is "{}", which fromJson treats as no
     * change because its first getInt fails.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("suit", suit);
            obj.put("rank", rank);
            obj.put("points", points);
            obj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
        return obj.toString();
    }

    /**
     * Fields are set in order, and an error stops at the first missing or non-integer key. For
     * example, text lacking "points" updates suit and rank but keeps the old points and value.
     * Errors are printed, not thrown.
     */
    public void fromJson(String strJson) {
        try {
            JSONObject obj = new JSONObject(strJson);
            this.suit = obj.getInt("suit");
            this.rank = obj.getInt("rank");
            this.points = obj.getInt("points");
            this.value = obj.getInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
