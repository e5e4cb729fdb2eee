// Stand-in for a class of an old support library (not served): LoginActivity only declares a field
// of this type and never uses it, so the class is empty.
package android.support.v7.internal.widget;

public class ListPopupWindow {
}
