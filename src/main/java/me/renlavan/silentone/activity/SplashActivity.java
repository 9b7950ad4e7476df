package me.renlavan.silentone.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher and the notification's tap target: it opens MainActivity and closes.
 */
public class SplashActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startActivity(new Intent(SplashActivity.this, MainActivity.class));
		finish();
	}
}
