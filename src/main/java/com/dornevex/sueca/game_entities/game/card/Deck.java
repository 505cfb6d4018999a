package com.dornevex.sueca.game_entities.game.card;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fixed-capacity card list. Index 0 is the top, and slots from numCards up to maxCards - 1 are
 * expected to be null.
 */
public class Deck {

    public Card[] cards = null;
    public int maxCards;
    public int numCards = 0;
    public int lastPlayedCardHandIndex = 0;
    public Card lastPlayedCard = null;

    public Deck(int maxCards) {
        this.maxCards = maxCards;
        this.cards = new Card[maxCards];
    }

    /**
     * Scans every slot up to maxCards, not just numCards, and returns the last match. Null slots
     * in that range are skipped.
     */
    public Card findCard(int suit, int rank) {
        Card card = null;
        for (Card c : cards) {
            if (c != null && c.suit == suit && c.rank == rank) {
                card =  c;
            }
        }
        return card;
    }

    /**
     * Adds a card to the top of the deck
     *
     * @param card
     * @return true if successful, false otherwise
     */
    public boolean addTop(Card card) {
        // Moves the existing cards down to make room. This returns false when the deck is full.
        if (!shiftBottom(1))
            return false;

        this.cards[0] = card;

        return true;
    }

    /**
     * adds an array of cards to the top of the deck
     *
     * @param cardArray
     * @return true if successful, false otherwise
     */
    public boolean addTopArray(Card[] cardArray) {
        int nCards = cardArray.length;

        // The whole array must fit, or nothing is added.
        if (!shiftBottom(nCards))
            return false;

        // copy cards to the deck top
        System.arraycopy(cardArray, 0, this.cards, 0, nCards);

        return true;
    }

    /**
     * Adds a card to the bottom of the deck
     *
     * @param card
     * @return true if successful, false otherwise
     */
    public boolean addBottom(Card card) {
        if (this.numCards >= this.maxCards)
            return false;

        this.cards[this.numCards] = card;
        this.numCards++;

        return true;
    }

    /**
     * get a card relative to its index
     *
     * @param index
     * @return the card at index position
     */
    public Card get(int index) {
        if (index >= 0 && index < this.numCards)
            return this.cards[index];
        else
            return null;
    }

    /**
     * Gets the top deck card
     *
     * @return top card
     */
    public Card getTop() {
        // Does not check numCards, so an empty deck returns null from slot 0.
        return cards[0];
    }

    /**
     * Gets the bottom deck card
     *
     * @return bottom card
     */
    public Card getBottom() {
        if (this.numCards <= 0)
            return null;

        return this.cards[this.numCards - 1];
    }

    /**
     * Removes a specific card from the deck
     *
     * @param card
     * @return the removed card
     */
    public Card remove(Card card) {
        int index = -1;
        // find the card
        for (int i = 0; i < this.numCards; i++) {
            // Matches by reference, not by suit and rank.
            if (this.cards[i] == card) {
                index = i;
                break;
            }
        }

        if (index == -1)
            return null;
        else {
            // This is recorded only when the card is found, so a failed remove keeps the previous
            // values.
            this.lastPlayedCardHandIndex = index;
            this.lastPlayedCard = card;
        }

        Card removedCard = this.cards[index];

        // offset other cards
        System.arraycopy(this.cards, index + 1, this.cards, index, this.numCards - 1 - index);
        // remove "old last element" from array
        this.cards[this.numCards - 1] = null;
        this.numCards--;

        return removedCard;
    }

    /**
     * Removes the top card from the deck
     *
     * @return top card
     */
    public Card removeTop() {
        if (this.numCards <= 0)
            return null;

        Card tempCard = this.cards[0];

        // offset other cards
        System.arraycopy(this.cards, 1, this.cards, 0, this.numCards - 1);
        // remove "old last element" from array
        this.cards[this.numCards - 1] = null;
        this.numCards--;

        return tempCard;
    }

    /**
     * Removes an amount of cards from the top of the deck and adds them to a new deck
     *
     * @param amount
     * @return the new deck with the removed cards
     */
    public Deck removeTopDeck(int amount) {
        // All or nothing. Too few cards gives null and leaves the deck untouched.
        if (this.numCards < amount)
            return null;

        Deck removeDeck = new Deck(amount);
        for (int i = 0; i < amount; i++)
            removeDeck.addTop(removeTop());

        return removeDeck;
    }

    /**
     * Removes the bottom card from the deck
     *
     * @return bottom card
     */
    public Card removeBottom() {
        if (this.numCards <= 0)
            return null;

        Card tempPlayCard = this.cards[this.numCards - 1];
        this.cards[this.numCards - 1] = null;
        this.numCards--;

        return tempPlayCard;
    }

    /**
     * Removes an amount of cards from the bottom of the deck and returns them in an array
     *
     * @param amount
     * @return the removed cards
     */
    public Card[] removeBottomArray(int amount) {
        if (this.numCards < amount)
            return null;

        Card[] removeArray = new Card[amount];
        for (int i = 0; i < amount; i++)
            removeArray[i] = removeBottom();

        return removeArray;
    }

    /**
     * cuts the deck at the specific index
     *
     * @param position
     *            the cut position (-1 is a random position)
     */
    public void cut(int position) {
        // With -1, a random position in [0, numCards) is chosen. Any other value is clamped to [0,
        // maxCards].
        if (position == -1)
            position = (int) (Math.random() * this.numCards);
        else if (position > maxCards)
            position = maxCards;
        else if (position < 0)
            position = 0;

        for (int i = 0; i < position; i++) {
            // Moves top cards to the bottom one at a time, so the cut is a rotation. A position at
            // or above numCards can go through the whole deck again.
            addBottom(this.removeTop());
        }
    }

    /**
     * Joins the specified deck on the bottom of this deck
     *
     * @param inputDeck
     * @return true if successful, false otherwise
     */
    public boolean join(Deck inputDeck) {
        if (inputDeck == null)
            return false;

        // The capacity is checked first, so the join is all or nothing. The input deck keeps its
        // cards, so both decks then share those references.
        if (this.numCards + inputDeck.numCards > this.maxCards)
            return false;

        for (int i = 0; i < inputDeck.numCards; i++) {
            addBottom(inputDeck.get(i));
        }

        return true;
    }

    public void copyFrom(Deck inputDeck){
        if(inputDeck == null)
            return;

        this.maxCards = inputDeck.maxCards;
        this.numCards = inputDeck.numCards;

        this.cards = new Card[this.maxCards];
        // Copies the Card references, not the cards themselves, so both decks share the same Card
        // objects.
        System.arraycopy(inputDeck.cards, 0, this.cards, 0, this.maxCards);
    }

    /**
     * Shuffles the cards on the deck
     */
    public void shuffle() {
        for (int i = this.numCards - 1; i >= 0; i--) {
            // j falls in [0, i], so a card may also stay in place.
            int j = (int) (Math.random() * (i + 1));
            // random value between 0 and i
            Card temp = this.cards[i];
            this.cards[i] = this.cards[j];
            this.cards[j] = temp;
        }
    }

    // Not the best sorting method, but works....
    /**
     * Orders the deck by suit through rank
     */
    public void orderByRank() {
        int bestSuit = 0;
        int bestRank = 0;

        // A selection-style pass. Suit is compared first, then rank, and both go ascending by the
        // constant values.
        for (int c = 0; c < this.numCards - 1; c++) {
            bestSuit = this.cards[c].suit;
            bestRank = this.cards[c].rank;
            for (int i = c + 1; i < this.numCards; i++) {
                if (this.cards[i].suit < bestSuit) {
                    bestSuit = this.cards[i].suit;
                    bestRank = this.cards[i].rank;
                    Card tempCard = this.cards[c];
                    this.cards[c] = this.cards[i];
                    this.cards[i] = tempCard;
                } else {
                    if (this.cards[i].suit == bestSuit) {
                        if (this.cards[i].rank < bestRank) {
                            bestRank = this.cards[i].rank;

                            Card tempCard = this.cards[c];
                            this.cards[c] = this.cards[i];
                            this.cards[i] = tempCard;
                        }
                    }
                }
            }
        }
    }

    // Not the best sorting method, but works....
    /**
     * Orders the deck by suit through points
     */
    public void orderByPoints() {
        int bestSuit = 0;
        int bestPoints = 0;

        // Same ordering as orderByRank, but within a suit the cards are ordered by points instead
        // of rank.
        for (int c = 0; c < this.numCards - 1; c++) {
            bestSuit = this.cards[c].suit;
            bestPoints = this.cards[c].points;
            for (int i = c + 1; i < this.numCards; i++) {
                if (this.cards[i].suit < bestSuit) {
                    bestSuit = this.cards[i].suit;
                    bestPoints = this.cards[i].points;
                    Card tempCard = this.cards[c];
                    this.cards[c] = this.cards[i];
                    this.cards[i] = tempCard;
                } else {
                    if (this.cards[i].suit == bestSuit) {
                        if (this.cards[i].points < bestPoints) {
                            bestPoints = this.cards[i].points;

                            Card tempCard = this.cards[c];
                            this.cards[c] = this.cards[i];
                            this.cards[i] = tempCard;
                        }
                    }
                }
            }
        }
    }

    /**
     * Orders the deck by suit through value
     */
    public void orderByValue() {
        int bestSuit = 0;
        int bestValue = 0;

        // Unlike the other sorts, null slots are skipped here instead of throwing.
        for (int c = 0; c < this.numCards - 1; c++) {
            if(this.cards == null)
                continue;

            if(this.cards[c] == null)
                continue;

            bestSuit = this.cards[c].suit;
            bestValue = this.cards[c].value;
            for (int i = c + 1; i < this.numCards; i++) {
                if(this.cards[i] == null){
                    continue;
                }
                if (this.cards[i].suit < bestSuit) {
                    bestSuit = this.cards[i].suit;
                    bestValue = this.cards[i].value;
                    Card tempCard = this.cards[c];
                    this.cards[c] = this.cards[i];
                    this.cards[i] = tempCard;
                } else {
                    if(this.cards[i] == null){
                        continue;
                    }
                    if (this.cards[i].suit == bestSuit) {
                        if (this.cards[i].value < bestValue) {
                            bestValue = this.cards[i].value;

                            Card tempCard = this.cards[c];
                            this.cards[c] = this.cards[i];
                            this.cards[i] = tempCard;
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the total points in the deck's cards
     *
     * @return the sum of the cards' points
     */
    public int getTotalPoints() {
        int points = 0;
        for (int c = 0; c < this.numCards; c++) {
            // Throws if any slot below numCards is null.
            points += this.cards[c].points;
        }

        return points;
    }

    /**
     * Reset the deck
     */
    public void reset() {
        // Clears every slot up to maxCards, so no old references are left beyond numCards.
        for (int i = 0; i < this.maxCards; i++) {
            this.cards[i] = null;
        }

        this.numCards = 0;
    }

    /**
     * Internal use: shifts the cards from the bottom by offset
     *
     * @param offset
     * @return true if successful, false otherwise
     */
    private boolean shiftBottom(int offset) {
        if (this.numCards + offset > this.maxCards)
            return false;
        // numCards - 1 + 1 is simply numCards, the count of cards to move. Overlapping copies are
        // handled by System.arraycopy.
        System.arraycopy(this.cards, 0, this.cards, offset, this.numCards - 1 + 1); // coloca para baixo
        for (int i = 0; i < offset; i++)
            this.cards[i] = null;
        this.numCards += offset;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder strUserHand = new StringBuilder();

        for(int c=0; c < this.numCards; c++)
            strUserHand.append(this.cards[c]).append(",");

        return strUserHand.toString();
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {

            // The full array is serialised, null tail slots included. That is how fromJson can
            // line the cards up slot by slot.
            obj.put("cards", Card.arrayToJson(this.cards));
            obj.put("maxCards", this.maxCards);
            obj.put("numCards", this.numCards);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj.toString();
    }

    /**
     * Updates the existing Card objects in place so their sprites are kept. New Card objects are
     * created only where the slot was empty, and those have no sprites.
     */
    public void fromJson(String strJson) {
        try {
            JSONObject obj = new JSONObject(strJson);
            this.maxCards = obj.getInt("maxCards");
            this.numCards = obj.getInt("numCards");
            Card[] loadedCards = Card.jsonToArray(obj.getString("cards"));
            //getting information one by one on the same deck so old and new card sprites don't get lost
            if(loadedCards != null){
                for(int i = 0; i < loadedCards.length; i++)
                {
                    if(loadedCards[i] != null){
                        // The cards array is not reallocated to the loaded maxCards, so more
                        // loaded slots than the current array length throws.
                        if(this.cards[i] == null)
                            this.cards[i] = new Card();
                    }
                    // A loaded null slot leaves any existing card in place. Only numCards marks
                    // which slots count.
                    if(this.cards[i] != null){
                        if(loadedCards[i] != null)
                            this.cards[i].copyFrom(loadedCards[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
