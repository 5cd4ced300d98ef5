package com.nordetix.ticketbay.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.more.FeedBackActivity;
import com.nordetix.ticketbay.more.NotifyActivity;

/**
 * The "me" tab: the login form when nobody is logged in, otherwise the personal centre; plus the
 * message centre and feedback entries.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

	private Fragment current;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_me, container, false);
		view.findViewById(R.id.notify_tv).setOnClickListener(this);
		view.findViewById(R.id.feedback_tv).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user may have logged in or out on another screen.
		refresh();
	}

	/** Shows LoginFragment or PersonalFragment according to the logged-in user. */
	public void refresh() {
		boolean logged = BaseApplication.getApp().mUser != null;
		// Returns early when the shown child already matches the login state, so a resume does not
		// recreate it.
		if (current != null && (current instanceof PersonalFragment) == logged) {
			return;
		}
		current = logged ? new PersonalFragment() : new LoginFragment();
		// Uses the child manager so the child sits inside this fragment's view, at me_container.
		getChildFragmentManager().beginTransaction().replace(R.id.me_container, current).commit();
	}

	@Override
	public void onClick(View v) {
		// Only notify_tv and feedback_tv are registered, so any other id here is feedback_tv.
		Class<?> target = v.getId() == R.id.notify_tv ? NotifyActivity.class : FeedBackActivity.class;
		startActivity(new Intent(getActivity(), target));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (current != null) {
			// Passes each result on to the current child, which started the request.
			current.onActivityResult(requestCode, resultCode, data);
		}
	}
}
