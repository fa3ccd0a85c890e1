/*
 * Searches a view hierarchy depth first, testing each view before its children and the children in
 * index order, so a match deep inside the first child is returned ahead of a direct match in a
 * later child.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    /**
     * Returns the first view of the given class in the tree under root, root included, or null;
     * a null root gives null.
     */
    public static <T extends View> T findChild(View root, Class<T> cls) {
        if (root == null) {
            return null;
        }
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T child = findChild(group.getChildAt(i), cls);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
