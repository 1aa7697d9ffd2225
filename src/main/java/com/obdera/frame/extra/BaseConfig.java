/*
 * Loads config.properties from assets once and caches it for the rest of the process. When no
 * application context exists yet, an empty Properties object is returned without caching, so a
 * later call retries the load.
 */
package com.obdera.frame.extra;

import android.content.Context;

import com.obdera.frame.activity.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 应用配置: 读取assets下的config.properties(接口地址、密钥、路径等).
 */
public class BaseConfig {
	/** assets中的配置文件名 */
	public static final String CONFIG_FILE = "config.properties";
	private static BaseConfig mInstance;
	private Properties mProperties;

	private BaseConfig() {
	}

	public static synchronized BaseConfig getInstance() {
		if (mInstance == null) {
			mInstance = new BaseConfig();
		}
		return mInstance;
	}

	/**
	 * 返回全部配置; 首次调用时从assets加载. 应用上下文还没有时返回空配置, 下次再试.
	 */
	public synchronized Properties getConfig() {
		if (mProperties == null) {
			Properties loaded = load(BaseApplication.mContext);
			// A null result means there is no context yet; a throwaway empty set spares callers a
			// null check.
			if (loaded == null) {
				return new Properties();
			}
			mProperties = loaded;
		}
		return mProperties;
	}

	public String getProperty(String key) {
		return getConfig().getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return getConfig().getProperty(key, defaultValue);
	}

	private static Properties load(Context context) {
		if (context == null) {
			return null;
		}
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG_FILE);
			// Reading as UTF-8 through a Reader lets non-ASCII values appear without escapes.
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			// An I/O error is only printed; the partly or wholly empty properties are still
			// returned and cached by getConfig(), so the load is not retried.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
		return properties;
	}
}
