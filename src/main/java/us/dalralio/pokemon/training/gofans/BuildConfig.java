package us.dalralio.pokemon.training.gofans;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
