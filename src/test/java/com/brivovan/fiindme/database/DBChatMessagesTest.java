/*
 * Checks the local chat store in DBChatMessages against the app context. store inserts messages
 * with fixed sender, receiver and text. texts turns the results into strings such as "5>7:a". One
 * test checks that a conversation holds messages between two IDs in both directions and no others.
 * The other checks that the chat partners of an ID come back as numbers, in ascending order,
 * without ID 0.
 */
package com.brivovan.fiindme.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brivovan.fiindme.entity.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBChatMessagesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void messagesBetweenTwoIdsInBothDirectionsOnly() {
		store("5", "7", "a");
		store("7", "5", "b");
		store("5", "9", "c");
		store("9", "7", "d");
		store("7", "9", "e");
		store("9", "5", "f");
		store("5", "7", "g");
		// Only a, b and g pass between 5 and 7, in insertion order, and swapping the two IDs gives
		// the same list.
		assertEquals(Arrays.asList("5>7:a", "7>5:b", "5>7:g"), texts(DBChatMessages.getMessages(context, "5", "7")));
		assertEquals(Arrays.asList("5>7:a", "7>5:b", "5>7:g"), texts(DBChatMessages.getMessages(context, "7", "5")));
		assertEquals(Arrays.asList(), texts(DBChatMessages.getMessages(context, "5", "8")));
	}

	@Test
	public void chatPartnersSortedByNumberWithoutAdmin() {
		store("5", "7", "a");
		store("12", "5", "b");
		store("0", "5", "c");
		store("5", "0", "d");
		store("8", "9", "e");
		// 5 is among its own partners, 12 sorts after 7 numerically, ID 0 is left out even though
		// messages go both ways, and the 8 to 9 message does not count.
		assertEquals(Arrays.asList(5, 7, 12), new ArrayList<Integer>(DBChatMessages.getChatHistoryMembers(context, "5")));
		assertEquals(Arrays.asList(), new ArrayList<Integer>(DBChatMessages.getChatHistoryMembers(context, "3")));
	}

	private void store(String from, String to, String text) {
		Message message = new Message();
		message.setSenderId(from);
		message.setReceiverId(to);
		message.setText(text);
		// Every message gets the same date, so the expected order a, b, g cannot come from the
		// date alone.
		message.setDate("2014-06-01 10:00");
		DBChatMessages.insertMessage(context, message);
	}

	/**
	 * Encodes each message as sender>receiver:text so one list compare checks direction and
	 * content.
	 */
	private static List<String> texts(List<Message> messages) {
		List<String> texts = new ArrayList<String>();
		for (Message m : messages)
			texts.add(m.getSenderId() + ">" + m.getReceiverId() + ":" + m.getText());
		return texts;
	}
}
