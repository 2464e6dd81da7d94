/*
 * Shows the available lookup tables in a list and maps the pressed button to a result pair. The
 * list is a copy of the observed set and is refilled whenever the set changes, so it stays current
 * while the dialog is open. setSelectedTable matches a table by hash, because the caller's
 * instance may not be the one held in the list.
 */
package com.melsavia.gafferscontrol.adapters.gui.fixtureeditor;

import com.melsavia.gafferscontrol.state.LookupTableModel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListView;
import javafx.util.Pair;

/**
 * Lists the available lookup tables. The result is (true, table) when a table is chosen and
 * (false, null) when the channel's table is removed; Cancel gives no result.
 */
public class TableSelectionPopup extends Dialog<Pair<Boolean, LookupTableModel>> {

    private final ListView<LookupTableModel> tableList = new ListView<>();

    public TableSelectionPopup(ObservableSet<LookupTableModel> availableTables) {
        setTitle("Lookup table");
        setHeaderText("Choose the lookup table of the channel");
        ObservableList<LookupTableModel> items = FXCollections.observableArrayList(availableTables);
        // A set has no order, so the list is rebuilt whole on each change rather than patched item
        // by item.
        availableTables.addListener((SetChangeListener<LookupTableModel>) change -> items.setAll(availableTables));
        tableList.setItems(items);
        getDialogPane().setContent(tableList);

        ButtonType remove = new ButtonType("No table", ButtonBar.ButtonData.OTHER);
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, remove, ButtonType.CANCEL);
        // OK stays disabled while nothing is selected, so the OK branch of the converter never
        // pairs true with a null table.
        getDialogPane().lookupButton(ButtonType.OK).disableProperty()
                .bind(tableList.getSelectionModel().selectedItemProperty().isNull());
        setResultConverter(button -> {
            if (button == ButtonType.OK) {
                return new Pair<>(true, tableList.getSelectionModel().getSelectedItem());
            }
            // Cancel reaches here as neither OK nor "No table" and yields null, which the dialog
            // reports as an empty result.
            return button == remove ? new Pair<>(false, null) : null;
        });
    }

    public void setSelectedTable(LookupTableModel table) {
        if (table == null) {
            tableList.getSelectionModel().clearSelection();
        } else {
            // If no listed table has the given hash, the current selection is left as it was.
            tableList.getItems().stream().filter(t -> t.getHash().equals(table.getHash())).findFirst()
                    .ifPresent(t -> tableList.getSelectionModel().select(t));
        }
    }
}
