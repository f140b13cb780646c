/*
 * Holds one public, mutable, static integer ID, named for a view-tree lifecycle owner.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131296487;
}
