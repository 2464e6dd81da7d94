/*
 * Builds the main window from its FXML fields and the view model. It loads the fixture editor
 * once, registers the editor's view model as the editor screen, and swaps the border pane's centre
 * between the list and the editor as the shared state changes. The controls are bound to
 * view-model properties, so which buttons are enabled follows the item type, the selection and
 * whether a task is running. Toasts from the shared scope show for five seconds.
 */
package com.melsavia.gafferscontrol.adapters.gui;

import com.melsavia.gafferscontrol.adapters.gui.fixtureeditor.FixtureEditorView;
import com.melsavia.gafferscontrol.adapters.gui.fixtureeditor.FixtureEditorViewModel;
import com.melsavia.gafferscontrol.repository.RepoModelType;

import de.saxsys.mvvmfx.Context;
import de.saxsys.mvvmfx.FluentViewLoader;
import de.saxsys.mvvmfx.FxmlView;
import de.saxsys.mvvmfx.InjectContext;
import de.saxsys.mvvmfx.InjectViewModel;
import de.saxsys.mvvmfx.ViewTuple;

import java.util.stream.Collectors;

import javafx.animation.PauseTransition;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.util.Duration;
import javafx.util.Pair;

/**
 * The main window: the list of local items with the fixture and repository actions, the fixture
 * editor while the editor state is current, and the toast line.
 */
public class ApplicationView implements FxmlView<ApplicationViewModel> {

	@FXML
	private BorderPane root;
	@FXML
	private Node listPane;
	@FXML
	private ChoiceBox<RepoModelType> itemTypeChoice;
	@FXML
	private ListView<Pair<String, String>> itemList;
	@FXML
	private Button newButton;
	@FXML
	private Button openButton;
	@FXML
	private Button deleteButton;
	@FXML
	private Button uploadButton;
	@FXML
	private Button downloadButton;
	@FXML
	private CheckBox publicCheck;
	@FXML
	private TextField hashField;
	@FXML
	private Label taskLabel;
	@FXML
	private ProgressBar taskProgress;
	@FXML
	private Label toastLabel;

	@InjectViewModel
	private ApplicationViewModel viewModel;

	@InjectContext
	private Context context;

	private final PauseTransition toastTimer = new PauseTransition(Duration.seconds(5));

	public void initialize() {
		// The editor is loaded with this view's context, so it can be injected with the scopes
		// this view model provides.
		ViewTuple<FixtureEditorView, FixtureEditorViewModel> editor = FluentViewLoader.fxmlView(FixtureEditorView.class)
				.context(context).load();
		viewModel.registerScreen(ApplicationScope.AppState.FIXTURE_EDITOR, editor.getViewModel());
		editor.getViewModel().onReload(viewModel::loadItems);
		ApplicationScope appScope = viewModel.getAppScope();
		// Only changes set the centre, so the starting centre comes from the FXML until the state
		// first changes.
		appScope.stateProperty().addListener((observable, oldState, newState) ->
				root.setCenter(newState == ApplicationScope.AppState.FIXTURE_EDITOR ? editor.getView() : listPane));

		itemTypeChoice.getItems().setAll(RepoModelType.values());
		itemTypeChoice.valueProperty().bindBidirectional(viewModel.itemType);
		itemList.setItems(viewModel.items);
		itemList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		itemList.setCellFactory(list -> new ListCell<>() {
			@Override
			protected void updateItem(Pair<String, String> item, boolean empty) {
				super.updateItem(item, empty);
				// A cell shows the label, the pair's value, and the actions use the hash, the key.
				// Cells are reused, so an emptied cell must have its text cleared.
				setText(empty || item == null ? null : item.getValue());
			}
		});

		// New, open and delete work only on fixtures. Upload works for any type with a selection,
		// but not while a task runs.
		var notFixtures = viewModel.itemType.isNotEqualTo(RepoModelType.FIXTURE);
		var noneSelected = itemList.getSelectionModel().selectedItemProperty().isNull();
		newButton.disableProperty().bind(notFixtures);
		openButton.disableProperty().bind(notFixtures.or(noneSelected));
		deleteButton.disableProperty().bind(notFixtures.or(noneSelected));
		uploadButton.disableProperty().bind(noneSelected.or(viewModel.taskRunning));
		// Download needs a non-empty hash field; the view model trims the text before it uses it.
		downloadButton.disableProperty().bind(viewModel.downloadHash.isEmpty().or(viewModel.taskRunning));
		publicCheck.selectedProperty().bindBidirectional(viewModel.makePublic);
		hashField.textProperty().bindBidirectional(viewModel.downloadHash);
		taskLabel.textProperty().bind(viewModel.taskMessage);
		taskProgress.progressProperty().bind(viewModel.taskProgress);
		taskProgress.visibleProperty().bind(viewModel.taskRunning);
		taskProgress.managedProperty().bind(viewModel.taskRunning);

		newButton.setOnAction(event -> viewModel.openFixture(null));
		openButton.setOnAction(event -> viewModel.openFixture(selectedHash()));
		deleteButton.setOnAction(event -> viewModel.deleteFixture(selectedHash()));
		// Upload sends the hashes of every selected item. Open and delete go through selectedHash,
		// which takes only the selection model's single selected item.
		uploadButton.setOnAction(event -> viewModel.upload(itemList.getSelectionModel().getSelectedItems().stream()
				.map(Pair::getKey).collect(Collectors.toList())));
		downloadButton.setOnAction(event -> viewModel.download());

		toastTimer.setOnFinished(event -> toastLabel.setText(""));
		appScope.toastText.addListener((observable, oldText, newText) -> {
			// Empty values are skipped because showToast sets an empty text before each toast.
			// Restarting the timer gives every toast the full five seconds, even when it replaces
			// an earlier one.
			if (!newText.isEmpty()) {
				toastLabel.setText(newText);
				toastLabel.setStyle(appScope.toastError.get() ? "-fx-text-fill: firebrick;" : "-fx-text-fill: seagreen;");
				toastTimer.playFromStart();
			}
		});
	}

	private String selectedHash() {
		// The buttons that call this are disabled while nothing is selected, so the selected item
		// is not null here.
		return itemList.getSelectionModel().getSelectedItem().getKey();
	}
}
