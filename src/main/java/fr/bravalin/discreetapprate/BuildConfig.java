package fr.bravalin.discreetapprate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
