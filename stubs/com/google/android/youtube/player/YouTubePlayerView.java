/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView: an empty view whose player
 * records the video it is asked to load; no video plays.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String videoId;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void loadVideo(String id) {
            videoId = id;
        }
    };

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Succeeds at once on the caller's thread; the real view connects to the YouTube app first
        // and calls back later.
        listener.onInitializationSuccess(this, player, false);
    }

    /** Stand-in only: the id of the last video the player was asked to load. */
    public String getVideoId() {
        return videoId;
    }
}
