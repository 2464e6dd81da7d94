package com.melsavia.gafferscontrol.adapters.gui.wizard;

import java.util.Optional;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.util.Pair;

/**
 * Asks for the repository user and password. Must be called on the JavaFX thread.
 */
public final class LoginPopup {

    private LoginPopup() {
    }

    /**
     * @param prefill the user and password shown at first
     * @return the entered user and password, or empty when the dialog is cancelled
     */
    public static Optional<Pair<String, String>> showLoginWizard(Pair<String, String> prefill) {
        Dialog<Pair<String, String>> dialog = new Dialog<>();
        dialog.setTitle("Repository login");
        dialog.setHeaderText("Sign in to the repository");
        ButtonType login = new ButtonType("Login", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(login, ButtonType.CANCEL);

        TextField user = new TextField(prefill.getKey());
        PasswordField password = new PasswordField();
        password.setText(prefill.getValue());
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.addRow(0, new Label("Email:"), user);
        grid.addRow(1, new Label("Password:"), password);
        dialog.getDialogPane().setContent(grid);

        dialog.setResultConverter(button -> button == login ? new Pair<>(user.getText(), password.getText()) : null);
        return dialog.showAndWait();
    }
}
