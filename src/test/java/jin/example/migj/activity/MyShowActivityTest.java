/*
 * Checks the collected-items screen. A listing owned by another user is marked as collected by the
 * logged-in user through the stub's hidden_by array. That listing must appear as the only row,
 * with the empty view hidden, and pulling the list reports no more data. A second user with
 * nothing collected must see the empty view.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import jin.example.migj.library.PullToRefreshListView;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyShowActivityTest {

	@Test
	public void listsWhatTheUserCollectedOrTheEmptyView() throws Exception {
		ListingTests.login("9106", "13900091006");
		// The owner differs from the logged-in user, so the row comes only from the collection
		// mark added on the next line.
		ListingTests.listing("9106001", "3106", 1, "测试台灯", null);
		// The stub keeps collections as user ids in the product's hidden_by array.
		StubServer.find("products", "id", "9106001").getJSONArray("hidden_by").put("9106");
		MyShowActivity activity = Robolectric.buildActivity(MyShowActivity.class).setup().get();
		// PullToRefreshListView wraps the real ListView; the adapter is read from the refreshable
		// view.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.show_list)).getRefreshableView();
		Idle.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("测试台灯", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_name)).getText());
		assertEquals(View.GONE, activity.findViewById(R.id.myshow_one).getVisibility());
		// With the single collected item already shown, the pull finds nothing further, and the
		// screen toasts that.
		ListingTests.pull((PullToRefreshListView) activity.findViewById(R.id.show_list), true);
		Idle.until(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));

		ListingTests.login("9116", "13900091016");
		MyShowActivity empty = Robolectric.buildActivity(MyShowActivity.class).setup().get();
		Idle.until(() -> empty.findViewById(R.id.myshow_one).getVisibility() == View.VISIBLE);
	}
}
