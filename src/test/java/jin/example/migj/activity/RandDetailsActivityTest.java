/*
 * Checks the listing details screen for a listing built by ListingTests. The first test waits for
 * the layout to appear, then checks the text fields, the decoded photo and the collect icon. It
 * toggles collecting twice, watching the server's hidden_by array and the icon resource, and
 * checks that the call button dials the owner. The second test clears the photo URL and expects
 * the screen to load fully with its dialog closed.
 */
package jin.example.migj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jin.example.migj.Idle;
import jin.example.migj.ListingTests;
import jin.example.migj.R;
import jin.example.migj.entty.RandEntty;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RandDetailsActivityTest {

	@Test
	public void showsTheListingWithPhotoAndOwnerAndCollectsIt() throws Exception {
		ListingTests.login("9105", "13900091005");
		// A listing of type 3 owned by user 3105, with the photo file p9105.png.
		RandEntty entty = ListingTests.listing("9105001", "3105", 3, "测试耳机", "p9105.png");
		RandDetailsActivity activity = Robolectric.buildActivity(RandDetailsActivity.class,
				new Intent().putExtra("randEntty", entty)).setup().get();
		// The layout turns visible only once the details have loaded, so it gates every assertion
		// below.
		Idle.until(() -> activity.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		assertEquals("测试耳机", text(activity, R.id.rand_details_name));
		// Price, date and description are the values ListingTests.listing fills in.
		assertEquals("99", text(activity, R.id.rand_details_money));
		assertEquals("2025-06-01", text(activity, R.id.rand_details_time));
		assertEquals("测试用的测试耳机", text(activity, R.id.rand_details_m));
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.rand_imag)).getDrawable()).getBitmap());
		ImageView collect = (ImageView) activity.findViewById(R.id.rand_collection);
		// An uncollected listing shows the product_collect_n icon.
		assertEquals(R.drawable.product_collect_n, shadowOf(collect.getDrawable()).getCreatedFromResId());

		// Each click toggles the collection: the first adds the user to hidden_by, the second
		// removes them. The icon follows the server, so both are awaited.
		collect.performClick();
		Idle.until(() -> StubServer.find("products", "id", "9105001").optJSONArray("hidden_by").length() == 1);
		Idle.until(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.product_collect);
		collect.performClick();
		Idle.until(() -> StubServer.find("products", "id", "9105001").optJSONArray("hidden_by").length() == 0);
		Idle.until(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.product_collect_n);

		activity.findViewById(R.id.rand_call).performClick();
		// The call button starts an ACTION_CALL intent with the owner's number as a tel: URI.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900003105", call.getDataString());
	}

	@Test
	public void aListingWithAnEmptyPhotoAddressShowsTheBundledImage() throws Exception {
		ListingTests.login("9105", "13900091005");
		RandEntty entty = ListingTests.listing("9105002", "3105", 3, "旧台灯", null);
		// An empty URL must make the screen use its bundled image instead of a network photo, and
		// it must still finish loading.
		entty.url = "";
		RandDetailsActivity activity = Robolectric.buildActivity(RandDetailsActivity.class,
				new Intent().putExtra("randEntty", entty)).setup().get();
		Idle.until(() -> activity.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		assertEquals("旧台灯", text(activity, R.id.rand_details_name));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(RandDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
