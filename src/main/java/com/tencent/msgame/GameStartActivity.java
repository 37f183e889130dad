/*
 * Launch screen that loads GameConfig.ini from assets and turns file logging on when LOG_FILE is
 * 1. It then forwards its own launch intent to MainActivity and finishes itself.
 */
package com.tencent.msgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.msgame.utils.LogUtils;

import java.io.InputStream;
import java.util.Properties;

public class GameStartActivity extends Activity {
	/**
	 * 标识游戏配置文件的属性
	 */
	private Properties gameConfigProperties;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		//读文件
		readGameConfig();
		//初始化LOG文件
		initLog();
		
		// The launch intent is reused with only its target class changed, so its data and extras
		// reach MainActivity.
		Intent intent = getIntent();
		intent.setClass(this, MainActivity.class);

		startActivity(intent);

		//结束启动画面
		finish();
		LogUtils.LogDebug("MSGameJava", "GameStartActivity onCreate end");
	}

	/**
	 * 初始化log
	 */
	private void initLog() {
		try {
			if (gameConfigProperties == null) {
				Log.e("MSGame", "GameStartActivity gameConfigProperties==null");
			}
			// A missing key defaults to 0, which turns file logging off. A non-numeric value
			// throws and is caught, and in that case the setting is left unchanged.
			String strLog = gameConfigProperties.getProperty("LOG_FILE", "0");
			int iLog = Integer.parseInt(strLog);
			if (iLog == 1) {
				LogUtils.setLog2File(true);
			} else {
				LogUtils.setLog2File(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when reading the setting failed, because it sits outside the try.
		LogUtils.setContext(this.getApplicationContext());
	}

	// 读取游戏配置文件
	private void readGameConfig() {
		try (InputStream gameConfigFile = this.getApplicationContext().getResources().getAssets().open("GameConfig.ini")) {
			if (gameConfigFile != null) {
				// The Properties object is created only after the asset opens; if opening throws,
				// the field stays null.
				gameConfigProperties = new Properties();
				gameConfigProperties.load(gameConfigFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
