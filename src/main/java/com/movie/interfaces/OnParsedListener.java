/*
 * Callbacks for each parse result: a plain or typed summary, social data by IMDb id, cast, a
 * person's acting or crew credits, or failure.
 */
package com.movie.interfaces;

import java.util.ArrayList;

import org.json.JSONObject;

public interface OnParsedListener {
	void onParsed(JSONObject json);

	void onParsedFailed();

	void onParsedSummary(JSONObject json, int objectType);

	void onParsedSocial(String imdbId);

	void onParsedCast(JSONObject json);

	void onParsedPersonActor(ArrayList<JSONObject> list);

	void onParsedPersonCrew(ArrayList<JSONObject> list);
}
