/*
 * Holds an ordered list of groups under one tab name, keeping group names unique. Value operations
 * find the group by exact name and delegate to it, returning false or null when no group matches.
 */
package com.lormeren.gamestats.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GameStatsTab implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String name;
	public ArrayList<GameStatsGroup> groups;
	
	public GameStatsTab(String mName) {
		name = "";
		groups = new ArrayList<GameStatsGroup>();
		name = mName;
	}
	
	public boolean addGroup(GameStatsGroup mGroup){
		int size = groups.size();
		for(int i=0; i<size; i++)
			if(mGroup.name.equals(groups.get(i).name))
				return false;
		return groups.add(mGroup);
	}
	
	/**
	 * Matches by identity, because GameStatsGroup does not override equals; use the String
	 * overload to remove by name.
	 */
	public boolean removeGroup(GameStatsGroup mGroup){
		return groups.remove(mGroup);
	}
	
	public boolean removeGroup(String mName){
		int size = groups.size();
		for(int i=0; i<size; i++)
			if(mName.equals(groups.get(i).name))
				return groups.remove(i) != null;
		return false;
	}
	
	public GameStatsGroup getGroup(final String mName){
		int size = groups.size();
		for(int i=0; i<size; i++)
			if(mName.equals(groups.get(i).name))
				return groups.get(i);
		return null;
	}
	
	public int getNumGroups(){
		return groups.size();
	}
	
	/**
	 * False if no group has this name, or if the group already holds a value with the same name.
	 */
	public boolean addValue(final String mGroup, GameStatsValue mValue){
		int size = groups.size();
		for(int i=0; i<size; i++)
			if(mGroup.equals(groups.get(i).name))
				return groups.get(i).addValue(mValue);
		return false;
	}
	
	public GameStatsValue getValue(String mGroupName, String mValueName){
		GameStatsGroup group = null;
		int size = groups.size();
		for(int i=0; i<size; i++)
			if(groups.get(i).name.equals(mGroupName)){
				group = groups.get(i);
				break;
			}
		if(group == null) return null;
		
		return group.getValue(mValueName);
	}
	
	/**
	 * Drops the groups entirely, whereas clearValues keeps them and zeroes their values.
	 */
	public void reset(){
		groups.clear();
	}
	
	public void clearValues(){
		int size = groups.size();
		for(int i=0; i<size; i++)
			groups.get(i).clearValues();
	}
}
