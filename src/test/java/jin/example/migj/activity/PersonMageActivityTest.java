/*
 * Checks the profile screen and the editors it opens. setUp seeds the stub users table with a
 * JSONObject kept in a field, writes the preferences the screen reads, and builds the activity
 * through a controller. The second test can then pause and resume it as if returning from an
 * editor. Name and sex are edited in their own activities, the ID number in a popup. After the
 * resume, both the screen and the shared server record must show the new values.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonMageActivityTest {
	/**
	 * This same object sits in the stub users table, so server-side updates can be read straight
	 * from it at the end of the second test.
	 */
	private final JSONObject user = new JSONObject();
	private ActivityController<PersonMageActivity> controller;
	private PersonMageActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.table("users").put(user.put("user_id", "8601").put("token", "t8601").put("phone", "13900008601"));
		// Preferences the screen reads on creation. username_building "1" and weixin_building "0"
		// produce the bound-phone label and the go-bind WeChat button asserted below.
		for (String[] pref : new String[][] { { "id", "8601" }, { "token", "t8601" }, { "username", "13900008601" },
				{ "wechat_nickname", "阿福" }, { "sex", "女" }, { "username_building", "1" }, { "weixin_building", "0" } }) {
			SharedPreferencesMgr.setString(pref[0], pref[1]);
		}
		controller = Robolectric.buildActivity(PersonMageActivity.class).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view and returns the short class name of the activity it started. Each call
	 * consumes one started intent, so calls must follow click order.
	 */
	private String opens(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void showsTheProfileAndOpensItsEditors() {
		assertEquals("13900008601 阿福 女 已绑定 去绑定", text(R.id.personmage_username) + " " + text(R.id.personmage_nickname) + " "
				+ text(R.id.personmage_sex) + " " + (activity.findViewById(R.id.personmage_phonebindingy).isShown() ? "已绑定" : "")
				+ " " + (activity.findViewById(R.id.personmage_weibindingn).isShown() ? "去绑定" : ""));
		assertEquals(".activity.EditNameActivity .activity.EditSexActivity .activity.UpdatePwdActivity .activity.PhoneBindingActivity",
				opens(R.id.personmage_edit_name) + " " + opens(R.id.personmage_edit_sex) + " " + opens(R.id.personmage_change_pass)
						+ " " + opens(R.id.personmage_phonebindingn));
		// The test environment has no WeChat installed, so binding it only toasts.
		activity.findViewById(R.id.personmage_weibindingn).performClick();
		assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
	}

	/** Each editor saves through ver_112_update_info (EditName's reply now read plain), and the page shows it on return. */
	@Test
	public void changesShowAgainOnReturn() throws Exception {
		activity.findViewById(R.id.personmage_edit_name).performClick();
		EditNameActivity name = Robolectric.buildActivity(EditNameActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((EditText) name.findViewById(R.id.edit_name)).setText("李四");
		name.findViewById(R.id.edit_save).performClick();
		// Saving a name asks for confirmation; the dialog's positive button sends the update.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Idle.until(name::isFinishing);

		activity.findViewById(R.id.personmage_edit_sex).performClick();
		EditSexActivity sex = Robolectric.buildActivity(EditSexActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((CheckBox) sex.findViewById(R.id.edit_boy)).setChecked(true);
		sex.findViewById(R.id.edit_ssave).performClick();
		Idle.until(sex::isFinishing);
		// Both editors finish with result code 5.
		assertEquals("5 5", shadowOf(name).getResultCode() + " " + shadowOf(sex).getResultCode());

		activity.findViewById(R.id.personmage_edit_iden).performClick();
		// The ID number editor is a popup window on the same activity, not a new screen.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.fileName)).setText("110101199001011234");
		popup.getContentView().findViewById(R.id.positiveButton).performClick();
		Idle.until(() -> "身份证号保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// Pausing then resuming stands in for returning from the editors and makes the screen
		// reread the profile. The complete preference is expected to read 3 after these edits.
		controller.pause().resume();
		assertEquals("李四 男 110101199001011234 3", text(R.id.personmage_name) + " " + text(R.id.personmage_sex) + " "
				+ text(R.id.personmage_iden) + " " + SharedPreferencesMgr.getString("complete", ""));
		assertEquals("李四 男 110101199001011234", user.getString("name") + " " + user.getString("sex") + " " + user.getString("paperwork"));
	}
}
