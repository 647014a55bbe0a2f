package android.arch.lifecycle;

/**
 * Stand-in for the Architecture Components type, which no registry here serves. The support
 * library's activities and fragments implement it; only Glide's check for a FragmentActivity
 * loads them, so the type need hold nothing.
 */
public interface LifecycleOwner {
}
