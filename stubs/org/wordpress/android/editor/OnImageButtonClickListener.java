// Stand-in for the listener of the WordPress editor build the app uses (its name is lost): the activity is told that
// the editor's image button was tapped.
package org.wordpress.android.editor;

public interface OnImageButtonClickListener {
    void onImageButtonClick();
}
