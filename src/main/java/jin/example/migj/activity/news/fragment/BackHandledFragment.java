package jin.example.migj.activity.news.fragment;

import android.support.v4.app.Fragment;

import jin.example.migj.activity.news.BackHandledInterface;

/**
 * A tab that wants the back key first. When it starts or is shown or hidden, the host (a
 * BackHandledInterface) is told which BackHandledFragment is the visible tab, or null when the
 * visible tab isn't one; the host asks that fragment's onBackPressed before its own handling.
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * @return true if the back press was used here (for example a web page went back), false to
	 *         let the host handle it.
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		selectVisible();
	}

	/**
	 * The host switches tabs with hide/show, which doesn't call onStart.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		selectVisible();
	}

	/**
	 * Looks at every tab rather than at this one alone: the hide and show callbacks of one switch
	 * come in the order the tabs were added, not in the order of the switch.
	 */
	private void selectVisible() {
		BackHandledFragment selected = null;
		for (Fragment f : getFragmentManager().getFragments()) {
			if (f instanceof BackHandledFragment && f.isAdded() && !f.isHidden()) {
				selected = (BackHandledFragment) f;
			}
		}
		((BackHandledInterface) getActivity()).setSelectedFragment(selected);
	}
}
