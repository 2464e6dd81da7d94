package com.melsavia.gafferscontrol.adapters.gui.fixtureeditor;

import com.melsavia.gafferscontrol.state.ChannelModel;
import com.melsavia.gafferscontrol.state.LookupTableModel;

import de.saxsys.mvvmfx.ViewModel;
import de.saxsys.mvvmfx.utils.commands.Action;
import de.saxsys.mvvmfx.utils.commands.DelegateCommand;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.paint.Color;
import javafx.util.Pair;

/**
 * One channel slot of the fixture editor. A slot whose isNull flag is set holds no channel. Every
 * change marks the fixture dirty.
 */
public class ChannelEditorViewModel implements ViewModel {

	final int index;
	final FixtureEditorScope scope;

	final BooleanProperty isNull = new SimpleBooleanProperty(true);
	final StringProperty name = new SimpleStringProperty("");
	final ObjectProperty<Integer> address = new SimpleObjectProperty<>(0);
	final BooleanProperty highRes = new SimpleBooleanProperty(false);
	final BooleanProperty dimmable = new SimpleBooleanProperty(false);
	final BooleanProperty pushable = new SimpleBooleanProperty(false);
	final ObjectProperty<Color> color = new SimpleObjectProperty<>(Color.WHITE);
	final ObjectProperty<LookupTableModel> table = new SimpleObjectProperty<>();

	/**
	 * Opens the table popup of the scope, which waits for the JavaFX thread, so the command runs in
	 * the background; the answer is applied on the JavaFX thread.
	 */
	private final DelegateCommand selectTableCommand = new DelegateCommand(() -> new Action() {
		@Override
		protected void action() {
			Optional<Pair<Boolean, LookupTableModel>> result = scope.showTableSelectionPopup(table.get());
			result.ifPresent(choice -> Platform.runLater(() -> table.set(choice.getKey() ? choice.getValue() : null)));
		}
	}, true);

	public ChannelEditorViewModel(int index, FixtureEditorScope scope) {
		this.index = index;
		this.scope = scope;
		for (ObservableValue<?> property : new ObservableValue<?>[] { isNull, name, address, highRes, dimmable, pushable, color, table }) {
			property.addListener((observable, oldValue, newValue) -> scope.dirty.set(true));
		}
	}

	/**
	 * Loads a channel into the slot; null empties it.
	 */
	public void set(ChannelModel channel) {
		isNull.set(channel == null);
		name.set(channel == null ? "" : channel.getName());
		address.set(channel == null ? 0 : channel.getAddress());
		highRes.set(channel != null && channel.isHighRes());
		dimmable.set(channel != null && channel.isDimmable());
		pushable.set(channel != null && channel.isPushable());
		color.set(channel == null ? Color.WHITE : channel.getColor());
		table.set(channel == null ? null : channel.getTable());
	}

	public ChannelModel get() {
		return new ChannelModel(name.get(), address.get() == null ? 0 : address.get(), highRes.get(), dimmable.get(), pushable.get(),
				color.get(), table.get());
	}

	DelegateCommand getSelectTableCommand() {
		return selectTableCommand;
	}
}
