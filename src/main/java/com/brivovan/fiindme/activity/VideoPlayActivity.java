/*
 * Plays a video whose URL arrives in the intent under AppSettings.mKeyProfileVideo, using
 * Vitamio's VideoView with a MediaController. Before playback it reads the clip's rotate metadata
 * and shows it in a toast. A "finish" broadcast closes the screen.
 */
package com.brivovan.fiindme.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brivovan.fiindme.R;
import com.brivovan.fiindme.utils.AppSettings;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaMetadataRetriever;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayActivity extends Activity {

    VideoView mVideoView;
    

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// Registered before the library check so the unregister in onDestroy always has a matching
		// registration, even when onCreate returns early.
		registerReceiver(finishReceiver, new IntentFilter("finish"));
		
		// LibsChecker returns false when Vitamio's native libraries are not ready; then no layout
		// is set and no playback starts here.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
        setContentView(R.layout.activity_video_player);
        mVideoView = (VideoView)findViewById(R.id.surface_view);
        final String path = getIntent().getStringExtra(AppSettings.mKeyProfileVideo);
        Log.e("test", "Video url : "+getIntent().getStringExtra(AppSettings.mKeyProfileVideo));
        // The metadata read is best effort: any exception is printed and playback below still
        // starts.
        try {
        	MediaMetadataRetriever retriever = new MediaMetadataRetriever(this.getApplicationContext());
        	retriever.setDataSource(this.getApplicationContext(), Uri.parse(path)); 
        	String orentation = retriever.extractMetadata("rotate");
        	retriever.release();
        	
        	Toast.makeText(getApplicationContext(), "Rotation"+ orentation, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
        mVideoView.setVideoPath(path);
      
        mVideoView.setFitsSystemWindows(false);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.start();
        // Once the player is prepared, playback speed is set to normal rate 1.0.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                 mp.setPlaybackSpeed(1.0f);
            }
        });
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(finishReceiver);
	}
	
	/************Closes this screen on the "finish" broadcast*************/
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		  
		@Override
		public void onReceive(Context arg0, Intent arg1) {
	
			VideoPlayActivity.this.finish();
		}
	};
}
