/*
 * Application singleton that onCreate stores in a static field, after which it sets up the
 * preference store and the image loader. It keeps every activity passed to addActivity so that
 * exit can finish them together and empty the list.
 */
package jin.example.migj;

import java.util.LinkedList;
import java.util.List;

import jin.example.migj.http.SharedPreferencesMgr;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存打开过的Activity，供exit()一并关闭。
 */
public class GjApplication extends Application {

	private static GjApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Some screens read or write preferences without calling init themselves.
		SharedPreferencesMgr.init(this, "preference");
		// 初始化图片加载（适配器里的displayImage）
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static GjApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		// The contains check keeps one entry per instance, so exit finishes each activity once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有添加过的Activity（退出应用）
	 */
	public void exit() {
		for (Activity activity : activityList) {
			// Activities already finishing are skipped rather than finished twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
