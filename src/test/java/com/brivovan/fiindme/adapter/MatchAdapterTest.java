/*
 * Checks the age and distance text that MatchAdapter puts into a row, with members parsed by Gson
 * from short JSON strings. shown builds one adapter over all given members and passes each row
 * view back in as the convertView for the next position. It then reads one field of the last row,
 * so a value left over from an earlier member would show up. Distance is measured from the
 * location stored in AppSettings.
 */
package com.brivovan.fiindme.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.entity.Member;
import com.brivovan.fiindme.utils.AppSettings;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MatchAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The last member's row, drawn into the row the members before it were drawn into. */
	private String shown(int id, String... json) {
		// Gson accepts the unquoted keys and single-quoted values used in the tests.
		ArrayList<Member> members = new ArrayList<Member>();
		for (String one : json)
			members.add(new Gson().fromJson(one, Member.class));
		MatchAdapter adapter = new MatchAdapter(context, members);
		View row = null;
		for (int i = 0; i < members.size(); i++)
			row = adapter.getView(i, row, null);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void ageFromServerElseFromDateOfBirth() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// A non-zero Age from the server is shown as is, even when Dob would give another age.
		assertEquals("Age : 30", shown(R.id.txtAge, "{Age:'30',Dob:'1970-01-01'}"));
		// Age 0 or empty falls back to Dob: 1 January of the year 25 years back gives 25.
		assertEquals("Age : 25", shown(R.id.txtAge, "{Age:'0',Dob:'" + (year - 25) + "-01-01'}"));
		assertEquals("Age : 25", shown(R.id.txtAge, "{Age:'',Dob:'" + (year - 25) + "-01-01'}"));
		// A Dob in the current year gives age 0, which leaves the field empty.
		assertEquals("", shown(R.id.txtAge, "{Age:'0',Dob:'" + year + "-01-01'}"));
		assertEquals("", shown(R.id.txtAge, "{Age:'',Dob:''}"));
		assertEquals("", shown(R.id.txtAge, "{Dob:'unknown'}"));
		// The row first drawn for Age 30 must be emptied for a member with an unusable Dob.
		assertEquals("", shown(R.id.txtAge, "{Age:'30'}", "{Dob:'unknown'}"));
	}

	@Test
	public void distanceInWholeKilometresOrPrivate() {
		// Sets the user's own position, 52 degrees north and 13 degrees east, for every distance
		// below.
		new AppSettings(context).setCurrentUserLocation("52.0", "13.0");
		// One degree of latitude is about 111.2 km, shown as 111 with the fraction dropped.
		assertEquals("Distance : 111Km", shown(R.id.txtDistance, "{LocationOnOff:'1',Lati:'53.0',Long:'13.0'}"));
		// 0.005 degrees is about 0.56 km, which shows as 0, not 1, so the kilometres are truncated
		// rather than rounded.
		assertEquals("Distance : 0Km", shown(R.id.txtDistance, "{LocationOnOff:'1',Lati:'52.005',Long:'13.0'}"));
		assertEquals("Private", shown(R.id.txtDistance, "{LocationOnOff:'0',Lati:'53.0',Long:'13.0'}"));
		assertEquals("Private", shown(R.id.txtDistance, "{LocationOnOff:'1',Lati:'',Long:''}"));
		// Private is shown when location is off, when coordinates are empty, or when LocationOnOff
		// is missing.
		assertEquals("Private", shown(R.id.txtDistance, "{Lati:'53.0',Long:'13.0'}"));
	}
}
