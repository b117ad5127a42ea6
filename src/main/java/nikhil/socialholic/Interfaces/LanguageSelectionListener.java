/*
 * Callback interface that signals, with no arguments, that a language was selected.
 */
package nikhil.socialholic.Interfaces;

public interface LanguageSelectionListener {

    public void onLanguageSelected();
}
