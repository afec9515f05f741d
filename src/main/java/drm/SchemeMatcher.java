package drm;

/**
 * A single test of whether a given DrmInitData matches.
 */
public interface SchemeMatcher {
  boolean matches(DrmInitData other);
}
