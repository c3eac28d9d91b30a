/*
 * Builds a list of full TMDB image URLs from an images JSON object that is either downloaded for
 * an id or passed in.
 */
package com.movie.parsing;

import com.talsalor.main.DLJson;
import com.talsalor.main.ImageSize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosList {

	/**
	 * getImages returns this list itself. After a failure it may be empty or only partly filled.
	 */
	private ArrayList<String> images =  new ArrayList<String>();
	private boolean isPosters = false;
	
	public PhotosList(String request, String id, String size, boolean isPosters){
		this.isPosters = isPosters;
		parseListFromWeb(request, id, size);
	}

	/**
	 * isPosters stays false here, so only backdrops or profiles are read, at ImageSize's backdrop
	 * size.
	 */
	public PhotosList(JSONObject mainObject){
		ImageSize imageSize = ImageSize.getInstance();
		parseObject(mainObject, imageSize.getBackdrop());
	}


	public ArrayList<String> getImages(){		
		return images;
	}

	private void parseObject(JSONObject mainObject, String size){
		try {
				JSONArray array = null;
				// Without isPosters, "backdrops" is preferred and "profiles" is the fallback.
				if(isPosters){
					array = mainObject.getJSONArray("posters");
				}else{					
					if(mainObject.has("backdrops"))
						array = mainObject.getJSONArray("backdrops");
					else if(mainObject.has("profiles")){
						array = mainObject.getJSONArray("profiles");
					}
				}
				String image = String.format("%s%s", "http://image.tmdb.org/t/p/", size);
				// If neither key exists, array stays null and the resulting NullPointerException
				// is swallowed. A bad entry likewise stops the loop, keeping the URLs added so
				// far.
				for(int i=0; i<array.length(); i++){
					images.add(image+array.getJSONObject(i).getString("file_path"));
				}
		} catch (JSONException e) {
		} catch (NullPointerException e){
		}
	}

	private void parseListFromWeb(String request, String id, String size){		
		// Example: request ending in "movie/" with id "550" requests "movie/550/images?" plus the
		// key.
		String url = String.format("%s%s/images?%s", request, id, "api_key=YOUR_TMDB_API_KEY");
		DLJson dl = new DLJson(url);
		String data = dl.getJsonData();
			JSONObject mainObject;
			try {
				mainObject = new JSONObject(data);
				parseObject(mainObject, size);

			} catch (JSONException e) {
			} catch (NullPointerException e){
			}


		}
	}
