package com.talsalor.main;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The listener interface for receiving task completion events.
 */
public interface TaskListener {

    /**
     * On task completed.
     */
    public void onTaskCompleted();

    /**
     * On task completed pass list.
     *
     * @param items the items
     */
    public void onTaskCompletedPassList(ArrayList<JSONObject> items);

}
