/*
 * Logs in as user 9108 and checks that the saved-listings screen shows five listings, the first of
 * which names a product on the stub server. With the products table emptied, the screen must
 * instead toast no data.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LikeActivityTest {

	@Test
	public void showsFiveListingsOrSaysThereAreNone() throws Exception {
		ListingTests.login("9108", "13900091008");
		LikeActivity activity = Robolectric.buildActivity(LikeActivity.class).setup().get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.like_recyclerview);
		// The wait also needs rendered children, because getChildAt(0) is read right after.
		Idle.until(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
		String name = ((TextView) list.getChildAt(0).findViewById(R.id.homepage_adapter_name)).getText().toString();
		assertNotNull(StubServer.find("products", "name", name));

		JSONArray all = StubServer.table("products");
		// The finally block puts the same array back, and the last assertion confirms the table
		// was restored.
		StubServer.state.put("products", new JSONArray());
		try {
			Robolectric.buildActivity(LikeActivity.class).setup();
			Idle.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.state.put("products", all);
		}
		assertEquals(all, StubServer.table("products"));
	}
}
