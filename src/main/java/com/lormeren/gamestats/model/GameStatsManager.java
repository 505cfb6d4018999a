/*
 * Static helpers that persist one object graph to a private app file through Java serialization.
 * save, load, hasData and clear all use SAVE_FILE_NAME, so changing that field leaves earlier
 * saves unreachable. Failures are logged or silently ignored; no method passes an exception back
 * to its caller.
 */
package com.lormeren.gamestats.model;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameStatsManager {
	/**
	 * Public and not final, so any code can redirect all four helpers to a different file.
	 */
	public static String SAVE_FILE_NAME = "GAME_STATISTICS";
	private GameStatsManager( ) {
	}
	
	public static void save(Context context, Object savedGameData) {
		ObjectOutputStream objectOut = null;
		try {
			FileOutputStream fileOut = context.openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(savedGameData);
			fileOut.getFD().sync();
		} catch (Exception e) {
			Log.d("mng", "saved error 1");
			e.printStackTrace();
		} finally {
			// attempt to close the object output stream
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (Exception ex) {
					Log.d("mng", "saved error 2");
				}
			}
		}
	}
	
	/**
	 * True only means the file could be opened; it says nothing about whether load can deserialize
	 * it.
	 */
	public static boolean hasData(Context context){
		try{
			FileInputStream fileIn = context.getApplicationContext().openFileInput(SAVE_FILE_NAME);
			fileIn.close();
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Returns null when the file is missing or unreadable, otherwise an untyped object that the
	 * caller must cast.
	 */
	public static Object load( Context context ) {
		ObjectInputStream objectIn = null;
		Object object = null;
		try {
			FileInputStream fileIn = context.getApplicationContext().openFileInput(SAVE_FILE_NAME);
			objectIn = new ObjectInputStream(fileIn);
			object = objectIn.readObject();
		} catch (Exception e) {
		} finally {
			// attempt to close the object input stream
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (Exception ex) {
				}
			}
		}
		return object;
	}
	
	public static void clear(Context context){
		try{
			File filesDir = context.getApplicationContext().getFilesDir();
		    File file = new File(filesDir, SAVE_FILE_NAME);
		    // The result of delete is ignored, so a missing file is treated the same as a
		    // successful delete.
		    file.delete();
		}catch(Exception e){
		}
	}
}
