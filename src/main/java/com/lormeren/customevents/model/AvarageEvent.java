/*
 * Keeps a running mean of added values without storing them: adding 2 then 4 gives 3.
 */
package com.lormeren.customevents.model;

public class AvarageEvent
{
    private double avarageValue;
    private int numEvents;

    public void addValue(double value)
    {
        avarageValue = ((avarageValue * numEvents) + value) / (numEvents + 1);
        ++numEvents;
    }
}
