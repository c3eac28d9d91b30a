/*
 * Feeds an ExpandableListView with a show's seasons as groups and their episodes as children, and
 * lets a signed-in Trakt user mark whole seasons or single episodes watched or unwatched. Taps are
 * not posted right away: they collect in the seens and unseens maps, and showEdit slides in the
 * save/cancel panel while any change is pending. Save runs PostJsonTask, which posts both maps,
 * reloads the show's progress into tvObject and clears the pending sets; cancel discards them.
 * Each row takes its state from tvObject.progress first and then lets any pending change override
 * it.
 */
package com.talsalor.trakt;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.movie.adapters.ViewHolder;
import com.squareup.picasso.Picasso;
import com.talsalor.main.DLJson;
import com.talsalor.main.Prefs;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeasonsAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<JSONObject> seasons;
	private LayoutInflater inflater;
	/**
	 * Save/cancel panel supplied by the fragment; the constructor wires its buttons and showEdit
	 * toggles its visibility.
	 */
	private ViewGroup edit;
	private TVObject tvObject;
	// Pending watched / unwatched episode changes, keyed by season
	Map<Integer, Set<Integer>> seens = new HashMap<Integer, Set<Integer>>();
	/**
	 * For one season an episode number sits in at most one of the two maps, because each toggle
	 * first removes it from the opposite set and only otherwise adds it.
	 */
	Map<Integer, Set<Integer>> unseens = new HashMap<Integer, Set<Integer>>();

	public SeasonsAdapter(Context context, TVObject tvObject, ViewGroup edit) {
		this.context = context;
		this.tvObject = tvObject;
		this.edit = edit;
		// Without a season list the adapter stays empty: getGroupCount reports 0 and no buttons
		// are wired.
		if (tvObject.seasonsList != null) {
			seasons = tvObject.seasonsList;
			// Pre-creates one empty set per list index, keys 0 to size-1; getGroupView adds a set
			// for any season number not already present.
			for (int i = 0; i < seasons.size(); i++) {
				seens.put(i, new TreeSet<Integer>());
				unseens.put(i, new TreeSet<Integer>());
			}

			// With a null context no inflater is fetched and the panel buttons stay unwired.
			if (context != null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				edit.findViewById(R.id.save).setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View v) {
								new PostJsonTask().execute();
							}
						});

				edit.findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View v) {
								// Cancel discards every pending change, recreates the empty sets
								// and redraws the rows so they fall back to tvObject.progress.
								seens.clear();
								unseens.clear();
								for (int i = 0; i < seasons.size(); i++) {
									seens.put(i, new TreeSet<Integer>());
									unseens.put(i, new TreeSet<Integer>());
								}
								SeasonsAdapter.this.notifyDataSetChanged();
								notifyDataSetInvalidated();
								SeasonsAdapter.this.edit.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	private void showEdit() {
		// Totals pending episodes over all seasons. The panel slides in when the first change
		// appears, and the isShown check keeps the animation from replaying on later taps. It
		// hides once every toggle is undone; for example, marking and then unmarking one episode
		// brings both counts back to 0.
		int seenCount = 0;
		for (Set<Integer> episodes : seens.values()) {
			seenCount += episodes.size();
		}
		int unseenCount = 0;
		for (Set<Integer> episodes : unseens.values()) {
			unseenCount += episodes.size();
		}
		if ((seenCount > 0 || unseenCount > 0) && !edit.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.trans_frombottom);
			edit.startAnimation(anim);
			edit.setVisibility(View.VISIBLE);
		} else if (seenCount == 0 && unseenCount == 0) {
			edit.setVisibility(View.GONE);
		}
	}

	public ArrayList<JSONObject> getEpisodes() {
		return seasons;
	}

	public int getGroupCount() {
		return seasons == null ? 0 : seasons.size();
	}

	public int getChildrenCount(int groupPosition) {
		// A null season object counts as having no episodes.
		return seasons.get(groupPosition) == null ? 0 : seasons.get(
				groupPosition).optJSONArray("episodes").length();
	}

	public Object getGroup(int groupPosition) {
		return seasons.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Returns the season's whole episodes array, not the single episode at childPosition.
		return seasons.get(groupPosition).optJSONArray("episodes");
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The ids are the plain positions returned by getGroupId and getChildId.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		Dr.e("get");
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tvseason, null);
			holder.text = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.undertext = (TextView) convertView
					.findViewById(R.id.episodes);
			holder.image = (ImageView) convertView.findViewById(R.id.watch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may carry a selected icon from another season, so the icon is reset
		// before this season's state is worked out.
		holder.image.setSelected(false);

		final JSONObject season = seasons.get(groupPosition);

		final int seasonNumber = season.optInt("season");
		final int episodesTotal = season.optJSONArray("episodes").length();
		int episodesSeen = 0;
		final ViewHolder finalHolder = holder;

		// The season's date is the first_aired value of its first episode; a value of 0 is
		// skipped.
		int firstAired = season.optJSONArray("episodes")
				.optJSONObject(0).optInt("first_aired");
		if (firstAired != 0) {
			holder.date.setText(StringHelper.convertDateInt(firstAired));
		}

		// When signed out, only the episode count is shown, and the watch icon is hidden but keeps
		// its space.
		if (Prefs.getTraktUser(context) == null) {
			holder.undertext.setText("" + episodesTotal);
			holder.image.setVisibility(View.INVISIBLE);
		} else {
			if (tvObject.progress != null) {
				holder.image.setVisibility(View.VISIBLE);

				JSONArray seasonsProgress = tvObject.progress
						.optJSONArray("seasons");
				JSONObject seasonProgress;
				// Looks up this season's entry in the progress "seasons" array by season number.
				// "completed" gives the watched count, and a percentage of 100 marks the whole
				// season watched.
				for (int i = 0; i < seasonsProgress.length(); i++) {
					seasonProgress = seasonsProgress.optJSONObject(i);
					if (seasonNumber == seasonProgress.optInt("season")) {
						episodesSeen = seasonProgress.optInt("completed");
						holder.undertext.setText(episodesSeen + "/"
								+ episodesTotal);

						if (seasonProgress.optInt("percentage") == 100) {
							holder.image.setSelected(true);
							break;
						} else {
							holder.image.setSelected(false);
						}
						break;
					}
				}
			} else {
				holder.undertext.setText("0/" + episodesTotal);
			}
		}

		// Creates sets here for season numbers that are missing from the constructor's index keys,
		// so the lookups below and in getChildView find one.
		if (seens.get(seasonNumber) == null)
			seens.put(seasonNumber, new TreeSet<Integer>());
		if (unseens.get(seasonNumber) == null)
			unseens.put(seasonNumber, new TreeSet<Integer>());

		// Pending changes win over the fetched progress: a season whose every episode is pending
		// as watched shows selected, and one whose every episode is pending as unwatched shows
		// unselected.
		if (seens.get(seasonNumber).size() == episodesTotal) {
			holder.image.setSelected(true);
		} else if (unseens.get(seasonNumber).size() == episodesTotal) {
			holder.image.setSelected(false);
		}
		// Example: 10 episodes with 4 completed show "4/10"; once all 10 are pending as watched,
		// the icon is selected and the text becomes "10/10".
		if (holder.image.isSelected()) {
			holder.undertext.setText(episodesTotal + "/" + episodesTotal);
		} else {
			holder.undertext.setText(episodesSeen + "/" + episodesTotal);
		}

		if (seasonNumber == 0) {
			holder.text.setText("Specials");
		} else {
			holder.text.setText("Season " + seasonNumber);
		}

		holder.image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.bounce);

				finalHolder.image.startAnimation(anim);
				// Toggles the whole season over episode numbers 1 to the episode count. An episode
				// already pending in the opposite direction is only dropped from that set; for
				// example, an episode pending as unwatched is removed from unseens instead of
				// being added to seens.
				if (!v.isSelected()) {

					for (int i = 1; i < season.optJSONArray("episodes")
							.length() + 1; i++) {

						if (unseens.get(seasonNumber).contains(i)) {
							unseens.get(seasonNumber).remove(i);
						} else {
							seens.get(seasonNumber).add(i);
						}
					}
					finalHolder.undertext.setText(episodesTotal + "/"
							+ episodesTotal);
					finalHolder.image.setSelected(true);
				} else {

					for (int i = 1; i < season.optJSONArray("episodes")
							.length() + 1; i++) {

						if (seens.get(seasonNumber).contains(i)) {
							seens.get(seasonNumber).remove(i);
						} else {
							unseens.get(seasonNumber).add(i);
						}
					}

					finalHolder.undertext.setText("0/" + episodesTotal);
					finalHolder.image.setSelected(false);
				}
				// notifyDataSetChanged redraws the episode rows so their icons pick up the new
				// pending state.
				showEdit();
				SeasonsAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final JSONObject jsonObject = seasons.get(groupPosition)
				.optJSONArray("episodes").optJSONObject(childPosition);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tvepisode, null);
			holder.text = (TextView) convertView.findViewById(R.id.title);
			holder.undertext = (TextView) convertView
					.findViewById(R.id.undertitle);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.favorite = (ImageView) convertView.findViewById(R.id.watch);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final int seasonN = jsonObject.optInt("season");
		final int episodeN = jsonObject.optInt("episode");

		// Label examples: season 2 episode 5 gives "S02 E05", season 12 episode 3 gives "S12 E03",
		// and specials (season 0) give just "E05".
		final String season = seasonN != 0 ? "S"
				+ (seasonN < 10 ? "0" + seasonN + " " : seasonN + " ") : "";
		String episode = "E" + (episodeN < 10 ? "0" + episodeN : episodeN);

		holder.undertext.setText(season + episode);
		holder.text.setText(jsonObject.optString("title"));

		final String date = StringHelper.convertDateInt(jsonObject
				.optInt("first_aired"));
		if (StringHelper.isValueNotEmpty(date)) {
			holder.date.setText(date);
		}

		// The episode still comes from the "screen" URL and is loaded through Picasso.
		String url = jsonObject.optString("screen");
		Picasso.with(context).load(url).into(holder.image);

		// The watch icon is only set up and made tappable when Prefs holds no Mdb account id;
		// otherwise the recycled row's icon is left as it was.
		if (Prefs.getMdbAccountId(context) == null) {
			holder.favorite.setSelected(false);
			if (Prefs.getTraktUser(context) == null) {
				holder.favorite.setVisibility(View.GONE);
			} else if (tvObject.progress != null) {
				holder.favorite.setVisibility(View.VISIBLE);
				JSONArray seasonsProgress = tvObject.progress
						.optJSONArray("seasons");
				JSONObject seasonProgress;

				// The matching progress entry holds an "episodes" object keyed by episode number,
				// with a boolean watched flag for each; entries for other seasons only apply the
				// pending state.
				for (int i = 0; i < seasonsProgress.length(); i++) {
					seasonProgress = seasonsProgress.optJSONObject(i);
					if (seasonN == seasonProgress.optInt("season")) {
						JSONObject episodes = seasonProgress
								.optJSONObject("episodes");
						if (episodes
								.optBoolean(String.valueOf(episodeN), false)) {
							holder.favorite.setSelected(true);
							break;
						} else {
							holder.favorite.setSelected(false);
							break;
						}
					} else {
						if (seens.get(seasonN).contains(episodeN)) {
							holder.favorite.setSelected(true);
						} else if (unseens.get(seasonN).contains(episodeN)) {
							holder.favorite.setSelected(false);
						}
					}
				}
			}

			// Pending state is applied last so it overrides the fetched flag; this assumes sets
			// for seasonN already exist.
			if (seens.get(seasonN).contains(episodeN)) {
				holder.favorite.setSelected(true);
			} else if (unseens.get(seasonN).contains(episodeN)) {
				holder.favorite.setSelected(false);
			}

			final ViewHolder finalViewHolder = holder;
			holder.favorite.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(context,
							R.anim.bounce);

					finalViewHolder.favorite.startAnimation(anim);
					// Uses the same cancel-out toggle as the season icon, for a single episode.
					if (!v.isSelected()) {

						if (unseens.get(seasonN).contains(episodeN)) {
							unseens.get(seasonN).remove(episodeN);
						} else {
							seens.get(seasonN).add(episodeN);
						}

						finalViewHolder.favorite.setSelected(true);

					} else {
						if (seens.get(seasonN).contains(episodeN)) {
							seens.get(seasonN).remove(episodeN);
						} else {
							unseens.get(seasonN).add(episodeN);
						}

						finalViewHolder.favorite.setSelected(false);
					}
					showEdit();
				}
			});
		}
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class PostJsonTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			edit.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		}

		protected String doInBackground(Void... params) {

			// Watched changes are posted with true and unwatched changes with false.
			if (seens.size() > 0) {

				TraktAccount.postEpisodes(true, context, tvObject, seens);

			}
			if (unseens.size() > 0) {

				TraktAccount.postEpisodes(false, context, tvObject, unseens);

			}
			// Fetches progress again from the watched-progress URL for this show's tvdb_id, so the
			// rows reflect what Trakt now holds.
			String urlProgress = Trakt
					.getUserUrl(
							context,
							Trakt.USER_PROGRESS_WATCHED)
					+ "/" + tvObject.tvdb_id;
			DLJson dl = new DLJson(urlProgress, context, DLJson.TRAKT_AUTH);
			try {
				// The reply is an array whose first object is this show's progress; a JSON error
				// or missing data keeps the previous progress.
				tvObject.progress = new JSONArray(dl.getJsonData())
						.optJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The posted changes are now in the fetched progress, so none stays pending.
			for (Set<Integer> episodes : seens.values())
				episodes.clear();
			for (Set<Integer> episodes : unseens.values())
				episodes.clear();
			// Redrawing with empty pending sets makes every row show only the fresh progress.
			SeasonsAdapter.this.notifyDataSetChanged();
			edit.setVisibility(View.GONE);
			edit.findViewById(R.id.progress).setVisibility(View.GONE);
		}
	}
}
