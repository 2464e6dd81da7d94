/*
 * Drives the main window and fixture editor through their own controls, running each step on the
 * JavaFX thread via TestSupport.onFx. Tests that need the window build it with openMainWindow,
 * which stores the view root and stage in fields that the lookup helpers and the after-each hook
 * use. Steps that open a modal dialog go through later, so the test thread stays free to wait with
 * awaitDialog and press one of the dialog's buttons. Results are read back from labels, the item
 * list and the use cases in BeanConfiguration.
 */
package com.melsavia.gafferscontrol.adapters.gui;

import static com.melsavia.gafferscontrol.TestSupport.awaitDialog;
import static com.melsavia.gafferscontrol.TestSupport.later;
import static com.melsavia.gafferscontrol.TestSupport.onFx;
import static com.melsavia.gafferscontrol.TestSupport.press;
import static com.melsavia.gafferscontrol.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsavia.gafferscontrol.TestSupport;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.FixtureQueryResponse;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.main.BeanConfiguration;
import com.melsavia.gafferscontrol.main.Main;

import de.saxsys.mvvmfx.FluentViewLoader;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.util.Pair;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The main window, the fixture editor and their dialogs, driven through their controls as a user
 * would.
 */
class MainWindowTest {

    /**
     * Root of the loaded application view, set by openMainWindow. Every helper below looks
     * controls up from it by CSS selector, so it must be set before any of them runs.
     */
    private Parent root;
    /**
     * Stage shown by openMainWindow. It stays null in tests that never open the main window, and
     * closeWindow checks for that.
     */
    private Stage window;

    /**
     * Returns the first node under root that matches the selector, such as "#saveButton", or null
     * when none matches.
     */
    private Node node(String id) {
        return root.lookup(id);
    }

    /**
     * Casts to ButtonBase, so the id must name a button-like control. The fire runs on the JavaFX
     * thread and the call waits for it to finish.
     */
    private void fire(String id) throws Exception {
        onFx(() -> {
            ((ButtonBase) node(id)).fire();
            return null;
        });
    }

    private void type(String id, String text) throws Exception {
        onFx(() -> {
            ((TextField) node(id)).setText(text);
            return null;
        });
    }

    /**
     * Reads a Label's text when the node is one and otherwise treats it as a TextField, so the
     * title label, the toast label and the name field can all be read here.
     */
    private String text(String id) throws Exception {
        return onFx(() -> node(id) instanceof Label label ? label.getText() : ((TextField) node(id)).getText());
    }

    @SuppressWarnings("unchecked")
    private ListView<Pair<String, String>> list() {
        // Each item pairs a key with the text the list shows. The helpers below match on that
        // shown text, such as "Editor Par - Acme".
        return (ListView<Pair<String, String>>) node("#itemList");
    }

    private boolean listed(String label) throws Exception {
        return onFx(() -> list().getItems().stream().anyMatch(item -> item.getValue().equals(label)));
    }

    private void select(String label) throws Exception {
        onFx(() -> {
            // Selects the first item whose shown text matches, and does nothing when none does.
            list().getItems().stream().filter(item -> item.getValue().equals(label)).findFirst().ifPresent(list().getSelectionModel()::select);
            return null;
        });
    }

    private void openMainWindow(DeviceVersion deviceVersion) throws Exception {
        // Saves the device version in the user configuration first, so the value is already stored
        // when the view loads.
        TestSupport.beans(deviceVersion);
        root = onFx(() -> {
            // Loading and showing must happen on the JavaFX thread. The view root is handed back
            // to the test thread and kept in root.
            Parent view = FluentViewLoader.fxmlView(ApplicationView.class).load().getView();
            window = new Stage();
            window.setScene(new Scene(view));
            window.show();
            return view;
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        onFx(() -> {
            if (window != null) {
                window.hide();
            }
            return null;
        });
    }

    @Test
    void deviceDialogSavesTheChoiceCancelCallsBackAndMainOpensTheWindow() throws Exception {
        // No main window is built in this test, so window stays null and closeWindow does nothing.
        BeanConfiguration beans = TestSupport.beans(DeviceVersion.V1);
        AtomicReference<DeviceVersion> chosen = new AtomicReference<>();
        AtomicBoolean cancelled = new AtomicBoolean();
        // The handler opens a modal dialog, so it is queued with later rather than run through
        // onFx, which would wait until the dialog closed.
        later(() -> beans.deviceVersionSelectionHandler().showDialogAndSaveSelection(chosen::set, () -> cancelled.set(true)));
        DialogPane dialog = awaitDialog();
        onFx(() -> {
            ((ComboBox<?>) dialog.lookup(".combo-box")).getSelectionModel().select(1);
            return null;
        });
        press(dialog, "OK");
        // The callback runs only after OK has been handled, so the test polls for it instead of
        // reading chosen at once.
        waitFor(() -> chosen.get() != null);
        assertEquals(DeviceVersion.V2, chosen.get());
        assertEquals(DeviceVersion.V2, beans.getSelectedDeviceVersionInTheUserConfigurationUseCase().apply());

        later(() -> beans.deviceVersionSelectionHandler().showDialogAndSaveSelection(chosen::set, () -> cancelled.set(true)));
        // Cancel on a second opening must call the cancel callback.
        press(awaitDialog(), "Cancel");
        waitFor(cancelled::get);

        Stage stage = onFx(() -> {
            Stage window = new Stage();
            // Main.start gets a fresh Stage here. That stage is hidden at the end because
            // closeWindow only knows the window field.
            new Main().start(window);
            return window;
        });
        assertEquals("Gaffers Control Client - v2.x dev", stage.getTitle());
        assertTrue(stage.getMinWidth() >= 1280 && stage.getMinHeight() >= 800);
        onFx(() -> {
            stage.hide();
            return null;
        });
    }

    @Test
    void fixtureListAndEditorCreateSaveReloadOpenAndDelete() throws Exception {
        openMainWindow(DeviceVersion.V2);
        // A new fixture opens as a second tab beside the list page.
        fire("#newButton");
        assertEquals(2, onFx(() -> ((TabPane) node("#pages")).getTabs().size()));
        type("#nameField", "Editor Par");
        type("#manufacturerField", "Acme");
        onFx(() -> {
            ((Spinner<Integer>) node("#channelCountSpinner")).getValueFactory().setValue(1);
            return null;
        });
        // A leading asterisk marks unsaved edits. The title is the name, a dash and the
        // manufacturer.
        assertEquals("* Editor Par - Acme", text("#titleLabel"));
        fire("#saveButton");
        // The test polls until the title loses its asterisk rather than reading it once.
        waitFor(() -> "Editor Par - Acme".equals(((Label) node("#titleLabel")).getText()));
        assertEquals("Fixture Editor: Fixture saved", text("#toastLabel"));

        // A one-letter name breaks the 3-to-15-character rule, so the save is refused and the
        // error shows in the toast.
        type("#nameField", "X");
        fire("#saveButton");
        waitFor(() -> ((Label) node("#toastLabel")).getText().contains("Error"));
        assertEquals("Fixture Editor: Error: fixture name must be between 3 and 15 characters long", text("#toastLabel"));
        // Reload returns the editor to the last saved fixture, dropping the refused name.
        fire("#reloadButton");
        assertEquals("Editor Par", text("#nameField"));

        fire("#closeButton");
        // Closing the editor goes back to the list, where the saved fixture shows as name -
        // manufacturer.
        assertTrue(listed("Editor Par - Acme"));
        select("Editor Par - Acme");
        fire("#openButton");
        assertEquals("Editor Par - Acme", text("#titleLabel"));
        fire("#closeButton");
        select("Editor Par - Acme");
        // The entry must be gone from the list right after delete.
        fire("#deleteButton");
        assertFalse(listed("Editor Par - Acme"));
    }

    @Test
    void userNotesAndLookupTableAreSetFromTheirDialogs() throws Exception {
        openMainWindow(DeviceVersion.V1);
        // The table name is taken from the save response, and both the popup selection and the
        // final assertion match on that value.
        String table = BeanConfiguration.getInstance().saveLookupTableUseCase().apply(TestSupport.table("Popup Curve", "Off", "Full")).getName();
        fire("#newButton");
        type("#nameField", "Notes Par");
        type("#manufacturerField", "Acme");
        onFx(() -> {
            ((Spinner<Integer>) node("#channelCountSpinner")).getValueFactory().setValue(1);
            return null;
        });

        // The notes button opens a modal dialog, so it is fired through later.
        later(() -> ((Button) node("#userNotesButton")).fire());
        DialogPane notes = awaitDialog();
        onFx(() -> {
            ((TextArea) notes.getContent()).setText("hang upside down");
            return null;
        });
        press(notes, "OK");
        later(() -> ((Button) node("#userNotesButton")).fire());
        // A second opening is cancelled. The notes asserted after saving show that Cancel kept the
        // first text.
        press(awaitDialog(), "Cancel");

        // Finds the first enabled button labelled "No table", which is the table button the test
        // will use.
        Button tableButton = onFx(() -> root.lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> "No table".equals(b.getText()) && !b.isDisabled()).findFirst().orElseThrow());
        // Unlike the notes button, this one is fired inside onFx. The test therefore relies on the
        // fire returning while the popup is still open.
        onFx(() -> {
            tableButton.fire();
            return null;
        });
        DialogPane popup = awaitDialog();
        onFx(() -> {
            // Items are matched by their string form against the saved table name and then
            // selected by index. If none matches, nothing is selected.
            ListView<?> tables = (ListView<?>) popup.getContent();
            tables.getItems().stream().filter(t -> t.toString().equals(table)).findFirst()
                    .ifPresent(t -> tables.getSelectionModel().select(tables.getItems().indexOf(t)));
            return null;
        });
        press(popup, "OK");
        // After OK the button shows the chosen table's name in place of "No table".
        waitFor(() -> table.equals(tableButton.getText()));

        fire("#saveButton");
        waitFor(() -> "Notes Par - Acme".equals(((Label) node("#titleLabel")).getText()));
        // The saved fixture is read back through the search use case, taking the first match for
        // its name.
        FixtureQueryResponse saved = BeanConfiguration.getInstance().searchFixtureUseCase().apply("Notes Par").get(0);
        assertEquals("hang upside down", saved.getUserNotes());
        assertEquals(table, saved.getMappedChannels()[0].getTable().getName());
    }
}
