/*
 * Checks that another member's uploaded profile video plays in VideoPlayActivity when opened from
 * that member's profile, and that a "finish" broadcast closes the player. The clip goes up through
 * ProfileScreensTest.upload and the profile opens through ProfileScreensTest.profile; the video
 * view's path and state are then read through Robolectric's ShadowVideoView.
 */
package com.brivovan.fiindme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import io.vov.vitamio.widget.VideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

	@Before
	public void setUp() throws Exception {
		AppStart.server();
		AppStart.grantPermissions();
	}

	@Test
	public void playsTheMembersVideoAndClosesOnFinish() throws Exception {
		// Pia owns the video, and Rex is signed in, so the screen opened is another member's
		// profile.
		String email = Api.email("Pia"), pia = Api.register("Pia", email, "Female");
		Api.signIn(Api.register("Rex", Api.email("Rex"), "Male"));
		File clip = File.createTempFile("clip", ".mp4");
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 8, 'f', 't', 'y', 'p' });
		// The returned path is what the server stored for ProfileVideo; the player must prefix it
		// with FILE_BASE_URL.
		String video = ProfileScreensTest.upload(email, "ProfileVideo", clip);
		OppUserProfileActivity profile = ProfileScreensTest.profile(OppUserProfileActivity.class, pia).get();
		profile.findViewById(R.id.imgTw).performClick();
		VideoPlayActivity player = (VideoPlayActivity) AppStart.next(profile);

		ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.surface_view));
		assertEquals(Constants.FILE_BASE_URL + video, view.getVideoPath());
		// The video must already be started, not just given a path.
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

		player.sendBroadcast(new Intent("finish"));
		// Sending the broadcast must finish the player.
		assertTrue(AppStart.idleUntil(player::isFinishing));
	}
}
