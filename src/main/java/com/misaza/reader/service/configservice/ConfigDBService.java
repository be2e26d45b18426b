package com.misaza.reader.service.configservice;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.misaza.reader.common.db.AbstractDBService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConfigDBService extends AbstractDBService{
    public static final String CONFIG_DB = "config.db";
    private SQLiteStatement mySetValueStatement;
    private SQLiteStatement myUnsetValueStatement;
    private SQLiteStatement myDeleteGroupStatement;

    
    public ConfigDBService(Context context) {
    	super(context, CONFIG_DB);
        mySetValueStatement =
        		myDatabase.compileStatement("INSERT OR REPLACE INTO config (userId, groupName, name, value) VALUES (?, ?, ?, ?)");
                myUnsetValueStatement =
                		myDatabase.compileStatement("DELETE FROM config WHERE groupName = ? AND name = ? and userId = ?");
        myDeleteGroupStatement =
        		myDatabase.compileStatement("DELETE FROM config WHERE groupName = ? and userId = ?");
        
       
    }

	public void createTables(int version) {
		switch (version) {
            case 0:
            	myDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS config (" +
                     "userId varchar, " +
                    "groupName VARCHAR, " +
                    "name VARCHAR, " +
                    "value VARCHAR, " +
                    "PRIMARY KEY(userId, groupName, name) " +
                    ")"
                );
                break;
		}
	    myDatabase.setVersion(2);
	}

    
    private void sendChangeEvent(String groupName, String name, String value){
    }

    public synchronized String getValue(String userId, String groupName, String name) {
        try {
            Cursor cursor = myDatabase.rawQuery(
            		"SELECT value FROM config WHERE groupName = ? AND name = ? and userId = ?",
                    new String[] { groupName, name ,userId}
            );
            if (cursor.moveToNext()) {
                String value = cursor.getString(0);
                cursor.close();
                return value;
            }
            cursor.close();
        } catch (SQLException e) {
        	e.printStackTrace();
            // database problems
        }
        return null;
    }


    
    public synchronized List<String> listForGroupName(String userId) {
    	
        final List<String> groupNames = new LinkedList<String>();
        Cursor cursor = myDatabase.rawQuery(
        		"SELECT DISTINCT groupName FROM config where userId = ?", new String[]{userId}
        );
        while (cursor.moveToNext()) {
            groupNames.add(cursor.getString(0));
        }
        cursor.close();
        return groupNames;
    }
    public synchronized List<String> listNameByGroupName(String userId,String groupName) {
        List<String> names = new LinkedList<String>();
        Cursor cursor =
        		myDatabase.rawQuery(
                		"SELECT name FROM config WHERE groupName = ? and userId = ?",
                        new String[] { groupName,userId }
                );
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
                cursor.close();
        return names;
    }
    public synchronized List<String> loadValuesByGroupName(String userId,String groupName){
    	try {
    		List<String> cache = new LinkedList<String>();
    		Cursor cursor = myDatabase.rawQuery("SELECT name,value FROM config WHERE groupName = ? and userId = ?",new String[] { groupName,userId });
    		while (cursor.moveToNext()) {
    			cache.add(cursor.getString(0) + "\u0000" + cursor.getString(1));
    		}
    		cursor.close();
    		
    		return cache;
    	} catch (SQLException e) {
    		return Collections.emptyList();
    		
    	}
    	
    	
    }
   
    @Override
    public void migrate(){
    	final int version = myDatabase.getVersion();
        if (version < 1) {
            myDatabase.beginTransaction();
            switch (version) {
                case 0:
                	createTables(version);
                    break;
            }
            myDatabase.setTransactionSuccessful();
            myDatabase.setVersion(1);
            myDatabase.endTransaction();
        }
    }
    public synchronized void removeGroup(String userId,String groupName) {
        myDeleteGroupStatement.bindString(1, groupName);
        myDeleteGroupStatement.bindString(2, userId);
        try {
            myDeleteGroupStatement.execute();
        } catch (SQLException e) {
        	e.printStackTrace();

        }
    }
    
    public synchronized void setValue(String userId,String groupName, String name, String value) {
        mySetValueStatement.bindString(1, userId);
        mySetValueStatement.bindString(2, groupName);
        mySetValueStatement.bindString(3, name);
        mySetValueStatement.bindString(4, value);
        try {
            mySetValueStatement.execute();
            sendChangeEvent(groupName, name, value);
        } catch (SQLException e) {
        }
    }

    public synchronized void unsetValue(String userId, String groupName, String name) {
        myUnsetValueStatement.bindString(1, groupName);
        myUnsetValueStatement.bindString(2, name);
        myUnsetValueStatement.bindString(3, userId);
        try {
            myUnsetValueStatement.execute();
            sendChangeEvent(groupName, name, null);
        } catch (SQLException e) {
        }
    }

}
