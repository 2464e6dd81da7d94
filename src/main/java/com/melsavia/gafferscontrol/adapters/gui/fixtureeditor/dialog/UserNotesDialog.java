/*
 * Holds one wrapping text area prefilled with the notes. The converter reads the area's text at
 * the moment OK closes the dialog, so edits made before a Cancel are not kept.
 */
package com.melsavia.gafferscontrol.adapters.gui.fixtureeditor.dialog;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextArea;

/**
 * Edits a fixture's notes; OK gives the edited text, Cancel gives nothing.
 */
public class UserNotesDialog extends Dialog<String> {

    public UserNotesDialog(String notes) {
        setTitle("User notes");
        TextArea textArea = new TextArea(notes);
        textArea.setWrapText(true);
        getDialogPane().setContent(textArea);
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        setResultConverter(button -> button == ButtonType.OK ? textArea.getText() : null);
    }
}
