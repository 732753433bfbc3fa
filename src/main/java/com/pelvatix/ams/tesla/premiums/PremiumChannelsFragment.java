/*
 * Builds one tappable banner view per premium channel at view creation and forwards a tap, by
 * channel name, to an optional listener. On resume it sets the host activity's header.
 */
package com.pelvatix.ams.tesla.premiums;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.ui.MainMSVContainer;

/**
 * Shows the banner of each premium channel; a tap passes that channel's name to the listener.
 */
public class PremiumChannelsFragment extends Fragment {

	public interface OnSelectChannelListener {
		void select(String channelName);
	}

	/**
	 * Parallel with BANNERS: index i of each describes the same channel, so both arrays must grow
	 * together.
	 */
	private static final String[] CHANNELS = { "STARZ", "ENCORE" };
	private static final int[] BANNERS = { R.drawable.icon_prem_bnr_starz, R.drawable.icon_prem_bnr_encore };

	private OnSelectChannelListener onSelectChannelListener;

	public void setOnSelectChannelListener(OnSelectChannelListener listener) {
		onSelectChannelListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msv_premium_channels, container, false);
		LinearLayout images = (LinearLayout) view.findViewById(R.id.premium_images);
		for (int i = 0; i < CHANNELS.length; i++) {
			// A per-iteration final copy, so each click handler reports its own channel.
			final String channel = CHANNELS[i];
			TextView banner = new TextView(getActivity());
			banner.setBackgroundResource(BANNERS[i]);
			banner.setGravity(Gravity.CENTER);
			banner.setText(channel);
			banner.setTextColor(Color.BLACK);
			banner.setContentDescription(channel);
			banner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With no listener registered, a tap does nothing.
					if (onSelectChannelListener != null)
						onSelectChannelListener.select(channel);
				}
			});
			images.addView(banner);
		}
		return view;
	}

	@Override
	public void onResume() {
		// The hosting activity must be a MainMSVContainer, or this cast throws.
		super.onResume();
		((MainMSVContainer) getActivity()).setHeaderInfo("Premium Channels", null);
	}
}
