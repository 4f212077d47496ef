/*
 * Declares one callback, onCommit, which receives an EditTextBackEvent view and a string.
 */
package com.telreria.android;

interface EditTextListener {

    void onCommit(EditTextBackEvent editText, String text);

}
