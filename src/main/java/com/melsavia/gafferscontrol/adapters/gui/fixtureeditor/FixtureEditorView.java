/*
 * Binds the fixture editor's controls to its view model and turns the view model's array of slots
 * into tabs of rows. The name, manufacturer, channel count and command buttons are bound once in
 * initialize; each command button is enabled according to its command. Each build clears every tab
 * and makes new controls bound to the slots of that moment, so rows never outlive a reload.
 */
package com.melsavia.gafferscontrol.adapters.gui.fixtureeditor;

import com.melsavia.gafferscontrol.adapters.gui.ApplicationScope.AppState;

import de.saxsys.mvvmfx.FxmlView;
import de.saxsys.mvvmfx.InjectViewModel;
import de.saxsys.mvvmfx.utils.commands.DelegateCommand;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * The fixture editor: name, manufacturer, DMX channel count and one tab per page of eight channel
 * slots. The slots are built again whenever the editor opens or reloads.
 */
public class FixtureEditorView implements FxmlView<FixtureEditorViewModel> {

	static AppState appState = AppState.FIXTURE_EDITOR;

	@FXML
	private Label titleLabel;
	@FXML
	private TextField nameField;
	@FXML
	private TextField manufacturerField;
	@FXML
	private Spinner<Integer> channelCountSpinner;
	@FXML
	private TabPane pages;
	@FXML
	private Button saveButton;
	@FXML
	private Button saveAsButton;
	@FXML
	private Button reloadButton;
	@FXML
	private Button userNotesButton;
	@FXML
	private Button closeButton;

	@InjectViewModel
	private FixtureEditorViewModel viewModel;

	/**
	 * Kept here because a bidirectional binding holds its ends only weakly.
	 */
	private ObjectProperty<Integer> channelCount;

	public void initialize() {
		titleLabel.textProperty().bind(viewModel.displayTextProperty());
		nameField.textProperty().bindBidirectional(viewModel.nameProperty());
		manufacturerField.textProperty().bindBidirectional(viewModel.manufacturerProperty());
		// The spinner limits the channel count that can be entered to 0 through 255.
		configureSpinner(channelCountSpinner, 0, 255);
		// asObject gives the Integer property that the spinner's value property needs, linked to
		// the view model's int property.
		channelCount = viewModel.channelCountProperty().asObject();
		channelCountSpinner.getValueFactory().valueProperty().bindBidirectional(channelCount);

		bindButton(saveButton, viewModel.getSaveCommand());
		bindButton(saveAsButton, viewModel.getSaveNewCommand());
		bindButton(reloadButton, viewModel.getReloadCommand());
		bindButton(userNotesButton, viewModel.getUserNotesCommand());
		bindButton(closeButton, viewModel.getCloseCommand());

		// Only the change to opened builds the tabs; closing leaves the old tabs in place until
		// the next open.
		viewModel.openedProperty().addListener((observable, wasOpened, opened) -> {
			if (opened) {
				buildPages();
			}
		});
		viewModel.onReload(this::buildPages);
	}

	private void buildPages() {
		ChannelEditorViewModel[] channels = viewModel.mappedChannels();
		pages.getTabs().clear();
		// The page count is the slot count divided by the page size, rounded up. For example, with
		// 8 slots per page, 17 slots give pages 1 to 3, and the last page holds one row.
		for (int page = 0; page * FixtureEditorScope.NUMBER_OF_CHANNELS_PER_PAGE < channels.length; page++) {
			GridPane grid = new GridPane();
			grid.setHgap(8);
			grid.setVgap(8);
			grid.addRow(0, new Label("#"), new Label("Empty"), new Label("Name"), new Label("Address"), new Label("High res"),
					new Label("Dimmable"), new Label("Pushable"), new Label("Colour / value"), new Label("Lookup table"));
			// The second bound stops the last page at the end of the array. Rows start at 1
			// because row 0 holds the header.
			for (int row = 0; row < FixtureEditorScope.NUMBER_OF_CHANNELS_PER_PAGE && page * FixtureEditorScope.NUMBER_OF_CHANNELS_PER_PAGE + row < channels.length; row++) {
				addChannelRow(grid, row + 1, channels[page * FixtureEditorScope.NUMBER_OF_CHANNELS_PER_PAGE + row]);
			}
			pages.getTabs().add(new Tab("Page " + (page + 1), grid));
		}
	}

	private void addChannelRow(GridPane grid, int row, ChannelEditorViewModel channel) {
		CheckBox empty = new CheckBox();
		empty.selectedProperty().bindBidirectional(channel.isNull);
		Spinner<Integer> address = new Spinner<>();
		configureSpinner(address, 0, 255);
		address.getValueFactory().valueProperty().bindBidirectional(channel.address);
		CheckBox highRes = new CheckBox();
		highRes.selectedProperty().bindBidirectional(channel.highRes);
		// The number shown is the slot's index plus one, its place in the whole fixture rather
		// than in the page.
		grid.addRow(row, new Label(String.valueOf(channel.index + 1)), empty);

		// A constant slot has a value spinner from 0 to 65535 in the colour column and no name,
		// dimmable or pushable controls. Its text label and the two blank labels keep the columns
		// aligned with the header.
		if (channel instanceof ConstantEditorViewModel) {
			Spinner<Integer> value = new Spinner<>();
			configureSpinner(value, 0, 65535);
			value.getValueFactory().valueProperty().bindBidirectional(((ConstantEditorViewModel) channel).value);
			grid.addRow(row, new Label("fixed value"), address, highRes, new Label(), new Label(), value);
			disableWhenEmpty(channel, address, highRes, value);
			return;
		}
		TextField name = new TextField();
		name.textProperty().bindBidirectional(channel.name);
		CheckBox dimmable = new CheckBox();
		dimmable.selectedProperty().bindBidirectional(channel.dimmable);
		CheckBox pushable = new CheckBox();
		pushable.selectedProperty().bindBidirectional(channel.pushable);
		ColorPicker color = new ColorPicker();
		color.valueProperty().bindBidirectional(channel.color);
		Button table = new Button();
		table.textProperty().bind(Bindings.createStringBinding(
				() -> channel.table.get() == null ? "No table" : channel.table.get().getName(), channel.table));
		// The slot's command chooses the table; the button text changes when the slot's table
		// property does.
		table.setOnAction(event -> channel.getSelectTableCommand().execute());
		grid.addRow(row, name, address, highRes, dimmable, pushable, color, table);
		disableWhenEmpty(channel, name, address, highRes, dimmable, pushable, color, table);
	}

	private static void disableWhenEmpty(ChannelEditorViewModel channel, Node... nodes) {
		for (Node node : nodes) {
			// Each control is disabled while the slot's empty box is ticked. The box itself stays
			// active, so the slot can be filled again.
			node.disableProperty().bind(channel.isNull);
		}
	}

	private static void configureSpinner(Spinner<Integer> spinner, int min, int max) {
		spinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max));
		spinner.setEditable(true);
		spinner.setPrefWidth(100);
		// Typed text is taken over when the field loses focus, not only on Enter.
		spinner.focusedProperty().addListener((observable, wasFocused, focused) -> {
			if (!focused) {
				spinner.increment(0);
			}
		});
	}

	private static void bindButton(Button button, DelegateCommand command) {
		// The button is disabled whenever its command cannot run, and a click runs the command.
		button.disableProperty().bind(command.notExecutableProperty());
		button.setOnAction(event -> command.execute());
	}
}
