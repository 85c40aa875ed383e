package cn.fenvotor.zhantu.common;

/**
 * The application the tests run (robolectric.properties): App, except that onTerminate does not
 * end the process. Robolectric calls onTerminate after every test, and App.onTerminate ends with
 * AppSession.exitApp(), i.e. System.exit(0), which would end the test JVM.
 */
public class RobolectricApp extends App {
	/**
	 * super is not called, so none of App.onTerminate runs, not just the exit.
	 */
	@Override
	public void onTerminate() {
	}
}
