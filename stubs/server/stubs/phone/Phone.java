/*
 * Stand-in for the phone: plays the Android host's part around the app under Robolectric.
 * It starts the stand-in API server, launches RenroraTabActivity from the launcher intent, starts the
 * current tab's activity from the tab's own intent (Robolectric's TabHost records tabs but starts none),
 * starts the activities the app asks for and hands results back, runs the background work, prints the
 * texts on screen and saves screenshots under target/phone/.
 *
 * Run: mvn -q test -Dtest=Phone -Dsteps="..." (see README). Steps, separated by ';', act as the user:
 *   tab N | type <id> <text> | click <id> | key <id> <keycode> | menu <id> | row <listId> <position>
 *   | dialog positive|negative|item <n> | back | shot <name>
 *   | tap <text> (the view showing that text) | hold <listId> <position> (long press: context menu)
 *   | scroll <listId> <position> | date <yyyy-mm-dd> (in the date picker shown)
 *   | pick <name> (answers the app's image pick with a PNG, as the gallery would)
 *   | contact <name> <e-mail> (a contact added to the phone's address book)
 *   | push dm|notice [n] | notification | alarm | reboot (the phone's own events)
 * Tests use the same methods.
 */
package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbefen.common.CommonSessionHash;
import com.renrora.android.engine.InternalCounter;
import com.renrora.android.engine.R;
import com.renrora.android.engine.RenroraTabActivity;
import com.renrora.android.utils.InterstitialHandler;
import com.renrora.android.utils.RenroraSession;
import com.renrora.api.Http;
import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Dm;
import com.renrora.api.pojo.Notice;
import com.renrora.api.pojo.User;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	private final PausedExecutorService background = new PausedExecutorService();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ShadowActivity.IntentForResult> requests = new ArrayList<ShadowActivity.IntentForResult>();
	private final Map<String, ActivityController<? extends Activity>> tabScreens = new HashMap<String, ActivityController<? extends Activity>>();
	private ActivityController<RenroraTabActivity> launcher;
	/** The activity intents the app started, in order; those without a component go to other apps (share, SMS, picker...) */
	public final List<Intent> started = new ArrayList<Intent>();
	private ShadowActivity.IntentForResult pickRequest;
	private int toastsSeen = 0;
	private String shownTab;
	/** The last intent the app sent out of itself (store page, web page...) */
	public Intent outside;
	private int shots = 0;

	@Test
	public void run() throws Exception {
		Phone phone = start();
		phone.shot("start");
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			if (step.trim().length() > 0) phone.step(step.trim());
		}
	}

	/** Starts the server and the app from the launcher, on its first tab */
	public static Phone start() {
		ApiServer.start();
		newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card is in
		Phone phone = new Phone();
		ShadowPausedAsyncTask.overrideExecutor(phone.background);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), RenroraTabActivity.class);
		return phone.launch(intent);
	}

	/** The app's statics start over, as in a new process */
	public static void newProcess() {
		RenroraTabActivity.renrora = null;
		RenroraTabActivity.imageLoader = null;
		RenroraTabActivity.selectSubtab = -1;
		for (Class<?> singleton : new Class<?>[] { RenroraSession.class, InterstitialHandler.class, InternalCounter.class, CommonSessionHash.class }) {
			for (Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					try {
						field.set(null, null);
					}
					catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	/** Starts the app from an intent (a notification's, a shortcut's...) */
	public Phone launch(Intent intent) {
		tabScreens.clear();
		launcher = Robolectric.buildActivity(RenroraTabActivity.class, intent).setup();
		openCurrentTab();
		return this;
	}

	public RenroraTabActivity launcher() {
		return launcher.get();
	}

	/** The activity on top */
	public Activity screen() {
		return stack.get(stack.size() - 1).get();
	}

	public void step(String step) throws Exception {
		System.out.println("> " + step);
		String[] w = step.split(" ", 3);
		if (w[0].equals("tab")) tab(Integer.parseInt(w[1]));
		else if (w[0].equals("type")) type(w[1], w.length > 2 ? w[2] : "");
		else if (w[0].equals("click")) click(w[1]);
		else if (w[0].equals("key")) key(w[1], Integer.parseInt(w[2]));
		else if (w[0].equals("menu")) menu(w[1]);
		else if (w[0].equals("row")) row(w[1], Integer.parseInt(w[2]));
		else if (w[0].equals("scroll")) scroll(w[1], Integer.parseInt(w[2]));
		else if (w[0].equals("pick")) pick(w[1]);
		else if (w[0].equals("dialog")) dialog(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
		else if (w[0].equals("back")) back();
		else if (w[0].equals("shot")) shot(w[1]);
		else if (w[0].equals("tap")) tap(step.substring(4));
		else if (w[0].equals("hold")) hold(w[1], Integer.parseInt(w[2]));
		else if (w[0].equals("date")) date(w[1]);
		else if (w[0].equals("contact")) contact(w[1], w[2]);
		else if (w[0].equals("push")) push(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
		else if (w[0].equals("notification")) notification();
		else if (w[0].equals("alarm")) alarm();
		else if (w[0].equals("reboot")) reboot();
		else throw new IllegalArgumentException("unknown step: " + step);
	}

	public Phone tab(int index) {
		RenroraTabActivity.tabs.setCurrentTab(index);
		openCurrentTab();
		return this;
	}

	/** Shows the current tab's activity, made once and kept as the TabHost keeps it, over the screens left open */
	private void openCurrentTab() {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		stack.clear();
		requests.clear();
		String tag = RenroraTabActivity.tabs.getCurrentTabTag();
		shownTab = tag;
		ActivityController<? extends Activity> tab = tabScreens.get(tag);
		if (tab == null) {
			open(shadowOf(shadowOf(RenroraTabActivity.tabs).getCurrentTabSpec()).getContentAsIntent());
			tabScreens.put(tag, stack.get(0));
		}
		else {
			stack.add(tab.restart().resume());
			settle();
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) screen().onWindowFocusChanged(false);
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		}
		catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		settle();
	}

	/** The dialog shown over the screen on top, if any (a screen in the background keeps its dialogs out of sight) */
	private Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) return null;
		Context owner = dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
		// a context menu's dialog has no activity behind its context: it is the top screen's
		return owner == screen() || !(owner instanceof Activity) ? dialog : null;
	}

	public View view(String idName) {
		int id = id(idName);
		Dialog dialog = shownDialog();
		if (dialog != null && dialog.findViewById(id) != null) return dialog.findViewById(id);
		View view = screen().findViewById(id);
		if (view == null) throw new IllegalStateException("no view " + idName + " on " + screen().getClass().getSimpleName());
		return view;
	}

	public Phone type(String idName, String text) {
		((EditText) view(idName)).setText(text);
		return this;
	}

	public Phone click(String idName) {
		view(idName).performClick();
		return settle();
	}

	public Phone key(String idName, int keyCode) {
		View v = view(idName);
		v.getViewRootImpl().touchModeChanged(false); // a key press leaves touch mode, as on a phone
		shadowOf(Looper.getMainLooper()).idle();
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return settle();
	}

	public Phone menu(String idName) {
		shadowOf(screen()).clickMenuItem(id(idName));
		return settle();
	}

	/** Clicks the row at a position of a list (headers counted) */
	public Phone row(String listIdName, int position) {
		AdapterView<?> list = (AdapterView<?>) view(listIdName);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (!row.performClick()) list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return settle();
	}

	/** Long-presses the row at a position of a list (headers counted): its context menu opens */
	public Phone hold(String listIdName, int position) {
		AdapterView<?> list = (AdapterView<?>) view(listIdName);
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		return settle();
	}

	/** Scrolls a list so that the row at that position (headers counted) comes first on screen */
	public Phone scroll(String listIdName, int position) {
		((AdapterView<?>) view(listIdName)).setSelection(position);
		return settle();
	}

	/** Answers the app's image-pick request (ACTION_GET_CONTENT) with a PNG file, as the phone's gallery would */
	public Phone pick(String name) throws Exception {
		// Whatever the name, the image is the same solid 320x240 PNG in the cache dir, handed back
		// as a file: URI.
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(230, 120, 30));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(screen()).receiveResult(pickRequest.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		pickRequest = null;
		return settle();
	}

	public Phone dialog(String which, int item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (which.equals("item")) shadowOf((AlertDialog) dialog).clickOnItem(item);
		else ((AlertDialog) dialog).getButton(which.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		return settle();
	}

	/** Clicks the view (or its first clickable parent) showing this text, in the dialog shown or on screen */
	public Phone tap(String text) {
		Dialog dialog = shownDialog();
		View v = dialog != null ? find(dialog.getWindow().getDecorView(), text) : null;
		if (v == null) v = find(screen().getWindow().getDecorView(), text);
		if (v == null) throw new IllegalStateException("nothing shows " + text + " on " + screen().getClass().getSimpleName());
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		if (!v.isClickable() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			list.performItemClick(v, list.getPositionForView(v), list.getItemIdAtPosition(list.getPositionForView(v)));
		}
		else v.performClick();
		return settle();
	}

	private View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Picks a date in the date picker dialog shown and confirms it */
	public Phone date(String yyyyMmDd) {
		String[] d = yyyyMmDd.split("-");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return settle();
	}

	/** Adds a contact with an e-mail to the phone's address book, as the contacts app does */
	public Phone contact(String name, String email) {
		Contacts.add(RuntimeEnvironment.getApplication().getContentResolver(), name, email);
		return this;
	}

	/** The back key, to the dialog shown or else to the screen */
	public Phone back() {
		Dialog dialog = shownDialog();
		Window.Callback target = dialog != null ? dialog : screen();
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return settle();
	}

	/** Delivers the newest DM (or the n-th newest notice) received by the logged user as the push service would: a RECEIVE broadcast to the app */
	public Phone push(String kind, int n) {
		Context app = RuntimeEnvironment.getApplication();
		User me = RenroraTabActivity.getRenrora(app).getCurrentUser();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		if (kind.equals("dm")) {
			// If no DM is addressed to the user, the broadcast still goes out, with no DM extras,
			// which the push service would not send.
			for (Dm dm : call(me, "GET", "http://www.social-network.example/api/dms.xml").getDms()) {
				if (!dm.getToUserId().equals(me.getId())) continue;
				intent.putExtra("dm_id", dm.getId()).putExtra("user_id", dm.getUserId()).putExtra("user_login", dm.getUserLogin())
						.putExtra("body", dm.getBody()).putExtra("user_avatar_medium", dm.getUserAvatarMediumUrl()).putExtra("created_at", dm.getCreatedAt());
				break;
			}
		}
		else {
			// n counts from 0 in the server's order; past the end, get throws
			// IndexOutOfBoundsException.
			Notice notice = call(me, "GET", "http://www.social-network.example/api/notices.xml").getNotices().get(n);
			intent.putExtra("notice_id", notice.getId()).putExtra("item_id", notice.getItemId()).putExtra("users_ids", notice.getUserId())
					.putExtra("action", notice.getAction()).putExtra("body", notice.getBody()).putExtra("created_at", notice.getCreatedAt());
		}
		System.out.println("[push] " + intent.getExtras());
		app.sendBroadcast(intent);
		settle();
		System.out.println("[status bar] " + shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() + " notification(s)");
		return this;
	}

	/** Touches the newest status-bar notification: starts the app from its intent */
	public Phone notification() {
		Notification newest = null;
		for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// Among equal times the last one listed wins; on a phone the user chooses which
			// notification to touch.
			if (newest == null || n.when >= newest.when) newest = n;
		}
		System.out.println("[notification] " + newest.tickerText);
		return launch(shadowOf(newest.contentIntent).getSavedIntent());
	}

	/** Fires the next alarm the app set, as the alarm manager does when its time comes */
	public Phone alarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		System.out.println("[alarm] " + shadowOf(next.operation).getSavedIntent().getAction());
		// Fires at once, whatever time the alarm was set for; the real alarm manager waits for
		// that time.
		alarms.fireAlarm(next);
		return settle();
	}

	/** Restarts the phone: the alarms are gone, then BOOT_COMPLETED is broadcast; prints the alarms set again */
	public Phone reboot() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// A real reboot ends the app's process; here its statics and open screens are kept, since
		// newProcess() is not called.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) am.cancel(alarm.operation);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			System.out.println("[alarm set] " + shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		return this;
	}

	/** Runs the background work and the main looper until nothing is left, then follows the screens */
	public Phone settle() {
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (background.runAll() > 0 || runStartedServices() || !shadowOf(Looper.getMainLooper()).isIdle());
		followScreens();
		return this;
	}

	/** Runs the intent services the app started on their worker thread, the main looper running meanwhile */
	private boolean runStartedServices() {
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
				// Each intent gets a new service, only create() runs before the work, and the
				// service is never destroyed, unlike an IntentService on a phone, which gets
				// onStartCommand and is destroyed once its queue is empty.
				final IntentService service = Robolectric.buildService(cls, intent).create().get();
				final Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				onHandleIntent.setAccessible(true);
				final Intent work = intent;
				final Exception[] failed = new Exception[1];
				Thread worker = new Thread(new Runnable() {
					public void run() {
						try {
							onHandleIntent.invoke(service, work);
						}
						catch (Exception e) {
							failed[0] = e;
						}
					}
				});
				worker.start();
				while (worker.isAlive()) {
					shadowOf(Looper.getMainLooper()).idle();
					worker.join(10);
				}
				if (failed[0] != null) throw failed[0];
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			ran = true;
		}
		return ran;
	}

	private void followScreens() {
		if (stack.isEmpty()) return;
		if (!RenroraTabActivity.tabs.getCurrentTabTag().equals(shownTab)) {
			openCurrentTab();
			return;
		}
		Activity top = screen();
		if (top.isFinishing() && stack.size() == 1) {
			// the last screen closed: the tab host and its tabs close with it
			stack.remove(0).pause().stop().destroy();
			for (ActivityController<? extends Activity> tab : tabScreens.values()) {
				if (!tab.get().isDestroyed()) tab.destroy();
			}
			launcher.pause().stop().destroy();
			System.out.println("[app closed]");
			return;
		}
		if (top.isFinishing() && stack.size() > 1) {
			ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1).pause();
			ShadowActivity.IntentForResult request = requests.isEmpty() ? null : requests.remove(requests.size() - 1);
			if (request != null && request.intent.getComponent().getClassName().equals(top.getClass().getName())) {
				shadowOf(screen()).receiveResult(request.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			}
			stack.get(stack.size() - 1).restart().resume();
			finished.stop().destroy();
			settle();
			return;
		}
		ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
		Intent next = shadowOf(top).getNextStartedActivity();
		if (next != null) started.add(next);
		if (next != null && next.getComponent() == null) {
			if (forResult != null && forResult.intent == next && Intent.ACTION_GET_CONTENT.equals(next.getAction())) pickRequest = forResult;
		}
		if (next != null && next.getComponent() != null) {
			if (forResult != null && forResult.intent == next) requests.add(forResult);
			stack.get(stack.size() - 1).pause().stop();
			open(next);
		}
		else if (next != null) {
			outside = next;
			System.out.println("[outside] " + next + " " + next.getExtras());
		}
	}

	/** The texts on screen (activity and the dialog shown), and the toasts since the last look */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(screen().getClass().getSimpleName()).append("]\n");
		collect(screen().getWindow().getDecorView(), sb);
		Dialog dialog = shownDialog();
		if (dialog != null) {
			sb.append("[dialog]\n");
			collect(dialog.getWindow().getDecorView(), sb);
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append("\n");
			toastsSeen = ShadowToast.shownToastCount();
		}
		return sb.toString();
	}

	private void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
			sb.append("  ").append(name).append(": ").append(((TextView) v).getText()).append("\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** Prints the texts on screen and saves a picture of it */
	public Phone shot(String name) throws Exception {
		if (stack.isEmpty()) {
			System.out.println("[app closed]");
			return this;
		}
		System.out.println(texts());
		View decor = screen().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (shownDialog() != null) {
			View dialog = shownDialog().getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			// The dialog is drawn centred over a dimmed screen whatever its gravity; a phone
			// places it by its window's layout.
			canvas.translate((decor.getWidth() - dialog.getWidth()) / 2, (decor.getHeight() - dialog.getHeight()) / 2);
			dialog.draw(canvas);
		}
		File dir = new File("target/phone");
		dir.mkdirs();
		File file = new File(dir, (++shots) + "-" + name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getPath());
		return this;
	}

	/** Makes an account on the stand-in server (password "secret"), as the sign-up screen does */
	public static User signUp(String login) {
		ApiServer.start();
		Bundle params = new Bundle();
		params.putString("login", login);
		params.putString("password", "secret");
		params.putString("email", login + "@mail.example");
		RenroraResponse response = new RenroraResponse(new Http("POST", "http://www.social-network.example/api/users.xml", params, null).execute());
		response.parse();
		User user = response.getFirstUser();
		user.setPassword("secret");
		return user;
	}

	/** Calls the API as that user and returns the parsed answer */
	public static RenroraResponse call(User user, String method, String url, String... keyValues) {
		Bundle params = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) params.putString(keyValues[i], keyValues[i + 1]);
		RenroraResponse response = new RenroraResponse(new Http(method, url, params, user == null ? null : user.getAuth()).execute());
		response.parse();
		return response;
	}

	/** Logs the app in as that user (the saved session the app finds at start) */
	public static void logIn(User user) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card is in
		Renrora renrora = RenroraTabActivity.getRenrora(RuntimeEnvironment.getApplication());
		renrora.setCurrentUser(user);
		renrora.saveSession(RuntimeEnvironment.getApplication());
	}

	public static int id(String idName) {
		try {
			return R.id.class.getField(idName).getInt(null);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("no id " + idName);
		}
	}
}
