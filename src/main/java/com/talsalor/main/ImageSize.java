/*
 * A process-wide singleton, created lazily by getInstance, holds image size codes for posters and
 * backdrops plus a width. Callers switch presets with setSmallSizes or setBigSizes, or change
 * single codes through the setters, and every caller shares the one instance. The width starts at
 * 1280, and neither preset returns it to that value: small sets 720 and big sets 1920. The big
 * preset's codes match the constructor's defaults.
 */
package com.talsalor.main;

/**
 * Allows to set size of pictures that should be loaded
 *
 */
public class ImageSize {

    private static ImageSize instance;

    private String poster;
    private String backdrop;
    private String bigPoster;
    private String bigBackdrop;
    private int width = 1280;

    // Constructor is 'private'
    private ImageSize() {
        poster = "w185";
        backdrop = "w600";
        bigPoster = "w342";
        bigBackdrop = "w1280";
    }

    public static synchronized ImageSize getInstance() {
        if (instance == null) {
            instance = new ImageSize();
        }
        return instance;
    }

    public void setSmallSizes() {
        poster = "w92";
        backdrop = "w300";
        bigPoster = "w342";
        bigBackdrop = "w1280";
        width = 720;
    }

    public void setBigSizes() {
        poster = "w185";
        backdrop = "w600";
        bigPoster = "w342";
        bigBackdrop = "w1280";
        width = 1920;
    }

    public String getBigBackdrop() {
        return bigBackdrop;
    }

    public void setBigBackdrop(String bigBackdrop) {
        this.bigBackdrop = bigBackdrop;
    }

    public String getPoster() {
        return poster;
    }

    public String getBigPoster() {
        return bigPoster;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setBigPoster(String photo) {
        this.bigPoster = photo;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    public int getWidth() {
        return width;
    }
}
