/*
 * Keeps an ordered list of values under one group name, with value names kept unique by addValue's
 * linear scan.
 */
package com.lormeren.gamestats.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GameStatsGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public ArrayList<GameStatsValue> values;
	
	public GameStatsGroup(String mName) {
		name = "";
		values = new ArrayList<GameStatsValue>();
		name = mName;
	}
	
	public boolean addValue(GameStatsValue mValue){
		int size = values.size();
		for(int i=0; i<size; i++)
			if(mValue.name.equals(values.get(i).name))
				return false;
		
		return values.add(mValue);
	}
	
	/**
	 * GameStatsValue does not override equals, so only this exact instance is removed, not another
	 * value with the same name.
	 */
	public boolean removeValue(GameStatsValue mValue){
		return values.remove(mValue);
	}
	
	public GameStatsValue getValue(final String mName){
		int size = values.size();
		for(int i=0; i<size; i++)
			if(mName.equals(values.get(i).name))
				return values.get(i);
		return null;
	}
	
	public int getNumValues(){
		return values.size();
	}
	
	/**
	 * Unlike clearValues, this removes the values themselves rather than zeroing them.
	 */
	public void reset(){
		values.clear();
	}
	
	public void clearValues(){
		int size = values.size();
		for(int i=0; i<size; i++)
			values.get(i).clear();
	}
}
