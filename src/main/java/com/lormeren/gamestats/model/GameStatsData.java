/*
 * Holds a serializable tree of statistics: named tabs, each holding named groups, and each group
 * holding named values. A nameless default tab serves the overloads that take no tab argument.
 * Overloads that take a tab name search the tabs list in order by exact name, return false or null
 * when no tab matches, and otherwise delegate to GameStatsTab, which in turn delegates to
 * GameStatsGroup. The whole object is converted to and from a byte array through Java object
 * serialization.
 */
package com.lormeren.gamestats.model;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GameStatsData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<GameStatsTab> tabs;
	public GameStatsTab defaultTab;
	
	public GameStatsData(){
		tabs = new ArrayList<GameStatsTab>();
		// defaultTab is kept outside tabs, so lookups by tab name search only the tabs list and
		// never reach it.
		defaultTab = new GameStatsTab("");
	}
	
	/**
	 * Empties each tab's groups before dropping the tabs, and replaces defaultTab with a fresh
	 * one, so all structure is discarded and not just zeroed.
	 */
	public void reset(){
		int size = tabs.size();
		for(int i=0; i<size; i++)
			tabs.get(i).reset();
		tabs.clear();
		defaultTab = new GameStatsTab("");
	}
	
	/**
	 * Keeps every tab, group and value but zeroes each value, which sets its number to 0 and its
	 * text to "0".
	 */
	public void clearData(){
		int size = tabs.size();
		for(int i=0; i<size; i++)
			tabs.get(i).clearValues();
		defaultTab.clearValues();
	}
	
	/**
	 * Tab names stay unique: a name already in the list returns false and adds nothing.
	 */
	public boolean createTab(String mName){
		int size = tabs.size();
		for(int i=0; i<size; i++)
			if(mName.equals(tabs.get(i).name))
				return false;
		return tabs.add(new GameStatsTab(mName));
	}
	
	public boolean removeTab(String mName){
		int size = tabs.size();
		for(int i=0; i<size; i++)
			if(mName.equals(tabs.get(i).name))
				return tabs.remove(i) != null;
		return false;
	}
	
	public boolean createGroup(String mName){
		// The group goes into defaultTab; a group name already present there makes this return
		// false.
		return defaultTab.addGroup(new GameStatsGroup(mName));
	}
	
	public boolean createGroup(String mName, String mTab){
		GameStatsTab tab = null;
		int size = tabs.size();
		for(int i=0; i<size; i++)
			if(mTab.equals(tabs.get(i).name)){
				tab = tabs.get(i);
				break;
			}
		// An unknown tab name yields false; the tab is not created on demand.
		if(tab == null) return false;
		return tab.addGroup(new GameStatsGroup(mName));
	}
	
	public boolean removeGroup(String mName){
		return defaultTab.removeGroup(mName);
	}
	
	public boolean removeGroup(String mName, String mTab){
		GameStatsTab tab = null;
		int size = tabs.size();
		for(int i=0; i<size; i++)
			if(mTab.equals(tabs.get(i).name)){
				tab = tabs.get(i);
				break;
			}
		if(tab == null) return false;
		return tab.removeGroup(mName);
	}
	
	public boolean addValue(String mGroupName, String mValueName, float mValue){
		// Fails if the group is missing or already holds a value with this name; the existing
		// value is left unchanged, not overwritten.
		return defaultTab.addValue(mGroupName, new GameStatsValue(mValueName, mValue));
	}
	
	public boolean addValue(String mGroupName, String mValueName, String mValue){
		return defaultTab.addValue(mGroupName, new GameStatsValue(mValueName, mValue));
	}
	
	public GameStatsValue getValue(String mGroupName, String mValueName){
		// Returns the stored object itself, so callers update a stat through update or increment
		// on the result.
		return defaultTab.getValue(mGroupName, mValueName);
	}
	
	public boolean addValue(String mGroupName, String mValueName, float mValue, String mTab){
		GameStatsTab tab = null;
		int size = tabs.size();
		for(int i=0; i<size; i++)
			if(mTab.equals(tabs.get(i).name)){
				tab = tabs.get(i);
				break;
			}
		if(tab == null) return false;
		
		return tab.addValue(mGroupName, new GameStatsValue(mValueName, mValue));
	}
	
	public boolean addValue(String mGroupName, String mValueName, String mValue, String mTab){
		GameStatsTab tab = null;
		int size = tabs.size();
		for(int i=0; i<size; i++)
			if(mTab.equals(tabs.get(i).name)){
				tab = tabs.get(i);
				break;
			}
		if(tab == null) return false;
		
		return tab.addValue(mGroupName, new GameStatsValue(mValueName, mValue));
	}
	
	public GameStatsValue getValue(String mGroupName, String mValueName, String mTab){
		GameStatsTab tab = null;
		int size = tabs.size();
		for(int i=0; i<size; i++)
			if(mTab.equals(tabs.get(i).name)){
				tab = tabs.get(i);
				break;
			}
		if(tab == null) return null;
		
		return tab.getValue(mGroupName, mValueName);
	}
	
	/**
	 * Writes this object and everything reachable from it, including tabs and defaultTab; returns
	 * null on IOException.
	 */
	public byte[] serialize(){
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    try {
	        ObjectOutput objectOutput = null;
	        objectOutput = new ObjectOutputStream(byteStream);
	        objectOutput.writeObject(this);
	        // Closing before toByteArray flushes data the object stream may still hold in its
	        // buffer.
	        objectOutput.close();
	        byte[] result = byteStream.toByteArray();
	        return result;
	    } catch (IOException ioe) {
	        Log.e("serializeObject", "error", ioe);
	        return null;
	    }
	}
	
	/**
	 * Returns null if the bytes cannot be read or name a class that is not present, so callers
	 * must check for null.
	 */
	public static GameStatsData deserialize(byte[] b){
	    try {
	        ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(b));
	        GameStatsData result = (GameStatsData) objectInputStream.readObject();
	        objectInputStream.close();
	        return result;
	    } catch (ClassNotFoundException cnfe) {
	        Log.e("deserializeObject", "class not found error", cnfe);
	        return null;
	    } catch (IOException ioe) {
	        Log.e("deserializeObject", "io error", ioe);
	        return null;
	    }
	}
}
