/*
 * Shows one image full screen from the URL in the "poster" extra and lets the user save it or
 * share its link. Picasso loads the image into the view while a rotating spinner plays, and the
 * load callback stops the spinner. A save tap starts SaveImageTask, which fetches the bitmap again
 * in the background, writes it as a JPEG under a MovieRoll folder on external storage and reports
 * the result in a toast. A share tap sends the URL as plain text. onDestroy cancels the latest
 * save task.
 */
package com.talsalor.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidhelper.Dr;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.talsalor.movieroll.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityDialogImage extends ActionBarActivity implements View.OnClickListener {
	private LinearLayout buttons;
	private ImageView loadingImage;
	private ImageView image;
	private TextView save;
	private TextView share;
	/**
	 * Holds only the latest save task, because each save tap replaces it, so onDestroy cancels
	 * that one alone.
	 */
	private SaveImageTask saveImageTask;
	private String url;
	/**
	 * Application context set in onCreate, before any save can run; the result toasts are built
	 * from it.
	 */
	private Context context;
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When a task is cancelled, AsyncTask skips onPostExecute, so no toast appears after the
		// activity is gone.
		if (saveImageTask != null)
			saveImageTask.cancel(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_activity);
		getSupportActionBar().hide();
	    
	    save =  (TextView) findViewById(R.id.save);
	    share = (TextView) findViewById(R.id.youtube);
	    image = (ImageView) findViewById(R.id.image);
	    buttons = (LinearLayout) findViewById(R.id.buttons);
		loadingImage = (ImageView) findViewById(R.id.loadingImage);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotation);

		// The spinner animates only when online; offline it stays visible but still.
		if (Connection.isOnline(this))
			loadingImage.startAnimation(anim);
	    
		save.setOnClickListener(this);
		share.setOnClickListener(this);
		
		context = getApplicationContext();
	    // The launching intent must carry extras with a "poster" URL; imagePath and the share text
	    // both depend on it.
	    url = getIntent().getExtras().getString("poster");
	    
	    Dr.w(url);
	    
	    Picasso.with(getApplicationContext())
	    	   .load(url)
	    	   .into(image, new Callback() {
			@Override
			public void onSuccess() {
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				loadingImage.clearAnimation();
				Toasts.show(getApplicationContext(), "Error loading image");
			}
		});
	}
	
	/**
	 * Builds the target path from the storage root, the MovieRoll folder and the URL's last
	 * segment with its leading slash, so ".../original/abc.jpg" becomes
	 * "<storage>/MovieRoll/abc.jpg"; mkdirs runs on every call and does nothing if the folder
	 * already exists.
	 */
	private String imagePath() {
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + "MovieRoll");
		f.mkdirs();
	    int i = url.lastIndexOf("/");
	    String substring = url.substring(i);
		String imagePath = f + substring;
	    return imagePath;
	}
	
	/**
	 * Must run off the main thread: Picasso's get() loads synchronously. It is only called from
	 * SaveImageTask.doInBackground, whose onPostExecute shows the outcome this returns.
	 */
	private boolean saveImageToSD() {
		Bitmap bitmap;
		ByteArrayOutputStream stream = null;

		try {
			bitmap = Picasso.with(getApplicationContext())
					   .load(url)
					   .get();
			stream = new ByteArrayOutputStream();
			// The JPEG, at quality 80, is built in memory first, so a failed download returns
			// false before any file is created.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		} catch (NullPointerException e) {
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		//get path to SD card
		File f = new File(imagePath());
	    
	    //write the bytes in file
	    try {
			// If the file already exists, createNewFile returns false and the FileOutputStream
			// overwrites it, so saving the same image twice replaces the first copy.
			f.createNewFile();
		    byte[] byteArray = stream.toByteArray();
			FileOutputStream fo = new FileOutputStream(f);
		    fo.write(byteArray);
		    fo.close();
		} catch (IOException e) {
			return false;
		}
	    return true;
	}
	
	@Override
	public void onClick(View v) {
		if (v == save) {
			// Each tap starts a fresh task, because an AsyncTask can run only once.
			saveImageTask = new SaveImageTask();
			saveImageTask.execute();
		} else if (v == share) {
			Intent viewIntent = new Intent();
			viewIntent.setAction(Intent.ACTION_SEND);
			// Uses ACTION_SEND with no chooser wrapper, so the system decides how the share
			// targets are offered.
			viewIntent.putExtra(Intent.EXTRA_TEXT, url + " via Movie Roll app");
			viewIntent.setType("text/plain");
			startActivity(viewIntent);
		}
	}
	
	private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return saveImageToSD();
		}
		
		@Override
		protected void onPostExecute(Boolean saved) {
			super.onPostExecute(saved);
			// Runs on the main thread; on success imagePath is rebuilt from the same URL, so the
			// toast shows the exact file written.
			Toast toast = saved ? Toast.makeText(context,
					getResources().getString(R.string.toast_saved) + " " + imagePath(), Toast.LENGTH_LONG)
					: Toast.makeText(context, "Not saved, try again", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}
}
