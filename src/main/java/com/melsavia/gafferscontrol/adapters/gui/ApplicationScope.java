package com.melsavia.gafferscontrol.adapters.gui;

import de.saxsys.mvvmfx.Scope;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * State shared by the main window and its screens: which screen is shown, and the last toast.
 */
public class ApplicationScope implements Scope {

    public enum AppState {
        FIXTURE_LIST,
        FIXTURE_EDITOR
    }

    private final ObjectProperty<AppState> state = new SimpleObjectProperty<>(AppState.FIXTURE_LIST);

    final StringProperty toastText = new SimpleStringProperty("");
    final BooleanProperty toastError = new SimpleBooleanProperty(false);

    public ReadOnlyObjectProperty<AppState> stateProperty() {
        return state;
    }

    public void requestStateChange(AppState newState) {
        state.set(newState);
    }

    /**
     * Shows "title: message" in the main window; may be called from any thread.
     */
    public void showToast(String title, String message, boolean error) {
        Runnable show = () -> {
            toastError.set(error);
            // Reset first, so the same toast twice in a row is shown again.
            toastText.set("");
            toastText.set(title + ": " + message);
        };
        if (Platform.isFxApplicationThread()) {
            show.run();
        } else {
            Platform.runLater(show);
        }
    }
}
