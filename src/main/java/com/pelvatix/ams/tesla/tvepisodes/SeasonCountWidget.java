/*
 * Lays out a season label followed by one numbered item per season id. Clicking an item moves the
 * selection to it and passes its id to the registered listener.
 */
package com.pelvatix.ams.tesla.tvepisodes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;

import java.util.List;

/**
 * The season selector of the series page: a label, then one numbered item per season. A tap
 * selects that season and reports its id to the registered listener.
 */
public class SeasonCountWidget extends LinearLayout {

	public interface SeasonCountClickListener {
		void click(String seasonId);
	}

	private SeasonCountClickListener listener;

	public SeasonCountWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void registerForClickEvents(SeasonCountClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds every child on each call. Child 0 is always the label, so the items sit at
	 * positions 1 onward.
	 */
	public void setSeasonIds(final List<String> seasonIds, int selectedPos) {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View label = inflater.inflate(R.layout.seasoncount, this, false);
		((TextView) label.findViewById(R.id.season_count)).setText("Seasons (" + seasonIds.size() + "):");
		addView(label);
		for (int i = 0; i < seasonIds.size(); i++) {
			final TextView item = (TextView) inflater.inflate(R.layout.seasonitem, this, false).findViewById(R.id.season);
			final String seasonId = seasonIds.get(i);
			// Items show 1-based numbers, so index 0 shows "1". A selectedPos outside the list
			// leaves no item selected.
			item.setText(String.valueOf(i + 1));
			item.setSelected(i == selectedPos);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Starts at 1 to skip the label, and deselects every other item.
					for (int j = 1; j < getChildCount(); j++)
						getChildAt(j).setSelected(getChildAt(j) == item);
					if (listener != null)
						listener.click(seasonId);
				}
			});
			addView(item);
		}
	}
}
