package kpop.dutacristian;

/**
 * Told of an ad network's display results. No network calls back, so it has no members.
 */
public interface AdDisplayCallback {
}
