/*
 * Loads the saved language before adding the fragment so its preferences inflate in that language.
 * The replace on android.R.id.content puts in a new SettingFragment each time onCreate runs.
 */
package me.renlavan.silentone.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.renlavan.silentone.fragment.SettingFragment;
import me.renlavan.silentone.util.LocalUtils;

/**
 * Hosts SettingFragment under the action bar.
 */
public class SettingActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LocalUtils.loadLanguage(SettingActivity.this);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, new SettingFragment())
				.commit();
	}
}
