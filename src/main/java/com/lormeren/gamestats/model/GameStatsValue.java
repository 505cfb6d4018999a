/*
 * A single stat holding a float and a display string. The float updates reformat the text with the
 * shared "#.#" pattern, which keeps at most one fraction digit, so 2.46f shows as "2.5" and 3.0f
 * shows as "3". The String overloads change only the text and leave value as it was.
 */
package com.lormeren.gamestats.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class GameStatsValue implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance and is not written out during serialization.
	 */
	public static DecimalFormat format = new DecimalFormat("#.#");
	
	public String name;
	public StringBuilder valueStr;
	public float value;
	
	 public GameStatsValue(String mName, float mValue){
		 name = "";
		 valueStr = new StringBuilder();
		 value = 0f;
		 
		 name = mName;
		 value = mValue;
		 valueStr.setLength(0);
		 valueStr.append(format.format(mValue));
	 }
	 
	 /**
	  * value stays 0 here, so a later increment shows "1" and the supplied text is lost.
	  */
	 public GameStatsValue(String mName, String mValueStr){
		 name = "";
		 valueStr = new StringBuilder();
		 value = 0f;
		 
		 name = mName;
		 valueStr.setLength(0);
		 valueStr.append(mValueStr);
	 }
	 
	 public void update(float mValue){
		 value = mValue;
		 valueStr.setLength(0);
		 valueStr.append(format.format(mValue));
	 }
	 
	 /**
	  * value is untouched, so a following increment formats the old number and discards this text.
	  */
	 public void update(String mValue){
		 valueStr.setLength(0); 
		 valueStr.append(mValue);
	 }
	 
	 /**
	  * The prefix comes before the formatted number, so update("x", 2f) gives "x2".
	  */
	 public void update(String before, float mValue){
		 value = mValue;
		 valueStr.setLength(0);
		 valueStr.append(before).append(format.format(value));
	 }
	 
	 public void update(float mValue, String after){
		 value = mValue;
		 valueStr.setLength(0);
		 valueStr.append(format.format(value)).append(after);
	 }
	 
	 public void update(String before, float mValue, String after){
		 value = mValue;
		 valueStr.setLength(0);
		 valueStr.append(before).append(format.format(value)).append(after);
	 }
	 
	 /**
	  * Works from value, not from the text, so a value of 4 shown as "4 pts" becomes "5".
	  */
	 public void increment(){
		value += 1;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	 }
	 
	 public void decrement(){
		value -= 1;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	 }
	 
	 public String getName(){ return name; }
	 public String getStringValue(){ return valueStr.toString(); }
	 public float getValue(){ return value; }
	 
	 public void clear(){
		 value = 0f; 
		 valueStr.setLength(0); 
		 valueStr.append("0");
	 }
}
