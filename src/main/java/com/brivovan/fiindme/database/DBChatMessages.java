/*
 * Stores chat messages in a private on-device SQLite database and reads them back. Each method
 * opens the database by name, runs one statement or query, and closes it again, so no connection
 * is kept between calls. createDatabaseStructure creates the table only if it is absent; it has to
 * run before the other methods, because opening the database creates the file but not the table.
 * getMessages returns the conversation between two ids in both directions, and
 * getChatHistoryMembers collects the ids of everyone a given user has exchanged messages with.
 */
package com.brivovan.fiindme.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brivovan.fiindme.entity.Message;

import java.util.ArrayList;
import java.util.TreeSet;

public class DBChatMessages {
	private static String TAG = "DB";
	public static String database_name = "chat_messages";
	public static String table_name = "messages";
	public static String col_sender_id = "sender_id";
	public static String col_receiver_id = "receiver_id";
	public static String col_message = "message";
	public static String col_date_time = "date_time";

	public static void createDatabaseStructure(Context context) {
		SQLiteDatabase _db = context.openOrCreateDatabase(database_name, Context.MODE_PRIVATE, null);
		// Apart from the autoincrement _id, every column is text, so ids are matched as strings
		// and the date-time is kept exactly as the Message supplied it.
		_db.execSQL("create table if not exists " + table_name + " (_id integer primary key autoincrement," + col_sender_id + " text," + col_receiver_id + " text," + col_message + " text," + col_date_time + " text)");
		_db.close();
	}

	public static long insertMessage(Context context, Message message) {

		SQLiteDatabase _db = context.openOrCreateDatabase(database_name, Context.MODE_PRIVATE, null);
		ContentValues values = new ContentValues();
		values.put(col_sender_id, message.getSenderId());
		values.put(col_receiver_id, message.getReceiverId());
		values.put(col_message, message.getText());
		values.put(col_date_time, message.getDate());

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long result = _db.insert(table_name, null, values);
		_db.close();
		return result;
	}

	public static ArrayList<Message> getMessages(Context context, String senderId, String reciverId) {

		SQLiteDatabase _db = context.openOrCreateDatabase(database_name, Context.MODE_PRIVATE, null);
		ArrayList<Message> listMessages = new ArrayList<Message>();

		// Messages in both directions between the two users
		String selection = col_sender_id + "=?" + " AND " + col_receiver_id + "=?" + " OR " + col_sender_id + "=?" + " AND " + col_receiver_id + "=?";
		// SQL binds AND tighter than OR, so the filter reads (sender=a AND receiver=b) OR
		// (sender=b AND receiver=a), and the arguments must follow that placeholder order: a, b,
		// b, a. For example, ids "3" and "7" match rows 3→7 and 7→3. String.valueOf turns a null
		// id into the text "null".
		String[] selectionArgs = new String[] { String.valueOf(senderId), String.valueOf(reciverId),
				String.valueOf(reciverId), String.valueOf(senderId) };
		Log.d(TAG, "selection:" + selection);
		// Passing null columns returns every column, and with no ordering clause the rows come
		// back in whatever order SQLite produces.
		Cursor cursor = _db.query(table_name, null, selection, selectionArgs, null, null, null);

		// An empty result makes moveToFirst return false, so the method returns an empty list
		// rather than null.
		if (cursor.moveToFirst()) {
			do {
				Message message = new Message();
				message.setSenderId(cursor.getString(cursor.getColumnIndex(col_sender_id)));
				message.setReceiverId(cursor.getString(cursor.getColumnIndex(col_receiver_id)));
				message.setText(cursor.getString(cursor.getColumnIndex(col_message)));
				message.setDate(cursor.getString(cursor.getColumnIndex(col_date_time)));
				Log.d("test", cursor.getString(cursor.getColumnIndex("_id")));
				listMessages.add(message);
			} while (cursor.moveToNext());
		}

		cursor.close();
		_db.close();

		Log.d("test", listMessages.toString());
		return listMessages;
	}

	public static TreeSet<Integer> getChatHistoryMembers(Context context, String senderId) {

		SQLiteDatabase _db = context.openOrCreateDatabase(database_name, Context.MODE_PRIVATE, null);
		TreeSet<Integer> setMembers = new TreeSet<Integer>();

		// Matches every row where the user is either the sender or the receiver, so the user's own
		// id goes into the set as well.
		String selection = col_sender_id + "=?" + " OR " + col_receiver_id + "=?";
		String[] selectionArgs = new String[] { String.valueOf(senderId), String.valueOf(senderId) };
		Log.d(TAG, "selection:" + selection);
		Cursor cursor = _db.query(table_name, null, selection, selectionArgs, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				Message message = new Message();
				message.setSenderId(cursor.getString(cursor.getColumnIndex(col_sender_id)));
				message.setReceiverId(cursor.getString(cursor.getColumnIndex(col_receiver_id)));
				message.setText(cursor.getString(cursor.getColumnIndex(col_message)));
				message.setDate(cursor.getString(cursor.getColumnIndex(col_date_time)));
				Log.d("test", cursor.getString(cursor.getColumnIndex("_id")));
				// Id "0" is skipped
				if(!message.getSenderId().equalsIgnoreCase("0")){
					// The TreeSet removes duplicates and keeps ids in ascending order. For
					// example, for user "3" with rows 3→7, 9→3 and 3→7, the result is {3, 7, 9}.
					// parseInt throws NumberFormatException for any id that is not numeric.
					setMembers.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex(col_sender_id))));
				}
				if(!message.getReceiverId().equalsIgnoreCase("0")){
					setMembers.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex(col_receiver_id))));
				}
				
			} while (cursor.moveToNext());
		}

		cursor.close();
		_db.close();

       return setMembers;
	}

}
